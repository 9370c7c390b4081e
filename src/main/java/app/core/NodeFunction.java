package app.core;

/** Gives the nodes of a graph. */
public interface NodeFunction<N> {
}
