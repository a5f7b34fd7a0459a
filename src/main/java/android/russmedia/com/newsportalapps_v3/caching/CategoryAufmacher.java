/*
 * Shares one eagerly created, process-wide map from hash strings to RMListData, reached only
 * through getInstance; set_data overwrites any earlier entry for the same hash, and get_data
 * returns null when nothing was stored.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import android.russmedia.com.newsportalapps_v3.dataobjects.RMListData;

import java.util.HashMap;

public class CategoryAufmacher {
  private static CategoryAufmacher ourInstance = new CategoryAufmacher();
  private HashMap<String, RMListData> data = null;
  
  private CategoryAufmacher() {
    data = new HashMap<String, RMListData>();
  }
  
  
  public static CategoryAufmacher getInstance() {
    return ourInstance;
  }
  
  
  public void set_data( RMListData new_data, String hash ) {
    data.put( hash, new_data );
  }
  
  public RMListData get_data( String hash ) {
    return data.get( hash );
  }
}
