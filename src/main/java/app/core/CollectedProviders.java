package app.core;

import java.util.HashSet;
import java.util.Set;

/**
 * The values of a set of providers: providers added before the values are read wait in
 * pendingProviders (SwitchRunnable 14).
 */
public final class CollectedProviders {
    public Set<Object> values;
    public final Set<TransportFactoryProvider> pendingProviders = new HashSet<>();

    /** Resolves the waiting providers; later ones are resolved as they come. */
    public synchronized Set<Object> get() {
        if (values == null) {
            values = new HashSet<>();
            for (TransportFactoryProvider provider : pendingProviders) values.add(provider.get());
            pendingProviders.clear();
        }
        return values;
    }
}
