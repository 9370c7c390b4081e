package app.core;

/** Items that can be removed by position. */
public interface ItemRegistry {
    void remove(int position);
}
