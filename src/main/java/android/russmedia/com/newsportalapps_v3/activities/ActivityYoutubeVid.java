/*
 * Shows a YouTube video whose id comes from the "videoid" intent extra, in a YouTubePlayerView set
 * up with the API key from resources. The activity is its own initialisation listener, and the
 * video is loaded when the player reports success.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.misc.YouTubeFailureRecoveryActivity;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class ActivityYoutubeVid extends YouTubeFailureRecoveryActivity {


    private String YT_KEY;

    private String videoid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtubevid);
        YT_KEY = getResources().getString(R.string.yt_key);

        YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.player);
        // Passing this makes onInitializationSuccess below the callback that receives the ready
        // player.
        youTubeView.initialize(YT_KEY, this);

        videoid = getIntent().getStringExtra("videoid");

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player already holds its video, so the id is loaded only on a fresh
        // initialisation.
        if (!wasRestored) {
            player.loadVideo(videoid);
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.player);
    }
}
