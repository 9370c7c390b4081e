package app.core;

/** Marks a class that a generated serializer writes and reads. */
public @interface SerializableModel {
}
