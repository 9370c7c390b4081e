/*
 * Combines the JDK scheduled executor contract with TaskExecutorService, adding no methods.
 */
package app.core;

import java.util.concurrent.ScheduledExecutorService;

@ExecutorTag
@PlatformTag
@DefaultsTag
public interface TaskScheduler extends ScheduledExecutorService, TaskExecutorService {}
