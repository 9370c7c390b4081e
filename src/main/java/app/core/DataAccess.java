package app.core;

/** The data access object of a database. */
public interface DataAccess {
}
