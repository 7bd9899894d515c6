/*
 * Finishes the activity given at construction from both dialog callbacks. One instance can
 * therefore serve as a dialog's button listener and its cancel listener, and every button index
 * and a cancel close the screen.
 */
package net.lordarel.browserscanner;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes an activity when its dialog is answered or cancelled, e.g. after telling the user that
 * the camera cannot be used.
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activityToFinish.finish();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activityToFinish.finish();
	}
}
