package app.core;

/**
 * Runs ActionRunnable's branch kind with itself as the target. Kind 3 starts the downloads of a
 * parsed file list: request is the ChunkBuffer that parsed it, content the manifest's text.
 */
public final class ParseResultRunnable implements Runnable {
    public final int kind;
    public final Object request;
    public final Object content;
    public final boolean flag;

    public ParseResultRunnable(int kind, Object request, Object content, boolean flag) {
        this.kind = kind;
        this.request = request;
        this.content = content;
        this.flag = flag;
    }

    @Override
    public void run() {
        new ActionRunnable(this, kind).run();
    }
}
