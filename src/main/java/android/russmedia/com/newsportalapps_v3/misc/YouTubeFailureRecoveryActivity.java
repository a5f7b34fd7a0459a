/*
 * Base activity for YouTube player screens that recovers from player initialization failures. A
 * user-recoverable failure shows the library's error dialog under request code 1. When an activity
 * result with that code comes back, the player is initialized again with the key from the yt_key
 * string resource, with this activity again as listener. Other failures show a long toast.
 * Subclasses supply the provider to reinitialize.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.R;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    private String YT_KEY;

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        YT_KEY = getResources().getString(R.string.yt_key);

        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format("Videofehler", result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        YT_KEY = getResources().getString(R.string.yt_key);

        // The result code is not checked, so closing the dialog in any way also starts a new
        // attempt, which reports back through onInitializationFailure.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            getYouTubePlayerProvider().initialize(YT_KEY, this);
        }
    }

    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
