package app.core;

/** One item of a data set. */
public interface DataItem {
}
