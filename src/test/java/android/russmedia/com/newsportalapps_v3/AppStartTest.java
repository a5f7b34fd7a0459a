package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the app starts from its launcher activity and builds the cube of pages from the page config */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void startBuildsTheCubeAndShowsTheFirstPage() throws Exception {
        Activity activity = Launcher.launch(null);
        assertTrue(activity instanceof CubeActivity);
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(activity), 20000));

        CubeActivity cube = (CubeActivity) activity;
        assertEquals(5, cube.fragmentList.size());
        List<String> texts = Launcher.screenTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("U-Bahn-Ausbau: U5 fährt ab 2026 bis zum Frankhplatz"));
    }
}
