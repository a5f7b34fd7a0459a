// Stand-in for the server of the engagement engine ("TEE", com.russmedia.engagement.EngagementEngine), which is
// not to be had: R.string.url_engagement (and url_engagement_dev for the dev API) point here. Each stage keeps its
// users in memory: points, completed challenges, articles unlocked as a loyal collector, push tokens. The challenges
// come from data/engagement/challenges.json; a challenge pays its points once per user and page url. The engine
// posts forms (user_id and the call's fields) and gets {user, pic_url[, challenges]} back; GET page/<entry> is the
// engine's web page of a deep link.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Engagement {

    public static final Engagement LIVE = new Engagement("/engagement/");
    public static final Engagement DEV = new Engagement("/engagement-dev/");

    private final String base;
    /** the users that connected, by user id */
    public final Map<String, User> users = new ConcurrentHashMap<>();

    public static final class User {
        public final String userId;
        public String login;
        public int points;
        /** the challenges the user completed, as "id|url" */
        public final Set<String> completed = new HashSet<>();
        /** the article urls the user unlocked as a loyal collector */
        public final Set<String> bought = new HashSet<>();
        /** the registered push tokens, with their device ids */
        public final Map<String, String> pushTokens = new HashMap<>();
        /** whether the user ever registered for pushes */
        public boolean pushesAvailable;

        User(String userId) {
            this.userId = userId;
        }
    }

    private Engagement(String base) {
        this.base = base;
    }

    static void register() {
        Backend.route(LIVE.base, LIVE::serve);
        Backend.route(DEV.base, DEV::serve);
    }

    private synchronized Backend.Reply serve(Backend.Request request) throws Exception {
        String call = request.path.substring(base.length());
        JSONObject data = new JSONObject(Backend.document("engagement/challenges"));
        // the engine posts the call's fields as a form; its query carries the app's params (the SSO hash and token)
        Map<String, String> in = "POST".equals(request.method) ? request.form : request.query;
        String userId = in.get("user_id");
        User user = userId == null ? null : users.get(userId);
        if (call.startsWith("page/")) {
            return page(call.substring("page".length()), user, in.get("scheme"));
        }
        if (!"POST".equals(request.method)) {
            return Backend.Reply.file("/engagement/" + call);
        }
        JSONObject answer = new JSONObject().put("pic_url", "http://localhost:" + Backend.PORT + base + data.getString("pic"));
        String url = in.get("url");
        switch (call) {
            case "connect":
                if (userId == null) {
                    return refuse(400, "user_id missing");
                }
                user = users.computeIfAbsent(userId, User::new);
                if (in.get("login") != null) {
                    user.login = in.get("login");
                }
                break;
            case "challenges":
                JSONArray challenges = new JSONArray();
                JSONArray all = data.getJSONArray("challenges");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject challenge = all.getJSONObject(i);
                    if (challenge.getString("context").equals(in.get("context"))) {
                        if (user != null && challenge.getString("event").equals("view")) {
                            complete(user, challenge, url);
                        }
                        challenges.put(describe(challenge, user, url));
                    }
                }
                answer.put("challenges", challenges);
                break;
            case "fire":
                if (user == null) {
                    return refuse(403, "no connected user");
                }
                JSONObject challenge = find(data, in.get("challenge"));
                if (challenge == null) {
                    return refuse(404, "unknown challenge");
                }
                complete(user, challenge, url);
                break;
            case "push/register":
            case "push/unregister":
                if (user == null) {
                    return refuse(403, "no connected user");
                }
                String token = in.get("token");
                if (token == null || token.isEmpty()) {
                    return refuse(400, "token missing");
                }
                if (call.equals("push/register")) {
                    String hwid = in.get("hwid");
                    user.pushTokens.put(token, hwid == null ? "" : hwid);
                    user.pushesAvailable = true;
                } else {
                    user.pushTokens.remove(token);
                }
                break;
            default:
                return Backend.Reply.notFound();
        }
        if (user != null) {
            answer.put("user", state(user));
        }
        return Backend.Reply.json(answer);
    }

    /** pays the challenge's points, once per page url; a loyal collector's fire unlocks the page's article */
    private static void complete(User user, JSONObject challenge, String url) throws JSONException {
        JSONObject special = challenge.optJSONObject("special");
        if (special != null && url != null && loyal(user, special) && remaining(user, special) > 0) {
            user.bought.add(url);
        }
        if (user.completed.add(challenge.getString("id") + "|" + (url == null ? "" : url))) {
            user.points += challenge.getInt("points");
        }
    }

    private static boolean loyal(User user, JSONObject special) throws JSONException {
        return user != null && user.points >= special.getInt("loyal_points");
    }

    private static int remaining(User user, JSONObject special) throws JSONException {
        return user == null ? 0 : Math.max(0, special.getInt("articles") - user.bought.size());
    }

    private static JSONObject describe(JSONObject challenge, User user, String url) throws JSONException {
        JSONObject described = new JSONObject()
                .put("id", challenge.getString("id"))
                .put("context", challenge.getString("context"))
                .put("event", challenge.getString("event"))
                .put("points", challenge.getInt("points"));
        JSONObject special = challenge.optJSONObject("special");
        if (special != null) {
            described.put("special_data", new JSONObject()
                    .put("type", special.getString("type"))
                    .put("loyal", loyal(user, special))
                    .put("articles_remaining", remaining(user, special))
                    .put("article_bought", user != null && url != null && user.bought.contains(url)));
        }
        return described;
    }

    private static JSONObject find(JSONObject data, String id) throws JSONException {
        JSONArray all = data.getJSONArray("challenges");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject state(User user) throws JSONException {
        return new JSONObject()
                .put("user_id", user.userId)
                .put("login", user.login)
                .put("points", user.points)
                .put("pushes_enabled", !user.pushTokens.isEmpty())
                .put("pushes_available", user.pushesAvailable);
    }

    private static Backend.Reply page(String entry, User user, String scheme) {
        String html = "<html><body><h1>" + entry + "</h1>"
                + (user == null ? "<p>Nicht angemeldet</p>" : "<p>" + (user.login == null ? user.userId : user.login) + ": " + user.points + " Punkte</p>")
                + (scheme == null ? "" : "<p><a href=\"" + scheme + "://\">Zur App</a></p>")
                + "</body></html>";
        return new Backend.Reply(200, "text/html; charset=utf-8", html);
    }

    private static Backend.Reply refuse(int status, String error) {
        return new Backend.Reply(status, "application/json; charset=utf-8", "{\"error\":\"" + error + "\"}");
    }
}
