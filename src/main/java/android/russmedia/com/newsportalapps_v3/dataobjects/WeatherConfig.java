/*
 * Maps weather symbol ids to background drawables, icon drawables and main-diagram values, and
 * holds a fixed set of sailing stations. The constructor reads the design flag and fills every
 * lookup table once. A symbol id marks night with an "_m" suffix on a letter key from "a" to "z".
 * When the use_nzz_weather_mapping resource flag is true, the background and diagram lookups first
 * translate numeric or "web_" codes to letter keys through the nzz table, keeping the night
 * suffix. Each lookup falls back to a fixed default when the key is missing.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;

import java.util.HashMap;

public class WeatherConfig {
    private boolean useNewWeatherdesign;
    /**
     * Keys are the 26 letters, each with a day key and an "_m" night key, so all 52 keys are
     * present.
     */
    private HashMap<String, Integer> background_mapping;
    /**
     * Values come from getIdentifier at construction, not from compile-time R constants.
     */
    private HashMap<String, Integer> weather_mapping;
    /**
     * Values are only 1, 2 or 3. Some night keys are absent, for example "e_m", "h_m" and "z_m",
     * so those ids fall back to 1.
     */
    private HashMap<String, Integer> maindiagram_mapping;
    /**
     * Translates provider codes to letter keys. The values never carry the night suffix; callers
     * re-append it.
     */
    private HashMap<String, String> nzz_mapping;
    /**
     * Keyed by index 0 to 4, in the order the stations are put below.
     */
    private HashMap<Integer, WeatherSailingCfg> sailing_cfg;

    /**
     * Its presence anywhere in an id marks that id as night, and it is appended after the letter
     * key to form night keys.
     */
    private static final String night_extension = "_m";

    /**
     * Reads resources, so the Context must already have its resources available. No method here
     * writes to the tables after this constructor returns.
     */
    public WeatherConfig(Context ctx){
        this.useNewWeatherdesign = ctx.getResources().getBoolean(R.bool.use_new_weather_design);

        background_mapping = new HashMap<>();
        weather_mapping = new HashMap<>();
        maindiagram_mapping = new HashMap<>();
        nzz_mapping = new HashMap<>();
        sailing_cfg = new HashMap<>();

        // All five stations get the same data URL string resource and differ only by display name
        // and station code.
        sailing_cfg.put( 0, new WeatherSailingCfg( ctx.getString(R.string.url_weather_sailing), "Bregenz",  "at18" ) ); //Bregenz
        sailing_cfg.put( 1, new WeatherSailingCfg( ctx.getString(R.string.url_weather_sailing), "Lindau/Insel",  "de3021" ) ); //Lindau/Insel
        sailing_cfg.put( 2, new WeatherSailingCfg( ctx.getString(R.string.url_weather_sailing), "St. Gallen/Altenrhein",  "ch4" ) ); //St. Gallen/Altenrhein
        sailing_cfg.put( 3, new WeatherSailingCfg( ctx.getString(R.string.url_weather_sailing), "Friedrichshafen",  "Q976" ) ); //Friedrichshafen
        sailing_cfg.put( 4, new WeatherSailingCfg( ctx.getString(R.string.url_weather_sailing), "Kressbronn",  "de2731" ) ); //Kressbronn

        background_mapping.put("a" + night_extension, R.drawable.weather_bg_night );
        background_mapping.put("a", R.drawable.weather_bg_sun );
        background_mapping.put("b" + night_extension, R.drawable.weather_bg_night_cloudy );
        background_mapping.put("b", R.drawable.weather_bg_partlycloudy );
        background_mapping.put("c" + night_extension, R.drawable.weather_bg_night_cloudy );
        background_mapping.put("c", R.drawable.weather_bg_partlycloudy );
        background_mapping.put("d" + night_extension, R.drawable.weather_bg_night_cloudy );
        background_mapping.put("d", R.drawable.weather_bg_partlycloudy );
        background_mapping.put("e" + night_extension, R.drawable.weather_bg_night_cloudy );
        background_mapping.put("e", R.drawable.weather_bg_cloudy );
        // "f_m" maps to the same partly-cloudy drawable as day "f", where most other letters use a
        // separate night drawable.
        background_mapping.put("f" + night_extension, R.drawable.weather_bg_partlycloudy );
        background_mapping.put("f", R.drawable.weather_bg_partlycloudy );
        background_mapping.put("g" + night_extension, R.drawable.weather_bg_night_rain );
        background_mapping.put("g", R.drawable.weather_bg_rain );
        background_mapping.put("h" + night_extension, R.drawable.weather_bg_night_rain );
        background_mapping.put("h", R.drawable.weather_bg_rain );
        background_mapping.put("i" + night_extension, R.drawable.weather_bg_night_rain );
        background_mapping.put("i", R.drawable.weather_bg_rain );
        background_mapping.put("j" + night_extension, R.drawable.weather_bg_night_rain );
        background_mapping.put("j", R.drawable.weather_bg_rain );
        background_mapping.put("k" + night_extension, R.drawable.weather_bg_night_cloudy );
        background_mapping.put("k", R.drawable.weather_bg_cloudy );
        background_mapping.put("l" + night_extension, R.drawable.weather_bg_night_snow );
        background_mapping.put("l", R.drawable.weather_bg_snow );
        background_mapping.put("m" + night_extension, R.drawable.weather_bg_night_snow );
        background_mapping.put("m", R.drawable.weather_bg_snow );
        background_mapping.put("n" + night_extension, R.drawable.weather_bg_night_snow );
        background_mapping.put("n", R.drawable.weather_bg_snow );
        background_mapping.put("o" + night_extension, R.drawable.weather_bg_night_snow );
        background_mapping.put("o", R.drawable.weather_bg_snow );
        background_mapping.put("p" + night_extension, R.drawable.weather_bg_night_snow );
        background_mapping.put("p", R.drawable.weather_bg_snow );
        background_mapping.put("q" + night_extension, R.drawable.weather_bg_night_snow );
        background_mapping.put("q", R.drawable.weather_bg_snow );
        background_mapping.put("r" + night_extension, R.drawable.weather_bg_night_snow );
        background_mapping.put("r", R.drawable.weather_bg_snow );
        background_mapping.put("s" + night_extension, R.drawable.weather_bg_night_fog );
        background_mapping.put("s", R.drawable.weather_bg_fog );
        background_mapping.put("t" + night_extension, R.drawable.weather_bg_night_fog );
        background_mapping.put("t", R.drawable.weather_bg_fog );
        background_mapping.put("u" + night_extension, R.drawable.weather_bg_night_storm );
        background_mapping.put("u", R.drawable.weather_bg_storm );
        background_mapping.put("v" + night_extension, R.drawable.weather_bg_night_storm );
        background_mapping.put("v", R.drawable.weather_bg_storm );
        background_mapping.put("w" + night_extension, R.drawable.weather_bg_night_storm );
        background_mapping.put("w", R.drawable.weather_bg_storm );
        background_mapping.put("x" + night_extension, R.drawable.weather_bg_night_storm );
        background_mapping.put("x", R.drawable.weather_bg_storm );
        background_mapping.put("y" + night_extension, R.drawable.weather_bg_night_storm );
        background_mapping.put("y", R.drawable.weather_bg_storm );
        background_mapping.put("z" + night_extension, R.drawable.weather_bg_night_storm );
        background_mapping.put("z", R.drawable.weather_bg_storm );


        // Loops over the char range 'a' to 'z' inclusive, which is 26 passes and 52 entries.
        // Concatenating i with "" turns the char into a one-letter string key.
        for( char i = 'a'; i<= 'z';i++){
            // For 'c' this looks up the drawable named "icon_weather_c". getIdentifier returns 0
            // when no such drawable exists, and that 0 is stored as the value.
            weather_mapping.put( i+"", ctx.getResources().getIdentifier("icon_weather_"+i,"drawable",ctx.getPackageName()));
            // Uses the "_m" literal, which has the same value as night_extension, so these keys
            // match what the lookups build.
            weather_mapping.put( i+"_m", ctx.getResources().getIdentifier("icon_weather_"+i+"_m","drawable",ctx.getPackageName()));
        }

        // Letters a to f, k, s and t give 2 by day. Their present night keys give 3. All other
        // entries give 1.
        maindiagram_mapping.put("a" + night_extension, 3 );
        maindiagram_mapping.put("a", 2 );
        maindiagram_mapping.put("b" + night_extension, 3 );
        maindiagram_mapping.put("b", 2 );
        maindiagram_mapping.put("c" + night_extension, 3 );
        maindiagram_mapping.put("c", 2 );
        maindiagram_mapping.put("d" + night_extension, 3 );
        maindiagram_mapping.put("d", 2 );
        maindiagram_mapping.put("e", 2 );
        maindiagram_mapping.put("f" + night_extension, 3 );
        maindiagram_mapping.put("f", 2 );
        maindiagram_mapping.put("g" + night_extension, 1 );
        maindiagram_mapping.put("g", 1 );
        maindiagram_mapping.put("h", 1 );
        maindiagram_mapping.put("i", 1 );
        maindiagram_mapping.put("j", 1 );
        maindiagram_mapping.put("k", 2 );
        maindiagram_mapping.put("l" + night_extension, 1 );
        maindiagram_mapping.put("l", 1 );
        maindiagram_mapping.put("m" + night_extension, 1 );
        maindiagram_mapping.put("m", 1 );
        maindiagram_mapping.put("n", 1 );
        maindiagram_mapping.put("o", 1 );
        maindiagram_mapping.put("p", 1 );
        maindiagram_mapping.put("q" + night_extension, 1 );
        maindiagram_mapping.put("q", 1 );
        maindiagram_mapping.put("r", 1 );
        maindiagram_mapping.put("s" + night_extension, 3 );
        maindiagram_mapping.put("s", 2 );
        maindiagram_mapping.put("t" + night_extension, 3 );
        maindiagram_mapping.put("t", 2 );
        maindiagram_mapping.put("u" + night_extension, 1 );
        maindiagram_mapping.put("u", 1 );
        maindiagram_mapping.put("v", 1 );
        maindiagram_mapping.put("w" + night_extension, 1 );
        maindiagram_mapping.put("w", 1 );
        maindiagram_mapping.put("x" + night_extension, 1 );
        maindiagram_mapping.put("x", 1 );
        maindiagram_mapping.put("y" + night_extension, 1 );
        maindiagram_mapping.put("y", 1 );
        maindiagram_mapping.put("z", 1 );

        // Keys "1" to "56", "90" and five "web_" codes map to letters, and many codes share a
        // letter. For example, "8" to "12" all give "g". Codes not listed here, such as "57", pass
        // through unchanged.
        nzz_mapping.put( "1","a" );
        nzz_mapping.put( "2","t" );
        nzz_mapping.put( "3","d" );
        nzz_mapping.put( "4","d" );
        nzz_mapping.put( "5","e" );
        nzz_mapping.put( "6","e" );
        nzz_mapping.put( "7","f" );
        nzz_mapping.put( "8","g" );
        nzz_mapping.put( "9","g" );
        nzz_mapping.put( "10","g" );
        nzz_mapping.put( "11","g" );
        nzz_mapping.put( "12","g" );
        nzz_mapping.put( "13","h" );
        nzz_mapping.put( "14","j" );
        nzz_mapping.put( "15","i" );
        nzz_mapping.put( "16","h" );
        nzz_mapping.put( "17","j" );
        nzz_mapping.put( "18","i" );
        nzz_mapping.put( "19","l" );
        nzz_mapping.put( "20","m" );
        nzz_mapping.put( "21","m" );
        nzz_mapping.put( "22","l" );
        nzz_mapping.put( "23","m" );
        nzz_mapping.put( "24","m" );
        nzz_mapping.put( "25","n" );
        nzz_mapping.put( "26","o" );
        nzz_mapping.put( "27","p" );
        nzz_mapping.put( "28","n" );
        nzz_mapping.put( "29","o" );
        nzz_mapping.put( "30","p" );
        nzz_mapping.put( "31","w" );
        nzz_mapping.put( "32","w" );
        nzz_mapping.put( "33","w" );
        nzz_mapping.put( "34","w" );
        nzz_mapping.put( "35","w" );
        nzz_mapping.put( "36","w" );
        nzz_mapping.put( "37","r" );
        nzz_mapping.put( "38","r" );
        nzz_mapping.put( "39","r" );
        nzz_mapping.put( "40","r" );
        nzz_mapping.put( "41","r" );
        nzz_mapping.put( "42","r" );
        nzz_mapping.put( "43","u" );
        nzz_mapping.put( "44","u" );
        nzz_mapping.put( "45","u" );
        nzz_mapping.put( "46","u" );
        nzz_mapping.put( "47","u" );
        nzz_mapping.put( "48","u" );
        nzz_mapping.put( "49","v" );
        nzz_mapping.put( "50","v" );
        nzz_mapping.put( "51","v" );
        nzz_mapping.put( "52","v" );
        nzz_mapping.put( "53","v" );
        nzz_mapping.put( "54","v" );
        nzz_mapping.put( "55","b" );
        nzz_mapping.put( "56","t" );
        nzz_mapping.put( "90","b" );
        nzz_mapping.put( "web_4","e" );
        nzz_mapping.put( "web_7","h" );
        nzz_mapping.put( "web_40","v" );
        nzz_mapping.put( "web_45","c" );
        nzz_mapping.put( "web_52","b" );
    }

    /**
     * Returns the flag read once in the constructor. Later changes to the resource are not picked
     * up.
     */
    public boolean useNewWeatherdesign(){
        return useNewWeatherdesign;
    }

    /**
     * Re-reads the nzz flag on every call. If reading the resource throws, the translation step is
     * skipped. For example, with the flag on, "14_m" becomes "14", then "j", then "j_m", which
     * gives weather_bg_night_rain. A null id throws from contains when the flag is on. When the
     * flag is off, containsKey(null) is false, so a null id gives the partly-cloudy default.
     */
    public int get_weather_background(String symbol_id, Context ctx ){
        boolean useNzzMapping;
        try {
            useNzzMapping = ctx.getResources().getBoolean(R.bool.use_nzz_weather_mapping);
        }catch(Exception e){
            e.printStackTrace();
            useNzzMapping = false;
        }
        if (useNzzMapping) {
            // Matches "_m" at any position, and replace removes every occurrence, not only a
            // trailing one.
            if (symbol_id.contains(night_extension)) {
                symbol_id = symbol_id.replace(night_extension, "");
                // Ids with no entry in the table, such as a plain letter "c", are kept as they
                // are, so letter ids still resolve with the flag on.
                symbol_id = nzz_mapping.containsKey(symbol_id) ? nzz_mapping.get(symbol_id) : symbol_id;
                symbol_id += night_extension;
            } else {
                symbol_id = nzz_mapping.containsKey(symbol_id) ? nzz_mapping.get(symbol_id) : symbol_id;
            }
        }
        // Unknown keys, including translated night keys missing from the table, give the
        // partly-cloudy background.
        if (background_mapping.containsKey(symbol_id))
            return background_mapping.get(symbol_id);
        else return R.drawable.weather_bg_partlycloudy;
    }
    /**
     * Does no nzz translation, so it expects a letter key directly. A numeric id like "14" misses
     * and returns icon_weather_a. A present key whose drawable was not found returns the stored 0
     * instead of the default.
     */
    public int get_weather_icon(String symbol_id ){
        if (weather_mapping.containsKey(symbol_id))
            return weather_mapping.get(symbol_id);
        else return R.drawable.icon_weather_a;
    }
    /**
     * Applies the same suffix-preserving translation as get_weather_background, but reads the flag
     * without a try block, so a missing resource throws here. For example, "2_m" becomes "2", then
     * "t", then "t_m", which gives 3. "5_m" becomes "e_m", which is absent, so it gives 1.
     */
    public int get_weather_maindiagram(String symbol_id, Context ctx){
        if( ctx.getResources().getBoolean(R.bool.use_nzz_weather_mapping)) {
            boolean isNight = symbol_id.contains(night_extension);
            if (isNight) {
                symbol_id = symbol_id.replace(night_extension, "");
            }
            symbol_id = nzz_mapping.containsKey(symbol_id) ? nzz_mapping.get(symbol_id) : symbol_id;
            if (isNight) {
                symbol_id += night_extension;
            }
        }
        if (maindiagram_mapping.containsKey(symbol_id))
            return maindiagram_mapping.get(symbol_id);
        else return 1;
    }

    /**
     * Returns the map held by this object, not a copy, so a caller's changes are seen by later
     * callers.
     */
    public HashMap<Integer, WeatherSailingCfg> get_sailing_cfg(){ return this.sailing_cfg; }
}
