/*
 * Stand-in for the game-data CDN (downloads.example/viceside/v2/): files.json lists every file
 * under files/downloads.example/viceside/v2/data/ plus one generated file larger than the
 * launcher's 8 MiB split size, each with its url, path, size, SHA-256 and gpu "all", as
 * ChunkBuffer.parseFileList reads them. The generated file is made in memory at start, so no big
 * file is kept in the repository. Also the update manifest (updates.example/viceside/v2/apk*.json):
 * it names the installed version, or, while the system property standin.update is set, version 2
 * (apk_update.json, sidecity.apk).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

public final class DataApi {
    static final String CDN = "downloads.example/viceside/v2/";
    /** Path of the generated file: 9 MiB and a little more. */
    public static final String BIG_PATH = "texdb/viceside.img";
    private static final byte[] BIG = new byte[9 * 1024 * 1024 + 123];

    private DataApi() {}

    public static void register() {
        new Random(7).nextBytes(BIG);
        StandInServer.route(CDN + "files.json", exchange -> StandInServer.sendJson(exchange, 200, manifest()));
        StandInServer.route(CDN + "data/" + BIG_PATH, exchange -> StandInServer.serveBytes(exchange, BIG, BIG_PATH));
        StandInServer.route("updates.example/viceside/v2/apk", exchange -> {
            String path = System.getProperty("standin.update") != null
                    ? "/viceside/v2/apk_update.json" : exchange.getRequestURI().getPath();
            StandInServer.serveFile(exchange, new File(new File(StandInServer.files(), "updates.example"), path));
        });
    }

    /** The data manifest: {"files":[{gpu, url, path, size, sha}]}. */
    public static String manifest() throws IOException {
        Path data = new File(StandInServer.files(), CDN + "data").toPath();
        List<String> entries = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(data)) {
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                entries.add(entry(data.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file)));
            }
        }
        entries.add(entry(BIG_PATH, BIG));
        return "{\"files\":[" + String.join(",", entries) + "]}";
    }

    private static String entry(String path, byte[] body) {
        return "{\"gpu\":\"all\",\"url\":\"https://" + CDN + "data/" + path + "\",\"path\":\"" + path
                + "\",\"size\":" + body.length + ",\"sha\":\"" + sha256(body) + "\"}";
    }

    private static String sha256(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte value : MessageDigest.getInstance("SHA-256").digest(body)) {
                hex.append(String.format("%02x", value));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
