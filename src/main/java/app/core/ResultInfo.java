/*
 * Immutable record tying a ClientRecord to a result code, a timestamp and a flags value.
 */
package app.core;

public final class ResultInfo {
    public final ClientRecord client;
    public final int code;
    public final long timestamp;
    public final int flags;

    public ResultInfo(ClientRecord client, int code, long timestamp, int flags) {
        this.client = client;
        this.code = code;
        this.timestamp = timestamp;
        this.flags = flags;
    }
}
