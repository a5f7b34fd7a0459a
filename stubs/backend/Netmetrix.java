// Stand-in for the Netmetrix measurement server, which is not to be had: R.string.url_netmetrix points here.
// The app's NetmetrixTask counts a view with GET /netmetrix?view=<view name>; the server keeps the views it
// counted, in order, for a test to read, and answers with a transparent 1x1 GIF as a counting pixel does.
package backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public final class Netmetrix {

    private static final byte[] PIXEL = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    /** the views counted, in the order they came */
    public static final List<String> views = Collections.synchronizedList(new ArrayList<>());

    private Netmetrix() {
    }

    static void register() {
        Backend.route("/netmetrix", Netmetrix::serve);
    }

    private static Backend.Reply serve(Backend.Request request) {
        String view = request.param("view");
        if (view == null || view.isEmpty()) {
            return new Backend.Reply(400, "text/plain", "no view");
        }
        views.add(view);
        return new Backend.Reply(200, "image/gif", PIXEL);
    }
}
