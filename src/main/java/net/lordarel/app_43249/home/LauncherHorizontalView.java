/*
 * Builds a paged grid of launcher tiles and snaps horizontal scrolling to whole pages. init must
 * run first: it computes columns per page from the configured tile size and the device width, sets
 * pageWidth and pageCount, and nests pages of rows of tiles inside one horizontal LinearLayout.
 * setPageControl and showPage read those fields. showPage is the single place that clamps
 * currentPage, scrolls and updates the page control. onTouchEvent and fling share the flung flag,
 * so a release after a fling does not snap a second time.
 */
package net.lordarel.app_43249.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;
import net.lordarel.views.PageControl;

/**
 * The launcher of the pro home: a LauncherButton for each tab of the configuration, in pages of
 * ROWS rows as wide as the screen, scrolled sideways a page at a time. A tap on a tile lights the
 * glow view over it and opens its section through OnLauncherClickListener; the page control shows
 * the page in view.
 */
public class LauncherHorizontalView extends HorizontalScrollView {

	public static final String TAG = LauncherHorizontalView.class.getName();

	static final int ROWS = 2;
	private static final int GLOW_MILLIS = 400;

	/**
	 * The scroll view's single child, holding one fixed-width vertical page per screen.
	 */
	private LinearLayout pages;
	private ImageView glowView;
	private PageControl pageControl;
	private int pageWidth;
	private int pageCount;
	private int currentPage;
	/**
	 * Set by fling and cleared on each ACTION_DOWN, so onTouchEvent knows whether the gesture has
	 * already picked a page.
	 */
	private boolean flung;

	public LauncherHorizontalView(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
	}

	public LauncherHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * The view, in a FrameLayout over the launcher, that lights up over a tapped tile.
	 */
	public void setGlowView(ImageView glow) {
		glowView = glow;
		GradientDrawable light = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xAAFFFFFF, 0x00FFFFFF });
		// The radial type spreads the two colours outward from the centre, with a radius of 40
		// passed through Utils.pix.
		light.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		light.setGradientRadius(Utils.pix(40));
		glowView.setImageDrawable(light);
		// FIT_XY stretches the gradient to whatever tile size glow later gives the view.
		glowView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Builds the pages from the tabs of the configuration. The context must be Home.
	 */
	public void init() {
		Activity activity = (Activity) getContext();
		List<DataRow> tabs = ConfigManager.get().getTabData();
		DataRow launcherData = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);

		// A tile is the button and its right margin, sized as LauncherButton sizes them.
		Point button = Utils.deviceSizeConversion(new Point(launcherData.getInt(R.string.BUTTON_WIDTH),
				launcherData.getInt(R.string.BUTTON_HEIGHT)));
		Point margin = Utils.deviceSizeConversion(new Point(launcherData.getInt(R.string.BUTTON_MARGIN_X),
				launcherData.getInt(R.string.BUTTON_MARGIN_Y)));
		// The right margin is counted in, so every tile in a row, the last included, needs its
		// margin to fit.
		int tileWidth = Utils.pix(button.x) + Utils.pix(margin.x);

		pageWidth = Utils.getDeviceWidth();
		// The inner max avoids dividing by zero for a zero-width tile. The outer max keeps at
		// least one column when a tile is wider than the page. A width of 720 with a tile of 170
		// gives 4 columns.
		int columns = Math.max(1, pageWidth / Math.max(1, tileWidth));
		int perPage = columns * ROWS;
		// Ceiling division: 11 tabs at 8 per page give (11 + 7) / 8 = 2 pages. With no tabs the
		// count is still 1.
		pageCount = Math.max(1, (tabs.size() + perPage - 1) / perPage);

		pages = new LinearLayout(activity);
		pages.setOrientation(LinearLayout.HORIZONTAL);
		addView(pages, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout page = null, row = null;
		for (int i = 0; i < tabs.size(); i++) {
			if (i % perPage == 0) {
				page = new LinearLayout(activity);
				page.setOrientation(LinearLayout.VERTICAL);
				// Each page is exactly pageWidth wide, which is what makes the scroll position
				// divided by pageWidth a page index.
				pages.addView(page, new LinearLayout.LayoutParams(pageWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// perPage is a multiple of columns, so every new page also starts a new row and a row
			// never spans two pages. With 4 columns, tab 8 opens both page 2 and its first row.
			if (i % columns == 0) {
				row = new LinearLayout(activity);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setGravity(Gravity.CENTER_HORIZONTAL);
				page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			LauncherButton tile = new LauncherButton(activity);
			tile.init(tabs.get(i));
			// The click listener gets the tab's index i, which counts across all pages.
			tile.setOnClickListener(new OnLauncherClickListener(activity, i));
			tile.setOnTouchListener(glowListener);
			row.addView(tile);
			// The tile's container is its first child; it shows once the tile is built.
			tile.getChildAt(0).setVisibility(View.VISIBLE);
		}
	}

	public void setPageControl(PageControl control) {
		pageControl = control;
		pageControl.setPageCount(pageCount);
		pageControl.setCurrentPage(currentPage);
		// With a single page, the control keeps its space in the layout but is not shown.
		pageControl.setVisibility(pageCount > 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			flung = false;
		// The superclass still scrolls the content during the drag, and snapping acts only on
		// release. Releasing at scrollX 400 with pageWidth 720 gives round(0.56) = 1.
		boolean handled = super.onTouchEvent(ev);
		// A slow drag settles on the page nearest to it; a fling has already chosen its page.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung)
			showPage(Math.round((float) getScrollX() / pageWidth));
		return handled;
	}

	/**
	 * A fling turns one page, whatever its speed.
	 */
	@Override
	public void fling(int velocityX) {
		flung = true;
		// Positive velocity moves one page forward and any other value one page back. Speed is
		// ignored.
		showPage(currentPage + (velocityX > 0 ? 1 : -1));
	}

	private void showPage(int page) {
		// Clamps to the range 0 to pageCount - 1, so page 3 with 3 pages becomes 2.
		currentPage = Math.max(0, Math.min(pageCount - 1, page));
		smoothScrollTo(currentPage * pageWidth, 0);
		if (pageControl != null)
			pageControl.setCurrentPage(currentPage);
	}

	private OnTouchListener glowListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View tile, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN && glowView != null)
				glow(tile);
			// The tile still gets the touch, and with it the click.
			return false;
		}
	};

	/**
	 * Places the glow over the tile, in the coordinates of the glow's parent, and fades it out.
	 */
	private void glow(View tile) {
		int[] tileAt = new int[2];
		int[] parentAt = new int[2];
		tile.getLocationInWindow(tileAt);
		((View) glowView.getParent()).getLocationInWindow(parentAt);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(tile.getWidth(), tile.getHeight());
		lp.leftMargin = tileAt[0] - parentAt[0];
		lp.topMargin = tileAt[1] - parentAt[1];
		glowView.setLayoutParams(lp);
		glowView.setVisibility(View.VISIBLE);
		AlphaAnimation fade = new AlphaAnimation(1f, 0f);
		fade.setDuration(GLOW_MILLIS);
		// fillAfter holds the view at zero alpha after the fade, while its visibility stays
		// VISIBLE.
		fade.setFillAfter(true);
		glowView.startAnimation(fade);
	}
}
