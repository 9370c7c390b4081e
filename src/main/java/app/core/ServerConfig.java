package app.core;

/** A value a response is made for (library leftover marker). */
public interface ServerConfig {
}
