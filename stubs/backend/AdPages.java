// Stand-in for the ad pages of the web site (the page config's domain + R.string.url_ad_ext), which the app's
// web-view ad slots load (AdFactory, Advertisement.get_webview_url): /adview?adId=<zone alias>&categoryDescription=
// &lat=&lon=&pagetype=&glimrString=&screenWidth=&articleID=&platform=android. The page of a zone it knows is its
// document data/adview/<alias>.html, the slot's parameters filled in where the page names them ({pagetype}, ...);
// for any other zone it answers 204 No Content: no ad.
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

final class AdPages {

    private AdPages() {
    }

    static void register() {
        Backend.route("/adview", AdPages::serve);
    }

    private static Backend.Reply serve(Backend.Request request) throws Exception {
        String zone = request.param("adId");
        File page = new File(Backend.DATA, "adview/" + zone + ".html");
        if (zone == null || zone.contains("/") || !page.isFile()) {
            return new Backend.Reply(204, "text/plain", "");
        }
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        for (Map.Entry<String, String> parameter : request.query.entrySet()) {
            html = html.replace("{" + parameter.getKey() + "}", escape(parameter.getValue()));
        }
        return new Backend.Reply(200, "text/html; charset=utf-8", html);
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
