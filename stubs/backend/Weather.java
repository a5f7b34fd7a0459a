// Stand-in for the weather service of the VIENNA.AT API (E9, E13), which is not to be had. GET weather?township=<id>
// answers the forecast of that township, data/weather/<id>.json ({config{region{nicename, township, lat, lon}}, day[],
// hour[], detail{sunrise, sunset, dayN}, timestamp}); GET weather?lat=..&lon=.. answers the forecast of the township
// nearest to that position. GET weatherwarnings?region=<region> answers the warnings of the region, a plain array
// [{IDENTIFIER, AREADESC, SEVERITY, HEADLINE, ONSET, EXPIRES, DESCRIPTION, EC_GROUP}] from data/weather/warnings.json
// (empty when the region has none). weather/icon/<state>.png are the weather symbols (url_weather_icon).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

public final class Weather {

    static void register() {
        Backend.route("/api/v3/weather", Weather::forecast);
        Backend.route("/api/v3/weatherwarnings", Weather::warnings);
    }

    private static Backend.Reply forecast(Backend.Request request) throws Exception {
        String township = request.param("township");
        if (township == null && request.param("lat") != null && request.param("lon") != null) {
            township = nearest(Double.parseDouble(request.param("lat")), Double.parseDouble(request.param("lon")));
        }
        if (township == null || !new File(Backend.DATA, "weather/" + township + ".json").isFile()) {
            return Backend.Reply.notFound();
        }
        return Backend.Reply.json(Backend.document("weather/" + township));
    }

    /** the township of the data whose region lies nearest to the position */
    private static String nearest(double lat, double lon) throws Exception {
        String nearest = null;
        double best = Double.MAX_VALUE;
        for (File file : new File(Backend.DATA, "weather").listFiles((dir, name) -> name.endsWith(".json") && !name.equals("warnings.json"))) {
            String township = file.getName().substring(0, file.getName().length() - ".json".length());
            JSONObject region = new JSONObject(Backend.document("weather/" + township)).getJSONObject("config").getJSONObject("region");
            double distance = Math.hypot(region.getDouble("lat") - lat, (region.getDouble("lon") - lon) * Math.cos(Math.toRadians(lat)));
            if (distance < best) {
                best = distance;
                nearest = township;
            }
        }
        return nearest;
    }

    private static Backend.Reply warnings(Backend.Request request) throws Exception {
        JSONObject warnings = new JSONObject(Backend.document("weather/warnings"));
        String region = request.param("region");
        JSONArray list = region != null && warnings.has(region) ? warnings.getJSONArray(region) : new JSONArray();
        return Backend.Reply.json(list);
    }
}
