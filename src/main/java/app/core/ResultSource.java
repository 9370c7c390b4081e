package app.core;

/**
 * Fixes the value type of ValueSource to ResultData and declares nothing else.
 */
public interface ResultSource extends ValueSource<ResultData> {
}
