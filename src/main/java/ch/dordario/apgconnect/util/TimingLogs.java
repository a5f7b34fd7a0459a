package ch.dordario.apgconnect.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TimingLogger;

import ch.dordario.apgconnect.location2.Job;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This class helps to measure timing logs for various functions/processes. Currently, is used only to measure Location
 * Module.
 */

public abstract class TimingLogs {

    /**
     * A dumped timer stays in the map, so later splits for the same job are added to it.
     */
    private static ConcurrentHashMap<String, TimingLogger> timers = new ConcurrentHashMap<>();

    /**
     * Stays false until loadLoggingFlag succeeds. It uses the same meta-data key as
     * NetworkService.
     */
    private static boolean loggingEnabled = false;

    /**
     * Loads the logging flag from the app manifest meta-data and stores it in a static member.
     * 
     * @param context
     *            Needs to be passed in order to retrieve the Application Info.
     */
    public static void loadLoggingFlag(final Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle leaves logging off. A failed lookup leaves the previous
            // value unchanged.
            loggingEnabled = metaData != null && metaData.getBoolean("apgconnect-enableLogging");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the logs for each location service request.
     * 
     * @param job
     *            - The job that will be used to construct a timer.
     */
    public static void dumpLocationTimer(final Job job) {
        // When logging is off, nothing is created or printed.
        if (loggingEnabled) {
            dumpTimingLog(getTimerKey(job));
        }
    }

    /**
     * Adds a split to a timer identified by a job.
     * 
     * @param job
     *            - The job that will be used to construct the timer key.
     * @param splitName
     *            - The name of the split that will be added to the timer.
     */
    public static void addLocationSplit(final Job job, final String splitName) {
        if (loggingEnabled) {
            addSplit2(getTimerKey(job), splitName);
        }
    }

    private static void addSplit2(final String timerName, final String splitName) {
        TimingLogger logger = getOrCreateTimer(timerName);
        logger.addSplit(splitName);
    }

    private static String getTimerKey(final Job job) {
        // Jobs with equal hash codes share one timer.
        return "LocationTimer#" + job.hashCode();
    }

    private static void dumpTimingLog(final String timerName) {
        TimingLogger logger = getOrCreateTimer(timerName);
        // TimingLogger prints only if its tag was loggable at VERBOSE when it was created.
        logger.dumpToLog();
    }

    private static TimingLogger getOrCreateTimer(final String timerName) {
        // Under concurrent calls the first timer stored wins. A new TimingLogger is built on every
        // call even when one already exists.
        timers.putIfAbsent(timerName, new TimingLogger("APGconnect", timerName));
        return timers.get(timerName);
    }
}
