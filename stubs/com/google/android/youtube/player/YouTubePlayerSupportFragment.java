// Stand-in for the YouTube Android Player API (not served by any registry): the player fragment that
// fragments.VideoFragment extends (an androidx Fragment, as misc.MediaCenterAdapter puts it in with an
// androidx FragmentTransaction). The YouTube service it plays through is not on this device, so
// initialize reports SERVICE_MISSING to the listener instead of handing out a player.
package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public YouTubePlayerSupportFragment() {
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING);
    }
}
