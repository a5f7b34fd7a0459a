/*
 * Serves ad files over HTTP from the device itself. serve picks a content type from the end of the
 * request path. When the second-to-last path segment is cache_internal or cache_external, it
 * streams the named file from the cache. Otherwise it looks the last segment up among the
 * Base64-packed assets through FileUtil.getBase64Asset, and it answers 404 when that gives an
 * empty string. Every answer is logged with its status, size and type.
 */
package com.velrolia.android.sdk.server;

import android.content.Context;

import com.velrolia.android.sdk.cache.CacheManager;
import com.velrolia.android.sdk.util.FileUtil;
import com.velrolia.android.sdk.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LocalHTTPD extends NanoHTTPD {
    /**
     * Application context, passed to CacheManager on each cache request.
     */
    Context context;

    /**
     * Constructs an HTTP server on given port.
     */
    public LocalHTTPD(Context context, int port) throws IOException {
        super(port, null);
        this.context = context.getApplicationContext();
    }


    @Override
    public Response serve(String uri, String method, Properties header,
                          Properties parms, Properties files) {
        // Suffixes are matched without a dot: "/a/logo.png" gives image/png, and any other ending,
        // including a name without an extension, falls back to text/html.
        String type;
        if (uri.endsWith("png")) {
            type = "image/png";
        } else if (uri.endsWith("js")) {
            type = "text/javascript";
        } else if (uri.endsWith("jpg")) {
            type = "image/jpg";
        } else if (uri.endsWith("mp4")) {
            type = "video/mp4";
        } else {
            type = "text/html";
        }

        // For "/cache_internal/abc.mp4" the split gives "", "cache_internal" and "abc.mp4", so
        // file is "abc.mp4" and path is "cache_internal". A uri with no slash gives one element,
        // so only the asset lookup runs.
        String[] uriparts = uri.split("/");
        String file = uriparts[uriparts.length - 1];

        if (uriparts.length >= 2) {
            String path = uriparts[uriparts.length - 2];

            if (path.equals("cache_internal") || path.equals("cache_external")) {
                InputStream fis = CacheManager.getInstance(this.context).getFromCache(file);
                // The size is used only in the log line; available() counts the bytes readable
                // without blocking, and any exception leaves it at 0.
                int size = 0;
                try {
                    size = fis.available();
                } catch (Exception e) {
                }

                Log.d("AdSDK", "[httpd] " + method + " " + uri + " 200 " + Integer.toString(size) + " " + type);
                return new Response("200 OK", type, fis);
            }
        }

        // An empty result means no asset getter matched this file name.
        String asset = FileUtil.getBase64Asset(file);
        if (!asset.equals("")) {
            Log.d("AdSDK", "[httpd] " + method + " " + uri + " 200 " + Integer.toString(asset.length()) + " " + type);
            return new Response("200 OK", type, asset);
        }

        Log.d("AdSDK", "[httpd] " + method + " " + uri + " 404 0 " + type);
        return new Response("404 Not Found", type, "");
    }

    /**
     * Describes the socket as closed, unbound, or by its address and port.
     */
    @Override
    public String toString() {
        if (myServerSocket.isClosed()) {
            return "socket closed";
        } else if (!myServerSocket.isBound()) {
            return "socket not bound";
        } else {
            return String.format("%s:%s", myServerSocket.getLocalSocketAddress(),
                    myServerSocket.getLocalPort());
        }
    }

}
