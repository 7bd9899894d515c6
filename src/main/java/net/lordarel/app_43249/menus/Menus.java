/*
 * Shows the top-level list of menu sections with an optional header image above it. onCreate
 * builds the layout, list header and adapter, then getSections requests the section list. The
 * loaded MenusModel arrives in onDataReady and is passed to sectionsReady through the handler,
 * which fills the adapter, stores the header URL and sizes the header in initAvatar. The progress
 * view is shown before the request and hidden by either runnable. A configuration change re-runs
 * initAvatar with the stored URL.
 */
package net.lordarel.app_43249.menus;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractListActivityII;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.views.HeaderTextView;
import net.lordarel.views.ThreadedImageView;

public class Menus extends AbstractListActivityII {

	// Log tag
	public static final String TAG = Menus.class.getName();

	/**
	 * Action names given to the config manager to build the list, section and item-detail service
	 * URLs; MenusSection and MenusItemDetail reuse them.
	 */
	public static final String ACTION_LIST = "index";
	public static final String ACTION_SECTION = "section";
	public static final String ACTION_ITEM = "itemDetail";

	private MenusModel sectionDataModel;

	/* ui elements */
	private MenusListAdapter listAdapter;
	private RelativeLayout progress;
	private ThreadedImageView headerImage;
	private String headerUrl;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_header_img);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		// The overlay appears only when a background image is set, laying a semi-transparent
		// drawable over it.
		if (hasBackgroundImage()) {
			ImageView backgroundOverlay = (ImageView)findViewById(R.id.background_image_overlay);
			backgroundOverlay.setVisibility(View.VISIBLE);
			backgroundOverlay.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}

		// get reference to the ui elements defined in resources
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		headerImage = (ThreadedImageView) findViewById(R.id.image);

		/* header */
		HeaderTextView sectionHeader = new HeaderTextView(this, getString(R.string.menu_sections));
		ListView lv = getListView();
		// The header takes list position 0, so clicked positions are one above the item index;
		// MenusListAdapter subtracts it.
		lv.addHeaderView(sectionHeader);

		/* list view */
		listAdapter = new MenusListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(lv, listAdapter, null, false, true);

		getSections();

	}

	private void getSections() {
		progress.setVisibility(View.VISIBLE);
		// categoryId and confMan are inherited; this activity is passed as the callback that
		// receives onDataReady or onDataError.
		super.serviceUrl = confMan.getMenusUrl(ACTION_LIST, null, categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Menus", this);
	}

	@Override
	public void onDataReady(Object data) {
		// Create Model
		sectionDataModel = (MenusModel) data;
		// Views are updated in a runnable posted to the handler rather than inside this callback.
		handler.post(sectionsReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	private Runnable sectionsReady = new Runnable() {
		public void run() {
			listAdapter.setItems(sectionDataModel.getData());
			headerUrl = sectionDataModel.getMenuHeader();
			initAvatar();
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	/**
	 * initializes the header image
	 */
	private void initAvatar() {

		// An empty URL or the value "0" leaves the header's visibility as it was.
		if (Utils.isEmpty(headerUrl) || headerUrl.equals("0"))
			return;

		headerImage.removeAllViews();

		int deviceHeight = Utils.getDeviceHeight();

		boolean portrait = false;
		boolean initImg = false;
		portrait = !Utils.isLandscapeMode() ? true : false;

		// in landscape the header is only shown on tall screens
		if (portrait) {
			headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
			initImg = true;
		} else if (!portrait && deviceHeight > 600) {
			headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			initImg = true;
		}

		if (initImg) {
			// calculate image height
			double imageHeight = deviceHeight * 0.28;
			int imgHeight = Math.min((int) imageHeight, 400);
			headerImage.initFillHorizontal(null, null, imgHeight);
			headerImage.setImageUrl(headerUrl);
			headerImage.setVisibility(View.VISIBLE);
		} else {
			headerImage.setVisibility(View.GONE);
		}

	}

	@Override
	protected void handleConfigurationChange() {
		initAvatar();
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MENUS_BG);
	}

}
