/*
 * Gives item detail screens the shared parts on top of the tab pager. onCreate reads the item's id
 * and initiator from the extras and builds the share listener, which onCreateOptionsMenu puts
 * behind the share option. Subclasses load the item through getDetail and can add a comments tab
 * that launches the comments screen instead of paging. They may also set mediaPlayer, which is
 * reattached on every resume and cleaned up on destroy.
 */
package net.lordarel.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;

import com.actionbarsherlock.R;
import com.actionbarsherlock.view.Menu;

import net.lordarel.constants.IntentExtras;
import net.lordarel.helpers.MenuHelper;
import net.lordarel.helpers.Strings;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.MoroMenuItem;
import net.lordarel.useractions.OnShareClickListener;
import net.lordarel.views.ProgressView;
import net.lordarel.views.TabView;

/**
 *         Base of an item's detail screen: tabs over the item loaded by getDetail(), a comments
 *         tab that opens the item's comments, and a share option. The item comes as the extra
 *         "guid".
 */
public abstract class AbstractDetailActivity extends AbstractFragmentTabPagerActivity {
	/**
	 * Set by the subclass's constructor: the controller and comment type of its items.
	 */
	protected String controller, commentType;
	/**
	 * itemId and initiator stay null when the intent has no extras, and the share listener and the
	 * comments intent then get a null id.
	 */
	protected String itemId, initiator, imageUrl;
	protected ProgressView progress;
	protected MediaPlayerLayout mediaPlayer;
	protected OnShareClickListener shareClickListener;

	/**
	 * Hides the progress view, for failed loads.
	 */
	protected Runnable error = new Runnable() {
		@Override
		public void run() {
			if (progress != null)
				progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (extras != null) {
			itemId = extras.getString(IntentExtras.get("guid"));
			initiator = extras.getString(IntentExtras.get("initiator"));
		}
		// Built only after the extras are read, so it is given the item id rather than null.
		shareClickListener = new OnShareClickListener(this, itemId);
	}

	/**
	 * Loads the item, answering through onDataReady or onDataError.
	 */
	protected abstract void getDetail();

	/**
	 * Adds the comments tab at position. It has no page: a tap opens the comments of the item.
	 */
	protected void createCommentsTab(int position) {
		TabView tab = new TabView(this);
		String caption = getString(R.string.comments);
		tab.init(caption);
		TabHost.TabSpec spec = mTabHost.newTabSpec(caption).setIndicator(tab);
		// A bare Fragment with empty arguments fills the page, so the pager keeps one page per
		// tab. The click listener set below replaces the tab's own click handling, so a tap opens
		// the comments screen instead of selecting the tab.
		mTabsAdapter.addTab(spec, Fragment.class, new Bundle());
		// position must be the index this tab gets, that is the number of tabs added before it.
		// Otherwise the listener lands on another tab's view, or on none.
		mTabHost.getTabWidget().getChildTabViewAt(position).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The class name is built from the app's package name, so the comments screen must
				// sit in its .fanwall subpackage.
				Intent intent = new Intent().setClassName(context, Strings.build(getPackageName(), ".fanwall.Comments"));
				intent.putExtra(IntentExtras.get("comment_type"), commentType);
				intent.putExtra(IntentExtras.get("guid"), itemId);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menuHelper.addMenuOption(menu, new MoroMenuItem(getString(R.string.share), MenuHelper.getResId("ab_share_icon"), shareClickListener));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null)
			mediaPlayer.cleanup();
	}
}
