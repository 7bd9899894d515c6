/*
 * Builds its layout in code: a content frame that fills the space above one button. The button
 * starts as skip; any sign-in message sent to getHandler restyles it with the continue text. A
 * wrong password shows a toast and keeps the screen open. Skip, back and the age-gate message all
 * end in finishOnBoarding, which runs its work at most once.
 */
package net.lordarel.app_43249.onboarding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.startup.Main;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.MoroToast;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.views.MoroButton;

/**
 * The onboarding screen that startup's OnBoardingTask opens: OnBoardingConnect lists the social
 * services to connect, and a button below skips it, or continues once a service is connected.
 * Leaving marks onboarding complete and lets startup go on (message 3 to Main's startup handler).
 * An under-age user (age gate failed) cannot connect, so onboarding ends.
 */
public class OnBoarding extends AbstractActivityII {

	public static final String TAG = OnBoarding.class.getName();

	private MoroButton continueButton;

	/**
	 * Bound to the main looper, so handleMessage may touch views whatever thread the lists send
	 * from.
	 */
	private Handler onBoardingHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102: // twitter, facebook, foursquare, weibo and renren signed in
			case 106:
			case 109:
			case 111:
			case 114:
			case 403: // a service shown as connected
				ViewBuilder.button(continueButton, getString(R.string.onboard_continue));
				break;
			case 103:
				MoroToast.makeText(R.string.error_msg_incorrect_username_pass, Toast.LENGTH_SHORT);
				break;
			case 404:
				MoroToast.makeText(R.string.mailing_list_copa_error_message, Toast.LENGTH_LONG);
				// Marks onboarding complete and releases startup just as skip does.
				finishOnBoarding();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar();

		LinearLayout window = new LinearLayout(this);
		window.setOrientation(LinearLayout.VERTICAL);
		ViewBuilder.windowBackground(window);

		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.content);
		// Height 0 with weight 1 makes the content frame take all the height the button leaves.
		window.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		continueButton = new MoroButton(this);
		continueButton.setId(R.id.continue_button);
		ViewBuilder.button(continueButton, getString(R.string.onboard_skip), new Runnable() {
			@Override
			public void run() {
				finishOnBoarding();
			}
		});
		int pad = Utils.pix(10);
		// The button has a fixed height of Utils.pix(44), with a Utils.pix(10) margin on every
		// side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.pix(44));
		lp.setMargins(pad, pad, pad, pad);
		window.addView(continueButton, lp);

		setContentView(window);

		// Only on first creation. After a recreation the fragment manager restores
		// OnBoardingConnect itself, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, new OnBoardingConnect(), OnBoardingConnect.TAG).commit();
		}
	}

	/**
	 * The handler through which the onboarding lists report sign-ins and the age gate.
	 */
	public Handler getHandler() {
		return onBoardingHandler;
	}

	@Override
	public void onBackPressed() {
		finishOnBoarding();
	}

	private void finishOnBoarding() {
		// Skip, back and the age-gate message may all arrive. Once finish has run, isFinishing is
		// true, so the flag and the startup message are sent only once.
		if (isFinishing())
			return;
		// The flag is stored before startup is told to go on.
		prefMan.setBoolean("onboardingComplete", true);
		// Null when onboarding was opened after startup.
		Handler startup = Main.getStartupHandler();
		if (startup != null)
			Message.obtain(startup, 3).sendToTarget();
		finish();
	}
}
