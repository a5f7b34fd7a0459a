// Stand-in for android-youtube-player v8 (not served by any registry): the player that
// YouTubePlayerInitListener.onInitSuccess hands out, as activities.ActivityArticleDetail and
// activities.CubeActivity use it. The library's player is YouTube's web player, fetched from youtube.com,
// which cannot be reached here; so no YouTubePlayerView ever hands one out.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

public interface YouTubePlayer {

    void loadVideo(String videoId, float startSeconds);

    void play();

    void pause();

    void setVolume(int volumePercent);

    void addListener(YouTubePlayerListener listener);
}
