package app.core;

/** Holds the measurement log channel that a part writes its diagnostics to. */
public final class LoggerHolder {
    public final UploadLogger.Channel logger;

    public LoggerHolder(UploadLogger.Channel logger) {
        this.logger = logger;
    }
}
