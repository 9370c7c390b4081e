package app.core;

/** Takes an error that it was handed. */
public interface ExceptionReceiver {
    void handle(Throwable error);
}
