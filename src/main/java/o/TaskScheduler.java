/*
 * A process-wide singleton wrapping one single-threaded scheduled executor, so scheduled tasks
 * never run at the same time. Each task waits for both its delay and any task that is still
 * running.
 */
package o;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on one background thread after a delay.
 */
public final class TaskScheduler {
    private static final TaskScheduler instance = new TaskScheduler();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return instance;
    }

    /**
     * @param delayMillis delay before the task runs, in milliseconds
     */
    public void schedule(Runnable task, int delayMillis) {
        // If a task throws, the exception is kept inside the returned future, which is discarded
        // here, and the thread stays alive for later tasks. A negative delay runs the task as soon
        // as possible.
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
