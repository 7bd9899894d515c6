/*
 * Lists purchasable items, and a tap opens either the item's content or a purchase preview.
 * onCreate builds the list and starts a DataAccess request with this activity as the callback.
 * onDataReady and onDataError post Runnables to handler, so the adapter and the progress views are
 * only touched from there. The items list is shared: onDataReady refills it and viewItem indexes
 * into it, while the adapter keeps its own copy, set in dataReady.
 */
package net.lordarel.app_43249;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.dataaccess.DataAccess;
import net.lordarel.framework.AbstractListActivityII;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.mediaplayer.MediaPlayerLayout;
import net.lordarel.models.DataRow;
import net.lordarel.models.InAppPurchaseListModel;

public class InAppPurchaseList extends AbstractListActivityII {
	public static final String TAG = InAppPurchaseList.class.getName();

	private RelativeLayout progress;

	// model
	private InAppPurchaseListModel inAppPurchaseListModel; 
	/**
	 * Rows in list order; viewItem uses the tapped position as an index here, so this must match
	 * what the adapter shows.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	private InAppPurchaseListAdapter listAdapter;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_empty_view);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.content));
		super.initBackground();
		setProgressBarIndeterminateVisibility(Boolean.FALSE);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

		listAdapter = new InAppPurchaseListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());

		ListView lv = ViewBuilder.listView(getListView(), listAdapter, this);
		registerForContextMenu(lv);

		getListData(); // autostart
	}

	/**
	 * Progress is turned on before the request; either dataReady or error turns it off again.
	 */
	private void getListData() {
		progressOn(true);
		serviceUrl = confMan.getInAppPurchaseUrl();
		DataAccess.newInstance().getData(serviceUrl, "InAppPurchaseList", this);
	}

	/**
	 * Before the first successful load the large overlay is used; after that, only the window's
	 * indeterminate indicator, so a reload leaves the list visible. Turning off hides both,
	 * whichever one was shown.
	 */
	private void progressOn(boolean on) {
		if (!on) {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(Boolean.FALSE);
		} else {
			if (initialized) {
				setProgressBarIndeterminateVisibility(Boolean.TRUE);
			} else {
				progress.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_FAVORITES_BG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.cleanup();
		}
	}

	/* thread code for handling in-app purchase lists */

	private Runnable dataReady = new Runnable() {
		// initialized is set last, so only the first load shows the large overlay.
		public void run() {
			listAdapter.setItems(items);
			progressOn(false);
			initialized = true;
		}
	};
	private Runnable error = new Runnable() {
		public void run() {
			progressOn(false);
		}
	};

	@Override
	public void onDataError(final Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(final Object obj) {
		// The model's rows replace the old contents, so repeated loads never duplicate entries.
		inAppPurchaseListModel = (InAppPurchaseListModel) obj; 
		items.clear();
		items.addAll(inAppPurchaseListModel.getData());
		handler.post(dataReady);
	}

	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		viewItem(position);
	}

	private void viewItem(final int position) {
		DataRow row = items.get(position);
		String previewUrl = row.getValue(R.string.K_PREVIEW_URL);
		String purchaseUrl = row.getValue(R.string.K_URL);
		String title = row.getValue(R.string.K_TITLE);
		String productId = row.getValue(R.string.K_ANDROID_PRODUCT);
		String term = row.getValue(R.string.K_TERM); //subscription vs. in-app
		String price = row.getValue(R.string.K_PRICE);
		
		ContentManager lockedMan = ContentManager.newInstance();
		boolean locked = true;
		// Only when ContentManager reports the product, for this term, as unlocked is the content
		// opened directly.
		if (lockedMan.isIapUnlocked(productId, term)) {
			locked = false;
		}
		
		if (!locked) {
			LaunchActionHelper action = new LaunchActionHelper(InAppPurchaseList.this, purchaseUrl, title);
			action.run();
		} else {
			// Locked items go to InAppPurchasePreview, which reads these same extra keys to show
			// the price, buy the item and then open purchaseUrl.
			Intent intent = new Intent(context, InAppPurchasePreview.class);
			intent.putExtra(IntentExtras.get("url"), previewUrl);
			intent.putExtra(IntentExtras.get("purchaseUrl"), purchaseUrl);
			intent.putExtra(IntentExtras.get("title"), title);
			intent.putExtra(IntentExtras.get("productId"), productId);
			intent.putExtra(IntentExtras.get("term"), term);
			intent.putExtra(IntentExtras.get("price"), price);
			startActivity(intent);
		}
	}
}
