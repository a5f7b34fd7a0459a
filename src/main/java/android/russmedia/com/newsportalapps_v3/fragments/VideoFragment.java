/*
 * A YouTube player fragment that plays either a single video or a playlist, chosen by ID from its
 * argument bundle. newInstance stores the ID and the playlist and fullscreen_rotate flags, and
 * onInitializationSuccess reads them back. The fragment is its own OnInitializedListener. On first
 * initialization it loads the content, keeps the player so setFullscreen can drive it later, and
 * mirrors the player's fullscreen changes into the fullscreen field. Each video start logs a
 * Firebase Analytics event when the use_fb_analytics resource is true.
 */
package android.russmedia.com.newsportalapps_v3.fragments;

import android.content.Context;
import android.os.Bundle;
import android.russmedia.com.newsportalapps_v3.R;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;

public class VideoFragment extends YouTubePlayerSupportFragment implements
        YouTubePlayer.OnInitializedListener {

    private WeakReference<Context> ctx;

    /**
     * Stays null until onInitializationSuccess runs, so setFullscreen does nothing before that.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Written only by the player's fullscreen listener, so isFullscreen reports the state the
     * player last announced, not the last value passed to setFullscreen.
     */
    private Boolean fullscreen = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    public static VideoFragment newInstance(final String params, Boolean fr, boolean playlist) {
        VideoFragment fr_vid = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("id", params);
        args.putBoolean("playlist", playlist);
        args.putBoolean("fullscreen_rotate", fr);
        fr_vid.setArguments(args);
        // The new fragment is not attached yet, so getContext() returns null here and
        // mFirebaseAnalytics stays null; onVideoStarted calls init again once the fragment has a
        // context.
        fr_vid.init();
        return fr_vid;
    }

    public VideoFragment() {
    }


    public Boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Only asks the player to change mode; the field updates later through the fullscreen
     * listener. Exceptions thrown by the player are printed and dropped.
     */
    public void setFullscreen(Boolean fullscreen) {
        if (youTubePlayer != null) {
            try {
                youTubePlayer.setFullscreen(fullscreen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Any failure, including a null activity after the fragment is detached, is swallowed, so
     * calling this twice or too late has no effect.
     */
    public void destroy() {
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception e) { }
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Setup runs only on a fresh initialization; for a restored player none of the listeners
        // or loads below are installed.
        if (!wasRestored && player != null) {

            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            boolean rotate = this.getArguments().getBoolean("fullscreen_rotate");


            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean b) {
                    fullscreen = b;
                }
            });
            try {
                 // The same "id" argument is treated as a video ID or a playlist ID depending on
                 // the playlist flag; a load exception is ignored and the player is still kept
                 // below.
                 if (! this.getArguments().getBoolean("playlist")) {
                     player.loadVideo(this.getArguments().getString("id"));
                 } else {
                     player.loadPlaylist(this.getArguments().getString("id"));
                 }
            } catch (Exception e) { }

            youTubePlayer = player;

            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {}

                @Override
                public void onLoaded(String s) {}

                @Override
                public void onAdStarted() {}

                @Override
                public void onVideoStarted() {
                    // Retries the lazy analytics setup, because the call in newInstance ran before
                    // the fragment had a context.
                    if (mFirebaseAnalytics == null) {
                        init();
                    }
                    // Logs only when the fragment is attached, the resource flag allows it and the
                    // analytics instance exists.
                    if (getContext() != null &&
                            getContext().getResources().getBoolean(R.bool.use_fb_analytics) &&
                            mFirebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("playback", "");
                        mFirebaseAnalytics.logEvent(getContext().getResources().
                                getString(R.string.fb_analytics_widget_mediacenter_interaction), bundle);
                    }
                }

                @Override
                public void onVideoEnded() {
                    // Each finished video drops the player out of fullscreen.
                    player.setFullscreen(false);
                }


                @Override
                public void onError(YouTubePlayer.ErrorReason e) {
                    // On an error, a playlist skips to its next entry. With nothing left, the
                    // player is paused and released, and any exception from these calls is
                    // ignored.
                    try {
                        if (player.hasNext()) {
                            player.next();
                        } else {
                            player.pause();
                            player.release();
                        }
                    } catch (Exception e2) {}
                }
            });


            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {}
                @Override
                public void onPaused() {}
                @Override
                public void onStopped() {}
                @Override
                public void onBuffering(boolean b) {}
                @Override
                public void onSeekTo(int i) {}
            });
        }
    }

    /**
     * Leaves mFirebaseAnalytics null while detached; it is safe to call repeatedly.
     */
    private void init() {
        if (getContext()!=null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult arg1) {}

}
