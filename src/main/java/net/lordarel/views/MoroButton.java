/*
 * Turns one colour into a themed button background: init sets centred white text and side padding,
 * then hands the theme's navigation bar colour to setTint. setTint builds a state list of three
 * rounded boxes from that colour: normal, pressed and disabled. It can be called again later to
 * recolour the button, and each call replaces the whole background.
 */
package net.lordarel.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import net.lordarel.app_43249.R;
import net.lordarel.config.ThemeManager;

/**
 * The app's button: a rounded box in one colour (the tint, at first the theme's navigation bar
 * colour), darker while pressed and faded while disabled, with white text.
 */
public class MoroButton extends Button {

	public MoroButton(Context context) {
		super(context);
		init();
	}

	public MoroButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		// 10dp of padding on the left and right, so 20 px at density 2; the vertical padding is
		// zero, so the layout alone sets the height.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setTint(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
	}

	/**
	 * @param color the button's colour, as 0xAARRGGBB
	 */
	@SuppressWarnings("deprecation")
	public void setTint(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// The pressed colour keeps the hue and saturation but takes 70% of the brightness, so a
		// value of 1.0 becomes 0.7.
		hsv[2] *= 0.7f;
		int pressed = Color.HSVToColor(Color.alpha(color), hsv);
		// Keeps the RGB bits and halves the alpha, so 0xFF becomes 0x7F and the disabled box is
		// about half see-through.
		int disabled = (color & 0x00ffffff) | ((Color.alpha(color) / 2) << 24);

		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable uses the first set that matches, so the disabled check must come
		// before the pressed one, and the empty set goes last to catch every other state.
		states.addState(new int[] { -android.R.attr.state_enabled }, box(disabled));
		states.addState(new int[] { android.R.attr.state_pressed }, box(pressed));
		states.addState(new int[] {}, box(color));
		setBackgroundDrawable(states);
	}

	private GradientDrawable box(int color) {
		GradientDrawable box = new GradientDrawable();
		box.setShape(GradientDrawable.RECTANGLE);
		// Corners of 5dp, turned into pixels with the screen density.
		box.setCornerRadius(5 * getResources().getDisplayMetrics().density);
		box.setColor(color);
		return box;
	}
}
