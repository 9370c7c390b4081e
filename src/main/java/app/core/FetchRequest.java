/*
 * Downloads the data manifest over HTTP and hands the outcome to one of two callbacks. run lets
 * ClientOptions choose the URL, starting from the built-in default, and reads the whole body into
 * memory as UTF-8. It then passes the body to listener.parseFileList. On an I/O failure, including
 * any non-200 status, it logs the error, tells ClientOptions, and calls errorListener instead.
 * listener is reached only after a successful fetch.
 */
package app.core;

import android.util.Log;

import com.wellalin.online.core.ClientOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the data manifest (the id2 variant when ClientOptions.manifestUrl picks it). Runs on
 * the request queue's thread: the body goes to listener, a failure to errorListener.
 */
public final class FetchRequest implements Runnable {
    private static final String MANIFEST_URL = "https://downloads.example/viceside/v2/files.json";

    public final StringConsumer listener;
    public final TokenLock errorListener;

    public FetchRequest(StringConsumer listener, TokenLock errorListener) {
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void run() {
        String body;
        try {
            body = fetch(ClientOptions.manifestUrl(MANIFEST_URL));
        } catch (IOException e) {
            Log.w("Downloader", "file list: " + e);
            ClientOptions.manifestFailed();
            // String.valueOf passes a null exception message on as the text "null" rather than as
            // null.
            errorListener.onError(String.valueOf(e.getMessage()));
            return;
        }
        // This call sits outside the try, so an exception thrown while parsing is not reported as
        // a download failure.
        listener.parseFileList(body);
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // getResponseCode sends the request; any status other than 200, even another 2xx code,
            // becomes an IOException and goes down the failure path in run.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[16384];
                // read returns -1 at the end of the stream, which ends the loop; every chunk read
                // is appended to the in-memory buffer.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            // Disconnect runs on both success and failure and releases the connection.
            connection.disconnect();
        }
    }
}
