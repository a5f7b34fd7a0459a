package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListAd;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.intelligence.RMListRVAdapter;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.analytics.GoogleAnalytics;

import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionType;
import de.infonline.lib.IOLViewEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Netmetrix;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the ad slots of the lists; the page views reach the analytics (Google, Netmetrix, INFOnline, Firebase), as the settings allow */
@RunWith(RobolectricTestRunner.class)
public class AdsTrackingTest {

    private final Instrumentation android = InstrumentationRegistry.getInstrumentation();

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    private CubeActivity start() throws Exception {
        Activity activity = Launcher.launch(null);
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(activity), 20000));
        return (CubeActivity) activity;
    }

    private static RecyclerView dashboard(CubeActivity cube) {
        return cube.fragmentList.get(0).getView().findViewById(R.id.categoryListView);
    }

    private static int adPosition(RecyclerView list) {
        List<ListObject> items = ((RMListRVAdapter) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ListAd) {
                return i;
            }
        }
        return -1;
    }

    /** the app's log lines of the tag that start with the text */
    private static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(text)).count();
    }

    /** the reader pulls the dashboard down: it is read again (SwipeRefreshLayout's listener, as the pull ends in it) */
    private static void pull(CubeActivity cube) throws Exception {
        SwipeRefreshLayout swipe = cube.fragmentList.get(0).getView().findViewById(R.id.swipeContainer);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** the reader swipes to the next page of the cube; the display's frames let the pager settle */
    private static void swipe(CubeActivity cube) {
        cube.mPager.beginFakeDrag();
        cube.mPager.fakeDragBy(-0.7f * cube.mPager.getWidth());
        cube.mPager.endFakeDrag();
        View screen = cube.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(frame);
        }
    }

    @Test
    public void theDashboardsAdSlotLoadsItsAdPageAndASubscriberSeesNone() throws Exception {
        CubeActivity cube = start();
        // the first list's config brings the global ad config; the lists read after it have their ads
        assertTrue(Launcher.waitFor(() -> cube.getAdvertisement() != null, 10000));
        RecyclerView dashboard = dashboard(cube);
        pull(cube);
        assertTrue(Launcher.waitFor(() -> adPosition(dashboard) >= 0, 10000));
        dashboard.scrollToPosition(adPosition(dashboard));
        assertTrue(Launcher.waitFor(() -> dashboard.findViewWithTag("vienna_news_rectangle") != null, 5000));

        WebView slot = dashboard.findViewWithTag("vienna_news_rectangle");
        String url = "http://localhost:8095/adview?adId=vienna_news_rectangle&categoryDescription=dashboard&lat=&lon="
                + "&pagetype=article-index&glimrString=&screenWidth=320&articleID=&platform=android";
        assertEquals(url, shadowOf(slot).getLastLoadedUrl());
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("id=\"vienna_news_rectangle\"") && page.contains("data-pagetype=\"article-index\""));
        }

        // a reader whose subscription (PUR) spares the ads, as the login stored it: the next read has no ad slot
        User.saveCurrentUser(cube, new UserObject("leserin", "7", "Leserin", "leserin@vienna.at", null, null, null, null,
                true, false, false, false, null, null, null));
        pull(cube);
        assertTrue(Launcher.waitFor(() -> adPosition(dashboard) < 0, 10000));
        assertTrue(dashboard.getAdapter().getItemCount() > 0);
        assertNull(dashboard.findViewWithTag("vienna_news_rectangle"));
    }

    @Test
    public void aPageViewReachesTheAnalyticsAndNoneAfterTrackingIsSwitchedOff() throws Exception {
        CubeActivity cube = start();
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(cube).getSentHits();
        int hitsBefore = hits.size();
        int viewsBefore = Netmetrix.views.size();

        List<IOLViewEvent> oewa = IOLSession.getSessionForType(IOLSessionType.OEWA).getLoggedEvents();
        int oewaBefore = oewa.size();
        String swipeEvent = "CustomEvent logged:" + cube.getString(R.string.fb_analytics_dashboard_swipe);
        long swipesBefore = logged("FirebaseAnalytics", swipeEvent);

        swipe(cube);
        assertEquals(1, cube.get_cube_pos());
        assertTrue(Launcher.waitFor(() -> Netmetrix.views.size() > viewsBefore && hits.size() > hitsBefore && oewa.size() > oewaBefore, 10000));
        assertEquals("social", Netmetrix.views.get(viewsBefore));
        assertEquals("RedCont/Nachrichten/Social", oewa.get(oewaBefore).getCategory());
        // the app hands the swipe to Firebase Analytics; Glimr was asked for its tags (its stand-in has no server to get them from)
        assertTrue(logged("FirebaseAnalytics", swipeEvent) > swipesBefore);
        assertTrue(logged("response", "tagsUpdateError raw: -1") > 0);
        Map<String, String> hit = hits.get(hitsBefore);
        assertEquals("UA-VIENNA-1", hit.get("&tid"));
        assertEquals("/social", hit.get("&cd"));
        assertEquals("screenview", hit.get("&t"));

        // the settings (where the menu's "Einstellungen" leads): the reader switches the analytics off
        cube.navigateTo("services/settings", "nativeview", null, 0);
        android.callActivityOnPause(cube);
        Activity settings = Launcher.next();
        SwitchCompat analytics = null;
        for (View view : settings.findViewById(R.id.settings_wrapper).getTouchables()) {
            if (view instanceof SwitchCompat && settings.getString(R.string.settings_title_tracking_ga).equals(((SwitchCompat) view).getText().toString())) {
                analytics = (SwitchCompat) view;
            }
        }
        assertTrue(analytics.isChecked());
        analytics.performClick();
        assertFalse(analytics.isChecked());

        // back on the cube its page is viewed again: Netmetrix counts it, Google Analytics gets nothing
        settings.onBackPressed();
        int hitsOff = hits.size();
        android.callActivityOnResume(cube);
        assertTrue(Launcher.waitFor(() -> Netmetrix.views.size() > viewsBefore + 1, 10000));
        assertEquals(hitsOff, hits.size());
    }
}
