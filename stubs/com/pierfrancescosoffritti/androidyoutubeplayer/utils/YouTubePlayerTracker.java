// Stand-in for android-youtube-player v8 (not served by any registry): a listener that tracks where the
// player it is added to stands. No player plays here, so the position is still the start.
package com.pierfrancescosoffritti.androidyoutubeplayer.utils;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

public class YouTubePlayerTracker extends AbstractYouTubePlayerListener {

    public float getCurrentSecond() {
        return 0;
    }
}
