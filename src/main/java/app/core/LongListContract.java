package app.core;

/** A modifiable list of long values. */
public interface LongListContract extends ModifiableList {
}
