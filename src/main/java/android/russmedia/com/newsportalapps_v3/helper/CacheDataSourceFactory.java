/*
 * An ExoPlayer DataSource.Factory whose sources read media from the shared disk cache and fall
 * back to HTTP, writing fetched bytes into that cache. The constructor builds one upstream
 * factory, with a user agent from the app name and a bandwidth meter. Each createDataSource call
 * wraps a fresh upstream source from that factory.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.content.Context;
import android.russmedia.com.newsportalapps_v3.R;
import android.russmedia.com.newsportalapps_v3.misc.RussmediaApplication;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;

public class CacheDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final DefaultDataSourceFactory defaultDatasourceFactory;
    /**
     * Passed to getSimpleCache on every createDataSource call.
     */
    private final long maxCacheSize;
    /**
     * Maximum size of each cache file the sink writes; longer data is split across several files.
     */
    private final long maxFileSize;

    public CacheDataSourceFactory(Context context, long maxCacheSize, long maxFileSize) {
        super();
        this.context = context;
        this.maxCacheSize = maxCacheSize;
        this.maxFileSize = maxFileSize;
        String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        defaultDatasourceFactory = new DefaultDataSourceFactory(this.context,
                bandwidthMeter,
                new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
    }

    @Override
    public DataSource createDataSource() {
        // Reads go through FileDataSource for cached spans and the HTTP-backed upstream otherwise,
        // while the sink records upstream data. FLAG_BLOCK_ON_CACHE makes a reader wait when
        // another reader holds the same span. FLAG_IGNORE_CACHE_ON_ERROR bypasses the cache after
        // a cache error. Both cache arguments come from getSimpleCache called with the same
        // context and size.
        return new CacheDataSource(RussmediaApplication.getSimpleCache(context, maxCacheSize),
                defaultDatasourceFactory.createDataSource(),
                 new FileDataSource(),
                 new CacheDataSink(RussmediaApplication.getSimpleCache(context, maxCacheSize), maxFileSize),
                CacheDataSource.FLAG_BLOCK_ON_CACHE| CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }
}
