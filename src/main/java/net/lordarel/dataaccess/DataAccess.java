package net.lordarel.dataaccess;

import android.content.Context;
import android.util.Log;

import net.lordarel.events.OnDataReadyListener;
import net.lordarel.events.OnNetworkDataListener;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;

/**
 * Gets a feed's model for a listener: from the file cache that {@link DataThreadNetwork} fills,
 * and off the network. A feed is filed under the hash code of its URL, as a private app file.
 * Results and errors reach the listener on a background thread. One instance serves one request.
 */
public class DataAccess implements OnNetworkDataListener {
	public static final String TAG = DataAccess.class.getName();
	private static final int DEFAULT_TIMEOUT = 60000;

	private OnDataReadyListener listener;
	private String type;
	private int timeout = DEFAULT_TIMEOUT;
	private boolean suspendTimeoutNotifications;
	private boolean skipNetworkCallbackAfterDisk;
	private boolean deliveredFromDisk;
	/**
	 * Set once the listener has been told, so a timeout and a late answer never both reach it.
	 */
	private boolean done;

	private DataAccess() {
	}

	public static DataAccess newInstance() {
		return new DataAccess();
	}

	private static Integer getKey(String url) {
		return Integer.valueOf(url.hashCode());
	}

	/**
	 * True when the feed at url has been fetched and filed.
	 */
	public static boolean isOnDisk(String url) {
		return !Utils.isEmpty(url) && App.get().getFileStreamPath(String.valueOf(getKey(url))).exists();
	}

	/**
	 * Deletes every filed feed. The other app files (configuration, locks) have names that are not
	 * numbers and are kept.
	 */
	public static void clearCache() {
		Context context = App.get();
		for (String name : context.fileList()) {
			if (name.matches("-?\\d+")) {
				context.deleteFile(name);
			}
		}
	}

	/**
	 * With no timeout notifications the listener waits for the answer however long it takes.
	 */
	public void setSuspendTimeoutNotifications(boolean suspend) {
		suspendTimeoutNotifications = suspend;
	}

	public void setSkipNetworkCallbackAfterDisk(boolean skip) {
		skipNetworkCallbackAfterDisk = skip;
	}

	public void extendTImeout(int millis) {
		timeout = millis;
	}

	/**
	 * A filed feed is handed over at once and, when online, fetched again: the fresh model comes
	 * in a second callback, or with skipNetworkCallbackAfterDisk only refreshes the file. A feed
	 * not on disk is fetched. Once the filed feed was handed over, network failures are not
	 * reported.
	 */
	public void getData(final String url, final String pType, final OnDataReadyListener pListener) {
		listener = pListener;
		type = pType;
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				AbstractDataRowModel cached = readCache(url);
				if (cached != null) {
					deliver(cached, null);
					deliveredFromDisk = true;
				}
				if (cached == null || Utils.isNetworkUp()) {
					if (cached != null && skipNetworkCallbackAfterDisk) {
						new DataThreadNetwork(url, type, null, getKey(url), null).start();
					} else {
						fetch(url, null);
					}
				}
			}
		}, Strings.build(TAG, "->", pType)).start();
	}

	public void getFreshData(String url, String pType, OnDataReadyListener pListener) {
		getFreshData(url, pType, pListener, null);
	}

	/**
	 * Fetches past the cache. Offline, a filed feed is handed over instead. arg comes back in the
	 * three-argument callbacks; without it the one-argument ones are called.
	 */
	public void getFreshData(final String url, final String pType, final OnDataReadyListener pListener, final Object arg) {
		listener = pListener;
		type = pType;
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				AbstractDataRowModel cached = Utils.isNetworkUp() ? null : readCache(url);
				if (cached == null) {
					fetch(url, arg);
				} else {
					deliver(cached, arg);
				}
			}
		}, Strings.build(TAG, "->", pType)).start();
	}

	/**
	 * The model filed for the url, or null when none is on disk.
	 */
	public static AbstractDataRowModel readCache(String url) {
		if (!isOnDisk(url))
			return null;
		Object obj = FileSystemAccessor.get().getReadFileToObject(String.valueOf(getKey(url)));
		return obj instanceof AbstractDataRowModel ? (AbstractDataRowModel) obj : null;
	}

	/**
	 * Runs the network thread and waits for it up to the timeout on this thread.
	 */
	private void fetch(String url, Object arg) {
		DataThreadNetwork thread = new DataThreadNetwork(url, type, this, getKey(url), arg);
		thread.start();
		try {
			thread.join(timeout);
		} catch (InterruptedException e) {
			// an interrupted wait counts as a timeout
		}
		if (thread.isAlive() && !suspendTimeoutNotifications) {
			Log.w(TAG, Strings.build("Timeout after ", String.valueOf(timeout), " ms: ", url));
			error(new Exception("Timeout"), arg);
		}
	}

	/**
	 * A filed model is judged like a fresh one in DataThreadNetwork: no rows is "Zero Records".
	 */
	private void deliver(AbstractDataRowModel model, Object arg) {
		if (listener == null)
			return;
		if (model.getData().isEmpty() && !model.isDataReadyForced()) {
			tellError(new Exception("Zero Records"), arg);
		} else {
			tellReady(model, arg);
		}
	}

	private synchronized boolean markDone() {
		boolean first = !done;
		done = true;
		return first;
	}

	private void ready(Object model, Object arg) {
		if (listener != null && markDone()) {
			tellReady(model, arg);
		}
	}

	private void error(Exception e, Object arg) {
		if (deliveredFromDisk) {
			Log.w(TAG, "Network refresh failed, the filed feed was already handed over", e);
		} else if (listener != null && markDone()) {
			tellError(e, arg);
		}
	}

	private void tellReady(Object model, Object arg) {
		if (arg == null) {
			listener.onDataReady(model);
		} else {
			listener.onDataReady(model, type, arg);
		}
	}

	private void tellError(Exception e, Object arg) {
		if (arg == null) {
			listener.onDataError(e);
		} else {
			listener.onDataError(e, type, arg);
		}
	}

	@Override
	public void onCacheReady(Object model, Integer key, String url, String pType, Object arg) {
		ready(model, arg);
	}

	@Override
	public void onCacheError(Exception e, Integer key, String url, String pType, Object arg) {
		error(e, arg);
	}
}
