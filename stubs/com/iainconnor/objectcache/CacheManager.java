// Stand-in for iainconnor ObjectCache's CacheManager (not served by any registry): stores objects as Gson JSON in
// a DiskCache, each with its expiry time; an expired object is not returned unless it was put with allowExpired.
package com.iainconnor.objectcache;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

public class CacheManager {

    private static final long NEVER = -1;

    private final DiskCache diskCache;
    private final Gson gson = new Gson();

    private CacheManager(DiskCache diskCache) {
        this.diskCache = diskCache;
    }

    // all state is on disk, so each caller gets its own manager over its cache
    public static CacheManager getInstance(DiskCache diskCache) {
        return new CacheManager(diskCache);
    }

    public Object get(String key, Class<?> objectClass, Type objectType) {
        String entry;
        try {
            entry = diskCache.get(key);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (entry == null) return null;
        // entry: "<expiry millis or -1> <allowExpired>\n<json>"
        int newline = entry.indexOf('\n');
        String[] header = entry.substring(0, newline).split(" ");
        long expiry = Long.parseLong(header[0]);
        boolean allowExpired = Boolean.parseBoolean(header[1]);
        if (expiry != NEVER && expiry < System.currentTimeMillis() && !allowExpired) return null;
        return gson.fromJson(entry.substring(newline + 1), objectType);
    }

    public void put(String key, Object object) {
        write(key, object, NEVER, false);
    }

    public void put(String key, Object object, int expiryTimeSeconds, boolean allowExpired) {
        write(key, object, System.currentTimeMillis() + expiryTimeSeconds * 1000L, allowExpired);
    }

    public void unset(String key) {
        diskCache.remove(key);
    }

    public void clear() throws IOException {
        diskCache.clear();
    }

    private void write(String key, Object object, long expiry, boolean allowExpired) {
        try {
            diskCache.put(key, expiry + " " + allowExpired + "\n" + gson.toJson(object));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
