/*
 * Stand-in for the video lookup (www.youtube.com/youtubei/v1/player) that MovieMgr and AudioMgr
 * post a video id to. Not a copy of the real service: an id with a clip in
 * files/www.youtube.com/videos/<id>.mp4 is answered playable, with that clip (served from the same
 * folder) as its one muxed mp4 format and its one audio format; any other id is answered
 * unplayable. The clips are one second long, which gives their bitrate.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoApi {

    private VideoApi() {}

    public static void register() {
        StandInServer.route("www.youtube.com/youtubei/v1/player", VideoApi::answer);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        try {
            String id = new JSONObject(StandInServer.body(exchange)).optString("videoId", "");
            File clip = new File(new File(StandInServer.files(), "www.youtube.com/videos"), id + ".mp4");
            JSONObject answer = new JSONObject();
            if (!id.matches("[A-Za-z0-9_-]+") || !clip.isFile()) {
                answer.put("playabilityStatus", new JSONObject().put("status", "ERROR").put("reason", "Video unavailable"));
            } else {
                String url = "https://www.youtube.com/videos/" + id + ".mp4";
                long bitrate = clip.length() * 8;
                answer.put("playabilityStatus", new JSONObject().put("status", "OK"));
                answer.put("streamingData", new JSONObject()
                        .put("formats", new JSONArray().put(new JSONObject()
                                .put("mimeType", "video/mp4").put("bitrate", bitrate).put("url", url)))
                        .put("adaptiveFormats", new JSONArray().put(new JSONObject()
                                .put("mimeType", "audio/mp4").put("bitrate", bitrate).put("url", url))));
            }
            StandInServer.sendJson(exchange, 200, answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
