/*
 * Image url edits share one shape: query reads the query into an ordered map, the method edits w,
 * h or st, and build writes the map back after the part before the first '?'. When query returns
 * null, the input comes back untouched. Chained calls such as maxFitToSize parse each result
 * again, so they see the changes made before them. Building and checking moro links is plain
 * string work and never uses the query helpers.
 */
package net.lordarel.helpers;

import android.graphics.Point;

import java.util.LinkedHashMap;
import java.util.Map;

import net.lordarel.constants.MoroScaleTypes;

/**
 * Image urls of the app's server name the size and scaling of the image in their query:
 * {@code w} and {@code h} give a box in pixels and {@code st} a code of {@link MoroScaleTypes}
 * telling how the image fills it, e.g. {@code http://host/img/1.jpg?w=640&h=480&st=s}. The
 * methods here rewrite those parameters; other parameters stay as they are, and a url that is
 * empty or not http(s) is returned unchanged.
 *
 * Links inside the app are moro urls: {@code moro://<controller>?category_id=<id>&guid=<guid>}.
 */
public final class UrlUtils {

	public static final Point DEFAULT_SIZE_LIMIT = new Point(300, 300);
	public static final Point DEFAULT_SIZE_LIMIT_LARGE = new Point(800, 800);
	public static final Point BANNER_SIZE_LIMIT = new Point(640, 360);

	private static final String MORO_SCHEME = "moro://";
	private static final String W = "w", H = "h", ST = "st";

	private UrlUtils() {}

	public static boolean isMoroUrl(String url) {
		return url != null && url.startsWith(MORO_SCHEME);
	}

	/**
	 * moro://controller?category_id=..&guid=..&type=.., leaving out the empty parts.
	 */
	public static String buildMoroUrl(String controller, String categoryId, String guid, String type) {
		StringBuilder sb = new StringBuilder(MORO_SCHEME).append(controller);
		char sep = '?';
		String[][] params = { { "category_id", categoryId }, { "guid", guid }, { "type", type } };
		for (String[] param : params) {
			// A null or zero-length value is skipped, but a value of spaces is kept, because
			// length is checked without trimming.
			if (param[1] != null && param[1].length() > 0) {
				sb.append(sep).append(param[0]).append('=').append(param[1]);
				sep = '&';
			}
		}
		return sb.toString();
	}

	/**
	 * Sets the box to width x height.
	 */
	public static String changeDimensions(String url, int width, int height) {
		Map<String, String> query = query(url);
		if (query == null)
			return url;
		// Putting a key that already exists keeps its place in the LinkedHashMap, so w and h stay
		// where they were; new keys go to the end.
		query.put(W, String.valueOf(width));
		query.put(H, String.valueOf(height));
		return build(url, query);
	}

	public static String changeScaleType(String url, String scaleType) {
		Map<String, String> query = query(url);
		if (query == null)
			return url;
		query.put(ST, scaleType);
		return build(url, query);
	}

	/**
	 * Shrinks the box to at most maxWidth x maxHeight; a url without a box gets that one.
	 */
	public static String capSize(String url, int maxWidth, int maxHeight) {
		Map<String, String> query = query(url);
		if (query == null)
			return url;
		// For example, w=1000&h=200 capped at 640x480 gives w=640&h=200. A missing or non-numeric
		// w falls back to maxWidth, so the min is maxWidth itself.
		query.put(W, String.valueOf(Math.min(maxWidth, intParam(query, W, maxWidth))));
		query.put(H, String.valueOf(Math.min(maxHeight, intParam(query, H, maxHeight))));
		return build(url, query);
	}

	/**
	 * The whole image scaled to fit in width x height.
	 */
	public static String maxFitToSize(String url, int width, int height) {
		return changeScaleType(changeDimensions(url, width, height), MoroScaleTypes.SCALED_JPG);
	}

	/**
	 * The box scaled by the factor, e.g. 0.33f for a third; a url without a box is unchanged.
	 */
	public static String scalePercent(String url, float factor) {
		Map<String, String> query = query(url);
		// A present but non-numeric w or h parses as 0, so it becomes 0 here.
		if (query == null || !query.containsKey(W) || !query.containsKey(H))
			return url;
		// For example, w=640&h=480 with 0.33f gives round(211.2)=211 and round(158.4)=158.
		query.put(W, String.valueOf(Math.round(intParam(query, W, 0) * factor)));
		query.put(H, String.valueOf(Math.round(intParam(query, H, 0) * factor)));
		return build(url, query);
	}

	/**
	 * A background image: scaled to the width of the screen.
	 */
	public static String changeWidthScaledBackground(String url) {
		return scaledToScreenWidth(url, "sw");
	}

	/**
	 * A photocard frame, which has transparent parts: a PNG scaled to the width of the screen.
	 */
	public static String changeWidthScaledPhotocard(String url) {
		return scaledToScreenWidth(url, MoroScaleTypes.SCALED_WIDTH_PNG);
	}

	private static String scaledToScreenWidth(String url, String scaleType) {
		Map<String, String> query = query(url);
		if (query == null)
			return url;
		// This is the display width in pixels at call time, so it follows the current orientation.
		// h is dropped so that only the width bounds the image.
		query.put(W, String.valueOf(App.get().getResources().getDisplayMetrics().widthPixels));
		query.remove(H);
		query.put(ST, scaleType);
		return build(url, query);
	}

	private static int intParam(Map<String, String> query, String name, int fallback) {
		try {
			// parseInt throws for null, so a missing key and a name stored without '=' both get
			// the fallback.
			return Integer.parseInt(query.get(name));
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * The query parameters of an http(s) url in their order, or null for any other url.
	 */
	private static Map<String, String> query(String url) {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://")))
			return null;
		Map<String, String> params = new LinkedHashMap<String, String>();
		int q = url.indexOf('?');
		if (q >= 0) {
			// Empty pieces from "&&" or a trailing '&' are dropped. A repeated name keeps its
			// first position but takes its last value.
			for (String pair : url.substring(q + 1).split("&")) {
				if (pair.length() == 0)
					continue;
				int eq = pair.indexOf('=');
				// A bare name keeps a null value, so build writes it back without '='.
				if (eq < 0)
					params.put(pair, null);
				else
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	private static String build(String url, Map<String, String> params) {
		int q = url.indexOf('?');
		StringBuilder sb = new StringBuilder(q >= 0 ? url.substring(0, q) : url);
		char sep = '?';
		for (Map.Entry<String, String> param : params.entrySet()) {
			sb.append(sep).append(param.getKey());
			if (param.getValue() != null)
				sb.append('=').append(param.getValue());
			sep = '&';
		}
		return sb.toString();
	}
}
