package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.russmedia.com.newsportalapps_v3.activities.ActivityArticleDetail;
import android.russmedia.com.newsportalapps_v3.activities.ActivityCategory;
import android.russmedia.com.newsportalapps_v3.activities.ActivityExtWebview;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Articles;
import backend.Backend;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** a teaser's tap opens the article of the stand-in */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    static Activity startApp() throws Exception {
        Activity cube = Launcher.launch(null);
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(cube) && ((RMActivity) cube).getAdvertisement() != null, 20000));
        return cube;
    }

    /** taps the teaser with the title on the first page, scrolled into view */
    public static void tapTeaser(Activity cube, String title) throws Exception {
        RecyclerView list = find(cube.getWindow().getDecorView(), RecyclerView.class, null);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View teaser = find(Launcher.laidOut(list), TextView.class, title);
            if (teaser != null) {
                while (teaser.getParent() != list) {
                    teaser = (View) teaser.getParent();
                }
                assertTrue(teaser.performClick());
                return;
            }
        }
        throw new AssertionError("no teaser " + title);
    }

    /** the first view of the type (with the text, if given) below the view */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static List<String> texts(Activity activity) {
        return Launcher.screenTexts(activity.getWindow().getDecorView());
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aTeaserTapShowsTheArticleOfTheStandIn() throws Exception {
        tapTeaser(startApp(), "U-Bahn-Ausbau: U5 fährt ab 2026 bis zum Frankhplatz");
        Activity article = Launcher.next();
        assertTrue(article instanceof ActivityArticleDetail);
        assertTrue(Launcher.waitFor(() -> texts(article).contains("Wien"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the paywall check comes after 5 s

        List<String> texts = texts(article);
        assertTrue(texts.toString(), texts.contains("U-Bahn-Ausbau: U5 fährt ab 2026 bis zum Frankhplatz"));
        assertTrue(texts.toString(), texts.contains(" Anna Berger"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.equals("10.12.2026, 08:41") || t.startsWith("vor ")));
        assertTrue(texts.toString(), texts.contains("© VIENNA.AT"));
        assertTrue(texts.toString(), texts.contains("Nachtbetrieb der U-Bahn verlängert"));
        assertTrue(texts.toString(), texts.contains("Wiener Linien"));
        assertEquals(View.VISIBLE, article.findViewById(R.id.article_image_holder).getVisibility());
        assertTrue(Launcher.waitFor(() -> AppStartTest.showsPicture(article.findViewById(R.id.article_image)), 10000));
        String body = shadowOf((WebView) article.findViewById(R.id.articleDetail)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("<body><p>Die Wiener Linien haben den Zeitplan"));
        ViewGroup slot = article.findViewById(R.id.article_adview_placeholder_0);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals("vienna_rectangle", slot.getChildAt(0).getTag());

        // a tag opens its category, a media link its article
        assertTrue(find(article.findViewById(R.id.articleTags), TextView.class, "Wiener Linien").performClick());
        Intent category = nextStarted();
        assertEquals(ActivityCategory.class.getName(), category.getComponent().getClassName());
        assertTrue(category.getStringExtra(ActivityCategory.CATEGORY_URL).endsWith("/api/v3/category/wiener-linien"));
        View media = find(article.findViewById(R.id.article_media), TextView.class, "Nachtbetrieb der U-Bahn verlängert");
        assertTrue(((View) media.getParent()).performClick());
        assertEquals("1005", nextStarted().getStringExtra("id"));

        // share opens the share sheet
        assertTrue(article.findViewById(R.id.share_mail).performClick());
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        // the editorial feedback goes to the stand-in
        assertTrue(article.findViewById(R.id.editorial_feedback).performClick());
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.report_message)).setText("Der Frankhplatz liegt im 9. Bezirk.");
        assertTrue(form.findViewById(R.id.report_send).performClick());
        assertTrue(Launcher.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.info_article_reported)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Articles.feedback.stream().anyMatch(f -> "1001".equals(f.get("post_id"))
                && "Der Frankhplatz liegt im 9. Bezirk.".equals(f.get("reporttext"))));
    }

    @Test
    public void paidGalleryExternalAndUnknownArticlesTakeTheirOwnPaths() throws Exception {
        // a paid article shows the paywall: Piano's stand-in answers "not paid", the body stays unloaded
        Activity cube = startApp();
        tapTeaser(cube, "Christkindlmarkt am Rathausplatz eröffnet");
        Activity paid = Launcher.next();
        assertTrue(Launcher.waitFor(() -> texts(paid).contains("Christkindlmarkt am Rathausplatz eröffnet"), 10000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.gradient_native).getVisibility());
        assertNull(shadowOf((WebView) paid.findViewById(R.id.articleDetail)).getLastLoadDataWithBaseURL());

        // an article with a gallery shows the gallery of the stand-in in its header instead of the picture
        tapTeaser(cube, "Neue Radwege in der Leopoldstadt");
        Activity gallery = Launcher.next();
        TextView counter = gallery.findViewById(R.id.article_gallery_counter);
        assertTrue(Launcher.waitFor(() -> "1/3".equals(counter.getText().toString()), 10000));
        assertEquals(View.GONE, gallery.findViewById(R.id.article_image_holder).getVisibility());

        // a teaser whose permalink is external opens in the web view
        tapTeaser(cube, "Partner: Der Wiener Eistraum hat geöffnet");
        Intent web = nextStarted();
        assertEquals(ActivityExtWebview.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.wienereistraum.com/", web.getStringExtra("urlToLoad"));

        // a link to an article the stand-in doesn't know shows the error
        Launcher.launch(Uri.parse("https://www.vienna.at/wien/9999"));
        Intent[] opened = new Intent[1];
        assertTrue(Launcher.waitFor(() -> {
            Intent next; // the privacy dialog is started after the article
            while (opened[0] == null && (next = nextStarted()) != null) {
                opened[0] = ActivityArticleDetail.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return opened[0] != null;
        }, 10000));
        assertEquals("9999", opened[0].getStringExtra("id"));
        Activity unknown = Launcher.show(opened[0]);
        assertTrue(Launcher.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.error_no_article_data)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(unknown.isFinishing());
    }
}
