package com.russmedia.engagement;

import android.app.Activity;
import android.russmedia.com.newsportalapps_v3.ArticleDetailTest;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import backend.Backend;
import backend.Engagement;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the engagement engine, which the app sets up at its start (R.bool.use_engagement) and connects the reader with */
@RunWith(RobolectricTestRunner.class)
public class EngagementEngineTest {

    @Test
    public void aChallengeTheReaderFiresInAnArticleRaisesTheirPoints() throws Exception {
        Backend.start();
        // the reader a former login stored: the start's autologin connects them with the engine
        JSONObject account = new JSONArray(Backend.document("sso/accounts")).getJSONObject(0);
        User.saveCurrentUser(RuntimeEnvironment.getApplication(), new UserObject(account.getString("login"), account.getString("user_id"),
                account.getString("alias1_name"), account.getString("email"), account.getString("hash"), account.getString("token"),
                account.getString("wp_cookiename"), account.getString("wp_cookie"), false, false, false, false, new HashMap<>(), new ArrayList<>(), null));
        EngagementEngine engine = EngagementEngine.getInstance();
        Activity cube = Launcher.launch(null);
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(cube) && engine.getUserDate() != null, 20000));

        // the article registers its challenges; the reader shares it by mail
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();  // the privacy dialog
        ArticleDetailTest.tapTeaser(cube, "U-Bahn-Ausbau: U5 fährt ab 2026 bis zum Frankhplatz");
        Activity article = Launcher.next();
        assertTrue(Launcher.waitFor(() -> engine.getChallengeById("click_share_mail") != null, 10000));
        int before = engine.getUserDate().getPoints();
        article.findViewById(R.id.share_mail).performClick();
        assertTrue(Launcher.waitFor(() -> engine.getUserDate().getPoints() == before + 10, 10000));
        assertEquals(before + 10, Engagement.LIVE.users.get(account.getString("user_id")).points);
        TextView points = article.findViewById(R.id.ee_wrapper_nav_back).findViewById(0);
        assertEquals(String.valueOf(before + 10), points.getText().toString());
    }
}
