/*
 * Wraps an HTTP connection's body so that one close both closes the stream and disconnects the
 * connection.
 */
package app.core;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** An answer's body: the connection's stream (its error stream for an error), disconnected on close. */
public final class ConnectionBody extends FilterInputStream {
    private final HttpURLConnection connection;

    public ConnectionBody(HttpURLConnection connection) {
        super(open(connection));
        this.connection = connection;
    }

    private static InputStream open(HttpURLConnection connection) {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            // On an error status getInputStream throws, so the error body is read instead; this
            // may be null when the server sent none.
            return connection.getErrorStream();
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // The stream may be null from the error case; the finally still disconnects.
            if (in != null) {
                super.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
