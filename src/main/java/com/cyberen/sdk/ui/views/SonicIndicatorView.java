/*
 * Shows a signal indicator image and briefly flashes it each time a "signal heard" broadcast
 * arrives while the view is attached. configure runs from every constructor and loads the "on"
 * drawable by name through SonicResources, after checking that all three indicator drawables
 * exist. flash starts a fade animation only when none is running; the animation listener clears
 * the running marker when it ends. Subclasses can override configure to add setup on top of it.
 */
package com.cyberen.sdk.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.cyberen.sdk.core.internal.util.Log;
import com.cyberen.sdk.ui.anim.IndicatorAnimation;
import com.cyberen.sdk.ui.internal.SonicResources;
import com.cyberen.sdk.ui.internal.SonicUIInternal;

public class SonicIndicatorView extends ImageView {
	private static final String TAG = "SonicIndicatorView";

	private static final String DRAWABLE_INDICATOR_OFF = "sonic_indicator_off";
	private static final String DRAWABLE_INDICATOR_ON = "sonic_indicator_on";
	private static final String DRAWABLE_INDICATOR_PRESSED = "sonic_indicator_pressed";
	
	private final Context mContext;
	private Drawable mDrawableOn = null;
    private Animation mAnimation = null;

	private BroadcastReceiver mSignalReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			flash();
		}
	};

	
	public SonicIndicatorView(Context context) {
		super(context);
		mContext = context;
		configure();
	}

	public SonicIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		configure();
	}

	public SonicIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		configure();
	}

	/**
	 * configure runs inside the constructors, so an override in a subclass runs before that
	 * subclass's own field initializers. The null check means the drawable is set only once per
	 * instance.
	 */
	protected void configure() {
        Log.d(TAG, "configure() ");
		if( mDrawableOn==null) {
			SonicResources resources = SonicUIInternal.getInternal().getResources();
			resources.confirmResourcesExist(DRAWABLE_INDICATOR_OFF, DRAWABLE_INDICATOR_ON, DRAWABLE_INDICATOR_PRESSED);
			// Although three names are confirmed, only the "on" drawable is resolved and displayed
			// here.
			mDrawableOn = getResources().getDrawable(resources.getResourceDrawable(DRAWABLE_INDICATOR_ON));
			setImageDrawable(mDrawableOn);
		}
	}

	public void flash() {
        // mAnimation doubles as the running flag. A second flash during a fade is dropped, not
        // queued.
        if (mAnimation != null) {
            Log.v(TAG, "Already flashing");
            return;
        }
        mAnimation = IndicatorAnimation.fadeInAndOut();
        mAnimation.setAnimationListener(mFlashListener);
        startAnimation(mAnimation);
    }
    
    public boolean isFlashing() {
        return (mAnimation != null);
    } 
    
    private Animation.AnimationListener mFlashListener = new Animation.AnimationListener() {
        @Override 
        public void onAnimationStart(Animation animation) {
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
        	Log.v(TAG, "Animation ended");
            // Clearing the reference here is what lets the next flash start.
            mAnimation = null;
        }
    };
	
	/**
	 * The receiver is active only while the view is attached to a window. From Android 13 on,
	 * RECEIVER_NOT_EXPORTED restricts it to broadcasts from this app.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyberen.sdk.ACTION_SIGNAL_HEARD_INTENT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mSignalReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mSignalReceiver, filter);
        }
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mContext.unregisterReceiver(mSignalReceiver);
	}
}
