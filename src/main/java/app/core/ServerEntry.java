package app.core;

/** A name read from the server's list, held as its text. */
public final class ServerEntry {
    public final String text;

    public ServerEntry(String text) {
        this.text = text;
    }
}
