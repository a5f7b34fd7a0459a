package android.russmedia.com.newsportalapps_v3;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.russmedia.com.newsportalapps_v3.activities.ActivityCategory;
import android.russmedia.com.newsportalapps_v3.activities.ActivityExtWebview;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLogin;
import android.russmedia.com.newsportalapps_v3.activities.ActivityMenu;
import android.russmedia.com.newsportalapps_v3.activities.ActivityPopup;
import android.russmedia.com.newsportalapps_v3.activities.ActivityPrivacyDialog;
import android.russmedia.com.newsportalapps_v3.activities.ActivityService;
import android.russmedia.com.newsportalapps_v3.activities.ActivityUser;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.caching.JsonCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.PushWoosh;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.russmedia.debugconsole.ConsoleService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.Backend;
import backend.Townships;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** the menu and router, the menu's search and locate, deep links, web screens, the developer console */
@RunWith(RobolectricTestRunner.class)
public class MenuRouterTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    /** lets the time pass for the main looper and the network threads */
    private static void settle(long millis) throws InterruptedException {
        Launcher.waitFor(() -> false, millis);
    }

    private CubeActivity start() throws Exception {
        CubeActivity cube = (CubeActivity) Launcher.launch(null);
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(cube), 20000));
        return cube;
    }

    /** taps the menu button of the page shown */
    private ActivityMenu openMenu(CubeActivity cube) throws Exception {
        View button = cube.getSupportActionBar().getCustomView().findViewById(R.id.navbar_menu);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        return (ActivityMenu) Launcher.next();
    }

    /** taps the menu entry with the title; the menu returns its result to the cube, which resumes */
    private void tap(CubeActivity cube, ActivityMenu menu, String title) {
        ListView list = menu.findViewById(R.id.menu_items);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.link_text);
            if (text == null) text = list.getChildAt(i).findViewById(R.id.locate_text);
            if (text != null && title.equals(text.getText().toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                assertTrue(menu.isFinishing());
                shadowOf(cube).receiveResult(menu.getIntent(),
                        shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(cube);
                return;
            }
        }
        throw new AssertionError(title + " not in " + Launcher.screenTexts(list));
    }

    @Test
    public void menuEntriesOpenWhatTheyName() throws Exception {
        CubeActivity cube = start();
        ActivityMenu menu = openMenu(cube);
        settle(100);
        tap(cube, menu, "Impressum");
        Activity web = Launcher.next();
        assertTrue(String.valueOf(web), web instanceof ActivityExtWebview);
        assertTrue(page(web, R.id.ext_webview).startsWith("http://localhost:8095/web/impressum.html <html>"));

        menu = openMenu(cube);
        settle(100);
        tap(cube, menu, "Wien");
        Activity list = Launcher.next();
        assertTrue(String.valueOf(list), list instanceof ActivityCategory);
        assertTrue(Launcher.waitFor(() -> shows(list, "Stadthalle: Konzertreihe im Winter"), 10000));

        menu = openMenu(cube);
        settle(100);
        tap(cube, menu, "Wetter");
        settle(100);
        assertEquals(3, cube.get_cube_pos());
        ActivityMenu weather = openMenu(cube);
        ((EditText) weather.findViewById(R.id.search_view)).setText("Bad");
        assertTrue(Launcher.waitFor(() -> shows(weather, "Baden"), 10000));

        cube.showCubePos(1);
        settle(100);
        assertTrue(shows(openMenu(cube), "Social News"));
    }

    /** the device's geocoder: the place of the device's position */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static Address place;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(place);
        }
    }

    private boolean shows(Activity activity, String text) {
        return Launcher.screenTexts(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void searchPicksAndLocateReloadTheTownshipPage() throws Exception {
        Townships.searched.clear();
        CubeActivity cube = start();
        cube.showCubePos(2);
        assertTrue(Launcher.waitFor(() -> shows(cube, "Gemeinde Wien: Gemeinderat tagt am Mittwoch"), 10000));

        ActivityMenu menu = openMenu(cube);
        settle(100);
        ((EditText) menu.findViewById(R.id.search_view)).setText("Sc");
        assertTrue(Launcher.waitFor(() -> shows(menu, "Schwarzau am Steinfeld"), 10000));
        assertEquals(List.of("Sc"), Townships.searched);
        tap(cube, menu, "Schwechat");
        assertTrue(Launcher.waitFor(() -> shows(cube, "Schwechat: Adventmarkt am Hauptplatz"), 10000));

        ActivityMenu again = openMenu(cube);
        settle(100);
        ((EditText) again.findViewById(R.id.search_view)).setText("S");
        settle(500);
        assertEquals(List.of("Sc"), Townships.searched);
        assertTrue(shows(again, "Schwechat"));  // the last searches
        ((EditText) again.findViewById(R.id.search_view)).setText("");
        settle(100);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceGeocoder.place = new Address(Locale.GERMAN);
        DeviceGeocoder.place.setLocality("Mödling");
        DeviceGeocoder.place.setCountryCode("AT");
        tap(cube, again, "Meine Gemeinde finden");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.2082);
        location.setLongitude(16.3738);
        shadowOf((LocationManager) cube.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        assertTrue(Launcher.waitFor(() -> shows(cube, "Mödling: Adventmarkt im Schrannenhof"), 10000));
        assertFalse(shows(cube, "Schwechat: Adventmarkt am Hauptplatz"));
    }

    /** the page the web view of the activity loaded, as the stand-in serves it */
    private String page(Activity activity, int webView) throws Exception {
        String url = shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return url + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private Intent link(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void linksOpenWhatTheyName() throws Exception {
        SharedPreferencesCache.putBoolean(RuntimeEnvironment.getApplication(), "first_open", false);
        // an unknown link of the app's scheme: the app stays on its first page and hands no other app the name
        CubeActivity cube = (CubeActivity) Launcher.launch(Uri.parse("viennaat://gibtsnicht"));
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(cube), 20000));
        assertEquals(0, cube.get_cube_pos());
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started), "gibtsnicht".equals(started.getDataString()));
        }

        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(cube, link("viennaat://webview/http://localhost:8095/web/aktion.html"));
        Activity web = Launcher.next();
        assertTrue(web instanceof ActivityExtWebview);
        assertTrue(page(web, R.id.ext_webview).startsWith("http://localhost:8095/web/aktion.html?noheader=1 <html>"));

        // a township link shows the township on the gemeinde page
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(cube, link("https://www.vienna.at/gemeinde/moedling"));
        assertTrue(Launcher.waitFor(() -> cube.get_cube_pos() == 2 && shows(cube, "Mödling: Adventmarkt im Schrannenhof"), 10000));

        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(cube, link("https://www.vienna.at/news/wien"));
        Activity list = Launcher.next();
        assertTrue(list instanceof ActivityCategory);
        assertTrue(Launcher.waitFor(() -> shows(list, "Wien: Eislaufverein öffnet am Wochenende"), 10000));

        // unknown links: a name goes to the router (here a cube page), any other page of the web host opens in the browser
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(cube, link("viennaat://wetter"));
        settle(100);
        assertEquals(3, cube.get_cube_pos());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(cube, link("https://www.vienna.at/irgendwas/seite"));
        web = Launcher.next();
        assertEquals("https://www.vienna.at/irgendwas/seite?noheader=1", shadowOf((WebView) web.findViewById(R.id.ext_webview)).getLastLoadedUrl());

        // account links: login, password reset with its token
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(cube, link("https://www.vienna.at/#signon"));
        assertEquals(ActivityLogin.class.getName(), shadowOf(cube).getNextStartedActivity().getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(cube, link("https://www.vienna.at/#reset?h=abc123"));
        Intent reset = shadowOf(cube).getNextStartedActivity();
        assertEquals(ActivityUser.class.getName() + " abc123", reset.getComponent().getClassName() + " " + reset.getStringExtra("resetToken"));

        // a push with a link starts the cube with it
        PushWoosh.doOnReceived("{\"navigateTo\": \"https://www.vienna.at/verkehr\"}", cube);
        CubeActivity pushed = (CubeActivity) Launcher.next();
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(pushed), 20000));
        settle(300);
        Activity service = Launcher.next();
        assertTrue(String.valueOf(service), service instanceof ActivityService);
        // one with a township link shows the township's list
        PushWoosh.doOnReceived("{\"navigateTo\": \"https://www.vienna.at/gemeinde/moedling\"}", cube);
        CubeActivity township = (CubeActivity) Launcher.next();
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(township), 20000));
        Activity townshipList = Launcher.next();
        assertTrue(String.valueOf(townshipList), townshipList instanceof ActivityCategory);
        assertTrue(Launcher.waitFor(() -> shows(townshipList, "Mödling: Adventmarkt im Schrannenhof"), 10000));
    }

    private static JSONObject popup(String id, JSONArray timeControl, String url) throws Exception {
        return new JSONObject().put("name", "popup").put("config", new JSONObject()
                .put("id", id).put("repeat", 7).put("timeControl", timeControl).put("url", url));
    }

    /** the page config the app kept from its last start: a popup for every day, one for every day but today */
    private void configWithPopups() throws Exception {
        String today = new SimpleDateFormat("EE", Locale.ENGLISH).format(new Date()).toLowerCase();
        JSONArray everyDay = new JSONArray();
        JSONArray otherDays = new JSONArray();
        for (String day : new String[]{"mon", "tue", "wed", "thu", "fri", "sat", "sun"}) {
            JSONObject range = new JSONObject().put("day", day).put("from", "00:00").put("to", "24:00");
            everyDay.put(range);
            if (!day.equals(today)) otherDays.put(range);
        }
        JSONObject config = new JSONObject(Backend.document("pageconfig"));
        config.getJSONArray("elements").put(popup("umfrage", everyDay, "http://localhost:8095/web/umfrage.html"))
                .put(popup("aktion", otherDays, "http://localhost:8095/web/aktion.html"));
        new JsonCache(RuntimeEnvironment.getApplication()).putJsonObject(RuntimeEnvironment.getApplication().getString(R.string.pageconfig), config, 0);
    }

    @Test
    public void popupPrivacyDialogAndEmergencyPage() throws Exception {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());  // the device's clock: the popup keeps when it showed
        configWithPopups();
        CubeActivity cube = start();
        // the first start: the privacy dialog over the popup of the day
        Activity privacy = Launcher.next();
        assertTrue(privacy instanceof ActivityPrivacyDialog);
        assertTrue(page(privacy, R.id.notif_webview).contains("Wir verwenden Cookies."));
        privacy.findViewById(R.id.notif_accept).performClick();
        assertTrue(privacy.isFinishing());

        // a link in the popup opens in the browser
        Activity popup = Launcher.next();
        assertTrue(popup instanceof ActivityPopup);
        assertTrue(page(popup, R.id.popup_webview).contains("<h1>umfrage</h1>"));
        WebView popupView = popup.findViewById(R.id.popup_webview);
        shadowOf(popupView).getWebViewClient().shouldOverrideUrlLoading(popupView, "https://www.vienna.at/umfrage");
        assertTrue(popup.isFinishing());
        shadowOf(cube).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        Intent browser = shadowOf(cube).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://www.vienna.at/umfrage", browser.getAction() + " " + browser.getDataString());

        // the next start: no privacy dialog, no popup within its 7 days; the emergency entry shows its page
        DatabaseReference emergency = FirebaseDatabase.getInstance().getReference().child("Android")
                .child(cube.getString(R.string.database_firebase_emergency));
        emergency.setValue("http://localhost:8095/web/notfall.html");
        try {
            configWithPopups();
            start();
            Activity notice = Launcher.next();
            assertTrue(String.valueOf(notice), notice instanceof ActivityExtWebview);
            assertFalse(((AppCompatActivity) notice).getSupportActionBar().isShowing());
            assertTrue(page(notice, R.id.ext_webview).contains("Notfall-Information"));
            for (Intent started; (started = shadowOf(cube).getNextStartedActivity()) != null; ) {
                assertFalse(String.valueOf(started), String.valueOf(started.getComponent()).contains("ActivityPopup"));
            }
        } finally {
            emergency.setValue(null);
        }
    }

    /** keeps the test's process when the app ends its own (left as Java has it, not rewritten by Robolectric) */
    @DoNotInstrument
    static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    /** the developer console the app started: the switch of the setting */
    private View consoleSwitch(String setting) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!ConsoleService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        ConsoleService console = Robolectric.buildService(ConsoleService.class, intent).create().startCommand(0, 1).get();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(console.getSystemService(Context.WINDOW_SERVICE))).getViews();
        return windows.get(windows.size() - 1).findViewWithTag(setting);
    }

    @Test
    public void developerConsoleSwitchesAndRestart() throws Exception {
        CubeActivity cube = start();
        User.setUser(cube, new UserObject("entwickler", "17", "entwickler", "entwickler@vienna.at", null, null, null, null,
                false, false, false, false, null, null, null));
        cube.getSupportActionBar().getCustomView().findViewById(R.id.navbar_logo).performLongClick();

        consoleSwitch("forceRemoteConfig-rc").performClick();  // the console restarts with the setting on
        assertTrue(SharedPreferencesCache.getBoolean(cube, "forceRemoteConfig", false));
        View devApi = consoleSwitch("devApiActive-ra");
        assertTrue(cube.getJsonCache().getJsonObject(cube.getString(R.string.pageconfig)) != null);

        // the app restarts: ProcessPhoenix starts the launcher again and ends the process
        System.setSecurityManager(new NoExit());
        try {
            devApi.performClick();
            fail("the process goes on");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(SharedPreferencesCache.getBoolean(cube, "devApiActive", false));
        assertNull(cube.getJsonCache().getJsonObject(cube.getString(R.string.pageconfig)));
        Intent phoenix = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProcessPhoenix.class.getName(), phoenix.getComponent().getClassName());
        Intent restart = (Intent) phoenix.getParcelableArrayListExtra("phoenix_restart_intents").get(0);
        assertEquals(CubeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(cube.isFinishing());
        CubeActivity restarted = (CubeActivity) Launcher.show(restart);
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(restarted), 20000));
    }
}
