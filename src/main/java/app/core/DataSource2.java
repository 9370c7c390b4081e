package app.core;

/** Common supertype of the message and source contracts; it declares no members. */
public interface DataSource2 {
}
