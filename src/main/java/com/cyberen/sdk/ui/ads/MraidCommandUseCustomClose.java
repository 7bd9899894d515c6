/*
 * Runs the MRAID useCustomClose command by passing the shouldUseCustomClose parameter to the
 * display controller's useCustomClose.
 */
package com.cyberen.sdk.ui.ads;

import java.util.Map;

class MraidCommandUseCustomClose extends MraidCommand {

    MraidCommandUseCustomClose(Map<String, String> params, MraidView view) {
        super(params, view);
    }

    @Override
    void execute() {
        boolean allow = getBooleanFromParamsForKey("shouldUseCustomClose");
        mView.getDisplayController().useCustomClose(allow);
    }
}
