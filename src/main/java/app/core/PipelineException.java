/*
 * Checked exception that carries either no details or only a cause.
 */
package app.core;

public class PipelineException extends Exception {
    public PipelineException() {}

    public PipelineException(Throwable cause) { super(cause); }
}
