/*
 * Holds the wall tab's inner tabs: two FanWallListBubbles lists for recent and near-me comments of
 * the same category. It owns the BitmapManager those lists share for image loading, and destroys
 * it with this activity.
 */
package net.lordarel.app_43249.fanwall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.lordarel.app_43249.R;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.framework.AbstractTabActivityII;
import net.lordarel.views.SubTabView;

public class FanWallActivity extends AbstractTabActivityII {

	public static final String TAG = FanWallActivity.class.getName();

    private final BitmapManager bitmapMgr = new BitmapManager("Fan Wall Lists");

	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.tab_layout_simple);
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
        View actionBar = findViewById(R.id.abs__action_bar_container);
        // Hidden only when the layout contains the container.
        if (null != actionBar) actionBar.setVisibility(View.GONE);
		super.initTabHost();
		mTabHost.getTabWidget().setDividerDrawable(null);
		createTabs();
	}

	private void createTabs() {
		mTabHost.clearAllTabs();
		// Recent
		Intent intentRecent = new Intent(context, FanWallListBubbles.class);
		// sortingType 1 makes the list page through recent comments; the -1 below makes it load
		// the near-me set without paging.
		intentRecent.putExtra(IntentExtras.get("sortingType"), 1);
		intentRecent.putExtra(IntentExtras.get("categoryId"), categoryId);
		SubTabView tabView = new SubTabView(this);
		String label = this.getString(R.string.recent);
		tabView.init(label);
		mTabHost.addTab(mTabHost.newTabSpec(label).setIndicator(tabView).setContent(intentRecent));
		// Near me
		Intent intentNearMe = new Intent(context, FanWallListBubbles.class);
		intentNearMe.putExtra(IntentExtras.get("sortingType"), -1);
		intentNearMe.putExtra(IntentExtras.get("categoryId"), categoryId);
		tabView = new SubTabView(this);
		label = this.getString(R.string.near_me);
		tabView.init(label);
		mTabHost.addTab(mTabHost.newTabSpec(label).setIndicator(tabView).setContent(intentNearMe));
		mTabHost.setCurrentTab(0);
	}

    /**
     * Children fetch the shared manager through their parent and cancel its tasks on pause.
     */
    public BitmapManager getBitmapManager() {
        return bitmapMgr;
    }

    @Override
    protected void onDestroy() {
        // Released before the child tabs are cleared and before the base class tears down.
        bitmapMgr.destroy();
        mTabHost.clearAllTabs();
        super.onDestroy();
    }
}
