/*
 * Fetches Outbrain recommendations for a URL and widget, turns each one into a PAArticle, and
 * caches the list as a JSON array string in shared preferences under one key.
 * fetchOutbrainRecommendations drives the flow: the Outbrain callback filters and converts the
 * articles, stores them through setRecentOutbrainRecommendations, and then reports to the
 * PAOutbrainListener on the main thread. getRecentOutbrainRecommendations later reads the cached
 * list back. A failed fetch overwrites the cache with an empty array, so results from an earlier
 * fetch are not read afterwards.
 */
package mobi.zallefen.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Outbrain;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.models.PAArticle;
import mobi.zallefen.sync.PASyncConfigurationModel;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.utils.PAStringUtils;

import org.json.JSONArray;

public class PAOutbrainManager {
    /**
     * Preference key shared by the setter and the getter; each store replaces the whole previous
     * list rather than appending to it.
     */
    private static final String OUTBRAIN_RECOMMENDATIONS_KEY = "OUTBRAIN_RECOMMENDATIONS_KEY";

    /*
     * Use this method to fetch recommendation. Implement our own PAOutbrainListener interface to trigger the
     * notification display when the recommendations are ready.
     */
    public static void fetchOutbrainRecommendations(final Context context, final String pushTitle, final String url, final String widget, final PAOutbrainListener listener) {
        // An exception thrown while starting the request is caught below and reported to the
        // listener as a failure, so the listener is still called on that path.
        try {
            PALogger.log("Request for recommendations from Outbrain with url: " + url + ", and widget id: " + widget);
            Outbrain.fetchRecommendations(new OBRequest(url, widget),
                    new RecommendationsListener() {

                        @Override
                        public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse response) {
                            final List<PAArticle> outbrainRecommendations = new ArrayList<>();
                            // Built once per response to read the server-supplied threshold that
                            // the similarity filter below compares against.
                            final PASyncConfigurationModel serverConfiguration = new PASyncConfigurationModel(context);
                            PALogger.log("Got recommendation from Outbrain with amount: " + response.getAll().size());
                            // Recommendations are kept in response order, minus the ones the
                            // similarity check drops.
                            for (int i = 0; i < response.getAll().size(); i++) {
                                OBRecommendation outbrainArticle = response.get(i);
                                PAArticle paArticle = new PAArticle();

                                /*
                                 * Discard the recommendation if it's similarity to the push message is too high
                                 */
                                if (PAStringUtils.similarity(pushTitle, outbrainArticle.getContent()) > serverConfiguration.getS_sim_th()) {
                                    // Skipped recommendations are not replaced, so the stored list
                                    // can be shorter than the response; for example, 5 results
                                    // with 2 too close to the push title store 3.
                                    continue;
                                }

                                paArticle.setShouldOpenInBrowser(outbrainArticle.shouldOpenInCustomTabs());
                                // setAlId and setNotId get blank strings because an Outbrain
                                // recommendation carries no value for them.
                                paArticle.setAlId("");
                                // Paid Outbrain recommendations are marked external.
                                paArticle.setExternal(outbrainArticle.isPaid());
                                paArticle.setNotId("");
                                paArticle.setThumbUrl(outbrainArticle.getThumbnail().getUrl());
                                paArticle.setTitle(outbrainArticle.getContent());
                                // The stored URL is the one Outbrain.getUrl returns for the
                                // recommendation, not a field read directly from it.
                                String redirectionUrl = Outbrain.getUrl(outbrainArticle);
                                paArticle.setUrl(redirectionUrl);
                                PALogger.log("Outbrain redirection URL: " + redirectionUrl);
                                paArticle.setPublisher(outbrainArticle.getSourceName());
                                // Tags the article with its source, so a cached list shows that it
                                // came from the Outbrain SDK.
                                paArticle.setSystemSource("ob_sdk");

                                outbrainRecommendations.add(paArticle);
                            }

                            // The cache is written before the listener fires, so the listener can
                            // read it at once with getRecentOutbrainRecommendations.
                            PAOutbrainManager.setRecentOutbrainRecommendations(context, outbrainRecommendations);

                            // Posting to the main looper makes the listener run on the UI thread,
                            // whatever thread the Outbrain callback used.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onZalleFenOutbrainFinished(true, null);
                                }
                            });


                        }

                        @Override
                        public void onOutbrainRecommendationsFailure(Exception ex) {
                            PALogger.logError("Outbrain recommendations exception: " + ex.getLocalizedMessage());

                            // An empty array replaces the cache, so a later read finds nothing
                            // left over from a previous fetch.
                            PAOutbrainManager.setRecentOutbrainRecommendations(context, new ArrayList<PAArticle>());

                            final String outbrainError = ex.getLocalizedMessage();

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onZalleFenOutbrainFinished(false, outbrainError);
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            PALogger.logError("Could not fetch recommendation by Outbrain: " + e.getLocalizedMessage());

            final String outbrainError = e.getLocalizedMessage();

            // Same main-thread delivery as the two callback paths, with the exception message
            // passed as the error.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onZalleFenOutbrainFinished(false, outbrainError);
                }
            });
        }
    }


    /*
     * ----------------------------------------------------------------------------------------------------
     * All the fetched recommendations are saved in a JSONArray in SharedPreferences. Those method will handle
     * the recommendations storage
     */
    public static void setRecentOutbrainRecommendations(Context context, List<PAArticle> articles) {
        // Each article is serialized by its own toJSON; an empty list stores an empty array.
        JSONArray articlesArray = new JSONArray();
        for (int i = 0; i < articles.size(); i++) {
            PAArticle currentArticle = articles.get(i);
            articlesArray.put(currentArticle.toJSON());
        }

        PASharedData sharedData = PASharedData.getInstance(context);
        sharedData.setPrefString(OUTBRAIN_RECOMMENDATIONS_KEY, articlesArray.toString());
    }

    public static List<PAArticle> getRecentOutbrainRecommendations(Context context, int amount) {
        PASharedData sharedData = PASharedData.getInstance(context);
        JSONArray outbrainRecentArticlesArray;
        try {
            // If nothing has been stored yet, the default value does not parse as an array, and
            // the catch returns null.
            outbrainRecentArticlesArray = new JSONArray(sharedData.getPrefString(OUTBRAIN_RECOMMENDATIONS_KEY, ""));

            List<PAArticle> paArticles = new ArrayList<>();

            // Asking for more than are cached returns null rather than a partial list; with 3
            // cached, amount 4 gives null, amount 2 gives the first two, and amount 0 gives an
            // empty list.
            if (amount > outbrainRecentArticlesArray.length()) {
                return null;
            }

            for (int i = 0; i < amount; i++) {
                paArticles.add(new PAArticle(outbrainRecentArticlesArray.getJSONObject(i)));
            }

            return paArticles;
        } catch (Exception e) {
            // Any read or parse failure also yields null, so callers must treat null as having no
            // recommendations.
            return null;
        }

    }
}
