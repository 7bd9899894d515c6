/*
 * Opens a user's profile or, failing that, a Twitter account page in WebActivity when an avatar is
 * tapped, long-pressed or chosen from a list. All three entry points funnel into onClick, which
 * first refuses to act while the network is down.
 */
package net.lordarel.helpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.R;

import net.lordarel.app_43249.WebActivity;
import net.lordarel.app_43249.user.UserProfile;
import net.lordarel.config.ConfigManager;
import net.lordarel.constants.IntentExtras;

public class OnAvatarClickListener implements View.OnClickListener, AdapterView.OnItemClickListener,
        View.OnLongClickListener {

    /**
     * twitterProfileId stays null when the two-argument constructor is used, so only the profile
     * route can fire for such listeners.
     */
    private String userId, twitterProfileId;
    private Activity activity;

    public OnAvatarClickListener(Activity activity, String userId) {
        this.userId = userId;
        this.activity = activity;
    }

    public OnAvatarClickListener(Activity activity, String userId, String twitterProfileId) {
        this.userId = userId;
        this.twitterProfileId = twitterProfileId;
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no further handler runs after the navigation.
        onClick(v);
        return true;
    }

    @Override
    public void onClick(View v) {

        if (!Utils.isNetworkUp()) {
            MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
            return;
        }

        Intent intent = null;

        // A non-empty user id wins; the Twitter id is tried only when Utils.isEmpty rejects the
        // user id.
        if (!Utils.isEmpty(this.userId)) {
            intent = new Intent(App.get(), UserProfile.class);
            intent.putExtra(IntentExtras.get("userId"), this.userId);
        } else if (this.twitterProfileId != null) {

            String url = ConfigManager.get().getTwitterAccountUrl(this.twitterProfileId);

            intent = new Intent(App.get(), WebActivity.class);
            intent.putExtra(IntentExtras.get("title"), "twitter");
            intent.putExtra(IntentExtras.get("url"), url);
        }

        // With neither id set, intent stays null and the click does nothing.
        if (intent != null && activity != null)
            activity.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The same ids are used for every row; position and id are ignored.
        onClick(view);
    }

}
