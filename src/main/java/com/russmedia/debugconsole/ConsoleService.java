package com.russmedia.debugconsole;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * The overlay window of the developer console: a switch per setting, the log lines of the tags and a close button.
 */
public class ConsoleService extends Service {

    private static final String TAG = "DebugConsole";
    private static final int MAX_LOG_CHARS = 4000;

    private LinearLayout console;
    private Process logcat;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        removeConsole();
        ArrayList<String> tags = intent.getStringArrayListExtra(Logger.EXTRA_TAGS);
        HashMap<String, Boolean> settings = (HashMap<String, Boolean>) intent.getSerializableExtra(Logger.EXTRA_SETTINGS);

        console = new LinearLayout(this);
        console.setOrientation(LinearLayout.VERTICAL);
        console.setBackgroundColor(Color.argb(220, 0, 0, 0));

        Button close = new Button(this);
        close.setText("Console schließen");
        close.setOnClickListener(v -> stopSelf());
        console.addView(close);

        if (settings != null) {
            for (final String name : new TreeMap<>(settings).keySet()) {
                Switch setting = new Switch(this);
                setting.setText(name);
                setting.setTextColor(Color.WHITE);
                setting.setTag(name);
                setting.setChecked(Boolean.TRUE.equals(settings.get(name)));
                setting.setOnCheckedChangeListener((button, checked) -> settingChanged(name, checked));
                console.addView(setting);
            }
        }

        TextView log = new TextView(this);
        log.setTextColor(Color.GREEN);
        log.setTextSize(10);
        ScrollView logScroller = new ScrollView(this);
        logScroller.addView(log);
        console.addView(logScroller, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(console, params);

        if (tags != null && !tags.isEmpty()) {
            readLog(tags, log);
        }
        return START_NOT_STICKY;
    }

    private void settingChanged(String name, boolean value) {
        Logger.ConsoleListener listener = Logger.getInstance().getConsoleListener();
        if (listener == null) {
            return;
        }
        listener.onSettingChanged(name, value);
        if (name.endsWith("-ra")) {
            listener.onAppRestartRequired();
        } else if (name.endsWith("-rc")) {
            listener.onConsoleRestartRequired();
        }
    }

    /** shows the lines the app logs under the tags */
    private void readLog(ArrayList<String> tags, final TextView log) {
        ArrayList<String> command = new ArrayList<>();
        command.add("logcat");
        command.add("-v");
        command.add("tag");
        command.add("*:S");
        for (String tag : tags) {
            command.add(tag + ":V");
        }
        final Handler main = new Handler(Looper.getMainLooper());
        try {
            logcat = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            Log.e(TAG, "logcat: " + e.getMessage());
            return;
        }
        final Process process = logcat;
        new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = lines.readLine()) != null) {
                    final String text = line;
                    main.post(() -> {
                        CharSequence shown = TextUtils.concat(log.getText(), text, "\n");
                        log.setText(shown.length() > MAX_LOG_CHARS ? shown.subSequence(shown.length() - MAX_LOG_CHARS, shown.length()) : shown);
                    });
                }
            } catch (IOException e) {
                Log.e(TAG, "logcat: " + e.getMessage());
            }
        }, "DebugConsole log").start();
    }

    private void removeConsole() {
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
        if (console != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(console);
            console = null;
        }
    }

    @Override
    public void onDestroy() {
        removeConsole();
        super.onDestroy();
    }
}
