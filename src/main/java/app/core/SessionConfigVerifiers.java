package app.core;

/** The enum verifiers that SessionConfig's schema names for its three enum fields. */
public enum SessionConfigVerifiers {
    DATA_TYPE, CATEGORY, LEVEL
}
