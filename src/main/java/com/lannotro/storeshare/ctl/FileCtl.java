/*
 * Runs file operations on the shared API client in worker threads and reports each result through
 * the Handler given at construction, so listeners run on that handler's thread. Each public method
 * starts a new thread, locks the client, makes one client call and then passes the outcome to
 * onMainThreadRunListener. Requests made this way on the same client run one after another, not at
 * once. On success the listener gets back the ids it sent (the parent id for createDir, the single
 * id for rename); on an HttpException it gets onFail with no detail.
 */
package com.lannotro.storeshare.ctl;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.landatro.javase.http.HttpException;

public class FileCtl {

    /**
     * Comes from the application object. It is both the API client and the lock that orders the
     * worker threads.
     */
    private StoreShareClient client;
    /**
     * Every listener callback is posted here, so callbacks run on this handler's thread and never
     * on a worker thread.
     */
    private Handler mainHandler;

    public FileCtl(Activity context, Handler handler) {
        // Throws ClassCastException if the activity's Application is not a StoreShareApplication.
        client = ((StoreShareApplication) (context.getApplication())).getClient();
        this.mainHandler = handler;
    }

    /**
     * On success the listener receives the parent id, not an id for the new folder.
     */
    public void createDir(final String partentId, final String folderName, final ApiRunTaskListener listener) {
        new Thread() {
            @Override
            public void run() {
                // Holding the client's monitor makes a second request wait until the first
                // finishes, so one slow call delays every queued one.
                synchronized (client) {
                    try {
                        client.createFolderFormatText(partentId, folderName, 0);
                        // Only posts the callback; the listener runs later on the handler thread,
                        // after this lock may already be released.
                        onMainThreadRunListener(listener, new String[]{partentId}, true);
                    } catch (HttpException e) {
                        e.printStackTrace();
                        onMainThreadRunListener(listener, null, false);
                    }
                }
            }
        }.start();
    }

    /**
     * ids and types go to the client unchanged, and the same ids array is handed back on success.
     */
    public void copy(final String[] ids, final String[] types, final String partentId, final ApiRunTaskListener listener) {
        new Thread() {
            @Override
            public void run() {
                synchronized (client) {
                    try {
                        client.copyFiles(ids, types, partentId);
                        onMainThreadRunListener(listener, ids, true);
                    } catch (HttpException e) {
                        e.printStackTrace();
                        onMainThreadRunListener(listener, null, false);
                    }
                }
            }
        }.start();
    }

    /**
     * Same flow as copy, but calls moveFiles; the listener gets the moved ids.
     */
    public void move(final String[] ids, final String[] types, final String partentId, final ApiRunTaskListener listener) {
        new Thread() {
            @Override
            public void run() {
                synchronized (client) {
                    try {
                        client.moveFiles(ids, types, partentId);
                        onMainThreadRunListener(listener, ids, true);
                    } catch (HttpException e) {
                        e.printStackTrace();
                        onMainThreadRunListener(listener, null, false);
                    }
                }
            }
        }.start();
    }

    /**
     * Calls deleteFiles and reports the given ids on success.
     */
    public void delete(final String[] ids, final String[] types, final ApiRunTaskListener listener) {
        new Thread() {
            public void run() {
                synchronized (client) {
                    try {
                        client.deleteFiles(ids, types);
                        onMainThreadRunListener(listener, ids, true);
                    } catch (HttpException e) {
                        e.printStackTrace();
                        onMainThreadRunListener(listener, null, false);
                    }
                }
            }
        }.start();
    }

    /**
     * Makes the same deleteFiles call as delete, with the same reporting.
     */
    public void permanentDelete(final String[] ids, final String[] types, final ApiRunTaskListener listener) {
        new Thread() {
            public void run() {
                synchronized (client) {
                    try {
                        client.deleteFiles(ids, types);
                        onMainThreadRunListener(listener, ids, true);
                    } catch (HttpException e) {
                        e.printStackTrace();
                        onMainThreadRunListener(listener, null, false);
                    }
                }
            }
        }.start();
    }

    /**
     * Sends both the old and new name with the id and type; success reports a one-element array
     * holding id.
     */
    public void rename(final String id, final String type, final String src_name, final String dest_name, final ApiRunTaskListener listener) {
        new Thread() {
            @Override
            public void run() {
                synchronized (client) {
                    try {
                        client.renameFile(id, type, src_name, dest_name);
                        onMainThreadRunListener(listener, new String[]{id}, true);
                    } catch (HttpException e) {
                        e.printStackTrace();
                        onMainThreadRunListener(listener, null, false);
                    }
                }
            }
        }.start();
    }

    /**
     * Calls keepFiles for the given ids and types; success echoes ids.
     */
    public void favorite(final String[] ids, final String[] types, final ApiRunTaskListener listener) {
        new Thread() {
            public void run() {
                synchronized (client) {
                    try {
                        client.keepFiles(ids, types);
                        onMainThreadRunListener(listener, ids, true);
                    } catch (HttpException e) {
                        e.printStackTrace();
                        onMainThreadRunListener(listener, null, false);
                    }
                }
            }
        }.start();
    }

    /**
     * Calls unkeepFiles, the reverse of favorite; success echoes ids.
     */
    public void unfavorite(final String[] ids, final String[] types, final ApiRunTaskListener listener) {
        new Thread() {
            public void run() {
                synchronized (client) {
                    try {
                        client.unkeepFiles(ids, types);
                        onMainThreadRunListener(listener, ids, true);
                    } catch (HttpException e) {
                        e.printStackTrace();
                        Log.d("demo", "ddddd");
                        onMainThreadRunListener(listener, null, false);
                    }
                }
            }
        }.start();
    }

    /**
     * Calls restoreFiles; success echoes ids.
     */
    public void restore(final String[] ids, final String[] types, final ApiRunTaskListener listener) {
        new Thread() {
            public void run() {
                synchronized (client) {
                    try {
                        client.restoreFiles(ids, types);
                        onMainThreadRunListener(listener, ids, true);
                    } catch (HttpException e) {
                        e.printStackTrace();
                        onMainThreadRunListener(listener, null, false);
                    }
                }
            }
        }.start();
    }

    /**
     * flag picks the callback: true calls onSuccess(msg), false calls onFail(), and the failure
     * paths pass msg as null.
     */
    private void onMainThreadRunListener(final ApiRunTaskListener listener, final String[] msg, final boolean flag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With a null listener the result is dropped without any callback.
                if (listener != null && mainHandler != null) {
                    if (flag)
                        listener.onSuccess(msg);
                    else
                        listener.onFail();
                }
            }
        });
    }

    /**
     * onSuccess receives the ids the request was made with; onFail carries no reason, since the
     * exception is only printed.
     */
    public interface ApiRunTaskListener {
        void onSuccess(String[] msg);

        void onFail();
    }


}
