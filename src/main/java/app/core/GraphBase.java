package app.core;

/** A graph of nodes of type N. */
public interface GraphBase<N> {
}
