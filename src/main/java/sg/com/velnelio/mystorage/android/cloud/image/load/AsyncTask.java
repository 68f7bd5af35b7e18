package sg.com.velnelio.mystorage.android.cloud.image.load;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's own background task: doInBackground runs on a worker thread, onPreExecute,
 * onProgressUpdate and onPostExecute on the main thread. execute() runs the tasks one after the
 * other; executeOnExecutor(THREAD_POOL_EXECUTOR, ...) runs them side by side.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /** Runs tasks in parallel. */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10), THREAD_FACTORY);

    /** Runs tasks one at a time, in the order they were started. */
    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private boolean mStarted;

    private static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        private Runnable mActive;

        @Override
        public synchronized void execute(final Runnable r) {
            mTasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (mActive == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            mActive = mTasks.poll();
            if (mActive != null) {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    /** Must be called on the main thread, once per task. */
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor,
            final Params... params) {
        if (mStarted) {
            throw new IllegalStateException("Cannot execute task: a task can be executed only once");
        }
        mStarted = true;
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }

    /** Called from doInBackground: hands the values to onProgressUpdate on the main thread. */
    protected final void publishProgress(final Progress... values) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }
}
