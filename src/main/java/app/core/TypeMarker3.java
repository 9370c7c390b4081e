/*
 * Empty generic interface carrying the InterfaceTag, DefaultsTag and PlatformTag annotations.
 */
package app.core;

@InterfaceTag
@DefaultsTag
@PlatformTag
public interface TypeMarker3<T> {}
