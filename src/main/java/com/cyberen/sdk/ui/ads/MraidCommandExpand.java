/*
 * Runs the MRAID expand command. It reads the size, url and two flags from the parameters and
 * passes them to the display controller's expand, filling any missing size from the screen.
 */
package com.cyberen.sdk.ui.ads;

import java.util.Map;

class MraidCommandExpand extends MraidCommand {

    MraidCommandExpand(Map<String, String> params, MraidView view) {
        super(params, view);
    }

    @Override
    void execute() {
        int w = getIntFromParamsForKey("w");
        int h = getIntFromParamsForKey("h");
        String url = getStringFromParamsForKey("url");
        boolean shouldUseCustomClose = getBooleanFromParamsForKey("shouldUseCustomClose");
        boolean lockOrientation = getBooleanFromParamsForKey("lockOrientation");

        // A width or height of zero or below falls back to the screen size. For example, w=0 and
        // h=250 reach expand as the screen width by 250.
        if (w <= 0)
            w = mView.getDisplayController().mScreenWidth;

        if (h <= 0)
            h = mView.getDisplayController().mScreenHeight;

        mView.getDisplayController().expand(url, w, h, shouldUseCustomClose, lockOrientation);
    }
}
