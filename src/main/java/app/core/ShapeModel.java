package app.core;

/** The shape (corners and edges) of a drawable. */
public final class ShapeModel {
}
