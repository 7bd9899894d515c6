/*
 * Collects Twitter credentials in a dialog, checks them against a server URL and reports the
 * outcome to a listener. onCreateDialog inflates the social_connect layout, puts a Twitter icon on
 * top and hides the layout's own submit section, so the dialog's buttons drive the login. The
 * positive button starts TwitterLoginTask, which posts the credentials off the main thread behind
 * a non-cancelable progress dialog. A response body of exactly "true" stores the login flag,
 * username and password in PreferenceManager and reports state 102; anything else reports 103.
 */
package net.lordarel.app_43249.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.config.ThemeManager;
import net.lordarel.events.ILoginDialogListener;
import net.lordarel.events.LoginEvent;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.views.ProgressDialogFragment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TwitterLoginFragment extends DialogFragment {
	
	public static final String TAG = TwitterLoginFragment.class.getName();
	
	private EditText username;
	private EditText password;	
	
	private ILoginDialogListener listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The style has to be set before the dialog is created, so it is applied here ahead of
		// super.onCreate.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
			
		LinearLayout content = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.social_connect, null);
		content.setPadding(Utils.pix(15), Utils.pix(17), Utils.pix(15), Utils.pix(20));
		content.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
		
		// add image
		ImageView icon = new ImageView(getActivity());
		icon.setPadding(0, 0, 0, Utils.pix(15));
		icon.setImageResource(R.drawable.twitter_large);
		// Index 0 places the icon above every child already in the layout.
		content.addView(icon, 0);		
		
		// hide submit section
		View submitSection = content.findViewById(R.id.submit_container);
		submitSection.setVisibility(View.GONE);
		
		// set up edits		
		TextView usernameLbl = (TextView) content.findViewById(R.id.username_label_text);
		ViewBuilder.titleText(usernameLbl, getString(R.string.username));
		TextView passwordLbl = (TextView) content.findViewById(R.id.password_label_text);
		ViewBuilder.titleText(passwordLbl, getString(R.string.password));
		
		// edit texts
		username = (EditText) content.findViewById(R.id.username_edit);
		// ViewBuilder.editText returns the view to keep using, so each field is reassigned from
		// its result.
		username = ViewBuilder.editText(username, "");
		password = (EditText) content.findViewById(R.id.password_edit);
		password = ViewBuilder.editText(password, "");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setPositiveButton(R.string.login_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog alertDialog = (AlertDialog) dialog;
				// Both fields are read at the moment the button is pressed and passed to the task
				// as params[0] and params[1].
				new TwitterLoginTask().execute(username.getText().toString(), password.getText().toString());
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dismiss();
			}			
		});
		
		return builder.setView(content).create();			
	}
	
	/**
	 * must set this for the activity to get the state
	 * @param listener receives the login result
	 */
	public void setLoginDialogListener(ILoginDialogListener listener) {
		// Without a listener, a login still saves credentials and shows the error toast, but no
		// LoginEvent is sent.
		this.listener = listener;
	}
	
	/**
	 * Keeps its own copies of the submitted username and password so onPostExecute can store
	 * exactly what was verified.
	 */
	private class TwitterLoginTask extends AsyncTask<String, Void, String> {
		
		private PreferenceManager prefMan = PreferenceManager.get();
		private String username;
		private String password;
		private ProgressDialogFragment progress;
		
		protected void onPreExecute() {
			progress = new ProgressDialogFragment(getString(R.string.please_wait));
			progress.setCancelable(false);
        	// Uses getActivity(), so the fragment must still be attached to its activity when the
        	// task starts.
        	progress.show(getActivity().getSupportFragmentManager(), ProgressDialogFragment.TAG);	        
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			this.username = params[0];
			this.password = params[1];
			
			HttpClient httpClient = HttpClient.get();
			// The two "false" arguments are passed to getTwitterVerifyUrl unchanged.
			String url = ConfigManager.get().getTwitterVerifyUrl("false", "false");
			ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("username", username));
			args.add(new BasicNameValuePair("password", password));
			
			return httpClient.postRequest(url, args);
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			progress.dismiss();
			int state;
			
			// Only the exact body "true" counts as success. A null result or any other text leads
			// to the error toast and state 103.
			if (result != null && result.equals("true")) {
				
				prefMan.setBoolean("isLoggedInTwitter", true);
				prefMan.setString("twitter_username", username);
				prefMan.setString("twitter_pass", password);
				
				state = 102;
			}
			else {
				
				MoroToast
				.makeText( R.string.error_msg_incorrect_username_pass, Toast.LENGTH_LONG, 215132);						
				
				state = 103;
			}
			
			if (listener != null) {
				LoginEvent event = new LoginEvent();
				event.state = state;
				// arg1 names the account so a listener shared by several login dialogs can tell
				// which one finished.
				event.arg1 = "twitter";
				listener.loginDialogFinished(event);
			}			
		}		
	}	
}
