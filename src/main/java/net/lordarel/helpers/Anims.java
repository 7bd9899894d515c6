package net.lordarel.helpers;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.R;

public final class Anims {

	/**
	 * A clean fade in animation
	 * @return Animation fadeIn
	 */
	public static Animation newFadeIn() {
		// Each call loads its own Animation, so callers can start or change it without affecting
		// others. App.set must have run first.
		Animation anim = AnimationUtils.loadAnimation(App.get(), R.anim.fade_in);
		return anim;
	}
	
	/**
	 * A slower fade in animation
	 * @return Animation fadeIn
	 */
	public static Animation newFadeInSlow() {
		Animation anim = AnimationUtils.loadAnimation(App.get(), R.anim.fade_in_slow);
		return anim;
	}
	
	/**
	 * A clean fade out animation
	 * @return Animation fadeOut
	 */
	public static Animation newFadeOut() {
		Animation anim = AnimationUtils.loadAnimation(App.get(), R.anim.fade_out);
		return anim;
	}
}
