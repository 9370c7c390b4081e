package app.core;

/** Settings shared by every download: timeouts in ms, user agent, HTTP client and store. */
public final class HttpClientFactory {
    public static final HttpClientFactory INSTANCE = new HttpClientFactory();

    public int readTimeout = 20000;
    public int connectTimeout = 20000;
    public String userAgent;
    public HttpConnection httpClient;
    public Object dbHelper;

    /** A new client for one request (a redirect hop). */
    public HttpResponse newResponse() {
        return new HttpConnection();
    }
}
