package android.russmedia.com.newsportalapps_v3;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.view.View;
import android.widget.Switch;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.russmedia.debugconsole.ConsoleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import backend.Backend;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: the developer console that CubeActivity opens; its switches set the app's settings */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DebugConsoleTest.ShadowProcessPhoenix.class)
public class DebugConsoleTest {

    /** the app's restart ends the process, and with it the test run: count it instead */
    @Implements(ProcessPhoenix.class)
    public static class ShadowProcessPhoenix {
        static int rebirths;

        @Implementation
        protected static void triggerRebirth(Context context) {
            rebirths++;
        }
    }

    @Test
    public void theDevApiSwitchSetsTheSettingAndRestartsTheApp() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // CubeActivity started with this extra opens the console (initConsole), as a console user's long press on the logo does
        Launcher.show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("restartConsole", true));
        Intent started = shadowOf(app).getNextStartedService();
        while (!ConsoleService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        ConsoleService console = Robolectric.buildService(ConsoleService.class, started).create().startCommand(0, 1).get();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(console.getSystemService(Context.WINDOW_SERVICE))).getViews();
        Switch devApi = windows.get(windows.size() - 1).findViewWithTag("devApiActive-ra");
        assertFalse(devApi.isChecked());
        devApi.performClick();
        assertTrue(SharedPreferencesCache.getBoolean(app, "devApiActive", false));
        assertEquals(1, ShadowProcessPhoenix.rebirths);
    }
}
