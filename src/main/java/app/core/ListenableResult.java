package app.core;

import com.google.common.util.concurrent.ListenableFuture;

/** A future that takes listeners (Guava's ListenableFuture). */
public interface ListenableResult extends ListenableFuture {
}
