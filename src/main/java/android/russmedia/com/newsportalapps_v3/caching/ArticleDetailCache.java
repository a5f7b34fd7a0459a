/*
 * Keeps article strings in memory by id; a second put for the same id replaces the first, and get
 * returns null for an unknown id.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import java.util.HashMap;

public class ArticleDetailCache {
  
  HashMap<String, String> articles;
  
  public ArticleDetailCache(){
    articles = new HashMap<>();
  }
  
  public void put( String id, String object_string ){
    articles.put( id, object_string );
  }
  
  public String get( String id ){
    return articles.get( id );
  }
  
}
