/*
 * Stand-in for the music search API (music.youtube.com/youtubei/v1/search) that VsMusicSource
 * posts to. Not a copy of the real service: it searches the small catalogue in
 * files/music.youtube.com/catalogue.json by the words of the posted query and answers with list
 * rows in the form VsMusicSource walks (musicResponsiveListItemRenderer: video id, a title column,
 * and a "type • artist • album • duration" column). The request's encoded params are taken as they
 * come and not read. The track library, the player page, the creator playlist and the track
 * streams are plain files under files/ (see the README).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MusicApi {

    private MusicApi() {}

    public static void register() {
        StandInServer.route("music.youtube.com/youtubei/v1/search", MusicApi::answer);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        try {
            String query = "POST".equals(exchange.getRequestMethod())
                    ? new JSONObject(StandInServer.body(exchange)).optString("query", "") : "";
            if (query.trim().isEmpty()) {
                StandInServer.sendJson(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"query\"}}");
                return;
            }
            JSONArray rows = new JSONArray();
            for (JSONObject song : search(query)) rows.put(row(song));
            JSONObject shelf = new JSONObject().put("musicShelfRenderer", new JSONObject().put("contents", rows));
            JSONObject answer = new JSONObject().put("contents", new JSONObject().put("sectionListRenderer",
                    new JSONObject().put("contents", new JSONArray().put(shelf))));
            StandInServer.sendJson(exchange, 200, answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Songs sharing a word with the query, most shared words first. */
    private static List<JSONObject> search(String query) throws IOException, JSONException {
        File file = new File(new File(StandInServer.files(), "music.youtube.com"), "catalogue.json");
        JSONArray catalogue = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        String[] words = query.toLowerCase(Locale.ROOT).split("\\W+");
        List<JSONObject> found = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject song = catalogue.getJSONObject(i);
            String text = (" " + song.optString("title") + " " + song.optString("artist") + " "
                    + song.optString("album") + " " + song.optString("tags") + " ").toLowerCase(Locale.ROOT);
            int score = 0;
            for (String word : words) if (!word.isEmpty() && text.matches("(?s).*\\b" + word + "\\b.*")) score++;
            if (score == 0) continue;
            int at = 0;
            while (at < scores.size() && scores.get(at) >= score) at++;
            found.add(at, song);
            scores.add(at, score);
        }
        return found;
    }

    private static JSONObject row(JSONObject song) throws JSONException {
        JSONArray info = new JSONArray()
                .put(new JSONObject().put("text", "Lagu")).put(new JSONObject().put("text", " • "))
                .put(new JSONObject().put("text", song.optString("artist"))).put(new JSONObject().put("text", " • "))
                .put(new JSONObject().put("text", song.optString("album")).put("navigationEndpoint",
                        new JSONObject().put("browseEndpoint", new JSONObject().put("browseEndpointContextSupportedConfigs",
                                new JSONObject().put("browseEndpointContextMusicConfig",
                                        new JSONObject().put("pageType", "MUSIC_PAGE_TYPE_ALBUM"))))))
                .put(new JSONObject().put("text", " • "))
                .put(new JSONObject().put("text", song.optString("duration")));
        JSONArray columns = new JSONArray()
                .put(column(new JSONArray().put(new JSONObject().put("text", song.optString("title")))))
                .put(column(info));
        return new JSONObject().put("musicResponsiveListItemRenderer", new JSONObject()
                .put("playlistItemData", new JSONObject().put("videoId", song.optString("id")))
                .put("flexColumns", columns));
    }

    private static JSONObject column(JSONArray runs) throws JSONException {
        return new JSONObject().put("musicResponsiveListItemFlexColumnRenderer",
                new JSONObject().put("text", new JSONObject().put("runs", runs)));
    }
}
