/*
 * Creates identifiers made of the prefix local- followed by a random UUID, and recognizes them by
 * that prefix.
 */
package app.core;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class LocalIdGenerator {

    @NotNull
    public static final String LOCAL_PREFIX = "local-";

    @NotNull
    public static final LocalIdGenerator INSTANCE = new LocalIdGenerator();

    private LocalIdGenerator() {
    }

    @NotNull
    public final String createLocalId() {
        return LOCAL_PREFIX + UUID.randomUUID();
    }

    public final boolean isLocalId(@NotNull String id) {
        // A null id is rejected before the prefix test.
        KotlinChecks.checkNotNullParameter(id, "id");
        return StringChecks.startsWith(id, LOCAL_PREFIX, false);
    }
}
