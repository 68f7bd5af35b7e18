package com.landatro.android.activity;

import android.app.Activity;
import android.os.Handler;

import com.landatro.android.task.AsyncTask;

/**
 * An activity that runs one kind of background task: override doTaskInBackground, and the
 * onTask... callbacks as needed; start it with executeTask or scheduleTask.
 */
public class AsyncTaskActivity<Params, Result> extends Activity {

    protected void onTaskPreExecute() {
    }

    protected Result doTaskInBackground(Params... params) {
        return null;
    }

    protected void onTaskPostExecute(Result result) {
    }

    protected void onTaskTimeout() {
    }

    public void executeTask(Params... params) {
        executeTask(0, false, params);
    }

    /**
     * With a time limit in ms (0: none); with interrupt, the task's thread is interrupted when the
     * time is up (see AsyncTask.execute).
     */
    public void executeTask(int timeout, boolean interrupt, Params... params) {
        new AsyncTask<Params, Void, Result>() {
            @Override
            protected void onPreExecute() {
                onTaskPreExecute();
            }

            @Override
            protected Result doInBackground(Params... params) {
                return doTaskInBackground(params);
            }

            @Override
            protected void onPostExecute(Result result) {
                onTaskPostExecute(result);
            }

            @Override
            protected void onTimeout() {
                onTaskTimeout();
            }
        }.execute(timeout, interrupt, params);
    }

    /**
     * Runs the task with no parameters (null: a generic empty array would be an Object[], which a
     * subclass's doTaskInBackground(Void...) can't take) after the delay (ms), unless the activity
     * is finishing by then.
     */
    public void scheduleTask(long delay, final int timeout, final boolean interrupt) {
        new Handler().postDelayed(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                if (!isFinishing()) {
                    executeTask(timeout, interrupt, (Params[]) null);
                }
            }
        }, delay);
    }
}
