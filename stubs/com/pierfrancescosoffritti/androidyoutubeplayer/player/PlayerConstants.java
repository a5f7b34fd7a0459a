// Stand-in for android-youtube-player v8 (not served by any registry): the player states
// activities.CubeActivity reacts to.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

public class PlayerConstants {

    public enum PlayerState {
        PLAYING, PAUSED, ENDED
    }
}
