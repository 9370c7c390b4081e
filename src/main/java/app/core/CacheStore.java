package app.core;

/** The cache store of a database. */
public interface CacheStore {
}
