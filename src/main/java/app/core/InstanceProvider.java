package app.core;

/** Provides an instance of a component. */
public interface InstanceProvider {
    Object get();
}
