package app.core;

/** Something switched on or off (library leftover). */
public interface ToggleTarget {
    void setActive(boolean active);
}
