package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.activities.ActivityArticleDetail;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLeserreporter;
import android.russmedia.com.newsportalapps_v3.activities.ActivitySettings;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pushwoosh.Pushwoosh;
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

/** J19, J20: the push switches of the settings and the opening of a push */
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

    @Test
    public void theSettingsSwitchTheCategoriesOnAndOffThroughTheBackendAndShowThemAsSwitched() throws Exception {
        // the push service hands the device its token: the first start registers it with all categories
        Pushwoosh.setPushToken("device-token-19");
        CubeActivity cube = Reader.start();
        assertTrue(Launcher.waitFor(() -> PushService.devices.containsKey("device-token-19")
                && PushService.devices.get("device-token-19").categories.size() == 2, 10000));
        PushService.Device device = PushService.devices.get("device-token-19");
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
        // the push service hands the device its token: the first start registers it and, new to the backend, subscribes all categories
        Pushwoosh.setPushToken("device-token-20");
        Reader.start();
        assertTrue(Launcher.waitFor(() -> PushService.devices.containsKey("device-token-20")
                && PushService.devices.get("device-token-20").categories.keySet().equals(new HashSet<>(Arrays.asList("breaking", "wien"))), 10000));

        NotificationServiceExtension.pushOpened(new PushMessage("{\"navigateTo\":\"https://www.vienna.at/wien/u-bahn-ausbau/1001\"}"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("1001", opened.getStringExtra("id"));
        assertTrue(opened.getBooleanExtra("push", false));
        Activity article = Launcher.next();
        assertTrue(article instanceof ActivityArticleDetail);
        assertTrue(Launcher.waitFor(() -> Launcher.screenTexts(article.getWindow().getDecorView())
                .contains("U-Bahn-Ausbau: U5 fährt ab 2026 bis zum Frankhplatz"), 10000));

        NotificationServiceExtension.pushOpened(new PushMessage("{\"navigateTo\":\"services/leserreporter\"}"));
        Launcher.next();                                                         // the cube with the push's link
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();  // and the SDK's start of the app
        assertEquals(ActivityLeserreporter.class.getName(), Reader.started(20000));
    }
}
