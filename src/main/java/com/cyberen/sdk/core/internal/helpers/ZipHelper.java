/*
 * Unpacks a zip archive into a folder entry by entry, refusing entries whose path leaves that
 * folder and reporting the outcome as a boolean.
 */
package com.cyberen.sdk.core.internal.helpers;

import com.cyberen.sdk.core.internal.util.FileUtility;
import com.cyberen.sdk.core.internal.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {

	private static final String TAG = "ZipHelper";

	/**
	 * Unpacks zipFile into destination. With overwrite, files already there are replaced,
	 * otherwise kept; with createDestination, a missing destination folder is made. Returns false
	 * when anything fails, including an entry that would land outside destination.
	 */
	public static boolean extractZipFile(File zipFile, File destination, boolean overwrite,
			boolean createDestination) {
		if (!destination.exists()) {
			if (!createDestination || !destination.mkdirs()) {
				return false;
			}
		}
		ZipInputStream in = null;
		try {
			// The trailing separator stops a sibling such as "dest2" from matching the prefix
			// "dest".
			String root = destination.getCanonicalPath() + File.separator;
			in = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(destination, entry.getName());
				// A name such as "../x" resolves outside root and ends the whole unpack with
				// false; files already written stay.
				if (!target.getCanonicalPath().startsWith(root)) {
					return false;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Parents are made because an archive may list a file before, or without, its
				// folder entry.
				target.getParentFile().mkdirs();
				if (target.exists() && !overwrite) {
					continue;
				}
				OutputStream out = new FileOutputStream(target);
				try {
					// The zip stream ends where the current entry ends, so the copy writes just
					// this entry.
					FileUtility.copyStream(in, out);
				} finally {
					out.close();
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Failed to unpack " + zipFile, e);
			return false;
		} finally {
			if (in != null) {
				try { in.close(); } catch (Exception e) {}
			}
		}
	}
}
