/*
 * Drives DownloadFragment's game-data download inside LauncherActivity under Robolectric, with
 * StandInServer serving the file list and data. Each test checks an outcome: files on disk with
 * the manifest's sizes and hashes, progress text, toasts, dialogs, the notification, or the next
 * started activity. The download is reached either through play(), which runs PlayResultRunnable
 * as the home screen's answer to play, or through show(), which puts a DownloadFragment straight
 * into the container. UiUtils.maxConcurrent is set before play to choose between the download and
 * going straight to the lobby. DataApi is registered again after each test, which the tests that
 * replace a route rely on.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellalin.online.launcher.activity.LauncherActivity;
import com.wellalin.online.launcher.vice.ViceLobbyActivity;

import id.sidecity.launcher.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.Supplier;

import standin.DataApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
    /**
     * The file list's route key on StandInServer: host and path, without a scheme.
     */
    private static final String FILE_LIST = "downloads.example/viceside/v2/files.json";

    private LauncherActivity activity;
    /**
     * The launcher's files directory, taken from UiUtils.getFilesDirPath, where downloaded files
     * land and where the tests plant local ones.
     */
    private File files;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        // The loading screen's checks are behind (a saved state skips them): PlayResultRunnable shows the download.
        activity = Robolectric.buildActivity(LauncherActivity.class).setup(new Bundle()).get();
        files = new File(UiUtils.getFilesDirPath(activity));
    }

    @After
    public void restoreTheServer() {
        // Registers DataApi's routes again after tests that replaced the file list or a data file
        // with their own handler.
        DataApi.register();
    }

    /** Game-data download: play accepted with data missing; the file list is fetched, every file lands with its size and hash, then the lobby opens. */
    @Test
    public void downloadsTheDataThenOpensTheLobby() throws Exception {
        // 3 is the value the loading checks leave when data is missing (see
        // loadingChecksThenLogin), so play leads to the download.
        UiUtils.maxConcurrent = 3;
        play();
        DownloadFragment fragment = (DownloadFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TextView mute = fragment.downloadView.findViewById(R.id.btnMuteDownload);
        // Muting is saved to the lobby_music_muted preference, and the button text switches to
        // MUSIK OFF.
        mute.performClick();
        assertEquals("MUSIK OFF", mute.getText().toString());
        assertTrue(activity.getSharedPreferences("com.meldarex.mobile", Context.MODE_PRIVATE).getBoolean("lobby_music_muted", false));
        // The lobby only starts once the download has finished, so this wait covers the whole
        // download.
        Intent lobby = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(ViceLobbyActivity.class.getName(), lobby.getComponent().getClassName());
        // Each manifest entry is checked on disk by byte length and lowercase SHA-256, with the
        // path as the failure message.
        JSONArray list = new JSONObject(DataApi.manifest()).getJSONArray("files");
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            File file = new File(files, entry.getString("path"));
            assertEquals(entry.getString("path"), entry.getLong("size"), file.length());
            assertEquals(entry.getString("sha"), sha256(file));
        }
        assertEquals("100%", text(fragment, R.id.textProgress));
        assertTrue(text(fragment, R.id.textMegabytes).endsWith("/ 9.0 MB"));
        assertEquals(100, ((ProgressBar) fragment.downloadView.findViewById(R.id.progressDownload)).getProgress());
    }

    /** Play accepted when the loading check found the data complete: straight to the lobby, nothing fetched. */
    @Test
    public void completeDataGoesStraightToTheLobby() {
        // 1 is the state for data the loading check found complete, so play starts the lobby
        // directly and finishes the activity.
        UiUtils.maxConcurrent = 1;
        play();
        assertEquals(ViceLobbyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** A .temp left by an interrupted download is resumed from its length (a range request), not fetched again. */
    @Test
    public void partialDownloadIsResumed() throws Exception {
        String path = "anim/viceside.ifp";
        File served = new File(StandInServer.files(), "downloads.example/viceside/v2/data/" + path);
        byte[] body = Files.readAllBytes(served.toPath());
        new File(files, "anim").mkdirs();
        // Leaves the first half of the served file as a .temp file, so for a 1000-byte file 500
        // bytes are present and the resumed request must ask for bytes=500-.
        Files.write(new File(files, path + ".temp").toPath(), java.util.Arrays.copyOf(body, body.length / 2));
        // Collects each request's Range header. String.valueOf turns a missing header into "null",
        // so a full refetch would still show up in the list.
        java.util.List<String> ranges = new java.util.concurrent.CopyOnWriteArrayList<>();
        StandInServer.route("downloads.example/viceside/v2/data/" + path, exchange -> {
            ranges.add(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
            StandInServer.serveFile(exchange, served);
        });
        show();
        await(() -> shadowOf(activity).getNextStartedActivity());
        // Exactly one request, starting at the half-length offset, proves the file was resumed and
        // not fetched whole.
        assertEquals("[bytes=" + body.length / 2 + "-]", ranges.toString());
        // Matching the served file's hash shows the appended tail lines up with the half already
        // on disk.
        assertEquals(sha256(served), sha256(new File(files, path)));
    }

    /** A file whose hash is wrong is fetched once more, then reported; the home screen follows. */
    @Test
    public void wrongHashIsFetchedAgainThenReported() throws Exception {
        String sha = sha256(new File(StandInServer.files(), "downloads.example/viceside/v2/data/anim/viceside.ifp"));
        // Swaps this file's real hash in the manifest for a different one, so every fetched copy
        // fails the check.
        String manifest = DataApi.manifest().replace(sha, "0000000000000000000000000000000000000000000000000000000000000000");
        StandInServer.route(FILE_LIST, exchange -> StandInServer.sendJson(exchange, 200, manifest));
        show();
        assertNotNull(await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment ? true : null));
        assertEquals(activity.getString(R.string.download_file_failed, "anim/viceside.ifp"), ShadowToast.getTextOfLatestToast());
        // The failed file is not left at its path, while BIG_PATH still downloads, so one bad file
        // does not undo the others.
        assertFalse(new File(files, "anim/viceside.ifp").exists());
        assertTrue(new File(files, DataApi.BIG_PATH).isFile());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Too little free space (the code's vs_space_test hook, in MB) shows the storage dialog and downloads nothing; TUTUP sets the download state to 4. */
    @Test
    public void tooLittleSpaceShowsTheStorageDialog() throws Exception {
        UiUtils.maxConcurrent = 3;
        // The code reads this file as the free space in MB, so 1 MB is far below what the data
        // needs.
        Files.write(new File(activity.getExternalFilesDir(null), "vs_space_test").toPath(), "1".getBytes(StandardCharsets.UTF_8));
        DownloadFragment fragment = show();
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("Ruang penyimpanan kurang", shadowOf(dialog).getTitle().toString());
        // No download controller is created while the storage dialog is up.
        assertNull(fragment.controller);
        assertFalse(new File(files, DataApi.BIG_PATH).exists());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button, TUTUP, sets UiUtils.maxConcurrent to 4 once the main looper has run
        // its click handling.
        assertEquals(4, UiUtils.maxConcurrent);
    }

    /** A file list that cannot be fetched is reported with error_json_202, one that cannot be read with error_json_203. */
    @Test
    public void unreachableOrBrokenFileListIsReported() throws Exception {
        // A 404 with no body stands for a list that cannot be fetched.
        StandInServer.route(FILE_LIST, exchange -> StandInServer.send(exchange, 404, "text/plain", null));
        show();
        String unreachable = activity.getString(R.string.error_json_202);
        assertNotNull(await(() -> unreachable.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        // A 200 whose JSON is cut off in the middle stands for a list that cannot be parsed.
        StandInServer.route(FILE_LIST, exchange -> StandInServer.sendJson(exchange, 200, "{\"files\":[{\"path\":"));
        show();
        String broken = activity.getString(R.string.error_json_203);
        assertNotNull(await(() -> broken.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
    }

    /** Which manifest entries are queued: missing, resized or re-hashed files of this GPU or "all"; settings files only when missing; nothing outside the files folder. */
    @Test
    public void fileListRules() throws Exception {
        // With GPU etc, only entries marked etc or all are considered, so the pvr entry is
        // skipped.
        CacheConstants.currentGpu = "etc";
        DownloadFragment fragment = new DownloadFragment();
        fragment.activity = activity;
        fragment.appContext = activity.getApplicationContext();
        write("kept.bin", "abc");
        write("rehashed.bin", "abc");
        write("resized.bin", "abcd");
        write("viceside.set", "old settings");
        Files.write(new File(files, "files.local.json").toPath(),
                "{\"files\":[{\"path\":\"kept.bin\",\"sha\":\"AA\"},{\"path\":\"rehashed.bin\",\"sha\":\"aa\"}]}".getBytes(StandardCharsets.UTF_8));
        // Traced: kept.bin has the right size and hash and is skipped; rehashed.bin has a new
        // hash; resized.bin has 4 bytes where 3 are listed; missing.bin is absent. The pvr file,
        // viceside.set (present, even with the wrong size) and ../outside.bin, which would land
        // outside the files folder, are all left out.
        new ChunkBuffer(fragment, 2, 0).parseFileList("{\"files\":["
                + entry("kept.bin", 3, "aa", "all") + "," + entry("rehashed.bin", 3, "bb", "all") + ","
                + entry("resized.bin", 3, "", "etc") + "," + entry("missing.bin", 5, "cc", "all") + ","
                + entry("other-gpu.bin", 5, "dd", "pvr") + "," + entry("viceside.set", 1, "ee", "all") + ","
                + entry("../outside.bin", 5, "ff", "all") + "]}");
        StringBuilder queued = new StringBuilder();
        for (Object item : UiUtils.pendingItems) {
            queued.append(((FileEntry) item).originPath).append(' ');
        }
        // The queue keeps the manifest's order, each path followed by a space.
        assertEquals("rehashed.bin resized.bin missing.bin ", queued.toString());
    }

    /** The 250 ms tick shows the progress in the notification and removes it once finished. */
    @Test
    public void progressTickUpdatesAndClearsTheNotification() {
        DownloadFragment fragment = show();
        DownloadProgress progress = new DownloadProgress(activity, fragment, new TextView(activity), new TextView(activity), new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal));
        // 400 of 1000 bytes gives the 40% in the notification text.
        progress.totalBytes = 1000;
        HttpRequest running = new HttpRequest("https://downloads.example/x", files.getPath(), "x");
        running.downloadedBytes = 400;
        // The registry must be initialized before getInstance().add can hand out an id for the
        // running request.
        RequestRegistry.initialize();
        progress.requestIds.put(new FileEntry(running.url, new File(files, "x").getPath(), 1000, "x", null), RequestRegistry.getInstance().add(running));
        // Runs one tick directly instead of waiting 250 ms for it to be scheduled.
        progress.progressUpdater.run();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1001);
        assertEquals("Mengunduh data game... 40%", shadowOf(shown).getContentText().toString());
        // With finished set, the next tick cancels notification 1001 instead of updating it.
        progress.finished = true;
        progress.progressUpdater.run();
        assertNull(shadowOf(manager).getNotification(1001));
    }

    /** The play request's answer on the home screen, as SwitchRunnable 11 posts it. */
    private void play() {
        HomeFragment home = new HomeFragment();
        // The home screen is put in the container first, because PlayResultRunnable acts on it;
        // commitNow makes its view exist before the runnable runs.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, home).commitNow();
        new PlayResultRunnable(new ValueHolder2(new ServerSelectCallback(home, null, 0), 11), 0).run();
        // Idling runs whatever the runnable posted, such as the fragment swap or the lobby start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DownloadFragment show() {
        DownloadFragment fragment = new DownloadFragment();
        // commitNow attaches the fragment and builds its view before returning, so tests can read
        // downloadView at once.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitNow();
        return fragment;
    }

    private void write(String name, String content) throws Exception {
        Files.write(new File(files, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String entry(String path, int size, String sha, String gpu) {
        // Builds one manifest entry with size as a JSON number. Values are pasted in unescaped, so
        // none may contain a quote.
        return "{\"gpu\":\"" + gpu + "\",\"url\":\"https://downloads.example/" + path + "\",\"path\":\"" + path
                + "\",\"size\":" + size + ",\"sha\":\"" + sha + "\"}";
    }

    private static String text(DownloadFragment fragment, int id) {
        return ((TextView) fragment.downloadView.findViewById(id)).getText().toString();
    }

    /**
     * Lowercase hex SHA-256, 64 characters, matching the manifest's sha form. The whole file is
     * read into memory.
     */
    private static String sha256(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = new FileInputStream(file)) {
            digest.update(in.readAllBytes());
        }
        StringBuilder hex = new StringBuilder();
        for (byte value : digest.digest()) {
            hex.append(String.format("%02x", value));
        }
        return hex.toString();
    }

    /**
     * Up to 600 rounds, each advancing the looper's clock by 50 ms and then sleeping 25 ms of real
     * time, so background downloads can finish; returns the first non-null value.
     */
    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
