package app.core;

/** Told of an update: its kind and two values. */
public interface UpdateListener {
    void onUpdate(int kind, long first, long second);
}
