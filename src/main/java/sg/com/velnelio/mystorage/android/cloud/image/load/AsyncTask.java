package sg.com.velnelio.mystorage.android.cloud.image.load;

/**
 * The app's background task, under the name its screens import: the platform's AsyncTask
 * (execute() runs the tasks one after the other, executeOnExecutor(THREAD_POOL_EXECUTOR, ...) side
 * by side).
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
