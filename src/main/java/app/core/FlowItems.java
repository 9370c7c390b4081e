package app.core;

/** The values a data stream emits. */
public enum FlowItems {
    DEFAULT
}
