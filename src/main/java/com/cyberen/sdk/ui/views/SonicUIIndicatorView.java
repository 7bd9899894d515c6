/*
 * An indicator that also opens the SDK's content navigator when tapped; it adds a click listener
 * on top of the base indicator setup.
 */
package com.cyberen.sdk.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyberen.sdk.ui.SonicUI;

public class SonicUIIndicatorView extends SonicIndicatorView implements View.OnClickListener {
    private static final String TAG = "SonicIndicatorView";
    
    public SonicUIIndicatorView(Context context) {
        super(context);
    }

    public SonicUIIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SonicUIIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * This override runs from the superclass constructors, so the click listener is in place as
     * soon as construction finishes.
     */
    @Override
    protected void configure() {
    	super.configure();
    	setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		SonicUI ui = SonicUI.get();
		ui.showContentNavigator();
	}

}
