package app.core;

/** A stream of data. */
public interface DataStream {
}
