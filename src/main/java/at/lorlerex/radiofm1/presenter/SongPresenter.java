/*
 * Base presenter for song lists with play, stop and vote actions. The constructor builds chart and
 * voting interactors on a Retrofit service for the chart base URL, with this presenter as their
 * response handler. Voting results appear in a dialog and connection failures in a toast, while
 * chart responses are left to subclasses. A controller callback shows a stop button for the
 * playing song and resets it on stop or skip. setView must come before initialize, which starts
 * and binds the music service; end unbinds before it unregisters the callback.
 */
package at.lorlerex.radiofm1.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import at.lorlerex.radiofm1.handler.ChartsResponseHandler;
import at.lorlerex.radiofm1.handler.VotingResponseHandler;
import at.lorlerex.radiofm1.interactors.ChartsInteractor;
import at.lorlerex.radiofm1.interactors.VotingInteractor;
import at.lorlerex.radiofm1.models.Song;
import at.lorlerex.radiofm1.models.VotingResponse;
import at.lorlerex.radiofm1.network.RadioFM1Service;
import at.lorlerex.radiofm1.network.ServiceGenerator;
import at.lorlerex.radiofm1.services.MusicService;
import at.vienna.android.R;

abstract public class SongPresenter extends MusicServicePresenter implements ChartsResponseHandler, VotingResponseHandler {
    private ChartsInteractor mChartsInteractor;
    private VotingInteractor mVotingInteractor;
    /**
     * Used for dialogs, toasts and as the session activity, so it must be an Activity.
     */
    private Context mContext;
    /**
     * Separate from any subclass view field; subclasses must pass their view to setView here as
     * well.
     */
    private View view;

    public SongPresenter(Context context) {
        super(context);

        setupInteractors(context);

        mContext = context;
    }

    private void setupInteractors(Context context) {
        // Both interactors share one Retrofit service built on the chart base URL, and both report
        // back to this presenter.
        RadioFM1Service radioFM1Service = ServiceGenerator.createService(RadioFM1Service.class, context.getString(R.string.url_chart_service_base));
        mChartsInteractor = new ChartsInteractor(radioFM1Service, this);
        mVotingInteractor = new VotingInteractor(radioFM1Service, this);
    }

    /**
     * Only playback state changes drive this presenter; metadata and audio info changes are passed
     * through unchanged.
     */
    private MediaControllerCompat.Callback mMediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            int playerState = state.getState();
            updateControlButtonsAccordingToPlaybackState(playerState);
            super.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
        }

        @Override
        public void onAudioInfoChanged(MediaControllerCompat.PlaybackInfo info) {
            super.onAudioInfoChanged(info);
        }
    };

    private void updateControlButtonsAccordingToPlaybackState(int state) {
        if(!view.isReady()) return;

        switch (state) {
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                resetStopButton();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                // A radio stream shows no song stop button.
                if (isRadio()) return;
                displayStopButton();
                break;
        }
    }

    private void resetStopButton() {
        view.resetStopButton();
    }

    private void displayStopButton() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) {
            return;
        }

        MediaMetadataCompat mediaMetadataCompat = mediaController.getMetadata();

        if (mediaMetadataCompat == null) {
            return;
        }

        String mediaId = mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);

        int songId = parseSongIdFromMediaIdString(mediaId);

        // The view receives the numeric song id; for a media id without the song prefix this is
        // -1.
        view.displayStopButton(songId);
    }


    @Override
    protected void onMediaControllerConnected(MediaControllerCompat mediaController) {
        mediaController.registerCallback(mMediaControllerCallback);
    }

    public void setView(View view) {
        if(view == null) throw new IllegalArgumentException("You can't set a null view");
        this.view = view;
    }

    @Override
    public void initialize() {
        super.initialize();
        checkViewAlreadySetted();

        MediaControllerCompat mediaController = getMediaController();
        if(mediaController == null) return;

        mediaController.registerCallback(mMediaControllerCallback);
    }

    private void checkViewAlreadySetted() {
        if(view == null) throw new IllegalArgumentException("Remember to set a view for this presenter");
    }

    @Override
    public void end() {
        super.end();

        MediaControllerCompat mediaController = getMediaController();

        if (mediaController != null) {
            mediaController.unregisterCallback(mMediaControllerCallback);
        }
    }

    public void onControlButtonClicked(Song song) {
        // Toggles by song id: if this song is playing it is stopped, otherwise this song starts.
        // Before the service connects, getMusicService is null and the click does nothing.
        if(isCurrentlyPlaying(song.getId())) {
            MusicService musicService = getMusicService();
            if (musicService == null) return;

            musicService.setSessionActivity((Activity) mContext);
            musicService.stopPlaying();
        } else {
            MusicService musicService = getMusicService();
            if (musicService == null) return;

            musicService.setSessionActivity((Activity) mContext);
            musicService.playSong(song);
        }

    }

    public void onVoteButtonClicked(Song song) {
        // The interactor requests the song's vote URL, and the reply comes back through
        // onVotingResponse.
        mVotingInteractor.vote(song.getVoteUrl());
    }

    public void requestCharts() {
        mChartsInteractor.requestCharts();
    }

    /**
     * Restores the stop button for whatever is active. Unlike the callback, this does not check
     * for radio, so a radio stream passes -1 to the view.
     */
    public void requestPlayingSong() {
        MediaControllerCompat mediaController = getMediaController();
        if(mediaController == null) return;

        PlaybackStateCompat state = mediaController.getPlaybackState();
        if(state == null) return;

        int playerState = state.getState();
        if (playerState != PlaybackStateCompat.STATE_STOPPED && playerState != PlaybackStateCompat.STATE_SKIPPING_TO_NEXT) {
            displayStopButton();
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onVotingResponse(VotingResponse response) {
        // Shows the server's message text as it is, in a dialog with no buttons.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setMessage(response.getMessage()).create();
        alertDialog.show();
    }

    @Override
    public void onNoConnectionError() {
        // Reached through the response-handler interfaces when a chart or vote request has no
        // connection.
        Toast.makeText(getContext(), R.string.error_no_connection, Toast.LENGTH_SHORT).show();
    }

    public interface View extends at.lorlerex.radiofm1.views.View {
        void displayStopButton(int songId);
        void resetStopButton();
    }
}
