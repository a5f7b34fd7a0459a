/*
 * Holds the pager page settings as a list, either set directly or loaded on the first get_config
 * call from the activity's JSON cache, and looks pages up by index or data URL.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.PagerItemConfig;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;

import java.util.ArrayList;

public class CubePageConfig {
  private ArrayList<PagerItemConfig> menuConfig = null;
  private RMActivity activity;
  
  
  
  public CubePageConfig(RMActivity activity) {
    this.activity = activity;
  }
  
  public void set_menu_config( ArrayList<PagerItemConfig> new_config ) {
    menuConfig = new_config;
  }
  
  public ArrayList<PagerItemConfig> get_menu_config(){
    return menuConfig;
  }
  
  /**
   * Replaces an existing entry only, so id must already be within the list's size.
   */
  public void set_config( int id, PagerItemConfig config){
    menuConfig.set( id, config );
  }
  
  public PagerItemConfig get_config( int id ){

    if(menuConfig == null){
      try {
        // The JSON is read from the cache under the key named by the pageconfig string resource.
        menuConfig = JsonParser.parseCubePageConfig( activity.getJsonCache().getJsonObject( activity.getString( R.string.pageconfig ) ) );
      } catch ( Exception e ) {
        e.printStackTrace();
      }
    }
    return menuConfig.get( id );
  }
  
  public int find_page(String url){
    for ( int i = 0; i < menuConfig.size(); i++ ){
      // The first match wins, so with duplicate URLs later pages are never returned; -1 means no
      // match.
      if(menuConfig.get(i).getDataUrl().equals( url )) return i;
    }
    return -1;
  }
}
