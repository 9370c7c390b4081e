package app.core;

import java.util.concurrent.atomic.AtomicMarkableReference;

/**
 * The crash reports' user metadata: the user id (marked when not yet written) and the workers.
 */
public final class MetadataStore {
    public final Object userId = new AtomicMarkableReference<String>(null, false);
    public final Object executors;

    public MetadataStore(ParseOptions executors) {
        this.executors = executors;
    }
}
