// Stand-in for the APG event service ("the brain" of the APGconnect SDK, ch.dordario.apgconnect), which is not to be
// had: the SDK's stage URL (NetworkService.SERVER_STAGE) points here. It knows the publishers of
// data/apg/publishers.json by their API token and refuses other tokens as the service does (401). initialize/
// starts a session and gives the app instance a user id; every call is answered with the session data
// {configuration, user_id, keywords}: the publisher's keywords and those of the regions its GPS events fell in.
// The sessions and the events they received stay in memory for a test to read.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ApgEvents {

    private static final String BASE = "/apg/sdk/v1/";

    /** the sessions the SDK initialized, by session id */
    public static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** the user id of each app instance */
    private static final Map<String, String> users = new ConcurrentHashMap<>();

    public static final class Session {
        public final String token;
        public final String appInstanceId;
        public final String userId;
        /** the ad, publisher and GPS events in the order they came: {type, payload} */
        public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());

        Session(String token, String appInstanceId, String userId) {
            this.token = token;
            this.appInstanceId = appInstanceId;
            this.userId = userId;
        }
    }

    static void register() {
        Backend.route("/apg/", ApgEvents::serve);
    }

    private static Backend.Reply serve(Backend.Request request) throws Exception {
        if (!"POST".equals(request.method) || !request.path.startsWith(BASE)) {
            return Backend.Reply.notFound();
        }
        String call = request.path.substring(BASE.length());
        String token = token(request);
        JSONObject publisher = new JSONObject(Backend.document("apg/publishers")).optJSONObject(token == null ? "" : token);
        if (publisher == null) {
            return new Backend.Reply(401, "application/json", "{\"detail\":\"Invalid token.\"}");
        }
        JSONObject body = new JSONObject(request.text());
        String sessionId = body.optString("session_id");
        Session session;
        if (call.equals("initialize/")) {
            JSONObject app = body.optJSONObject("app");
            String appInstanceId = app == null ? "" : app.optString("app_instance_id");
            String userId = users.computeIfAbsent(appInstanceId, id -> UUID.randomUUID().toString());
            session = new Session(token, appInstanceId, userId);
            sessions.put(sessionId, session);
        } else {
            session = sessions.get(sessionId);
            if (session == null || !session.token.equals(token)) {
                return new Backend.Reply(404, "application/json", "{\"detail\":\"Unknown session.\"}");
            }
            if (call.startsWith("event/")) {
                String type = call.substring("event/".length(), call.length() - 1);
                if (!type.equals("ad") && !type.equals("publisher") && !type.equals("gps")) {
                    return Backend.Reply.notFound();
                }
                session.events.add(new JSONObject().put("type", type).put("payload", body.opt("payload")));
            } else if (!call.equals("keywords/")) {
                return Backend.Reply.notFound();
            }
        }
        return Backend.Reply.json(new JSONObject()
                .put("configuration", publisher.getJSONObject("configuration"))
                .put("user_id", session.userId)
                .put("keywords", new JSONArray(keywords(publisher, session))));
    }

    private static String token(Backend.Request request) {
        List<String> authorization = request.headers.get("Authorization");
        if (authorization == null || authorization.isEmpty() || !authorization.get(0).startsWith("Token ")) {
            return null;
        }
        return authorization.get(0).substring("Token ".length());
    }

    /** the publisher's keywords, and those of the regions the GPS events of the app instance fell in */
    private static Set<String> keywords(JSONObject publisher, Session session) throws JSONException {
        Set<String> keywords = new LinkedHashSet<>();
        JSONArray base = publisher.getJSONArray("keywords");
        for (int i = 0; i < base.length(); i++) {
            keywords.add(base.getString(i));
        }
        JSONArray regions = publisher.optJSONArray("regions");
        for (Session other : sessions.values()) {
            if (regions == null || !other.appInstanceId.equals(session.appInstanceId)) {
                continue;
            }
            synchronized (other.events) {
                for (JSONObject event : other.events) {
                    JSONObject gps = event.optJSONObject("payload");
                    if (!event.getString("type").equals("gps") || gps == null) {
                        continue;
                    }
                    for (int i = 0; i < regions.length(); i++) {
                        JSONObject region = regions.getJSONObject(i);
                        if (within(gps.optDouble("latitude"), region.getJSONArray("latitude"))
                                && within(gps.optDouble("longitude"), region.getJSONArray("longitude"))) {
                            keywords.add(region.getString("keyword"));
                        }
                    }
                }
            }
        }
        return keywords;
    }

    private static boolean within(double value, JSONArray range) throws JSONException {
        return value >= range.getDouble(0) && value <= range.getDouble(1);
    }
}
