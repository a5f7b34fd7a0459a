/*
 * Turns per-activity callbacks into app-wide foreground and background transitions for
 * APGSDKManager. Starting or resuming an activity that is not changing configuration enters the
 * foreground; leaving it needs either a stop of the current activity or a two-second timer set on
 * pause, and any new start cancels that timer.
 */
package ch.dordario.apgconnect;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;

class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private Activity currentActivity;
    private boolean inForeground;
    /**
     * Created with no looper, so its timers run on the looper of the thread that constructs the
     * tracker.
     */
    private Handler handler = new Handler();
    private APGSDKManager manager;
    private Runnable pendingStop;


    public ActivityLifecycleTracker(APGSDKManager manager) {
        this.manager = manager;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // Cancels a pending background timer: A paused posts it, B started within 2000 ms removes
        // it, and inForeground stays true.
        if (pendingStop != null) {
            handler.removeCallbacks(pendingStop);
        }
        if (!inForeground && activity != null && !activity.isChangingConfigurations()) {
            inForeground = true;
            manager.onEnterForeground();
        }
    }

    @Override
    public void onActivityStopped(final Activity activity) {
        if (pendingStop != null) {
            handler.removeCallbacks(pendingStop);
        }
        maybeEnterBackground(activity);
    }

    private void maybeEnterBackground(Activity toBeStopped) {
        // Only the current activity counts: with B current, stopping A leaves the app in the
        // foreground; a cleared weak reference also does nothing.
        if (inForeground && toBeStopped == currentActivity && toBeStopped != null && !toBeStopped.isChangingConfigurations()) {
            inForeground = false;
            manager.onEnterBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        if (!activity.isChangingConfigurations()) {
            // Weak reference so the delayed timer does not keep the paused activity reachable
            // during its two seconds.
            final WeakReference<Activity> ref = new WeakReference<>(activity);
            pendingStop = new Runnable() {
                @Override
                public void run() {
                    maybeEnterBackground(ref.get());
                }
            };
            handler.postDelayed(pendingStop, 2000);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onActivityStarted(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }




    @Override
    public void onActivityDestroyed(Activity activity) {
    }

}
