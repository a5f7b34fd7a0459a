// Stand-in for the article and forum calls of the VIENNA.AT API (E3, E5, E6), which is not to be had. The articles
// are the documents of data/api/v3/article; an id without one is answered with an error object (the app then shows
// its error). The forum of an article holds the comments of data/forum/comments.json and those posted to it, kept in
// memory: store_comment (PUT) adds a comment or a reply of a reader whose token and hash it knows
// (data/sso/accounts.json), or holds an anonymous one for review; store_comment (DELETE) removes a reader's own
// comment with its replies; rate_comment counts a rating; report_comment and editorial_feedback keep what they get.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class Articles {

    private static final String ARTICLE = "/api/v3/article/";
    private static final String FORUM = "/api/v3/forum/";

    /** the comments of all forums, approved or held, in the order they came */
    public static final List<JSONObject> comments = Collections.synchronizedList(new ArrayList<>());
    /** the reports of comments and the editorial feedback, as the forms came */
    public static final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());

    private static int lastId;

    static void register() {
        Backend.route(ARTICLE, request -> known(id(request.path)) ? Backend.Reply.file(request.path) : notFound());
        Backend.route(FORUM, request -> known(id(request.path)) ? Backend.Reply.json(forum(id(request.path))) : notFound());
        Backend.route("/com/store_comment", Articles::store);
        Backend.route("/com/rate_comment", Articles::rate);
        Backend.route("/com/report_comment", Articles::report);
        Backend.route("/com/editorial_feedback", Articles::editorialFeedback);
    }

    private static String id(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static boolean known(String id) {
        return !id.isEmpty() && new File(Backend.DATA, ARTICLE + id + ".json").isFile();
    }

    private static Backend.Reply notFound() {
        return Backend.Reply.json("{\"error\":1,\"error_txt\":\"post_not_found\"}");
    }

    private static synchronized void load() throws Exception {
        if (lastId == 0) {
            JSONArray seed = new JSONArray(Backend.document("forum/comments"));
            for (int i = 0; i < seed.length(); i++) {
                comments.add(seed.getJSONObject(i).put("status", "1"));
                lastId = Math.max(lastId, seed.getJSONObject(i).getInt("id"));
            }
        }
    }

    private static JSONObject find(int id) throws Exception {
        load();
        synchronized (comments) {
            for (JSONObject comment : comments) {
                if (comment.getInt("id") == id) {
                    return comment;
                }
            }
        }
        return null;
    }

    /** the approved comments of the post below the parent, newest first, each with its replies */
    private static JSONArray thread(String post, int parent) throws Exception {
        JSONArray elements = new JSONArray();
        synchronized (comments) {
            for (int i = comments.size() - 1; i >= 0; i--) {
                JSONObject c = comments.get(i);
                if (c.getString("post").equals(post) && c.getInt("parent") == parent && "1".equals(c.getString("status"))) {
                    elements.put(new JSONObject().put("type", "comment").put("id", c.getInt("id"))
                            .put("author", new JSONObject().put("author", c.getString("author")))
                            .put("date", c.getString("date")).put("content", c.getString("content"))
                            .put("meta", new JSONObject().put("rating", new JSONObject()
                                    .put("positive", c.getInt("positive")).put("negative", c.getInt("negative"))))
                            .put("elements", thread(post, c.getInt("id"))));
                }
            }
        }
        return elements;
    }

    private static int count(JSONArray elements) throws Exception {
        int n = elements.length();
        for (int i = 0; i < elements.length(); i++) {
            n += count(elements.getJSONObject(i).getJSONArray("elements"));
        }
        return n;
    }

    private static JSONObject forum(String post) throws Exception {
        load();
        JSONArray elements = thread(post, 0);
        return new JSONObject().put("config", new JSONObject().put("enabled", true).put("total", count(elements))
                .put("googleAd", new JSONObject().put("id", "vienna_forum"))).put("elements", elements);
    }

    /** the account of the reader whose token and hash the form carries, null if there is none */
    private static JSONObject reader(Map<String, String> form) throws Exception {
        JSONObject account = Accounts.find("token", form.get("token"));
        return account != null && account.getString("hash").equals(form.get("hash")) ? account : null;
    }

    private static JSONObject error(String text) throws Exception {
        return new JSONObject().put("error", 1).put("error_txt", text);
    }

    private static synchronized Backend.Reply store(Backend.Request request) throws Exception {
        load();
        Map<String, String> form = request.form;
        boolean loggedIn = form.containsKey("login");
        JSONObject reader = reader(form);
        if (loggedIn && reader == null) {
            return Backend.Reply.json(error("invalid_user"));
        }
        if ("DELETE".equals(request.method)) {
            JSONObject comment = find(Integer.parseInt(form.get("comment_id")));
            if (comment == null || reader == null || !reader.getString("login").equals(comment.optString("login"))) {
                return Backend.Reply.json(error("not_allowed"));
            }
            delete(comment.getInt("id"));
            return Backend.Reply.json(new JSONObject().put("error", 0));
        }
        String post = form.get("comment_post_ID");
        int parent = Integer.parseInt(form.getOrDefault("comment_parent", "0"));
        String content = form.get("comment");
        if (post == null || !known(post) || parent != 0 && (find(parent) == null || !find(parent).getString("post").equals(post))) {
            return Backend.Reply.json(error("invalid_post"));
        }
        if (content == null || content.trim().isEmpty()) {
            return Backend.Reply.json(error("comment_empty"));
        }
        synchronized (comments) {
            for (JSONObject c : comments) {
                if (c.getString("post").equals(post) && c.getString("content").equals(content)
                        && c.getString("author").equals(form.get("the_comment_author"))) {
                    return Backend.Reply.json(error("comment_duplicate_trigger"));
                }
            }
        }
        // a reader's comment is published at once, an anonymous one waits for review
        JSONObject comment = new JSONObject().put("id", ++lastId).put("post", post).put("parent", parent)
                .put("author", form.get("the_comment_author")).put("content", content)
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("positive", 0).put("negative", 0).put("status", loggedIn ? "1" : "0");
        if (loggedIn) {
            comment.put("login", reader.getString("login"));
        }
        if (form.containsKey("email")) {
            comment.put("email", form.get("email"));
        }
        comments.add(comment);
        return Backend.Reply.json(new JSONObject().put("error", 0).put("comment_id", comment.getInt("id"))
                .put("comment_parent", parent).put("comment_status", comment.getString("status")));
    }

    private static void delete(int id) throws Exception {
        synchronized (comments) {
            for (JSONObject c : new ArrayList<>(comments)) {
                if (c.getInt("parent") == id) {
                    delete(c.getInt("id"));
                }
            }
            comments.remove(find(id));
        }
    }

    private static Backend.Reply rate(Backend.Request request) throws Exception {
        JSONObject comment = find(Integer.parseInt(request.form.getOrDefault("comment_id", "0")));
        String type = request.form.get("type");
        if (comment == null || !"rate_positive".equals(type) && !"rate_negative".equals(type)) {
            return Backend.Reply.json(new JSONObject().put("error", -2));
        }
        String key = "rate_positive".equals(type) ? "positive" : "negative";
        synchronized (comments) {
            comment.put(key, comment.getInt(key) + 1);
        }
        return Backend.Reply.json(new JSONObject().put("error", 0));
    }

    private static Backend.Reply report(Backend.Request request) throws Exception {
        Map<String, String> form = request.form;
        if (find(Integer.parseInt(form.getOrDefault("comment_id", "0"))) == null) {
            return Backend.Reply.json(new JSONObject().put("error", -2));
        }
        synchronized (reports) {
            for (Map<String, String> report : reports) {
                if (report.get("comment_id").equals(form.get("comment_id")) && Objects.equals(report.get("reporter_email"), form.get("reporter_email"))) {
                    return Backend.Reply.json(new JSONObject().put("error", -1));
                }
            }
            reports.add(form);
        }
        return Backend.Reply.json(new JSONObject().put("error", 0));
    }

    private static Backend.Reply editorialFeedback(Backend.Request request) throws Exception {
        Map<String, String> form = request.form;
        String post = form.getOrDefault("post_id", "");
        if (!known(post) || form.getOrDefault("reporttext", "").trim().isEmpty()) {
            return Backend.Reply.json(new JSONObject().put("status", "error"));
        }
        feedback.add(form);
        return Backend.Reply.json(new JSONObject().put("status", "success"));
    }
}
