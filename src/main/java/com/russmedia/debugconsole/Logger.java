package com.russmedia.debugconsole;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The developer console: an overlay (ConsoleService) over the app that shows the log of some tags and a switch
 * per setting. A setting's name may end in "-ra" (a change needs an app restart) or "-rc" (a console restart).
 */
public class Logger {

    public interface ConsoleListener {
        void onSettingChanged(String name, boolean value);

        void onAppRestartRequired();

        void onConsoleRestartRequired();
    }

    static final String EXTRA_TAGS = "tags";
    static final String EXTRA_SETTINGS = "settings";

    private static Logger instance;

    private Context context;
    private ConsoleListener consoleListener;

    public static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    /** asks the user to let the app draw over other apps, which the console needs */
    public void checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }

    public void setConsoleListener(ConsoleListener listener) {
        consoleListener = listener;
    }

    ConsoleListener getConsoleListener() {
        return consoleListener;
    }

    public void startService(Context context, ArrayList<String> tags, HashMap<String, Boolean> settings) {
        this.context = context;
        Intent intent = new Intent(context, ConsoleService.class);
        intent.putStringArrayListExtra(EXTRA_TAGS, tags);
        intent.putExtra(EXTRA_SETTINGS, settings);
        context.startService(intent);
    }

    public void stopService() {
        if (context != null) {
            context.stopService(new Intent(context, ConsoleService.class));
        }
    }
}
