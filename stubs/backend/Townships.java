// Stand-in for the township part of the app's API: the search of the menu's search fields (E8: the gemeinde and
// the weather page ask "search/township" and "search/weather" with the typed keyword; the answer is an array of
// {title, township}) and the hyperlocal list of a township ("at/volat/hyperlocal?township=<township>", the page
// the gemeinde cube shows and the menu search, "locate me" and gemeinde links reload). The townships are the list
// of data/townships/townships.json; a township's list is the document data/api/v3/township/<township>.json. The
// weather search finds the places of the weather service (the regions of data/weather/<township>.json).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Townships {

    /** the keywords the search was asked for, in order */
    public static final List<String> searched = new CopyOnWriteArrayList<>();

    static void register() {
        Backend.route("/api/v3/search/township", Townships::search);
        Backend.route("/api/v3/search/weather", Townships::searchWeather);
        Backend.route("/api/v3/at/volat/hyperlocal", Townships::hyperlocal);
    }

    /** the townships whose name contains the keyword */
    private static Backend.Reply search(Backend.Request request) throws Exception {
        String keyword = request.param("keyword");
        searched.add(keyword);
        JSONArray townships = new JSONArray(Backend.document("townships/townships"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < townships.length(); i++) {
            JSONObject township = townships.getJSONObject(i);
            if (township.getString("title").toLowerCase(Locale.GERMAN).contains(keyword.toLowerCase(Locale.GERMAN))) {
                found.put(township);
            }
        }
        return Backend.Reply.json(found);
    }

    /** the places of the weather service whose name contains the keyword */
    private static Backend.Reply searchWeather(Backend.Request request) throws Exception {
        String keyword = request.param("keyword");
        searched.add(keyword);
        JSONArray found = new JSONArray();
        for (File file : new File(Backend.DATA, "weather").listFiles((dir, name) -> name.endsWith(".json") && !name.equals("warnings.json"))) {
            JSONObject region = new JSONObject(Backend.document("weather/" + file.getName().replace(".json", "")))
                    .getJSONObject("config").getJSONObject("region");
            if (region.getString("nicename").toLowerCase(Locale.GERMAN).contains(keyword.toLowerCase(Locale.GERMAN))) {
                found.put(new JSONObject().put("title", region.getString("nicename")).put("township", region.getString("township")));
            }
        }
        return Backend.Reply.json(found);
    }

    /** the list of the township asked for, by its id or its name (the locality a geocoder gives) */
    private static Backend.Reply hyperlocal(Backend.Request request) throws Exception {
        String asked = request.param("township");
        if (asked == null) {
            return Backend.Reply.notFound();
        }
        JSONArray townships = new JSONArray(Backend.document("townships/townships"));
        for (int i = 0; i < townships.length(); i++) {
            JSONObject township = townships.getJSONObject(i);
            if (township.getString("township").equalsIgnoreCase(asked) || township.getString("title").equalsIgnoreCase(asked)) {
                return Backend.Reply.file("/api/v3/township/" + township.getString("township"));
            }
        }
        return Backend.Reply.notFound();
    }
}
