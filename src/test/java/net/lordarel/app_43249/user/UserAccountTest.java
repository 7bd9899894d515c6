package net.lordarel.app_43249.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.locations.Venues;
import net.lordarel.config.ConfigHelper;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ConfigModel;
import net.lordarel.constants.Files;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.helpers.App;
import net.lordarel.helpers.FileSystemAccessor;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.views.MoroButton;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * My account against the stub server: signing in (the stand-in sign-in page completes the redirect
 * the login screen waits for), the age gate, the settings, a share and a check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {

	private static StubServer server;
	private PreferenceManager prefs;

	@BeforeClass
	public static void startServer() throws Exception {
		// other test classes may still hold the port for a moment
		for (int i = 0; server == null; i++) {
			try {
				server = StubServer.start(StubServer.DEFAULT_PORT);
			} catch (java.net.BindException e) {
				if (i == 480)
					throw e;
				Thread.sleep(250);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.stop();
	}

	@Before
	public void setUp() throws Exception {
		App.set(RuntimeEnvironment.getApplication());
		server.reset();
		Field prefMan = PreferenceManager.class.getDeclaredField("prefMan");
		prefMan.setAccessible(true);
		prefMan.set(null, null);
		prefs = PreferenceManager.get();
		ConfigHelper.nullify();
		ConfigManager.nullify();
		Constructor<ConfigModel> fetch = ConfigModel.class.getDeclaredConstructor(String.class);
		fetch.setAccessible(true);
		FileSystemAccessor.get().putObjectToFile(Files.DYNAMIC_CONFIG, fetch.newInstance(server.base() + "config/43249/dev/dev"));
		DataAccess.clearCache();
	}

	@Test
	public void signingInWithFacebookShowsTheProfile() throws Exception {
		prefs.setString("age_gate", "passed");
		UserAccount account = Robolectric.buildActivity(UserAccount.class).setup().get();
		idle();
		// signed out: the sign-in rows
		clickRow(account, R.string.facebook);
		ShadowActivity.IntentForResult toAccounts = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(SocialAccounts.class.getName(), toAccounts.intent.getComponent().getClassName());
		SocialAccounts accounts = Robolectric.buildActivity(SocialAccounts.class, toAccounts.intent).setup().get();
		Intent toLogin = shadowOf(accounts).getNextStartedActivityForResult().intent;
		assertEquals(FacebookLogin.class.getName(), toLogin.getComponent().getClassName());

		// the login screen's web view, driven as the page and its form would drive it
		FacebookLogin login = Robolectric.buildActivity(FacebookLogin.class, toLogin).setup().get();
		WebView page = findWebView(login.getWindow().getDecorView());
		WebViewClient client = shadowOf(page).getWebViewClient();
		String redirect = submitSignInForm(shadowOf(page).getLastLoadedUrl(), "Ana Fan");
		client.onPageStarted(page, redirect, null);
		String verify = shadowOf(page).getLastLoadedUrl();
		assertEquals(ConfigManager.get().getFacebookVerifyUrl(prefs.getString("fbuid")), verify);
		assertEquals("1", read(verify));
		client.onPageFinished(page, verify);
		assertTrue(login.isFinishing());
		assertEquals(106, shadowOf(login).getResultCode());
		assertTrue(prefs.getBoolean("isLoggedInFacebook"));

		shadowOf(accounts).receiveResult(toLogin, 106, shadowOf(login).getResultIntent());
		assertTrue(accounts.isFinishing());
		assertEquals(106, shadowOf(accounts).getResultCode());
		Intent result = shadowOf(accounts).getResultIntent();
		assertEquals("facebook", result.getStringExtra(IntentExtras.get("accountType")));

		// back on the account screen: the profile of the signed-in fan
		shadowOf(account).receiveResult(toAccounts.intent, 106, result);
		TextView nickname = (TextView) account.findViewById(R.id.nickname);
		waitFor(() -> "Ana Fan".equals(nickname.getText().toString()));
		assertEquals(View.VISIBLE, account.findViewById(R.id.you_label).getVisibility());
		assertTrue(rowIndex(account, R.string.checkin_with_facebook) >= 0);
		assertTrue(rowIndex(account, R.string.messages) >= 0);
		assertEquals(-1, rowIndex(account, R.string.sign_into_account));
		assertEquals("facebook", server.posted("signins").get(0).get("service"));
	}

	@Test
	public void theAgeGateRefusesAnUnderAgeDateAndPassesAValidOne() throws Exception {
		// under 13: refused, and the sign-in ends there
		SocialAccounts accounts = openAccount("facebook");
		Intent toGate = shadowOf(accounts).getNextStartedActivity();
		assertEquals(AgeGate.class.getName(), toGate.getComponent().getClassName());
		AgeGate gate = Robolectric.buildActivity(AgeGate.class, toGate).setup().get();
		enterBirthday(gate, 10);
		assertEquals("failed", prefs.getString("age_gate"));
		assertFalse(gate.isFinishing());
		assertEquals(View.GONE, gate.findViewById(R.id.form_container).getVisibility());
		assertEquals(gate.getString(R.string.mailing_list_copa_error_message),
				((TextView) gate.findViewById(R.id.message)).getText().toString());
		shadowOf(accounts).receiveResult(toGate, Activity.RESULT_CANCELED, null);
		assertTrue(accounts.isFinishing());
		assertNull(shadowOf(accounts).getResultIntent());
		assertNull(shadowOf(accounts).getNextStartedActivity());

		// on a fresh install, 30 years old: passed, and the sign-in goes on
		prefs.remove("age_gate");
		accounts = openAccount("facebook");
		toGate = shadowOf(accounts).getNextStartedActivity();
		gate = Robolectric.buildActivity(AgeGate.class, toGate).setup().get();
		enterBirthday(gate, 30);
		assertEquals("passed", prefs.getString("age_gate"));
		assertTrue(gate.isFinishing());
		shadowOf(accounts).receiveResult(toGate, Activity.RESULT_CANCELED, null);
		assertEquals(FacebookLogin.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsAreSavedWhenTheScreenCloses() throws Exception {
		prefs.setBoolean("isLoggedInFacebook", true);
		ActivityController<UserSettings> controller = Robolectric.buildActivity(UserSettings.class).setup();
		UserSettings settings = controller.get();
		CheckBoxPreference directMessaging = (CheckBoxPreference) settings.findPreference("direct_messaging");
		CheckBoxPreference geofencing = (CheckBoxPreference) settings.findPreference("geofenced_messaging");
		// the profile's values, once loaded
		waitFor(() -> directMessaging.isChecked());
		assertTrue(geofencing.isChecked());

		directMessaging.performClick(settings.getPreferenceScreen());
		geofencing.performClick(settings.getPreferenceScreen());
		controller.pause().stop();
		waitFor(() -> !server.posted("users").isEmpty() && "0".equals(server.posted("users").get(0).get("direct_messaging")));
		assertEquals("1", server.posted("users").get(0).get("save_location"));
		assertFalse(prefs.getBoolean("geofencing_enabled", true));

		// the next visit shows what was saved
		DataAccess.clearCache();
		UserSettings again = Robolectric.buildActivity(UserSettings.class).setup().get();
		CheckBoxPreference location = (CheckBoxPreference) again.findPreference("location_services");
		waitFor(() -> location.isChecked());
		assertFalse(((CheckBoxPreference) again.findPreference("direct_messaging")).isChecked());
		assertFalse(((CheckBoxPreference) again.findPreference("geofenced_messaging")).isChecked());
	}

	@Test
	public void aShareIsPostedWithTheMessage() throws Exception {
		prefs.setBoolean("isLoggedInFacebook", true);
		prefs.setString("fbuid", "4242");
		prefs.setString("fbsession", "session-4242");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialShare.class);
		intent.putExtra(IntentExtras.get("accountType"), "facebook");
		intent.putExtra(IntentExtras.get("shareItemId"), "video-7");
		intent.putExtra(IntentExtras.get("shareType"), "video");
		intent.putExtra(IntentExtras.get("shareTitle"), "Live at the Hall");
		SocialShare share = Robolectric.buildActivity(SocialShare.class, intent).setup().get();
		AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) message.findViewById(R.id.post_comment_text)).setText("Watch this");
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> share.isFinishing());
		assertEquals(125, shadowOf(share).getResultCode());

		Map<String, Object> posted = server.posted("shares").get(0);
		assertEquals("facebook", posted.get("post_type"));
		assertEquals("video-7", posted.get("item_guid"));
		assertEquals("Live at the Hall", posted.get("item_title"));
		assertEquals("Watch this", posted.get("message"));
		assertEquals("4242", posted.get("fbuid"));
		assertEquals(ConfigManager.get().getDeviceId(), posted.get("device_id"));
	}

	@Test
	public void aCheckinIsMadeFromTheAccount() throws Exception {
		prefs.setBoolean("isLoggedInFoursquare", true);
		prefs.setString("token", "fsq-77");
		UserAccount account = Robolectric.buildActivity(UserAccount.class).setup().get();
		waitFor(() -> rowIndex(account, R.string.checkin_with_foursquare) >= 0);
		clickRow(account, R.string.checkin_with_foursquare);
		Intent toVenues = shadowOf(account).getNextStartedActivity();
		assertEquals(Venues.class.getName(), toVenues.getComponent().getClassName());
		Venues venues = Robolectric.buildActivity(Venues.class, toVenues).setup().get();
		ListView list = venues.getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		waitFor(() -> venues.isFinishing());

		Map<String, Object> checkin = server.posted("checkins").get(0);
		assertEquals("ven2", checkin.get("venue_id"));
		assertEquals("Riverside Club", checkin.get("venue"));
		assertEquals("foursquare", checkin.get("service"));
		assertEquals("fsq-77", checkin.get("token"));
	}

	// ------------------------------------------------------------------ helpers

	private SocialAccounts openAccount(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialAccounts.class);
		intent.putExtra(IntentExtras.get("accountType"), type);
		return Robolectric.buildActivity(SocialAccounts.class, intent).setup().get();
	}

	/** Picks a birthday YEARS ago in the date picker and submits it. */
	private void enterBirthday(AgeGate gate, int years) {
		EditText birthday = (EditText) gate.findViewById(R.id.birthday);
		birthday.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar date = Calendar.getInstance();
		picker.updateDate(date.get(Calendar.YEAR) - years, date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		MoroButton submit = (MoroButton) gate.findViewById(R.id.continue_button);
		assertTrue(submit.isEnabled());
		submit.performClick();
		idle();
	}

	/** The index of the row labelled with the string, in the list adapter (header included), or -1. */
	@SuppressWarnings("unchecked")
	private static int rowIndex(UserAccount account, int labelResId) {
		ListAdapter adapter = ((ListView) account.findViewById(R.id.user_info_list)).getAdapter();
		String label = account.getString(labelResId);
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			if (row instanceof HashMap && label.equals(((HashMap<String, Object>) row).get("label")))
				return i;
		}
		return -1;
	}

	private static void clickRow(UserAccount account, int labelResId) {
		ListView list = (ListView) account.findViewById(R.id.user_info_list);
		int position = rowIndex(account, labelResId);
		assertTrue(position >= 0);
		list.performItemClick(null, position, position);
		idle();
	}

	/** As the browser: fills in the stand-in sign-in page's form and sends it; the redirect it gets. */
	private static String submitSignInForm(String pageUrl, String name) throws Exception {
		String page = read(pageUrl);
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
		assertTrue(action.find());
		StringBuilder query = new StringBuilder(action.group(1)).append('?');
		Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
		while (hidden.find())
			query.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
		query.append("name=").append(URLEncoder.encode(name, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
