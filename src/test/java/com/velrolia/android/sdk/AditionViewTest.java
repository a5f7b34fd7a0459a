package com.velrolia.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.velrolia.android.sdk.dao.AdRequestDAO;
import com.velrolia.android.sdk.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** an AditionView placed as the README shows: its ad from the stand-in, an unknown content unit, a stored ad */
@RunWith(RobolectricTestRunner.class)
public class AditionViewTest {

    private static final String AD_SERVER = "http://localhost:8095/adition/100/banner?wpt=X&sid=";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Before
    public void backend() throws Exception {
        Backend.start();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** runs the view until its WebView loads a creative from LocalHTTPD (its URL) or it reports no ad (null) */
    private String show(AditionView view) throws Exception {
        activity.setContentView(view);
        view.addSDKObserver((observable, event) -> events.add(((Bundle) event).getString("eventName")));
        view.execute();
        // Robolectric's WebView loads nothing: the hidden one's reachability check gets LocalHTTPD's page title by hand
        WebView hidden = ReflectionHelpers.getField(view, "hiddenWebView");
        String check = shadowOf(hidden).getLastLoadedUrl();
        Matcher title = Pattern.compile("<title>(.*)</title>").matcher(fetch(check));
        assertTrue(title.find());
        shadowOf(hidden).getWebViewClient().onPageFinished(new WebView(activity) {
            @Override
            public String getTitle() {
                return title.group(1);
            }
        }, check);
        // one task at a time: the view's scripts (javascript: URLs) follow the creative into its WebView
        WebView web = ReflectionHelpers.getField(view, "webView");
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !events.contains("no_banner")) {
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && url.startsWith("http://127.0.0.1")) {
                return url;
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(20);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        return null;
    }

    @Test
    public void theAdOfAContentUnitLoadsWithMraidFromTheLocalServer() throws Exception {
        String creative = show(new AditionView(activity, AD_SERVER + "4711", true));
        assertTrue(events.toString(), events.contains("banner_received"));
        assertTrue(creative, creative.matches("http://127\\.0\\.0\\.1:\\d+/cache_internal/100_2001_30001_4711"));
        String html = fetch(creative);
        assertTrue(html.contains("<script type=\"text/javascript\" src=\"/mraid.js\"></script>"));
        assertTrue(html.contains("Ihre Anzeige hier"));
        assertTrue(html.contains("width: 320px; height: 50px"));
        assertTrue(fetch(creative.replaceFirst("/cache_internal/.*", "/mraid.js")).contains("window.mraid = {"));
    }

    @Test
    public void anUnknownContentUnitEndsInNoBanner() throws Exception {
        assertNull(show(new AditionView(activity, AD_SERVER + "999", true)));
        assertTrue(events.toString(), events.contains("no_banner"));
        assertFalse(events.contains("banner_received"));
    }

    /**
     * The ad request of a content unit goes to Constants.ADSERVER_HOST over https (AdRequestDAO), which no stand-in
     * answers: the view takes the ad stored for the content unit in the database instead.
     */
    @Test
    public void withoutTheAdServerTheStoredAdOfTheContentUnitIsShown() throws Exception {
        for (int answer = 0; answer < 2; answer++) { // the ad server answered twice with the same creative
            DatabaseManager.getInstance(app).storeCreative(HTTPConnection.getInstance().adRequest(app, AD_SERVER + "4711", ""),
                    new AdRequestDAO("100", "4711"));
        }
        SQLiteDatabase stored = SQLiteDatabase.openDatabase(app.getDatabasePath("adition.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(stored, "creative"));
        stored.close();
        String creative = show(new AditionView(activity, "4711", "100", true));
        assertTrue(events.toString(), events.contains("banner_received"));
        assertTrue(fetch(creative).contains("Ihre Anzeige hier"));
    }
}
