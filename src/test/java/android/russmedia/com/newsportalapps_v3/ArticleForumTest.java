package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.russmedia.com.newsportalapps_v3.activities.ActivityLogin;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.caching.JsonCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import backend.Articles;
import backend.Backend;
import launcher.Launcher;

import static android.russmedia.com.newsportalapps_v3.ArticleDetailTest.nextStarted;
import static android.russmedia.com.newsportalapps_v3.ArticleDetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the forum of an article; a reader posts, replies, rates, reports and deletes a comment */
@RunWith(RobolectricTestRunner.class)
public class ArticleForumTest {

    private static final String ARTICLE = "U-Bahn-Ausbau: U5 fährt ab 2026 bis zum Frankhplatz";

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    /** the comment of the forum whose text contains the words */
    private static View comment(Activity article, String words) {
        ViewGroup forum = article.findViewById(R.id.pl_comment);
        for (int i = 0; i < forum.getChildCount(); i++) {
            if (((TextView) forum.getChildAt(i).findViewById(R.id.forum_comment)).getText().toString().contains(words)) {
                return forum.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean toast(int text) throws Exception {
        boolean shown = Launcher.waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text)), 10000);
        ShadowToast.reset();
        return shown;
    }

    private static void write(Dialog dialog, int field, String text, int send) {
        ((EditText) dialog.findViewById(field)).setText(text);
        assertTrue(dialog.findViewById(send).performClick());
    }

    /** a finger's tap where the view shows, laid out and scrolled into the window: it lands on what the screen shows there */
    private static void tap(Activity activity, View view) throws Exception {
        assertTrue(Launcher.waitFor(() -> view.getHeight() > 0 && !view.getRootView().isLayoutRequested(), 10000));
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** opens the article again once the forum's cache (3 minutes) ran out */
    private static Activity reload(Activity article) throws Exception {
        new JsonCache(article).removeObject(Utils.get_versioned_url(article, article.getString(R.string.url_api_forum) + "1001", false));
        Activity again = Launcher.show(article.getIntent());
        assertTrue(Launcher.waitFor(() -> texts(again).contains("Franz aus Favoriten"), 10000));
        return again;
    }

    @Test
    public void aReaderPostsRepliesRatesReportsAndDeletesAComment() throws Exception {
        Activity cube = ArticleDetailTest.startApp();
        ArticleDetailTest.tapTeaser(cube, ARTICLE);
        Activity article = Launcher.next();
        assertTrue(Launcher.waitFor(() -> texts(article).contains("Franz aus Favoriten"), 10000));
        assertTrue(texts(article).contains("Susi K."));

        // an anonymous reader sees the forum blurred, with the way to the login; a tap on a blurred comment's report does nothing
        assertEquals(View.VISIBLE, article.findViewById(R.id.blur_comments_text).getVisibility());
        Dialog shown = ShadowDialog.getLatestDialog();
        tap(article, comment(article, "2026 ist aber noch lange hin").findViewById(R.id.report));
        assertSame(shown, ShadowDialog.getLatestDialog());
        tap(article, article.findViewById(R.id.login_button));
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());

        // a logged-in reader (stored as the login stores it) posts a comment and a reply, rates and reports
        JSONObject account = new JSONArray(Backend.document("sso/accounts")).getJSONObject(0);
        User.setUser((RMActivity) cube, new UserObject(account.getString("login"), account.getString("user_id"), account.getString("alias1_name"),
                account.getString("email"), account.getString("hash"), account.getString("token"), account.getString("wp_cookiename"),
                account.getString("wp_cookie"), false, false, false, false, new HashMap<>(), new ArrayList<>(), null));
        Activity reader = Launcher.show(article.getIntent());
        assertTrue(Launcher.waitFor(() -> texts(reader).contains("Franz aus Favoriten"), 10000));
        ViewGroup form = reader.findViewById(R.id.pl_commentform);
        ((EditText) form.findViewById(R.id.comment_content)).setText("Die U5 bringt Hernals endlich ans Netz.");
        ((EditText) form.findViewById(R.id.comment_email)).setText(account.getString("email"));
        assertTrue(form.findViewById(R.id.comment_reply_button).performClick());
        assertTrue(toast(R.string.info_forum_post_logged));

        assertTrue(comment(reader, "Endlich geht es weiter").findViewById(R.id.comment_content).performClick());
        write(ShadowDialog.getLatestDialog(), R.id.comment_content, "Bis dahin fährt ja die U2.", R.id.comment_send);
        assertTrue(toast(R.string.info_forum_post_logged));

        View franz = comment(reader, "Endlich geht es weiter");
        assertTrue(franz.findViewById(R.id.rate_positive).performClick());
        assertTrue(Launcher.waitFor(() -> "5".equals(((TextView) franz.findViewById(R.id.rate_positive_count)).getText().toString()), 10000));

        assertTrue(comment(reader, "2026 ist aber noch lange hin").findViewById(R.id.report).performClick());
        write(ShadowDialog.getLatestDialog(), R.id.report_message, "Das ist Werbung.", R.id.report_send);
        assertTrue(toast(R.string.forum_report_successful));
        assertTrue(Articles.reports.stream().anyMatch(r -> "5002".equals(r.get("comment_id")) && "Das ist Werbung.".equals(r.get("reporttext"))));

        // the stand-in keeps them: the forum shows them on reload
        Activity reloaded = reload(reader);
        View mine = comment(reloaded, "Die U5 bringt Hernals endlich ans Netz.");
        assertTrue(texts(reloaded).contains("Leserin aus Wien"));
        assertNotNull(comment(reloaded, "Bis dahin fährt ja die U2."));
        assertEquals("5", ((TextView) comment(reloaded, "Endlich geht es weiter").findViewById(R.id.rate_positive_count)).getText().toString());

        // the reader deletes the comment; after a reload it is gone
        int id = (Integer) mine.getTag();
        ApiCommunicator.delete_comment((RMActivity) reloaded, id, account.getString("login"), account.getString("token"),
                account.getString("hash"), account.getString("wp_cookiename"), account.getString("wp_cookie"));
        assertTrue(Launcher.waitFor(() -> Articles.comments.stream().noneMatch(c -> c.optInt("id") == id), 10000));
        Activity afterDelete = reload(reloaded);
        assertNull(comment(afterDelete, "Die U5 bringt Hernals endlich ans Netz."));
        assertNotNull(comment(afterDelete, "Bis dahin fährt ja die U2."));
    }
}
