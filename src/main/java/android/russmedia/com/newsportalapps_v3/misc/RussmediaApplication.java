/*
 * Application class that sets up app-wide services at start and holds process-wide media state.
 * onCreate optionally starts the engagement engine, registers Outbrain and replaces the default
 * typefaces, while attachBaseContext installs MultiDex. Two static helpers share a lazily created
 * media cache and a small pool of ExoPlayer instances handed out in rotation.
 */
package android.russmedia.com.newsportalapps_v3.misc;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.helper.FontsOverride;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.outbrain.OBSDK.Outbrain;
import com.outbrain.OBSDK.OutbrainException;
import com.russmedia.engagement.EngagementEngine;

import java.io.File;
import java.util.ArrayList;

public class RussmediaApplication extends MultiDexApplication {

    private static SimpleCache simpleCache;
    private static ArrayList<ExoPlayer> exoPlayers;
    private static int useNext = 0;

    /**
     * Created on the first call under the cache directory's "media" folder; cacheSize only matters
     * then, and later calls return the same cache whatever size they pass.
     */
    public static SimpleCache getSimpleCache(Context context, long cacheSize) {
        if (simpleCache == null) {
            LeastRecentlyUsedCacheEvictor leastRecentlyUsedCacheEvictor = new LeastRecentlyUsedCacheEvictor(cacheSize);
            simpleCache = new SimpleCache(new File(context.getApplicationContext().getCacheDir(), "media"), leastRecentlyUsedCacheEvictor);
        }
        return simpleCache;
    }

    /**
     * Rotates through the pool: useNext is incremented before use and wrapped modulo 5, so
     * successive calls return indexes 1, 2, 3, 4, 0, 1 and so on, adding a player whenever the
     * list is shorter than useNext + 1.
     */
    public static ExoPlayer getExoPlayer(Context context) {
        if (exoPlayers == null) {
            exoPlayers = new ArrayList<>();
            SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
            exoPlayers.add(player);
        }

        useNext++;
        if (exoPlayers.size() < (useNext+1)) {
            SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
            exoPlayers.add(player);
        }
        useNext = useNext % 5;

        return exoPlayers.get(useNext);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if(getResources().getBoolean(R.bool.use_engagement)){
            EngagementEngine.getInstance().setup(this);
            EngagementEngine.getInstance().addUrlScheme(getString(R.string.app_scheme));
        }
        
        try{
            Outbrain.register(getApplicationContext(), getString(R.string.outbrain_key));
            // A registration failure is swallowed so startup continues without it.
            Outbrain.setTestMode(false);
        } catch(OutbrainException e) { }

        String appName = getString(R.string.app_name);

        // Two app names map the serif and sans-serif slots to the bold and bolder fonts; all other
        // names use semibold and bold.
        if(appName.equals("VOL.AT") || appName.equals("VIENNA.AT")){
            FontsOverride.setDefaultFont(this, "DEFAULT", getString(R.string.custom_font_regular));
            FontsOverride.setDefaultFont(this, "MONOSPACE", getString(R.string.custom_font_regular));
            FontsOverride.setDefaultFont(this, "SERIF", getString(R.string.custom_font_bold));
            FontsOverride.setDefaultFont(this, "SANS_SERIF", getString(R.string.custom_font_bolder));
        }
        else{
            FontsOverride.setDefaultFont(this, "DEFAULT", getString(R.string.custom_font_regular));
            FontsOverride.setDefaultFont(this, "MONOSPACE", getString(R.string.custom_font_regular));
            FontsOverride.setDefaultFont(this, "SERIF", getString(R.string.custom_font_semibold));
            FontsOverride.setDefaultFont(this, "SANS_SERIF", getString(R.string.custom_font_bold));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so secondary dex files are available once the
        // application starts running.
        MultiDex.install(this);
    }
}
