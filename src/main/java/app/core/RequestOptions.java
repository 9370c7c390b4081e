package app.core;

/** A request's settings: its connect and read timeout in ms. */
public final class RequestOptions {
    public int timeoutMillis = 20000;
}
