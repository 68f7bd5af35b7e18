package com.landatro.android.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A background task with a time limit. onPreExecute runs on the calling thread, doInBackground on
 * a worker thread, onPostExecute (with the result) or else onTimeout on the main thread. When the
 * time limit passes first, onTimeout is called and the result, when it comes, is dropped.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private boolean finished;
    private Future<?> future;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onTimeout() {
    }

    /**
     * Runs with no time limit.
     */
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return execute(0, false, params);
    }

    /**
     * Runs with a time limit in ms (0: none). With interrupt, the worker thread is also
     * interrupted when the time is up.
     */
    public final AsyncTask<Params, Progress, Result> execute(int timeout, final boolean interrupt, final Params... params) {
        onPreExecute();
        future = EXECUTOR.submit(new Runnable() {
            public void run() {
                final Result result;
                try {
                    result = doInBackground(params);
                } catch (RuntimeException e) {
                    Log.e("AsyncTask", "doInBackground failed", e);
                    MAIN.post(new Runnable() {
                        public void run() {
                            if (finish()) {
                                onTimeout();
                            }
                        }
                    });
                    return;
                }
                MAIN.post(new Runnable() {
                    public void run() {
                        if (finish()) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        if (timeout > 0) {
            MAIN.postDelayed(new Runnable() {
                public void run() {
                    if (finish()) {
                        if (interrupt) {
                            future.cancel(true);
                        }
                        onTimeout();
                    }
                }
            }, timeout);
        }
        return this;
    }

    /**
     * True for the first of result and timeout to arrive (both on the main thread).
     */
    private boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        return true;
    }
}
