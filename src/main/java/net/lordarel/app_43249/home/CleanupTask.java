/*
 * Runs one low-priority background pass over two app directories and removes stale files named by
 * numbers, unless the batch-download preference is set. execute checks that preference on the
 * calling thread. The worker then computes one cutoff and hands it to deleteOlder, first for the
 * cache directory and then for the files directory, and logs the summed count.
 */
package net.lordarel.app_43249.home;

import android.content.Context;
import android.util.Log;

import java.io.File;

import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.App;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;

/**
 * Deletes cached files not written for MAX_AGE: the images in the cache directory (ImageAccess)
 * and the filed feeds, whose names are numbers (DataAccess). Other app files (configuration,
 * locks) are kept. While the user keeps offline content (batch download accepted), nothing is
 * deleted, since the offline sections read those files.
 */
class CleanupTask extends HomeTaskAbstract {

	static final String TAG = CleanupTask.class.getName();

	/**
	 * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. The L keeps the product a
	 * long.
	 */
	static final long MAX_AGE = 7L * 24 * 60 * 60 * 1000;

	CleanupTask(AbstractActivityII activity) {
		super(activity);
	}

	@Override
	public void execute() {
		if (prefMan.getBoolean(PreferenceManager.USER_ACCEPT_BATCH_DOWNLOAD))
			return;
		ThreadFactory.newLowPriorityThread(new Runnable() {
			@Override
			public void run() {
				Context context = App.get();
				// Any file last written before this instant is stale. A file written eight days
				// ago has a lastModified below the cutoff and is deleted.
				long oldest = System.currentTimeMillis() - MAX_AGE;
				int deleted = deleteOlder(context.getCacheDir(), oldest);
				deleted += deleteOlder(context.getFilesDir(), oldest);
				Log.i(TAG, Strings.build("Old cache files deleted: ", String.valueOf(deleted)));
			}
		}, Strings.build(TAG, "->execute()")).start();
	}

	/**
	 * Deletes the files directly in dir whose names are numbers (the cache's names: a url's hash
	 * code) and that were last written before oldest.
	 */
	private int deleteOlder(File dir, long oldest) {
		int deleted = 0;
		// listFiles returns null when dir is not a listable directory. A null dir and an
		// unlistable dir both give a count of zero.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// The optional minus sign lets negative hash codes such as "-12345" match.
				// Directories, other names and recent files are kept, and a delete that fails is
				// not counted.
				if (file.isFile() && file.getName().matches("-?\\d+") && file.lastModified() < oldest && file.delete())
					deleted++;
			}
		}
		return deleted;
	}
}
