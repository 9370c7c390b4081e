/*
 * Wraps HttpURLConnection for one download request, applying the shared timeouts and user agent
 * from HttpClientFactory.INSTANCE. connect only prepares the request. The network exchange starts
 * when getResponseCode or getInputStream is first called.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The downloader's HTTP client: one GET of a request's url with the shared timeouts and user
 * agent, from the request's downloaded bytes on when it resumes.
 */
public final class HttpConnection extends HttpResponse {
    public HttpURLConnection connection;

    public HttpConnection() {
        super(0, null, -1, null);
    }

    public void connect(HttpRequest request) throws IOException {
        HttpClientFactory settings = HttpClientFactory.INSTANCE;
        connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setConnectTimeout(settings.connectTimeout);
        connection.setReadTimeout(settings.readTimeout);
        if (settings.userAgent != null) {
            connection.setRequestProperty("User-Agent", settings.userAgent);
        }
        if (request.downloadedBytes > 0) {
            // An open-ended range asks for the rest of the file. With 1000 bytes already on disk
            // the header is "bytes=1000-".
            connection.setRequestProperty("Range", "bytes=" + request.downloadedBytes + "-");
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public String getHeader(String name) {
        return connection.getHeaderField(name);
    }

    public long getContentLength() {
        // Gives -1 when the server sends no length.
        return connection.getContentLengthLong();
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    public void close() {
        // close does nothing when connect never ran, so a finally block can call it
        // unconditionally.
        if (connection != null) {
            connection.disconnect();
        }
    }
}
