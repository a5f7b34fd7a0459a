// Stand-in for android-youtube-player v8 (not served by any registry): the controls of a
// YouTubePlayerView. The views the app adds (its mute buttons) are laid out in a row on the player view.
package com.pierfrancescosoffritti.androidyoutubeplayer.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class PlayerUIController {

    private final LinearLayout extraViewsContainer;

    private boolean customAction1Shown = false;

    public PlayerUIController(ViewGroup playerView) {
        extraViewsContainer = new LinearLayout(playerView.getContext());
        playerView.addView(extraViewsContainer);
    }

    public void addView(View view) {
        extraViewsContainer.addView(view);
    }

    public void showCustomAction1(boolean show) {
        customAction1Shown = show;
    }
}
