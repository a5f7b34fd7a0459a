package android.russmedia.com.newsportalapps_v3.helper;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;

/**
 * Our Fullscreen-Helper
 *
 * We need an activity given in constructor and a list of views that can be toggled to gone/visible
 */
public class FullScreenHelper {

    /**
     * All the context views to toggle together with fullscreen - are visible on exit/gone on enter
     */
    private View[] views;

    /**
     * Our activity
     */
    private Activity context;

    /**
     * Our constructor
     *
     * @param context our activity
     * @param views the views to toggle
     */
    public FullScreenHelper(Activity context, View... views) {
        // The array is kept as passed. With no views, only the system UI and orientation change.
        this.context = context;
        this.views = views;
    }

    /**
     * Switch on fullscreen with hiding the system-ui, release the screen-orientation and toggle
     * the given views
     */
    public void enterFullScreen(){
        View decorView = context.getWindow().getDecorView();
        // Rotation is freed only while fullscreen. exitFullScreen always forces portrait, whatever
        // orientation was in use before.
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); //let the system choose the orientation
        hideSystemUI(decorView);
        for (View view : views){
            view.setVisibility(View.GONE); //hide all views
            // The redraw is requested right after the visibility change of each view.
            view.invalidate();
        }
    }

    /**
     * Undo the above and switch back to normal orientation and show system-ui
     */
    public void exitFullScreen(){
        View decorView = context.getWindow().getDecorView();
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //force to portrait orientation
        showSystemUI(decorView);
        for (View view : views){
            view.setVisibility(View.VISIBLE); //set all controls visible
            view.invalidate();
        }
    }

    /**
     * Overwrite the system-ui-visibility flags so we have immersive fullscreen
     *
     * @param decorView the underlying window-view
     */
    private void hideSystemUI(View decorView) {
        // setSystemUiVisibility replaces all earlier flags. IMMERSIVE_STICKY only acts together
        // with HIDE_NAVIGATION and FULLSCREEN, which is why they are set in the same call.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Set the content to appear under the system bars so that the content
                        // doesn't resize when the system bars hide and show.
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar, and allow sticky fullscreen immersion
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Overwrite the system-ui-visibility flags so we get normal status-bar back
     *
     * @param decorView the underlying window-view
     */
    private void showSystemUI(View decorView){
        // The second call overwrites the first. The final flags are LAYOUT_STABLE |
        // LAYOUT_FULLSCREEN, so the bars are visible while content still lays out under the status
        // bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // lay content out under the status bar
        );
    }

}
