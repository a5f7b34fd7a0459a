// Stand-in for android-youtube-player v8 (not served by any registry): the player view of
// activities.ActivityArticleDetail and activities.CubeActivity. The library plays through YouTube's web
// player, fetched from youtube.com, which cannot be reached here: initialize keeps the listener, and the
// player never gets ready, so onInitSuccess is never called. Full screen is the view's own work: it fills
// its parent and tells the full-screen listeners (a listener added twice is kept once), and on exit takes
// back its size and tells them again.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.ui.PlayerUIController;

import java.util.LinkedHashSet;
import java.util.Set;

public class YouTubePlayerView extends FrameLayout {

    private final Set<YouTubePlayerFullScreenListener> fullScreenListeners = new LinkedHashSet<>();

    private PlayerUIController playerUIController;

    private YouTubePlayerInitListener initListener;

    private boolean fullScreen = false;

    private int widthBeforeFullScreen;

    private int heightBeforeFullScreen;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(YouTubePlayerInitListener listener, boolean handleNetworkEvents) {
        initListener = listener;
    }

    public PlayerUIController getPlayerUIController() {
        if (playerUIController == null) {
            playerUIController = new PlayerUIController(this);
        }
        return playerUIController;
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        fullScreenListeners.add(listener);
    }

    public void enterFullScreen() {
        if (fullScreen) return;

        ViewGroup.LayoutParams params = getLayoutParams();
        widthBeforeFullScreen = params.width;
        heightBeforeFullScreen = params.height;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
        fullScreen = true;

        for (YouTubePlayerFullScreenListener listener : fullScreenListeners) {
            listener.onYouTubePlayerEnterFullScreen();
        }
    }

    public void exitFullScreen() {
        if (!fullScreen) return;

        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = widthBeforeFullScreen;
        params.height = heightBeforeFullScreen;
        setLayoutParams(params);
        fullScreen = false;

        for (YouTubePlayerFullScreenListener listener : fullScreenListeners) {
            listener.onYouTubePlayerExitFullScreen();
        }
    }
}
