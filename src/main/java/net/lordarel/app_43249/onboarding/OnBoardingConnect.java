/*
 * Onboarding step that lists the social services from the app config and marks each one as
 * connected or not. Tapping a row first runs a one-time age gate, whose result is stored in the
 * "age_gate" preference. After that, an already logged-in service opens the SocialAccounts screen,
 * and any other service opens its login dialog. Results reach the OnBoarding activity as Handler
 * messages. The service field carries the tapped service name across the date picker so login can
 * resume after the age check. loginDialogFinished forwards login events and redraws the rows so
 * their login state is read again.
 */
package net.lordarel.app_43249.onboarding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.user.FacebookLoginFragment;
import net.lordarel.app_43249.user.FoursquareLoginFragment;
import net.lordarel.app_43249.user.RenrenLoginFragment;
import net.lordarel.app_43249.user.SocialAccounts;
import net.lordarel.app_43249.user.TwitterLoginFragment;
import net.lordarel.app_43249.user.WeiboLoginFragment;
import net.lordarel.constants.IntentExtras;
import net.lordarel.events.ILoginDialogListener;
import net.lordarel.events.LoginEvent;
import net.lordarel.framework.AbstractLoginDialogFragment;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.Validator;

@SuppressLint("ValidFragment")
class OnBoardingConnect extends OnBoardingAbstractListFragment implements ILoginDialogListener {
	static final String TAG = OnBoardingConnect.class.getName();
	private OnBoardingConnectListAdapter listAdapter;
	/**
	 * Holds the last tapped service, written in onItemClick and read by the date-set callback;
	 * getView uses its own local of the same name.
	 */
	private String service;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The adapter is built here because it needs the activity; it is attached in
		// onActivityCreated, once the base class has set up lv.
		listAdapter = new OnBoardingConnectListAdapter(getActivity());
		listAdapter.setListHasBackground(hasBackgroundImage());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setListAdapter(listAdapter);
		// The adapter is also the row click listener.
		lv.setOnItemClickListener(listAdapter);
	}
	
	@Override
	String getTitleInstructions()
	{
		// The welcome_to format string takes the app name as its argument.
		return String.format(getString(R.string.welcome_to), confMan.getAppName());
	}

	@Override
	String getBodyInstructions() {
		return getString(R.string.onboard_connect_body);
	}

	@Override
	int getHeaderXmlResId() {
		return R.drawable.onboarding_icon;
	}

	public void invalidateListView() {
		getListView().invalidateViews();
	}

	private class OnBoardingConnectListAdapter extends OnBoardingAbstractListAdapter {
		private List<String> rowItems = new ArrayList<String>();

		public OnBoardingConnectListAdapter(Activity activity) {
			super(activity);
			// Replaces the empty list with the configured service names; row index equals the
			// index in this list.
			rowItems = confMan.getOnBoardingServices();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				boolean loggedIn = false;
				// Foursquare has its own flag because it sends a different message code; its row
				// is still drawn as connected.
				boolean foursquareLoggedIn = false;
				String service = rowItems.get(position).toLowerCase();
				if ("facebook".equalsIgnoreCase(service)) {
					loggedIn = prefMan.getBoolean("isLoggedInFacebook");
				} else if ("twitter".equalsIgnoreCase(service)) {
					loggedIn = prefMan.getBoolean("isLoggedInTwitter");
				} else if ("foursquare".equalsIgnoreCase(service)) {
					foursquareLoggedIn = prefMan.getBoolean("isLoggedInFoursquare");
				} else if ("renren".equalsIgnoreCase(service)) {
					loggedIn = Utils.isLoggedIn("renren_token", "renren_exp");
				} else if ("weibo".equalsIgnoreCase(service)) {
					loggedIn = Utils.isLoggedIn("weibo_token", "weibo_exp");
				}

				if (loggedIn) {
					// Sent every time a logged-in row is drawn, so each redraw sends code 403
					// again.
					Message msg = Message.obtain(((OnBoarding) getActivity()).getHandler(), 403);
					msg.sendToTarget();
				} else if (foursquareLoggedIn) {
					Message msg = Message.obtain(((OnBoarding) getActivity()).getHandler(), 109);
					msg.sendToTarget();
				}

				// Both resource ids are looked up by the lowercased service name, e.g. "twitter"
				// finds drawable and string resources named twitter; getIdentifier returns 0 if no
				// resource is found.
				int textResId = context.getResources().getIdentifier(service, "drawable", App.get().getApplicationContext().getPackageName());
				int stringResId = context.getResources().getIdentifier(service, "string", App.get().getApplicationContext().getPackageName());

				// The last argument marks the row as connected; Foursquare passes true when its
				// flag is set.
				return foursquareLoggedIn ? createMediaBox(position, parent, textResId, stringResId, true, true) : createMediaBox(position, parent, textResId, stringResId, true, loggedIn);
			} catch (Exception e) {
				// Any failure while building a row is logged, and null is returned for that row.
				Log.i(TAG, "", e);
			}
			return null;
		}

		@Override
		public int getCount() {
			return rowItems.size();
		}

		private void launchSocialAccounts(String account) {
			Intent intent = new Intent(context, SocialAccounts.class);
			intent.putExtra(IntentExtras.get("accountType"), account);
			intent.putExtra(IntentExtras.get("hideCheckInButton"), true);
			// The screen is opened with request code 211, and the check-in button is hidden.
			startActivityForResult(intent, 211);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// position 0 is the list header
			if (position < 1) {
				return;
			}
			// Subtracts the header row, e.g. tapping position 1 selects rowItems[0].
			service = rowItems.get(position - 1);
			// After one successful age check, later taps skip the picker.
			if ("passed".equals(prefMan.getString("age_gate"))) {
				showLoginModal(service);
			} else {
				showAgeGateModal();
			}
		}

		private void showAgeGateModal() {
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);

			// The picker opens at today's date.
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
			dialog.setTitle(R.string.age_gate_message);
			// DatePickerDialog is itself the click listener, so Submit delivers the chosen date to
			// mDateSetListener.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.submit), dialog);
			// Cannot be dismissed, so a date must be submitted.
			dialog.setCancelable(false);
			dialog.show();
		}

		private void showLoginModal(String service) {
			FragmentManager manager = getActivity().getSupportFragmentManager();
			
			// These stay null for Twitter and unknown services, so the final show block is skipped
			// for them.
			AbstractLoginDialogFragment fragment = null;
			String tag = null;
			
			if ("facebook".equalsIgnoreCase(service))
			{
				boolean loggedIn = prefMan.getBoolean("isLoggedInFacebook");
				if(loggedIn)
				{
					launchSocialAccounts("facebook");
					return;
				}
				else
				{
					fragment = new FacebookLoginFragment();
					tag = FacebookLoginFragment.TAG;
				}
			} 
			else if ("twitter".equalsIgnoreCase(service)) 
			{
				boolean loggedIn = prefMan.getBoolean("isLoggedInTwitter");
				if(loggedIn)
				{
					launchSocialAccounts("twitter");
					return;
				}
				else
				{
					// Twitter shows its own dialog type directly and does not call
					// setShowsConfirmation.
					TwitterLoginFragment twFragment = new TwitterLoginFragment();
					twFragment.setLoginDialogListener(OnBoardingConnect.this);
					twFragment.show(manager, "twitter");
				}
			} 
			else if ("foursquare".equalsIgnoreCase(service))
			{
				boolean loggedIn = prefMan.getBoolean("isLoggedInFoursquare");
				if(loggedIn)
				{
					launchSocialAccounts("foursquare");
					return;
				}
				else
				{					
					fragment = new FoursquareLoginFragment();
					tag = FoursquareLoginFragment.TAG;
				}
			}
			else if ("renren".equalsIgnoreCase(service))
			{
				boolean loggedIn = Utils.isLoggedIn("renren_token", "renren_exp");
				if(loggedIn)
				{
					launchSocialAccounts("renren");
					return;
				}
				else
				{
					fragment = new RenrenLoginFragment();
					tag = RenrenLoginFragment.TAG;
				}				
			}
			else if ("weibo".equalsIgnoreCase(service))
			{
				boolean loggedIn = Utils.isLoggedIn("weibo_token", "weibo_exp");
				if(loggedIn)
				{
					launchSocialAccounts("weibo");
					return;
				}
				else
				{
					fragment = new WeiboLoginFragment();
					tag = WeiboLoginFragment.TAG;
				}
			}

			if(fragment != null)
			{
				fragment.setLoginDialogListener(OnBoardingConnect.this);
				fragment.setShowsConfirmation(false);
				fragment.show(manager, tag);
			}
		}

		private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Minimum age is 13; monthOfYear comes from DatePicker, which counts months from
				// 0. On a pass, login resumes with the saved service; on a fail, code 404 goes to
				// the activity.
				if(Validator.validateAge(13, dayOfMonth, monthOfYear, year)){
					prefMan.setString("age_gate", "passed");
					showLoginModal(service);
				}else{
					prefMan.setString("age_gate", "failed");
					Message msg = Message.obtain(((OnBoarding) getActivity()).getHandler(), 404);
					msg.sendToTarget();
				}
			}
		};
	}

	@Override
	public void loginDialogFinished(LoginEvent event) {
		Handler h = ((OnBoarding) getActivity()).getHandler();
		// The event state becomes the message code and arg1 its first argument; the rows are then
		// redrawn so their login state is read again.
		Message msg = Message.obtain(h, event.state, event.arg1);
		msg.sendToTarget();
		getListView().invalidateViews();
	}
}
