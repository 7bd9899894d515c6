/*
 * Turns the launcher's footer colour from ConfigManager into drawables for the player bars: a
 * layered gradient, and state lists that switch to a darker variant while pressed. Each call reads
 * the colour again and returns new drawables, so every view gets its own instance.
 */
package net.lordarel.mediaplayer;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import net.lordarel.app_43249.R;
import net.lordarel.config.ConfigManager;
import net.lordarel.helpers.GraphicsHelper;
import net.lordarel.helpers.Utils;

/**
 * The backgrounds of the player bars, in the footer colour of the launcher.
 */
final class MediaPlayerBuilder {

	private MediaPlayerBuilder() {
	}

	private static int footerColor() {
		return ConfigManager.get().getData(R.string.K_LAUNCHER_DATA).getInt(R.string.FOOTER_RGBA);
	}

	/**
	 * The tab that sticks out of the left edge while the player is closed, rounded on its right.
	 */
	static Drawable newMediaPlayerHandle() {
		float r = Utils.pix(6);
		GradientDrawable d = new GradientDrawable();
		d.setColor(0xCC000000);
		// Radii come in x,y pairs for each corner, clockwise from top-left, so only the top-right
		// and bottom-right corners are rounded.
		d.setCornerRadii(new float[] { 0, 0, r, r, r, r, 0, 0 });
		return d;
	}

	/**
	 * The footer colour, lighter at the top with a dark line at the bottom.
	 */
	static Drawable newProTexturedBackground() {
		int color = footerColor();
		GradientDrawable base = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { GraphicsHelper.getHsvChange(color, .08f), color });
		GradientDrawable line = new GradientDrawable();
		line.setColor(GraphicsHelper.getHsvChange(color, -.15f));
		// The line layer lies under the gradient, and the gradient is inset 1 pixel from the
		// bottom, so only the last pixel row shows the darker line.
		LayerDrawable d = new LayerDrawable(new Drawable[] { line, base });
		d.setLayerInset(1, 0, 0, 0, 1);
		return d;
	}

	/**
	 * The plain footer colour, darker while pressed.
	 */
	static Drawable newProPlainBackground() {
		int color = footerColor();
		return states(plain(GraphicsHelper.getHsvChange(color, -.1f)), plain(color));
	}

	/**
	 * A slightly darker footer colour for the play button and its spinner, darker still while
	 * pressed.
	 */
	static Drawable newProMediaPlayerButtonBackground() {
		int color = GraphicsHelper.getHsvChange(footerColor(), -.05f);
		return states(plain(GraphicsHelper.getHsvChange(color, -.1f)), plain(color));
	}

	private static GradientDrawable plain(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		return d;
	}

	private static Drawable states(Drawable pressed, Drawable normal) {
		StateListDrawable states = new StateListDrawable();
		// The pressed entry must be added first, because a StateListDrawable uses the first entry
		// that matches and the empty set matches every state.
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[0], normal);
		return states;
	}
}
