package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.content.Intent;
import android.russmedia.com.newsportalapps_v3.activities.ActivityWeatherwarning;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWeather;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListWeatherWarningWidget;
import android.russmedia.com.newsportalapps_v3.fragments.WeatherFragment;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.RMListRVAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the weather page, its charts and the dashboard weather widget; the weather-warning widget */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void theWeatherPageShowsTheServedForecastAndATownshipFromTheSearch() throws Exception {
        CubeActivity cube = start();
        JSONObject wien = new JSONObject(Backend.document("weather/wien"));
        JSONArray hours = wien.getJSONArray("hour");
        int now = Utils.get_actual_hour();

        View widget = dashboardItem(cube, ListWeather.class);
        assertTrue(Launcher.waitFor(() -> "-3°".equals(text(widget, R.id.weather_min_5)), 10000));
        assertEquals("Wetter in Wien", text(widget, R.id.weather_hl));
        assertEquals("4°", text(widget, R.id.weather_max_1));
        assertEquals("-1°", text(widget, R.id.weather_min_1));
        assertEquals("1°", text(widget, R.id.weather_max_5));
        assertTrue(Launcher.waitFor(() -> ((ImageView) widget.findViewById(R.id.weather_img_5)).getDrawable() != null, 10000));

        for (int i = 0; i < 3; i++) {
            cube.mPager.setCurrentItem(cube.mPager.getCurrentItem() + 1, true);
        }
        View page = ((WeatherFragment) cube.fragmentList.get(3)).getView();
        assertTrue(Launcher.waitFor(() -> "Wien".equals(text(page, R.id.weather_top_headline)), 10000));
        assertEquals("4°", text(page, R.id.weather_temp_main));
        assertEquals("Bewölkt", text(page, R.id.weather_status_main));
        LineChart main = first(page.findViewById(R.id.chart_main_wrapper), LineChart.class);
        assertEquals(hours.length() - now, main.getData().getDataSets().get(0).getEntryCount());
        RecyclerView scroller = page.findViewById(R.id.weather_hour_scroller);
        assertEquals(hours.length() - now, scroller.getAdapter().getItemCount());
        assertEquals(now + " Uhr", text(scroller.getChildAt(0), R.id.weather_hour_text));
        assertEquals(hours.getJSONObject(now).getInt("temperature_int") + "°", text(scroller.getChildAt(0), R.id.weather_hour_temp));
        RecyclerView days = page.findViewById(R.id.weather_rv_day);
        assertEquals(5, days.getAdapter().getItemCount());
        List<String> texts = Launcher.screenTexts(days);
        assertTrue(texts.toString(), texts.containsAll(List.of("Donnerstag", "Montag", "7°", "-3°")));

        ((View) withText(page, "Wetterdiagramme").getParent()).performClick();
        String[] charts = {"temperature_int", "rain_amount", "sun_time", "wind_speed"};
        int[] wrappers = {R.id.chart_temperature_wrapper, R.id.chart_depression_wrapper, R.id.chart_sunshine_wrapper, R.id.chart_windspeed_wrapper};
        for (int c = 0; c < charts.length; c++) {
            IDataSet set = first(page.findViewById(wrappers[c]), LineChart.class).getData().getDataSets().get(0);
            assertEquals(charts[c], hours.length() - now, set.getEntryCount());
            for (int i = 0; i < set.getEntryCount(); i++) {
                assertEquals(charts[c], hours.getJSONObject(now + i).getDouble(charts[c]), set.getEntryForIndex(i).getVal(), 0.001);
            }
        }
        cube.onBackPressed();
        days.getChildAt(0).performClick();
        texts = Launcher.screenTexts(page.findViewById(R.id.weather_view_detail));
        assertTrue(texts.toString(), texts.containsAll(List.of("Donnerstag", "Zäher Hochnebel, am Nachmittag zeitweise sonnig.", "Schneefall bis in tiefe Lagen.")));
        cube.onBackPressed();

        searchResult(cube, "graz");
        assertTrue(Launcher.waitFor(() -> "Graz".equals(text(page, R.id.weather_top_headline)), 10000));
        assertEquals("5°", text(page, R.id.weather_temp_main));
        assertEquals("Sonnig", text(page, R.id.weather_status_main));

        // linz is served with four days only: Utils.isWeatherDataSane refuses it, Graz stays
        searchResult(cube, "linz");
        assertFalse(Launcher.waitFor(() -> "Linz".equals(text(page, R.id.weather_top_headline)), 3000));
        assertEquals("Graz", text(page, R.id.weather_top_headline));
        assertEquals("graz", cube.getJsonCache().getJsonObject("weatherdata").getJSONObject("config").getJSONObject("region").getString("township"));
    }

    @Test
    public void theWarningWidgetShowsTheHighestSeverityAndItsTapListsTheWarnings() throws Exception {
        CubeActivity cube = start();
        View widget = dashboardItem(cube, ListWeatherWarningWidget.class);
        assertTrue(Launcher.waitFor(() -> "Wien".equals(text(widget, R.id.weatherwarning_region)), 10000));
        ListWeatherWarningWidget warnings = (ListWeatherWarningWidget) items(cube).get(position(cube, ListWeatherWarningWidget.class));
        assertEquals(3, warnings.get_severity_state_max()); // Severe
        assertEquals(2, ((ViewGroup) widget.findViewById(R.id.weatherwarning_iconsholder)).getChildCount()); // WIND, SNOWFALL

        widget.findViewById(R.id.weatherwarning_wrapper).performClick();
        Activity detail = Launcher.next();
        assertTrue(detail instanceof ActivityWeatherwarning);
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.weatherwarning_wrapper)).getChildCount());
        List<String> texts = Launcher.screenTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Wien Innere Stadt, Wien Leopoldstadt", "Sturmböen bis 90 km/h", "Wien", "Starker Schneefall")));
    }

    private static CubeActivity start() throws Exception {
        CubeActivity cube = (CubeActivity) Launcher.launch(null);
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(cube), 20000));
        return cube;
    }

    /** the menu's search hands the picked township back to the cube, as ActivityMenu does */
    private static void searchResult(CubeActivity cube, String township) throws Exception {
        cube.findViewById(R.id.navbar_menu).performClick();
        Intent menu = shadowOf(cube).getNextStartedActivityForResult().intent;
        String url = Utils.get_versioned_url(cube, cube.getString(R.string.url_api_base), false) + "/weather?township=" + township;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(cube);
        shadowOf(cube).receiveResult(menu, Activity.RESULT_OK, new Intent()
                .putExtra(cube.getString(R.string.menu_item_url_tag), url)
                .putExtra(cube.getString(R.string.menu_item_viewtype_tag), "nativeview")
                .putExtra(cube.getString(R.string.menu_item_title_tag), township));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cube);
    }

    private static List<ListObject> items(CubeActivity cube) {
        return ((RMListRVAdapter) first(cube.fragmentList.get(0).getView(), RecyclerView.class).getAdapter()).getItems();
    }

    private static int position(CubeActivity cube, Class<? extends ListObject> type) {
        List<ListObject> items = items(cube);
        for (int i = 0; i < items.size(); i++) {
            if (type.isInstance(items.get(i))) {
                return i;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the dashboard");
    }

    /** scrolls the dashboard to its item of the type and returns the item's view */
    private static View dashboardItem(CubeActivity cube, Class<? extends ListObject> type) throws Exception {
        RecyclerView list = first(cube.fragmentList.get(0).getView(), RecyclerView.class);
        int position = position(cube, type);
        // the lines above may have grown since the scroll was reckoned (pictures arriving): scroll again until it shows
        assertTrue(Launcher.waitFor(() -> {
            list.scrollToPosition(position);
            return Launcher.laidOut(list).findViewHolderForAdapterPosition(position) != null;
        }, 5000));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        TextView view = root == null ? null : root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
