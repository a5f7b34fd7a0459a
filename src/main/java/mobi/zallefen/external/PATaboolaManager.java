/*
 * Requests recommendations from Taboola's REST API through PATaboolaTask, converts each entry of
 * the response's list array into a PAArticle, and caches them as a JSON array string in shared
 * preferences. fetchTaboolaRecommendations builds the request URL from the publisher id, API key,
 * organic type, count and an optional advertising id. On response it stores the articles and
 * notifies the PATaboolaListener on the main thread. getRecentTaboolaRecommendations reads the
 * cache back, returning null when there are too few entries or nothing can be parsed.
 */
package mobi.zallefen.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.models.PAArticle;
import mobi.zallefen.utils.PADeviceUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.utils.PAStringUtils;
import mobi.zallefen.webservice.PATaboolaTask;
import mobi.zallefen.webservice.PATaboolaTaskListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class PATaboolaManager {
    /**
     * Preference key shared by the setter and the getter; each store replaces the whole previous
     * list.
     */
    private static final String TABOOLA_RECOMMENDATIONS_KEY = "TABOOLA_RECOMMENDATIONS_KEY";

    /*
     * Use this method to fetch recommendation. Implement our own PATaboolaListener interface to trigger the
     * notification display when the recommendations are ready.
     */
    public static void fetchTaboolaRecommendations(final Context context, String publisherId, String APIKey, String organicType, final int recommendationsAmount, final PATaboolaListener listener) {
        try {
            PALogger.log("Request for recommendations from Taboola");

            // An empty publisher id or API key ends the call with a failure callback before any
            // request is made. A null one throws here instead, and the outer catch reports
            // failure.
            if (publisherId.length() == 0 || APIKey.length() == 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onZalleFenTaboolaFinished(false, "Please make sure to set the publisher id and API key for Taboola, before calling this method.");
                    }
                });
                return;
            }

            String advertisingId = PADeviceUtils.getAdvertisingId(context);
            // Turns an id such as abc into the query pair device.id=abc; without an id the pair is
            // an empty string, so no device parameter is sent.
            advertisingId = (advertisingId != null && advertisingId.length() > 0) ? String.format("%s%s", "device.id=", advertisingId) : "";

            // Values fill the placeholders in order: the publisher id goes into the path, then the
            // API key, the count (4 gives rec-count=4), the organic type and the device pair.
            String url = String.format("https://api.taboola.com/1.2/json/%s/recommendations.get?app.type=mobile&app.apikey=%s&placement.rec-count=%d&source.type=home&placement.organic-type=%s&user.session=init&placement.name=Push-Notification-Screen&source.id=/&source.url=https://publisher.example&%s", publisherId, APIKey, recommendationsAmount, organicType, advertisingId);


            // execute() starts the task; the listener's response method receives the status code
            // and the JSON body.
            new PATaboolaTask(
                    url,
                    "GET",
                    new PATaboolaTaskListener() {
                        @Override
                        public void response(int statusCode, JSONObject result) {
                            final List<PAArticle> outbrainRecommendations = new ArrayList<PAArticle>();

                            PALogger.log("Got recommendation from Taboola with amount: " + result.length());
                            try {
                                // A missing field throws and ends the loop at that article. The
                                // catch keeps the articles already converted, and the listener is
                                // still told the fetch succeeded.
                                for (int i = 0; i < result.getJSONArray("list").length(); i++) {
                                    JSONObject taboolaArticle = result.getJSONArray("list").getJSONObject(i);
                                    PAArticle paArticle = new PAArticle();

                                    // Taboola items always get false here, unlike Outbrain items,
                                    // which take the value from the recommendation.
                                    paArticle.setShouldOpenInBrowser(false);
                                    // Blank because Taboola entries supply no value for these ids.
                                    paArticle.setAlId("");  

                                    // Sets external to true only when the origin is sponsored; any
                                    // other origin sets it to false.
                                    if (taboolaArticle.getString("origin") != null) {
                                        paArticle.setExternal(taboolaArticle.getString("origin").equals("sponsored"));
                                    }
                                    paArticle.setNotId("");
                                    // Only the first thumbnail's url is used; an empty thumbnail
                                    // array leaves the thumbnail unset.
                                    if (taboolaArticle.getJSONArray("thumbnail") != null && taboolaArticle.getJSONArray("thumbnail").length() > 0) {
                                        String thumbUrl = taboolaArticle.getJSONArray("thumbnail").getJSONObject(0).getString("url");
                                        paArticle.setThumbUrl(thumbUrl);
                                    }
                                    String articleTitle = taboolaArticle.getString("name");
                                    // Falls back to the description when the name is empty.
                                    if (PAStringUtils.isEmptyString(articleTitle)){
                                        articleTitle = taboolaArticle.getString("description");
                                    }
                                    paArticle.setTitle(articleTitle);
                                    paArticle.setUrl(taboolaArticle.getString("url"));
                                    PALogger.log("Taboola redirection URL: " + taboolaArticle.getString("url"));
                                    paArticle.setPublisher(taboolaArticle.getString("branding"));
                                    // Tags the article as coming from the Taboola API, so a cached
                                    // list shows its source.
                                    paArticle.setSystemSource("tb_api");

                                    outbrainRecommendations.add(paArticle);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Cached before notifying, so the listener can read the list at once;
                            // if the first article fails, an empty array is stored.
                            PATaboolaManager.setRecentTaboolaRecommendations(context, outbrainRecommendations);

                            // The listener runs on the UI thread through the main looper, whatever
                            // thread delivered the response.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onZalleFenTaboolaFinished(true, null);
                                }
                            });
                        }
                    }
            ).execute();
        } catch (Exception e) {
            // Catches failures while building or starting the request and reports them as an
            // unsuccessful fetch with the exception message.
            PALogger.logError("Could not fetch recommendation by Taboola: " + e.getLocalizedMessage());

            final String outbrainError = e.getLocalizedMessage();

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onZalleFenTaboolaFinished(false, outbrainError);
                }
            });

        }
    }


    /*
     * ----------------------------------------------------------------------------------------------------
     * All the fetched recommendations are saved in a JSONArray in SharedPreferences. Those method will handle
     * the recommendations storage
     */
    public static void setRecentTaboolaRecommendations(Context context, List<PAArticle> articles) {
        // Each article is serialized by its own toJSON; an empty list stores an empty array.
        JSONArray articlesArray = new JSONArray();
        for (int i = 0; i < articles.size(); i++) {
            PAArticle currentArticle = articles.get(i);
            articlesArray.put(currentArticle.toJSON());
        }

        PASharedData sharedData = PASharedData.getInstance(context);
        sharedData.setPrefString(TABOOLA_RECOMMENDATIONS_KEY, articlesArray.toString());
    }

    public static List<PAArticle> getRecentTaboolaRecommendations(Context context, int amount) {
        PASharedData sharedData = PASharedData.getInstance(context);
        JSONArray recentArticlesArray;
        try {
            // If nothing has been stored yet, the default value does not parse as an array, and
            // the catch returns null.
            recentArticlesArray = new JSONArray(sharedData.getPrefString(TABOOLA_RECOMMENDATIONS_KEY, ""));

            List<PAArticle> paArticles = new ArrayList<>();

            // Asking for more than are cached returns null rather than a partial list; with 2
            // cached, amount 3 gives null and amount 0 gives an empty list.
            if (amount > recentArticlesArray.length()) {
                return null;
            }

            for (int i = 0; i < amount; i++) {
                paArticles.add(new PAArticle(recentArticlesArray.getJSONObject(i)));
            }

            return paArticles;
        } catch (Exception e) {
            // Any read or parse failure also yields null, so callers must treat null as having no
            // recommendations.
            return null;
        }

    }
}
