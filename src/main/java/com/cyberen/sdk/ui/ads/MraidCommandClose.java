/*
 * Runs the MRAID close command by asking the view's display controller to close the ad. It reads
 * no parameters.
 */
package com.cyberen.sdk.ui.ads;

import java.util.Map;

class MraidCommandClose extends MraidCommand {

    MraidCommandClose(Map<String, String> params, MraidView view) {
        super(params, view);
    }

    @Override
    void execute() {
        mView.getDisplayController().close();
    }
}
