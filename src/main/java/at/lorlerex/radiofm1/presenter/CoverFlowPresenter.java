/*
 * Drives a cover-flow view of radio stations from the music service's media session. Once the
 * service binds, the controller callback turns playback state changes into control-button, cover
 * and song-info resets, and metadata changes into song info for radio streams only. getInstance
 * hands out one shared instance and end clears it. setView must come before initialize, and the
 * service binding itself is requested by onRadioControlClicked. requestSongInfo pulls the current
 * metadata on demand.
 */
package at.lorlerex.radiofm1.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import at.lorlerex.radiofm1.models.CoverFlowSongInfo;
import at.lorlerex.radiofm1.models.RadioStation;
import at.lorlerex.radiofm1.services.MusicService;
import at.vienna.android.R;

import com.google.firebase.analytics.FirebaseAnalytics;

public class CoverFlowPresenter extends MusicServicePresenter {
    /**
     * Shared instance; null until getInstance and again after end.
     */
    private static CoverFlowPresenter mInstance;
    /**
     * Context of the first getInstance call; it is cast to Activity when starting or stopping
     * playback, so it must be one.
     */
    private Context mContext;
    private View view;
    /**
     * Fetched only when a radio station is started.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private CoverFlowPresenter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Registered on the session controller when the service connects, and also in initialize if a
     * controller already exists then.
     */
    private MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            int playerState = state.getState();
            updateAccordingToPlaybackState(playerState);
            super.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
            updateSongInfo(metadata);
        }

        @Override
        public void onAudioInfoChanged(MediaControllerCompat.PlaybackInfo info) {
            super.onAudioInfoChanged(info);
        }
    };

    private void updateAccordingToPlaybackState(int state) {
        // Updates are dropped while the view is not ready.
        if (!view.isReady()) return;

        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                view.updateControlButton();
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                view.updateControlButton();
                view.resetCover();
                view.resetSongInfo();
                break;
            // Only the song text is cleared here; the cover is left as it is.
            case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                view.resetSongInfo();
                break;
        }
    }

    private void updateSongInfo(MediaMetadataCompat metadata) {
        if (!view.isReady()) return;
        if (metadata == null) return;

        String albumString = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
        String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        // An album equal to the placeholder resource marks a song that is not known yet, and it is
        // not shown.
        boolean isEmptyFieldPlaceholder = mContext.getString(R.string.empty_new_song_placeholder).equals(albumString);

        // Song metadata, meaning a media id that carries the song prefix, is ignored; only radio
        // streams reach the view.
        if (!isRadio() || isEmptyFieldPlaceholder) return;

        String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
        Bitmap cover = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
        CoverFlowSongInfo songInfo = new CoverFlowSongInfo(mediaId, title, artist, cover);
        view.updateSongInfo(songInfo);
    }

    /**
     * Reached only from requestSongInfo; the metadata callback refreshes the song info but not the
     * cover through this method.
     */
    private void updateCover(MediaMetadataCompat metadata) {
        if (!view.isReady()) return;
        if (metadata == null) return;

        String albumString = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
        Bitmap cover = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
        boolean isEmptyFieldPlaceholder = mContext.getString(R.string.empty_new_song_placeholder).equals(albumString);

        // A missing bitmap keeps the current cover instead of blanking it.
        if (cover == null || isEmptyFieldPlaceholder) return;

        view.setCover(cover);
    }

    @Override
    protected void onMediaControllerConnected(MediaControllerCompat mediaController) {
        mediaController.registerCallback(mMediaControllerCallback);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static CoverFlowPresenter getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CoverFlowPresenter(context);
        }

        return mInstance;
    }

    public void setView(View view) {
        if (view == null) throw new IllegalArgumentException("You can't set a null view");

        this.view = view;
    }

    @Override
    public void initialize() {
        // Throws if setView was not called first.
        checkViewAlreadySetted();

        MediaControllerCompat mediaController = getMediaController();
        // Before the service connects there is no controller; in that case
        // onMediaControllerConnected registers the callback later.
        if (mediaController == null) return;

        mediaController.registerCallback(mMediaControllerCallback);
    }

    @Override
    public void end() {
        MediaControllerCompat mediaController = getMediaController();

        if (mediaController != null) {
            mediaController.unregisterCallback(mMediaControllerCallback);
        }

        // Clearing the instance makes the next getInstance build a fresh presenter with a new
        // service connection.
        mInstance = null;

        super.end();
    }

    private void checkViewAlreadySetted() {
        if (view == null) throw new IllegalArgumentException("Remember to set a view for this presenter");
    }

    public interface View extends at.lorlerex.radiofm1.views.View {
        void updateSongInfo(CoverFlowSongInfo songInfo);
        void setCover(Bitmap cover);
        void updateControlButton();
        void resetCover();
        void resetSongInfo();
    }

    /**
     * Requests the start and binding of the music service, then toggles: the station is stopped if
     * it is the one playing, otherwise it is started. bindService is asynchronous, so until the
     * first connection arrives getMusicService is null and the click has no effect.
     */
    public void onRadioControlClicked(RadioStation station) {
        super.initialize();
        if(isCurrentlyPlaying(station.getId())) {
            MusicService musicService = getMusicService();
            if (musicService == null) return;

            // The cast requires mContext to be an Activity, which becomes the session's activity.
            musicService.setSessionActivity((Activity) mContext);
            musicService.stopPlaying();
        } else {

            MusicService musicService = getMusicService();
            if (musicService == null) return;

            musicService.setSessionActivity((Activity) mContext);
            musicService.playRadio(station);
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            // The play event is logged only when the boolean resource enables analytics, with the
            // station name stored under the configured key.
            if(mContext.getResources().getBoolean(R.bool.use_fb_analytics)){
                Bundle bundle = new Bundle();
                bundle.putString(mContext.getResources().getString(R.string.fb_analytics_services_radio_play), station.getName());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        }
    }

    public void requestSongInfo() {
        MediaControllerCompat mediaController = getMediaController();
        // Nothing is pushed while stopped, so the reset cover and text stay empty.
        if(mediaController == null || mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED) return;

        MediaMetadataCompat metadata = mediaController.getMetadata();

        updateCover(metadata);
        updateSongInfo(metadata);
    }
}
