package app.core;

/** Answers questions about the nodes of a graph. */
public interface NodeQuery<N> {
}
