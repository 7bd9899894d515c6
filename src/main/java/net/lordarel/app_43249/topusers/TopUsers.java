/*
 * Hosts a swipeable leaderboard screen with four tabs. Each tab is a TopUsersList fragment that
 * gets a period filter (all time, monthly, weekly or daily) and the background flag through its
 * arguments bundle. The activity owns one BitmapManager, which the fragments borrow through
 * getBitmapManager() to load avatars, and it destroys that manager in onDestroy. It also
 * reattaches the media player on resume and cleans it up on destroy, requests an ad, and adds an
 * info menu item that opens TopUsersHelp.
 */
package net.lordarel.app_43249.topusers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.actionbarsherlock.view.Menu;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractFragmentTabPagerActivity;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.MoroMenuItem;
import net.lordarel.useractions.MoroActionListener;
import net.lordarel.views.TabView;

public class TopUsers extends AbstractFragmentTabPagerActivity {
    static final String TAG = TopUsers.class.getName();

    /**
     * Shared by all four tab fragments, which also cancel its tasks when paused; it is destroyed
     * only in onDestroy.
     */
    private BitmapManager bitmapMgr = new BitmapManager(getClass().getSimpleName());
    private MediaPlayerLayout mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tabs_pager);
        configActionBar();

        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        findViewById(R.id.progress_component_large).setVisibility(View.GONE);

        mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);

        // Tabs
        super.initTabHost();
        ViewBuilder.tabView(mTabHost.getTabWidget());

        // Empties the adapter before the four tabs are added, so the tab list starts from nothing.
        mTabsAdapter.clearTabs();
        createTab(R.string.all_time, TopUsersModel.ALL_TIME);
        createTab(R.string.monthly,  TopUsersModel.MONTHLY);
        createTab(R.string.weekly,   TopUsersModel.WEEKLY);
        createTab(R.string.daily,    TopUsersModel.DAILY);
        mTabHost.setCurrentTab(0);

        // With four pages, a limit of 3 keeps every non-visible page alive, so switching tabs does
        // not tear down and rebuild their list views.
        mViewPager.setOffscreenPageLimit(3);


        initAdNetwork();
        requestAd();
    }


    private void createTab(int titleResId, int filter) {
        Bundle args = new Bundle();
        // These keys must match the ones TopUsersList reads in onAttach. The filter is a string
        // resource id, which the fragment turns into a request key with Keys.get.
        args.putInt(IntentExtras.get("filter"), filter);
        args.putBoolean(IntentExtras.get("hasBackground"), hasBackgroundImage());

        TabView tabView = new TabView(this);
        String caption = getString(titleResId);
        tabView.init(caption);

        // The caption is used both as the tab's tag and as the text of its custom TabView
        // indicator.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(caption).setIndicator(tabView);
        mTabsAdapter.addTab(tabSpec, TopUsersList.class, args);
    }


    
    /* package private */ BitmapManager getBitmapManager() { return bitmapMgr; }

    @Override
    public String getBackgroundImageUrl() {
        return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MoroMenuItem item = new MoroMenuItem(getString(R.string.info), MenuHelper.getResId("ab_info_icon"),
                new OnInfoClickListener());
        menuHelper.addMenuOption(menu, item);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The media player view is reattached on every resume and released only in onDestroy.
        mediaPlayer.reattach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.cleanup();
        bitmapMgr.destroy();
    }

    private class OnInfoClickListener extends MoroActionListener {
        public OnInfoClickListener() {
            super(TopUsers.this);
        }

        @Override
        public void execute() {
            Intent intent = new Intent(TopUsers.this.context, TopUsersHelp.class);
            TopUsers.this.startActivity(intent);
        }
    }


}
