package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.SystemClock;
import android.russmedia.com.newsportalapps_v3.activities.ActivityArticleDetail;
import android.russmedia.com.newsportalapps_v3.activities.ActivityCategory;
import android.russmedia.com.newsportalapps_v3.activities.ActivityExtWebview;
import android.russmedia.com.newsportalapps_v3.activities.ActivityVideoplayer;
import android.russmedia.com.newsportalapps_v3.dataobjects.Cutnutstories;
import android.russmedia.com.newsportalapps_v3.dataobjects.Girls;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListGallerySlider;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListNews;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListObject;
import android.russmedia.com.newsportalapps_v3.dataobjects.ListSpacer;
import android.russmedia.com.newsportalapps_v3.dataobjects.MediacenterElement;
import android.russmedia.com.newsportalapps_v3.fragments.VideoFragment;
import android.russmedia.com.newsportalapps_v3.intelligence.RMListRVAdapter;
import android.russmedia.com.newsportalapps_v3.widgets.GirlsWidget;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;
import java.util.function.Predicate;

import backend.Backend;
import launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the category list and the media reached from it: gallery, girls, stories, video players */
@RunWith(RobolectricTestRunner.class)
public class CategoryMediaTest {

    @Before
    public void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void aBlockTitleOpensItsCategoryWhoseTeaserOpensItsArticle() throws Exception {
        ActivityCategory category = openWien();
        assertEquals("http://localhost:8095/api/v3/category/wien", category.getIntent().getStringExtra(ActivityCategory.CATEGORY_URL));
        List<String> texts = Launcher.screenTexts(category.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Stadthalle: Konzertreihe im Winter"));

        item(category, o -> o instanceof ListNews && ((ListNews) o).get_article_id() == 1006).performClick();
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityArticleDetail.class.getName(), article.getComponent().getClassName());
        assertEquals("1006", article.getStringExtra("id"));
    }

    @Test
    public void aGallerySliderOpensTheGalleryWithCaptionsCounterAndCopyrightAndASwipeMovesOn() throws Exception {
        ActivityCategory category = openWien();
        View slider = item(category, o -> o instanceof ListGallerySlider);
        assertTrue(Launcher.waitFor(() -> find(slider, "Christkindlmarkt am Rathausplatz") != null, 20000));
        ((View) find(slider, "Christkindlmarkt am Rathausplatz").getParent()).findViewById(R.id.slide_image).performClick();

        Activity gallery = Launcher.next();
        assertEquals("7201", gallery.getIntent().getStringExtra("galleryid"));
        DiscreteScrollView pictures = gallery.findViewById(R.id.view_pager);
        assertTrue(Launcher.waitFor(() -> shows(gallery, "1 / 3") && picture(pictures) != null, 20000));
        assertTrue(shows(gallery, "Die Eröffnung am Rathausplatz"));
        assertTrue(shows(gallery, "© VIENNA.AT/Huber"));

        swipe(pictures, -250, 0);
        assertTrue(Launcher.waitFor(() -> shows(gallery, "2 / 3"), 20000));
        assertTrue(shows(gallery, "Punschstand vor dem Rathaus"));

        // a gallery with an ad between its pictures shows the pictures around it
        assertTrue(Launcher.waitFor(() -> find(slider, "Eistraum 2026") != null, 20000));
        ((View) find(slider, "Eistraum 2026").getParent()).findViewById(R.id.slide_image).performClick();
        Activity withAd = Launcher.next();
        DiscreteScrollView items = withAd.findViewById(R.id.view_pager);
        assertTrue(Launcher.waitFor(() -> shows(withAd, "1 / 3") && picture(items) != null, 20000));
        swipe(items, -250, 0);
        assertTrue(Launcher.waitFor(() -> shows(withAd, "3 / 3") && picture(items) != null, 20000));
        assertTrue(shows(withAd, "Eisstockschießen im Park"));
    }

    @Test
    public void theGirlsGridShowsThePicturesThatOpenTheirGalleriesAndSoDoesTheWidget() throws Exception {
        ActivityCategory category = openWien();
        item(category, o -> o instanceof ListNews && ((ListNews) o).get_article_id() == Girls.GIRLS_ID).performClick();
        Activity girls = Launcher.next();
        ViewGroup grid = girls.findViewById(R.id.girls_layout);
        assertTrue(Launcher.waitFor(() -> picturesShown(grid) == 5, 20000));
        // the last row holds the two girls past the first three; each picture opens its girl's gallery
        int girl = 7301;
        for (int line = 0; line < grid.getChildCount(); line++) {
            ViewGroup items = (ViewGroup) grid.getChildAt(line);
            for (int i = 0; i < items.getChildCount(); i++, girl++) {
                assertTrue(items.getChildAt(i).performClick());
                assertEquals(String.valueOf(girl), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("galleryid"));
            }
        }
        assertEquals(7306, girl);
        ((View) find(grid, "Mira am Naschmarkt").getParent()).performClick();

        Activity gallery = Launcher.next();
        assertEquals("7302", gallery.getIntent().getStringExtra("galleryid"));
        assertTrue(Launcher.waitFor(() -> shows(gallery, "1 / 2") && shows(gallery, "© VIENNA.AT/Mira"), 20000));

        // the home screen puts the widget up: it shows the first girl and opens her gallery
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widget = home.createWidget(GirlsWidget.class, R.layout.widget_girls);
        assertEquals("Lena beim Eistraum", ((TextView) home.getViewFor(widget).findViewById(R.id.girls_widget_title)).getText().toString());
        assertTrue(Launcher.waitFor(() -> ((ImageView) home.getViewFor(widget).findViewById(R.id.girls_widget_image)).getDrawable() != null, 20000));
        home.getViewFor(widget).findViewById(R.id.girls_widget_image).performClick();
        assertEquals("7301", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("galleryid"));
    }

    @Test
    public void storiesPlayTheirSlidesInOrderACallToActionOpensOnSwipeUpAndSwipeDownCloses() throws Exception {
        ActivityCategory category = openWien();
        item(category, o -> o instanceof Cutnutstories).findViewById(R.id.story_thumb).performClick();
        Activity story = Launcher.next();
        Player player = ((PlayerView) story.findViewById(R.id.story_player)).getPlayer();
        View callToAction = story.findViewById(R.id.story_swipe);
        View touch = story.findViewById(R.id.story_touch);

        assertTrue(Launcher.waitFor(() -> playing(player, "slide-1.mp4") && callToAction.getVisibility() == View.GONE, 30000));
        assertTrue(Launcher.waitFor(() -> playing(player, "slide-2.mp4") && callToAction.getVisibility() == View.VISIBLE, 30000));
        swipe(touch, 0, -300);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityExtWebview.class.getName(), link.getComponent().getClassName());
        assertEquals("http://localhost:8095/web/aktion.html", link.getStringExtra("urlToLoad"));

        // the next story follows the last slide; swipe down closes
        assertTrue(Launcher.waitFor(() -> playing(player, "slide-3.mp4") && callToAction.getVisibility() == View.GONE, 30000));
        swipe(touch, 0, 300);
        assertTrue(Launcher.waitFor(story::isFinishing, 20000));
    }

    @Test
    public void theVideoPlayersStartWithTheVideoTheyAreHanded() throws Exception {
        ActivityCategory category = openWien();
        // the mediacenter plays a tapped video in a VideoFragment (the YouTube API, whose service this device lacks)
        RecyclerView videos = item(category, o -> o instanceof MediacenterElement).findViewById(R.id.picker);
        assertTrue(Launcher.waitFor(() -> find(videos, "Eröffnung des Christkindlmarkts") != null, 20000));
        ((View) find(videos, "Eröffnung des Christkindlmarkts").getParent()).findViewById(R.id.image).performClick();
        Launcher.waitFor(() -> false, 200);
        VideoFragment fragment = null;
        for (Fragment added : category.getSupportFragmentManager().getFragments()) {
            fragment = added instanceof VideoFragment ? (VideoFragment) added : fragment;
        }
        assertEquals("wien-advent-01", fragment.getArguments().getString("id"));

        // an article's YouTube video opens ActivityYoutubeVid with the end of its link (the app appends the autoplay parameters)
        item(category, o -> o instanceof ListNews && ((ListNews) o).get_article_id() == 7401).performClick();
        Activity article = Launcher.next();
        assertTrue(Launcher.waitFor(() -> shows(article, "Silvesterpfad: Live vom Rathausplatz"), 20000));
        long now = SystemClock.uptimeMillis();
        article.findViewById(R.id.article_video).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Activity youtube = Launcher.next();
        assertEquals("wienSilvester?playsinline=1&autoplay=1", youtube.getIntent().getStringExtra("videoid"));
        assertEquals("Videofehler", ShadowToast.getTextOfLatestToast());

        // ActivityVideoplayer, which nothing in the app starts, plays the served video it is handed
        String served = "http://localhost:8095/stories/slide-1.mp4";
        Activity videoplayer = Launcher.show(new Intent(RuntimeEnvironment.getApplication(), ActivityVideoplayer.class).putExtra("video_url", served));
        ShadowVideoView video = shadowOf((VideoView) videoplayer.findViewById(R.id.videoView));
        assertEquals(served, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    /** the Wien category, opened by a tap on its block title on the dashboard */
    private static ActivityCategory openWien() throws Exception {
        Activity cube = Launcher.launch(null);
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(cube), 20000));
        item(cube, o -> o instanceof ListSpacer && "Wien aktuell".equals(((ListSpacer) o).getTitle()))
                .findViewById(R.id.spacer_wrapper).performClick();
        ActivityCategory category = (ActivityCategory) Launcher.next();
        assertTrue(Launcher.waitFor(() -> shows(category, "Wiener Linien verlängern Nachtbetrieb"), 20000));
        return category;
    }

    /** scrolls the first list of the activity to the item and returns its view */
    private static View item(Activity activity, Predicate<ListObject> which) throws InterruptedException {
        RecyclerView list = first(activity.getWindow().getDecorView());
        List<ListObject> items = ((RMListRVAdapter) list.getAdapter()).getItems();
        int position = 0;
        while (!which.test(items.get(position))) {
            position++;
        }
        int at = position;
        list.scrollToPosition(at);
        // the flex lines above may have grown since they were laid out: scroll on until the item shows
        assertTrue(Launcher.waitFor(() -> {
            boolean shown = Launcher.laidOut(list).findViewHolderForAdapterPosition(at) != null;
            if (!shown) {
                list.scrollBy(0, 100);
            }
            return shown;
        }, 20000));
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    private static RecyclerView first(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = first(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(Activity activity, String text) {
        return Launcher.screenTexts(activity.getWindow().getDecorView()).contains(text);
    }

    /** the picture of the gallery's current item, once loaded */
    private static Object picture(DiscreteScrollView pictures) {
        RecyclerView.ViewHolder current = pictures.findViewHolderForAdapterPosition(pictures.getCurrentItem());
        return current == null ? null : ((ImageView) current.itemView.findViewById(R.id.media_slider_img)).getDrawable();
    }

    private static int picturesShown(ViewGroup grid) {
        int shown = 0;
        for (int line = 0; line < grid.getChildCount(); line++) {
            ViewGroup items = (ViewGroup) grid.getChildAt(line);
            for (int i = 0; i < items.getChildCount(); i++) {
                shown += ((ImageView) items.getChildAt(i).findViewById(R.id.girls_button)).getDrawable() != null ? 1 : 0;
            }
        }
        return shown;
    }

    private static boolean playing(Player player, String slide) {
        return player.getPlaybackState() == Player.STATE_READY && player.getCurrentMediaItem() != null
                && player.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/stories/" + slide);
    }

    /** a finger drawn by dx, dy across the middle of the view in ten steps */
    private static void swipe(View view, int dx, int dy) {
        long start = SystemClock.uptimeMillis();
        float x = (view.getWidth() - dx) / 2f;
        float y = (view.getHeight() - dy) / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x + dx * step / 10f, y + dy * step / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
