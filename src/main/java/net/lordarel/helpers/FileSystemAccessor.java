/*
 * A lazily made singleton that writes objects to private app files with Java serialization and
 * reads them back. Both methods are synchronized on the one instance, so a read never overlaps a
 * write from another thread. Both report failure through their return value instead of throwing.
 * App.get() must already hold the context before either method is used.
 */
package net.lordarel.helpers;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serialized objects in files of the app's files directory, by file name (see
 * constants/Files).
 */
public class FileSystemAccessor {
	public static final String TAG = FileSystemAccessor.class.getName();

	private static FileSystemAccessor instance;

	private FileSystemAccessor() {}

	public static synchronized FileSystemAccessor get() {
		if (instance == null)
			instance = new FileSystemAccessor();
		return instance;
	}

	/**
	 * Writes the object to the named file, replacing what it held. False when that fails.
	 */
	public synchronized boolean putObjectToFile(String fileName, Object object) {
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE replaces the file's contents. The object and everything it refers to
			// must be Serializable, or writeObject throws and false is returned.
			out = new ObjectOutputStream(App.get().openFileOutput(fileName, Context.MODE_PRIVATE));
			out.writeObject(object);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "cannot write " + fileName, e);
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				// nothing left to do
			}
		}
	}

	/**
	 * The object kept in the named file, or null when there is none or it cannot be read.
	 */
	public synchronized Object getReadFileToObject(String fileName) {
		File file = App.get().getFileStreamPath(fileName);
		// Checked first, so a missing file gives null without logging an error.
		if (!file.exists())
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(App.get().openFileInput(fileName));
			// The caller casts the result. If a class has changed since the object was written,
			// reading fails and gives null.
			return in.readObject();
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + fileName, e);
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
				// nothing left to do
			}
		}
	}
}
