/*
 * Builds a help screen for the leaderboard from the top_users_help layout, filled once in
 * onCreate. It holds a header, a points box and a badges box, each with a themed media-box
 * background and an icon tinted with the global text color, plus a share section. When a
 * background image is in use, the scroll view gets a semi-transparent backing drawable.
 */
package net.lordarel.app_43249.topusers;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.useractions.OnShareClickListener;
import net.lordarel.views.HeaderTextView;
import net.lordarel.views.ShareSection;

public class TopUsersHelp extends AbstractActivityII {
    public static final String TAG = TopUsersHelp.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_users_help);
        configActionBar(getString(R.string.help));

        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        // Applied only when a background image exists; otherwise the scroll view keeps the
        // background from its layout.
        if (hasBackgroundImage())
            findViewById(R.id.scrollview).setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());

        HeaderTextView useApp = (HeaderTextView)findViewById(R.id.use_app_header);
        useApp.setText(getString(R.string.use_this_app));

        createEarnPointsBox();
        createEarnBadgesBox();
        createShareAppSection();
    }


    private void createEarnPointsBox() {
        RelativeLayout earnPoints = (RelativeLayout)findViewById(R.id.earn_points_container);
        earnPoints.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox());

        ImageView earnPointsImg = (ImageView)findViewById(R.id.earn_points_icon);
        earnPointsImg.setImageDrawable(ThemeManager.FACTORY.newColoredBitmap(
                R.drawable.points_icon_light, R.string.K_GLOBAL_TEXT_COLOR));

        TextView earnPointsTxt = (TextView)findViewById(R.id.earn_points_txt);
        ViewBuilder.bodyText(earnPointsTxt, getString(R.string.earn_points_desc));
    }

    private void createEarnBadgesBox() {
        RelativeLayout earnBadges = (RelativeLayout)findViewById(R.id.earn_badges_container);
        // Unlike the points box, the badges container is marked selected before its background is
        // set, so a state-dependent media-box drawable shows its selected state.
        earnBadges.setSelected(true);
        earnBadges.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox());

        ImageView earnBadgesImg = (ImageView)findViewById(R.id.earn_badges_icon);
        earnBadgesImg.setImageDrawable(ThemeManager.FACTORY.newColoredBitmap(
                R.drawable.badges_icon_light, R.string.K_GLOBAL_TEXT_COLOR));

        TextView earnBadgesTxt = (TextView)findViewById(R.id.earn_badges_txt);
        ViewBuilder.bodyText(earnBadgesTxt, getString(R.string.earn_badges_desc));
    }

    private void createShareAppSection() {
        // One listener is built with the app id and a null third argument. The Runnable given to
        // the share section calls its execute() each time the section is activated.
        final OnShareClickListener listener = new OnShareClickListener(this, confMan.getAppId(), null);
        listener.setShareTitle(confMan.getAppName());

        ShareSection section = (ShareSection)findViewById(R.id.share_app_section);
        section.init(new Runnable() {
            public void run() {
                listener.execute();
            }
        });
    }


    @Override
    protected String getBackgroundImageUrl() {
        return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
    }
}
