/*
 * Each styling call reads its colours from ThemeManager.get() when it runs, so a view keeps its
 * colours until it is styled again. Text helpers all go through style with a fixed sp size, colour
 * key and weight. List helpers style through styleList and then attach the adapter and listener.
 * Row helpers take their background from rowBackground, which shades by position and asks
 * ThemeManager.FACTORY for pressed states. Click helpers wrap a plain Runnable in a listener.
 */
package net.lordarel.helpers;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.R;

import net.lordarel.config.ThemeManager;
import net.lordarel.viewHolders.ActionRowViewHolder;
import net.lordarel.views.MoroButton;

/**
 * Styles the app's plain views in the theme: texts in the theme's text colours, windows, lists and
 * rows in the table background colour (rows a shade darker every other one, in the navigation
 * bar colour while pressed), buttons and tabs in the navigation bar colour. A list or row over a
 * background image is see-through.
 */
public final class ViewBuilder {

	private ViewBuilder() {}

	// *** Texts

	public static void titleText(TextView tv, String text) {
		style(tv, text, 16, R.string.K_GLOBAL_TEXT_COLOR, true);
	}

	public static void subTitleText(TextView tv, String text) {
		style(tv, text, 13, R.string.K_ALT_TEXT_COLOR, false);
	}

	public static void bodyText(TextView tv, String text) {
		style(tv, text, 14, R.string.K_GLOBAL_TEXT_COLOR, false);
	}

	/**
	 * A small line of information, in the alternative text colour when alt is set.
	 */
	public static void infoText(TextView tv, String text, boolean alt) {
		style(tv, text, 12, alt ? R.string.K_ALT_TEXT_COLOR : R.string.K_GLOBAL_TEXT_COLOR, false);
	}

	/**
	 * The rank of a row, e.g. "1" for the top user.
	 */
	public static void rowNumberText(TextView tv, String text) {
		style(tv, text, 20, R.string.K_ALT_TEXT_COLOR, true);
		// Set after style, which does not touch gravity.
		tv.setGravity(Gravity.CENTER);
	}

	/**
	 * A small label marking the user's own profile.
	 */
	public static void youLabel(TextView tv, String text) {
		style(tv, text, 11, R.string.K_NAVIGATION_ITEM_TITLE_COLOR, true);
		GradientDrawable bg = new GradientDrawable();
		// Radius and padding are converted from dips so the label keeps its look on every screen
		// density.
		bg.setCornerRadius(Utils.pix(3));
		bg.setColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
		tv.setBackgroundDrawable(bg);
		// Padding is set after the background, because setting a background can reset a view's
		// padding.
		int p = Utils.pix(4);
		tv.setPadding(p, 0, p, 0);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	public static void onboardingTitle(TextView tv, String text) {
		style(tv, text, 22, R.string.K_GLOBAL_TEXT_COLOR, true);
		addTextShadow(tv);
	}

	public static void onboardingMessage(TextView tv, String text) {
		style(tv, text, 15, R.string.K_GLOBAL_TEXT_COLOR, false);
		addTextShadow(tv);
	}

	public static void addTextShadow(TextView tv) {
		// setShadowLayer takes blur radius 2 and an offset of 1 pixel right and 1 down.
		tv.setShadowLayer(2f, 1f, 1f, 0xAA000000);
	}

	/**
	 * A text view for the action bar, in the colour of the navigation item titles.
	 */
	public static TextView actionBarText(TextView tv) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		// Unlike style, which sets a single colour, this takes colour states from
		// ThemeManager.FACTORY.
		tv.setTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_NAVIGATION_ITEM_TITLE_COLOR));
		tv.setGravity(Gravity.CENTER);
		int p = Utils.pix(10);
		tv.setPadding(p, 0, p, 0);
		return tv;
	}

	/**
	 * A one line entry field with the hint, dark text on a white box.
	 */
	public static EditText editText(EditText et, String hint) {
		et.setHint(hint);
		et.setSingleLine(true);
		et.setTextColor(Color.BLACK);
		et.setHintTextColor(Color.GRAY);
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(Utils.pix(5));
		bg.setColor(Color.WHITE);
		// Stroke width 1 is in raw pixels, unlike the radius and padding, which are converted from
		// dips.
		bg.setStroke(1, Color.LTGRAY);
		et.setBackgroundDrawable(bg);
		int p = Utils.pix(8);
		et.setPadding(p, p, p, p);
		return et;
	}

	// *** Buttons and touch

	public static void button(MoroButton btn, String text) {
		btn.setText(text);
		// Tint and text colour use the navigation bar keys, the same ones tabView and
		// commentBubble use.
		btn.setTint(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
		btn.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_ITEM_TITLE_COLOR));
	}

	public static void button(MoroButton btn, String text, View.OnClickListener listener) {
		button(btn, text);
		btn.setOnClickListener(listener);
	}

	public static void button(MoroButton btn, String text, Runnable action) {
		// The Runnable is wrapped by clickRunning, so the button gets an ordinary click listener.
		button(btn, text, clickRunning(action));
	}

	/**
	 * Runs the action when a touch ends on the view; the view shows as pressed meanwhile.
	 */
	public static View.OnTouchListener onTouchListener(final Runnable action) {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MOVE and the pointer actions of a second finger fall through unhandled,
				// so a view stays pressed while the finger slides off it, until the finger lifts.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
					v.setPressed(false);
					// The action runs only when the finger lifts inside the view's bounds; lifting
					// at x=-5 after sliding off does nothing but unpress.
					if (event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth() && event.getY() <= v.getHeight())
						action.run();
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setPressed(false);
					break;
				}
				// Returning true consumes every event, so the view's own click and long-click
				// handling never sees them.
				return true;
			}
		};
	}

	/**
	 * Fills the container with a speech bubble showing the comment count; a tap runs the action.
	 */
	public static void commentBubble(RelativeLayout container, int count, Runnable action) {
		// Old views are removed first, so styling a recycled container again still leaves a single
		// bubble.
		container.removeAllViews();
		TextView bubble = new TextView(container.getContext());
		// Negative counts show as 0; Strings.formatCount gets the number as text.
		bubble.setText(Strings.formatCount(String.valueOf(Math.max(count, 0))));
		bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		bubble.setTypeface(Typeface.DEFAULT_BOLD);
		bubble.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_ITEM_TITLE_COLOR));
		bubble.setGravity(Gravity.CENTER);
		bubble.setMinWidth(Utils.pix(32));
		bubble.setMinHeight(Utils.pix(26));
		int p = Utils.pix(6);
		bubble.setPadding(p, 0, p, 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(Utils.pix(8));
		bg.setColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
		bubble.setBackgroundDrawable(bg);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The margins reuse the 6 dip padding to inset the bubble within the container.
		lp.setMargins(p, p, p, p);
		container.addView(bubble, lp);
		// The listener goes on the container, so a tap anywhere in it runs the action, not only a
		// tap on the bubble.
		container.setOnClickListener(clickRunning(action));
	}

	// *** Windows, tabs, lists and rows

	public static void windowBackground(View window) {
		window.setBackgroundColor(ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR));
	}

	public static void tabView(TabWidget tabs) {
		tabs.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
		tabs.setStripEnabled(false);
		// setStripEnabled(false) removes the strip under the tabs, and a null divider removes the
		// lines between them.
		tabs.setDividerDrawable(null);
	}

	public static ListView listView(ListView lv, ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		// The defaults are no background image and dividers on.
		return listView(lv, adapter, listener, false, true);
	}

	public static ListView listView(ListView lv, ListAdapter adapter, AdapterView.OnItemClickListener listener, boolean hasBackground) {
		return listView(lv, adapter, listener, hasBackground, true);
	}

	/**
	 * Sets the adapter and the item listener when given (a null adapter is set later by the
	 * caller, e.g. after adding headers); without a listener, an adapter that handles item clicks
	 * gets them. With dividers, rows are parted by a thin line in the
	 * alternative text colour; otherwise the list keeps its own dividers.
	 */
	public static ListView listView(ListView lv, ListAdapter adapter, AdapterView.OnItemClickListener listener, boolean hasBackground,
			boolean dividers) {
		styleList(lv, hasBackground, dividers);
		if (adapter != null)
			lv.setAdapter(adapter);
		if (listener != null)
			lv.setOnItemClickListener(listener);
		else if (adapter instanceof AdapterView.OnItemClickListener)
			// the app's list adapters handle the clicks on their rows
			lv.setOnItemClickListener((AdapterView.OnItemClickListener) adapter);
		return lv;
	}

	public static ExpandableListView expandableListView(ExpandableListView lv, ExpandableListAdapter adapter,
			ExpandableListView.OnChildClickListener listener, boolean hasBackground, boolean dividers) {
		// The styling matches listView, but here an adapter that handles clicks is not set as the
		// listener.
		styleList(lv, hasBackground, dividers);
		if (adapter != null)
			lv.setAdapter(adapter);
		if (listener != null)
			lv.setOnChildClickListener(listener);
		return lv;
	}

	public static View listViewRow(View row, int position) {
		return listViewRow(row, position, false, null);
	}

	public static View listViewRow(View row, int position, boolean hasBackground) {
		return listViewRow(row, position, hasBackground, null);
	}

	/**
	 * Gives the row its background: the one passed, or else the themed row colour for its
	 * position (see the class comment).
	 */
	public static View listViewRow(View row, int position, boolean hasBackground, Drawable background) {
		row.setBackgroundDrawable(background != null ? background : rowBackground(position, hasBackground, true));
		return row;
	}

	public static View actionRow(View row, String text, int iconResId, int position) {
		return actionRow(row, text, iconResId, position, true);
	}

	/**
	 * Fills a row tagged with an ActionRowViewHolder: the text, and the icon in the text colour (-1
	 * for none, which hides the icon). A row without an action shows no pressed state.
	 */
	public static View actionRow(View row, String text, int iconResId, int position, boolean hasAction) {
		// Precondition: the row's tag must be an ActionRowViewHolder. Any other tag makes the cast
		// throw, and a null tag fails on the first field access.
		ActionRowViewHolder holder = (ActionRowViewHolder) row.getTag();
		if (holder.actionText != null)
			bodyText(holder.actionText, text);
		if (holder.actionIcon != null) {
			// -1 marks no icon; any other value is taken as a drawable resource, tinted in the
			// global text colour.
			if (iconResId != -1) {
				holder.actionIcon.setImageDrawable(ThemeManager.FACTORY.newColoredBitmap(iconResId, R.string.K_GLOBAL_TEXT_COLOR));
				holder.actionIcon.setVisibility(View.VISIBLE);
			} else {
				holder.actionIcon.setVisibility(View.GONE);
			}
		}
		// Whether the parent has a background comes from the holder here, whereas listViewRow
		// takes it as a parameter.
		row.setBackgroundDrawable(rowBackground(position, holder.parentHasBackground, hasAction));
		return row;
	}

	// *** Private

	private static void style(TextView tv, String text, int sizeSp, int colorRId, boolean bold) {
		tv.setText(text);
		// Sizes are in sp, so they follow the user's font size setting.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		tv.setTextColor(ThemeManager.get().getColor(colorRId));
		tv.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}

	private static void styleList(ListView lv, boolean hasBackground, boolean dividers) {
		// Over a background image the list is transparent, so the image shows through.
		int color = hasBackground ? Color.TRANSPARENT : ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR);
		lv.setBackgroundColor(color);
		// A transparent cache colour hint keeps the list from drawing a solid colour behind rows
		// while scrolling over an image.
		lv.setCacheColorHint(Color.TRANSPARENT);
		// A transparent selector means the pressed look comes only from each row's own background.
		lv.setSelector(ThemeManager.FACTORY.newTransparentDrawable());
		if (dividers) {
			int alt = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
			// Alpha 80 of 255 gives the divider about a third of the alt text colour's opacity.
			lv.setDivider(new ColorDrawable(Color.argb(80, Color.red(alt), Color.green(alt), Color.blue(alt))));
			lv.setDividerHeight(1);
		}
	}

	private static Drawable rowBackground(int position, boolean hasBackground, boolean pressable) {
		int color = ThemeManager.get().getColor(R.string.K_TABLE_BACKGROUND_COLOR);
		// Odd positions get the shade, so rows alternate starting with the plain colour at 0. A
		// negative odd position gives -1 here and stays plain.
		if (position % 2 == 1) {
			// a shade towards the middle: lighter on a dark colour, darker on a light one
			float[] hsv = new float[3];
			// hsv[2] is the HSV value, the brightness from 0 to 1, which decides the direction of
			// the shade.
			Color.colorToHSV(color, hsv);
			color = GraphicsHelper.getHsvChange(color, hsv[2] < 0.5f ? 0.04f : -0.04f);
		}
		if (!pressable)
			return new ColorDrawable(hasBackground ? Color.argb(170, Color.red(color), Color.green(color), Color.blue(color)) : color);
		// Pressable rows get a colour state list from the factory, which is also told about
		// hasBackground.
		return ThemeManager.FACTORY.newListColorStates(color, hasBackground);
	}

	private static View.OnClickListener clickRunning(final Runnable action) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action is not checked when it is wrapped; it must be non-null by the time of
				// the click.
				action.run();
			}
		};
	}
}
