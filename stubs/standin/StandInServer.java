/*
 * Stand-in for the outside servers that the client talks to and that can't be had here (the
 * launcher's API, the data CDN, the update manifest, music and video lookups). Not a copy of any
 * real server: it serves the files under stubs/standin/files/<host>/<path> and answers the API
 * routes that the other classes of this package register, in the shapes the client's code reads.
 * The build points those hosts at its loopback address (target/standin/hosts) and makes its
 * certificate (stubs/standin/setup.sh); the host harness and the tests start it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** Answers one request; the key it is registered under is "host/path" (a path prefix). */
    public interface Route {
        void handle(HttpExchange exchange) throws IOException;
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static HttpServer http;
    private static HttpsServer https;

    private StandInServer() {}

    /** The loopback address the build mapped the hosts to (system property standin.ip). */
    public static String ip() {
        return System.getProperty("standin.ip", "127.0.0.1");
    }

    /** Folder the files are served from (system property standin.files). */
    public static File files() {
        return new File(System.getProperty("standin.files", "stubs/standin/files"));
    }

    /** Starts the server on ports 80 and 443 of {@link #ip()} once per process. */
    public static synchronized void start() throws Exception {
        if (https != null) return;
        DataApi.register();
        MusicApi.register();
        VideoApi.register();
        LauncherApi.register();
        HttpHandler handler = StandInServer::dispatch;
        InetSocketAddress tls = new InetSocketAddress(ip(), Integer.getInteger("standin.https", 443));
        https = HttpsServer.create(tls, 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http = HttpServer.create(new InetSocketAddress(ip(), Integer.getInteger("standin.http", 80)), 64);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        GameServer.start();
    }

    public static void route(String hostAndPath, Route route) {
        ROUTES.put(hostAndPath, route);
    }

    private static SSLContext tlsContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        char[] pass = "standin".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/server.p12"))) {
            store.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String key = host + exchange.getRequestURI().getPath();
            Route best = null;
            int bestLength = -1;
            for (Map.Entry<String, Route> e : ROUTES.entrySet()) {
                if (key.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
                    best = e.getValue();
                    bestLength = e.getKey().length();
                }
            }
            if (best != null) {
                best.handle(exchange);
            } else {
                serveFile(exchange, new File(new File(files(), host), exchange.getRequestURI().getPath()));
            }
        } catch (Throwable t) {
            send(exchange, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Sends a file, honouring a "Range: bytes=N-" request; 404 when it is missing. */
    public static void serveFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || !file.getCanonicalPath().startsWith(files().getCanonicalPath())) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        serveBytes(exchange, Files.readAllBytes(file.toPath()), file.getName());
    }

    /** Sends bytes as the file name's type, honouring a "Range: bytes=N-" request. */
    public static void serveBytes(HttpExchange exchange, byte[] body, String name) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            from = Math.min(body.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
        }
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".html") ? "text/html" : "application/octet-stream";
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        byte[] part = from == 0 ? body : java.util.Arrays.copyOfRange(body, from, body.length);
        send(exchange, from > 0 ? 206 : 200, type, "HEAD".equals(exchange.getRequestMethod()) ? null : part);
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
