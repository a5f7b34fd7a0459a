/*
 * Registers the device for each push category in a JSON array, provided a push token is stored in
 * shared preferences. registerAllCategs walks the array and takes action and title from each
 * element's config object. It passes each complete pair to enable_push_category, which calls
 * ApiCommunicator with the token and, when the user data has a login, with that login too.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import android.russmedia.com.newsportalapps_v3.activities.RMActivity;
import android.russmedia.com.newsportalapps_v3.dataobjects.SharedPreferencesCache;
import android.russmedia.com.newsportalapps_v3.dataobjects.User;
import android.russmedia.com.newsportalapps_v3.dataobjects.UserObject;
import android.russmedia.com.newsportalapps_v3.helper.JsonParser;
import android.russmedia.com.newsportalapps_v3.intelligence.ApiCommunicator;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class RMPushConfig {
  
  private JSONArray pushCategs;
  private RMActivity act;
  private String pushtoken;
  
  public RMPushConfig( RMActivity activity, JSONArray array ) {
    pushCategs = array;
    act = activity;
    pushtoken = SharedPreferencesCache.getString( act, "pushtoken" , null );
  }
  
  public void registerAllCategs(){
    //check if push is already turned on
    pushtoken = SharedPreferencesCache.getString( act, "pushtoken" , null );
    // The re-read refreshes the field that enable_push_category sends, so a token stored after
    // construction is still used; with no token, nothing is registered.
    if( pushtoken == null ) return;
  
  
    if ( pushCategs == null ) return;
    int length = pushCategs.length();
    for ( int i = 0; i<length; i++ ){
      JSONObject categ = JsonParser.getJSONObject( pushCategs, i );
      JSONObject config = JsonParser.getJSONObject( categ, "config" );
    
      String action = JsonParser.getString( config, "action" );
      String title = JsonParser.getString( config, "title" );
      // Elements that lack either value are skipped without stopping the loop.
      if(action!=null && title!=null){
        Log.i( "Pushnotifications", "added Categ " + title );
        enable_push_category( action, title, act );
      }
    }
  }
  
  private void enable_push_category(String action, String title, RMActivity activity){
    UserObject user = User.getUserData(activity);
    if(user != null && user.user_login != null ) ApiCommunicator.pushnotification_add(activity, action, title, pushtoken, user.user_login);
    else ApiCommunicator.pushnotification_add(activity, action, title, pushtoken);
  }
  
  
}
