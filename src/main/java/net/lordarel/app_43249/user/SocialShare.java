/*
 * Shares one item to a social account through the server and reports the outcome to the caller as
 * an activity result. onCreate reads the item and account from the intent extras. For Facebook it
 * first makes sure of a login through SocialAccounts and asks for an optional message; for any
 * other account it shares at once. share() shows a progress dialog and runs submitShare() on a
 * worker thread, then maps the JSON result_code to one of the Runnables posted on handler, which
 * dismiss the dialog, show a toast and finish with 125 or 126. A successful response that carries
 * a golden ticket hands it to GoldenTicketHelper instead of finishing with success.
 */
package net.lordarel.app_43249.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.goldenticket.GoldenTicketHelper;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractActivity;
import net.lordarel.framework.AbstractService;
import net.lordarel.helpers.App;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Strings;
import net.lordarel.helpers.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity currently only handles posting messages to social accounts
 * 
 * Intent extras:
 * 
 * shareItemId
 * shareType
 * shareImageUrl
 * shareTitle
 * 
 * Return codes
 * 
 * 125 - posted
 * 126 - failed
 *
 */
public class SocialShare extends AbstractActivity {

	public static final String TAG = AbstractService.class.getName();
	
	// dialog ids
	private static final int DIALOG_SHARING = 0;
	/**
	 * Ids passed to showDialog and dismissDialog; onCreateDialog builds the matching dialog for
	 * each.
	 */
	private static final int DIALOG_FB_MESSAGE = 1;
		
	private PreferenceManager prefMan;
	private GoldenTicketHelper goldenTicketHelper;
	
	/**
	 * Decides which credential fields submitShare adds. onCreate and onActivityResult compare it
	 * case-sensitively with "facebook", while submitShare compares case-insensitively.
	 */
	private String accountType;
	private String shareMessage;	// this is only the text sent to FB accts from the comment dialog
	private String shareType;
	private String shareItemId;		// guid of the shared item
	private String shareTitle;
	private String shareImageUrl;
	private String shareImagePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefMan = PreferenceManager.get();
		goldenTicketHelper = new GoldenTicketHelper(this);
		
		// Missing extras become null. submitShare replaces an empty title with shareType and
		// leaves out an empty item id or image url.
		shareItemId = extras.getString(IntentExtras.get("shareItemId"));
	    shareType = extras.getString(IntentExtras.get("shareType"));
	    shareTitle = extras.getString(IntentExtras.get("shareTitle"));
	    shareImageUrl = extras.getString(IntentExtras.get("shareImageUrl"));
	    shareImagePath = extras.getString(IntentExtras.get("shareImagePath"));
	    accountType = extras.getString(IntentExtras.get("accountType"));
	    
	    // When Facebook is not logged in, SocialAccounts is opened with request code 203, and
	    // onActivityResult decides whether to continue. Every other accountType, including null,
	    // posts immediately.
	    if ("facebook".equals(accountType)) {
		    if ( prefMan.getBoolean("isLoggedInFacebook") )
		    	showDialog(DIALOG_FB_MESSAGE);
			else {
				Intent intent = new Intent(context, SocialAccounts.class);
				intent.putExtra(IntentExtras.get("accountType"), "facebook");
				startActivityForResult(intent, 203);
			}	    	
	    }
	    else share();	    
	}
		
	protected Dialog onCreateDialog(int id) {
	
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(this);
		
		switch (id) {
		
		case DIALOG_SHARING:
			
			// Not cancelable, so the user cannot close it while the worker thread runs; only the
			// result Runnables dismiss it.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.sharing));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			break;
			
		case DIALOG_FB_MESSAGE:
			
		    final View postCommentView = factory.inflate(R.layout.dialog_post_comment, null);
		    final EditText postCommentTxt = (EditText) postCommentView.findViewById(R.id.post_comment_text);
		    Button clearCommentTxt = (Button) postCommentView.findViewById(R.id.clear_comment_text);
		    clearCommentTxt.setVisibility(View.GONE);	    
		    
			dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.add_message_to_post))
			    .setView(postCommentView)
			    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface p_dialog, int whichButton) {
			        	 // Stored before share() so submitShare sends it as "message". The
			        	 // negative button leaves shareMessage unset.
			        	 shareMessage = postCommentTxt.getText().toString();
			        	 p_dialog.dismiss();
			        	 share();
			        }
			    })
			    .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface p_dialog, int whichButton) {			        	
			        	p_dialog.dismiss();
			        	share();			        
			       }
			    })
			    .setOnCancelListener(new DialogInterface.OnCancelListener() {
			        // Cancelling the comment dialog finishes with 126 without posting anything.
			        public void onCancel(DialogInterface p_dialog) {
			        	setFailFinish();
			        }			        
			     })
			    .create();			
			break;
		}
		
		return dialog;
	}	
	
	private void setSuccessFinish() {
		setResult(125, getIntent());
		finish();		 
	}
	    
	private void setFailFinish() {
		setResult(126, getIntent());
		finish();		
	}	
		
	/**
	 * posts the share to the server on a background thread
	 */
	private void share() {
		showDialog(DIALOG_SHARING);

		Thread thread = new Thread(Strings.build(TAG, "->", "share()")) {
			
			public void run() {
				
				// Blocking network call kept off the main thread; all UI work below goes through
				// handler.post.
				String result = submitShare();
				
	    		try {
	    			// A result that cannot be parsed, or that lacks result_code, throws into the
	    			// catch, which posts error.
	    			JSONObject json = new JSONObject(result);	    			
	    			int resultCode = json.getInt("result_code");
	    			
	    			if (resultCode == 200) {
	    				
	    				// shared only dismisses the dialog and shows a toast. Finishing happens
	    				// here on the worker thread, and only when no golden ticket was found.
	    				handler.post(shared);
	    				
	    				if ( ! checkForGoldenTicket(json) )
	    					setSuccessFinish();
	    				
	    			} else if (resultCode == 2500 || resultCode == 2501 || resultCode == 2502) {
	    				// permission error, forces a new Facebook login
	    				handler.post(permissionError);
	    			} else if (resultCode == 2000) {
	    				// Code 2000 shows the limit message and finishes with 126.
	    				handler.post(limitError);
	    			} else {
	    				handler.post(error);
	    			}
	    		
	    		} catch (Exception e) {
	    			Log.e(TAG, "", e);
	    			handler.post(error);
	    		}		   
			}
		};
		thread.start();
	}	
	
	/**
	 * Builds the form fields and returns the raw response body from postRequest. For example,
	 * accountType "twitter", shareType "video" and an empty title send share_type=video,
	 * item_type=video, item_title=video and post_type=twitter, plus the stored twitter username
	 * and password.
	 */
	private String submitShare() {

		HttpClient httpClient = net.lordarel.helpers.HttpClient.get();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
     	
		// required fields
		params.add(new BasicNameValuePair("share_type", shareType));

		// defaults
		params.add(new BasicNameValuePair("item_type", shareType));
		if (Utils.isEmpty(shareTitle))
			shareTitle = shareType;
		
		params.add(new BasicNameValuePair("item_title", shareTitle));
		
		// optional fields
		if ( ! Utils.isEmpty(shareItemId) ) params.add(new BasicNameValuePair("item_guid", shareItemId));
		
		// accountType is sent as it is; a type matching none of the branches below gets no
		// credential fields.
		params.add(new BasicNameValuePair("post_type", accountType));
		if ("twitter".equalsIgnoreCase(accountType)) {
			params.add(new BasicNameValuePair("twitterusername", prefMan.getString("twitter_username")));
			params.add(new BasicNameValuePair("twitterpassword", prefMan.getString("twitter_pass")));			
		} else if ("facebook".equalsIgnoreCase(accountType)) {
			params.add(new BasicNameValuePair("message", shareMessage));					
			params.add(new BasicNameValuePair("fbuid", prefMan.getString("fbuid")));					
			params.add(new BasicNameValuePair("fbsession", prefMan.getString("fbsession")));
		} else if ("weibo".equalsIgnoreCase(accountType)) {
			params.add(new BasicNameValuePair("token", prefMan.getString("weibo_token")));
		} else if ("renren".equalsIgnoreCase(accountType)) {
			params.add(new BasicNameValuePair("token", prefMan.getString("renren_token")));
		}
		
		if ( ! Utils.isEmpty(shareImageUrl)) params.add(new BasicNameValuePair("item_thumbnail", shareImageUrl));
		
		// The target URL comes from confMan's share setting.
		String url = confMan.getShareUrl();
		return httpClient.postRequest(url, params);		
	}

	/**
	 * Returns true only when detail.golden_ticket is a non-empty string, after starting the helper
	 * with it. A missing key or a JSON error returns false, so the caller finishes with 125.
	 */
	private boolean checkForGoldenTicket(JSONObject json) {
		
		try {			
			if (json.has("detail")) {
				JSONObject detail = json.getJSONObject("detail");
				if (detail.has("golden_ticket")) {					
					String goldenTicketId = detail.getString("golden_ticket");	    							    								
					if ( ! Utils.isEmpty(goldenTicketId) ) {
						goldenTicketHelper.execute(goldenTicketId);
						return true;
					}					
				}
			}			
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		} 
		return false;		
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 203 is handled. Any result other than 106, or an account other than
		// facebook, ends the share with 126.
		if (requestCode == 203 ) {
			if (resultCode == 106
					&& "facebook".equals(accountType)) {
				// Call the dialog
				showDialog(DIALOG_FB_MESSAGE);												
			}
			else {
				setFailFinish();
			}
		}
	}
	
	/**
	 * Clears the stored Facebook login, so the next Facebook share goes through SocialAccounts
	 * again. It then opens FacebookLogin with request 203 and finishes this activity with 126.
	 */
	private Runnable permissionError = new Runnable() {		
		public void run() {
			dismissDialog(DIALOG_SHARING);
			MoroToast.makeText(R.string.share_permission_error, Toast.LENGTH_SHORT, 215132);
			
			prefMan.setBoolean("isLoggedInFacebook", false);
			prefMan.setString("fbsession", "");
			prefMan.setString("fbuid", "");
			
			Intent intent = new Intent(App.get(), FacebookLogin.class);
			intent.putExtra(IntentExtras.get("accountType"), "facebook");
			startActivityForResult(intent, 203);
			
			setFailFinish();
		}
	};
	
	private Runnable limitError = new Runnable() {		
		public void run() {
			dismissDialog(DIALOG_SHARING);
			MoroToast.makeText(R.string.share_limit_error, Toast.LENGTH_SHORT, 215132); 
			
			setFailFinish();
		}
	};	
	
	private Runnable error = new Runnable() {		
		public void run() {
			dismissDialog(DIALOG_SHARING);
			MoroToast.makeText(R.string.could_not_post, Toast.LENGTH_SHORT, 215132);
			
			setFailFinish();
		}
	};	
	
	private Runnable shared = new Runnable() {		
		public void run() {
			dismissDialog(DIALOG_SHARING);
			MoroToast.makeText(R.string.shared, Toast.LENGTH_SHORT, 215132);
		}
	};
}
