package app.core;

/**
 * A generic event listener
 */
public interface EventListener {
    /**
     * Single callback receiving the pipeline's exception.
     */
    void onEvent(PipelineException exception);
}
