package app.core;

/** The settings of a recording; {@code config} is what its format makes the container from. */
public final class AudioParams {
    public final Object config;

    public AudioParams(Object config) {
        this.config = config;
    }
}
