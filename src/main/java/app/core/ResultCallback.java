/*
 * Single-method callback; onResult takes Object, so T constrains nothing.
 */
package app.core;

public interface ResultCallback<T> {
   public abstract void onResult(Object value);
}
