/*
 * Abstract base exposing the DataAccess and CacheStore that subclasses must supply.
 */
package app.core;

public abstract class AppDatabaseBase extends BlurEffect {
    public abstract DataAccess getDao();

    public abstract CacheStore getCache();
}
