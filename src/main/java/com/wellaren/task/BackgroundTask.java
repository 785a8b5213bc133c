/*
 * execute calls onPreExecute directly on the calling thread, queues doInBackground on one shared
 * worker thread, then posts the result to the main looper for onPostExecute.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the main thread and onPreExecute and onPostExecute on it.
 * Tasks run one after another, in the order they were executed.
 */
public abstract class BackgroundTask {
    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * One thread serves all tasks, so a slow doInBackground delays every task queued after it.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public volatile Status status = Status.PENDING;

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    /** Kept for subclasses; this task has no cancel, so it is never called. */
    protected void onCancelled() {
    }

    public final BackgroundTask execute(Object... params) {
        status = Status.RUNNING;
        onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, nothing is posted, so onPostExecute never runs and
                // status stays RUNNING.
                final Object result = doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // status becomes FINISHED on the main thread just before onPostExecute,
                        // and is volatile so other threads see the change.
                        status = Status.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
