package app.core;

import java.io.IOException;
import java.util.Map;

/** Handles a network response: its url, status, error, body and headers. */
public interface ResponseHandler {
    void handleResponse(String url, int status, IOException error, byte[] body, Map headers);
}
