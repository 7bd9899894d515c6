/*
 * init builds the whole content view in code from one feed row: an image loaded by bitmapMgr, an
 * optional title and text, an optional action button and a close button. show lets the dialog
 * through only when ContentManager has not seen its id, and then marks it, so init must run before
 * show. bitmapMgr is destroyed on dismiss, or straight away when show turns the dialog away.
 */
package net.lordarel.app_43249.home;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;
import net.lordarel.dataaccess.BitmapManager;
import net.lordarel.helpers.ContentManager;
import net.lordarel.helpers.LaunchActionHelper;
import net.lordarel.helpers.Utils;
import net.lordarel.helpers.ViewBuilder;
import net.lordarel.models.DataRow;
import net.lordarel.views.MoroButton;

/**
 * The action modal of the home feed: its image, title and text, a button that opens its action
 * url and one that closes it. Once shown, its id counts as viewed, so it comes only once.
 */
class ActionModalDialog extends Dialog {

	static final String TAG = ActionModalDialog.class.getName();

	private Activity activity;
	private String id;
	/**
	 * One loader per dialog, destroyed by dismiss or by a refused show.
	 */
	private BitmapManager bitmapMgr = new BitmapManager("Home action modal");

	ActionModalDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	void init(final DataRow row) {
		// id must be set here, before show checks it.
		id = row.getValue(HomeModel.ID);
		int pad = Utils.pix(12);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setPadding(pad, pad, pad, pad);
		// The box background comes from the theme's media box drawable.
		content.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox());

		// HomeGalleryTask has the image on disk before the modal is shown.
		ImageView image = new ImageView(activity);
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		content.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The image is the row's ONE_X entry.
		bitmapMgr.loadBitmap(new BitmapManager.Parameters(row.getValue(HomeModel.ONE_X), image));

		addText(content, row.getValue(HomeModel.TITLE), true);
		addText(content, row.getValue(HomeModel.DETAIL_TEXT), false);

		final String actionUrl = row.getValue(HomeModel.ACTION_URL);
		// With no action url, only the close button is offered.
		if (!Utils.isEmpty(actionUrl)) {
			String actionTitle = row.getValue(HomeModel.ACTION_TITLE);
			// An empty action title falls back to the OK string.
			addButton(content, Utils.isEmpty(actionTitle) ? activity.getString(R.string.ok) : actionTitle, new Runnable() {
				@Override
				public void run() {
					// The dialog is dismissed first, so its loader is released before
					// LaunchActionHelper opens the link.
					dismiss();
					new LaunchActionHelper(activity, actionUrl, "Home", row.getValue(HomeModel.TITLE)).run();
				}
			});
		}
		addButton(content, activity.getString(R.string.no_thanks), new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});

		setContentView(content);
		// A tap outside closes the dialog like no thanks; it goes through dismiss, and the id
		// stays viewed.
		setCanceledOnTouchOutside(true);
	}

	/**
	 * HomeGalleryTask may schedule the modal for each copy of the feed (filed, then fresh): only
	 * the first shows.
	 */
	@Override
	public void show() {
		ContentManager viewed = ContentManager.newInstance();
		// A repeat goes away without showing and releases its loader at once.
		if (viewed.hasBeenViewed(id)) {
			bitmapMgr.destroy();
			return;
		}
		// Marked before showing, so a second copy scheduled later is refused.
		viewed.markViewed(id);
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		bitmapMgr.destroy();
	}

	private void addText(LinearLayout content, String text, boolean title) {
		// An empty title or text adds no view, so no blank gap is left.
		if (Utils.isEmpty(text))
			return;
		TextView tv = new TextView(activity);
		if (title)
			ViewBuilder.titleText(tv, text);
		else
			ViewBuilder.bodyText(tv, text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, Utils.pix(8), 0, 0);
		content.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void addButton(LinearLayout content, String text, Runnable action) {
		MoroButton button = new MoroButton(activity);
		ViewBuilder.button(button, text, action);
		// Buttons fill the width at 40 dp high, with 8 dp between them.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.pix(40));
		lp.topMargin = Utils.pix(8);
		content.addView(button, lp);
	}
}
