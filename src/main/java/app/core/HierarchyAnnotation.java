package app.core;

/** Marks an annotation type as part of a qualifier hierarchy. */
public @interface HierarchyAnnotation {
}
