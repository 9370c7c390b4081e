package app.core;

import org.jetbrains.annotations.Nullable;

/**
 * Holds optional content together with whether the operation should be retried.
 */
public final class RetryDecision {

    /**
     * Immutable; content may be null whatever shouldRetry is.
     */
    @Nullable
    private final RetryContent content;
    private final boolean shouldRetry;

    public RetryDecision(@Nullable RetryContent content, boolean shouldRetry) {
        this.content = content;
        this.shouldRetry = shouldRetry;
    }

    @Nullable
    public final RetryContent getContent() {
        return content;
    }

    public final boolean getShouldRetry() {
        return shouldRetry;
    }
}
