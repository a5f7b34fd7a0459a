package com.russmedia.engagement;

import android.app.Application;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Engagement;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** the engagement engine, driven as the app drives it where R.bool.use_engagement is on (not this flavour) */
@RunWith(RobolectricTestRunner.class)
public class EngagementEngineTest {

    @Test
    public void aFiredChallengeRaisesTheUsersPoints() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        EngagementEngine engine = EngagementEngine.getInstance();
        engine.setup(app);
        engine.initConnection(null, "4711", "max", false);
        FrameLayout wrapper = new FrameLayout(app);
        engine.addCurrencyView(wrapper);
        String[] received = new String[1];
        engine.setChallengesReceivedListener(context -> received[0] = context);
        // ActivityArticleDetail: the article's challenges, then the loyal collector's fire
        engine.registerChallengesFor(wrapper, "https://www.vienna.at/a1", "detail");
        assertTrue(Launcher.waitFor(() -> "detail".equals(received[0]), 10000));
        int before = engine.getUserDate().getPoints();
        engine.fireChallenge("article_plusabo");
        assertTrue(Launcher.waitFor(() -> engine.getUserDate().getPoints() == before + 10, 10000));
        assertEquals(before + 10, Engagement.LIVE.users.get("4711").points);
        assertEquals(String.valueOf(before + 10), ((TextView) wrapper.findViewById(0)).getText().toString());
    }
}
