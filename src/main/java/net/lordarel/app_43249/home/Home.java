/*
 * Runs the home screen as a set of tasks. On the first start it builds the immediate tasks and
 * executes them in insertion order. After 5000 ms it builds a chain of ordered tasks that run one
 * at a time, each reporting back through one shared Handler. Pause, resume and destroy are
 * forwarded to both collections, and the destroyed flag set in onDestroy is checked before the
 * chain starts and before each later step.
 */
package net.lordarel.app_43249.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.useractions.OnCheckinClickListener;
import net.lordarel.views.ProgressDialogFragment;

public class Home extends AbstractActivityII {

	static final String TAG = Home.class.getName();

	/**
	 * Keyed by each task's TAG. A LinkedHashMap keeps insertion order, so tasks execute, pause and
	 * resume in the order startTasks adds them; a second put under the same TAG would replace the
	 * earlier task.
	 */
	private Map<String,IHomeTask> runningTasks = new LinkedHashMap<String,IHomeTask>();

	private List<IHomeTask> orderedTasks = new ArrayList<IHomeTask>();

	/**
	 * Guards onStart so tasks are created once per instance, even though onStart repeats after
	 * every stop.
	 */
	private boolean started;

	private boolean destroyed;
	
	private boolean resourcesRetrieved;
	
	private ProgressDialogFragment progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No saved fragment is restored: the progress dialog and the tasks' prompts are made afresh
		// on each start, and the prompts, inner classes of their tasks, can't be rebuilt.
		super.onCreate(null);
		hideActionBar();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds one entry, so the bundle handed to the superclass is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if(!started) {
			
			int delay = 0;
			
			resourcesRetrieved = prefMan.getBoolean("homePhotosRetrieved");
			if(!resourcesRetrieved) { // only show progress dialog if resources have not been retrieved once
				progress = new ProgressDialogFragment();
				progress.show(getSupportFragmentManager(), "progress");
			}
			
			// startTasks runs on a later message, after onStart has returned, so on the first
			// resume both task collections can still be empty.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startTasks();
				}
			}, delay);
			
			started = true;
		}
    }
	
	@Override
	protected void onResume() {

		super.onResume();

		for(IHomeTask task : runningTasks.values()) {
			task.resume();
		}

		for(IHomeTask task : orderedTasks) {
			task.resume();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		destroyed = true;

		for(IHomeTask task : runningTasks.values()) {
			task.destroy();
		}

		for(IHomeTask task : orderedTasks) {
			task.destroy();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		for(IHomeTask task : runningTasks.values()) {
			task.pause();
		}

		for(IHomeTask task : orderedTasks) {
			task.pause();
		}
	}
	
	/**
	 * Picks one of two UI tasks by the core flag and registers it first, ahead of the other tasks.
	 */
	private void startTasks() {
		
		if(ConfigManager.get().isCore()) {
			runningTasks.put(HomeUserInterfaceLegacyTask.TAG, new HomeUserInterfaceLegacyTask(this));
		} else {
			runningTasks.put(HomeUserInterfaceTask.TAG, new HomeUserInterfaceTask(this));
		}
		runningTasks.put(MoroConnectSensorTask.TAG, new MoroConnectSensorTask(this));
		runningTasks.put(MediaPlayerTask.TAG, new MediaPlayerTask(this));
		runningTasks.put(CybeRenTask.TAG, new CybeRenTask(this));
		runningTasks.put(UserLocationTask.TAG, new UserLocationTask(this));
		runningTasks.put(CleanupTask.TAG, new CleanupTask(this));

		for(IHomeTask task : runningTasks.values()) {
			task.execute();
		}

		// The progress dialog stays up through this 5000 ms wait and is dismissed in
		// startOrderedTasks. A Home destroyed within the wait starts no ordered tasks.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!destroyed) startOrderedTasks();
			}
		}, 5000);
		
		if(!resourcesRetrieved) {
			setHomeResourcesRetrieved();
		}
	}

	private void startOrderedTasks() {

		// Bound to the looper of the thread running startOrderedTasks; startupTaskIdx points at
		// the task now running. what 3 starts the next task 500 ms later, what 4 runs the current
		// task again, and any other value marks the activity initialized.
		Handler taskHandler = new Handler() {

			int startupTaskIdx = 0;

			@Override
			public void handleMessage(Message msg) {

				if(msg.what == 3) {

					// Example: with five tasks, the third report of 3 moves the index from 2 to 3
					// and schedules MailingListTask. The fifth moves it to 5, which is not below
					// the size, so the chain ends. The index still advances when destroyed, but
					// nothing more runs.
					if(++startupTaskIdx < orderedTasks.size() && !destroyed) {
						IHomeTask next = orderedTasks.get(startupTaskIdx);

						handler.postDelayed(new Runnable(){
							@Override
							public void run() {
								next.execute();
							}
						}, 500);
					}

				} else if(msg.what == 4) {

					orderedTasks.get(startupTaskIdx).execute();

				} else {

					Home.this.initialized = true;
				}
			};
		};

		orderedTasks.add(new BatchDownloadTask(this, taskHandler));
		orderedTasks.add(new PushNotificationsTask(this, taskHandler));
		orderedTasks.add(new GeoFencingTask(this, taskHandler));
		orderedTasks.add(new MailingListTask(this, taskHandler));
		orderedTasks.add(new GoldenTicketTask(this, taskHandler));

		// progress is non-null only when the dialog was shown, on a first run. The fan may have
		// left Home by now, after its state was saved.
		if(progress != null) {
			getSupportFragmentManager().beginTransaction().remove(progress).commitAllowingStateLoss();
		}
		
		orderedTasks.get(0).execute(); // starts the chain; each task reports back through taskHandler
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode) {

		case 208:

			if(data != null) {
				OnCheckinClickListener checkinClickListener = new OnCheckinClickListener(this);
				String userName = data.getStringExtra(IntentExtras.get("accountType"));
				checkinClickListener.checkin(userName);
			}

			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem item = menu.findItem(1);
		if(item != null) {
			menu.findItem(1).setTitle(R.string.share_app).setIcon(R.drawable.ic_menu_share);
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Writes the flag 15000 ms after the tasks start, well after the 5000 ms dialog window. Until
	 * then a new Home still reads false and shows the dialog again.
	 */
	private void setHomeResourcesRetrieved() {
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				prefMan.setBoolean("homePhotosRetrieved", true);
				Log.i(TAG, "Home resources retrieved flag written");
			}
		}, 15000);
	}
	
	@Override
	public void onBackPressed() {
		
		// When the is_moro_connect preference is true, back finishes Home directly instead of
		// taking the default handling.
		if(prefMan.getBoolean("is_moro_connect", false)) {
			finish();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Precondition: the non-core branch of startTasks has run, since only then is a task stored
	 * under HomeUserInterfaceTask.TAG.
	 */
	BitmapManager getNavigationBitmapMgr() {
		return ((HomeUserInterfaceTask) runningTasks.get(HomeUserInterfaceTask.TAG)).bitmapMgr;
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_LAUNCHER_BG);
	}
}
