package app.core;

/** What a request is made for. */
public interface RequestTarget {
}
