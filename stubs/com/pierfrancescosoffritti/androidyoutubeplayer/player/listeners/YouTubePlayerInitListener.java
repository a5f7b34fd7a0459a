// Stand-in for android-youtube-player v8 (not served by any registry): what YouTubePlayerView.initialize
// is handed; it is called once the player is ready, which never happens here (see YouTubePlayerView).
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;

public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);
}
