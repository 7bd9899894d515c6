/*
 * Reads theme values through ConfigManager by key name, turns them into colours with fallbacks,
 * and builds drawables from them in the nested Factory. Every lookup goes through value(), which
 * returns an empty string while no configuration exists, so all getters work before one is saved.
 * Colours are read anew on each call rather than cached, so drawables built after a new
 * configuration use its colours, while ones built earlier keep the old colours.
 */
package net.lordarel.config;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.actionbarsherlock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lordarel.helpers.App;
import net.lordarel.helpers.Keys;
import net.lordarel.helpers.Utils;

/**
 * Colours, background images and the drawables built from them. The theme is part of the
 * configuration's values: a colour is "#RRGGBB", "#AARRGGBB" or a decimal ARGB int, a background
 * is an image URL. Without a configuration, texts are white and everything else black.
 */
public class ThemeManager {
	public static final String TAG = ThemeManager.class.getName();

	/**
	 * Builds the themed drawables.
	 */
	public static final Factory FACTORY = new Factory();

	/**
	 * The section backgrounds, which the batch download fetches ahead.
	 */
	private static final int[] BACKGROUNDS = { R.string.K_LAUNCHER_BG, R.string.K_GRID_BG, R.string.K_MORE_BG, R.string.K_MUSIC_BG,
			R.string.K_VIDEOS_BG, R.string.K_MENUS_BG, R.string.K_TOPUSER_BG, R.string.K_WALL_BG, R.string.K_EVENTS_BG,
			R.string.K_FAVORITES_BG, R.string.K_MAILING_LIST_BG };
	/**
	 * Keys with no string resource, read by name through the package-private
	 * ConfigManager.getValue(String).
	 */
	private static final String HEADER_LOGO = "header_logo";
	private static final String HEADER_IMAGE = "header_image";
	/**
	 * Alpha of a box drawn over a background image.
	 */
	private static final int SEMI_TRANSPARENT = 170;
	/**
	 * In pixels, the unit GradientDrawable.setCornerRadius takes.
	 */
	private static final float CORNER_RADIUS = 8f;

	/**
	 * Holds no state; the singleton only gives instance access to getColor.
	 */
	private static ThemeManager instance;

	private ThemeManager() {
	}

	public static ThemeManager get() {
		if (instance == null)
			instance = new ThemeManager();
		return instance;
	}

	private static String value(String key) {
		ConfigManager confMan = ConfigManager.get();
		// A missing configuration reads as an empty value, which each caller turns into its own
		// fallback.
		return confMan == null ? "" : confMan.getValue(key);
	}

	/**
	 * The colour under the key (a K_..._COLOR resource).
	 */
	public int getColor(int rId) {
		// The resource id becomes the key string looked up in the configuration, and that same
		// string also decides the fallback.
		String key = Keys.get(rId);
		String value = value(key);
		// White for a key name containing "text", "label" or "title", black for any other; the
		// test is case-sensitive.
		int fallback = key.contains("text") || key.contains("label") || key.contains("title") ? Color.WHITE : Color.BLACK;
		if (Utils.isEmpty(value))
			return fallback;
		try {
			// A leading # goes to Color.parseColor; otherwise the text is parsed as a long and
			// cast, so "4294901760" (0xFFFF0000) becomes opaque red. Any parse failure, including
			// a malformed # value, returns the fallback.
			return value.startsWith("#") ? Color.parseColor(value) : (int) Long.parseLong(value);
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * The background image URL under the key (a K_..._BG resource); "" for none.
	 */
	public String getBackgroundUrl(int rId) {
		return value(Keys.get(rId));
	}

	public List<String> getBackgroundUrls() {
		List<String> urls = new ArrayList<String>();
		for (int rId : BACKGROUNDS) {
			String url = getBackgroundUrl(rId);
			// Skips empty entries and duplicates while keeping the first occurrence's order, so an
			// image shared by several sections is fetched once.
			if (!Utils.isEmpty(url) && !urls.contains(url))
				urls.add(url);
		}
		return urls;
	}

	public String getHeaderLogoUrl() {
		return value(HEADER_LOGO);
	}

	public String getHeaderImageUrl() {
		return value(HEADER_IMAGE);
	}

	/**
	 * The colours handed to the ticket checkout, by the names of its theme.
	 */
	public Map<String, Integer> getLiveNationTheme() {
		Map<String, Integer> theme = new HashMap<String, Integer>();
		// Each entry goes through getColor, so a missing key gets that method's white or black
		// fallback.
		theme.put("primary", getColor(R.string.K_NAVIGATION_BAR_COLOR));
		theme.put("text", getColor(R.string.K_GLOBAL_TEXT_COLOR));
		theme.put("accent", getColor(R.string.K_ALT_TEXT_COLOR));
		theme.put("background", getColor(R.string.K_TABLE_BACKGROUND_COLOR));
		return theme;
	}

	/**
	 * The rounded tab behind the selected category of a gallery; a transparent one otherwise.
	 */
	public static GradientDrawable getGalleryTabBackground(boolean selected) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.RECTANGLE);
		d.setCornerRadius(CORNER_RADIUS);
		// The colour is read at call time; a drawable built earlier keeps its old colour after the
		// configuration changes.
		d.setColor(selected ? get().getColor(R.string.K_NAVIGATION_BAR_COLOR) : Color.TRANSPARENT);
		return d;
	}

	private static int withAlpha(int color, int alpha) {
		// Keeps the colour's RGB and replaces its alpha; for example, opaque red with alpha 170
		// becomes 0xAAFF0000.
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	public static class Factory {

		private Factory() {
		}

		public Drawable newTransparentDrawable() {
			return new ColorDrawable(Color.TRANSPARENT);
		}

		/**
		 * The table background, letting a background image show through.
		 */
		public Drawable newSemiTransparentDrawable() {
			// Same fill as the media box, but square and without a pressed state.
			return new ColorDrawable(withAlpha(get().getColor(R.string.K_TABLE_BACKGROUND_COLOR), SEMI_TRANSPARENT));
		}

		public Drawable newMediaBox() {
			return newMediaBox(false);
		}

		/**
		 * A rounded box in the table background colour; a clickable one shows the navigation bar
		 * colour while pressed.
		 */
		public Drawable newMediaBox(boolean clickable) {
			GradientDrawable normal = box(withAlpha(get().getColor(R.string.K_TABLE_BACKGROUND_COLOR), SEMI_TRANSPARENT));
			if (!clickable)
				return normal;
			StateListDrawable states = new StateListDrawable();
			// The pressed state must be added before the empty state set, which matches every
			// state. StateListDrawable picks the first match, so in the other order the pressed
			// box would never show.
			states.addState(new int[] { android.R.attr.state_pressed }, box(get().getColor(R.string.K_NAVIGATION_BAR_COLOR)));
			states.addState(new int[0], normal);
			return states;
		}

		/**
		 * Dark at the bottom, clear at the top, for a title over a picture.
		 */
		public Drawable newMediaTitleBackground() {
			// 0xCC000000 is black at alpha 204 of 255, fading to fully transparent toward the top.
			return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xCC000000, Color.TRANSPARENT });
		}

		/**
		 * A box whose upper half is lighter than its lower half; rounded or square.
		 */
		public LayerDrawable newTwoToneBox(boolean rounded) {
			int color = get().getColor(R.string.K_TABLE_BACKGROUND_COLOR);
			GradientDrawable bottom = new GradientDrawable();
			bottom.setColor(withAlpha(color, SEMI_TRANSPARENT));
			// White at alpha 0x33 (51) fading toward the bottom; LayerDrawable draws later layers
			// on top, so this sheen lies over the fill.
			GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x33FFFFFF, Color.TRANSPARENT });
			if (rounded) {
				bottom.setCornerRadius(CORNER_RADIUS);
				top.setCornerRadius(CORNER_RADIUS);
			}
			return new LayerDrawable(new Drawable[] { bottom, top });
		}

		/**
		 * The navigation bar colour at the given alpha, lighter while pressed.
		 */
		public Drawable newNavigationButtonStates(int alpha, boolean rounded) {
			int color = get().getColor(R.string.K_NAVIGATION_BAR_COLOR);
			GradientDrawable normal = new GradientDrawable();
			// Both states use the same alpha; on press only the RGB changes, from the navigation
			// bar colour to the alt text colour.
			normal.setColor(withAlpha(color, alpha));
			GradientDrawable pressed = new GradientDrawable();
			pressed.setColor(withAlpha(get().getColor(R.string.K_ALT_TEXT_COLOR), alpha));
			if (rounded) {
				normal.setCornerRadius(CORNER_RADIUS);
				pressed.setCornerRadius(CORNER_RADIUS);
			}
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed }, pressed);
			states.addState(new int[0], normal);
			return states;
		}

		/**
		 * A list row of the given colour, opaque or semi-transparent, in the navigation bar
		 * colour while pressed.
		 */
		public Drawable newListColorStates(int color, boolean semiTransparent) {
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(get().getColor(R.string.K_NAVIGATION_BAR_COLOR)));
			// Unlike the other Factory methods, color is a colour value, not a key.
			states.addState(new int[0], new ColorDrawable(semiTransparent ? withAlpha(color, SEMI_TRANSPARENT) : color));
			return states;
		}

		/**
		 * The colour under the key, half transparent while pressed.
		 */
		public ColorStateList newTextColorStates(int colorRId) {
			int color = get().getColor(colorRId);
			// Pressed uses alpha 128, about half; the empty set matches every state, so it must
			// come last.
			return new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} }, new int[] { withAlpha(color, 128), color });
		}

		/**
		 * The drawable resource painted in the colour under the key.
		 */
		public Drawable newColoredBitmap(int drawableResId, int colorRId) {
			return tinted(drawableResId, get().getColor(colorRId));
		}

		/**
		 * An action bar icon in the colour of the navigation item titles.
		 */
		public Drawable newActionBarIcon(int drawableResId) {
			return tinted(drawableResId, get().getColor(R.string.K_NAVIGATION_ITEM_TITLE_COLOR));
		}

		private Drawable tinted(int drawableResId, int color) {
			// mutate() gives this drawable its own state, so the colour filter does not tint other
			// uses of the same resource.
			Drawable d = App.get().getResources().getDrawable(drawableResId).mutate();
			// SRC_IN keeps the image's alpha and fills its shape with the colour, so any drawable
			// becomes a one-colour silhouette.
			d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			return d;
		}

		private GradientDrawable box(int color) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.RECTANGLE);
			d.setCornerRadius(CORNER_RADIUS);
			d.setColor(color);
			return d;
		}
	}
}
