/*
 * Builds a blinking alpha animation for an indicator, fading from opaque to clear in 500 ms and
 * back.
 */
package com.cyberen.sdk.ui.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class IndicatorAnimation {
	
	public static Animation fadeInAndOut() {
		Animation indicatorAnimation = new AlphaAnimation(1, 0);
		indicatorAnimation.setDuration(500);
		// Six repeats plus the first pass make seven 500 ms passes (3.5 s); with REVERSE, odd
		// passes fade out and even ones fade back in.
		indicatorAnimation.setRepeatCount(6);
		indicatorAnimation.setInterpolator(new LinearInterpolator());
		indicatorAnimation.setRepeatMode(Animation.REVERSE);
		return indicatorAnimation;
	}
}
