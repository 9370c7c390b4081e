package app.core;

/** Receives the body of a fetched text resource. */
public interface StringConsumer {
    void parseFileList(String json);
}
