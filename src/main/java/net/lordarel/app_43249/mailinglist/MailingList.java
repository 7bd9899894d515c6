/*
 * Shows a mailing-list signup form built by MailingListHelper from the K_MAILING_LIST
 * configuration, and submits it in the background. onCreate sets up the themed background,
 * initializes the helper and wires the submit button. A stored lock flag replaces the form with an
 * error message, and otherwise a delayed toast warns when offline. Submitting validates first,
 * then runs SubmitTask, which posts through the helper behind a progress dialog and closes the
 * activity.
 */
package net.lordarel.app_43249.mailinglist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.views.MoroButton;
import net.lordarel.views.ProgressDialogFragment;

public class MailingList extends AbstractActivityII{
	public static final String TAG = MailingList.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailing_list);
		configActionBar();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initBackground();
		// The overlay with its semi-transparent drawable only appears when a background image is
		// in use.
		if(hasBackgroundImage()){
			ImageView img = (ImageView) findViewById(R.id.background_image_overlay);
			img.setVisibility(View.VISIBLE);
			img.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}

		// The helper must be initialized here, because the submit handler calls validateInput and
		// submit on it later.
		helper.init(this,
				confMan.getData(R.string.K_MAILING_LIST),
				(LinearLayout) findViewById(R.id.mailing_list_content));
		
		createSubmitButton();
		
		// The lock flag is checked first, so a locked form never also shows the offline toast.
		if(prefMan.getBoolean("lockMailingList")){
			showCopaErrorMessage();
		} else if(!Utils.isNetworkUp()){
			showNoNetworkMessage();
		}
	}
	
	private void createSubmitButton(){
		MoroButton submitBtn = (MoroButton) findViewById(R.id.submit_button);
		ViewBuilder.button(submitBtn, getString(R.string.submit), new Runnable() {
			@Override
			public void run() {
				// validateInput returns a string resource id, with 0 meaning valid. The COPA id
				// locks the form instead of producing a toast.
				int invalidMsg = helper.validateInput();
				if(invalidMsg ==  R.string.mailing_list_copa_error_message) {
					showCopaErrorMessage();
				}else if(invalidMsg != 0) {
					MoroToast.makeText(invalidMsg, Toast.LENGTH_SHORT, 215132);
				} else {
					new SubmitTask().execute();
				}
			}
		});
	}
	
	private void showNoNetworkMessage(){
		// Posting with a 500 ms delay shows the toast after creation has finished, not during
		// onCreate.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
			}
		}, 500);
	}
	
	private void showCopaErrorMessage(){
		TextView errorMsg = (TextView) findViewById(R.id.error_msg);
		errorMsg.setText(getString(R.string.mailing_list_copa_error_message));
		int color = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
		errorMsg.setTextColor(color);
		errorMsg.setVisibility(View.VISIBLE);
		
		// Hiding the scroll view removes the form, leaving only the message and the overlay, even
		// when there is no background image.
		findViewById(R.id.background_image_overlay).setVisibility(View.VISIBLE);
		findViewById(R.id.scrollview).setVisibility(View.GONE);
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MAILING_LIST_BG);
	}

	private MailingListHelper helper = new MailingListHelper();

	private class SubmitTask extends AsyncTask<Void, Void, String> {
		private ProgressDialogFragment progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialogFragment(
					getString(R.string.submitting_form));
			progressDialog.show(getSupportFragmentManager(),
					ProgressDialogFragment.TAG);
		}

		@Override
		protected String doInBackground(Void... params) {
			// The network submission runs off the UI thread.
			return helper.submit();
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismisses the dialog opened in onPreExecute before the toast and finishing the
			// activity.
			progressDialog.dismiss();
			MoroToast.makeText(R.string.feedback_submitted, Toast.LENGTH_SHORT, 215132);
			finish();
		}
	}
}
