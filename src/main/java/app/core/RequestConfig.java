package app.core;

/** The settings a request is made with. */
public interface RequestConfig {
}
