/*
 * Shows and hides a mini player for radio playback and keeps its song info and mute button in step
 * with the media session. The controller callback maps playing to show and stopped to hide, and
 * hides the player outright whenever the current item is not radio. Metadata changes refresh the
 * title, artist, album and cover. getInstance hands out one shared instance and end clears it;
 * setView must come before initialize, which also starts and binds the service.
 */
package at.lorlerex.radiofm1.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

public class PlayerPresenter extends MusicServicePresenter {

    private static PlayerPresenter mInstance;
    /**
     * Last non-zero volume seen when muting; 0 until the first mute.
     */
    private int mVolumeBeforeMuted;
    private Context mContext;
    private View view;

    private PlayerPresenter(Context context) {
        super(context);
        mContext = context;
    }

    private MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);

            int playbackState = state.getState();
            changePlayerVisibilityAccordingToPlaybackState(playbackState);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);

            updateSongInfo(metadata);
        }
    };

    private void changePlayerVisibilityAccordingToPlaybackState(int state) {
        // Non-radio items hide the player whatever the state.
        if (!isRadio()) {
            hidePlayer();
            return;
        }

        // Other states, such as buffering, leave visibility as it is.
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                showPlayer();
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                hidePlayer();
                break;
        }
    }

    private void updateSongInfo(MediaMetadataCompat metadata) {
        if (!view.isReady()) return;
        if(!isRadio()) return;

        // Null metadata or a failing view update throws inside the try and is discarded, leaving
        // the previous song info on screen.
        try {
            String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String album = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
            Bitmap cover = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);

            view.updateSongInfo(cover, title, artist, album);
        } catch(Exception e) {
        }
    }

    private void showPlayer() {
        if (!view.isReady()) return;

        view.showPlayer();
    }

    private void hidePlayer() {
        if (!view.isReady()) return;

        view.hidePlayer();
    }

    @Override
    protected void onMediaControllerConnected(MediaControllerCompat mediaController) {
        mediaController.registerCallback(mMediaControllerCallback);
    }

    /**
     * Re-syncs song info, visibility and the mute button from the controller's current state;
     * nothing happens for songs or before the service connects.
     */
    public void requestSongInfo() {
        MediaControllerCompat mediaController = getMediaController();
        if (!isRadio()) return;
        if(mediaController == null) return;

        MediaMetadataCompat metadata = mediaController.getMetadata();

        updateSongInfo(metadata);
        changePlayerVisibilityAccordingToPlaybackState(mediaController.getPlaybackState().getState());
        updateMuteButtonAccordingToVolume();
    }

    public static PlayerPresenter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PlayerPresenter(context);
        }

        return mInstance;
    }

    public void setView(View view) {
        if (view == null) throw new IllegalArgumentException("You can't set a null view");
        this.view = view;
    }

    @Override
    public void initialize() {
        super.initialize();
        checkViewAlreadySetted();
        MediaControllerCompat mediaController = getMediaController();
        // On the first call the binding is still pending, so the controller is null and
        // registration happens in onMediaControllerConnected instead.
        if(mediaController == null) return;

        mediaController.registerCallback(mMediaControllerCallback);
    }

    @Override
    public void end() {
        MediaControllerCompat mediaController = getMediaController();

        if (mediaController != null) {
            mediaController.unregisterCallback(mMediaControllerCallback);
        }

        mInstance = null;

        super.end();
    }

    private void checkViewAlreadySetted() {
        if(view == null) throw new IllegalArgumentException("Remember to set a view for this presenter");
    }

    public void onMuteButtonClicked() {
        MediaControllerCompat mediaController = getMediaController();
        if(mediaController == null) return;

        // Volumes come from the session's playback info, in its own steps up to getMaxVolume.
        MediaControllerCompat.PlaybackInfo playbackInfo = mediaController.getPlaybackInfo();
        int volume = playbackInfo.getCurrentVolume();
        int maxVolume = playbackInfo.getMaxVolume();

        // Muting saves the current level. Unmuting restores that level, or falls back to a third
        // of the maximum when none was saved; for example, a maximum of 15 gives 5.
        if(volume != 0) {
            mVolumeBeforeMuted = volume;
            mediaController.setVolumeTo(0, 0);
        } else {
            int volumeBeforeMute = mVolumeBeforeMuted;

            if(volumeBeforeMute == 0) {
                volumeBeforeMute = Math.round(maxVolume / 3);
            }

            mediaController.setVolumeTo(volumeBeforeMute, 0);
        }

        // The button reflects the volume read back from the controller, not the value just
        // requested.
        updateMuteButtonAccordingToVolume();
    }

    private void updateMuteButtonAccordingToVolume() {
        MediaControllerCompat mediaController = getMediaController();

        if(!view.isReady() || mediaController == null) return;

        int volume = mediaController.getPlaybackInfo().getCurrentVolume();

        if(volume == 0) {
            view.setMuteOn();
        } else {
            view.setMuteOff();
        }
    }

    public interface View extends at.lorlerex.radiofm1.views.View {
        void showPlayer();
        void hidePlayer();
        void updateSongInfo(Bitmap cover, String title, String artist, String album);
        void setMuteOn();
        void setMuteOff();
    }

    /**
     * Stops through the media-button broadcast rather than a direct service call.
     */
    public void onStopButtonClicked() {
        sendStopIntent();
    }
}
