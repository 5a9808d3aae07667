/*
 * Runs background tasks on a fixed-size thread pool and hands their results to callbacks on the
 * main thread. create builds a pool whose core and maximum sizes are both poolSize, picks the work
 * queue from queueSize, and silently drops tasks the pool cannot take; the first executor built
 * this way becomes the shared instance. execute creates a default shared instance if none exists
 * yet, runs the task's call on a pool thread, then posts the result through a main-looper Handler.
 * NamedThreadFactory names the pool threads and logs their uncaught exceptions.
 */
package com.garrira.android.common;

import android.os.Handler;
import android.os.Looper;

import com.garrira.android.update.AsyncTaskRunner;
import com.garrira.android.util.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    private ThreadPoolExecutor executor = null;
    private Handler handler;
    private static TaskExecutor instance = null;

    private TaskExecutor() {}

    /**
     * Queue choice: above 127 gives a LinkedBlockingQueue capped at 127, 1..127 an
     * ArrayBlockingQueue of exactly that size, and 0 or less a SynchronousQueue that holds
     * nothing, so a task is run only if a thread is free. With core equal to maximum the pool
     * never grows past poolSize, and DiscardPolicy drops overflow tasks without an exception. When
     * poolSize is 0 or less, no pool or handler is built.
     */
    public static TaskExecutor create(int poolSize, int queueSize, int keepAlive,
                                      String prefix) {
        BlockingQueue<Runnable> queue = null;
        if (queueSize > 127) {
            queue = new LinkedBlockingQueue<>(127);
        } else {
            if (queueSize > 0) {
                queue = new ArrayBlockingQueue<Runnable>(queueSize);
            } else {
                queue = new SynchronousQueue<Runnable>();
            }
        }

        TaskExecutor executor = new TaskExecutor();
        if (poolSize > 0) {
            ThreadPoolExecutor.DiscardPolicy discardPolicy = new ThreadPoolExecutor.DiscardPolicy();
            executor.executor = new ThreadPoolExecutor(poolSize,
                poolSize,
                keepAlive, TimeUnit.SECONDS, queue,
                new NamedThreadFactory(prefix), discardPolicy);
            executor.handler = new Handler(Looper.getMainLooper());
        }

        // Only the first executor created is kept as the shared instance; later calls still return
        // their own executor but never replace it.
        synchronized (TaskExecutor.class) {
            if (instance == null) {
                instance = executor;
            }
        }
        return executor;
    }

    /**
     * If call throws, no callback is posted and the throwable reaches the worker thread's uncaught
     * handler. A null callback means the result is dropped.
     */
    public static <T> void execute(final AsyncTaskRunner.BackgroundTask<T> task, final AsyncTaskRunner.ResultCallback<T> callback) {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    // Default pool: 6 threads, a queue request of 128 that create caps to 127, a 1
                    // second keep-alive, and the prefix "ImageWorker".
                    instance = create(6, 128, 1, "ImageWorker");
                }
            }
        }

        instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                final T result = task.call();
                if (callback != null) {
                    // Posting to the main-looper handler makes onResult run on the UI thread,
                    // after call has finished on the pool thread.
                    instance.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }

    /** Runs the runnable on the shared pool, with no result. */
    public static void submit(final Runnable runnable) {
        // A null callback means nothing is posted to the main thread. The default pool is created
        // on first use here too.
        execute(new AsyncTaskRunner.BackgroundTask<Void>() {
            @Override
            public Void call() {
                runnable.run();
                return null;
            }
        }, null);
    }

    /**
     * Thread names take the form pool-<factory number>-<prefix>-<thread number>. The factory
     * number comes from a static counter shared by all factories, and the thread number is counted
     * per factory, so the first default pool's first thread is "pool-1-ImageWorker-1".
     */
    static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolCounter = new AtomicInteger(1);

        private final ThreadGroup group;
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private final String namePrefix;

        NamedThreadFactory(String prefix){
            SecurityManager s = System.getSecurityManager();
            // Threads join the security manager's group when one is installed, and otherwise the
            // group of the thread that built the factory.
            group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
            this.namePrefix = "pool-" +
                poolCounter.getAndIncrement() +
                "-" +
                prefix +
                "-";
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(group, runnable,
                namePrefix + threadCounter.getAndIncrement(),
                0);
            // A new thread inherits daemon status and priority from the thread that creates it, so
            // both are reset to non-daemon and normal priority.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }

            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                    Logger.error("WebRequestTool", thread.getName() + " thrown an exception : ", throwable);
                }
            });
            return thread;
        }
    }
}
