/*
 * Enum singleton that builds its thread pool lazily and runs submitted Runnables on it, building a
 * new pool if the current one is found shut down.
 */
package com.garrira.android.lixianbao;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum TaskExecutor {
    INSTANCE;

    public static int taskCount = 0;

    private ThreadPoolExecutor executor = null;
    private ThreadPoolConfig config = null;
    
    /**
     * Null tasks are ignored.
     */
    public void execute(final Runnable task) {
        if(null == task) {
            return;
        }
        ensureExecutor();
        executor.execute(task);
    }
    
    /**
     * Every rebuild reuses the same config object.
     */
    private void ensureExecutor() {
        if (null == executor || executor.isShutdown()) {
            if (null == config) {
                config = new ThreadPoolConfig();
            }
            // With core size 0 and an unbounded LinkedBlockingQueue, ThreadPoolExecutor starts a
            // worker only when none exists and queues everything else. Tasks therefore run one
            // after another on a single thread, the maximum of 4 is not reached, and the idle
            // thread ends after 10 seconds.
            executor = new ThreadPoolExecutor(config.getCorePoolSize(),
                    config.getMaximumPoolSize(), 
                    config.getKeepAliveSeconds(),
                    TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    config.getThreadFactory());
        }
    }
    
    public static class ThreadPoolConfig {
        private ThreadFactory threadFactory;
        private int corePoolSize;
        private int maximumPoolSize;
        private int keepAliveSeconds;

        /**
         * Uses the default thread factory, core size 0, maximum 4 and a 10-second keep-alive.
         */
        public ThreadPoolConfig() {
            super();
            this.threadFactory = Executors.defaultThreadFactory();
            this.corePoolSize = 0;
            this.maximumPoolSize = 4;
            this.keepAliveSeconds = 10;
        }

        public ThreadFactory getThreadFactory() {
            return threadFactory;
        }

        public int getCorePoolSize() {
            return corePoolSize;
        }

        public int getMaximumPoolSize() {
            return maximumPoolSize;
        }

        public int getKeepAliveSeconds() {
            return keepAliveSeconds;
        }

    }
}
