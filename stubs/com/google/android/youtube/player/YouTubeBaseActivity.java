// Stand-in for the YouTube Android Player API (not served by any registry): the activity the API's
// YouTubePlayerView is hosted in. The app only extends it (misc.YouTubeFailureRecoveryActivity).
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
