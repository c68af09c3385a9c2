/*
 * Shuts an executor down and blocks until it has fully terminated, leaving the shared common pool
 * untouched. An interrupt during the wait forces shutdownNow once, and the thread's interrupt flag
 * is set again before returning.
 */
package com.zenleno.www.utility;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ExecutorUtils {
    public static void shutdownExecutor(final ExecutorService executorService) {
        // The common pool ignores shutdown, so waiting on it could block indefinitely.
        if (executorService == ForkJoinPool.commonPool()) {
            return;
        }
        if (!executorService.isTerminated()) {
            executorService.shutdown();
            boolean interrupted = false;
            boolean terminated = false;
            while (!terminated) {
                try {
                    // Waits in one-day slices; the loop keeps waiting even after an interrupt, so
                    // this call never returns before termination.
                    terminated = executorService.awaitTermination(1, TimeUnit.DAYS);
                } catch (final InterruptedException exception) {
                    if (!interrupted) {
                        interrupted = true;
                        executorService.shutdownNow();
                    }
                }
            }
            if (interrupted) {
                // Sets again the interrupt status that the caught exception cleared, so callers
                // can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
