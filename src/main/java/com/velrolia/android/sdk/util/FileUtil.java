/*
 * Static helpers that read text from app assets, raw resources and streams, and decode Base64 data
 * packed into the Assets class. getBase64Asset maps a file name to an Assets getter by reflection,
 * which is how LocalHTTPD serves bundled files. Failures are logged and give an empty string or
 * null instead of an exception.
 */
package com.velrolia.android.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velrolia.android.sdk.Assets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileUtil {

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it with the platform
     * default charset; it returns "" when opening or reading throws.
     */
    public static String readFileFromAssets(String _filename, Context _ctx) {

        AssetManager am = _ctx.getAssets();
        String tmp_str = "";

        try {
            InputStream is = am.open(_filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            tmp_str = new String(buffer);

        } catch (IOException e) {
            Log.e(e);
        }

        return tmp_str;
    }

    /**
     * Resolves the raw resource id by name within the app's package. getIdentifier gives 0 for an
     * unknown name, and openRawResource then throws.
     */
    public static String readFileFromRawResources(String _filename, Context _ctx) {

        int ressourceID = _ctx.getResources().getIdentifier(_filename, "raw", _ctx.getPackageName());
        Log.d(ressourceID);
        return FileUtil.inputStreamToString(_ctx.getResources().openRawResource(ressourceID));
    }

    public static String inputStreamToString(InputStream _stream) {

        // Create a new temporary StringBuilder
        StringBuilder _content = new StringBuilder();

        try {
            // Reads line by line with a 1024-char buffer and appends "\n" after each line, so
            // "a\r\nb" becomes "a\nb\n". Text read before an IOException is still returned.
            BufferedReader _reader = new BufferedReader(new InputStreamReader(_stream), 1024);

            String _line = null;

            // Read the incoming stream line by line
            while ((_line = _reader.readLine()) != null) {
                _content.append(_line + "\n");
            }
            _reader.close();
        } catch (IOException e) {
            Log.e(e);
        }
        return _content.toString();
    }

    public static String getBase64Asset(String str) {
        // Looks up the matching static getter on Assets and decodes its Base64 content

        String result = "";
        str = str.replaceAll("-|\\.|@", "");
        String method = "get" + ((str.length() > 0) ? str.substring(0, 1).toUpperCase() + str.substring(1) : str);
        Method assetMethod = null;
        try {
            // The null parameter-type array selects the getter that takes no arguments.
            assetMethod = Assets.class.getMethod(method, (Class[]) null);
        } catch (NoSuchMethodException e) {
            Log.e(e);
        }

        if (assetMethod != null) {
            try {
                // A null receiver works because the getter is static.
                result = (String) assetMethod.invoke(null);
                result = new String(Base64.decode(result));
            } catch (IllegalArgumentException e) {
                Log.e(e);
            } catch (IllegalAccessException e) {
                Log.e(e);
            } catch (InvocationTargetException e) {
                Log.e(e);
            } catch (IOException e) {
                Log.e(e);
            }
        }
        return result;
    }

    /**
     * Returns null when the Base64 text or the image bytes cannot be decoded; BitmapFactory also
     * gives null for data it cannot read.
     */
    public static Bitmap stringToBitmap(String str) {
        Bitmap bm = null;
        try {
            byte[] buffer = Base64.decode(str);
            bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } catch (Exception e) {
            Log.e(e);
        }
        return bm;
    }

}
