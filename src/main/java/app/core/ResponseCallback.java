package app.core;

import java.io.IOException;
import java.util.Map;

/** Told when a network request ends: its url, status, error, body and headers. */
public interface ResponseCallback {
    void onComplete(String url, int status, IOException error, byte[] body, Map headers);
}
