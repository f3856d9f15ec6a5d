// Stand-in for the maker's recorder library (com.jh.bbstory.recorder, native code no registry
// serves) and its pitch, tempo and echo voice effects. No served package does this work, so the
// stand-in keeps the chosen effect and writes the output WAV as a copy of the input.
package com.jh.bbstory.recorder.encode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoundTouch {
	/** 0 original, 1 high pitch, 2 low pitch, 3 faster, 4 echo. */
	private int effect;

	public void setEffect(int effect) {
		this.effect = effect;
	}

	public void doSoundTouch(String inWavPath, String outWavPath) {
		copy(inWavPath, outWavPath);
	}

	public void doSoundEcho(String inWavPath, String outWavPath) {
		copy(inWavPath, outWavPath);
	}

	private void copy(String inWavPath, String outWavPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(inWavPath);
			out = new FileOutputStream(new File(outWavPath));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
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
		}
	}
}
