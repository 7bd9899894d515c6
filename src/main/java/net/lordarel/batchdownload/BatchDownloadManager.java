/*
 * Fetches every content feed that the app configuration enables, plus the images and detail feeds
 * those feeds point to, on low-priority background threads while one progress notification tracks
 * the work. start launches a runner thread that, for each enabled section, fills up to three
 * levels of transactions and runs them in order through startTransactions. A feed's finished
 * runnable, run from onDataReady, adds its follow-up images and detail feeds to the next level, so
 * each level is built only from results of the level before it. The runner, download, image and
 * callback threads share activeLevel, running, workDone and totalWork, and callback ids are looked
 * up as positions in activeLevel. stop or a lost network interrupts the threads, and notification
 * changes are posted to the main looper.
 */
package net.lordarel.batchdownload;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.actionbarsherlock.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lordarel.app_43249.About;
import net.lordarel.app_43249.home.Home;
import net.lordarel.app_43249.music.MusicModel;
import net.lordarel.app_43249.news.NewsModel;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ThemeManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.events.OnDataReadyAdapter;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Keys;
import net.lordarel.helpers.PhotosHelper;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;

/**
 * Receives feed results through onDataReady and onDataError, which the manager passes to
 * DataAccess as its own listener.
 */
public class BatchDownloadManager extends OnDataReadyAdapter {
	public static final String TAG = BatchDownloadManager.class.getName();
	/**
	 * Created eagerly when the class loads, so the constructor's ConfigManager and notification
	 * service lookups happen then.
	 */
	private static final BatchDownloadManager INSTANCE = new BatchDownloadManager();

	/**
	 * 300000 ms, that is five minutes, set as the extended timeout on each network feed request.
	 */
	private static final int TRANSACTION_TIMEOUT = 300000;
	/**
	 * Status codes for sendNotification, which picks the text, flags and progress from them.
	 */
	private static final int DOWNLOAD_STARTING = 0;
	private static final int DOWNLOAD_FINISHED = 1;
	private static final int DOWNLOAD_INTERRUPTED = 2;
	private ConfigManager confMan;
	private NotificationManager noteMan;
	/**
	 * Set true on the runner thread once work begins, and set false by the finished or interrupted
	 * notification paths or by stop.
	 */
	private boolean isRunning;
	private long startTimeMs;

	private Thread runnerThread;
	private Thread downloadThread;

	/**
	 * The three transaction levels. A level only starts after the level before it has fully
	 * completed, and all three are cleared after each section's pass.
	 */
	private volatile List<Transaction> firstLevel;
	private volatile List<Transaction> secondLevel;
	private volatile List<Transaction> thirdLevel;
	/**
	 * Points at whichever level is being run, so a callback id resolves against that list; it must
	 * be set before the level starts.
	 */
	private volatile List<Transaction> activeLevel;
	/**
	 * Transactions whose network or image work is still in flight, used by the download thread to
	 * cap concurrency.
	 */
	private volatile List<Transaction> running;
	/**
	 * Transactions that have already been retried once; a second failure marks them complete
	 * instead.
	 */
	private volatile List<Transaction> retries;
	/**
	 * Progress counters. totalWork starts at 500 and grows by one for each queued transaction, so
	 * the percentage stays below 100 until everything is done.
	 */
	private volatile int workDone;
	private volatile int totalWork = 500;

	private Activity activity;
	/**
	 * Bound to the main looper so notification and window changes made from worker threads run on
	 * the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Notification notification;
	private RemoteViews contentView;
	/**
	 * Updates the shared notification's progress bar. With workDone 250 and totalWork 600, the
	 * ratio rounds to 0.42 and the bar shows 42.
	 */
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			BigDecimal op1 = new BigDecimal(workDone);
			BigDecimal op2 = new BigDecimal(totalWork);
			// Two decimal places with half-up rounding give a whole percent after the multiply by
			// 100; totalWork is never zero because it starts at 500 and only grows.
			BigDecimal percent = op1.divide(op2, 2, BigDecimal.ROUND_HALF_UP);
			int val = percent.multiply(new BigDecimal(100)).intValue();
			// Values above 95 are skipped, so the bar only reaches 100 through the finished
			// notification. At 480 of 500 the value is 96 and nothing is posted.
			if (val <= 95) {
				contentView.setProgressBar(R.id.notification_progress, 100, val,
						false);
				noteMan.notify(TAG.hashCode(), notification);
			}
		}
	};

	/**
	 * Private to keep the single INSTANCE; it needs App.get() to return a context at class-load
	 * time.
	 */
	private BatchDownloadManager() {
		Log.i(TAG, "BatchDownloadManager() construction");
		confMan = ConfigManager.get();
		noteMan = (NotificationManager) App.get().getSystemService(
				Context.NOTIFICATION_SERVICE);
	}

	public static BatchDownloadManager get() {
		return INSTANCE;
	}

	/**
	 * Does nothing when the network is down. Otherwise it keeps the activity for later window flag
	 * changes and does all setup and downloading off the calling thread.
	 */
	public void start(Activity launchingActivity) {
		activity = launchingActivity;
		if (Utils.isNetworkUp()) {
			runnerThread = ThreadFactory.newThread(new Runnable() {
				@Override
				public void run() {
					// The start time is taken on the runner thread and later used by
					// setupTransactions to log the total duration.
					startTimeMs = System.currentTimeMillis();
					handler.post(new Runnable() {
						@Override
						public void run() {
							sendNotification(DOWNLOAD_STARTING);
						}
					});
					Log.d(TAG, "Batch Download Starting");
					isRunning = true;
					// Runs the whole download on this runner thread, blocking it until every
					// section's levels are done or the thread is interrupted.
					setupTransactions();
				}
			}, Strings.build(TAG, "->runnerThread.start()"));
			runnerThread.setPriority(Thread.MIN_PRIORITY);
			runnerThread.start();
		}
	}

	/**
	 * Acts only while a run is active. Interrupting both threads stops the download loop and makes
	 * the runner's level wait return.
	 */
	public void stop() {
		if (isRunning) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendNotification(DOWNLOAD_INTERRUPTED);
				}
			});
			// Both threads are assumed to exist here, since isRunning is only set after the runner
			// thread has started.
			downloadThread.interrupt();
			runnerThread.interrupt();
			isRunning = false;
		}
	}

	/**
	 * Fresh lists are created for each run. Each enabled section is prepared into firstLevel and
	 * run as its own three-level pass before the next section is prepared.
	 */
	private void setupTransactions() {
		firstLevel = new ArrayList<Transaction>();
		secondLevel = new ArrayList<Transaction>();
		thirdLevel = new ArrayList<Transaction>();
		running = new ArrayList<Transaction>();
		retries = new ArrayList<Transaction>();

		// Categories are prepared for every tab whose controller maps to a section, and they run
		// only if at least one transaction was added.
		prepareCategories();
		if (!firstLevel.isEmpty()) {
			startTransactions();
		}
		// The section names are checked against the configuration one at a time. The item sections
		// map to item types 5, 6 and 1, and the tour feed runs if either the tour or the sessions
		// section exists.
		if (confMan.hasSection("SpeakersViewController")) {
			prepareItems(5);
			startTransactions();
		}
		if (confMan.hasSection("DirectoryViewController")) {
			prepareItems(6);
			startTransactions();
		}
		if (confMan.hasSection("ItemsViewController")) {
			prepareItems(1);
			startTransactions();
		}
		if (confMan.hasSection("TourBusViewController")
				|| confMan.hasSection("SessionsViewController")) {
			prepareTour();
			startTransactions();
		}
		if (confMan.hasSection("AttendeesViewController")) {
			prepareAttendees();
			startTransactions();
		}
		if (confMan.hasSection("DiscViewController")) {
			prepareDiscography();
			startTransactions();
		}
		if (confMan.hasSection("FavoritesViewController")) {
			prepareFavorites();
			startTransactions();
		}
		if (confMan.hasSection("FeaturesViewController")) {
			prepareFeatures();
			startTransactions();
		}
		if (confMan.hasSection("MusicViewController")) {
			prepareMusic();
			startTransactions();
		}
		if (confMan.hasSection("NewsViewController")) {
			prepareNews();
			startTransactions();
		}
		if (confMan.hasSection("PhotosViewController")) {
			preparePhotos();
			startTransactions();
		}
		if (confMan.hasSection("LocationsViewController")) {
			prepareLocations();
			startTransactions();
		}

		// The about image and the theme backgrounds are queued on every run, whatever sections are
		// configured.
		prepareMiscellaneous();
		startTransactions();

		// An interrupt from stop or checkNetwork skips the finished flag and the finished
		// notification; those paths post the interrupted notification themselves.
		if (Thread.currentThread().isInterrupted()) {
			return;
		}

		PreferenceManager.get().setBoolean("batchDownloadFinished", true);
		long durationMs = System.currentTimeMillis() - startTimeMs;
		// Minutes come from whole minutes and seconds from the remainder. For 125000 ms that is 2
		// minutes and 5000 ms, logged as 5 seconds.
		long durationMin = durationMs / (1000L * 60L);
		long durationSec = durationMs % (1000L * 60L);
		Log.i(TAG,
				Strings.build("Batch download has finished in -> ",
						String.valueOf(durationMin), " minutes, ",
						String.valueOf(durationSec / 1000L), " seconds"));
		// isRunning is cleared on the main thread together with the finished notification.
		handler.post(new Runnable() {
			@Override
			public void run() {
				sendNotification(DOWNLOAD_FINISHED);
				isRunning = false;
			}
		});
	}

	/**
	 * Runs the three levels strictly in order, each waiting until it completes, so a level's
	 * finished runnables have filled the next level before that level starts.
	 */
	private void startTransactions() {
		// activeLevel is assigned before the level starts, because callbacks for this level look
		// up their transactions by position in it.
		activeLevel = firstLevel;
		beginLevelAndMonitor(activeLevel);

		activeLevel = secondLevel;
		beginLevelAndMonitor(activeLevel);

		activeLevel = thirdLevel;
		beginLevelAndMonitor(activeLevel);

		// Emptying the lists lets the next section's prepare method start from empty levels while
		// reusing the same list objects.
		clearTransactions();
	}

	private void clearTransactions() {
		firstLevel.clear();
		secondLevel.clear();
		thirdLevel.clear();
	}

	/**
	 * Starts a download thread for the level and then blocks the runner thread until every
	 * transaction in it is marked complete.
	 */
	private void beginLevelAndMonitor(List<Transaction> transactionLevel) {
		runTransactions(transactionLevel);
		// Polls every 3 s until every transaction in the level is complete. An empty level
		// finishes at once. An interrupt is logged and ends the wait.
		while (!isLevelFinished(transactionLevel)) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.w(TAG, "Batch download manager interrupted", e);
				// The interrupt flag is restored so the later isInterrupted check in
				// setupTransactions sees it and skips the finished notification.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Returns true for an empty list, which lets empty levels pass at once.
	 */
	private boolean isLevelFinished(List<Transaction> list) {
		for (Transaction trx : list) {
			if (!trx.isComplete()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Starts one download thread that walks the level in order. It holds back new work while too
	 * many transactions are in flight and checks the network after each one.
	 */
	private void runTransactions(final List<Transaction> list) {
		// Reset before each level's thread starts; the ids that callbacks carry are later used as
		// positions in activeLevel.
		Factory.resetIdGenerator();
		downloadThread = ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				Iterator<Transaction> itr = list.iterator();
				// Either thread's interrupt flag stops the walk, so work not yet started is left
				// undone.
				while (itr.hasNext() && !downloadThread.isInterrupted()
						&& !runnerThread.isInterrupted()) {
					// Waits while more than five transactions are in flight. Results leave the
					// running list in onDataReady and onDataError, so the walk can continue once
					// the count drops to five or fewer.
					while (running.size() > 5) {
						Utils.sleep(250);
					}
					executeTransaction(itr.next());
					// Checked after each dispatch, so a lost connection stops the walk before the
					// next transaction.
					checkNetwork();
				}
			}
		}, Strings.build(TAG, "-> runTransactions().downloadThread"));
		downloadThread.setPriority(Thread.MIN_PRIORITY);
		downloadThread.start();
	}

	/**
	 * Dispatches one transaction according to its type. Every path eventually marks it complete,
	 * either here, in onDataReady, or in onDataError after its retry.
	 */
	private void executeTransaction(final Transaction trx) {
		final String url = trx.getUrl();
		switch (trx.getType()) {
		case DataFeed:
			// Feeds already on disk are read from there and handed to onDataReady at once, so their
			// finished runnables still queue the next level. Images that exist, or have an empty
			// url, are completed at once with no callback and never trigger a progress update.
			boolean onDisk = DataAccess.isOnDisk(url);
			if (onDisk) {
				onDataReady(DataAccess.readCache(url), trx.getFeedType(), trx.getId());
				break;
			}
			// Added to running before the request so the throttle in runTransactions counts it.
			running.add(trx);
			DataAccess dao = DataAccess.newInstance();
			dao.setSuspendTimeoutNotifications(true);
			dao.extendTImeout(TRANSACTION_TIMEOUT);
			// Passes this manager as the listener and the transaction id as the argument, so the
			// response comes back to onDataReady or onDataError.
			dao.getFreshData(url, trx.getFeedType(), this, trx.getId());
			break;
		case Image:
			final int id = trx.getId();
			boolean exists = ImageAccess.exists(url);
			// Only a non-empty url that is not yet stored is fetched, on its own low-priority
			// thread.
			if ((!Utils.isEmpty(url)) && (!exists)) {
				running.add(trx);
				Thread thread = ThreadFactory.newThread(new Runnable() {
					@Override
					public void run() {
						getBitmapAndRecycle(url);
						// Completes the image through the same callback path as feeds. The data is
						// a String, so no rows are added to the results.
						onDataReady("image", "image", id);
					}
				}, Strings.build(TAG, "->runTransactions(): Type.Image"));
				thread.setPriority(Thread.MIN_PRIORITY);
				thread.start();

			} else {
				// Skipped images are counted as done here directly, without a progress update.
				trx.setComplete(true);
				workDone++;
			}
			break;
		}
	}

	/**
	 * Fetches an image and drops it. The returned bitmap is recycled at once to free its pixel
	 * memory.
	 */
	private void getBitmapAndRecycle(String url) {
		ImageAccess images = ImageAccess.get();
		try {
			Bitmap bm = images.getImage(url);
			if (bm != null) {
				bm.recycle();
			} else {
				// A null result is retried once with the same url.
				Bitmap bm2 = images.getImage(url);
				if (bm2 != null) {
					bm2.recycle();
				}
			}
		} catch (OutOfMemoryError e) {
			// An OutOfMemoryError is absorbed so the image thread still reaches onDataReady.
			System.gc();
		}
	}

	/**
	 * Runs on the download thread. It allows five seconds for the network to come back, and if it
	 * is still down it posts the interrupted notification and interrupts both threads.
	 */
	private void checkNetwork() {
		if (!Utils.isNetworkUp()) {
			Utils.sleep(5000);
		}
		if (!Utils.isNetworkUp()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					sendNotification(DOWNLOAD_INTERRUPTED);
					isRunning = false;
				}
			});
			downloadThread.interrupt();
			runnerThread.interrupt();
		}
	}

	/**
	 * Builds or updates the single shared notification for the given status and posts it under the
	 * id TAG.hashCode(), so each call replaces the previous one.
	 */
	@SuppressWarnings("deprecation")
	private void sendNotification(int which) {
		int icon = R.drawable.icon;
		Context app = App.get();
		// True when the configuration is not core; only then are the window flags changed below.
		boolean isPro = !confMan.isCore() ? true : false;

		Intent notificationIntent = new Intent(app, Home.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(app, 0,
				notificationIntent, 0);

		String text = app.getString(R.string.downloading_all_content);
		if (which == DOWNLOAD_FINISHED) {
			text = app.getString(R.string.downloading_content_finished);
		} else if (which == DOWNLOAD_INTERRUPTED) {
			text = app.getString(R.string.downloading_content_interrupted);
		}

		// The notification and its RemoteViews are created once and reused so updateProgress can
		// change the same progress bar. Flags are ORed in, so flags set by earlier calls remain.
		if (notification == null) {
			notification = new Notification(icon, text,
					System.currentTimeMillis());
		}
		notification.flags |= Notification.FLAG_HIGH_PRIORITY;
		if (contentView == null) {
			contentView = new RemoteViews(app.getPackageName(),
					R.layout.notification_with_progress);
		}
		contentView.setImageViewResource(R.id.image, R.drawable.icon);
		contentView.setTextViewText(R.id.progress_text, text);
		notification.contentIntent = contentIntent;
		notification.contentView = contentView;
		// Starting makes the notification ongoing and not clearable, while finishing or an
		// interruption makes it auto-cancel on tap; only finishing fills the bar to 100.
		if (which == DOWNLOAD_STARTING) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
		} else if (which == DOWNLOAD_FINISHED) {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			contentView.setProgressBar(R.id.notification_progress, 100, 100,
					false);
		} else if (which == DOWNLOAD_INTERRUPTED) {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}

		noteMan.notify(TAG.hashCode(), notification);
		// Clears fullscreen on the launching activity after 500 ms and sets it again after 2500
		// ms, both on the main looper.
		if (isPro) {
			handler.postDelayed(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					activity.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}, 500);
			handler.postDelayed(new Runnable() {
				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
					activity.getWindow().setFlags(fullscreen, fullscreen);
				}
			}, 2500);
		}
	}

	/**
	 * Maps each tab's controller to a section controller and queues one Categories feed per
	 * section found; tabs with no mapping are skipped.
	 */
	private void prepareCategories() {
		List<DataRow> tabs = confMan.getTabData();
		List<String> categorySectionControllers = new ArrayList<String>();
		for (DataRow row : tabs) {
			String controller = row.getValue(R.string.K_TAB_CONTROLLER);
			String sectionController = ConfigManager
					.getSectionForCategory(controller);
			if (!Utils.isEmpty(sectionController)) {
				categorySectionControllers.add(sectionController);
			}
		}
		for (final String section : categorySectionControllers) {
			Transaction trx = Factory.newTransaction(
					confMan.getCategoriesUrl(section), "Categories");
			firstLevel.add(trx);
			totalWork++;

			// Each category row queues its featured image if present, its row image, and a feed of
			// that category's items when both the id and the url are non-empty. The items feed has
			// no finished runnable, so nothing deeper is queued from it.
			Runnable finished = new Runnable() {
				@Override
				public void run() {
					for (DataRow row : trx.getResults()) {

						String featured = row.getValue(R.string.K_FEATURED_IMAGE);
						if (!Utils.isEmpty(featured)) {
							secondLevel.add(Factory.newTransaction(featured,
									Type.Image));
							totalWork++;
						}

						secondLevel.add(Factory.newTransaction(
								row.getValue(R.string.K_ROW_IMAGE), Type.Image));
						totalWork++;

						// Items or Sessions in a category:
						String categoryId = row.getValue(R.string.K_ID);
						String categoryItemsUrl = confMan
								.getCategorizedSectionUrl(categoryId, section);
						if (!Utils.isEmpty(categoryId)
								&& !Utils.isEmpty(categoryItemsUrl)) {
							Transaction trxItems = Factory.newTransaction(
									categoryItemsUrl, section);
							secondLevel.add(trxItems);
							totalWork++;
						}
					}
				}
			};
			trx.setFinishedRunnable(finished);
		}
	}

	/**
	 * Queues the attendee list. Each row adds its thumbnail and, when a country is set, a flag
	 * image, so a row adds one or two to totalWork.
	 */
	private void prepareAttendees() {
		Transaction trx = Factory.newTransaction(
				confMan.getAttendeesUrl("0"), "Attendees");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			@Override
			public void run() {
				for (DataRow row : trx.getResults()) {
					secondLevel
							.add(Factory.newTransaction(
									row.getValue(R.string.K_THUMBNAIL),
									Type.Image));
					totalWork++;

					String country = row.getValue(R.string.K_COUNTRY);
					if (!Utils.isEmpty(country)) {
						String url = confMan.getFlagUrl(country);
						secondLevel.add(Factory.newTransaction(url, Type.Image));
						totalWork++;
					}
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Queues the news list; each row adds an image and a NewsDetail feed to the second level.
	 */
	private void prepareNews() {
		Transaction trx = Factory.newTransaction(
				confMan.getNewsUrl(1, "0"), "News");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			@Override
			public void run() {
				NewsModel model = (NewsModel) trx.getDataModel();
				for (DataRow row : trx.getResults()) {
					String url = model.getFeaturedImageUrl();
					if (!Utils.isEmpty(url)) {
						secondLevel.add(Factory.newTransaction(url, Type.Image));
						totalWork++;
					}

					boolean twitter = model.getType(row) == NewsModel.NewsTypes.twitter
							.toString() ? true : false;
					// Rows taken as Twitter use the full-size image; the rest use the thumbnail.
					url = !twitter ? row.getValue(R.string.K_THUMBNAIL) : row
							.getValue(R.string.K_FULLSIZE);
					secondLevel.add(Factory.newTransaction(url, Type.Image));
					totalWork++;

					final Transaction detail = Factory.newTransaction(
							confMan.getNewsDetailUrl(row
									.getValue(R.string.K_GUID)), "NewsDetail");
					secondLevel.add(detail);
					totalWork++;

					// Only for Twitter rows, the detail's first result supplies a thumbnail for
					// the third level; an empty detail result throws, and onDataReady logs the
					// error.
					if (twitter) {
						Runnable detailFinished = new Runnable() {
							@Override
							public void run() {
								String thumbUrl = detail.getResults().get(0)
										.getValue(R.string.K_THUMBNAIL);
								thirdLevel.add(Factory.newTransaction(thumbUrl,
										Type.Image));
								totalWork++;
							}
						};
						detail.setFinishedRunnable(detailFinished);
					}
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Each photo with a full-size url queues both its thumbnail form and the full-size image,
	 * adding two to totalWork.
	 */
	private void preparePhotos() {
		Transaction trx = Factory.newTransaction(
				confMan.getPhotosUrl("0"), "Photos");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			@Override
			public void run() {
				for (DataRow row : trx.getResults()) {
					String fullsize = row.getValue(R.string.K_FULLSIZE);
					if (!Utils.isEmpty(fullsize)) {
						secondLevel.add(Factory.newTransaction(
								PhotosHelper.fullsizeToThumbnail(fullsize),
								Type.Image));
						totalWork++;
						secondLevel.add(Factory
								.newTransaction(fullsize, Type.Image));
						totalWork++;
					}
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Queues the features list and, from its results, one image per row.
	 */
	private void prepareFeatures() {
		Transaction trx = Factory.newTransaction(
				confMan.getFeaturesUrl("0"), "Features");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			@Override
			public void run() {
				for (DataRow row : trx.getResults()) {
					secondLevel
							.add(Factory.newTransaction(
									row.getValue(R.string.K_IMGURL), Type.Image));
					totalWork++;
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Each location row queues its icon and a detail feed; the detail's first result supplies a
	 * header image for the third level.
	 */
	private void prepareLocations() {
		Transaction trx = Factory.newTransaction(
				confMan.getLocationsUrl(null, null, "0"), "Locations");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			@Override
			public void run() {
				for (DataRow row : trx.getResults()) {
					secondLevel.add(Factory.newTransaction(
							row.getValue(R.string.K_ICON_IMGURL), Type.Image));
					totalWork++;

					final Transaction detail = Factory.newTransaction(confMan
							.getLocationsDetailUrl(row.getValue(R.string.K_ID)),
							"LocationsDetail");
					secondLevel.add(detail);
					totalWork++;

					Runnable detailFinished = new Runnable() {
						@Override
						public void run() {
							String header = detail.getResults().get(0)
									.getValue(R.string.K_IMGURL);
							thirdLevel.add(Factory
									.newTransaction(header, Type.Image));
							totalWork++;
						}
					};
					detail.setFinishedRunnable(detailFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Queues the favorites index and one image per returned row.
	 */
	private void prepareFavorites() {
		Transaction trx = Factory.newTransaction(
				confMan.getFavoritesUrl("index", null), "Favorites");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			@Override
			public void run() {
				for (DataRow row : trx.getResults()) {
					secondLevel
							.add(Factory.newTransaction(row
									.getValue(R.string.K_IMGURL), Type.Image));
					totalWork++;
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Each tour row queues a detail feed, whose first result supplies a flyer image for the third
	 * level.
	 */
	private void prepareTour() {
		Transaction trx = Factory.newTransaction(
				confMan.getToursUrl("0"), "Tour");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			@Override
			public void run() {
				for (DataRow row : trx.getResults()) {
					String guid = row.getValue(R.string.K_GUID);
					final Transaction preview = Factory.newTransaction(
							confMan.getToursDetailUrl(guid), "TourDetail");
					secondLevel.add(preview);
					totalWork++;

					Runnable previewFinished = new Runnable() {
						@Override
						public void run() {
							String imageUrl = preview.getResults().get(0)
									.getValue(R.string.K_FLYER_IMAGE);
							thirdLevel.add(Factory.newTransaction(imageUrl,
									Type.Image));
							totalWork++;
						}
					};
					preview.setFinishedRunnable(previewFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Queues the roster list and one headshot image per row.
	 */
	private void prepareRoster() {
		Transaction trx = Factory.newTransaction(
				confMan.getRosterUrl("0"), "Roster");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			@Override
			public void run() {
				for (DataRow row : trx.getResults()) {
					secondLevel
							.add(Factory.newTransaction(
									row.getValue(R.string.K_HEADSHOT),
									Type.Image));
					totalWork++;
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Each discography row queues its cover image and a detail feed, whose first result supplies
	 * another cover image for the third level.
	 */
	private void prepareDiscography() {
		Transaction trx = Factory.newTransaction(
				confMan.getDiscographyUrl("0"), "Discography");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			@Override
			public void run() {
				for (DataRow row : trx.getResults()) {
					secondLevel
							.add(Factory.newTransaction(
									row.getValue(R.string.K_CFIMAGE),
									Type.Image));
					totalWork++;

					final Transaction detail = Factory.newTransaction(confMan
							.getDiscographyDetailUrl(row
									.getValue(R.string.K_GUID)),
							"DiscographyDetail");
					secondLevel.add(detail);
					totalWork++;

					Runnable detailFinished = new Runnable() {
						@Override
						public void run() {
							String thumbUrl = detail.getResults().get(0)
									.getValue(R.string.K_CFIMAGE);
							thirdLevel.add(Factory.newTransaction(thumbUrl,
									Type.Image));
							totalWork++;
						}
					};
					detail.setFinishedRunnable(detailFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Shared by the three item sections. The type picks the feed, each row queues an image and a
	 * detail feed, and the detail's first result supplies a third-level image.
	 */
	private void prepareItems(final int itemType) {
		Transaction trx = Factory.newTransaction(
				confMan.getItemsUrl(itemType, "0"), "Items");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			@Override
			public void run() {
				for (DataRow row : trx.getResults()) {
					secondLevel.add(Factory.newTransaction(
							row.getValue(R.string.K_IMG), Type.Image));
					totalWork++;

					final Transaction detail = Factory.newTransaction(confMan
							.getItemsDetailUrl(row.getValue(R.string.K_GUID)),
							"ItemsDetail");
					secondLevel.add(detail);
					totalWork++;

					Runnable detailFinished = new Runnable() {
						@Override
						public void run() {
							String thumbUrl = detail.getResults().get(0)
									.getValue(R.string.K_IMG);
							thirdLevel.add(Factory.newTransaction(thumbUrl,
									Type.Image));
							totalWork++;
						}
					};
					detail.setFinishedRunnable(detailFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Queues two FanWall comment feeds that differ only in the last url argument; no follow-up
	 * work is attached.
	 */
	@SuppressWarnings("unused")
	private void prepareFanwall() {
		Transaction trx1 = Factory.newTransaction(confMan.getCommentsUrl(
				"fanwall", confMan.getAppId(), "1", 1), "FanWall");
		firstLevel.add(trx1);
		totalWork++;

		Transaction trx2 = Factory.newTransaction(confMan.getCommentsUrl(
				"fanwall", confMan.getAppId(), "1", -1), "FanWall");
		firstLevel.add(trx2);
		totalWork++;
	}

	/**
	 * Queues the menus index. Its finished runnable adds a section feed per row to firstLevel,
	 * each with its own runnable that adds item-detail feeds to firstLevel.
	 */
	@SuppressWarnings("unused")
	private void prepareMenus() {
		Transaction trx = Factory.newTransaction(
				confMan.getMenusUrl("index", null), "Menus");
		firstLevel.add(trx);
		totalWork++;
		Runnable finished = new Runnable() {
			@Override
			public void run() {
				for (DataRow row : trx.getResults()) {
					Transaction child = Factory.newTransaction(
							confMan.getMenusUrl("section",
									row.getValue(R.string.K_GUID)),
							"MenusSection");
					firstLevel.add(child);
					totalWork++;
					Runnable finished2 = new Runnable() {
						@Override
						public void run() {
							for (DataRow row : trx.getResults()) {
								Transaction child2 = new Transaction();
								child2.setFeedType("MenusItemDetail");
								child2.setUrl(confMan.getMenusUrl("itemDetail",
										row.getValue(R.string.K_GUID)));
								firstLevel.add(child2);
								totalWork++;
							}
						}
					};
					child.setFinishedRunnable(finished2);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Queues one TopUsers feed for each of four filters, each with profile images for the second
	 * level.
	 */
	@SuppressWarnings("unused")
	private void prepareTopUsers() {
		prepareTopUserFiltered(R.string.ALL);
		prepareTopUserFiltered(R.string.MONTHLY);
		prepareTopUserFiltered(R.string.WEEKLY);
		prepareTopUserFiltered(R.string.DAILY);
	}

	private void prepareTopUserFiltered(final int filter) {
		Transaction trx = Factory.newTransaction(
				confMan.getTopUsersUrl(Keys.get(filter), 1), "TopUsers");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			@Override
			public void run() {
				for (DataRow row : trx.getResults()) {
					secondLevel
							.add(Factory.newTransaction(row
									.getValue(R.string.K_PROFILE_IMAGE),
									Type.Image));
					totalWork++;
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Queues the music list. A header image is added only when the model exists and has a
	 * non-empty header, then each row adds a detail feed whose first result supplies a thumbnail.
	 */
	private void prepareMusic() {
		Transaction trx = Factory.newTransaction(
				confMan.getMusicUrl("0"), "Music");
		firstLevel.add(trx);
		totalWork++;

		Runnable finished = new Runnable() {
			@Override
			public void run() {
				MusicModel model = (MusicModel) trx.getDataModel();
				if ((model != null) && !Utils.isEmpty(model.getHeader())) {
					secondLevel.add(Factory.newTransaction(model.getHeader(),
							Type.Image));
					totalWork++;
				}
				for (DataRow row : trx.getResults()) {
					final Transaction detail = Factory.newTransaction(confMan
							.getMusicDetailUrl(row.getValue(R.string.K_GUID)),
							"MusicDetail");
					secondLevel.add(detail);
					totalWork++;

					Runnable detailFinished = new Runnable() {
						@Override
						public void run() {
							String thumbUrl = detail.getResults().get(0)
									.getValue(R.string.K_THUMBNAIL);
							thirdLevel.add(Factory.newTransaction(thumbUrl,
									Type.Image));
							totalWork++;
						}
					};
					detail.setFinishedRunnable(detailFinished);
				}
			}
		};
		trx.setFinishedRunnable(finished);
	}

	/**
	 * Only image transactions go into the first level here, so this pass has no feed callbacks and
	 * no deeper levels.
	 */
	private void prepareMiscellaneous() {
		// about image
		String appImageUrl = confMan.getApplicationImageUrl(About.IMG_WIDTH,
				About.IMG_HEIGHT);
		firstLevel.add(Factory.newTransaction(appImageUrl, Type.Image));
		totalWork++;

		// backgrounds
		for (String url : ThemeManager.get().getBackgroundUrls()) {
			firstLevel.add(Factory.newTransaction(url, Type.Image));
			totalWork++;
		}
	}

	/**
	 * Matches activeLevel by reference; before any level runs it returns just the prefix.
	 */
	private String buildLevelLogString() {
		StringBuilder sb = new StringBuilder("Active Level: ");
		if (activeLevel == firstLevel) {
			sb.append("1st level");
		} else if (activeLevel == secondLevel) {
			sb.append("2nd level");
		} else if (activeLevel == thirdLevel) {
			sb.append("3rd level");
		}
		return sb.toString();
	}

	private void logWork() {
		Log.d(TAG,
				Strings.build("Batch work done: ", String.valueOf(workDone),
						" of ", String.valueOf(totalWork)));
	}

	/**
	 * Handles a failed feed. The transaction leaves the running list, and the first failure
	 * retries it once; a second failure counts it as done and marks it complete so the level can
	 * finish.
	 */
	@Override
	public void onDataError(Exception e, String type, Object arg) {
		try {
			// The argument is the transaction id, used as a position in the active level; a wrong
			// index is caught below and only logged.
			Integer pos = (Integer) arg;
			Transaction trx = activeLevel.get(pos);
			running.remove(trx);
			if (!retries.contains(trx)) {
				Log.w(TAG, "Retrying batch transaction: " + trx.getUrl());
				retries.add(trx);
				executeTransaction(trx);
			} else {
				Log.e(TAG, "Batch transaction failed: " + trx.getUrl());
				workDone++;
				logWork();
				trx.setComplete(true);
				Log.e(TAG, buildLevelLogString(), e);
				// Progress is posted on every fifth finished unit, for example at 5, 10 or 15, so
				// not every callback posts one.
				if ((workDone % 5) == 0) {
					handler.post(updateProgress);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, buildLevelLogString(), ex);
		}
	}

	/**
	 * Runs on the thread that delivers the result, on the image thread, or on the download thread
	 * for cached feeds. It counts the work, stores the results and the model, runs the finished
	 * runnable, and then marks the transaction complete.
	 */
	@Override
	public void onDataReady(Object data, String type, Object arg) {
		try {
			workDone++;
			logWork();
			Integer pos = (Integer) arg;
			Transaction trx = activeLevel.get(pos);
			running.remove(trx);
			// Only row models add rows to the results; image callbacks pass a String and leave
			// them empty.
			if (data instanceof AbstractDataRowModel) {
				AbstractDataRowModel model = (AbstractDataRowModel) data;
				trx.getResults().addAll(model.getData());
				Log.v(TAG, "Model count: type=" + type + ", count="
						+ trx.getResults().size());
			}
			// Stored before the finished runnable runs, because the news and music runnables read
			// the model back from the transaction.
			trx.setDataModel(data);
			Runnable finished = trx.getFinishedRunnable();
			if (finished != null) {
				// The finished runnable runs before setComplete so that the next level is fully
				// filled before this level can count as finished. If the order were swapped, the
				// monitor loop could move on while entries were still being added. A runnable that
				// throws still lets the transaction complete.
				try {
					finished.run();
				} catch (Exception e) {
					Log.e(TAG, buildLevelLogString(), e);
				}
			}
			trx.setComplete(true);
			if ((workDone % 5) == 0) {
				handler.post(updateProgress);
			}
		} catch (Exception e) {
			// Any failure here, such as a bad index, is only logged.
			Log.e(TAG, buildLevelLogString(), e);
		}
	}

}
