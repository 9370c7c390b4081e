/*
 * Empty marker interface that carries the KeepAnnotation annotation.
 */
package app.core;

@KeepAnnotation
public interface Marker3 {
}
