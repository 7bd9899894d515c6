// Stand-in for the Live Nation ticket checkout SDK (com.livenation.mobile.android.library.checkout):
// starts the checkout's ticket search for an event, in its own screen drawn in the theme's colours.
// No ticket service is reached here: the screen names the event and offers no tickets.
package com.livenation.mobile.android.library.checkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.livenation.mobile.android.library.checkout.ui.theme.KeystoneTheme;

public class Checkout {

	static final String EXTRA_EVENT_ID = "com.livenation.checkout.EVENT_ID";
	static final String EXTRA_THEME = "com.livenation.checkout.THEME";

	private KeystoneTheme theme;

	public Checkout(Context context) {
	}

	public void setTheme(KeystoneTheme theme) {
		this.theme = theme;
	}

	public void startFindTicketActivity(Activity activity, String eventId) {
		Intent intent = new Intent(activity, FindTicketActivity.class);
		intent.putExtra(EXTRA_EVENT_ID, eventId);
		intent.putExtra(EXTRA_THEME, theme);
		activity.startActivity(intent);
	}

	/** The ticket search screen for one event. */
	public static class FindTicketActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			KeystoneTheme theme = (KeystoneTheme) getIntent().getSerializableExtra(EXTRA_THEME);
			TextView text = new TextView(this);
			text.setGravity(Gravity.CENTER);
			text.setText("Tickets for event " + getIntent().getStringExtra(EXTRA_EVENT_ID)
					+ "\n\nNo tickets are on sale.");
			text.setTextColor(theme == null ? Color.BLACK : theme.getColor("text", Color.BLACK));
			text.setBackgroundColor(theme == null ? Color.WHITE : theme.getColor("background", Color.WHITE));
			setContentView(text);
		}
	}
}
