/*
 * Static stream and file helpers: copyFile and readFileAsString open their streams, hand them to
 * copyStream, which moves the bytes in 8 KB chunks, and close them in finally blocks;
 * readFileAsString turns any read failure into a logged null.
 */
package com.cyberen.sdk.core.internal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

public class FileUtility {

	private static final String TAG = "FileUtility";

	public static void copyFile(File source, File destination) throws IOException {
		InputStream in = new FileInputStream(source);
		// Nested try blocks close the output before the input, and the input is still closed if
		// opening the destination throws.
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies until the end of in; neither stream is closed.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// read returns -1 only at end of stream; a zero-byte read just loops again.
		while ((read = in.read(buffer)) > -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * The file read as UTF-8, or null when it cannot be read.
	 */
	public static String readFileAsString(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				copyStream(in, bytes);
				return bytes.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Failed to read " + path, e);
			return null;
		}
	}
}
