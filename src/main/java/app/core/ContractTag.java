package app.core;

/** Marks a type as a contract. */
public @interface ContractTag {
}
