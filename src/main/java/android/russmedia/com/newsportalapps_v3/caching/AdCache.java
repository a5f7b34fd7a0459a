/*
 * Keeps ad objects in memory under string keys in one map shared by get, put and containsKey;
 * flush swaps in a new empty map, dropping every stored entry.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import java.util.HashMap;

public class AdCache {
  HashMap<String, Object> ads;
  
  public AdCache() {
    ads = new HashMap<String, Object>(0);
  }
  
  public boolean containsKey(String key){
    return ads.containsKey(key);
  }
  
  public Object get( String key){
    return ads.get( key );
  }
  
  public void put( String key, Object value){
    ads.put(key, value);
  }
  
  public void flush(){
    ads = null;
    ads = new HashMap<String, Object>(0);
  }
}
