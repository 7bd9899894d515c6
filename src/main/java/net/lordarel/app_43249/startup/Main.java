/*
 * Startup screen that prepares configuration and then runs the startup tasks in order. onCreate
 * resets the config singletons, reads the app id, and checks connectivity. It then shows one of
 * three screens: the login layout, the splash screen (which fetches configuration in the
 * background), or a no-connection screen where a tap retries. Once configuration exists,
 * setupClientTasks builds a static main-thread handler over an ordered task list. Tasks reach that
 * handler through getStartupHandler() and post what=3 to advance, 4 to rerun the current task, or
 * 2 to quit the process; onActivityResult also advances for request code 402.
 */
package net.lordarel.app_43249.startup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.moroconnect.MoroConnectBuilder;
import net.lordarel.app_43249.moroconnect.MoroConnectGallery;
import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.ImageAccess;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.views.MoroButton;

/**
 * Application startup point. Executes tasks asynchronously with the workflow mediated by a handler. Tasks are executed in a sequence, in order to submit a top-down tree
 * of success-failure. Preserves synchronous state of the initial execute().
 */
public class Main extends AbstractActivityII
{
	public static final String	TAG						= Main.class.getName();

	private ProgressBar progress;
	private ImageView splashImageView;
	private Bitmap splashBitmap;
	private RelativeLayout poweredByWrapper;
	private TextView poweredByText;
	/**
	 * Static so task classes can post to it through getStartupHandler(). It is only assigned in
	 * setupClientTasks and is cleared in onDestroy.
	 */
	private static Handler startupHandler;
	/**
	 * Set by determineAppId() when a login-platform build is launched without an appId extra; it
	 * then selects the login layout over the splash screen.
	 */
	private boolean showMoroConnectLogin;
	
	// Moro Connect login
	private Runnable moroConnectLogin = new Runnable()
	{
		@Override
		public void run()
		{
			// Reads the login layout's fields, trimmed. Nothing happens unless both username and
			// password are non-empty.
			String username = ((EditText)Main.this.findViewById(R.id.username)).getText().toString().trim();
			String password = ((EditText)Main.this.findViewById(R.id.password)).getText().toString().trim();
			
			// The flag is reset to false on every attempt, before the input is checked.
			prefMan.setBoolean("moro_connect_morodev", false);
			if (!Utils.isEmpty(username) && !Utils.isEmpty(password)) {
				Log.i(TAG, "Starting Moro Connect authentication...");					
				Intent intent = new Intent(context, MoroConnectGallery.class);
				intent.putExtra(IntentExtras.get("username"), username);
				intent.putExtra(IntentExtras.get("password"), password);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * System.exit(0) ends the process after finish(), so no queued handler message or task runs
	 * afterwards. Used by the back key, a what=2 message, and the configuration-failure path.
	 */
	private Runnable forceQuit = new Runnable()
	{
		@Override
		public void run()
		{
			finish();
			System.exit(0);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// No saved fragment is restored: the startup tasks run afresh and make their prompts again,
		// and those prompts, inner classes of their tasks, can't be rebuilt.
		super.onCreate(null);
		
		// Portrait is forced, which also means no rotation-driven recreation restarts the task
		// sequence.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.main);
		hideActionBar();
		
		// Start everything fresh
		ConfigHelper.nullify();
		ConfigManager.nullify();
		// Together with the two nullify() calls, this forces RetrieveConfigurationTask to build
		// configuration anew. Its onPostExecute treats a confMan still null after
		// initConfigManager() as failure.
		confMan = null;
		determineAppId();
		
		// Assume we are good to go, but abort if otherwise
		if(canStartup()) startup();
		else noConnection();
	}
	
	private void startup()
	{
		if(showMoroConnectLogin) showMoroConnect();
		else {
			Log.i(TAG, "********************** BEGINNING INIT **********************");
			showSplashAndStart();
		}
	}
	
	/**
	 * Always true when the network is up. When offline, it is false if the login screen is needed,
	 * or if no cached "dynamic_config" object can be read from the file system.
	 */
	private boolean canStartup()
	{
		boolean canStart = true;
		if(!Utils.isNetworkUp()) {
			if(showMoroConnectLogin) {
				canStart = false; // Can only login when online
			} else {
				Object dynamicConfig = FileSystemAccessor.get().getReadFileToObject("dynamic_config");
				if(dynamicConfig==null) canStart = false; // No bypass for non-offline supported apps
			}
		}
		return canStart;
	}
	
	private void determineAppId()
	{
		// Determine how to handle this startup attempt
		String appId = getString(R.string.app_id);
		// Only these two app ids enable the login-platform path. Any other id leaves
		// showMoroConnectLogin false and stores nothing.
		if("1219".equals(appId) || "10404".equals(appId)) { // Moro Connect
			prefMan.setBoolean("is_moro_connect", true);
			appId = extras==null ? "" : extras.getString(IntentExtras.get("appId"));
			if(Utils.isEmpty(appId)) showMoroConnectLogin = true;
			else prefMan.setString("moro_connect_appId",appId);
		}
	}
	
	private void initMainLayout()
	{
		splashImageView = (ImageView)findViewById(R.id.splash_image);
		splashImageView.setScaleType(ScaleType.FIT_CENTER);
		progress = (ProgressBar)findViewById(R.id.progress_bar);
	}
	
	/**
	 * Shows the splash screen and starts retrieving the configuration
	 */
	private void showSplashAndStart()
	{
		initMainLayout();
		
		// Set splash screen image and get to work
		findViewById(R.id.no_init_title).setVisibility(View.GONE);
		findViewById(R.id.no_init_body).setVisibility(View.GONE);
		
		final Runnable splashImageReady = new Runnable()
		{
			@Override
			public void run()
			{
				splashImageView.setImageBitmap(splashBitmap);
			}
		};
		
		// A "splash_url" extra replaces the bundled splash drawable; without extras or with an
		// empty URL, the drawable is decoded directly.
		String splashUrl = extras==null ? "" : extras.getString(IntentExtras.get("splash_url"));
		if(Utils.isEmpty(splashUrl)) {
			splashBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.splash);
			splashImageView.setImageBitmap(splashBitmap);
		} else {		
			final String url = splashUrl;
			ThreadFactory.newThread(new Runnable()
			{
				@Override
				public void run()
				{
					splashBitmap = ImageAccess.get().getImage(url);
					// The bitmap is fetched on a worker thread and applied through the main-thread
					// handler, because views must be touched on the UI thread.
					handler.post(splashImageReady);
				}
			}, Strings.build(TAG, "->splash image")).start();
		}
			
		initPoweredByGraphic();
		// Configuration retrieval starts at once and does not wait for a remote splash image to
		// arrive.
		new RetrieveConfigurationTask().execute();
	}
	
	private void showMoroConnect()
	{
		setContentView(R.layout.moro_connect);

		// Override in case we are using Moro Connect platform itself
		if("10404".equals(getString(R.string.app_id))) findViewById(R.id.logo).setVisibility(View.GONE);
		
		// Customer apps visualizer
		TextView title = (TextView)findViewById(R.id.title);
		MoroConnectBuilder.title(title, getString(R.string.customer_app_visualizer));
		
		// Edit text boxes
		EditText username = (EditText)findViewById(R.id.username);
		MoroConnectBuilder.editText(username);
		username.setOnFocusChangeListener(new OnHintFocusChangeListener(getString(R.string.username)));
		username.setText(prefMan.getString("moro_connect_username")); // Pre-populate with recent username
		EditText password = (EditText)findViewById(R.id.password);
		MoroConnectBuilder.editText(password);
		password.setOnFocusChangeListener(new OnHintFocusChangeListener(getString(R.string.password)));
		
		MoroButton loginBtn = (MoroButton)findViewById(R.id.login_button);
		ViewBuilder.button(loginBtn,getString(R.string.login_btn),moroConnectLogin);
		loginBtn.setTint(0xff401f94);
	}
	
	private void noConnection()
	{
		initMainLayout();
		
		progress.setVisibility(View.GONE);
		splashImageView.setScaleType(ScaleType.CENTER_CROP);
		splashImageView.setImageResource(R.drawable.warning_bg);
		
		TextView txtTitle = (TextView)findViewById(R.id.no_init_title);
		txtTitle.setText(getString(R.string.unable_connect));
		ViewBuilder.addTextShadow(txtTitle);
		txtTitle.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)txtTitle.getLayoutParams();
		// Places the title just below the vertical centre: half the device height plus
		// Utils.pix(20).
		lp.topMargin = (Utils.getDeviceHeight()/2)+(Utils.pix(20));
		txtTitle.setVisibility(View.VISIBLE);
		
		TextView body = (TextView)findViewById(R.id.no_init_body);
		body.setText(Strings.build(getString(R.string.check_network), "\n", "\n", getString(R.string.tap_refresh)));
		body.setTextColor(Color.WHITE);
		body.setTextSize(12);
		ViewBuilder.addTextShadow(body);
		body.setVisibility(View.VISIBLE);
		
		splashImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(progress.getVisibility()==View.VISIBLE) return; // A retry is already pending
				progress.setVisibility(View.VISIBLE);
				
				// After a 3000 ms delay, startup() runs if the network is up. Otherwise the
				// progress bar is hidden again, which re-arms the tap.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if(Utils.isNetworkUp()) startup();
						else progress.setVisibility(View.GONE);
					}
				}, 3000);
			}
		});
	}

	/**
	 * Initializes the Powered By graphic.
	 */
	private void initPoweredByGraphic()
	{
		// A stored "certType" preference overrides the resource default. Only "external", in any
		// letter case, shows the powered-by text.
		String certType = prefMan.getString("certType");
		certType = Utils.isEmpty(certType) ? getString(R.string.cert_type) : certType;
		if ("external".equalsIgnoreCase(certType))
		{
			poweredByWrapper = (RelativeLayout) findViewById(R.id.powered_by);
			poweredByWrapper.setVisibility(View.VISIBLE);
			poweredByText = (TextView) findViewById(R.id.powered_by_text);
			poweredByText.setText(getString(R.string.app_powered_by).toUpperCase());
			poweredByText.setTextColor(Color.GRAY);
			poweredByText.setTextSize(9);
			// Raises the progress bar by Utils.pix(15) so it sits above the powered-by text.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progress.getLayoutParams();
			lp.bottomMargin = Utils.pix(15);
		}
	}
	
	private void setupClientTasks()
	{
		// Record login
		new RecordLoginTask(startupHandler).execute();
		
		// Set up startup task sequence
		final List<IStartupTask> tasks = new ArrayList<IStartupTask>();
		// A fresh handler replaces the static one on each call, and its task index starts at 0.
		startupHandler = new Handler(Looper.getMainLooper())
		{
			// Index of the task currently running. Task 0 is started directly below, so the first
			// what=3 moves to index 1.
			int startupTaskIdx;
			@Override
			public void handleMessage(Message msg)
			{
				if(msg.what==3) { // Tasks may post msg=3 once finished to move to the next stage via the tasks list
					startupTaskIdx++;
					// With four tasks, a what=3 arriving at index 3 moves the index to 4, and
					// nothing more runs.
					if(startupTaskIdx < tasks.size()) {
						tasks.get(startupTaskIdx).execute(); // Kick-off the next task
					}
				} else if(msg.what==4) { // Will get posted if a task wants to post repeatedly
					tasks.get(startupTaskIdx).execute(); // Execute the same task again (for a repeat execution)
				} else if(msg.what==2) { // Tasks may post msg=2 to end startup process
					forceQuit.run();
				}
			}
		};
		// List order is run order: disclaimer, update check, onboarding, then home. A task that
		// posts 2 stops the chain before any later task runs.
		tasks.add(new DataDisclaimerTask(this,startupHandler));
		tasks.add(new AppUpdateTask(this,startupHandler));
		tasks.add(new OnBoardingTask(this,startupHandler));
		tasks.add(new HomeActivityTask(this,startupHandler));
		
		// Go ahead and get started
		tasks.get(0).execute();
	}
	
	/**
	 * Returns null before configuration is retrieved and after onDestroy.
	 */
	public static Handler getStartupHandler()
	{
		return startupHandler;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return false;
	}
	
	@Override
	public boolean onSearchRequested()
	{
		return false;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		splashBitmap = null;
		// Drops the static reference so the finished activity's handler is no longer returned by
		// getStartupHandler().
		startupHandler = null;
	}
	
	@Override
	public void onBackPressed()
	{
		forceQuit.run();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any result for request 402 advances to the next task, whatever the result code. So
		// returning from the update view or installer continues startup.
		if (requestCode == 402)
		{
			Message msg = Message.obtain(startupHandler, 3);
			msg.sendToTarget();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// The 9 key triggers the Moro Connect login
		if (event.getKeyCode() == KeyEvent.KEYCODE_9) // Moro Connect
		{
			handler.post(moroConnectLogin);
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	
	private class RetrieveConfigurationTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			Log.i(TAG, "Retrieving fresh tabs data.");
			// Runs off the main thread. onPostExecute then runs on the main thread, where views
			// and the startup handler are used.
			ConfigHelper.get().initConfigModel();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{	
			initConfigManager();
			if(confMan==null) { // Unexpected error
				Log.e(TAG, "Retrieving configuration failed. Aborting.");
				MoroToast.makeText(R.string.error_try_again, Toast.LENGTH_LONG);
				// The toast stays readable for 5000 ms before the process quits.
				handler.postDelayed(forceQuit, 5000);
			} else {
				Log.i(TAG, Strings.build("Configuration retrieved, Pro App: ", String.valueOf(confMan.isCore())));
				setupClientTasks(); 
			}
		}
	}
	
	
	// Textview OnFocusChangeListener for default values
	private class OnHintFocusChangeListener implements View.OnFocusChangeListener
	{		
		private String defaultText;
		
		public OnHintFocusChangeListener(String defaultText)
		{
			this.defaultText = defaultText;
		}
	
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{			
			// Acts only on gaining focus: text equal to the default (trimmed, ignoring case) is
			// cleared, and an empty box gets the default as its hint. Losing focus changes
			// nothing.
			if (hasFocus)
			{
				EditText textBox = (EditText)v;
				String input = textBox.getText().toString().trim();
				
				if (input.equalsIgnoreCase(defaultText)) {
					textBox.setText("");
				} else {
					if (Utils.isEmpty(input)){
						textBox.setHint(defaultText);
					}
				}				
			}				
		}
	}
}
