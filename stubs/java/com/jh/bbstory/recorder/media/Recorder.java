// Stand-in for the maker's recorder library (com.jh.bbstory.recorder, native code no registry
// serves): records the microphone through android.media.AudioRecord into a 16-bit PCM WAV file,
// new.wav in the external storage folder, the file RecordView plays and processes afterwards,
// reports the volume while recording, and on stop encodes the recording to the MP3 target it was given (EnCode).
package com.jh.bbstory.recorder.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jh.bbstory.recorder.encode.EnCode;

public class Recorder {
	private static final String TAG = "Recorder";
	private static final int SAMPLE_RATE = 44100;
	private static final int WAV_HEADER_SIZE = 44;

	/** Gets the mean absolute 16-bit sample value of each block read, on the main thread. */
	public interface VolumeChange {
		void update(float volume);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private VolumeChange volumeChange;
	private AudioRecord audioRecord;
	private Thread recordThread;
	private File target;
	private File wavFile;
	private volatile boolean recording;
	private volatile boolean paused;

	public Recorder(Context context) {
	}

	public void setVolumeChange(VolumeChange volumeChange) {
		this.volumeChange = volumeChange;
	}

	public void startRecord(File target) {
		this.target = target;
		wavFile = new File(Environment.getExternalStorageDirectory(), "new.wav");
		final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "microphone not available");
			audioRecord.release();
			audioRecord = null;
			return;
		}
		audioRecord.startRecording();
		recording = true;
		paused = false;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				writeWav(bufferSize);
			}
		}, TAG);
		recordThread.start();
	}

	/** Pauses a running recording, or resumes a paused one into the same file. */
	public void pauseRecorder() {
		paused = !paused;
		if (audioRecord != null) {
			if (paused) {
				audioRecord.stop();
			} else {
				audioRecord.startRecording();
			}
		}
	}

	public boolean isRecordPause() {
		return paused;
	}

	/** Ends the recording; the WAV file is complete when this returns, the MP3 follows. */
	public void stopRecord() {
		if (recordThread == null) {
			return;
		}
		recording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		recordThread = null;
		audioRecord.release();
		audioRecord = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				EnCode enCode = new EnCode(wavFile, target);
				if (enCode.initialize()) {
					enCode.encode();
					enCode.cleanUp();
				}
			}
		}, TAG).start();
	}

	private void writeWav(int bufferSize) {
		RandomAccessFile wav = null;
		try {
			wav = new RandomAccessFile(wavFile, "rw");
			wav.setLength(0);
			wav.write(new byte[WAV_HEADER_SIZE]);
			byte[] buffer = new byte[bufferSize];
			long dataLength = 0;
			while (recording) {
				int n = paused ? 0 : audioRecord.read(buffer, 0, buffer.length);
				if (n <= 0) {
					Thread.sleep(20);
					continue;
				}
				wav.write(buffer, 0, n);
				dataLength += n;
				reportVolume(buffer, n);
			}
			wav.seek(0);
			wav.write(wavHeader(dataLength));
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + wavFile, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			if (wav != null) {
				try {
					wav.close();
				} catch (IOException e) {
					Log.e(TAG, "cannot close " + wavFile, e);
				}
			}
		}
	}

	private void reportVolume(byte[] buffer, int length) {
		if (volumeChange == null) {
			return;
		}
		long sum = 0;
		for (int i = 0; i + 1 < length; i += 2) {
			sum += Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8)));
		}
		final float volume = sum / (float) Math.max(1, length / 2);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				VolumeChange callback = volumeChange;
				if (callback != null) {
					callback.update(volume);
				}
			}
		});
	}

	/** The 44-byte header of a mono 16-bit PCM WAV file holding dataLength bytes of samples. */
	private static byte[] wavHeader(long dataLength) {
		int byteRate = SAMPLE_RATE * 2;
		byte[] header = new byte[WAV_HEADER_SIZE];
		putAscii(header, 0, "RIFF");
		putIntLE(header, 4, (int) (dataLength + 36));
		putAscii(header, 8, "WAVE");
		putAscii(header, 12, "fmt ");
		putIntLE(header, 16, 16);
		putShortLE(header, 20, 1);
		putShortLE(header, 22, 1);
		putIntLE(header, 24, SAMPLE_RATE);
		putIntLE(header, 28, byteRate);
		putShortLE(header, 32, 2);
		putShortLE(header, 34, 16);
		putAscii(header, 36, "data");
		putIntLE(header, 40, (int) dataLength);
		return header;
	}

	private static void putAscii(byte[] b, int offset, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[offset + i] = (byte) s.charAt(i);
		}
	}

	private static void putIntLE(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
		b[offset + 2] = (byte) (value >> 16);
		b[offset + 3] = (byte) (value >> 24);
	}

	private static void putShortLE(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
	}
}
