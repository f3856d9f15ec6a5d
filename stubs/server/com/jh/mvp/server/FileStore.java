// Part of the story server stand-in (see StoryServer): the file server's store. It keeps files in
// memory by their relative path, makes the seed data's covers (one-colour PNGs), audio (a WAV
// tone) and scripts, takes the chunked uploads and scales images for the thumbnail address.
package com.jh.mvp.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

class FileStore {

	private static final int COVER_SIZE = 120;
	private static final int SAMPLE_RATE = 8000;

	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private final Map<String, Long> mModified = new HashMap<String, Long>();

	byte[] get(String path) {
		return mFiles.get(path);
	}

	long modified(String path) {
		return mModified.get(path);
	}

	void put(String path, byte[] data) {
		mFiles.put(path, data);
		mModified.put(path, System.currentTimeMillis() / 1000 * 1000);
	}

	/** A plain picture of one colour ("#RRGGBB"). */
	static byte[] png(String color) {
		BufferedImage image = new BufferedImage(COVER_SIZE, COVER_SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, COVER_SIZE, COVER_SIZE);
		g.dispose();
		return encodePng(image);
	}

	/** A tone of the given length: 8 kHz, 16-bit mono PCM in a WAV container. */
	static byte[] wav(int seconds, double frequency) {
		int samples = SAMPLE_RATE * Math.max(1, seconds);
		ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(samples * 2);
		for (int i = 0; i < samples; i++) {
			b.putShort((short) (8000 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE)));
		}
		return b.array();
	}

	/**
	 * Stores one piece of an upload at its start position and returns the file's path. The first
	 * piece (no path yet) opens a new file named after the upload; a piece that starts before the
	 * end (a retry) overwrites from there. A piece past the end, or for an unknown path, fails.
	 */
	String upload(String path, long start, String fileName, byte[] piece) {
		if (path == null) {
			if (start != 0) {
				throw new IllegalArgumentException("a new upload must start at 0");
			}
			String name = fileName == null ? "file" : fileName.replaceAll("[^A-Za-z0-9._-]", "_");
			path = "upload/" + UUID.randomUUID() + "/" + name;
			put(path, new byte[0]);
		}
		byte[] old = mFiles.get(path);
		if (old == null || !path.startsWith("upload/")) {
			throw new IllegalArgumentException("no upload at " + path);
		}
		if (start > old.length) {
			throw new IllegalArgumentException("piece at " + start + " leaves a gap after " + old.length);
		}
		byte[] data = Arrays.copyOf(old, (int) start + piece.length);
		System.arraycopy(piece, 0, data, (int) start, piece.length);
		put(path, data);
		return path;
	}

	/** The image at path scaled to width x height; a file that is no image is returned as it is. */
	byte[] thumbnail(String path, int width, int height) throws IOException {
		byte[] data = mFiles.get(path);
		BufferedImage image = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
		if (image == null || width <= 0 || height <= 0) {
			return data;
		}
		BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = thumb.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return encodePng(thumb);
	}

	private static byte[] encodePng(BufferedImage image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
