package app.core;

/** A schema contract. */
public interface SchemaBase {
}
