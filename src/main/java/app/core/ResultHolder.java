package app.core;

/** A result status code (library leftover). */
public final class ResultHolder {
    public final int status;

    public ResultHolder(int status) {
        this.status = status;
    }
}
