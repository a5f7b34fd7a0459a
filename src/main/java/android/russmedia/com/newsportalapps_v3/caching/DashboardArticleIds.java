/*
 * Tracks article ids as a set, stored as id-to-id map entries, but only when the
 * filter_category_aufmacher boolean resource is true; otherwise put and remove do nothing and
 * contains always answers false.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;

import java.util.HashMap;

public class DashboardArticleIds {
  
  private HashMap<Integer, Integer> articles = null;
  boolean filter_category_aufmacher = false;
  
  public DashboardArticleIds( Context context ) {
    if(articles == null){
        articles = new HashMap<Integer, Integer>();
    }
    init_settings( context );
  }
  
  private void init_settings( Context context ) {
    // A null context leaves the filter off, which turns every method except flush into a no-op.
    if(context != null){
      filter_category_aufmacher = context.getResources().getBoolean( R.bool.filter_category_aufmacher );
    }
  }
  
  public void put(Integer id){
      if(filter_category_aufmacher)
        articles.put( id, id );
  }
  
  public void remove(int id){
      if(filter_category_aufmacher)
        articles.remove( id );
  }
  
  public boolean contains(int id){
      if(filter_category_aufmacher)
        return articles.containsKey( id );
      else return false;
  }
  
  /**
   * Empties the set whatever the filter setting is.
   */
  public void flush(){
    articles = null;
    articles = new HashMap<Integer, Integer>();
  }
}
