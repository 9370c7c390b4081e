package app.core;

/** A result status code, or a result made by its delegate (library leftover). */
public final class ResultHolder {
    public final int status;
    public Object delegate;

    public ResultHolder() {
        this(0);
    }

    public ResultHolder(int status) {
        this.status = status;
    }
}
