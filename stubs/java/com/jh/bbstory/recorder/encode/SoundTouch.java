// Stand-in for the maker's recorder library (com.jh.bbstory.recorder, native code no registry
// serves) and its pitch, tempo and echo voice effects, computed plainly from the samples of the
// recorder's mono 16-bit WAV: pitch by resampling, tempo by overlap-add of short frames, echo by
// mixing in a delayed, quieter copy. The output WAV gets a header for its new length.
package com.jh.bbstory.recorder.encode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SoundTouch {
	private static final int FRAME = 2048;
	/** 0 original, 1 high pitch, 2 low pitch, 3 faster, 4 echo. */
	private int effect;
	private int sampleRate = 44100;

	public void setEffect(int effect) {
		this.effect = effect;
	}

	/** High and low pitch play the samples 1.5 and 0.75 times as fast; faster keeps the pitch. */
	public void doSoundTouch(String inWavPath, String outWavPath) {
		try {
			short[] in = read(inWavPath);
			write(outWavPath, effect == 1 ? resample(in, 1.5) : effect == 2 ? resample(in, 0.75)
					: effect == 3 ? faster(in, 1.5) : in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Adds the sound again a quarter second later at half the volume. */
	public void doSoundEcho(String inWavPath, String outWavPath) {
		try {
			short[] in = read(inWavPath);
			int delay = sampleRate / 4;
			float[] out = new float[in.length + delay];
			for (int i = 0; i < out.length; i++) {
				out[i] = (i < in.length ? in[i] : 0) + (i >= delay ? in[i - delay] * 0.5f : 0);
			}
			write(outWavPath, toShorts(out));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static short[] resample(short[] in, double speed) {
		float[] out = new float[(int) Math.ceil(in.length / speed)];
		for (int i = 0; i < out.length; i++) {
			double at = i * speed;
			int j = (int) at;
			double next = j + 1 < in.length ? in[j + 1] : in[j];
			out[i] = (float) (in[j] + (next - in[j]) * (at - j));
		}
		return toShorts(out);
	}

	/** Hann-windowed frames taken speed times further apart than they are laid down, half overlapping. */
	private static short[] faster(short[] in, double speed) {
		int hop = FRAME / 2;
		int step = (int) (hop * speed);
		int frames = in.length <= FRAME ? 1 : (in.length - FRAME) / step + 1;
		float[] out = new float[(frames - 1) * hop + FRAME];
		for (int f = 0; f < frames; f++) {
			for (int i = 0; i < FRAME && f * step + i < in.length; i++) {
				out[f * hop + i] += in[f * step + i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / FRAME));
			}
		}
		return toShorts(out);
	}

	private static short[] toShorts(float[] samples) {
		short[] out = new short[samples.length];
		for (int i = 0; i < out.length; i++) {
			out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(samples[i])));
		}
		return out;
	}

	/** The samples of the data chunk; the fmt chunk gives the sample rate. */
	private short[] read(String path) throws IOException {
		byte[] wav = Files.readAllBytes(new File(path).toPath());
		ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		for (int at = 12; at + 8 <= wav.length; at += 8 + buffer.getInt(at + 4)) {
			String chunk = new String(wav, at, 4, StandardCharsets.US_ASCII);
			if (chunk.equals("fmt ")) {
				sampleRate = buffer.getInt(at + 12);
			} else if (chunk.equals("data")) {
				short[] samples = new short[Math.min(buffer.getInt(at + 4), wav.length - at - 8) / 2];
				buffer.position(at + 8).asShortBuffer().get(samples);
				return samples;
			}
		}
		throw new IOException("no data in " + path);
	}

	private void write(String path, short[] samples) throws IOException {
		ByteBuffer wav = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples.length * 2)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples.length * 2);
		wav.asShortBuffer().put(samples);
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(wav.array());
		} finally {
			out.close();
		}
	}
}
