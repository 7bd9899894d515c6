/*
 * Decides at startup whether to show onboarding. It starts the OnBoarding activity only when the
 * onboarding config flag is true, Debug.SOCIAL_ENABLED is set, the "onboardingComplete" preference
 * is false and no user is logged in. Otherwise it sends message 3 to Main's startup handler. On
 * the onboarding path this task sends no message.
 */
package net.lordarel.app_43249.startup;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import net.lordarel.app_43249.R;
import net.lordarel.app_43249.onboarding.OnBoarding;
import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.App;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.PreferenceManager;
import net.lordarel.helpers.Utils;

class OnBoardingTask extends StartupTaskAbstract {
    private FragmentActivity activity  = null;

    OnBoardingTask(FragmentActivity activity, Handler target) {
        super(target);

        this.activity = activity;
    }

    public void execute() {
        boolean onboarding = Utils.isTrue(ConfigManager.get().getValue(R.string.K_ONBOARDING))
            && Debug.SOCIAL_ENABLED;
        // Each &= can only clear the flag, so any one failing condition turns onboarding off.
        onboarding &= !PreferenceManager.get().getBoolean("onboardingComplete");
        onboarding &= !Utils.isLoggedIn();
        if (onboarding) {
            Intent intent = new Intent(App.get(), OnBoarding.class);
            activity.startActivity(intent);
        } else {
            Message msg = Message.obtain(Main.getStartupHandler(), 3);
            msg.sendToTarget();
        }
    }
}
