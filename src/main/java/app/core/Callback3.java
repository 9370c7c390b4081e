/*
 * Empty interface with no methods, so implementing it adds no behavior by itself.
 */
package app.core;

public interface Callback3 {
}
