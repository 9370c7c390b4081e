package app.core;

/** A sequence that can be read again without its first n values. */
public interface RepeatableSource {
    Sequence skip(int n);
}
