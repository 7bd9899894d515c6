/*
 * Shows one menu item as a tabbed detail screen. onCreate sets up the layout, background and tab
 * host, then getDetail requests the item by itemId. onDataReady keeps the first row of the
 * returned MenusItemModel and posts itemReady, which sets the title and optional header image,
 * builds the tabs and hands the row to the share listener. The Info tab fragment reads that row
 * back through getDataItem, so the row must be set before the tabs are created.
 */
package net.lordarel.app_43249.menus;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractDetailActivity;
import net.lordarel.helpers.Debug;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.ProgressView;
import net.lordarel.views.TabView;
import net.lordarel.views.ThreadedImageView;

/**
 * 
 * This class represents the details view of a section item. The business object
 * comes in as an one element list. The detail tab view is build according to its
 * content.
 * 
 */

public class MenusItemDetail extends AbstractDetailActivity {

	public static final String TAG = MenusItemDetail.class.getName();
	private final int COMMENT_TAB = 1;

	private MenusItemModel dataModel;
	private DataRow item;

	/**
	 * Fills inherited fields naming this screen's controller and comment category.
	 */
	public MenusItemDetail() {
		controller = "MenusDetailViewController";
		commentType = "menus";
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabbed_detail_view);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		super.initTabHost();

		progress = (ProgressView) findViewById(R.id.progress_component_large);

		// init app, first get data
		getDetail();
	}

	@Override
	protected void getDetail() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getMenusUrl(Menus.ACTION_ITEM, itemId);
		DataAccess.newInstance().getData(serviceUrl, "MenusItemDetail", this);
	}

	@Override
	public void onDataReady(Object data) {
		dataModel = (MenusItemModel) data;
		item = dataModel.getFirst();
		handler.post(itemReady);
	}

	/**
	 * Returns null until onDataReady has run; MenusItemInfo calls this when it attaches.
	 */
	DataRow getDataItem() {
		return item;
	}

	private Runnable itemReady = new Runnable() {
		public void run() {
			title = item.getValue(R.string.K_NAME);
			imageUrl = item.getValue(R.string.K_FULLSIZE);

			// Without a full-size URL the header image view is left untouched.
			if (!Utils.isEmpty(imageUrl)) {
				// header image
				ThreadedImageView headerImg = (ThreadedImageView) findViewById(R.id.header_image);
				headerImg.initFillHorizontal(null, null, Utils.getPreviewAvatarHeight(0.28f));
				headerImg.setImageUrl(imageUrl);
				headerImg.setVisibility(View.VISIBLE);
			}
			createTabs();
			shareClickListener.setContactItem(item);
			shareClickListener.setShareTitle(title);
			progress.setVisibility(View.GONE);
		}
	};

	private void createTabs() {
		ViewBuilder.tabView(mTabHost.getTabWidget());
		// Existing tabs are cleared first so a second call does not add duplicates.
		mTabsAdapter.clearTabs();

		Bundle b = new Bundle();
		/*
		 * *********************************************************************
		 * ******* Tab 1 - Info
		 * ********************************************
		 * ***************
		 * *******************************
		 */

		TabView tab = new TabView(this);
		String caption = getString(R.string.info);
		tab.init(caption);
		TabHost.TabSpec spec = mTabHost.newTabSpec(caption).setIndicator(tab);
		// The empty bundle passes no arguments; the fragment gets the item from this activity
		// instead.
		mTabsAdapter.addTab(spec, MenusItemInfo.class, b);

		/*
		 * ************************************************************** Comment
		 * Tab
		 * **********************************************************************
		 */

		if (Debug.SOCIAL_ENABLED) {
			createCommentsTab(COMMENT_TAB);
		}

		mTabHost.setCurrentTab(0);
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MENUS_BG);
	}

}
