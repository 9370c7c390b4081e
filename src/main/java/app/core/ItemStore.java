package app.core;

/** Items by position. */
public interface ItemStore {
    DataItem getItemAt(int position);
}
