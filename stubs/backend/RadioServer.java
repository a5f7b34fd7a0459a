// Stand-in for the radio's servers (at.lorlerex.radiofm1), which are not to be had: the charts and voting service
// that R.string.url_chart_service_base points at, and the playlist and song-info documents of a station (RadioConfig
// hard-codes the real stations' URLs; a test hands MusicService a RadioStation whose URLs point here). GET charts is
// data/radio/charts.json; GET vote?song=<id> (a song's vote_link) counts a vote for a song of the charts and answers
// {message}; stations/<name>.m3u and stations/<name>-current.json are a station's playlist and its song info
// {live, coming, played}; images/ holds the covers. The votes stay in memory for a test to read.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RadioServer {

    private static final String BASE = "/radio/";

    /** the votes each song got, by song id */
    public static final Map<Integer, Integer> votes = new ConcurrentHashMap<>();

    static void register() {
        Backend.route(BASE, RadioServer::serve);
    }

    private static Backend.Reply serve(Backend.Request request) throws Exception {
        if (!request.path.equals(BASE + "vote")) {
            return Backend.Reply.file(request.path);
        }
        JSONObject song = find(request.param("song"));
        if (song == null) {
            return Backend.Reply.notFound();
        }
        int count = votes.merge(song.getInt("id"), 1, Integer::sum);
        String message = "Danke für deine Stimme! \"" + song.getString("title") + "\" von " + song.getString("artist")
                + " hat jetzt " + count + (count == 1 ? " Stimme." : " Stimmen.");
        return Backend.Reply.json(new JSONObject().put("message", message));
    }

    /** the song of the charts (or of the new songs) with the given id */
    private static JSONObject find(String id) throws Exception {
        JSONObject charts = new JSONObject(Backend.document("radio/charts"));
        for (String list : new String[]{"songs", "songs_new"}) {
            JSONArray songs = charts.getJSONArray(list);
            for (int i = 0; i < songs.length(); i++) {
                if (String.valueOf(songs.getJSONObject(i).getInt("id")).equals(id)) {
                    return songs.getJSONObject(i);
                }
            }
        }
        return null;
    }
}
