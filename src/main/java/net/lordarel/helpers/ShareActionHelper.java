/*
 * Builds share-related intents and message text and reports share events. createCalendarIntent
 * turns event fields into an ACTION_EDIT intent for a calendar event. The makeShareEmailBody
 * overloads choose a string resource by share type or title and fill it with the title, app name
 * and a configured link. trackShare sends a tracking GET on its own thread.
 */
package net.lordarel.helpers;

import android.content.Intent;
import android.util.Log;

import com.actionbarsherlock.R;

import net.lordarel.config.ConfigManager;

import org.jsoup.Jsoup;

/**
 * Common apis for sharing content
 * 
 */
public class ShareActionHelper {
	
	public static final String TAG = ShareActionHelper.class.getName();
	
	/**
	 * These type strings are compared in makeShareEmailBody. Only comment, like, poll and
	 * photocard get a template; the others keep the caller's message.
	 */
	public static final String SHARE_TYPE_PHOTOCARD = "photocard";
	public static final String SHARE_TYPE_PHOTOS = "photos";
	public static final String SHARE_TYPE_LIKE = "like";
	public static final String SHARE_TYPE_COMMENT = "comment";
	public static final String SHARE_TYPE_POLL = "poll";
	public static final String SHARE_TYPE_GOING = "going";
	public static final String SHARE_TYPE_ITEM = "item";
	
	public static Intent createCalendarIntent(final String eventTitle,
			final String description, final String location,
			final String start, final String end) {
		
		Intent intent = null; 
		try {
			// Either time may be null, and each time extra is added only when its value is known.
			Long beginTime = DateUtil.getEventTime(start);
			Long endTime = DateUtil.getEventTime(end);
			
			if (endTime == null && beginTime != null) {
				// When only the start is known, the event lasts two hours: a start of 1,000,000 ms
				// gives an end of 8,200,000 ms.
				endTime = beginTime + 7200000L; // 2 hrs
			}
			
			intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("title", eventTitle);
			
			if (!Utils.isEmpty(description)) {
				// Jsoup reduces HTML in the description to its plain text.
				intent.putExtra("description", Jsoup.parse(description).text());
			}
			intent.putExtra("eventLocation", location);
			if (beginTime != null) {
				intent.putExtra("beginTime", beginTime);
			}
			if (endTime != null) {
				intent.putExtra("endTime", endTime);
			}
		} catch (final Exception e) {
			// Any failure is logged and the intent built so far is returned. That is null if the
			// exception came from DateUtil before the intent was created.
			Log.e(TAG, "", e);
		}
		
		return intent;
	}
	
	public static String makeShareEmailBody(final String message, final String shareTitle, final String shareType) {
		
		// Unmatched or null share types return message unchanged; matched types discard it in
		// favour of the template.
		String _message = message;
		if(SHARE_TYPE_COMMENT.equals(shareType)) {
			_message = makeShareEmailBody(shareTitle, App.get().getString(R.string.share_comment_body));
		} else if(SHARE_TYPE_LIKE.equals(shareType)) {
			_message = makeShareEmailBody(shareTitle, App.get().getString(R.string.share_like_body));
		} else if(SHARE_TYPE_POLL.equals(shareType)) {
			_message = makeShareEmailBody(shareTitle, App.get().getString(R.string.share_poll_body));
		} else if(SHARE_TYPE_PHOTOCARD.equals(shareType)) {
			_message = makeShareEmailBody(shareTitle, App.get().getString(R.string.share_photocard_body));
		}
		
		return _message;
	}
	
	public static String makeShareEmailBody(final String shareTitle) {
		// An empty title selects the whole-app template, and the formatting overload then puts the
		// app name in the title slot.
		if(Utils.isEmpty(shareTitle)) {
			return makeShareEmailBody(shareTitle, App.get().getString(R.string.share_app_body));
		} else {
			return makeShareEmailBody(shareTitle, App.get().getString(R.string.share_body));
		}
	}
	
	public static String makeShareEmailBody(final String shareTitle, final String shareMsg) {
		
		final ConfigManager confMan = ConfigManager.get();
		final String appName = confMan.getAppName();
		
		// The template receives four arguments: the title (or the app name when the title is
		// empty), the app name twice, and the configured link. Each pair of spaces becomes one in
		// a single pass, so four spaces shrink to two.
		final String body = String.format(
				shareMsg,
				Utils.isEmpty(shareTitle) ? appName : shareTitle,
				appName,
				appName,
				confMan.getValue(R.string.K_ROADIE_LINK)).replaceAll("  ", " ");
		return body;
	}
	
	public static void trackShare(final String action, final String service) {
		// Runs on a new named thread so the network request does not block the caller; the
		// response string is ignored.
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				final String url = ConfigManager.get().getTrackingUrl(service, action);
				final HttpClient httpClient = HttpClient.get();
				httpClient.makeHttpGetRequestGetString(url);
			}
			
		}, Strings.build(new String[]{TAG, "->", "trackShare()"})).start();
	}
	
}
