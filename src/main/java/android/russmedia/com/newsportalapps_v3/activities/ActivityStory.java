/*
 * Plays a sequence of video stories full screen, where each story is a list of slides played back
 * to back by one shared ExoPlayer. The story list and the starting index come from the launching
 * intent, and playStory builds one concatenated media source plus one progress bar per slide. A
 * touch overlay turns gestures into actions: a tap on the right or left half moves one slide, a
 * horizontal drag switches story, a drag up opens the slide's link, and a drag down or the close
 * button slides the screen away and finishes. ProgressTracker polls the player every 50 ms to fill
 * the bars, show the swipe hint and apply the volume. The flags isTabAction and isSwiping, set by
 * story changes and cleared by player readiness, finger lift or onResume, gate which gestures may
 * run.
 */
package android.russmedia.com.newsportalapps_v3.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.asynctasks.TrackingTask;
import android.russmedia.com.newsportalapps_v3.helper.CacheDataSourceFactory;
import android.russmedia.com.newsportalapps_v3.helper.Cutnutslide;
import android.russmedia.com.newsportalapps_v3.helper.Cutnutstory;
import android.russmedia.com.newsportalapps_v3.misc.RussmediaApplication;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStory extends RMActivity {

    private RelativeLayout baseLayout;
    private View invisibleLayout;
    private LinearLayout progressLayout;
    private ImageView storyPreview;
    private ImageView storyMute;
    private LinearLayout storySwipe;

    /**
     * Last raw finger coordinates that drag deltas are measured from; they only advance once a
     * drag in that axis has started, so the 100 px start threshold counts from the touch-down
     * point.
     */
    private int previousFingerPositionY = 0;
    private int previousFingerPositionX = 0;
    /**
     * Positions captured on ACTION_DOWN; onTouch compares the current view positions against them
     * to detect a quarter-screen drag.
     */
    private int baseLayoutPosition = 0;
    private int invisibleLayoutPositionY = 0;
    private int invisibleLayoutPositionX = 0;

    private int defaultViewHeight;
    private int defaultViewWidth;

    private long touchDownTime = 0;

    private int screenWidth;

    /**
     * Blocks vertical drags while a story change or exit is in progress; cleared when the player
     * reaches STATE_READY and in onResume.
     */
    private boolean isTabAction = false;
    /**
     * Set by a horizontal story switch so the same finger cannot trigger another drag action;
     * cleared on ACTION_UP and in onResume.
     */
    private boolean isSwiping = false;
    /**
     * The user's sound preference, starting muted to match the zero volume set in onCreate;
     * ProgressTracker applies it to the player on its next tick.
     */
    private boolean isMute = true;

    /**
     * Which drag is active, so ACTION_UP knows which view to snap back and that the gesture was
     * not a tap.
     */
    private boolean isScrollingUp = false;
    private boolean isScrollingDown = false;
    private boolean isScrollingLTR = false;
    private boolean isScrollingRTL = false;

    private ExoPlayer player;
    private int storyIndex;
    private ArrayList<Cutnutstory> cutnutstories;
    private ProgressTracker progressTracker;

    private String TAG = "ActivityStory";

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void navigateTo(String link, String target, String categorie_name, int module_id) {
        navigateTo(link, target, categorie_name, module_id, null, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // Portrait is locked on every API level except 26, where the requested orientation is left
        // unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_story);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        trackUserInteraction();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen width in pixels, used on ACTION_UP to split taps into a left and a right half.
        screenWidth = size.x;

        storySwipe = (LinearLayout) findViewById(R.id.story_swipe);

        ImageView storyClose = (ImageView) findViewById(R.id.story_close);
        storyClose.setOnClickListener((v) -> {
            swipeDown(0);
        });

        storyMute = (ImageView) findViewById(R.id.story_mute);
        // Only the flag and the icon change here; the real volume follows within one
        // ProgressTracker tick, at most about 50 ms later.
        storyMute.setOnClickListener((v) -> {
            if (isMute) {
                storyMute.setImageResource(R.drawable.ic_volume_up_black_24dp);
                isMute = false;
            } else {
                storyMute.setImageResource(R.drawable.ic_volume_off_black_24dp);
                isMute = true;
            }
        });

        View gradientTop = findViewById(R.id.story_gradient_top);
        View gradientBottom = findViewById(R.id.story_gradient_bottom);

        GradientDrawable topGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.BLACK, Color.TRANSPARENT});
        GradientDrawable bottomGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{Color.BLACK, Color.TRANSPARENT});
        topGradient.setCornerRadius(0f);
        bottomGradient.setCornerRadius(0f);
        gradientTop.setBackground(topGradient);
        gradientBottom.setBackground(bottomGradient);

        PlayerView playerView = (PlayerView) findViewById(R.id.story_player);
        storyPreview = (ImageView) findViewById(R.id.story_preview);
        progressLayout = (LinearLayout) findViewById(R.id.story_progressbar);

        invisibleLayout = (View) findViewById(R.id.story_touch);
        baseLayout = (RelativeLayout) findViewById(R.id.base_layout);

        invisibleLayout.setOnTouchListener(this::onTouch);

        cutnutstories = (ArrayList<Cutnutstory>) getIntent().getSerializableExtra("stories");
        // Index into cutnutstories of the story to show first; defaults to 0 when the extra is
        // missing.
        storyIndex = getIntent().getIntExtra("story", 0);

        player = RussmediaApplication.getExoPlayer(this);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // With repeat off, STATE_ENDED arrives after the last slide of the concatenated
                // source, so the player then moves to the next story or closes after the last one.
                if (playbackState == ExoPlayer.STATE_ENDED) {
                    if (!player.hasNext() && storyIndex < cutnutstories.size() - 1) {
                        storyIndex++;
                        playStory(storyIndex);
                    } else {
                        swipeDown(0);
                    }
                }

                // Once a story can play, the cover image is hidden and vertical gestures are
                // allowed again.
                if (playbackState == Player.STATE_READY) {
                    storyPreview.setVisibility(View.INVISIBLE);
                    isTabAction = false;
                }
            }
        });
        playerView.setPlayer(player);
        player.setRepeatMode(ExoPlayer.REPEAT_MODE_OFF);

        player.getAudioComponent().setVolume(0.0f);

        playStory(storyIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing both gesture locks here lets gestures work again after returning, for example
        // from the link opened by swipeUp, which had set isTabAction.
        player.setPlayWhenReady(true);
        isTabAction = false;
        isSwiping = false;
    }

    @Override
    public void onDestroy() {
        // Removes the tracker's pending callback so its 50 ms loop does not keep touching the
        // player and views after the activity is gone.
        if (progressTracker != null) {
            progressTracker.stop();
        }
        super.onDestroy();
    }

    @Override
    public void apiResponseReceived(String api_response, int requestCode) {

    }

    /**
     * Sends one tracking event with the body {"meta":{"tracking":{"oewa":...}}} through
     * TrackingTask on the shared thread pool; it runs on open and on every tap, story swipe and
     * opened link, and a JSON build error just skips the event.
     */
    public void trackUserInteraction() {
        try {
            JSONObject object = new JSONObject();

            JSONObject meta = new JSONObject();
            JSONObject tracking = new JSONObject();

            tracking.put("oewa", "RedCont/Nachrichten/Nachrichtenueberblick/story/moewa/VOL");
            meta.put("tracking", tracking);

            object.put("meta", meta);

            TrackingTask task = new TrackingTask(object, this);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        } catch (JSONException e) {

        }
    }



    /**
     * Raw screen coordinates are used because the overlay itself is moved during a drag, so
     * coordinates relative to the view would shift under the finger.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int Y = (int) event.getRawY();
        int X = (int) event.getRawX();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                defaultViewHeight = baseLayout.getHeight();
                defaultViewWidth = baseLayout.getWidth();
                previousFingerPositionY = Y;
                previousFingerPositionX = X;
                baseLayoutPosition = (int) baseLayout.getY();
                invisibleLayoutPositionY = (int) invisibleLayout.getY();
                invisibleLayoutPositionX = (int) invisibleLayout.getX();

                // Holding a finger down pauses playback; ACTION_UP always resumes it.
                player.setPlayWhenReady(false);

                touchDownTime = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_UP:
                isSwiping = false;
                player.setPlayWhenReady(true);

                // A finished drag is not a tap: each moved view is snapped back to its resting
                // position and its flag cleared.
                if (isScrollingDown || isScrollingUp || isScrollingLTR || isScrollingRTL) {
                    if (isScrollingRTL) {
                        invisibleLayout.setX(0);
                        isScrollingRTL = false;
                    }
                    if (isScrollingLTR) {
                        invisibleLayout.setX(0);
                        isScrollingLTR = false;
                    }
                    if (isScrollingUp) {
                        invisibleLayout.setY(0);
                        isScrollingUp = false;
                    }
                    if (isScrollingDown) {
                        baseLayout.setY(0);
                        baseLayout.getLayoutParams().height = defaultViewHeight;
                        baseLayout.requestLayout();
                        isScrollingDown = false;
                    }
                    return true;
                } else {
                    // a long press only pauses, it does not skip
                    if (touchDownTime + 500 < System.currentTimeMillis()) {
                        return true;
                    }

                    // Example: on a 1080 px wide screen, a tap at X = 700 is past 540 and goes to
                    // tabRight.
                    if (X > screenWidth / 2) {
                        tabRight();
                    } else {
                        tabLeft();
                    }

                    return true;
                }

            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal drag starts once the finger is more than 100 px from the recorded
                // X, then keeps being handled on every move until the flag is cleared; isSwiping
                // stops it after a story switch.
                if (!isSwiping && (Math.abs(previousFingerPositionX - X) > 100 || isScrollingLTR || isScrollingRTL)) {
                    if (previousFingerPositionX > X) {
                        int curYpos = (int) invisibleLayout.getX();
                        if (!isScrollingRTL) {
                            isScrollingRTL = true;
                        }

                        // When the finger moves left the width delta is negative, so subtracting
                        // it widens the overlay as it shifts left.
                        if (invisibleLayout.getWidth() < defaultViewWidth) {
                            invisibleLayout.getLayoutParams().width = invisibleLayout.getWidth() - (X - previousFingerPositionX);
                            invisibleLayout.requestLayout();
                        } else {
                            // Switches to the next story once the overlay has moved left more than
                            // a quarter of its width, for example 270 px on a 1080 px wide view.
                            if (invisibleLayoutPositionX - curYpos > defaultViewWidth / 4) {
                                swipeRTL();
                                return true;
                            }
                        }

                        invisibleLayout.setX(invisibleLayout.getX() + (X - previousFingerPositionX));
                        invisibleLayout.requestLayout();
                    } else {
                        int curYpos = (int) invisibleLayout.getX();

                        if (!isScrollingLTR) {
                            isScrollingLTR = true;
                        }

                        // The absolute distance is checked, so a rightward drag past a quarter of
                        // the width goes back one story.
                        if (Math.abs(invisibleLayoutPositionX - curYpos) > defaultViewWidth / 4) {
                            swipeLTR();
                            return true;
                        }

                        invisibleLayout.setX(invisibleLayout.getX() + (X - previousFingerPositionX));
                        invisibleLayout.requestLayout();
                    }
                    previousFingerPositionX = X;
                }

                // Vertical drags use the same 100 px start rule, but are also blocked by
                // isTabAction while a story change or exit is running; both axes can be handled in
                // one move event.
                if (!isTabAction && !isSwiping && (Math.abs(previousFingerPositionY - Y) > 100 || isScrollingUp || isScrollingDown)) {
                    if (previousFingerPositionY > Y) {
                        int curYpos = (int) invisibleLayout.getY();
                        if (!isScrollingUp) {
                            isScrollingUp = true;
                        }

                        if (invisibleLayout.getHeight() < defaultViewHeight) {
                            invisibleLayout.getLayoutParams().height = invisibleLayout.getHeight() - (Y - previousFingerPositionY);
                            invisibleLayout.requestLayout();
                        } else {
                            // Dragging up past a quarter of the height, for example 480 px on a
                            // 1920 px tall view, tries to open the current slide's link.
                            if (invisibleLayoutPositionY - curYpos > defaultViewHeight / 4) {
                                swipeUp();
                                return true;
                            }
                        }

                        invisibleLayout.setY(invisibleLayout.getY() + (Y - previousFingerPositionY));
                    } else {
                        // A downward drag moves the whole base layout rather than the overlay, so
                        // the content follows the finger before being dismissed.
                        int curYpos = (int) baseLayout.getY();

                        if (!isScrollingDown) {
                            isScrollingDown = true;
                        }

                        if (Math.abs(baseLayoutPosition - curYpos) > defaultViewHeight / 4) {
                            // Passing the current Y lets the exit animation start where the finger
                            // left the layout instead of jumping back to the top.
                            swipeDown(curYpos);
                            return true;
                        }

                        baseLayout.setY(baseLayout.getY() + (Y - previousFingerPositionY));
                        baseLayout.requestLayout();
                    }
                    previousFingerPositionY = Y;
                }

                break;
        }
        return true;
    }

    private void swipeLTR() {
        // Both locks are set so no further drags run until the new story is ready and the finger
        // is lifted.
        isTabAction = true;
        isSwiping = true;
        trackUserInteraction();
        // On the first story this restarts story 0 instead of moving out of range.
        if (storyIndex > 0) {
            storyIndex--;
            playStory(storyIndex);
        } else {
            playStory(0);
        }

    }

    private void swipeRTL() {
        isTabAction = true;
        isSwiping = true;
        trackUserInteraction();
        // After the last story the screen is dismissed instead.
        if (storyIndex < cutnutstories.size() - 1) {
            storyIndex++;
            playStory(storyIndex);
        } else {
            swipeDown(0);
        }

    }

    private void tabLeft() {
        trackUserInteraction();
        // More than one second into a slide, a left tap restarts that slide instead of going back.
        if (player.getCurrentPosition() > 1000) {
            player.seekTo(0);
            return;
        }

        // On the first slide of a story with an earlier one, the left tap opens the previous
        // story, which starts at its first slide.
        if (!player.hasPrevious() && storyIndex > 0) {
            storyIndex--;
            playStory(storyIndex);
            return;
        }

        player.previous();
    }

    private void tabRight() {
        trackUserInteraction();
        // On the last slide the tap moves to the next story, or dismisses the screen after the
        // last slide of the last story; otherwise it plays the next slide.
        if (!player.hasNext() && storyIndex < cutnutstories.size() - 1) {
            storyIndex++;
            playStory(storyIndex);
        } else if (!player.hasNext()) {
            swipeDown(0);
        } else {
            player.next();
        }
    }

    public void swipeUp() {
        // The player's window index equals the slide index, because playStory adds one media
        // source per slide in list order.
        int position = player.getCurrentWindowIndex();
        Cutnutstory story = cutnutstories.get(storyIndex);

        Cutnutslide slide = story.getSlides().get(position);
        String link = slide.getLink();

        // Slides without a link do nothing here, and the overlay snaps back when the finger lifts.
        if (link != null && ! link.equals("")) {
            trackUserInteraction();
            isTabAction = true;
            navigateTo(link, "webview", null, 0);
        }
    }

    /**
     * Animates the base layout's Y from curYpos to the screen height plus the layout's height,
     * fully off screen, in 300 ms, then finishes with no transition; isTabAction stops further
     * vertical drags meanwhile.
     */
    public void swipeDown(int curYpos) {
        isTabAction = true;
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int screenHeight = point.y;

        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(baseLayout, "y", curYpos, screenHeight + baseLayout.getHeight());
        moveAnim.setDuration(300);
        moveAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ActivityStory.this.finish();
                ActivityStory.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveAnim.start();
    }

    /**
     * Can be reached from player and gesture callbacks, so it returns early once the activity is
     * destroyed.
     */
    private void playStory(int index) {
        if (isDestroyed()) {
            return;
        }
        // The story's cover image stays visible until the player listener sees STATE_READY and
        // hides it.
        storyPreview.setVisibility(View.VISIBLE);
        Glide.with(this).load(cutnutstories.get(index).getCoverUrl()).into(storyPreview);

        Cutnutstory story = cutnutstories.get(index);

        ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource();
        progressLayout.removeAllViews();

        // Each slide gets one media source and one horizontal progress bar with equal weight 1, so
        // the bars share the row evenly and their order matches the player's window indexes.
        for (int i = 0; i < story.getSlides().size(); i++) {
            Uri uri = Uri.parse(story.getSlides().get(i).getUrl());
            CacheDataSourceFactory dataSourceFactory =
                    new CacheDataSourceFactory(this, 30000000L, 30000000L);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            concatenatingMediaSource.addMediaSource(mediaSource);

            ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(3, 0, 3, 0);
            progressBar.setLayoutParams(params);

            progressLayout.addView(progressBar);
        }

        // The old tracker is stopped first so only one 50 ms update loop runs at a time.
        if (progressTracker != null) {
            progressTracker.stop();
        }
        progressTracker = new ProgressTracker(player, progressLayout);
        progressTracker.start();
        // Preparing with a new source starts at the first slide of this story.
        player.prepare(concatenatingMediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Self-reposting Runnable on a Handler of the thread that created it; each run syncs the bar
     * row, the swipe hint and the volume with the player's current slide.
     */
    public class ProgressTracker implements Runnable {
        private ExoPlayer player;
        private LinearLayout progressLayout;
        private Handler handler;

        public ProgressTracker(ExoPlayer player, LinearLayout progressLayout) {
            this.player = player;
            this.progressLayout = progressLayout;
            handler = new Handler();
        }

        public void start() {
            handler.post(this);
        }

        public void stop() {
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            int currentPosition = (int)player.getCurrentPosition();
            int duration = (int)player.getContentDuration();
            int position = player.getCurrentWindowIndex();

            // Bars before the playing slide are shown full, bars after it empty, so jumping back a
            // slide resets them.
            for (int i = 0; i < position; i++) {
                ProgressBar progressBar = (ProgressBar)progressLayout.getChildAt(i);
                progressBar.setProgress(progressBar.getMax());
            }

            ProgressBar progressBar = (ProgressBar)progressLayout.getChildAt(position);
            for (int i = position + 1; i < progressLayout.getChildCount(); i++) {
                ((ProgressBar)progressLayout.getChildAt(i)).setProgress(0);
            }

            // The current bar's progress and maximum are both in milliseconds of the current
            // slide; getChildAt returns null when the index has no bar.
            if (progressBar != null) {
                progressBar.setProgress(currentPosition);
                progressBar.setMax(duration);
            }

            try {
                // The swipe hint is shown only when the current slide has a non-empty link,
                // matching the condition swipeUp uses.
                String link = cutnutstories.get(storyIndex).getSlides().get(player.getCurrentWindowIndex()).getLink();
                if (link == null || link.equals("")) {
                    storySwipe.setVisibility(View.GONE);
                } else {
                    storySwipe.setVisibility(View.VISIBLE);
                }

                boolean isSlideMute = cutnutstories.get(storyIndex).getSlides().get(player.getCurrentWindowIndex()).isMute();

                // A slide marked mute is always silent and hides the mute button; otherwise the
                // volume follows the user's isMute choice.
                if (isSlideMute) {
                    player.getAudioComponent().setVolume(0.0f);
                    storyMute.setVisibility(View.GONE);
                } else {
                    storyMute.setVisibility(View.VISIBLE);
                    if (isMute) {
                        player.getAudioComponent().setVolume(0.0f);
                    } else {
                        player.getAudioComponent().setVolume(1.0f);
                    }
                }
            } catch (Exception e) {

            }

            // Re-posted after every run, including when the lookups above throw, until stop
            // removes it.
            handler.postDelayed(this, 50);
        }
    }
}
