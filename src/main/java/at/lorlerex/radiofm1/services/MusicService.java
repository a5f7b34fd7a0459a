/*
 * Runs an Android service that streams either a single song URL or a radio station through one
 * MediaPlayer, and mirrors what plays into a MediaSessionCompat and a media-style notification.
 * For a station, the M3U playlist is fetched through M3uInteractor and parsed to a stream URL; the
 * player prepares asynchronously, then audio focus is requested and playback starts. While a
 * station is set, now-playing info is polled every three seconds and pushed into session metadata,
 * with cover art loaded by Picasso. Stop requests from media buttons, focus loss, becoming-noisy
 * broadcasts and load failures end in gotoIdleState, which tears down playback, focus, foreground
 * state and the notification. The network service and both interactors are created in
 * onStartCommand when its intent carries chartsServiceUrl, so radio info polling relies on a start
 * with that extra.
 */
package at.lorlerex.radiofm1.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import at.lorlerex.radiofm1.handler.M3uResponseHandler;
import at.lorlerex.radiofm1.handler.RadioInfoResponseHandler;
import at.lorlerex.radiofm1.interactors.M3uInteractor;
import at.lorlerex.radiofm1.interactors.RadioInfoInteractor;
import at.lorlerex.radiofm1.models.RadioInfoResponse;
import at.lorlerex.radiofm1.models.RadioStation;
import at.lorlerex.radiofm1.models.Song;
import at.lorlerex.radiofm1.models.SongInfo;
import at.lorlerex.radiofm1.network.RadioFM1Service;
import at.lorlerex.radiofm1.network.ServiceGenerator;
import at.lorlerex.radiofm1.utils.M3UParser;
import at.lorlerex.radiofm1.utils.MediaStyleHelper;
import at.vienna.android.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own listener for audio focus, M3U and radio info responses, and MediaPlayer prepare,
 * completion and error events, so every callback reads and writes the same fields below.
 */
public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener,
        M3uResponseHandler, RadioInfoResponseHandler, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String MEDIA_SESSION_TAG = "at.lorlerex.radiofm1.MEDIA_SESSION_TAG";
    /**
     * One id is shared by notify, startForeground and cancel, so all of them address the same
     * single notification.
     */
    private static final int NOTIFICATION_ID = 2342;
    /**
     * 60000 ms, one minute, is how long the service waits while idle before it tries to stop
     * itself.
     */
    private static final int IDLE_DELAY = 60000;
    /**
     * Extra 300 ms added to a track's remaining time before the delayed stop fires, so the stop
     * lands after the end rather than just before it.
     */
    private static final int DELAYED_STOPPING_PUFFER = 300;

    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private MediaPlayer mediaPlayer;
    private MediaSessionCompat mMediaSession;
    private AudioManager mAudioManager;
    private ConnectivityManager mConnectivityManager;
    private String chartsServiceUrl;
    private RadioFM1Service mRadioFM1Service;
    private M3uInteractor mM3uInteractor;
    private RadioInfoInteractor mRadioInfoInteractor;
    private SongInfo mCurrentSongInfo;
    private Target mCoverTarget; // Picasso holds its targets weakly: keep the cover target until it is called
    private RadioStation mRadioStation;
    private Song mSong;
    private final IBinder mMusicBind = new MusicBinder();
    /**
     * A Handler built with no looper argument binds to the thread that creates the service, the
     * main thread, so the polling runnable runs there.
     */
    private Handler mSongInfoHandler = new Handler();
    /**
     * Set true by playRadio and false by playSong; stopping does not change it.
     */
    private boolean radioIsPlaying = false;

    /**
     * Stays -1 until the first onStartCommand; stopSelf(startId) only stops the service if this is
     * the latest start id.
     */
    private int mServiceStartId = -1;
    /**
     * Set true on bind and rebind; the idle stop handler refuses to stop while it is true.
     */
    private boolean mServiceInUse = false;

    /**
     * Gives same-process clients direct access to this service instance through onBind.
     */
    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    /**
     * Polls now-playing info for the current station every 3000 ms. The request needs
     * mRadioInfoInteractor, which only onStartCommand creates. The poll reposts itself even when
     * no station is set, so the chain only ends when gotoIdleState or playRadio removes it.
     */
    private final Runnable mSongInfoUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRadioStation != null) {
                mRadioInfoInteractor.requestRadioInfo(mRadioStation.getCurrentInfoUrl());
            }
            // Rescheduling happens after the request, so responses arrive through
            // onRadioInfoResponse independently of this timing.
            mSongInfoHandler.postDelayed(this, 3000);
        }
    };

    /**
     * Intercepts media button intents delivered to the session and turns them into playback
     * actions via handleMediaButton.
     */
    private MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {

        @Override
        public boolean onMediaButtonEvent(final Intent mediaButtonEvent) {
            String action = mediaButtonEvent.getAction();
            if (!Intent.ACTION_MEDIA_BUTTON.equals(action)) {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
            final KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
            final int keycode = event.getKeyCode();
            final int action2 = event.getAction();
            // Only the first key-down is acted on, so the matching key-up or a held key's repeats
            // do not toggle playback a second time.
            if (event.getRepeatCount() == 0 && action2 == KeyEvent.ACTION_DOWN) {
                handleMediaButton(keycode);
            }
            // The event is still passed to the base class; its transport callbacks such as onPlay
            // and onStop are not overridden here.
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };

    /**
     * Registered only while playing (see onPrepared) for ACTION_AUDIO_BECOMING_NOISY, which the
     * system sends when audio output is about to move to the speaker, for example when headphones
     * are unplugged.
     */
    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopPlaying();
        }
    };

    /**
     * Fires IDLE_DELAY after being scheduled; the conditions are rechecked at that moment because
     * playback or a bind may have started in the meantime.
     */
    private Handler mDelayedStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Check again on the main thread
            if (!isPlaying() && !mServiceInUse) {
                stopSelf(mServiceStartId);
            }
        }
    };

    /**
     * Used only by onCompletion to stop playback once a track's remaining time plus
     * DELAYED_STOPPING_PUFFER has passed; playSong, playRadio and gotoIdleState cancel it.
     */
    private Handler mDelayedStopPlayingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isPlaying()) {
                stopPlaying();
            }
        }
    };

    /**
     * Null-safe because onDestroy sets mediaPlayer to null and handlers may still deliver messages
     * afterwards.
     */
    private boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Gets the system services, builds the session and player, and schedules the first idle stop,
     * so a service that is created but never used stops itself after one minute.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        initMediaSession();
        initMediaPlayer();
        final Message msg = mDelayedStopHandler.obtainMessage();
        mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
    }

    /**
     * Idempotent: a second call keeps the existing player.
     */
    private void initMediaPlayer() {
        if (mediaPlayer != null) return;
        mediaPlayer = new MediaPlayer();
        // A partial wake lock keeps the CPU running during playback while the screen is off.
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
    }

    /**
     * Only stop and headset-hook keys have an effect; every other keycode falls through the switch
     * and is ignored.
     */
    private void handleMediaButton(int keycode) {
        switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                stopPlaying();
                break;
            // The headset hook toggles: if playing, it stops; otherwise it resumes the last
            // station, or else the last song, and playSong returns at once when that song is null.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (isPlaying()) {
                    stopPlaying();
                } else if (mRadioStation != null) {
                    playRadio(mRadioStation);
                } else {
                    playSong(mSong);
                }
        }
    }

    /**
     * Returns false when there is no active network or it is not connected; both play methods
     * check this before doing any work.
     */
    public boolean isOnline() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Idempotent. The flags let the session receive media buttons and transport controls, and the
     * callback routes button events to handleMediaButton.
     */
    private void initMediaSession() {
        if (mMediaSession != null) return;

        mMediaSession = new MediaSessionCompat(this, MEDIA_SESSION_TAG);
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Starts in STATE_CONNECTING with only the stop action offered, until playback or an error
        // changes the state.
        mMediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_CONNECTING, 0, 0)
                        .setActions(PlaybackStateCompat.ACTION_STOP)
                        .build()
        );
        mMediaSession.setCallback(mMediaSessionCallback);
    }

    /**
     * Sets immediate station metadata without waiting for a network cover; updateSongInfo later
     * replaces it with the current song.
     */
    private void initMetadata(RadioStation radioStation) {
        // The bitmap is decoded from mRadioStation's image resource and scaled to 400 by 400
        // without filtering; playRadio assigns mRadioStation just before calling this, so it
        // matches the parameter.
        Bitmap image = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(getResources(), mRadioStation.getImage()),
                400, 400, false);

        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
        metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, radioStation.getClaim())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, radioStation.getName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getString(R.string.empty_new_song_placeholder))
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, radioStation.getId())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, image);
        mMediaSession.setMetadata(metaBuilder.build());
    }

    /**
     * Sets text-only metadata right away; updateMetadata adds the cover once Picasso delivers it.
     */
    private void initMetadata(Song song) {
        MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
        metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtist())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, song.getStringId(this));
        mMediaSession.setMetadata(metaBuilder.build());
    }

    /**
     * Builds a fresh notification each time from the session's current state through
     * MediaStyleHelper; callers store it in mNotification and post it themselves.
     */
    private Notification updateNotification() {
        NotificationCompat.Builder builder = MediaStyleHelper.from(MusicService.this, mMediaSession);
        // The Stop button's PendingIntent carries a stop media-button event; when it arrives
        // through onStartCommand, handleIntent sends it to the session callback, which ends in
        // stopPlaying.
        builder.setSmallIcon(R.mipmap.app_icon_round)
                .addAction(new NotificationCompat.Action(R.mipmap.ic_pause, "Stop",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(MusicService.this
                                , PlaybackStateCompat.ACTION_STOP)));
        return builder.build();
    }

    /**
     * Returns silently on a null song or URL, and shows a toast and returns when offline;
     * otherwise it switches to song mode and starts the asynchronous prepare.
     */
    public void playSong(Song song) {
        if (song == null || song.getSongUrl() == null) {
            return;
        }
        if (!isOnline()) {
            showNoConnectionWarning();
            return;
        }
        // Clearing mRadioStation makes updateSongInfo ignore late radio info responses and makes
        // the headset hook resume this song instead of a station.
        radioIsPlaying = false;
        mRadioStation = null;
        mSong = song;

        // Cancels a pending delayed stop so it cannot cut off the new song.
        mDelayedStopPlayingHandler.removeCallbacksAndMessages(null);
        // Detaches the previous prepare listener so an earlier prepare that completes late cannot
        // start playback.
        stopListeningForOnPrepare();
        initMetadata(song);
        // No next-song text for songs. With an empty image URL and no station set, updateMetadata
        // returns, so the metadata from initMetadata stays.
        updateMetadata(song.getStringId(this), song.getArtist(), song.getTitle(), song.getImage()
                .getMediumUrl(), null);
        // A playing stream is stopped first and the session is marked STATE_SKIPPING_TO_NEXT until
        // the new source is prepared.
        if (mediaPlayer.isPlaying()) {
            skipToNextTrack();
        }
        mNotification = updateNotification();
        play(song.getSongUrl());
    }

    /**
     * Unlike playSong there is no null check on radioStation; the stream URL comes asynchronously
     * from the M3U request, and playback starts in onM3uResponse.
     */
    public void playRadio(RadioStation radioStation) {
        if (!isOnline()) {
            showNoConnectionWarning();
            return;
        }
        radioIsPlaying = true;
        mRadioStation = radioStation;
        // Clearing the last song info lets the first info response for the new station through the
        // duplicate check in updateSongInfo.
        mCurrentSongInfo = null;


        mDelayedStopPlayingHandler.removeCallbacksAndMessages(null);
        stopListeningForOnPrepare();
        initMetadata(radioStation);
        if (mediaPlayer.isPlaying()) {
            skipToNextTrack();
        }
        mNotification = updateNotification();
        // Removing before posting keeps exactly one polling chain running; the post makes the
        // first request immediately instead of after 3000 ms.
        mSongInfoHandler.removeCallbacks(mSongInfoUpdateRunnable);
        mSongInfoHandler.post(mSongInfoUpdateRunnable);
        // Created lazily only if onStartCommand has not already built one.
        if (mM3uInteractor == null) {
            mM3uInteractor = new M3uInteractor(mRadioFM1Service, this);
        }
        this.mM3uInteractor.requestM3u(radioStation.getStreamingUrl());
    }

    /**
     * Clearing the listener is enough to keep a pending prepareAsync from triggering onPrepared
     * and starting playback.
     */
    private void stopListeningForOnPrepare() {
        if(mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
        }
    }

    /**
     * A null URL is treated as an error. Otherwise the player is reset and prepared
     * asynchronously, and onPrepared continues the flow.
     */
    private void play(String streamingUrl) {
        if (streamingUrl == null) {
            onError();
            return;
        }
        try {
            // reset returns the player to its idle state, the only state in which setDataSource is
            // allowed, whatever it was doing before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(streamingUrl);
            // The listener must be set before prepareAsync, because preparation may complete at
            // any time after that call.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            onError();
        }
    }

    /**
     * Puts the service into the idle state first and then marks the session as errored, so the
     * error state is not overwritten by gotoIdleState.
     */
    private void onError() {
        gotoIdleState();
        setErrorMetadata();
    }

    private Map<String, String> getRequestHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "*/*");
        return headers;
    }

    /**
     * Controllers connect to the session through this token; the session exists from onCreate
     * until onDestroy.
     */
    public MediaSessionCompat.Token getMediaSessionToken() {
        return mMediaSession.getSessionToken();
    }

    /**
     * Called on every poll. Null info, song mode, and a SongInfo equal to the last one are all
     * ignored, so metadata and the notification refresh only when the track actually changes.
     */
    private void updateSongInfo(SongInfo currentSongInfo, SongInfo nextSongInfo) {
        if (currentSongInfo == null || mRadioStation == null || currentSongInfo.equals(mCurrentSongInfo)) {
            return;
        }
        mCurrentSongInfo = currentSongInfo;

        updateMetadata(mRadioStation.getId(), currentSongInfo.getArtist(),
                currentSongInfo.getTitle(), currentSongInfo.getImageUrl(),
                getNextSongString(nextSongInfo));
    }

    /**
     * Returns an empty string when there is no next song, otherwise the localized next-song prefix
     * followed directly by the next title.
     */
    private String getNextSongString(SongInfo nextSongInfo) {
        if (nextSongInfo == null) {
            return "";
        } else {
            return getString(R.string.next_song) + nextSongInfo.getTitle();
        }
    }

    /**
     * Loads a 700 by 700 cover with Picasso and, only when the bitmap arrives, replaces the
     * session metadata and reposts the notification; on failure nothing changes and the previous
     * metadata stays.
     */
    private void updateMetadata(final String mediaId, final String artist, final String title,
                                String imageUrl, final String nextSong) {
        // A null or empty URL falls back to the station's drawable; for songs there is no station,
        // so nothing is loaded.
        if (imageUrl == null || imageUrl.equals("")) {
            if (mRadioStation == null) {
                return;
            }
            int image = mRadioStation.getImage();
            // Assigning the target to mCoverTarget while passing it keeps a strong reference, so a
            // newer load replaces the reference to the older target.
            Picasso.get().load(image).resize(700, 700)
                    .into(mCoverTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
                            metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, nextSong)
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId);
                            mMediaSession.setMetadata(metaBuilder.build());

                            // The notification is rebuilt after setMetadata so it reflects the new
                            // title and cover from the session.
                            mNotification = updateNotification();
                            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
        } else {
            // Same as the fallback branch, except that the cover comes from the remote URL.
            Picasso.get().load(imageUrl).resize(700, 700)
                    .into(mCoverTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
                            metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, nextSong)
                                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap)
                                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId);
                            mMediaSession.setMetadata(metaBuilder.build());

                            mNotification = updateNotification();
                            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
        }
    }


    /**
     * Binding cancels any pending idle stop and marks the service in use, which keeps the delayed
     * stop from firing.
     */
    @Override
    public IBinder onBind(Intent intent) {
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mServiceInUse = true;
        return mMusicBind;
    }

    /**
     * Called when a client binds again after all clients unbound; it restores the in-use flag the
     * same way onBind does.
     */
    @Override
    public void onRebind(Intent intent) {
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mServiceInUse = true;
    }

    /**
     * Every start, including media button intents, posts the notification, enters the foreground,
     * remembers the start id and reschedules the idle stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mNotification = updateNotification();
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        // Becoming a foreground service keeps the process alive while the stream plays.
        startForeground(NOTIFICATION_ID, mNotification);
        mServiceStartId = startId;
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        // Passes a media-button intent to the session callback; other intents have no effect here.
        MediaButtonReceiver.handleIntent(mMediaSession, intent);
        // removeCallbacksAndMessages on the next line only clears queued messages, and this one is
        // not queued yet, so it survives and is sent.
        final Message msg = mDelayedStopHandler.obtainMessage();
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);

        // When present, this base URL rebuilds the network service and both interactors, replacing
        // any earlier ones.
        chartsServiceUrl = Utils.getStringExtra(intent, "chartsServiceUrl");
        if (chartsServiceUrl != null) {
            mRadioFM1Service = ServiceGenerator.createService(RadioFM1Service.class, chartsServiceUrl);
            mM3uInteractor = new M3uInteractor(mRadioFM1Service, this);
            mRadioInfoInteractor = new RadioInfoInteractor(mRadioFM1Service, this);
        }

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Transient and permanent loss both fully stop playback and give up focus; gain calls
     * startPlaying; other values such as duck requests are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            stopPlaying();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            startPlaying();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            stopPlaying();
        }
    }

    /**
     * The parser returns one stream URL from the playlist, or null, which is reported as an error.
     */
    @Override
    public void onM3uResponse(Reader m3uData) {
        String streamUrl = M3UParser.parseM3U(m3uData);
        if (streamUrl != null) {
            play(streamUrl);
        } else {
            onError();
        }
    }

    @Override
    public void onM3uRequestError() {
        onError();
    }

    /**
     * The toast appears and playback goes idle, but the session state is not set to error.
     */
    @Override
    public void onNoConnectionError() {
        showNoConnectionWarning();
        gotoIdleState();
    }

    private void showNoConnectionWarning() {
        Toast.makeText(MusicService.this, R.string.error_no_connection, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every poll response goes through the duplicate check in updateSongInfo.
     */
    @Override
    public void onRadioInfoResponse(RadioInfoResponse radioInfoResponse) {
        updateSongInfo(radioInfoResponse.getCurrentSongInfo(), radioInfoResponse.getNextSongInfo());
    }

    /**
     * Completion and error listeners are attached only once the player is prepared. Playback
     * starts only if audio focus is granted; otherwise the service goes idle with an error state.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        // Requests permanent focus on the music stream with this service as listener, so later
        // focus changes arrive in onAudioFocusChange.
        boolean audioFocusGranted = mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        if (audioFocusGranted) {
            registerNoisyReceiver();
            startPlaying();
        } else {
            onError();
        }

    }

    /**
     * If the player still reports playing, the stop is deferred by the remaining time plus 300 ms,
     * for example duration 180000 and position 179500 give 500 + 300 = 800 ms. A non-positive
     * remainder sends it at once; a stopped player is stopped right away.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isPlaying()) {
            final int delayMillies = mp.getDuration() - mp.getCurrentPosition();
            final Message msg = mDelayedStopPlayingHandler.obtainMessage();
            mDelayedStopPlayingHandler.sendMessageDelayed(msg,
                    delayMillies > 0 ? delayMillies + DELAYED_STOPPING_PUFFER : 0);
        } else {
            stopPlaying();
        }
    }

    /**
     * Sets the error state only. Returning false means MediaPlayer then calls onCompletion, which
     * goes on to stop playback.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setErrorMetadata();
        return false;
    }

    /**
     * Lets the session open the given activity, for example from the notification; the session is
     * created first if it does not exist.
     */
    public void setSessionActivity(Activity activity) {
        if (mMediaSession == null) {
            initMediaSession();
        }
        PendingIntent pendingIntent = createPendingIntent(activity);
        mMediaSession.setSessionActivity(pendingIntent);
    }

    /**
     * Targets the activity's own class with request code 0; FLAG_UPDATE_CURRENT updates an
     * existing matching PendingIntent instead of creating another.
     */
    private PendingIntent createPendingIntent(Activity activity) {
        return PendingIntent.getActivity(
                activity,
                0,
                new Intent(MusicService.this, activity.getClass()),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * Releases the native player and the session and drops pending idle stops, so no stop message
     * reaches a destroyed service.
     */
    @Override
    public void onDestroy() {
        mediaPlayer.release();
        mediaPlayer = null;
        mMediaSession.release();
        mMediaSession = null;
        mDelayedStopHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Returns to an idle state: playback, polling, pending stops, focus, the noisy receiver, the
     * session's active flag, foreground state and the notification are all released, and a fresh
     * one-minute idle stop is scheduled.
     */
    private void gotoIdleState() {
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mDelayedStopPlayingHandler.removeCallbacksAndMessages(null);
        // The idle stop is scheduled again here, so an idle service with no bound client stops
        // itself after IDLE_DELAY.
        final Message msg = mDelayedStopHandler.obtainMessage();
        mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
        mSongInfoHandler.removeCallbacks(mSongInfoUpdateRunnable);
        stopListeningForOnPrepare();
        stopMediaPlayer();
        unregisterNoisyReceiver();
        mAudioManager.abandonAudioFocus(this);
        mMediaSession.setActive(false);
        // Passing true also removes the foreground notification; the cancel below clears the one
        // posted through notify.
        stopForeground(true);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Called each time playback is prepared; the receiver is removed in gotoIdleState.
     */
    private void registerNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mNoisyReceiver, filter);
    }

    /**
     * Marks the session as errored with an unknown position (-1) and normal speed; no actions are
     * offered.
     */
    private void setErrorMetadata() {
        mMediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_ERROR, -1, 1)
                        .build()
        );
    }

    /**
     * Activates the session before announcing STATE_PLAYING and starts the player, then re-enters
     * the foreground with a fresh notification.
     */
    private void startPlaying() {
        mMediaSession.setActive(true);
        mMediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_PLAYING, -1, 1)
                        .setActions(PlaybackStateCompat.ACTION_STOP)
                        .build()
        );
        // Requires a prepared, paused or completed player; onPrepared calls this right after
        // preparation.
        mediaPlayer.start();

        mNotification = updateNotification();
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        startForeground(NOTIFICATION_ID, mNotification);
    }

    /**
     * Does a full idle transition and then marks the session STOPPED. This is used by the noisy
     * receiver, focus loss, the stop key and the delayed stop.
     */
    public void stopPlaying() {
        gotoIdleState();
        mMediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_STOPPED, -1, 1)
                        .build()
        );
    }

    /**
     * unregisterReceiver throws IllegalArgumentException if the receiver is not registered, which
     * happens when idling without a prior successful prepare.
     */
    private void unregisterNoisyReceiver() {
        try {
            unregisterReceiver(mNoisyReceiver);
        } catch (IllegalArgumentException e) {
            //ignore
        }
    }

    /**
     * Stops the current stream and detaches its prepare listener, then marks the session as moving
     * to the next item until the new source plays.
     */
    private void skipToNextTrack() {
        stopListeningForOnPrepare();
        stopMediaPlayer();
        mMediaSession.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, -1, 1)
                        .build()
        );
    }

    /**
     * Acts only while playing; stop followed by reset puts the player back in the idle state,
     * ready for a new data source.
     */
    private void stopMediaPlayer() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    /**
     * Reports the last mode chosen, station or song, not whether audio is currently playing.
     */
    public boolean getRadioIsPlaying() {
        return radioIsPlaying;
    }
}
