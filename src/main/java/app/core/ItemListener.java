package app.core;

/** Told of an item's event. */
public interface ItemListener {
    void onEvent(DataItem item);
}
