/*
 * Holds a fixed status, header list and body. HttpConnection overrides the status and header
 * getters with live connection values.
 */
package app.core;

import java.util.List;

/** An HTTP answer: status, headers ("name: value"), length and body (library leftover). */
public class HttpResponse {
    public final int code;
    public final List headers;
    public final int contentLength;
    public final Object body;

    public HttpResponse(int code, List headers, int contentLength, Object body) {
        this.code = code;
        this.headers = headers;
        this.contentLength = contentLength;
        this.body = body;
    }

    public int getResponseCode() throws java.io.IOException {
        return code;
    }

    public String getHeader(String name) {
        if (headers != null) {
            for (Object header : headers) {
                String line = String.valueOf(header);
                // Compares the name plus a colon with the start of the line, ignoring case. For
                // the line "Content-Type: text/html" and the name "content-type" it returns
                // "text/html". The first match wins, and no headers or no match gives null.
                if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
                    return line.substring(name.length() + 1).trim();
                }
            }
        }
        return null;
    }
}
