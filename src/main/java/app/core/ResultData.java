package app.core;

/** The data of a result. */
public interface ResultData {
}
