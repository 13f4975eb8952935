/*
 * Schedules Task objects on a main-thread Handler, optionally repeating. Each run is split into
 * background work on one shared worker followed by update() back on the main thread. runTask fills
 * the task's fields and posts tick. tick reposts itself when periodic, then either hands task() to
 * POOL or calls update() directly.
 */
package com.obritor.support.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Timed tasks on the main looper's clock: task() runs on a background thread (when a subclass
 * has one), update() on the main thread after it.
 */
public class AHandler {
    /**
     * A single worker thread shared by every Task, so background work from different tasks runs
     * one at a time, in submission order.
     */
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor();

    public static void runTask(Task task) {
        runTask(task, 0, 0);
    }

    public static void runTask(Task task, long delay) {
        runTask(task, delay, 0);
    }

    /**
     * With a period above 0 the task repeats until cancel().
     */
    public static void runTask(Task task, long delay, long period) {
        // The fields are reset on every call, including clearing cancelled, so a task stopped
        // earlier can be run again.
        task.handler = new Handler(Looper.getMainLooper());
        task.period = period;
        task.cancelled = false;
        task.handler.postDelayed(task.tick, delay);
    }

    public abstract static class Task {
        Handler handler;
        long period;
        volatile boolean cancelled;

        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (cancelled)
                    return;
                // The next tick is posted before this run's work, so the period counts from tick
                // to tick. With period 1000 and work taking 1500 ms, background runs queue up on
                // POOL.
                if (period > 0)
                    handler.postDelayed(this, period);
                if (hasTask()) {
                    POOL.execute(new Runnable() {
                        @Override
                        public void run() {
                            task();
                            handler.post(deliver);
                        }
                    });
                } else {
                    update();
                }
            }
        };

        final Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (!cancelled)
                    update();
            }
        };

        private boolean hasTask() {
            try {
                // True only when task() is overridden. getMethod finds the most specific public
                // override, whose declaring class is then not Task; without one, update() runs
                // inline.
                return getClass().getMethod("task").getDeclaringClass() != Task.class;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }

        /**
         * Background work; none by default.
         */
        public void task() {
        }

        public abstract void update();

        /**
         * Stops further runs; false when already stopped.
         */
        public boolean cancel() {
            // deliver is not removed here but checks cancelled itself, so a background run already
            // in progress finishes while its update is skipped.
            boolean was = !cancelled;
            cancelled = true;
            if (handler != null)
                handler.removeCallbacks(tick);
            return was;
        }
    }
}
