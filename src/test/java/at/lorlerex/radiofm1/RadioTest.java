package at.lorlerex.radiofm1;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.PlaybackInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import at.lorlerex.radiofm1.models.RadioStation;
import at.lorlerex.radiofm1.services.MusicService;
import at.lorlerex.radiofm1.views.PlayerView;
import at.lorlerex.radiofm1.views.Top3View;
import at.vienna.android.R;
import backend.Backend;
import backend.RadioServer;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** README's host app plays a station's stream and shows its song and the top 3 of the charts; a vote */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the covers go into the session's metadata: bitmaps with pixels
@Config(shadows = {RadioTest.ShadowRoutedMediaSession.class, RadioTest.ShadowRoutedMediaController.class})
public class RadioTest {

    /** Robolectric's MediaSession drops its metadata: hand it to the controllers, as Android does; its callback gets the buttons */
    @Implements(MediaSession.class)
    public static class ShadowRoutedMediaSession extends ShadowMediaSession {
        static MediaSession.Callback callback;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            ShadowRoutedMediaSession.callback = callback;
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            ShadowRoutedMediaController.metadata = metadata;
            for (ShadowRoutedMediaController controller : ShadowRoutedMediaController.controllers) {
                controller.executeOnMetadataChanged(metadata);
            }
        }
    }

    /** ... and its MediaController has no playback info and drops the buttons: give it the local playback's, hand them to the session, as Android does */
    @Implements(MediaController.class)
    public static class ShadowRoutedMediaController extends ShadowMediaController {
        static final List<ShadowRoutedMediaController> controllers = new ArrayList<>();
        static MediaMetadata metadata;

        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            controllers.add(this);
            setMetadata(metadata);
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            setPlaybackInfo(PlaybackInfoBuilder.newBuilder().setVolumeType(MediaController.PlaybackInfo.PLAYBACK_TYPE_LOCAL)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                    .setMaxVolume(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                    .setCurrentVolume(audio.getStreamVolume(AudioManager.STREAM_MUSIC)).build());
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
            return ShadowRoutedMediaSession.callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent));
        }
    }

    /** README's example of a host app (The bundled SDKs, the radio module), as written */
    public static class HostActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout screen = new LinearLayout(this);   // this = the host's FragmentActivity, in onCreate
            screen.setOrientation(LinearLayout.VERTICAL);
            screen.addView(new PlayerView(this, null));   // the station's current song; starts MusicService and binds to it
            screen.addView(new Top3View(this, null));     // the top 3 of the charts; a tap opens the whole charts
            setContentView(screen);
            RadioStation station = new RadioStation("test", R.mipmap.bg_radio_fm1, R.mipmap.webchannel_fm1, "Test Radio", "Nur Tests",
                    "http://localhost:8095/radio/stations/test.m3u", "http://localhost:8095/radio/stations/test-current.json");
            bindService(new Intent(this, MusicService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    ((MusicService.MusicBinder) binder).getService().playRadio(station);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, BIND_AUTO_CREATE);
        }
    }

    private static final String BASE = "http://localhost:8095/radio/";
    private static final String STREAM = BASE + "streams/test.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ServiceController<MusicService> controller;
    private MusicService service;
    private ActivityController<? extends FragmentActivity> shown;

    @Before
    public void startService() throws Exception {
        Backend.start();
        ShadowRoutedMediaController.controllers.clear();
        ShadowRoutedMediaController.metadata = null;
        // Retrofit calls back on the main thread only when java.vm.name is "Dalvik" as its Platform class loads
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform", true, RadioTest.class.getClassLoader());
        System.setProperty("java.vm.name", vmName);
        // no PicassoProvider in the manifest: give Picasso its context (no memory cache: an earlier test's bitmaps)
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).memoryCache(Cache.NONE).build());
        } catch (IllegalStateException alreadySet) {
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Android's part: start the service as the presenters ask, and hand it to their bindService
        Intent intent = new Intent(app, MusicService.class).putExtra("chartsServiceUrl", app.getString(R.string.url_chart_service_base));
        controller = Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(intent));
    }

    @After
    public void stopService() throws Exception {
        service.stopPlaying();
        // let an answer still under way land on this service, not the next test's looper
        Launcher.waitFor(() -> false, 500);
        com.squareup.picasso.Target cover = ReflectionHelpers.getField(service, "mCoverTarget");
        if (cover != null) {
            Picasso.get().cancelRequest(cover);
        }
        if (shown != null) {
            shown.destroy(); // its views let go of the presenters they share with the next test's views
        }
        controller.destroy();
    }

    private FragmentActivity show(Class<? extends FragmentActivity> type) {
        shown = Robolectric.buildActivity(type).setup();
        return shown.get();
    }

    private static RadioStation station(String m3u) {
        return new RadioStation("test", R.mipmap.bg_radio_fm1, R.mipmap.webchannel_fm1, "Test Radio", "Nur Tests",
                BASE + "stations/" + m3u, BASE + "stations/test-current.json");
    }

    private int playbackState() {
        PlaybackStateCompat state = new MediaControllerCompat(app, service.getMediaSessionToken()).getPlaybackState();
        return state == null ? -1 : state.getState();
    }

    @Test
    public void theHostPlaysTheStationsStreamAndShowsItsSongAndTheTop3() throws Exception {
        ViewGroup screen = (ViewGroup) ((ViewGroup) show(HostActivity.class).findViewById(android.R.id.content)).getChildAt(0);
        PlayerView player = (PlayerView) screen.getChildAt(0);
        Top3View top3 = (Top3View) screen.getChildAt(1);

        MediaPlayer mediaPlayer = ReflectionHelpers.getField(service, "mediaPlayer");
        assertTrue(Launcher.waitFor(() -> shadowOf(mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 10000));
        assertEquals(DataSource.toDataSource(STREAM), shadowOf(mediaPlayer).getDataSource());
        Notification notification = shadowOf(notifications).getNotification(2342);
        assertEquals("Test Radio", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("android.app.Notification$MediaStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE));

        TextView title = player.findViewById(R.id.song_title);
        assertTrue(Launcher.waitFor(() -> "Ringstraße bei Nacht".equals(title.getText().toString()), 10000));
        assertEquals("Stadtlicht", ((TextView) player.findViewById(R.id.artist)).getText().toString());
        assertEquals(app.getString(R.string.next_song) + "Prater Sommer", ((TextView) player.findViewById(R.id.next_song)).getText().toString());
        assertTrue(Launcher.waitFor(() -> top3.getChildCount() == 3, 10000));
        assertEquals(List.of("Donauwalzer Remix", "Ringstraße bei Nacht", "Prater Sommer"), titles(top3));
    }

    @Test
    public void theHeadsetButtonStopsTheStationAndPlaysItAgain() throws Exception {
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(service, "mediaPlayer");
        shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as Android's player
        service.playRadio(station("test.m3u"));
        assertTrue(Launcher.waitFor(() -> shadowOf(mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 10000));
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        controller.withIntent(press).startCommand(0, 2);
        assertTrue(Launcher.waitFor(() -> playbackState() == PlaybackStateCompat.STATE_STOPPED, 10000));
        assertTrue(shadowOf(mediaPlayer).getState() != ShadowMediaPlayer.State.STARTED);
        controller.withIntent(press).startCommand(0, 3);
        assertTrue(Launcher.waitFor(() -> shadowOf(mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED, 10000));
        assertEquals(DataSource.toDataSource(STREAM), shadowOf(mediaPlayer).getDataSource());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
    }

    @Test
    public void aPlaylistWithoutStreamEndsInTheErrorPath() throws Exception {
        service.playRadio(station("silent.m3u"));
        assertTrue(Launcher.waitFor(() -> playbackState() == PlaybackStateCompat.STATE_ERROR, 10000));
        assertNull(shadowOf((MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer")).getDataSource());
        assertNull(shadowOf(notifications).getNotification(2342));
    }

    @Test
    public void theTop3ShowsTheChartsAndAVoteShowsTheAnswer() throws Exception {
        FragmentActivity activity = show(FragmentActivity.class);
        View charts = LayoutInflater.from(activity).inflate(R.layout.aufmacher_radiocharts, null);
        activity.setContentView(charts);
        Top3View top3 = charts.findViewById(R.id.top_3);
        assertTrue(Launcher.waitFor(() -> top3.getChildCount() == 3, 10000));
        assertEquals(List.of("Donauwalzer Remix", "Ringstraße bei Nacht", "Prater Sommer"), titles(top3));

        int votes = RadioServer.votes.getOrDefault(101, 0);
        top3.getChildAt(0).findViewById(R.id.vote_button).performClick();
        assertTrue(Launcher.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(votes + 1, (int) RadioServer.votes.get(101));
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).startsWith("Danke für deine Stimme! \"Donauwalzer Remix\""));
    }

    private static List<String> titles(Top3View top3) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < top3.getChildCount(); i++) {
            titles.add(((TextView) top3.getChildAt(i).findViewById(R.id.song_title)).getText().toString());
        }
        return titles;
    }
}
