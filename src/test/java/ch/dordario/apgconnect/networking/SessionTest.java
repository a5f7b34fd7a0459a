package ch.dordario.apgconnect.networking;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.core.app.JobIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Set;

import backend.ApgEvents;
import backend.Backend;
import ch.dordario.apgconnect.APGSDKManager;
import ch.dordario.apgconnect.ad.AdManager;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the host app's setup starts a session with the APG event service, whose keywords the ad requests read */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Backend.start();
        // the SDK is set up once per process
        ReflectionHelpers.setStaticField(APGSDKManager.class, "instance", null);
        // JobIntentService keeps the job scheduler of the first test's context
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        // DeviceInfo reads the battery from the sticky broadcast the system keeps
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** sets the SDK up and runs the initialize work it gave the job scheduler, as the scheduler does */
    private Set<String> setup(String token) throws Exception {
        APGSDKManager.setup(token, app);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // the SDK's managers start on its own thread
        assertTrue(Launcher.waitFor(() -> scheduler.getPendingJob(1000) != null, 5000));
        assertEquals(NetworkService.class.getName(), scheduler.getPendingJob(1000).getService().getClassName());
        Robolectric.buildService(NetworkService.class).create().get()
                .onHandleWork(new Intent(app, NetworkService.class).putExtra(NetworkService.NETWORK_CALL_TYPE, NetworkService.INITIALIZE));
        Launcher.waitFor(() -> !new AdManager(app).getKeywords().isEmpty(), 3000);
        return new AdManager(app).getKeywords();
    }

    @Test
    public void setupStartsASessionWhoseKeywordsTheAdsGet() throws Exception {
        Set<String> keywords = setup("vienna-at-apg-token");
        assertTrue(keywords.toString(), keywords.contains("apg_news") && keywords.contains("apg_vienna_at"));
        assertTrue(ApgEvents.sessions.containsKey(APGSDKManager.getSessionID()));
    }

    @Test
    public void aWrongTokenIsRefusedAndLeavesNoKeywords() throws Exception {
        assertTrue(setup("wrong-token").isEmpty());
        assertFalse(ApgEvents.sessions.containsKey(APGSDKManager.getSessionID()));
    }
}
