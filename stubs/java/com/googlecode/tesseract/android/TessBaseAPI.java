// Stand-in for tess-two's TessBaseAPI (not served here): runs the machine's tesseract program, "" without it.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TessBaseAPI {

	private String language;
	private File image;

	/**
	 * Ignores dataPath and always returns true; the library loads trained data from there and
	 * returns false if it can't.
	 */
	public boolean init(String dataPath, String language) {
		this.language = language;
		return true;
	}

	public void setImage(File file) {
		image = file;
	}

	public void setImage(Bitmap bitmap) {
		try {
			image = File.createTempFile("ocr", ".png");
			FileOutputStream out = new FileOutputStream(image);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			image = null;
		}
	}

	public String getUTF8Text() {
		try {
			Process p = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", language)
					.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			InputStream in = p.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				text.write(buf, 0, n);
			}
			return p.waitFor() == 0 ? text.toString("UTF-8").trim() : "";
		} catch (Exception e) {
			return "";
		}
	}

	public void end() {
	}
}
