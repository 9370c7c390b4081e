package app.core;

/** The name of a JSON field (library leftover). */
public final class JsonKey {
    public final String name;

    public JsonKey(String name) {
        this.name = name;
    }
}
