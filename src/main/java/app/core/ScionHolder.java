package app.core;

/** Holds the running measurement service; instance is set once it starts. */
public final class ScionHolder {
    public static ScionHolder instance;
    public ServiceRoot component;
}
