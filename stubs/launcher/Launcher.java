// Android's part, played under Robolectric: starts the backend stand-in, starts the app's launcher
// activity as Android does for a tap on its icon (MAIN/LAUNCHER) or on a link (VIEW with the link),
// lets the main looper run until the first page shows or the time is up, then prints what the screen
// shows and writes a screenshot. Run with README's start command.
package launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

public class Launcher {

    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("launcher.link", args[0]);
        }
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {
        @Test
        public void start() throws Exception {
            Backend.start();
            String link = System.getProperty("launcher.link");
            Activity activity = launch(link == null ? null : Uri.parse(link));
            waitFor(() -> firstPageShown(activity), 20000);
            Activity top = activity;
            // what the app opened over its first screen (a dialog, the linked article) shows on top of it
            for (Activity shown = activity; shown != null; shown = next()) {
                waitFor(() -> false, shown == activity ? 0 : 3000);
                System.out.println("== " + shown.getClass().getSimpleName());
                for (String text : screenTexts(shown.getWindow().getDecorView())) {
                    System.out.println(text);
                }
                top = shown;
            }
            String png = System.getProperty("launcher.screenshot", "target/screen.png");
            screenshot(top, png);
            System.out.println("== screenshot: " + png);
        }
    }

    /** starts the activity the manifest names for the launcher, or the one that takes the link */
    public static Activity launch(Uri link) throws ClassNotFoundException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = link == null
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg)
                : new Intent(Intent.ACTION_VIEW, link).setPackage(pkg);
        if (link != null) {
            intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        }
        return show(intent);
    }

    /** creates, starts and resumes the activity the intent names, as Android does */
    public static Activity show(Intent intent) throws ClassNotFoundException {
        installProviders();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * the content providers the manifest declares exist before the app's first activity, as Android creates them
     * when it starts the app's process (Robolectric creates one only when the content resolver is asked for it;
     * Picasso takes its context from its provider and never asks)
     */
    private static void installProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * runs the main looper, its clock going on as the time passes, until the condition holds; the millis count
     * turns of the looper (50 ms of its clock and 50 ms of real time for the other threads each), not the wall
     * clock, so that a busy machine, on which a turn takes longer, gets as many turns
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * the list, laid out where it is when it asked for a layout (a scroll, changed items), as Android's next frame
     * does: a list makes the holders of the items it shows only in a layout pass
     */
    public static RecyclerView laidOut(RecyclerView list) {
        if (list.isLayoutRequested() && list.isLaidOut()) {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        return list;
    }

    /** the cube shows its first page once that page's list holds items */
    public static boolean firstPageShown(Activity activity) {
        if (!(activity instanceof CubeActivity)) {
            return true;
        }
        CubeActivity cube = (CubeActivity) activity;
        RecyclerView list = cube.mPager == null ? null : firstList(cube.mPager);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }

    /**
     * shows the next activity of the app that the app started, as Android does (null when none was started);
     * what goes to other apps (a browser, the system's dialogs) is passed over
     */
    public static Activity next() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                intent.setComponent(intent.resolveActivity(app.getPackageManager()));
            }
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                return show(intent);
            }
        }
        return null;
    }

    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = firstList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** the texts of the visible views, in order */
    public static List<String> screenTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
