/*
 * Callback contract with a single no-argument onResult notification.
 */
package app.core;

public interface Callback2 {
   void onResult();
}
