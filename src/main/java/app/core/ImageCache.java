package app.core;

/** A sequence whose child sequence leaves out its first n items. */
public interface ImageCache {
    ItemSequence child(int n);
}
