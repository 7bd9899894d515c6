/*
 * Tests the account screens against the stub server by building each activity with Robolectric and
 * passing intents and results between them by hand through their shadows, since no activity here
 * starts the next one on its own. Each test first sets the signed-in state in the shared
 * preferences, then drives the screen and checks what the app sent through server.posted(name),
 * which lists the posted fields of each request to that endpoint in order. Helpers find account
 * rows by label, pick a birthday in the age gate, and act as the browser on the stub server's
 * sign-in page.
 */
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
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.badges.Badges;
import net.lordarel.app_43249.locations.Venues;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.models.DataRow;
import net.lordarel.testing.AppTestBase;
import net.lordarel.views.MoroButton;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * My account against the stub server: signing in (the stand-in sign-in page completes the redirect
 * the login screen waits for), the age gate, the settings, a share and a check-in; friends invited
 * from a service, a fan's message answered, the badges.
 */
public class UserAccountTest extends AppTestBase {

	/**
	 * The preference store that the activities read at creation, so each test writes login flags,
	 * tokens and the age_gate value here before building a screen, and reads back what the screens
	 * write.
	 */
	private PreferenceManager prefs;

	@Before
	public void setUp() throws Exception {
		// Runs before PreferenceManager is fetched and before any test builds an activity, so
		// every screen below starts with the stub configuration saved.
		saveStubConfig();
		prefs = PreferenceManager.get();
	}

	@Test
	public void signingInWithFacebookShowsTheProfile() throws Exception {
		// With the gate already passed, the Facebook row leads straight to sign-in; the next test
		// shows that without this value SocialAccounts starts AgeGate instead.
		prefs.setString("age_gate", "passed");
		UserAccount account = Robolectric.buildActivity(UserAccount.class).setup().get();
		idle();
		// signed out: the sign-in rows
		clickRow(account, R.string.facebook);
		// Robolectric only records the intent for a result, so the test builds SocialAccounts from
		// it and later hands the result back with receiveResult.
		ShadowActivity.IntentForResult toAccounts = shadowOf((Activity) account).getNextStartedActivityForResult();
		assertEquals(SocialAccounts.class.getName(), toAccounts.intent.getComponent().getClassName());
		SocialAccounts accounts = Robolectric.buildActivity(SocialAccounts.class, toAccounts.intent).setup().get();
		Intent toLogin = shadowOf(accounts).getNextStartedActivityForResult().intent;
		assertEquals(FacebookLogin.class.getName(), toLogin.getComponent().getClassName());

		// the login screen's web view, driven as the page and its form would drive it
		FacebookLogin login = Robolectric.buildActivity(FacebookLogin.class, toLogin).setup().get();
		WebView page = find(login.getWindow().getDecorView(), WebView.class);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The web view's last loaded URL is the sign-in page; submitting its form returns the
		// Location header of the 302 the server answers with.
		String redirect = submitSignInForm(shadowOf(page).getLastLoadedUrl(), "Ana Fan");
		// Feeding the redirect to the web client as if the page had navigated makes the login
		// screen load the verify URL, which must equal the one ConfigManager builds from the fbuid
		// the login has just stored.
		client.onPageStarted(page, redirect, null);
		String verify = shadowOf(page).getLastLoadedUrl();
		assertEquals(ConfigManager.get().getFacebookVerifyUrl(prefs.getString("fbuid")), verify);
		assertEquals("1", read(verify));
		// Only once the verify page finishes does the login finish, with result code 106 and the
		// Facebook login flag set.
		client.onPageFinished(page, verify);
		assertTrue(login.isFinishing());
		assertEquals(106, shadowOf(login).getResultCode());
		assertTrue(prefs.getBoolean("isLoggedInFacebook"));

		// The login's result is handed to SocialAccounts, which passes the same code on and adds
		// accountType "facebook" to its own result.
		shadowOf(accounts).receiveResult(toLogin, 106, shadowOf(login).getResultIntent());
		assertTrue(accounts.isFinishing());
		assertEquals(106, shadowOf(accounts).getResultCode());
		Intent result = shadowOf(accounts).getResultIntent();
		assertEquals("facebook", result.getStringExtra(IntentExtras.get("accountType")));

		// back on the account screen: the profile of the signed-in fan
		shadowOf((Activity) account).receiveResult(toAccounts.intent, 106, result);
		TextView nickname = (TextView) account.findViewById(R.id.nickname);
		// The nickname comes from a background fetch after the result arrives, so it is polled
		// rather than read once.
		waitFor(() -> "Ana Fan".equals(nickname.getText().toString()));
		assertEquals(View.VISIBLE, account.findViewById(R.id.you_label).getVisibility());
		assertTrue(rowIndex(account, R.string.checkin_with_facebook) >= 0);
		assertTrue(rowIndex(account, R.string.messages) >= 0);
		// -1 means the sign-in row is gone from the list now that the fan is signed in.
		assertEquals(-1, rowIndex(account, R.string.sign_into_account));
		assertEquals("facebook", server.posted("signins").get(0).get("service"));
	}

	@Test
	public void theAgeGateRefusesAnUnderAgeDateAndPassesAValidOne() throws Exception {
		// under 13: refused, and the sign-in ends there
		SocialAccounts accounts = openAccount("facebook");
		// With no age_gate value stored, SocialAccounts opens the gate with a plain start, not for
		// a result.
		Intent toGate = shadowOf(accounts).getNextStartedActivity();
		assertEquals(AgeGate.class.getName(), toGate.getComponent().getClassName());
		AgeGate gate = Robolectric.buildActivity(AgeGate.class, toGate).setup().get();
		// Ten years old is under the gate's limit: the answer is stored as "failed", the form
		// hides, the error message shows and the gate stays open.
		enterBirthday(gate, 10);
		assertEquals("failed", prefs.getString("age_gate"));
		assertFalse(gate.isFinishing());
		assertEquals(View.GONE, gate.findViewById(R.id.form_container).getVisibility());
		assertEquals(gate.getString(R.string.mailing_list_copa_error_message),
				((TextView) gate.findViewById(R.id.message)).getText().toString());
		// A cancelled result from a failed gate makes SocialAccounts finish with no result intent
		// and start nothing further.
		shadowOf(accounts).receiveResult(toGate, Activity.RESULT_CANCELED, null);
		assertTrue(accounts.isFinishing());
		assertNull(shadowOf(accounts).getResultIntent());
		assertNull(shadowOf(accounts).getNextStartedActivity());

		// on a fresh install, 30 years old: passed, and the sign-in goes on
		prefs.remove("age_gate");
		// The stored answer is removed first, otherwise the account screen would not show the gate
		// a second time.
		accounts = openAccount("facebook");
		toGate = shadowOf(accounts).getNextStartedActivity();
		gate = Robolectric.buildActivity(AgeGate.class, toGate).setup().get();
		enterBirthday(gate, 30);
		assertEquals("passed", prefs.getString("age_gate"));
		assertTrue(gate.isFinishing());
		// The gate returns RESULT_CANCELED here too, yet the sign-in goes on to FacebookLogin, so
		// the stored "passed" answer, not the result code, decides.
		shadowOf(accounts).receiveResult(toGate, Activity.RESULT_CANCELED, null);
		assertEquals(FacebookLogin.class.getName(), shadowOf(accounts).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBirthdayPickerComesBackWhenTheAgeGateIsTurned() throws Exception {
		ActivityController<AgeGate> gate = Robolectric.buildActivity(AgeGate.class).setup();
		// An ACTION_UP touch on the birthday field is what opens the date picker.
		gate.get().findViewById(R.id.birthday).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		// Recreating the activity as on a turn must bring the picker back, since the latest dialog
		// is read only after this.
		gate.recreate();
		idle();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The continue button is enabled only after a date has been confirmed in the picker.
		assertTrue(gate.get().findViewById(R.id.continue_button).isEnabled());
	}

	@Test
	public void settingsAreSavedWhenTheScreenCloses() throws Exception {
		// A signed-in flag makes the settings load the profile's values from the server.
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
		// Leaving the screen is what saves: pause and stop trigger the post, which completes in
		// the background, hence the wait on the first users post.
		controller.pause().stop();
		waitFor(() -> !server.posted("users").isEmpty() && "0".equals(server.posted("users").get(0).get("direct_messaging")));
		assertEquals("1", server.posted("users").get(0).get("save_location"));
		// The geofencing toggle is also kept locally, with true as the fallback, so false here
		// proves it was written.
		assertFalse(prefs.getBoolean("geofencing_enabled", true));

		// the next visit shows what was saved
		DataAccess.clearCache();
		// The data cache is cleared first so the new screen fetches the saved profile instead of
		// reusing the values loaded before the change.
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
		Intent intent = new Intent(app, SocialShare.class);
		intent.putExtra(IntentExtras.get("accountType"), "facebook");
		intent.putExtra(IntentExtras.get("shareItemId"), "video-7");
		intent.putExtra(IntentExtras.get("shareType"), "video");
		intent.putExtra(IntentExtras.get("shareTitle"), "Live at the Hall");
		// SocialShare opens its message dialog at once on creation.
		SocialShare share = Robolectric.buildActivity(SocialShare.class, intent).setup().get();
		AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) message.findViewById(R.id.post_comment_text)).setText("Watch this");
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> share.isFinishing());
		// Result code 125 is set once the share has been posted and the screen finishes.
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
		// The Foursquare token is sent with the check-in, as the assertion on "token" shows.
		prefs.setString("token", "fsq-77");
		UserAccount account = Robolectric.buildActivity(UserAccount.class).setup().get();
		waitFor(() -> rowIndex(account, R.string.checkin_with_foursquare) >= 0);
		clickRow(account, R.string.checkin_with_foursquare);
		Intent toVenues = shadowOf((Activity) account).getNextStartedActivity();
		assertEquals(Venues.class.getName(), toVenues.getComponent().getClassName());
		Venues venues = Robolectric.buildActivity(Venues.class, toVenues).setup().get();
		ListView list = venues.getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Position 1 is the second venue of the stub's two, which is ven2, Riverside Club.
		list.performItemClick(null, 1, 1);
		waitFor(() -> venues.isFinishing());

		Map<String, Object> checkin = server.posted("checkins").get(0);
		assertEquals("ven2", checkin.get("venue_id"));
		assertEquals("Riverside Club", checkin.get("venue"));
		assertEquals("foursquare", checkin.get("service"));
		assertEquals("fsq-77", checkin.get("token"));
	}

	@Test
	public void friendsOnAServiceAreInvited() throws Exception {
		prefs.setBoolean("isLoggedInFacebook", true);
		UserAccount account = Robolectric.buildActivity(UserAccount.class).setup().get();
		waitFor(() -> rowIndex(account, R.string.invite_friends) >= 0);
		clickRow(account, R.string.invite_friends);
		// the services to invite from: Facebook, where the fan is signed in
		AlertDialog services = ShadowAlertDialog.getLatestAlertDialog();
		// The item index is looked up in the configured share services, so the test follows their
		// order rather than assuming Facebook is first.
		shadowOf(services).clickOnItem(ConfigManager.get().getShareServices().indexOf("Facebook"));
		FriendsInviteList friends = openNext(account, FriendsInviteList.class);
		ListView list = friends.getListView();
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Tapping the first of three friends sends the invite for seed-ana, and the invited friend
		// drops out of the list, leaving two.
		list.performItemClick(null, 0, 0);

		waitFor(() -> list.getAdapter().getCount() == 2);
		Map<String, Object> invite = server.posted("invites").get(0);
		assertEquals("facebook", invite.get("service"));
		assertEquals("seed-ana", invite.get("friend_id"));
	}

	@Test
	public void aFansMessageIsListedAndAnswered() throws Exception {
		prefs.setBoolean("isLoggedInFacebook", true);
		// Ana writes to the fan
		List<NameValuePair> message = new ArrayList<NameValuePair>();
		message.add(new BasicNameValuePair("body", "See you at the show?"));
		// Ana's message is posted directly to the stub as from seed-ana to this device's id; the
		// stub answers "true" when it stores it.
		assertEquals("true", HttpClient.get().postRequest(
				server.base() + "messages/add?app_id=43249&device_id=seed-ana&user_id=" + ConfigManager.get().getDeviceId(), message));

		UserAccount account = Robolectric.buildActivity(UserAccount.class).setup().get();
		waitFor(() -> rowIndex(account, R.string.messages) >= 0);
		clickRow(account, R.string.messages);
		Messages messages = openNext(account, Messages.class);
		ListView list = messages.getListView();
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		AlertDialog reply = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) reply.findViewById(R.id.post_comment_text)).setText("Sure!");
		reply.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the answer goes to Ana, under her message, and joins the list
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Index 0 is Ana's message posted above and index 1 the reply, whose parent_id must carry
		// the id the stub gave her message.
		Map<String, Object> answer = server.posted("messages").get(1);
		assertEquals("seed-ana", answer.get("to"));
		assertEquals(server.posted("messages").get(0).get("id"), answer.get("parent_id"));
		assertEquals("Sure!", answer.get("body"));
	}

	@Test
	public void theAccountsBadgesOpen() throws Exception {
		prefs.setBoolean("isLoggedInFacebook", true);
		UserAccount account = Robolectric.buildActivity(UserAccount.class).setup().get();
		waitFor(() -> rowIndex(account, R.string.total_badges) >= 0);
		clickRow(account, R.string.total_badges);
		Badges badges = openNext(account, Badges.class);
		// Badges uses the platform list id, not an app layout id.
		ListView list = (ListView) badges.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("First Comment", ((DataRow) list.getAdapter().getItem(0)).getValue(R.string.K_TITLE));
	}

	// ------------------------------------------------------------------ helpers

	private SocialAccounts openAccount(String type) {
		// Without a stored age_gate value, the account built here starts the age gate first.
		Intent intent = new Intent(app, SocialAccounts.class);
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
		// Today's month and day with the year moved back, so for years 30 the birthday is exactly
		// thirty years ago today.
		picker.updateDate(date.get(Calendar.YEAR) - years, date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		MoroButton submit = (MoroButton) gate.findViewById(R.id.continue_button);
		// Confirming a date must have enabled the button, or the click below would do nothing.
		assertTrue(submit.isEnabled());
		submit.performClick();
		idle();
	}

	/** The index of the row labelled with the string, in the list adapter (header included), or -1. */
	@SuppressWarnings("unchecked")
	private static int rowIndex(UserAccount account, int labelResId) {
		// Positions count every adapter item, header included, so the index can be handed straight
		// to performItemClick.
		ListAdapter adapter = ((ListView) account.findViewById(R.id.user_info_list)).getAdapter();
		String label = account.getString(labelResId);
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// Only HashMap items carry a label; any other item, such as the header, is passed
			// over.
			if (row instanceof HashMap && label.equals(((HashMap<String, Object>) row).get("label")))
				return i;
		}
		return -1;
	}

	private static void clickRow(UserAccount account, int labelResId) {
		ListView list = (ListView) account.findViewById(R.id.user_info_list);
		int position = rowIndex(account, labelResId);
		assertTrue(position >= 0);
		// A null view is passed, with the position also used as the row id.
		list.performItemClick(null, position, position);
		idle();
	}

	/** As the browser: fills in the stand-in sign-in page's form and sends it; the redirect it gets. */
	private static String submitSignInForm(String pageUrl, String name) throws Exception {
		String page = read(pageUrl);
		Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
		assertTrue(action.find());
		// The form's action becomes the URL, and each hidden field is appended URL-encoded with a
		// trailing ampersand, so name comes last and no ampersand is left over; hidden a=1 and the
		// name Ana Fan give action?a=1&name=Ana+Fan.
		StringBuilder query = new StringBuilder(action.group(1)).append('?');
		Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(page);
		while (hidden.find())
			query.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
		query.append("name=").append(URLEncoder.encode(name, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
		// Redirects are not followed, so the 302 and its Location are seen here rather than the
		// page it points to.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		return connection.getHeaderField("Location");
	}

	private static String read(String url) throws Exception {
		// The whole body is read and decoded as UTF-8; the stream is closed even when reading
		// fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
