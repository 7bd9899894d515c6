/*
 * Wraps either a view Animation or an AnimationDrawable behind one start/stop pair for an
 * ImageView. The constructor classifies the object once into the type tag, and start and stop
 * dispatch on that tag. Any other object leaves the tag at NONE, so both calls then do nothing.
 */
package com.cyberen.sdk.ui.anim;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.widget.ImageView;

public class AnimationWrapper {
	
	private Object animation = null;
	private ImageView imageView = null;
	/**
	 * Stays NONE unless setAnimType matches one of the two supported classes.
	 */
	private String type = NONE;
	private static final String NONE = "AnimationAdapter::NONE";
	private static final String ANIMATION_DRAWABLE = "AnimationAdapter::ANIMATION_DRAWABLE";
	private static final String ANIMATION = "AnimationAdapter::ANIMATION";
	private Animation.AnimationListener animListener = null;
	
	public AnimationWrapper(Object animation, ImageView imageView)
	{
		this.animation = animation;
		this.imageView = imageView;
		setAnimType();
		setupListener();
	}
	
	private void setAnimType()
	{
		if (animation instanceof AnimationDrawable)
		{
			this.type = ANIMATION_DRAWABLE;
		}
		else if (animation instanceof Animation)
		{
			this.type = ANIMATION;
		}
	}
	
	private void setupListener()
	{
		// All three callbacks are empty; the listener is attached only when the wrapped object is
		// an Animation.
		animListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationStart(Animation a) {
			}
        	
        };
        
        if (this.type == ANIMATION)
        {
        	((Animation)animation).setAnimationListener(animListener);
        }
        else if (animation instanceof Animation)
        {
        }
	}
	
	public void start()
	{
		if (this.type.equals(ANIMATION))
		{
			imageView.startAnimation((Animation)this.animation);
		}
		else if (this.type.equals(ANIMATION_DRAWABLE))
		{
			// The drawable is put on the view before start so its frames are shown in this
			// ImageView.
			imageView.setImageDrawable((AnimationDrawable)this.animation);
			((AnimationDrawable)this.animation).start();
		}
	}
	
	public void stop()
	{
		if (this.type.equals(ANIMATION))
		{
			// clearAnimation detaches the running Animation from the view, which ends it.
			imageView.clearAnimation();
		}
		else if (this.type.equals(ANIMATION_DRAWABLE))
		{
			((AnimationDrawable)this.animation).stop();
		}
	}
}
