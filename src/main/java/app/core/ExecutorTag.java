package app.core;

/** Marks an executor type. */
public @interface ExecutorTag {
}
