/*
 * Process-wide singleton that collects pager item configs in insertion order. The list is created
 * on the first add_config_item, so get_menu_config returns null before then and afterwards hands
 * out the live list itself.
 */
package android.russmedia.com.newsportalapps_v3.caching;

import android.russmedia.com.newsportalapps_v3.dataobjects.PagerItemConfig;

import java.util.ArrayList;

public class PageConfig {
	private static PageConfig ourInstance = new PageConfig();
	private ArrayList<PagerItemConfig> menuConfig = null;
	
	
	private PageConfig() {

	}

	public static PageConfig getInstance() {
		return ourInstance;
	}
	
	public void add_config_item(PagerItemConfig new_item){
		if(menuConfig == null){
			menuConfig = new ArrayList<>( 0 );
		}
		menuConfig.add( new_item );
	}

	public ArrayList<PagerItemConfig> get_menu_config(){
	  return menuConfig;
  }


}
