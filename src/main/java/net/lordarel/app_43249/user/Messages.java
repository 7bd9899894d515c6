/*
 * Loads the user's messages from the configured messages URL into the inherited items list and
 * draws each one as a hand-built row. A tap works out the other party of the message and passes
 * it, with the message id, to OnMessageClickListener. This screen is registered as the one to be
 * told when the reply is posted, and that callback reloads with fresh data so the reply shows.
 */
package net.lordarel.app_43249.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractListAdapter;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.useractions.OnMessageClickListener;
import net.lordarel.useractions.OnUserActionCommentPost;
import net.lordarel.views.ThreadedImageView;

/**
 * The user's direct messages, sent and received, newest first. A tap answers the message: to its
 * sender, or to its recipient when the user sent it.
 */
public class Messages extends AbstractUserList implements OnUserActionCommentPost {
	public static final String TAG = Messages.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listAdapter = new MessagesListAdapter(this);
		progress = initList(listAdapter);

		// The first load may use cached data; a fresh copy is forced only after a reply is posted.
		getMessages(false);
	}

	private void getMessages(boolean isFresh) {
		getItems(confMan.getMessagesUrl(), "Messages", isFresh);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DataRow message = items.get(position);
		// Starts as the message's user id; comparing it with this device's id tells a sent message
		// from a received one.
		String to = message.getValue(R.string.K_USER_ID);
		if (Utils.isEqual(to, confMan.getDeviceId()))
			to = message.getValue("to");
		// The last argument makes this activity the target of onCommentPostedSuccessfully.
		new OnMessageClickListener(this, to, message.getValue(R.string.K_ID), this).execute();
	}

	/**
	 * A reply was sent: it joins the list.
	 */
	@Override
	public void onCommentPostedSuccessfully(String itemId) {
		getMessages(true);
	}

	/**
	 * The sender's avatar beside their nickname, the message and its date.
	 */
	private static class MessagesListAdapter extends AbstractListAdapter {

		MessagesListAdapter(Activity activity) {
			super(activity);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataRow row = items.get(position);
			// Each row is built from scratch and convertView is ignored, so no view is reused
			// between positions.
			LinearLayout rowView = new LinearLayout(activity);
			int padding = Utils.pix(8);
			rowView.setPadding(padding, padding, padding, padding);
			rowView.setGravity(Gravity.CENTER_VERTICAL);

			ThreadedImageView avatar = new ThreadedImageView(activity);
			// The AVATAR_MEDIUM square matches the layout params below, so the image is sized to
			// its slot.
			avatar.init(null, null, AVATAR_MEDIUM, AVATAR_MEDIUM, false);
			avatar.setImageUrl(row.getValue(R.string.K_PROFILE_IMAGE));
			rowView.addView(avatar, new LinearLayout.LayoutParams(AVATAR_MEDIUM, AVATAR_MEDIUM));

			LinearLayout texts = new LinearLayout(activity);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(padding, 0, 0, 0);
			TextView nickname = new TextView(activity);
			ViewBuilder.titleText(nickname, row.getValue(R.string.K_NICKNAME));
			texts.addView(nickname);
			TextView body = new TextView(activity);
			ViewBuilder.bodyText(body, row.getValue(R.string.K_BODY));
			texts.addView(body);
			TextView created = new TextView(activity);
			ViewBuilder.infoText(created, row.getValue(R.string.K_CREATED), true);
			texts.addView(created);
			// Width 0 with weight 1 makes the text column take all the width left beside the
			// avatar.
			rowView.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

			return ViewBuilder.listViewRow(rowView, position, listHasBackground);
		}
	}
}
