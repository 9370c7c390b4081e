package app.core;

import java.util.AbstractMap;

/** A map that can't be changed. */
public abstract class ImmutableMapBase extends AbstractMap {
}
