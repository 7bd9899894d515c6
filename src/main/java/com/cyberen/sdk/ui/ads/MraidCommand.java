package com.cyberen.sdk.ui.ads;

import java.util.Map;

/**
 * One call from the ad's page (mraid://<name>?<params>), run on the view it came from.
 */
abstract class MraidCommand {

    protected final Map<String, String> mParams;
    protected final MraidView mView;

    MraidCommand(Map<String, String> params, MraidView view) {
        mParams = params;
        mView = view;
    }

    abstract void execute();

    /**
     * -1 when the parameter is missing or not a number.
     */
    protected int getIntFromParamsForKey(String key) {
        try {
            // parseInt throws NumberFormatException on null too, so a missing key and text like
            // "abc" both give -1.
            return Integer.parseInt(mParams.get(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    protected String getStringFromParamsForKey(String key) {
        return mParams.get(key);
    }

    protected boolean getBooleanFromParamsForKey(String key) {
        // Only the exact lowercase text "true" is true; "TRUE", "1" or a missing key give false.
        return "true".equals(mParams.get(key));
    }
}
