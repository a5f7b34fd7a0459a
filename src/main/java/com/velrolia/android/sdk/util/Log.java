/*
 * Filters SDK logging through two global levels, ordered off 0, errors 1, debug 2. LOG_LEVEL
 * decides what goes to the platform log, and REPORT_LEVEL decides what is also sent as an error
 * report carrying the aditionView field's JSON. d methods need the debug level and e methods need
 * the errors level. Both levels start off, and reports go out only while the view field is set.
 * The single-value d overloads and e(String) only ever log and never report.
 */
package com.velrolia.android.sdk.util;

import com.velrolia.android.sdk.AditionView;
import com.velrolia.android.sdk.ErrorReportTask;

public class Log {
    public static int LEVEL_OFF = 0;
    public static int LEVEL_ERRORS = 1;
    public static int LEVEL_DEBUG = 2;

    /**
     * For example, level 1 prints the e calls and drops the d calls.
     */
    public static int LOG_LEVEL = LEVEL_OFF;
    public static int REPORT_LEVEL = LEVEL_OFF;

    /**
     * Its toJSON output goes with every report; while it is null, no report is sent at any level.
     */
    public static AditionView aditionView;

    public static int permissionSet = -1;

    public static void setLogLevel(int level) {
        LOG_LEVEL = level;
    }

    public static void setReportLevel(int level) {
        REPORT_LEVEL = level;
    }

    public static void d(String msg) {
        if (LOG_LEVEL >= LEVEL_DEBUG) {
            android.util.Log.d("AdSDK", msg);
        }
    }

    public static void d(int msg) {
        if (LOG_LEVEL >= LEVEL_DEBUG) {
            android.util.Log.d("AdSDK", String.valueOf(msg));
        }
    }

    public static void d(float msg) {
        if (LOG_LEVEL >= LEVEL_DEBUG) {
            android.util.Log.d("AdSDK", String.valueOf(msg));
        }
    }

    /**
     * Each reported call builds a new ErrorReportTask; logging and reporting are checked
     * separately, so one can happen without the other.
     */
    public static void d(String tag, String msg) {
        if (LOG_LEVEL >= LEVEL_DEBUG) {
            android.util.Log.d(tag, msg);
        }
        if (REPORT_LEVEL >= LEVEL_DEBUG && aditionView != null) {
            new ErrorReportTask(aditionView.toJSON()).reportError(new String[]{tag, msg});
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (LOG_LEVEL >= LEVEL_DEBUG) {
            android.util.Log.d(tag, msg, tr);
        }
        if (REPORT_LEVEL >= LEVEL_DEBUG && aditionView != null) {
            new ErrorReportTask(aditionView.toJSON()).reportException(tr,
                    new String[]{tag, msg});
        }
    }

    /**
     * Uses the default "AdSDK" tag.
     */
    public static void d(String msg, Throwable tr) {
        d("AdSDK", msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOG_LEVEL >= LEVEL_ERRORS) {
            android.util.Log.e(tag, msg, tr);
        }
        if (REPORT_LEVEL >= LEVEL_ERRORS && aditionView != null) {
            new ErrorReportTask(aditionView.toJSON()).reportException(tr,
                    new String[]{tag, msg});
        }
    }

    public static void e(String msg, Throwable tr) {
        e("AdSDK", msg, tr);
    }

    public static void e(String tag, String msg) {
        if (LOG_LEVEL >= LEVEL_ERRORS) {
            android.util.Log.e(tag, msg);
        }
        if (REPORT_LEVEL >= LEVEL_ERRORS && aditionView != null) {
            new ErrorReportTask(aditionView.toJSON()).reportError(new String[]{tag, msg});
        }
    }

    /**
     * Logs only; unlike the tagged e overloads, it never reports.
     */
    public static void e(String msg) {
        if (LOG_LEVEL >= LEVEL_ERRORS) {
            android.util.Log.e("AdSDK", msg);
        }
    }

    /**
     * Logs the throwable's own message as the text and forwards params as extra report values.
     */
    public static void e(Throwable t, String... params) {
        if (LOG_LEVEL >= LEVEL_ERRORS) {
            android.util.Log.e("AdSDK", t.getMessage(), t);
        }
        if (REPORT_LEVEL >= LEVEL_ERRORS && aditionView != null) {
            new ErrorReportTask(aditionView.toJSON())
                    .reportException(t, params);
        }
    }
}
