package app.core;

/**
 * @param <N> The type of nodes in this graph
 */
@ApiMarker
interface Graph<N> extends NodeFunction<N>, NodeQuery<N> {
}
