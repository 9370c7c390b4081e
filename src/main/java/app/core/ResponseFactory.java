package app.core;

/** Makes the delegate of a ResultHolder (library leftover). */
public final class ResponseFactory {
    public static Object create(ResultHolder holder, Object callback, ServerConfig config) {
        return config;
    }
}
