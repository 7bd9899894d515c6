/*
 * Abstract though every method here has an empty body, so it is created only through a subclass
 * that picks its callbacks.
 */
package net.lordarel.events;

import android.view.animation.Animation;

/**
 * An {@link Animation.AnimationListener} that ignores everything, for overriding only what is
 * needed.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
