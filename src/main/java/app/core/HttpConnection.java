package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The downloader's HTTP client: one GET of a request's url with the shared timeouts and user
 * agent, from the request's downloaded bytes on when it resumes.
 */
public final class HttpConnection {
    public HttpURLConnection connection;

    public void connect(HttpRequest request) throws IOException {
        HttpClientFactory settings = HttpClientFactory.INSTANCE;
        connection = (HttpURLConnection) new URL(request.url).openConnection();
        connection.setConnectTimeout(settings.connectTimeout);
        connection.setReadTimeout(settings.readTimeout);
        if (settings.userAgent != null) {
            connection.setRequestProperty("User-Agent", settings.userAgent);
        }
        if (request.downloadedBytes > 0) {
            connection.setRequestProperty("Range", "bytes=" + request.downloadedBytes + "-");
        }
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public long getContentLength() {
        return connection.getContentLengthLong();
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
