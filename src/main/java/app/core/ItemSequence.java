package app.core;

/** A {@link Sequence} of items. */
public interface ItemSequence extends Sequence {
}
