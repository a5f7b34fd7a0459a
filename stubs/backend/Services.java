// Stand-in for the services API of the app's backend (traffic, emergency services, fuel prices), which is not to
// be had: R.string.url_api_com_services points here. Each service holds its page in data/services/<api name>.json:
// "elements" (service, headline, buttons), "entries" (each with the township it is in and its position) and
// "numbers" (the service numbers that close the page). GET /api/v3/services/<traffic|emergencyservices|gasstations>
// with ?township= or ?lat=&lon= answers {elements:[...]} with the entries of that township, or those within 20 km of
// the position (nearest first, with their distance); gas stations only of the fuel asked (&fuel=), cheapest first.
// GET /api/v3/services/trafficbox?township= is the traffic box's summary, {events:[...]}: the township's traffic entries.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Services {

    private static final String BASE = "/api/v3/services/";
    private static final double RADIUS_KM = 20;

    static void register() {
        for (String name : new String[]{"traffic", "emergencyservices", "gasstations"}) {
            Backend.route(BASE + name, request -> Backend.Reply.json(page(name, request)));
        }
        Backend.route(BASE + "trafficbox", request -> Backend.Reply.json(new JSONObject().put("events", new JSONArray(entries("traffic", request)))));
    }

    private static JSONObject page(String name, Backend.Request request) throws Exception {
        JSONObject data = new JSONObject(Backend.document("services/" + name));
        JSONArray elements = data.getJSONArray("elements");
        for (JSONObject entry : entries(name, request)) {
            elements.put(entry);
        }
        JSONArray numbers = data.optJSONArray("numbers");
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            elements.put(numbers.get(i));
        }
        return new JSONObject().put("elements", elements);
    }

    /** the entries of the township or near the position asked, of the fuel asked */
    private static List<JSONObject> entries(String name, Backend.Request request) throws Exception {
        JSONArray all = new JSONObject(Backend.document("services/" + name)).getJSONArray("entries");
        String township = request.query.get("township");
        String lat = request.query.get("lat");
        String lon = request.query.get("lon");
        String fuel = request.query.get("fuel");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            if (fuel != null && !fuel.equals(entry.optString("fuel"))) {
                continue;
            }
            if (lat != null && lon != null) {
                double km = distance(Double.parseDouble(lat), Double.parseDouble(lon), entry.getDouble("lat"), entry.getDouble("lon"));
                if (km > RADIUS_KM) {
                    continue;
                }
                entry.put("distance", km).put("distanceFormatted", String.format(Locale.GERMAN, "%.1f km", km));
            } else if (township == null || !township.equalsIgnoreCase(entry.getString("township"))) {
                continue;
            }
            found.add(entry);
        }
        if (lat != null && lon != null) {
            found.sort(Comparator.comparingDouble(entry -> entry.optDouble("distance")));
        }
        if (name.equals("gasstations")) {
            found.sort(Comparator.comparingDouble(entry -> Double.parseDouble(entry.optString("price").replace(',', '.'))));
        }
        return found;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
