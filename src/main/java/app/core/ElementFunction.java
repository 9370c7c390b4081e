package app.core;

import com.google.common.base.Function;

/** Turns one element into another (Guava's Function). */
public interface ElementFunction extends Function {
}
