/*
 * Fetches song search results from the YouTube Music youtubei search endpoint, builds home shelves
 * from fixed queries, and loads the track library manifest. Each public call runs on a two-thread
 * worker pool and answers through a Result callback with a JSON string carrying "ok". The search
 * path posts a query, walks the whole response tree for list-item rows and turns each row into a
 * song object with a "yt:" url. search and home share an LRU search cache, while home and library
 * each keep one cached answer under their own lock, with expiry measured by elapsedRealtime. Every
 * callback runs on a worker thread, never on the calling thread.
 */
package com.wellalin.online.gui.manager;

import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Catalogue source for VS Music: YouTube Music song search (youtubei web API),
 * the curated home shelves and the official track library manifest. Every
 * answer is handed to a callback as a JSON string.
 */
public final class VsMusicSource {
    private static final String TAG = "VsMusic";

    private static final String SEARCH_URL =
        "https://music.youtube.com/youtubei/v1/search?prettyPrint=false";
    private static final String REMIX_VERSION = "1.20241106.01.00";
    private static final String WEB_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) "
        + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0.0.0 Safari/537.36";

    private static final String SONGS_FILTER = "EgWKAQIIAWoKEAoQAxAEEAkQBQ%3D%3D";

    /**
     * A user search keeps up to 30 rows and each home shelf up to 12. The limit is part of the
     * search cache key, so the same query at both sizes is cached as two separate entries.
     */
    private static final int SEARCH_LIMIT = 30;
    private static final int SHELF_LIMIT = 12;
    /**
     * Search results stay fresh for ten minutes and the assembled home screen for thirty. Both are
     * compared against SystemClock.elapsedRealtime, so changing the wall clock does not move
     * expiry.
     */
    private static final long SEARCH_TTL_MS = 10L * 60L * 1000L;
    private static final long HOME_TTL_MS = 30L * 60L * 1000L;
    /**
     * A 6 MiB cap that readAll checks while reading; a body past it throws instead of being
     * returned.
     */
    private static final int MAX_RESPONSE = 6 * 1024 * 1024;

    // Home screen shelves: {title, search query}.
    private static final String[][] SHELVES = {
        {"Lagi hits di Indonesia", "lagu indonesia terpopuler"},
        {"Viral TikTok", "lagu viral tiktok"},
        {"Top hits dunia", "top hits"},
        {"Galau & akustik", "lagu galau akustik"},
        {"Dangdut koplo", "dangdut koplo terbaru"}
    };

    /**
     * Eleven characters from letters, digits, underscore and hyphen. isVideoId applies it with
     * matches(), so the whole id must fit.
     */
    private static final Pattern VIDEO_ID = Pattern.compile("[A-Za-z0-9_-]{11}");
    /**
     * Matches a whole segment such as "3:45" or "1:02:03", with dots also allowed as separators.
     * parseItem then reads that segment as a duration instead of an artist.
     */
    private static final java.util.regex.Pattern DURATION =
        java.util.regex.Pattern.compile("\\d{1,2}(?:[.:]\\d{2}){1,2}");
    /**
     * Finds a size directive such as "=w60-h60" inside a thumbnail url, so cover() can swap in its
     * own size.
     */
    private static final java.util.regex.Pattern THUMB_SIZE =
        java.util.regex.Pattern.compile("=w\\d+-h\\d+");

    // The official track library.
    private static final String LIBRARY_BASE =
        "https://cdn.vsmusic.example/app/v2/vsmusic/library/";
    /**
     * Fetched by library(). A forced refresh appends a millisecond timestamp, so each forced
     * request url is distinct.
     */
    private static final String LIBRARY_URL =
        "https://cdn.vsmusic.example/app/v2/vsmusic/library.json";
    // Upper bound on the tracks taken from one manifest.
    private static final int LIBRARY_MAX = 500;
    // Re-fetched after ten minutes; on failure the cached copy is served.
    private static final long LIBRARY_TTL_MS = 10L * 60L * 1000L;

    // Manifest validation: ids must match this form, and file urls must point
    // at the official library base with a plain file name.
    private static final java.util.regex.Pattern LIB_ID =
        java.util.regex.Pattern.compile("vs-[a-z0-9][a-z0-9-]{0,63}");
    /**
     * Neither file rule allows '/', so only a single path segment after the base prefix is
     * accepted. libFile applies these rules to that remainder.
     */
    private static final java.util.regex.Pattern LIB_AUDIO =
        java.util.regex.Pattern.compile("[A-Za-z0-9._~-]+\\.mp3");
    private static final java.util.regex.Pattern LIB_COVER =
        java.util.regex.Pattern.compile("[A-Za-z0-9._~-]+\\.(?:jpg|jpeg|png|webp)");

    // Two daemon workers keep network calls off the UI thread; a burst of
    // typed queries can never spawn a thread each.
    private static final ExecutorService NET = Executors.newFixedThreadPool(2, r -> {
        // Each worker is created with a 1 MiB stack request, and the recursive walk over parsed
        // responses runs on these threads.
        Thread t = new Thread(null, r, "VsMusicNet", 1024 * 1024);
        // Daemon threads do not keep the JVM alive when the process exits.
        t.setDaemon(true);
        return t;
    });

    /**
     * LRU cache of search result arrays keyed by the lower-cased query plus the limit. Access
     * order (true) makes each get refresh an entry, and removeEldestEntry drops the least recently
     * used entry once more than 24 are held. LinkedHashMap is not thread-safe, so every access
     * goes through synchronized (SEARCHES).
     */
    private static final LinkedHashMap<String, Cached> SEARCHES =
        new LinkedHashMap<String, Cached>(32, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Cached> e) {
                return size() > 24;
            }
        };
    /**
     * Each lock serialises one whole refresh, network calls included. A concurrent home or library
     * request waits, then finds the fresh cache instead of fetching again.
     */
    private static final Object HOME_LOCK = new Object();
    private static final Object LIBRARY_LOCK = new Object();
    /**
     * The last successful home and library answers as ready JSON strings, null until the first
     * success. The library copy is also the fallback when a refresh fails.
     */
    private static volatile Cached sHome;
    private static volatile Cached sLibrary;

    public interface Resolved { void done(String id, String url, String error); }

    public interface Result { void done(String json); }

    private VsMusicSource() {}

    /**
     * The term is cleaned on the calling thread, while validation, the network call and the
     * callback happen on a worker. An empty cleaned query answers ok:false without any request.
     * Any failure, JSON errors included, is caught as Throwable and turned into a generic
     * connection message.
     */
    public static void search(String term, Result out) {
        final String q = cleanQuery(term);
        NET.execute(() -> {
            if (q.isEmpty()) { out.done(error("Tulis judul lagu atau nama artis.")); return; }
            try {
                JSONObject response = new JSONObject();
                response.put("ok", true);
                response.put("query", q);
                // searchSongsCached returns a JSON array string. Parsing it back here embeds it as
                // an array rather than as a quoted string.
                response.put("songs", new JSONArray(searchSongsCached(q, SEARCH_LIMIT)));
                out.done(response.toString());
            } catch (Throwable e) {
                Log.w(TAG, "search failed: " + e);
                out.done(error("Tidak dapat terhubung ke layanan musik. Periksa internet lalu coba lagi."));
            }
        });
    }

    public static void home(boolean force, Result out) {
        NET.execute(() -> {
            synchronized (HOME_LOCK) {
                Cached current = sHome;
                // A cached answer is served only when the call is not forced and the expiry is
                // still in the future. force skips this check but still replaces the cache on
                // success.
                if (!force && current != null && current.until > SystemClock.elapsedRealtime()) {
                    out.done(current.value);
                    return;
                }
                try {
                    JSONArray shelves = new JSONArray();
                    // Shelves are fetched one after another on this worker, each through the
                    // shared search cache. A shelf query recently loaded at limit 12 costs no
                    // request.
                    for (String[] definition : SHELVES) {
                        try {
                            JSONArray songs = new JSONArray(
                                searchSongsCached(definition[1], SHELF_LIMIT));
                            // A shelf with no songs is left out rather than shown empty.
                            if (songs.length() == 0) continue;
                            JSONObject shelf = new JSONObject();
                            shelf.put("title", definition[0]);
                            shelf.put("query", definition[1]);
                            shelf.put("songs", songs);
                            shelves.put(shelf);
                        } catch (Throwable shelfError) {
                            // One failed shelf never blanks the whole home
                            // screen; the rest still render.
                            Log.w(TAG, "shelf '" + definition[1] + "' failed: " + shelfError);
                        }
                    }
                    // The caller gets an error only when every shelf failed or came back empty.
                    // Such a result is not cached, so the next call tries again.
                    if (shelves.length() == 0) {
                        out.done(error("Tidak dapat memuat Beranda. Periksa internet lalu coba lagi."));
                        return;
                    }
                    JSONObject response = new JSONObject();
                    response.put("ok", true);
                    response.put("shelves", shelves);
                    String json = response.toString();
                    // The thirty-minute lifetime counts from after all shelf fetches have
                    // finished.
                    sHome = new Cached(json, SystemClock.elapsedRealtime() + HOME_TTL_MS);
                    out.done(json);
                } catch (Throwable e) {
                    Log.w(TAG, "home failed: " + e);
                    out.done(error("Tidak dapat memuat Beranda."));
                }
            }
        });
    }

    public static void library(boolean force, Result out) {
        NET.execute(() -> {
            synchronized (LIBRARY_LOCK) {
                Cached current = sLibrary;
                // now is read before the fetch, so the ten-minute lifetime counts from the start
                // of the request.
                long now = SystemClock.elapsedRealtime();
                if (!force && current != null && current.until > now) {
                    out.done(current.value);
                    return;
                }
                try {
                    String body = get(LIBRARY_URL
                        + (force ? "?t=" + System.currentTimeMillis() : ""));
                    // 404 means "no manifest published yet": answered as a
                    // valid empty library, not as an error.
                    String json = libraryJson(
                        body == null ? null : new JSONObject(body));
                    // A 404 reaches this line too and is cached as an empty library, just like a
                    // real manifest.
                    sLibrary = new Cached(json, now + LIBRARY_TTL_MS);
                    out.done(json);
                } catch (Throwable e) {
                    Log.w(TAG, "library failed: " + e);
                    // On failure the last good library is served, even if it has expired. Only
                    // when nothing was ever loaded does the caller get an error, and the failed
                    // attempt is not cached.
                    out.done(current != null ? current.value
                        : error("Library Side City tidak dapat dimuat."));
                }
            }
        });
    }

    // Validates the manifest and projects each accepted track onto the shape
    // the UI expects; invalid or duplicate entries are dropped.
    private static String libraryJson(JSONObject doc) throws JSONException {
        // For example, with 600 valid tracks the loop stops after 500 accepted ones. With doc null
        // (a 404) or no "tracks" array, the result is ok:true with an empty list and an empty
        // "updated".
        JSONArray out = new JSONArray();
        JSONArray source = doc == null ? null : doc.optJSONArray("tracks");
        java.util.HashSet<String> seen = new java.util.HashSet<>();
        for (int i = 0; source != null && i < source.length() && out.length() < LIBRARY_MAX; i++) {
            JSONObject track = source.optJSONObject(i);
            if (track == null) continue;
            // optString with "" defaults turns missing fields into empty strings, which then fail
            // the id and url patterns.
            String id = track.optString("id", "");
            String url = track.optString("url", "");
            // The title is collapsed to one line and cut to 120 chars; an all-whitespace title
            // becomes empty and drops the track.
            String title = clip(oneLine(track.optString("title", "")), 120);
            // No usable id/url/title means the track is dropped, never shown.
            if (!LIB_ID.matcher(id).matches()
                    || !libFile(url, LIB_AUDIO) || title.isEmpty() || !seen.add(id)) continue;
            // seen.add runs last in the condition above, so an id is recorded only after all other
            // checks pass. An invalid entry therefore does not block a later valid entry with the
            // same id.
            String cover = track.optString("cover", "");
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("title", title);
            o.put("artist", clip(oneLine(track.optString("artist", "")), 120));
            o.put("album", clip(oneLine(track.optString("album", "")), 120));
            // A cover that fails its own check is blanked, while the track itself is kept.
            o.put("cover", libFile(cover, LIB_COVER) ? cover : "");
            // Duration is clamped to 0..36000 seconds; for example, -5 becomes 0 and 40000 becomes
            // 36000.
            o.put("duration", Math.max(0, Math.min(36000, track.optInt("duration", 0))));
            o.put("url", url);
            out.put(o);
        }
        JSONObject response = new JSONObject();
        response.put("ok", true);
        // The manifest's "updated" text is passed through as one line of at most 40 chars, or as
        // "" when there is no document.
        response.put("updated", doc != null
            ? clip(oneLine(doc.optString("updated", "")), 40) : "");
        response.put("tracks", out);
        return response.toString();
    }

    // A library file name must match its own extension rule AND live at the
    // official base — a manifest entry can never point somewhere else.
    private static boolean libFile(String url, java.util.regex.Pattern ext) {
        // Urls of 400 chars or more, or not starting with LIBRARY_BASE, are rejected before the
        // pattern sees the remainder. For example, LIBRARY_BASE + "a/b.mp3" fails because '/' is
        // not in the file-name class.
        if (url == null || url.length() >= 400 || !url.startsWith(LIBRARY_BASE)) return false;
        return ext.matcher(url.substring(LIBRARY_BASE.length())).matches();
    }

    private static String oneLine(String value) {
        // Any run of whitespace, newlines and tabs included, becomes one space; for example, "
        // A\n\tB " gives "A B".
        return value == null ? "" : value.replaceAll("\\s+", " ").trim();
    }

    public static boolean isVideoId(String id) {
        // Accepts null and answers false for it. It checks parsed search rows and is also public
        // for callers outside this class.
        return id != null && VIDEO_ID.matcher(id).matches();
    }

    // ---- JSON escaping for injection into page script ------------------------

    /** Quotes a value as a JSON string literal for page script, also escaping U+2028/U+2029. */
    public static String jsString(String value) {
        // Null becomes the empty literal. U+2028 and U+2029 are legal inside JSON strings, but
        // JavaScript engines can treat them as line terminators, hence the extra escape.
        return JSONObject.quote(value == null ? "" : value)
            .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    // ---- internals --------------------------------------------------------------

    private static String searchSongsCached(String query, int limit)
            throws IOException, JSONException {
        // For example, "Top Hits" at limit 12 becomes the key "top hits|12". Only the key is
        // lower-cased; the request sends the query as given.
        String key = query.toLowerCase(Locale.ROOT) + "|" + limit;
        long now = SystemClock.elapsedRealtime();
        // The lock is held only for the lookup and the store, not the network call. Two threads
        // missing the same key therefore both fetch, and the later store wins.
        synchronized (SEARCHES) {
            Cached hit = SEARCHES.get(key);
            if (hit != null && hit.until > now) return hit.value;
        }
        // Client context sent with each search: the WEB_REMIX client at REMIX_VERSION, with
        // Indonesian language and region.
        JSONObject context = new JSONObject()
            .put("clientName", "WEB_REMIX")
            .put("clientVersion", REMIX_VERSION)
            .put("hl", "id")
            .put("gl", "ID");
        JSONObject body = new JSONObject()
            .put("context", new JSONObject().put("client", context))
            .put("query", query)
            .put("params", SONGS_FILTER);
        // post throws on a non-2xx status or an oversized body. The exception propagates to the
        // caller's catch, and nothing is cached.
        String response = post(SEARCH_URL, body.toString(), new String[][] {
            {"Content-Type", "application/json"},
            {"Origin", "https://music.youtube.com"},
            {"Referer", "https://music.youtube.com/"},
            {"X-YouTube-Client-Name", "67"},
            {"X-YouTube-Client-Version", REMIX_VERSION},
            {"User-Agent", WEB_UA}
        });
        ArrayList<JSONObject> found = new ArrayList<>();
        // The HashSet de-duplicates by video id across the whole response, so a song that appears
        // in two sections is kept once.
        walk(new JSONObject(response), found, new HashSet<String>(), limit, 0);
        JSONArray songs = new JSONArray();
        for (JSONObject song : found) songs.put(song);
        String json = songs.toString();
        synchronized (SEARCHES) {
            // Empty results are cached too.
            SEARCHES.put(key, new Cached(json, now + SEARCH_TTL_MS));
        }
        return json;
    }

    /**
     * Walks the whole response tree for musicResponsiveListItemRenderer rows
     * rather than following one hard-coded path, up to the limit and a depth
     * of 80.
     */
    private static void walk(Object node, ArrayList<JSONObject> out, Set<String> seen,
                             int limit, int depth) {
        // Stops at the limit, past depth 80, or at null; the depth bound caps recursion on deeply
        // nested input.
        if (out.size() >= limit || depth > 80 || node == null) return;
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            JSONObject renderer = object.optJSONObject("musicResponsiveListItemRenderer");
            if (renderer != null) {
                JSONObject song = parseItem(renderer);
                // A renderer row is a leaf, and its children are never searched. Rows that
                // parseItem rejects, and repeated ids, are skipped without counting toward the
                // limit.
                if (song != null && seen.add(song.optString("id"))) out.add(song);
                return;
            }
            Iterator<String> keys = object.keys();
            while (keys.hasNext() && out.size() < limit) {
                walk(object.opt(keys.next()), out, seen, limit, depth + 1);
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length() && out.size() < limit; i++) {
                walk(array.opt(i), out, seen, limit, depth + 1);
            }
        }
    }

    /** Null for a row without a valid video id or a title. */
    private static JSONObject parseItem(JSONObject renderer) {
        // The video id comes only from playlistItemData; a row without a valid one is rejected
        // before any other parsing.
        JSONObject overlay = renderer.optJSONObject("playlistItemData");
        String id = overlay == null ? "" : overlay.optString("videoId", "");
        if (!isVideoId(id)) return null;

        JSONArray columns = renderer.optJSONArray("flexColumns");
        // The title is the text of all runs in the first flex column, joined and trimmed.
        String title = joinRuns(columnRuns(columns, 0)).trim();
        if (title.isEmpty()) return null;

        String artist = "";
        String album = "";
        int duration = 0;
        // The second column's runs are split into segments at runs whose text is "•". For example,
        // runs "Artist", " • ", an album-linked "Album", " • ", "3:45" give three segments. album
        // comes from the linked run, duration becomes 225 and artist becomes "Artist".
        JSONArray runs = columnRuns(columns, 1);
        if (runs != null) {
            ArrayList<String> segments = new ArrayList<>();
            StringBuilder current = new StringBuilder();
            for (int i = 0; i < runs.length(); i++) {
                JSONObject run = runs.optJSONObject(i);
                if (run == null) continue;
                String text = run.optString("text", "");
                if ("•".equals(text.trim())) {
                    segments.add(current.toString().trim());
                    current.setLength(0);
                    continue;
                }
                // Only the first run linking to an album page sets album. Its text still goes into
                // the current segment, so that segment is skipped as an artist when it equals
                // album.
                if (album.isEmpty()
                        && "MUSIC_PAGE_TYPE_ALBUM".equals(pageType(run))) {
                    album = text.trim();
                }
                current.append(text);
            }
            segments.add(current.toString().trim());
            // For duration, the last matching segment wins. The artist is the first segment that
            // is not the album, not a duration and not a type label such as "Lagu" or "Song".
            for (String segment : segments) {
                if (segment.isEmpty()) continue;
                if (DURATION.matcher(segment).matches()) {
                    duration = parseDuration(segment);
                } else if (!segment.equals(album) && artist.isEmpty()
                        && !isTypeLabel(segment)) {
                    artist = segment;
                }
            }
        }

        JSONObject song = new JSONObject();
        // The org.json put calls declare JSONException; if one is thrown, the row yields null and
        // is skipped.
        try {
            song.put("id", id);
            song.put("title", clip(title, 120));
            song.put("artist", clip(artist, 120));
            song.put("album", clip(album, 120));
            song.put("cover", cover(renderer));
            song.put("duration", duration);
            // The "yt:" prefix sets these songs apart from library tracks, whose url is a full
            // https address under LIBRARY_BASE.
            song.put("url", "yt:" + id);
            return song;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Follows flexColumns[index].musicResponsiveListItemFlexColumnRenderer.text.runs. Any missing
     * level, an out-of-range index included, yields null.
     */
    private static JSONArray columnRuns(JSONArray columns, int index) {
        if (columns == null) return null;
        JSONObject column = columns.optJSONObject(index);
        column = column == null ? null
            : column.optJSONObject("musicResponsiveListItemFlexColumnRenderer");
        JSONObject text = column == null ? null : column.optJSONObject("text");
        return text == null ? null : text.optJSONArray("runs");
    }

    private static String joinRuns(JSONArray runs) {
        if (runs == null) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < runs.length(); i++) {
            JSONObject run = runs.optJSONObject(i);
            if (run != null) out.append(run.optString("text", ""));
        }
        return out.toString();
    }

    /**
     * Follows navigationEndpoint.browseEndpoint and its music config down to pageType; any missing
     * level yields "".
     */
    private static String pageType(JSONObject run) {
        JSONObject navigation = run.optJSONObject("navigationEndpoint");
        JSONObject browse = navigation == null ? null : navigation.optJSONObject("browseEndpoint");
        JSONObject configs = browse == null ? null
            : browse.optJSONObject("browseEndpointContextSupportedConfigs");
        JSONObject music = configs == null ? null
            : configs.optJSONObject("browseEndpointContextMusicConfig");
        return music == null ? "" : music.optString("pageType", "");
    }

    /**
     * Compared lower-cased, so "Lagu", "Song" and "VIDEO" also count as type labels.
     */
    private static boolean isTypeLabel(String segment) {
        String value = segment.toLowerCase(Locale.ROOT);
        return value.equals("lagu") || value.equals("song") || value.equals("video")
            || value.equals("episode");
    }

    private static int parseDuration(String value) {
        int seconds = 0;
        // Each part multiplies the running total by 60, so "3:45" is 225 and "1:02:03" is 3723. A
        // part that is not a number answers 0.
        for (String part : value.split("[.:]")) {
            try {
                seconds = seconds * 60 + Integer.parseInt(part);
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return seconds;
    }

    private static String cover(JSONObject renderer) {
        JSONObject thumbnail = renderer.optJSONObject("thumbnail");
        JSONObject musicThumb = thumbnail == null ? null
            : thumbnail.optJSONObject("musicThumbnailRenderer");
        JSONObject inner = musicThumb == null ? null : musicThumb.optJSONObject("thumbnail");
        JSONArray options = inner == null ? null : inner.optJSONArray("thumbnails");
        if (options == null || options.length() == 0) return "";
        // The last entry in the thumbnails list is the one taken. A scheme-relative url ("//...")
        // is given https below.
        JSONObject best = options.optJSONObject(options.length() - 1);
        String url = best == null ? "" : best.optString("url", "");
        if (url.startsWith("//")) url = "https:" + url;
        // Anything that is still not https after that, or is longer than 400 chars, gives an empty
        // cover.
        if (!url.startsWith("https://") || url.length() > 400) return "";
        // Ask for a 226px square instead of the original size.
        Matcher fit = THUMB_SIZE.matcher(url);
        // Only the first size directive is replaced; for example, "...=w60-h60-l90" becomes
        // "...=w226-h226-l90". A url without a directive is kept unchanged.
        return fit.find() ? fit.replaceFirst("=w226-h226") : url;
    }

    private static String post(String url, String body, String[][] headers) throws IOException {
        // Uses a 10 s connect and 15 s read timeout with caching off. Fixed-length streaming sends
        // the exact UTF-8 byte count. A non-2xx status throws with the code, and the connection is
        // disconnected on every path.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            for (String[] header : headers) connection.setRequestProperty(header[0], header[1]);
            byte[] payload = body.getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(payload.length);
            OutputStream out = connection.getOutputStream();
            try { out.write(payload); } finally { out.close(); }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code);
            InputStream in = connection.getInputStream();
            try { return readAll(in); } finally { in.close(); }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Fetches a JSON document. A 404 answers null, which libraryJson reads as
     * a valid empty library. Every other failure throws, so library() falls
     * back to the cached library instead of blanking the screen.
     */
    private static String get(String url) throws IOException {
        // Same timeouts as post but a plain GET. The status is read before any body, so a 404
        // returns null without opening the input stream.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            int code = connection.getResponseCode();
            if (code == 404) return null;
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code);
            InputStream in = connection.getInputStream();
            try { return readAll(in); } finally { in.close(); }
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(64 * 1024);
        byte[] buffer = new byte[16 * 1024];
        int read;
        // The size is checked after each chunk, so up to one extra 16 KiB chunk past the cap is
        // buffered before the throw. The bytes are decoded as UTF-8 only at the end, so multi-byte
        // characters split across chunks are not broken.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
            if (out.size() > MAX_RESPONSE) throw new IOException("response too large");
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Line breaks become spaces, then the text is trimmed and cut to 100 chars. Null becomes "",
     * which search answers with an error.
     */
    private static String cleanQuery(String term) {
        if (term == null) return "";
        String clean = term.replace('\n', ' ').replace('\r', ' ').trim();
        return clean.length() > 100 ? clean.substring(0, 100) : clean;
    }

    /**
     * Every caller in this class passes a non-null string, from optString, oneLine, joinRuns or a
     * segment.
     */
    private static String clip(String value, int limit) {
        return value.length() > limit ? value.substring(0, limit) : value;
    }

    /**
     * Builds the {"ok":false,"error":...} shape that every failure callback uses. The literal
     * fallback covers the checked exception that put declares.
     */
    private static String error(String message) {
        try {
            return new JSONObject().put("ok", false).put("error", message).toString();
        } catch (JSONException e) {
            return "{\"ok\":false}";
        }
    }

    /**
     * Immutable pair of a ready JSON answer and its expiry in elapsedRealtime milliseconds; it is
     * served only while until is greater than the current time.
     */
    private static final class Cached {
        final String value;
        final long until;
        Cached(String value, long until) { this.value = value; this.until = until; }
    }
}
