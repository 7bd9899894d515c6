// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): why a player
// could not be initialised, and the dialog that lets the user put it right when that is possible.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
	/** The YouTube app, which plays the videos, is not installed. */
	SERVICE_MISSING,
	/** No developer key was given. */
	DEVELOPER_KEY_INVALID;

	public boolean isUserRecoverableError() {
		// Only SERVICE_MISSING is recoverable here; in the API, SERVICE_DISABLED and
		// SERVICE_VERSION_UPDATE_REQUIRED are recoverable too.
		return this == SERVICE_MISSING;
	}

	/**
	 * A dialog that offers to install the YouTube app; the install screen is started for a result
	 * with the request code.
	 */
	public Dialog getErrorDialog(final Activity activity, final int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Get the YouTube app to play this video.")
				.setPositiveButton("Get YouTube", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + YouTubePlayerView.YOUTUBE_PACKAGE)), requestCode);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}
}
