package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.russmedia.com.newsportalapps_v3.activities.ActivityExtWebview;
import android.russmedia.com.newsportalapps_v3.activities.ActivityPrivacyDialog;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.russmedia.com.newsportalapps_v3.viewholder.ServiceWidgetViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.TrafficBoxViewHolder;
import android.russmedia.com.newsportalapps_v3.viewholder.TrafficHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the services (traffic, emergency services, fuel prices) and the traffic box */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    /** the dashboard's service element previews the fuel prices and opens them; a fuel button shows that fuel's stations */
    @Test
    public void theServiceElementOpensTheFuelPricesOfTheTownshipAsked() throws Exception {
        CubeActivity cube = start(null);
        View widget = dashboardItem(cube, ServiceWidgetViewHolder.class);
        assertTrue(Launcher.waitFor(() -> Launcher.screenTexts(widget).contains("Mehr"), 10000));
        // the code's standard township (Bregenz) and fuel (Super): the two cheapest stations, then "more"
        assertEquals(List.of("Spritpreise", "BP Seestraße", "Seestraße 20", "Bregenz", "Super", "1,589 €",
                "OMV Bregenz", "Arlbergstraße 100", "Bregenz", "Super", "1,619 €", "Mehr"), Launcher.screenTexts(widget));

        widget.findViewById(R.id.service_widget_background).performClick();
        Activity service = Launcher.show(nextStarted());
        View screen = service.getWindow().getDecorView();
        assertTrue(Launcher.waitFor(() -> Launcher.screenTexts(screen).contains("Eni Bregenz"), 10000));
        List<String> texts = Launcher.screenTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("BP Seestraße", "€ 1,589", "OMV Bregenz", "€ 1,619", "€ 1,639")));
        assertFalse(texts.contains("Turmöl Vorkloster") || texts.contains("Avanti Handelskai"));

        withText(screen, "Diesel").performClick();
        assertTrue(Launcher.waitFor(() -> Launcher.screenTexts(screen).contains("Turmöl Vorkloster"), 10000));
        texts = Launcher.screenTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("€ 1,499", "OMV Bregenz", "€ 1,559")));
        assertFalse(texts.contains("BP Seestraße") || texts.contains("Eni Bregenz") || texts.contains("€ 1,619"));
    }

    /** the traffic box counts its summary's events and opens the traffic service; traffic items show their details */
    @Test
    public void theTrafficBoxCountsTheEventsAndOpensTheTrafficService() throws Exception {
        CubeActivity cube = start(null);
        View item = dashboardItem(cube, TrafficHolder.class);
        assertEquals(List.of("A23", "Stau", "Knoten Prater  –  Knoten Kaisermühlen", "3 km", "+ 15 min"), Launcher.screenTexts(item));
        View box = dashboardItem(cube, TrafficBoxViewHolder.class);
        assertTrue(Launcher.waitFor(() -> !Launcher.screenTexts(box).isEmpty(), 10000));
        assertEquals(List.of("2", "MELDUNGEN"), Launcher.screenTexts(box)); // the events of Wien

        box.performClick();
        Activity service = Launcher.show(nextStarted());
        View screen = service.getWindow().getDecorView();
        assertTrue(Launcher.waitFor(() -> Launcher.screenTexts(screen).contains("Unfall"), 10000));
        List<String> texts = Launcher.screenTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of(" A14 ", "Bregenz-Weidach bis Pfändertunnel", "Länge: 2 km", "+ 10 min")));
        assertFalse(texts.contains("Stau"));
    }

    /** a service link opens it for the township asked and a township button switches it; unknown services open their web page */
    @Test
    public void serviceLinksOpenTheTownshipsEntriesAndUnknownServicesTheirWebPage() throws Exception {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vienna.at/notdienste")));
        Activity service = Launcher.show(nextStarted());
        View screen = service.getWindow().getDecorView();
        assertTrue(Launcher.waitFor(() -> Launcher.screenTexts(screen).contains("Stadt-Apotheke Bregenz"), 10000));
        List<String> texts = Launcher.screenTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("Dr. Anna Berger", "Rettung", "144")));
        assertFalse(texts.contains("Apotheke zum Schwan"));

        withText(screen, "Wien").performClick();
        assertTrue(Launcher.waitFor(() -> Launcher.screenTexts(screen).contains("Apotheke zum Schwan"), 10000));
        texts = Launcher.screenTexts(screen);
        assertTrue(texts.toString(), texts.containsAll(List.of("Notdienste in Wien", "Ärztefunkdienst Wien")));
        assertFalse(texts.contains("Stadt-Apotheke Bregenz"));

        // the app has no page for "parken": a link opens the web page, so does a push naming the service
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vienna.at/parken")));
        assertEquals("https://www.vienna.at/parken?noheader=1", webPage());
        start(new Intent(Intent.ACTION_MAIN).putExtra("pushUrl", "services/parken"));
        assertEquals("https://www.vienna.at/parken", webPage());
    }

    /** starts the cube as Android does for the intent (the launcher's without one) and waits for its first page */
    private static CubeActivity start(Intent intent) throws Exception {
        Activity cube = intent == null ? Launcher.launch(null)
                : Launcher.show(intent.setClass(RuntimeEnvironment.getApplication(), CubeActivity.class));
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(cube), 20000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the cube opens a link's service 100 ms after its pages
        return (CubeActivity) cube;
    }

    /** the next activity the app starts, passing over the privacy dialog of the first start */
    private static Intent nextStarted() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        assertTrue(Launcher.waitFor(() -> (next[0] = app.getNextStartedActivity()) != null
                && !next[0].getComponent().getClassName().equals(ActivityPrivacyDialog.class.getName()), 10000));
        return next[0];
    }

    /** the page of the in-app browser the app starts next */
    private static String webPage() throws Exception {
        Intent intent = nextStarted();
        assertEquals(ActivityExtWebview.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("urlToLoad");
    }

    /** scrolls the dashboard to its first item shown by a holder of the type and returns the item's view */
    private static View dashboardItem(CubeActivity cube, Class<? extends RecyclerView.ViewHolder> type) {
        RecyclerView list = find(cube.fragmentList.get(0).getView(), RecyclerView.class);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = Launcher.laidOut(list).findViewHolderForAdapterPosition(i);
            if (type.isInstance(holder)) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
