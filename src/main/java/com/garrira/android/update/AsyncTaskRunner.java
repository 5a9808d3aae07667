/*
 * Runs a task on a cached thread pool and hands its result to a callback on the main thread
 * through a Handler bound to the main Looper. The single instance, which holds both the pool and
 * the handler, is created on the first execute call.
 */
package com.garrira.android.update;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncTaskRunner {
    private ExecutorService executor = null;
    private Handler mainHandler;

    private static AsyncTaskRunner instance = null;

    /**
     * The callback runs only after call() returns, even when the result is null; with a null
     * callback the result is dropped.
     */
    public static <T> void execute(final BackgroundTask<T> backgroundTask, final ResultCallback<T> callback) {
        if (instance == null) {
            instance = createInstance();
        }
        instance.executor.execute(new Runnable() {
            @Override
            public void run() {
                final T result = backgroundTask.call();
                if (callback != null) {
                    instance.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }

    private static synchronized AsyncTaskRunner createInstance() {
        AsyncTaskRunner asyncTaskRunner = new AsyncTaskRunner();
        asyncTaskRunner.executor = Executors.newCachedThreadPool();
        asyncTaskRunner.mainHandler = new Handler(Looper.getMainLooper());
        return asyncTaskRunner;
    }

    public interface BackgroundTask<T> {
        T call();
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }
}
