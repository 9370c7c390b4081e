package app.core;

import java.util.List;

/** Gives its items. */
public interface ItemSource {
    List<DataItem> getItems();
}
