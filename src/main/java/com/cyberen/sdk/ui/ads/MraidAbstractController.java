package com.cyberen.sdk.ui.ads;

/**
 * Holds the MraidView that an MRAID controller acts on.
 */
class MraidAbstractController {
    /**
     * Fixed at construction and shared by every call on this controller.
     */
    private final MraidView mView;

    MraidAbstractController(MraidView view) {
        mView = view;
    }

    public MraidView getView() {
        return mView;
    }
}
