package app.core;

/** Marks a type as a callback contract. */
public @interface ContractMarker {
}
