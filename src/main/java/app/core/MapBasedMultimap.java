package app.core;

/** A multimap kept as a map from each key to the collection of its values. */
public abstract class MapBasedMultimap {
}
