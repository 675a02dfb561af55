/*
 * Stand-in for the vendor's concurrency library (com.tct.common.concurrent), which cannot be had here:
 * runs the submitted AsyncTasks on the platform's thread pool.
 */
package com.tct.common.concurrent;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class AsyncTaskExecutors {

    public interface AsyncTaskExecutor {
        <T> AsyncTask<T, ?, ?> submit(Object key, AsyncTask<T, ?, ?> task, T... params);
    }

    public static AsyncTaskExecutor createThreadPoolExecutor() {
        return new SimpleAsyncTaskExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class SimpleAsyncTaskExecutor implements AsyncTaskExecutor {
        private final Executor mExecutor;

        SimpleAsyncTaskExecutor(Executor executor) {
            mExecutor = executor;
        }

        @Override
        @SafeVarargs
        public final <T> AsyncTask<T, ?, ?> submit(Object key, AsyncTask<T, ?, ?> task, T... params) {
            return task.executeOnExecutor(mExecutor, params);
        }
    }
}
