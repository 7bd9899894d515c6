/*
 * Runs the MRAID open command by passing the url parameter to the view's browser controller.
 */
package com.cyberen.sdk.ui.ads;

import java.util.Map;

class MraidCommandOpen extends MraidCommand {

    MraidCommandOpen(Map<String, String> params, MraidView view) {
        super(params, view);
    }

    @Override
    void execute() {
        String url = getStringFromParamsForKey("url");
        mView.getBrowserController().open(url);
    }
}
