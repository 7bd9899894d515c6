/*
 * Changes an ad view's size and view state for expand and close requests and manages a native
 * close button added to the view. expand saves the view's layout width and height before resizing
 * that same LayoutParams object, and close writes them back, so a restore depends on the expand
 * that saved them. State changes go through MraidView.setViewState, which informs the page, and
 * the close button exists exactly while its field is non-null.
 */
package com.cyberen.sdk.ui.ads;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.view.View;

/**
 * Size and state of an ad: expanding, closing and the native close button.
 */
@SuppressWarnings("deprecation")
class MraidDisplayController extends MraidAbstractController {

    /**
     * The screen, in pixels; an expand without a size takes it.
     */
    int mScreenWidth;
    int mScreenHeight;

    private ViewGroup.LayoutParams mDefaultLayoutParams;
    private int mDefaultWidth;
    private int mDefaultHeight;
    private boolean mAdWantsCustomClose;
    private ImageButton mCloseButton;

    MraidDisplayController(MraidView view) {
        super(view);
        // Screen size is read once, at construction.
        DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
    }

    /**
     * Grows the ad to w x h pixels. url, when given, is loaded into the expanded ad. Only an ad
     * in its default state expands, and only when its expansion style allows it.
     */
    void expand(String url, int w, int h, boolean shouldUseCustomClose, boolean lockOrientation) {
        final MraidView view = getView();
        if (view.getExpansionStyle() != MraidView.ExpansionStyle.ENABLED
                || view.getViewState() != MraidView.ViewState.DEFAULT) {
            return;
        }
        // The default size is saved before the same LayoutParams object is overwritten in place; a
        // view without layout params only changes state.
        mDefaultLayoutParams = view.getLayoutParams();
        if (mDefaultLayoutParams != null) {
            mDefaultWidth = mDefaultLayoutParams.width;
            mDefaultHeight = mDefaultLayoutParams.height;
            mDefaultLayoutParams.width = w;
            mDefaultLayoutParams.height = h;
            view.setLayoutParams(mDefaultLayoutParams);
        }
        view.setViewState(MraidView.ViewState.EXPANDED);
        // Called after the state becomes EXPANDED because useCustomClose shows the button only for
        // an expanded view.
        useCustomClose(shouldUseCustomClose);
        if (url != null) {
            final String page = url;
            // Loaded on a new thread because MraidView.loadUrl does its HTTP fetch on the calling
            // thread and posts the result back to the view.
            new Thread(new Runnable() {
                public void run() {
                    view.loadUrl(page);
                }
            }).start();
        }
    }

    /**
     * An expanded inline ad goes back to its default size; anything else is hidden and the
     * close listener told.
     */
    void close() {
        MraidView view = getView();
        // An expanded inline ad shrinks back and stays visible; an expanded interstitial, or an ad
        // in LOADING or DEFAULT, becomes HIDDEN and the close listener is called; an already
        // hidden ad ignores the call.
        if (view.getViewState() == MraidView.ViewState.EXPANDED
                && view.getPlacementType() == MraidView.PlacementType.INLINE) {
            if (mDefaultLayoutParams != null) {
                mDefaultLayoutParams.width = mDefaultWidth;
                mDefaultLayoutParams.height = mDefaultHeight;
                view.setLayoutParams(mDefaultLayoutParams);
            }
            view.setViewState(MraidView.ViewState.DEFAULT);
            showCloseButton(false);
        } else if (view.getViewState() != MraidView.ViewState.HIDDEN) {
            view.setViewState(MraidView.ViewState.HIDDEN);
            showCloseButton(false);
            view.notifyClosed();
        }
    }

    /**
     * With the close button AD_CONTROLLED, the native button shows on an expanded ad unless the
     * ad draws its own.
     */
    void useCustomClose(boolean shouldUseCustomClose) {
        mAdWantsCustomClose = shouldUseCustomClose;
        MraidView view = getView();
        showCloseButton(view.getViewState() == MraidView.ViewState.EXPANDED
                && view.getNativeCloseButtonStyle() == MraidView.NativeCloseButtonStyle.AD_CONTROLLED
                && !mAdWantsCustomClose);
    }

    private void showCloseButton(boolean show) {
        MraidView view = getView();
        if (show && mCloseButton == null) {
            // 50 dp in pixels, e.g. density 2.0 gives 100 px.
            int size = (int) (50 * view.getContext().getResources().getDisplayMetrics().density);
            // MATCH_PARENT and WRAP_CONTENT are negative, so those widths fall back to the screen
            // width; with width 640 and size 100 the button sits at x 540, the top right corner.
            int width = view.getLayoutParams() != null && view.getLayoutParams().width > 0
                    ? view.getLayoutParams().width : mScreenWidth;
            mCloseButton = new ImageButton(view.getContext());
            mCloseButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            mCloseButton.setBackgroundColor(0);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Pressing the native button runs the same close path as a close request from
                    // the ad.
                    close();
                }
            });
            view.addView(mCloseButton, new AbsoluteLayout.LayoutParams(size, size, width - size, 0));
        } else if (!show && mCloseButton != null) {
            view.removeView(mCloseButton);
            mCloseButton = null;
        }
    }
}
