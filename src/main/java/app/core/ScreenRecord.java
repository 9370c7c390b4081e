package app.core;

/** A screen the user saw: its name, class and id. */
public final class ScreenRecord {
    public final String name;
    public final String className;
    public final long id;

    public ScreenRecord(String name, String className, long id) {
        this.name = name;
        this.className = className;
        this.id = id;
    }
}
