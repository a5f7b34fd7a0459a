package android.russmedia.com.newsportalapps_v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.russmedia.com.newsportalapps_v3.activities.ActivityPrivacyDialog;
import android.russmedia.com.newsportalapps_v3.activities.CubeActivity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import launcher.Launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** what a reader does in the app: start it, pick from the menu, type, read the messages */
final class Reader {

    /** starts the app; at the first start the reader accepts the privacy dialog */
    static CubeActivity start() throws Exception {
        CubeActivity cube = (CubeActivity) Launcher.launch(null);
        assertTrue(Launcher.waitFor(() -> Launcher.firstPageShown(cube), 20000));
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (shown != null && shown.getComponent() != null
                && ActivityPrivacyDialog.class.getName().equals(shown.getComponent().getClassName())) {
            Launcher.next().findViewById(R.id.notif_accept).performClick();
        }
        return cube;
    }

    /** opens the cube's menu and taps the view; the menu hands its target back to the cube, which opens it (or opens it itself) */
    static Activity fromMenu(CubeActivity cube, int id) throws Exception {
        cube.findViewById(R.id.navbar_menu).performClick();
        Intent menuIntent = shadowOf(cube).peekNextStartedActivityForResult().intent;
        Activity menu = Launcher.next();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(cube);
        menu.findViewById(id).performClick();
        shadowOf(cube).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cube);
        return Launcher.next();
    }

    static Activity menu(CubeActivity cube) throws Exception {
        cube.findViewById(R.id.navbar_menu).performClick();
        return Launcher.next();
    }

    /** whether the app starts an activity of the class, among the starts not yet taken, within the time */
    static boolean started(Class<? extends Activity> type, long millis) throws Exception {
        return Launcher.waitFor(() -> {
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        }, millis);
    }

    /** taps the positive button of the dialog that shows */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** the message the screen shows at its bottom (a Snackbar), once it shows */
    static String message(Activity activity) throws Exception {
        Launcher.waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null, 10000);
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
