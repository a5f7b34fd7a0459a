package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.activities.ActivityArticleDetail;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLeserreporter;
import android.russmedia.com.newsportalapps_v3.activities.ActivitySettings;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import backend.Backend;
import backend.PushService;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the push switches of the settings and the opening of a push */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    private static CompoundButton push(ViewGroup settings, String title) {
        for (int i = 0; i < settings.getChildCount(); i++) {
            if (title.equals(((CompoundButton) settings.getChildAt(i)).getText().toString())) {
                return (CompoundButton) settings.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }

    /** the device as the backend has it, under the push token the app stored when it registered */
    private static PushService.Device registered(Context app) {
        return PushService.devices.get(SharedPreferencesCache.getString(app, "pushtoken", ""));
    }

    @Test
    public void theSettingsSwitchTheCategoriesOnAndOffThroughTheBackendAndShowThemAsSwitched() throws Exception {
        // the first start registers the device with its push token and all categories
        CubeActivity cube = Reader.start();
        assertTrue(Launcher.waitFor(() -> registered(cube) != null && registered(cube).categories.size() == 2, 10000));
        PushService.Device device = registered(cube);
        assertEquals("{\"push-category\":\"Eilmeldungen\"}", device.categories.get("breaking"));

        Activity settings = Reader.fromMenu(cube, R.id.menu_einstellungen);
        assertTrue(settings instanceof ActivitySettings);
        push(settings.findViewById(R.id.settings_wrapper), "Wien").performClick();
        assertTrue(Launcher.waitFor(() -> device.categories.keySet().equals(new HashSet<>(Arrays.asList("breaking"))), 10000));

        // opened again, the settings show the categories as the backend has them
        settings.finish();
        ViewGroup switches = Reader.fromMenu(cube, R.id.menu_einstellungen).findViewById(R.id.settings_wrapper);
        assertTrue(Launcher.waitFor(() -> !push(switches, "Wien").isChecked(), 10000));
        assertTrue(push(switches, "Eilmeldungen").isChecked());
        push(switches, cube.getString(R.string.settings_title_push_global)).performClick();
        assertFalse(push(switches, "Eilmeldungen").isChecked());
        assertTrue(Launcher.waitFor(device.categories::isEmpty, 10000));
    }

    @Test
    public void theDeviceRegistersWithItsCategoriesAndAPushOpensItsArticleOrGoesThroughTheRouter() throws Exception {
        // the first start registers the device and, as the backend has no categories of it, subscribes all
        CubeActivity cube = Reader.start();
        assertTrue(Launcher.waitFor(() -> registered(cube) != null
                && registered(cube).categories.keySet().equals(new HashSet<>(Arrays.asList("breaking", "wien"))), 10000));

        NotificationServiceExtension.pushOpened(new PushMessage("{\"navigateTo\":\"https://www.vienna.at/wien/u-bahn-ausbau/1001\"}"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("1001", opened.getStringExtra("id"));
        assertTrue(opened.getBooleanExtra("push", false));
        Activity article = Launcher.next();
        assertTrue(article instanceof ActivityArticleDetail);
        assertTrue(Launcher.waitFor(() -> Launcher.screenTexts(article.getWindow().getDecorView())
                .contains("U-Bahn-Ausbau: U5 fährt ab 2026 bis zum Frankhplatz"), 10000));

        NotificationServiceExtension.pushOpened(new PushMessage("{\"navigateTo\":\"services/leserreporter\"}"));
        Launcher.next(); // the cube with the push's link opens the reader report, while it starts or after
        assertTrue(Reader.started(ActivityLeserreporter.class, 20000));
    }
}
