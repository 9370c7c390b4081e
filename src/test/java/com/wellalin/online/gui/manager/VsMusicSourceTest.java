/*
 * Calls VsMusicSource's search, home and library. Each call passes its JSON result as a string to
 * a callback, here the queue's add. answer() waits up to 20 s for each reply, so the calls may
 * answer from another thread.
 */
package com.wellalin.online.gui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VsMusicSourceTest {

    /**
     * Capacity 4 covers the at most two answers a test takes; add throws once the queue is full.
     */
    private final BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
    }

    private JSONObject answer() throws Exception {
        // poll returns null if no answer comes within 20 seconds.
        return new JSONObject(answers.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void searchReadsSongRowsFromTheMusicService() throws Exception {
        // The spaces and the newline are trimmed before searching, as the query "hujan" in the
        // answer shows.
        VsMusicSource.search("  hujan\n", answers::add);
        JSONObject result = answer();
        assertTrue(result.getBoolean("ok"));
        assertEquals("hujan", result.getString("query"));
        JSONObject song = result.getJSONArray("songs").getJSONObject(0);
        assertEquals("vsStandIn04", song.getString("id"));
        assertEquals("Hujan Bulan Juni", song.getString("title"));
        // "Lagu • artist • album • 0:03": the type label is skipped, the album run is known by its page type
        assertEquals("Band Pengganti", song.getString("artist"));
        assertEquals("Akustik Sore", song.getString("album"));
        assertEquals(3, song.getInt("duration"));
        // A song's url is its id behind the yt: prefix.
        assertEquals("yt:vsStandIn04", song.getString("url"));

        VsMusicSource.search(" ", answers::add);
        // A blank query answers with ok false.
        assertFalse(answer().getBoolean("ok"));
    }

    @Test
    public void homeShelvesAndTheTrackLibrary() throws Exception {
        VsMusicSource.home(true, answers::add);
        JSONArray shelves = answer().getJSONArray("shelves");
        assertEquals("Lagi hits di Indonesia", shelves.getJSONObject(0).getString("title"));
        // The home answer holds five shelves, the first titled as asserted.
        assertEquals(5, shelves.length());

        VsMusicSource.library(true, answers::add);
        JSONObject library = answer();
        assertEquals("2025-01-01", library.getString("updated"));
        JSONObject track = library.getJSONArray("tracks").getJSONObject(0);
        assertEquals("vs-kota-pagi", track.getString("id"));
        // Library tracks carry a full file URL, unlike search songs.
        assertEquals("https://cdn.vsmusic.example/app/v2/vsmusic/library/kota-pagi.mp3", track.getString("url"));
    }
}
