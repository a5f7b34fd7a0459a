/*
 * Wraps a disk-backed CacheManager that stores JSON objects as strings under keys, optionally with
 * an expiry, and reads them back by parsing the stored string with JsonParser. isCacheValid
 * separately checks a caller-supplied timestamp against a lifetime in minutes, where 0 means no
 * limit.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.helper.Utils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.iainconnor.objectcache.CacheManager;
import com.iainconnor.objectcache.DiskCache;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class JsonCache {
  
  CacheManager cacheManager;

  public JsonCache( Context context) {
    
    String dir = context.getCacheDir().getPath();
    File cacheDir = new File( dir + File.separator + "3.127" );
    
    Log.i( "CacheFileSize: ", "Freesize is: " + Utils.formatFileSize( (cacheDir.getFreeSpace() )) );
    
    try {
      // The cache lives in a subfolder of the app cache directory; the last argument evaluates to
      // 10485760, which is 10 MiB.
      cacheManager = CacheManager.getInstance( new DiskCache(cacheDir, 188, 10 * 1024 * 1024));
    }catch(IOException ioe){
      //do nothing
    }
  }
  
  public boolean isCacheValid(int lifetime_minutes, long timestamp_of_cached_object){
    if(lifetime_minutes == 0) return true;
    // A zero timestamp counts as never cached, so it is stale unless the lifetime is 0, which is
    // checked first.
    if(timestamp_of_cached_object == 0) return false;

    long cacheLifetime_milis = TimeUnit.MINUTES.toMillis( lifetime_minutes );
    long currentTimestamp = Utils.getCurrentTimestamp();

    // Timestamps are treated as milliseconds. Example: a lifetime of 5 gives 300000 ms, so an
    // object stored 400000 ms ago is invalid, while one stored exactly 300000 ms ago is still
    // valid because only a strictly greater age fails.
    if ((currentTimestamp - timestamp_of_cached_object) > cacheLifetime_milis) {
      return false;
    } else {
      return true;
    }
  }
  
  public void wipeCache() {
    try {
      cacheManager.clear();
    } catch(IOException ioe){
      //do nothing
    }
  }
  
  public JSONObject getJsonObject(String key ) {
    Type type = new TypeToken<String>(){}.getType();
    return JsonParser.JSONObject( (String) cacheManager.get( key, JSONObject.class, type ) );
  }

  public void putJsonObject( String key, JSONObject object, int lifetime_minutes) {
    try {
      // Zero minutes stores the string with no expiry; otherwise minutes are turned into seconds,
      // so 15 becomes 900.
      if(lifetime_minutes == 0){
        cacheManager.put(key, object.toString());
      }else{
        cacheManager.put(key, object.toString(), lifetime_minutes * 60, false);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void removeObject(String key){
    cacheManager.unset( key );
  }
}
