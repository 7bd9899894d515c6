package net.lordarel.session;

import android.util.Log;

import com.actionbarsherlock.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.MultipartPostRequest;
import net.lordarel.helpers.MultipartPostRequest.ReturnCode;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;

import org.json.JSONArray;

/**
 * Singleton that queues ended sessions and uploads them, both on a fixed schedule and once the
 * queue grows past maxSessions. It also serves as its own thread factory and as the upload task.
 */
public class SessionTracker implements ThreadFactory, Runnable {

	public static final String TAG = SessionTracker.class.getName();

	private static final SessionTracker INSTANCE = new SessionTracker();
	
	/**
	 * volatile only publishes the reference; the list itself is the queue that run() uploads and
	 * then empties of what it sent. stopSession adds to it on the UI thread while run() works on
	 * it, so it is a copy-on-write list.
	 */
	private volatile List<Session> sessions = new CopyOnWriteArrayList<Session>();

	private boolean isShuttingDown;
	
	private boolean isOn;

	private ScheduledExecutorService executor;

	private int maxSessions;
	
	private SessionTracker() {		
		ConfigManager confMan = ConfigManager.get();		
		// When tracking is off, no executor is created and stopSession() ignores every session.
		isOn = Utils.isTrue(confMan.getValue(R.string.K_SESSION_LOG_FLAG));

		if (isOn) {
			PreferenceManager.get().setBoolean("sessionTrackingEnabled", true);		
			
			int frequency = confMan.getInt(R.string.K_SESSION_LOG_FREQUENCY);
			maxSessions = confMan.getInt(R.string.K_SESSION_LOG_MAX_RECORDS);

			executor = Executors.newSingleThreadScheduledExecutor(this);		
			// Initial delay 0 starts a run at once; with an empty queue that run does nothing.
			// frequency is in seconds.
			executor.scheduleAtFixedRate(this, 0, frequency, TimeUnit.SECONDS);
		}		
	}

	/**
	 * The instance is built when the class loads, so ConfigManager must be ready before the first
	 * call.
	 */
	public static final SessionTracker get() {
		return INSTANCE;
	}

	/**
	 * Only records the start time; nothing is queued until stopSession() is called.
	 */
	public Session newSession (String key, Class<?> concreteClassInstance) {		
		Session session = new Session();
		session.setKey(key);
		session.setClassName(concreteClassInstance.getSimpleName());		

		// Mark the Session Start Time;
		Date date = new Date();
		session.setStartTime(date.getTime());

		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		Log.i(TAG, Strings.build("Session tracking beginning [",
				concreteClassInstance.getSimpleName(), "] ",
				df.format(date), "; key:", key));

		return session;
	}	

	/**
	 * Queues the session and submits an upload once the queue holds maxSessions + 1 entries.
	 */
	public void stopSession (Session session) { 
		// Ignore all further session logging if shutting down.
		if (isOn && !isShuttingDown) {           
			// Mark session end time;
			Date date = new Date();
			session.setEndTime(date.getTime());

			// Hand off to the session logger queue.    
			sessions.add(session);

			// Calculate and log duration;
			long duration = date.getTime() - session.getStartTime();
			// Example: 125000 ms gives 2 minutes and 5000 ms, logged as 5 seconds.
			long minutes = duration / 60000;
			long msRemainder = duration % 60000;

			Log.i(TAG, Strings.build("Session tracking ending [",
					session.getClassName(),
					"] duration:", String.valueOf(minutes), " minutes," ,
					String.valueOf(msRemainder / 1000), " seconds", "; key:",
					session.getKey()));

			// Submit the queued session logs once the maximum number of records is exceeded.    
			if (sessions.size() > maxSessions)
				submit();
		}
	}		

	@Override       
	public Thread newThread(Runnable runnable) {
		Thread thread = net.lordarel.helpers.ThreadFactory.newLowPriorityThread(runnable, Strings.build("SessionTracker Executor"));                
		return thread;
	}

	@Override       
	public void run() {
		// The lock keeps a scheduled run and a submitted run from working on the queue at the same
		// time.
		synchronized (this) {              
			if (!sessions.isEmpty()) {       
				List<Session> sent = new ArrayList<Session>(sessions);
				MultipartPostRequest.ReturnCode result = call(sent);
				// One retry only; a second failure is logged.
				if (!result.equals(ReturnCode.http201)) {
					Log.w(TAG, "First attempt failed [Sessions Submission]; Retrying...");
					result = call(sent);
					if (!result.equals(ReturnCode.http201))
						Log.e(TAG, "Transaction Failed [Sessions Submission] Aborting");
				}
				// The sent sessions leave the queue whether or not the upload succeeded, so a failed
				// batch is dropped; sessions queued during the upload wait for the next run.
				sessions.removeAll(sent);
			}		
		}
	}

	private void submit() {
		try { 
			// After shutdown() the executor rejects new tasks; the exception is caught and logged
			// here.
			executor.submit(this);
		}  catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	// Attempts to send out pending sessions before the executor is forced to shut down
	public void shutdown() {
		// The final submit has to come before executor.shutdown(), otherwise it would be rejected.
		// The watcher then allows 10 seconds before forcing termination.
		PreferenceManager.get().setBoolean("sessionTrackingEnabled", false);		
		submit();	
		executor.shutdown();	
		Runnable watcher = new Runnable () {
			public void run () {
				try {
					executor.awaitTermination(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Log.e(TAG, "", e);
				}	
				// Runs even if the wait was interrupted.
				executor.shutdownNow();
			}			
		};	
		Thread thread = net.lordarel.helpers.ThreadFactory.newLowPriorityThread(watcher, Strings.build("SessionTracker Shutdown Timer"));   
		thread.start();
	}			

	/**
	 * Sends the sessions as one gzipped JSON array in a "session_log" upload and returns the
	 * upload's result code.
	 */
	private ReturnCode call (List<Session> sent) {	
		final long start = System.currentTimeMillis();        
		final String url = ConfigManager.get().getSessionTrackingUrl();
		
		// Build post
		MultipartPostRequest mpr = new MultipartPostRequest(url, null, null, "session_log");      

		// Compress Data
		InputStream inputStream = new ByteArrayInputStream(Strings.compressToGZip(toJSON(sent)).toByteArray());	

		// Post Data
		final ReturnCode result = mpr.upload(inputStream);

		// Log transmission time;
		Log.i(TAG, Strings.build("Transaction Duration (Sessions Submission): ",
				 String.valueOf(System.currentTimeMillis() - start), "ms -> ", url));		

		return result;
	}

	private String toJSON (List<Session> sent) {
		JSONArray jsonList = new JSONArray();
		for (Session session : sent)
			jsonList.put(session.toJSON());

		return jsonList.toString();
	}

}
