/*
 * Wraps one private SharedPreferences file, named by PREFNAME, in static helpers. Each getter
 * opens the file and reads one key, falling back to the caller's default. Each setter opens an
 * editor, writes one key and calls apply. All value types share a single key space, so a key
 * written as one type and read as another fails inside SharedPreferences. Doubles are stored as
 * long bit patterns, so a double key can also be read with getLong.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesCache {
    private static final String 	PREFNAME 		= "SharedPreferencesCache";
    private static final int		MODE			= Context.MODE_PRIVATE;

    public static String getString(Context ctx, String key, String defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
        String output = sp.getString(key, defaultValue);

        return output;
    }

    public static void putString(Context ctx, String key, String value) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getString straight after sees the new value.
        editor.apply();
    }

    public static int getInt(Context ctx, String key, int defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
        int output = sp.getInt(key, defaultValue);

        return output;
    }

    public static void putInt(Context ctx, String key, int value) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static float getFloat(Context ctx, String key, float defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
        float output = sp.getFloat(key, defaultValue);

        return output;
    }

    public static void putLong(Context ctx, String key, long value) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context ctx, String key, long defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
        long output = sp.getLong(key, defaultValue);

        return output;
    }

    public static void putFloat(Context ctx, String key, float value) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static double getDouble(Context ctx, String key, double defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);

        double d;

        // The contains check is needed because getLong's fallback of 0 would decode to 0.0 instead
        // of the caller's default. For example, a missing key with default 1.5 returns 1.5, and
        // the 0 passed below is never used.
        if (!sp.contains(key)) {
            d = defaultValue;
        } else {
            d = Double.longBitsToDouble(sp.getLong(key, 0));
        }

        return d;
    }

    public static void putDouble(Context ctx, String key, double value) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
        SharedPreferences.Editor editor = sp.edit();
        // Raw bits keep the exact double in a long slot. For example, 1.0 is stored as
        // 4607182418800017408, and getDouble turns it back with longBitsToDouble.
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        // Only this method accepts a null context and returns the default; every other method
        // calls ctx.getSharedPreferences directly and needs a non-null context.
        if (ctx != null) {
            SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
            return sp.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putBoolean(Context ctx, String key, boolean value, boolean sync) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);

        // commit writes to disk on the calling thread before returning, and its boolean result is
        // ignored. apply returns at once and persists in the background.
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void removeValue(Context ctx, String key) {
        SharedPreferences sp = ctx.getSharedPreferences(PREFNAME, MODE);
        SharedPreferences.Editor editor = sp.edit();
        // After removal, every getter for this key returns the caller's default again.
        editor.remove(key);
        editor.apply();
    }
}
