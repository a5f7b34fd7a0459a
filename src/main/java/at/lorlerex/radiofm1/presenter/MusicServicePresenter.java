/*
 * Base for presenters that work through MusicService. initialize starts the service if it is not
 * running and binds to it. When the binding arrives, the presenter keeps the service, builds a
 * media controller from the service's session token and passes it to the subclass through
 * onMediaControllerConnected. Until then getMediaController and getMusicService return null, which
 * the queries below treat as not playing or not radio. end unbinds only while bound.
 */
package at.lorlerex.radiofm1.presenter;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import at.lorlerex.radiofm1.services.MusicService;
import at.vienna.android.R;

abstract public class MusicServicePresenter extends Presenter {
    private Context mContext;
    private MusicService mMusicService;
    private MediaControllerCompat mMediaController;
    /**
     * Set on connect and cleared on disconnect or end; it guards unbinding.
     */
    private boolean musicIsBound;
    private ServiceConnection mMusicConnection;

    public MusicServicePresenter(Context context) {
        musicIsBound = false;
        mContext = context;

        initServiceConnection();
    }

    protected abstract void onMediaControllerConnected(MediaControllerCompat mediaController);

    /**
     * Runs on every service connection, so a reconnect creates a new controller and registers the
     * subclass callback again.
     */
    private void setupMediaController() {
        mMediaController = new MediaControllerCompat(mContext, mMusicService.getMediaSessionToken());
        onMediaControllerConnected(mMediaController);
    }

    protected MediaControllerCompat getMediaController() {
        return mMediaController;
    }

    private void initServiceConnection() {
        mMusicConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
                mMusicService = binder.getService();

                musicIsBound = true;
                setupMediaController();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The service and controller references are kept; only the bound flag is cleared.
                musicIsBound = false;
            }
        };
    }

    @Override
    public void initialize() {
        boolean isServiceRunning = serviceIsRunning(MusicService.class);
        Intent playIntent = new Intent(mContext, MusicService.class);
        // Passes the chart base URL to the service as an extra on both the start and the bind
        // intent.
        playIntent.putExtra("chartsServiceUrl", mContext.getString(R.string.url_chart_service_base));

        // An explicitly started service keeps running after unbinding, whereas binding alone with
        // BIND_AUTO_CREATE ties its life to bound clients.
        if (!isServiceRunning) {
            mContext.startService(playIntent);
        }

        mContext.bindService(playIntent, mMusicConnection, Context.BIND_AUTO_CREATE);
    }

    private boolean serviceIsRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name across all running services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void end() {
        if(!musicIsBound) return;

        mContext.unbindService(mMusicConnection);
        musicIsBound = false;
    }

    protected void sendStopIntent() {
        // Broadcasts a media-button stop key press instead of calling the service directly; only
        // the key-down event is sent.
        int keycode = PlaybackStateCompat.toKeyCode(PlaybackStateCompat.ACTION_STOP);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
        mContext.sendBroadcast(intent);
    }

    /**
     * True only while playing, buffering or skipping, and only when the current media id equals
     * the given one exactly.
     */
    public boolean isCurrentlyPlaying(String mediaId) {
        if (!isPlaying()) {
            return false;
        }

        MediaMetadataCompat metaData = getMediaController().getMetadata();

        if (metaData == null) {
            return false;
        }

        return mediaId.equals(
            metaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        );
    }

    public boolean isCurrentlyPlaying(int songId){
        if (!isPlaying()) {
            return false;
        }

        MediaMetadataCompat metaData = getMediaController().getMetadata();

        if (metaData == null) {
            return false;
        }

        // The song id is recovered from the media id; a radio id yields -1 and so never equals a
        // non-negative song id.
        int playingSong = parseSongIdFromMediaIdString(
             metaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        );

        return playingSong == songId;
    }

    /**
     * Returns -1 for a null or prefix-less id; otherwise it parses everything after the first
     * prefix.length() characters, so a five-character prefix followed by 42 gives 42. A
     * non-numeric remainder throws NumberFormatException.
     */
    public int parseSongIdFromMediaIdString(String mediaId) {
        String prefix = mContext.getString(R.string.media_id_song_prefix);
        if (mediaId == null || !mediaId.contains(prefix)) {
            return -1;
        }

        return Integer.parseInt(mediaId.substring(prefix.length()));
    }

    /**
     * Radio means the current media id lacks the song prefix; with no controller or no metadata
     * the result is false.
     */
    public boolean isRadio() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) return false;

        MediaMetadataCompat metaData = mediaController.getMetadata();
        if (metaData == null) return false;

        String mediaId = metaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        String songIdPrefix = mContext.getString(R.string.media_id_song_prefix);

        return !mediaId.contains(songIdPrefix);
    }

    public boolean isPlaying() {
        MediaControllerCompat mediaController = getMediaController();
        if (mediaController == null) return false;

        PlaybackStateCompat playbackState = mediaController.getPlaybackState();
        int state = playbackState.getState();

        // Buffering and skipping count as playing, so isCurrentlyPlaying also matches in those
        // states and a control click stops the item.
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                return true;
            default:
                return false;
        }
    }

    protected MusicService getMusicService() {
        return mMusicService;
    }

    protected boolean musicIsBound() {
        return musicIsBound;
    }
}
