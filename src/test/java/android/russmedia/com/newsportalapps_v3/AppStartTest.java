package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.caching.CubePageConfig;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListNews;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.intelligence.RMListRVAdapter;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.R.id;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the start, the dashboard list and the other pages of the cube */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @After
    public void restart() throws Exception {
        Backend.start();
    }

    private CubeActivity start() throws Exception {
        Activity activity = Launcher.launch(null);
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(activity), 20000));
        return (CubeActivity) activity;
    }

    private static RecyclerView list(CubeActivity cube, int page) {
        return cube.fragmentList.get(page).getView().findViewById(R.id.categoryListView);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (ListObject item : ((RMListRVAdapter) list.getAdapter()).getItems()) {
            if (item instanceof ListNews) {
                titles.add(((ListNews) item).get_title());
            }
        }
        return titles;
    }

    /** the view holds the stand-in's 4x3 teaser picture, as Glide fits it to the view */
    static boolean showsPicture(ImageView view) {
        Drawable picture = view.getDrawable();
        return picture instanceof BitmapDrawable
                && ((BitmapDrawable) picture).getBitmap().getWidth() * 3 == ((BitmapDrawable) picture).getBitmap().getHeight() * 4;
    }

    /** every teaser shown on the list holds its picture, which the thumbnailer served */
    private static boolean picturesShown(RecyclerView list) {
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView picture = list.getChildAt(i).findViewById(R.id.icon);
            if (picture != null && !showsPicture(picture)) {
                return false;
            }
            shown += picture != null ? 1 : 0;
        }
        return shown > 0;
    }

    @Test
    public void startBuildsTheCubeAndShowsTheFirstPage() throws Exception {
        CubeActivity cube = start();
        assertEquals(5, cube.fragmentList.size());
        List<String> texts = Launcher.screenTexts(cube.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("U-Bahn-Ausbau: U5 fährt ab 2026 bis zum Frankhplatz"));
        assertTrue(texts.toString(), texts.contains("News"));
        assertTrue(Launcher.waitFor(() -> picturesShown(list(cube, 0)), 20000));
        // the cube's pages, read back from the page config the start cached
        assertEquals(cube.getAppConfig().getCubePageConfig(1).getTitle(), new CubePageConfig(cube).get_config(1).getTitle());
    }

    @Test
    public void dashboardLoadsMoreAtItsEndAndReloadsOnPull() throws Exception {
        CubeActivity cube = start();
        RecyclerView dashboard = list(cube, 0);
        // the element of a type the app doesn't know is skipped; the one after it is listed
        assertTrue(titles(dashboard).contains("Prater: Riesenrad im Winterbetrieb"));
        int firstPage = dashboard.getAdapter().getItemCount();

        dashboard.scrollToPosition(firstPage - 1);
        assertTrue(Launcher.waitFor(() -> titles(dashboard).contains("Ältere Meldung: Budget für Wien beschlossen"), 10000));

        SwipeRefreshLayout swipe = cube.fragmentList.get(0).getView().findViewById(R.id.swipeContainer);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(Launcher.waitFor(() -> !titles(dashboard).contains("Ältere Meldung: Budget für Wien beschlossen"), 10000));
        assertEquals(firstPage, dashboard.getAdapter().getItemCount());
    }

    @Test
    public void swipingShowsTheOtherPages() throws Exception {
        CubeActivity cube = start();
        cube.mPager.setCurrentItem(cube.mPager.getCurrentItem() + 1);
        assertEquals(1, cube.get_cube_pos());
        assertTrue(Launcher.waitFor(() -> list(cube, 1).getAdapter() != null
                && titles(list(cube, 1)).contains("Instagram: Die schönsten Wien-Fotos der Woche"), 10000));
        cube.mPager.setCurrentItem(cube.mPager.getCurrentItem() + 1);
        assertTrue(Launcher.waitFor(() -> list(cube, 2).getAdapter() != null
                && titles(list(cube, 2)).contains("Gemeinde Wien: Gemeinderat tagt am Mittwoch"), 10000));

        // the cube is endless: left of the first page is the last one, the web page
        for (int step = 0; step < 3; step++) {
            cube.mPager.setCurrentItem(cube.mPager.getCurrentItem() - 1);
            Launcher.waitFor(() -> false, 300);
        }
        assertEquals(4, cube.get_cube_pos());
        WebView web = cube.fragmentList.get(4).getView().findViewById(R.id.rmwebview);
        assertEquals("http://localhost:8095/web/tv.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutTheBackendTheStartSaysThereIsNoConnection() throws Exception {
        Backend.stop();
        Activity activity = Launcher.launch(null);
        assertTrue(Launcher.waitFor(() -> activity.findViewById(id.snackbar_text) != null, 20000));
        TextView message = activity.findViewById(id.snackbar_text);
        assertEquals(activity.getString(R.string.error_no_connection), message.getText().toString());
        assertNull(((CubeActivity) activity).fragmentList);
        assertFalse(Launcher.firstPageShown(activity));
    }
}
