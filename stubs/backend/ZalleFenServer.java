// Stand-in for the ZalleFen push-enrichment server (what mobi.zallefen.webservice.PAServerManager calls), which is
// not to be had: the SDK's string resource zallefen_server_url points here. It knows the apps of data/zallefen/apps.json
// by their SDK key ({key: {configuration, articles}}) and refuses other keys (404). It serves an app its sync
// configuration and, as enrichment features, its recommended articles (those of one campaign when c_id is given),
// each stamped with the time it was served unless it has a timestamp; it keeps the events an app sends. The images
// of the notifications are files of data/zallefen/images. The state stays in memory for a test to read or change.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ZalleFenServer {

    private static final String BASE = "/zallefen/";

    /** the sync configuration of each app, by SDK key */
    public static final Map<String, JSONObject> configurations = new ConcurrentHashMap<>();
    /** the recommended articles of each app, by SDK key */
    public static final Map<String, JSONArray> recommendations = new ConcurrentHashMap<>();
    /** the events each app sent, by SDK key, in the order they came */
    public static final Map<String, List<JSONObject>> events = new ConcurrentHashMap<>();

    private static boolean loaded;

    static void register() {
        load();
        Backend.route(BASE, ZalleFenServer::serve);
    }

    /** reads the apps of data/zallefen/apps.json, once; what a test put in the maps before stays */
    private static synchronized void load() {
        if (loaded) {
            return;
        }
        try {
            JSONObject apps = new JSONObject(Backend.document("zallefen/apps"));
            for (Iterator<String> keys = apps.keys(); keys.hasNext(); ) {
                String sdkKey = keys.next();
                JSONObject app = apps.getJSONObject(sdkKey);
                configurations.putIfAbsent(sdkKey, app.getJSONObject("configuration"));
                recommendations.putIfAbsent(sdkKey, app.optJSONArray("articles") != null ? app.getJSONArray("articles") : new JSONArray());
            }
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Backend.Reply serve(Backend.Request request) throws Exception {
        load();
        String call = request.path.substring(BASE.length());
        switch (call) {
            case "configuration":
                return configuration(request);
            case "enrichment":
                return enrichment(request);
            case "events":
                return events(request);
            default:
                return Backend.Reply.file(request.path);
        }
    }

    /** GET configuration?sdk_key= : the app's sync configuration */
    private static Backend.Reply configuration(Backend.Request request) {
        if (!"GET".equals(request.method)) {
            return failure(405, "GET only");
        }
        JSONObject configuration = configurations.get(String.valueOf(request.param("sdk_key")));
        return configuration == null ? failure(404, "Unknown SDK key") : Backend.Reply.json(configuration);
    }

    /** GET enrichment?sdk_key=[&c_id=] : {success, internal_content: {articles}} */
    private static Backend.Reply enrichment(Backend.Request request) throws Exception {
        if (!"GET".equals(request.method)) {
            return failure(405, "GET only");
        }
        JSONArray articles = recommendations.get(String.valueOf(request.param("sdk_key")));
        if (articles == null) {
            return failure(404, "Unknown SDK key");
        }
        String campaignId = request.param("c_id");
        long now = System.currentTimeMillis();
        JSONArray served = new JSONArray();
        synchronized (articles) {
            for (int i = 0; i < articles.length(); i++) {
                JSONObject article = new JSONObject(articles.getJSONObject(i).toString());
                if (campaignId != null && !inCampaign(article, campaignId)) {
                    continue;
                }
                if (!article.has("timestamp")) {
                    article.put("timestamp", now);
                }
                served.put(article);
            }
        }
        return Backend.Reply.json(new JSONObject()
                .put("success", true)
                .put("internal_content", new JSONObject().put("articles", served)));
    }

    /** POST events with {sdk_key, events} : keeps the events */
    private static Backend.Reply events(Backend.Request request) throws Exception {
        if (!"POST".equals(request.method)) {
            return failure(405, "POST only");
        }
        JSONObject body;
        JSONArray received;
        try {
            body = new JSONObject(request.text());
            received = body.getJSONArray("events");
        } catch (Exception e) {
            return failure(400, "Expected {sdk_key, events}");
        }
        String sdkKey = body.optString("sdk_key");
        if (!configurations.containsKey(sdkKey)) {
            return failure(404, "Unknown SDK key");
        }
        List<JSONObject> kept = events.computeIfAbsent(sdkKey, key -> Collections.synchronizedList(new ArrayList<>()));
        for (int i = 0; i < received.length(); i++) {
            kept.add(received.getJSONObject(i));
        }
        return Backend.Reply.json(new JSONObject().put("success", true).put("received", received.length()));
    }

    private static boolean inCampaign(JSONObject article, String campaignId) {
        JSONArray campaigns = article.optJSONArray("campaigns");
        for (int i = 0; campaigns != null && i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.optJSONObject(i);
            if (campaign != null && campaignId.equals(campaign.optString("c_id"))) {
                return true;
            }
        }
        return false;
    }

    private static Backend.Reply failure(int status, String message) {
        return new Backend.Reply(status, "application/json; charset=utf-8",
                "{\"success\":false,\"message\":" + JSONObject.quote(message) + "}");
    }
}
