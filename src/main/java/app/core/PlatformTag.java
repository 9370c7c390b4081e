package app.core;

/** Marks a type that the platform provides. */
public @interface PlatformTag {
}
