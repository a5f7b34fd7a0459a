package android.russmedia.com.newsportalapps_v3.caching;

/**
 * Holds only the key prefix for cached weather values.
 */
public class WeatherData {

  /**
   * Cached messages and values
   */

  public static final String CACHE_PREFIX = "weatherdata";

}
