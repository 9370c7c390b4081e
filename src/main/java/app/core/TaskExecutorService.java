/*
 * ExecutorService whose submit of a Callable returns a ListenableResult instead of a plain Future.
 */
package app.core;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

@ApiMarker
@ExecutorMarker
public abstract interface TaskExecutorService extends ExecutorService
{
    public abstract ListenableResult submit(Callable paramCallable);
}
