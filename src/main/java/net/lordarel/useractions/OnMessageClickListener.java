/*
 * Lets the user write a message to a user, optionally as a reply to a parent message, and posts it
 * to the server. execute checks the network and shows the compose dialog from createDialog. Send
 * trims the text and, if anything is left, starts postMessage on a background thread. That thread
 * posts the subject and body to the messages URL, stores the reply and posts messagePosted to the
 * handler. messagePosted shows a success or error toast and notifies an OnUserActionCommentPost
 * callback on success. The thread reads userId, parentMessageId and postMessageBody when it runs.
 */
package net.lordarel.useractions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.R;

import java.util.ArrayList;

import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.ThreadFactory;
import net.lordarel.helpers.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnMessageClickListener extends MoroActionListener {
	
////////////////////////////////////////////////////////////////////////
///// Constants
/////
	private static final int DIALOG_POST_MESSAGE = 1;
	/**
	 * This is the id for the progress dialog; createDialog stores that dialog in the inherited
	 * dialogs map under this id.
	 */
	private static final int DIALOG_POSTING = 2;
	public static final String TAG = OnMessageClickListener.class.getName();	
	
	
////////////////////////////////////////////////////////////////////////
///// Private Fields
/////		
	private String postMessageBody;	
	/**
	 * The "0" defaults are replaced by the constructor's arguments; setUserId can change the
	 * recipient afterwards.
	 */
	private String userId = "0";
	private String parentMessageId = "0";
	/**
	 * Written by the posting thread and read by messagePosted on the handler's thread.
	 */
	private String serverResponse;	
	

////////////////////////////////////////////////////////////////////////
///// Constructor
/////
	public OnMessageClickListener(Activity activity, String userId, String parentMessageId, MoroActionCallback callback) {
		// The callback goes to the superclass and is read back through the inherited callback
		// field.
		super(callback, activity);
		this.userId = userId;
		this.parentMessageId = parentMessageId;
	}
	
	
////////////////////////////////////////////////////////////////////////
///// Public Methods
/////	
	public void setUserId(String userId) {
		this.userId = userId;
	}


////////////////////////////////////////////////////////////////////////
///// Callbacks
/////	
	
	private Runnable messagePosted = new Runnable() {
		
		public void run() {
			// Only the exact reply "true" is a success; null, empty or any other text shows the
			// error toast.
			if ("true".equals(serverResponse)) {
				// The callback is notified only when it implements OnUserActionCommentPost, and it
				// receives an empty string.
				if (callback != null && callback instanceof OnUserActionCommentPost)
					((OnUserActionCommentPost)callback).onCommentPostedSuccessfully("");
				MoroToast.makeText(R.string.message_sent_successfully, Toast.LENGTH_SHORT);
			} else {
				MoroToast.makeText(R.string.error_sending_message, Toast.LENGTH_SHORT);
			}
		}
		
	};

	
////////////////////////////////////////////////////////////////////////
///// Interface Implementation
/////

	@Override
	public void execute() {
		if ( ! Utils.isNetworkUp())
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
		else
			createDialog(DIALOG_POST_MESSAGE).show();
	}

	
	/**
	 * Returns the compose dialog for DIALOG_POST_MESSAGE, a non-cancellable progress dialog for
	 * DIALOG_POSTING, and null for any other id; only the progress dialog is stored in dialogs.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(activity);
		switch (id) {			
			case DIALOG_POST_MESSAGE:
				// Inflated without a parent, because the AlertDialog places it through setView.
				final View postCommentView = factory.inflate(R.layout.dialog_post_comment, null);
				final EditText postMessage = (EditText) postCommentView.findViewById(R.id.post_comment_text);
				Button clearText = (Button) postCommentView.findViewById(R.id.clear_comment_text);
				// The clear button only empties the text field; the dialog stays open.
				clearText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							postMessage.setText("");
						}
					});
				final AlertDialog messagingDialog = new AlertDialog.Builder(activity)
					    .setTitle(R.string.post_message)
					    .setView(postCommentView)
					    .setPositiveButton(R.string.send,
					        new DialogInterface.OnClickListener() {
					    		@Override
								public void onClick(DialogInterface dialog, int whichButton) {
							    	// The text is trimmed, so a message of only spaces counts as
							    	// empty and is not sent.
							    	postMessageBody = postMessage.getText().toString().trim();
							    	if (postMessageBody.length() > 0) {
							    		// The field is cleared before the thread starts; the body
							    		// is already saved in postMessageBody for the thread to
							    		// read.
							    		postMessage.setText("");
							    		postMessage();
							    	} else {
							    		MoroToast.makeText(R.string.error_msg_empty, Toast.LENGTH_SHORT);
							    	}
							    }
					    		
					    	}
					    )
					    .setNegativeButton(R.string.no_thanks,
					        new DialogInterface.OnClickListener() {
					    		public void onClick(DialogInterface dialog, int whichButton) {								
									// Closes the compose dialog through the inherited
									// dismissDialog, using its id.
									dismissDialog(DIALOG_POST_MESSAGE);			    		
								}
					    	}
					    )
					    .create();
				// Asks for the soft keyboard to stay visible whenever the text field gains focus
				// inside the dialog window.
				postMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus)
							messagingDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);						
					}
				});
			    dialog = messagingDialog;
				break;
			case DIALOG_POSTING:
				// Passing false means the back key cannot dismiss the progress dialog.
				dialog = createProgressDialog(R.string.posting, false);
				dialogs.put(id, dialog);
		}
	    return dialog;
	}	


////////////////////////////////////////////////////////////////////////
///// Private Methods
/////
	
	private void postMessage() {
		ThreadFactory.newThread(new Runnable() {
			
			public void run() {
				// The URL carries the recipient and parent message ids; the form holds an empty
				// subject and the trimmed body.
				String url = ConfigManager.get().getMessagesPostUrl(userId, parentMessageId);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("subject", ""));
				params.add(new BasicNameValuePair("body", postMessageBody));
				HttpClient httpClient = HttpClient.get();
				serverResponse = httpClient.postRequest(url, params);
				// Posted whatever the reply is, so the user always sees a toast once the request
				// returns.
				handler.post(messagePosted);
			}			
			
		}, Strings.build(TAG, "->", "postMessage()")).start();		
	}
	
	
	/**
	 * Builds an indeterminate spinner showing the given string resource; cancellable decides
	 * whether the back key can dismiss it.
	 */
	private ProgressDialog createProgressDialog(int textResId, boolean cancellable) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(textResId));
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancellable);		
		return dialog;
	}	

}
