package sg.com.velnelio.mystorage.android.cloud.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.ProgressBar;

import com.lannotro.storeshare.upgrade.http.StreamListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sg.com.velnelio.mystorage.android.cloud.main.SwiftSyncContentProvider.UploadColumn;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.StatusCode;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;

/**
 * The upload queue: each file gets a row in upload_list (pending, then completed or failed) and is uploaded, one at
 * a time, by the upload client of the signed-in account.
 */
public class UploadFileManager {

    private static final String TAG = "UploadFileManager";

    private static UploadFileManager sInstance;

    /**
     * The upload list's progress bars by local path + target folder id, held weakly so that they don't keep their
     * screen.
     */
    private static final Map<String, WeakReference<ProgressBar>> sProgressBars =
            new HashMap<String, WeakReference<ProgressBar>>();

    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * The uploads queued or running.
     */
    private final List<Upload> mUploads = new ArrayList<Upload>();

    public static class UploadItem {
        public String localPath;
        public long destDirId;
    }

    public interface UploadListener {
        /**
         * @param id the upload's row in upload_list
         */
        void onStart(int id);

        /**
         * @param percent the part sent, 0 to 1
         */
        void onProgress(float percent);

        /**
         * @param result 0 when the file is in the cloud, else the error's code
         */
        void onComplete(int result, long fileId, String message);
    }

    /**
     * @return the manager, or null before ClientManager.init.
     */
    public static synchronized UploadFileManager getInstance() {
        ClientManager clientManager = ClientManager.getInstance();
        if (sInstance == null && clientManager != null) {
            sInstance = new UploadFileManager();
        }
        return sInstance;
    }

    /**
     * Shows the progress of the upload of that key (local path + target folder id) on the bar.
     */
    public static void updateMap(String key, ProgressBar progressBar) {
        synchronized (sProgressBars) {
            // A recycled bar no longer shows the upload it was registered for before; a collected one shows none.
            for (Iterator<WeakReference<ProgressBar>> i = sProgressBars.values().iterator(); i.hasNext(); ) {
                ProgressBar bar = i.next().get();
                if (bar == progressBar || bar == null) {
                    i.remove();
                }
            }
            sProgressBars.put(key, new WeakReference<ProgressBar>(progressBar));
        }
    }

    /**
     * Queues the local files for upload into the cloud folder.
     */
    public synchronized void uploadFile(long parentFolderId, String[] paths, UploadListener listener) {
        ClientManager clientManager = ClientManager.getInstance();
        for (String path : paths) {
            ContentValues values = new ContentValues();
            values.put(UploadColumn.ACCOUNT_NAME, clientManager == null ? null : clientManager.getAccountName());
            values.put(UploadColumn.STATUS, UploadColumn.STATUS_PENDING);
            values.put(UploadColumn.UPLOAD_TARGET_DIR, parentFolderId);
            values.put(UploadColumn.UPLOAD_FILE_PATH, path);
            values.put(UploadColumn.UPLOAD_FILE_NAME, new File(path).getName());
            values.put(UploadColumn.UPLOAD_TIME, System.currentTimeMillis());
            start(new Upload(parentFolderId, path, resolver().insert(UploadColumn.CONTENT_URI, values), listener));
        }
    }

    /**
     * Gives the listener the progress of the pending upload; one left pending by an earlier run starts again.
     */
    public synchronized void updateUpload(long targetId, String path, UploadListener listener) {
        boolean found = false;
        for (Upload upload : mUploads) {
            if (upload.parentId == targetId && upload.path.equals(path)) {
                upload.listener = listener;
                found = true;
            }
        }
        if (!found) {
            Cursor cursor = resolver().query(UploadColumn.CONTENT_URI, new String[] {UploadColumn._ID},
                    UploadColumn.UPLOAD_FILE_PATH + " = ? and " + UploadColumn.UPLOAD_TARGET_DIR + " = ? and "
                            + UploadColumn.STATUS + " = ?",
                    new String[] {path, String.valueOf(targetId), String.valueOf(UploadColumn.STATUS_PENDING)}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    start(new Upload(targetId, path,
                            ContentUris.withAppendedId(UploadColumn.CONTENT_URI, cursor.getLong(0)), listener));
                }
                cursor.close();
            }
        }
    }

    /**
     * Stops the uploads of these files into the folder and removes their rows.
     */
    public synchronized void cancelUpload(long parentId, String[] paths) {
        for (String path : paths) {
            for (Upload upload : new ArrayList<Upload>(mUploads)) {
                if (upload.parentId == parentId && upload.path.equals(path)) {
                    upload.cancelled = true;
                    mUploads.remove(upload);
                }
            }
            resolver().delete(UploadColumn.CONTENT_URI,
                    UploadColumn.UPLOAD_FILE_PATH + " = ? and " + UploadColumn.UPLOAD_TARGET_DIR + " = ?",
                    new String[] {path, String.valueOf(parentId)});
        }
    }

    public void cancelUploads(List<UploadItem> items) {
        for (UploadItem item : items) {
            cancelUpload(item.destDirId, new String[] {item.localPath});
        }
    }

    /**
     * The queue's provider, through the context of the current ClientManager.
     */
    private static ContentResolver resolver() {
        return ClientManager.getInstance().getContext().getContentResolver();
    }

    private void start(Upload upload) {
        mUploads.add(upload);
        mExecutor.execute(upload);
    }

    private synchronized void finish(Upload upload, int result, long fileId, String message) {
        mUploads.remove(upload);
        if (upload.cancelled) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(UploadColumn.STATUS, result == 0 ? UploadColumn.STATUS_COMPLETED : UploadColumn.STATUS_FAILED);
        resolver().update(upload.row, values, null, null);
        if (upload.listener != null) {
            upload.listener.onComplete(result, fileId, message);
        }
    }

    /**
     * One file's upload; it hears the bytes sent.
     */
    private class Upload implements Runnable, StreamListener {
        final long parentId;
        final String path;
        final Uri row;
        volatile UploadListener listener;
        volatile boolean cancelled;
        private long total;

        Upload(long parentId, String path, Uri row, UploadListener listener) {
            this.parentId = parentId;
            this.path = path;
            this.row = row;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            UploadListener l = listener;
            if (l != null) {
                l.onStart((int) ContentUris.parseId(row));
            }
            int result = 0;
            long fileId = -1;
            String message = null;
            try {
                ClientManager clientManager = ClientManager.getInstance();
                fileId = clientManager.getUploadClient().uploadFile(parentId, new File(path), true, this).getId();
            } catch (SNCClientException e) {
                result = e.getStatusCode() != 0 ? e.getStatusCode() : StatusCode.REQUEST_EXCEPTION;
                message = e.getMessage();
            } catch (RuntimeException e) {
                result = StatusCode.REQUEST_EXCEPTION;
                message = e.toString();
            }
            if (result != 0) {
                Log.e(TAG, "upload of " + path + " failed: " + result + " " + message);
            }
            finish(this, result, fileId, message);
        }

        @Override
        public void total(long total) {
            this.total = total;
        }

        @Override
        public void transfer(long transferred) {
            final float percent = total > 0 ? (float) transferred / total : 0;
            UploadListener l = listener;
            if (l != null) {
                l.onProgress(percent);
            }
            final ProgressBar bar;
            synchronized (sProgressBars) {
                WeakReference<ProgressBar> ref = sProgressBars.get(path + parentId);
                bar = ref == null ? null : ref.get();
            }
            if (bar != null) {
                bar.post(new Runnable() {
                    @Override
                    public void run() {
                        bar.setProgress((int) (percent * 100));
                    }
                });
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancel() {
            return cancelled;
        }
    }
}
