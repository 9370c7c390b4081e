package app.core;

/**
 * Implementations receive the result as a plain Object and must cast it themselves.
 */
public abstract class ResultCallback {
   public abstract void onResult(Object value);
}
