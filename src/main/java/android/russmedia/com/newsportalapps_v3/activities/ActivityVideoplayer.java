/*
 * Plays a video from a URL passed in the launching intent's "video_url" extra, using a platform
 * VideoView with a MediaController for playback controls. All work happens in onCreate; the other
 * overrides satisfy the base activity and do nothing.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.net.Uri;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;
import android.widget.MediaController;
import android.widget.VideoView;

public class ActivityVideoplayer extends RMActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        String videoUrl = null;
        if (extras != null) {
            videoUrl = extras.getString("video_url");
        }
        // Without extras or without the "video_url" key the layout is never set, so the activity
        // shows no player at all.
        if (videoUrl != null) {
            setContentView(R.layout.activity_videoplayer);

            VideoView videoView = (VideoView) findViewById(R.id.videoView);

            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);

            Uri video = Uri.parse(videoUrl);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(video);

            videoView.requestFocus();
            videoView.start();
        }
    }

    @Override
    public String getTag() {
        // No tag is reported, and the navigation and API callbacks below are empty.
        return null;
    }

    @Override
    public void navigateTo(String action, String postId, String type, int position) {

    }

    @Override
    public void apiResponseReceived(String result, int resultCode) {

    }
}
