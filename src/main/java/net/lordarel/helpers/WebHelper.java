/*
 * Wraps an html fragment in a full page whose CSS takes its text and link colours from the theme,
 * and loads it into a WebView with no base url.
 */
package net.lordarel.helpers;

import android.graphics.Color;
import android.webkit.WebView;

import com.actionbarsherlock.R;

import java.util.Locale;

import net.lordarel.config.ThemeManager;

/**
 * Shows the html bodies of the content (descriptions, show info) in web views, in the theme's
 * text colours on a transparent page.
 */
public final class WebHelper {

	private WebHelper() {}

	/**
	 * The body as a whole page in the theme's colours; "" for an empty body.
	 */
	public static String constructWebDetail(String body) {
		if (Utils.isEmpty(body))
			return "";
		ThemeManager theme = ThemeManager.get();
		// The body is inserted as is, without escaping, so it must already be html.
		return Strings.build("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>",
				"<style type=\"text/css\">body{margin:0;padding:8px 16px;background-color:transparent;color:",
				cssColor(theme.getColor(R.string.K_GLOBAL_TEXT_COLOR)), ";font-family:sans-serif;font-size:15px;",
				"word-wrap:break-word;} a{color:", cssColor(theme.getColor(R.string.K_ALT_TEXT_COLOR)),
				";} img{max-width:100%;height:auto;}</style></head><body>", body, "</body></html>");
	}

	public static void loadWebPage(WebView webView, String html) {
		// With a null base url, relative links and image paths in the body have no site to resolve
		// against.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	private static String cssColor(int color) {
		// Locale.US keeps the decimal point a dot, so alpha 128 prints as 0.50 and never 0,50,
		// which CSS would reject.
		return String.format(Locale.US, "rgba(%d,%d,%d,%.2f)", Color.red(color), Color.green(color), Color.blue(color),
				Color.alpha(color) / 255f);
	}
}
