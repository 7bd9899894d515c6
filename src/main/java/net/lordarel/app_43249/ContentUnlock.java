/*
 * Shows one locked content item, with its image, texts and a locked message, and a single unlock
 * button. That button scans a QR code when the lock type is the QR one; otherwise it opens the
 * in-app purchase list. The ids and the DataRow from the intent extras are kept in fields, and
 * isUnlocked reads them again on every resume. When ContentManager no longer reports the item
 * locked, or its product is paid and the unlock is recorded, the screen finishes with result 127
 * and the intent it was opened with.
 */
package net.lordarel.app_43249;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import net.lordarel.app_43249.qrcodes.QRLaunch;
import net.lordarel.config.ThemeManager;
import net.lordarel.constants.IntentExtras;
import net.lordarel.framework.AbstractActivityII;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.models.LockedContentModel;
import net.lordarel.views.MoroButton;
import net.lordarel.views.ThreadedImageView;

/**
 * Shows a locked item of Photos, Music or Videos ("section", "dataRow", "guid", "groupId") with
 * what unlocks it: for "lockType" qr scanning its QR code, otherwise buying it in the app. The item
 * stays locked until ContentManager says otherwise; then the screen closes with result 127 so that
 * the list shows the new state. An item sold as an in-app product counts as unlocked once
 * ContentManager has that product paid.
 */
public class ContentUnlock extends AbstractActivityII {

	public static final String TAG = ContentUnlock.class.getName();

	private String guid, groupId, section, lockType;
	private DataRow item;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_unlock);
		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		// These values are read once here and reused by isUnlocked on every resume. The "dataRow"
		// extra must be present, or isUnlocked throws on its first call.
		guid = extras.getString(IntentExtras.get("guid"));
		groupId = extras.getString(IntentExtras.get("groupId"));
		section = extras.getString(IntentExtras.get("section"));
		lockType = extras.getString(IntentExtras.get("lockType"));
		item = (DataRow) extras.getSerializable(IntentExtras.get("dataRow"));

		ThreadedImageView image = (ThreadedImageView) findViewById(R.id.image);
		image.setImageUrl(extras.getString(IntentExtras.get("image")));
		ViewBuilder.titleText((TextView) findViewById(R.id.title), title);
		ViewBuilder.subTitleText((TextView) findViewById(R.id.subtitle), extras.getString(IntentExtras.get("subtitle")));
		ViewBuilder.bodyText((TextView) findViewById(R.id.description), extras.getString(IntentExtras.get("description")));
		ViewBuilder.infoText((TextView) findViewById(R.id.message), getString(R.string.item_locked), true);

		MoroButton action = (MoroButton) findViewById(R.id.buy);
		if (LockedContentModel.LOCK_TYPE_QR.equals(lockType)) {
			ViewBuilder.button(action, getString(R.string.scan_qr_code), new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, QRLaunch.class);
					// As VideosDetail opens it for a locked video.
					if (Utils.isNumeric(guid)) {
						// A guid that is not numeric leaves the "id" extra off, so QRLaunch starts
						// without it.
						intent.putExtra(IntentExtras.get("id"), Long.parseLong(guid));
					}
					startActivity(intent);
				}
			});
		} else {
			ViewBuilder.button(action, getString(R.string.buy), new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(context, InAppPurchaseList.class));
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on every return, e.g. from the purchase.
		if (isUnlocked()) {
			// The caller receives code 127 together with this screen's own launch intent and its
			// extras.
			setResult(127, getIntent());
			finish();
		}
	}

	private boolean isUnlocked() {
		ContentManager contentManager = ContentManager.newInstance();
		// The lists look an item up under its guid when numeric, and under "0" otherwise.
		String itemId = Utils.isNumeric(guid) ? guid : "0";
		// Any state other than 1 counts as unlocked; for example, a state of 0 returns true at
		// once, without the product check.
		if (contentManager.getItemState(itemId, groupId, section, item.getValue(R.string.K_HIDDEN)) != 1) {
			return true;
		}
		// An item with no product, or with a product not paid under its term, stays locked.
		String product = item.getValue(R.string.K_ANDROID_PRODUCT);
		if (!Utils.isEmpty(product) && contentManager.isIapUnlocked(product, item.getValue(R.string.K_TERM))) {
			// Paid: the item is recorded unlocked, so the lists show it so too.
			return contentManager.unlockItem(itemId, groupId, section, LockedContentModel.LOCK_TYPE_IAP);
		}
		return false;
	}

	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
	}
}
