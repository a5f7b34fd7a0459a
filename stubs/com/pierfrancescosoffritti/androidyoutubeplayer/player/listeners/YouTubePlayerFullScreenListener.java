// Stand-in for android-youtube-player v8 (not served by any registry): told when a YouTubePlayerView
// enters or exits full screen.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
