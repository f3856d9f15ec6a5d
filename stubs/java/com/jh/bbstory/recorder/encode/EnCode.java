// Stand-in for the maker's recorder library (com.jh.bbstory.recorder, native code no registry
// serves): converts a 16-bit PCM WAV file to MP3 by handing the samples on to the served LAME port
// de.sciss:jump3r.
package com.jh.bbstory.recorder.encode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

public class EnCode {
	private final File inWav;
	private final File outMp3;
	private DataInputStream in;
	private OutputStream out;
	private LameEncoder encoder;
	/** Bytes of PCM data left to read from the WAV's data chunk. */
	private long dataLength;

	public EnCode(File inWav, File outMp3) {
		this.inWav = inWav;
		this.outMp3 = outMp3;
	}

	/**
	 * Reads the WAV header and opens the MP3 file. False when the input is not a 16-bit PCM WAV or
	 * a file cannot be opened.
	 */
	public boolean initialize() {
		try {
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(inWav)));
			byte[] id = new byte[4];
			in.readFully(id);
			if (!"RIFF".equals(new String(id, "US-ASCII"))) {
				throw new IOException("not a RIFF file: " + inWav);
			}
			readIntLE();
			in.readFully(id);
			if (!"WAVE".equals(new String(id, "US-ASCII"))) {
				throw new IOException("not a WAVE file: " + inWav);
			}
			int channels = 0;
			int sampleRate = 0;
			while (true) {
				in.readFully(id);
				String chunk = new String(id, "US-ASCII");
				long size = readIntLE() & 0xffffffffL;
				if (chunk.equals("fmt ")) {
					int format = readShortLE();
					channels = readShortLE();
					sampleRate = readIntLE();
					readIntLE();
					readShortLE();
					int bits = readShortLE();
					if (format != 1 || bits != 16) {
						throw new IOException("not 16-bit PCM: " + inWav);
					}
					in.skipBytes((int) (size - 16));
				} else if (chunk.equals("data")) {
					dataLength = size;
					break;
				} else {
					in.skipBytes((int) size);
				}
			}
			if (channels == 0) {
				throw new IOException("no fmt chunk: " + inWav);
			}
			encoder = new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, false), LameEncoder.BITRATE_AUTO,
					channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
					LameEncoder.QUALITY_MIDDLE, false);
			out = new BufferedOutputStream(new FileOutputStream(outMp3));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			cleanUp();
			return false;
		}
	}

	/** Encodes the whole data chunk into the MP3 file; blocking. */
	public void encode() {
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try {
			while (dataLength > 0) {
				int n = in.read(pcm, 0, (int) Math.min(pcm.length, dataLength));
				if (n <= 0) {
					break;
				}
				dataLength -= n;
				int written = encoder.encodeBuffer(pcm, 0, n, mp3);
				out.write(mp3, 0, written);
			}
			int written = encoder.encodeFinish(mp3);
			out.write(mp3, 0, written);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void cleanUp() {
		if (encoder != null) {
			encoder.close();
			encoder = null;
		}
		try {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		in = null;
		out = null;
	}

	private int readIntLE() throws IOException {
		return Integer.reverseBytes(in.readInt());
	}

	private int readShortLE() throws IOException {
		return Short.reverseBytes(in.readShort()) & 0xffff;
	}
}
