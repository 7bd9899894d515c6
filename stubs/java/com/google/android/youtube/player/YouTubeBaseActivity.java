// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the activity
// that hosts YouTubePlayerViews.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty here; the API's activity ties its players to the activity lifecycle.
 */
public class YouTubeBaseActivity extends Activity {
}
