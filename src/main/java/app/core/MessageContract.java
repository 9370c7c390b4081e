package app.core;

/** A message; its {@link Builder} builds one. */
public interface MessageContract {
    interface Builder {
    }
}
