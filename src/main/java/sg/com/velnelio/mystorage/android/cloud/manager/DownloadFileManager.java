package sg.com.velnelio.mystorage.android.cloud.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sg.com.velnelio.mystorage.android.cloud.main.SwiftSyncContentProvider.DownloadColumn;
import sg.com.velnelio.mystorage.android.cloud.util.StreamUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.StatusCode;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/**
 * The download queue: each file gets a row in download_list (pending while it loads, then completed or failed) and
 * is downloaded, one at a time, to its target path by the download client of the signed-in account.
 */
public class DownloadFileManager {

    private static final String TAG = "DownloadFileManager";

    private static DownloadFileManager sInstance;

    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * The downloads queued or running.
     */
    private final List<Download> mDownloads = new ArrayList<Download>();

    public static class DownloadItem {
        public long fileid;
        public String targetPath;
    }

    public interface DownloadListener {
        void onStart();

        /**
         * @param percent the part received, 0 to 1
         */
        void onProgress(float percent);

        /**
         * @param errorCode 0 when the file is at its target path
         */
        void onComplete(int errorCode, long fileSize, String errorMessage);
    }

    /**
     * @return the manager, or null before ClientManager.init.
     */
    public static synchronized DownloadFileManager getInstance() {
        ClientManager clientManager = ClientManager.getInstance();
        if (sInstance == null && clientManager != null) {
            sInstance = new DownloadFileManager();
        }
        return sInstance;
    }

    /**
     * Queues the cloud file for download to the local target path.
     */
    public synchronized void downloadFile(FileResponse file, String targetPath, DownloadListener listener) {
        ClientManager clientManager = ClientManager.getInstance();
        ContentValues values = new ContentValues();
        values.put(DownloadColumn.ACCOUNT_NAME, clientManager == null ? null : clientManager.getAccountName());
        values.put(DownloadColumn.DOWNLOAD_FILE_ID, file.getId());
        values.put(DownloadColumn.DOWNLOAD_FILE_MEDIA_TYPE, file.getMediaType());
        values.put(DownloadColumn.STATUS, DownloadColumn.STATUS_PENDING);
        values.put(DownloadColumn.DOWNLOAD_TARGET_PATH, targetPath);
        values.put(DownloadColumn.DOWNLOAD_FILE_PATH, file.getPath());
        values.put(DownloadColumn.DOWNLOAD_FILE_HASH, file.getHash());
        values.put(DownloadColumn.DOWNLOAD_FILE_NAME, file.getName());
        values.put(DownloadColumn.DOWNLOAD_TIME, System.currentTimeMillis());
        values.put(DownloadColumn.DOWNLOAD_PROGRESS, 0);
        start(new Download(file.getId(), file.getSize(), targetPath,
                resolver().insert(DownloadColumn.CONTENT_URI, values), listener));
    }

    /**
     * Gives the listener the progress of the pending download; one left pending by an earlier run starts again.
     */
    public synchronized void updateDownload(long fileId, String targetPath, DownloadListener listener) {
        boolean found = false;
        for (Download download : mDownloads) {
            if (download.fileId == fileId && download.targetPath.equals(targetPath)) {
                download.listener = listener;
                found = true;
            }
        }
        if (!found) {
            Cursor cursor = resolver().query(DownloadColumn.CONTENT_URI, new String[] {DownloadColumn._ID},
                    DownloadColumn.DOWNLOAD_FILE_ID + " = ? and " + DownloadColumn.DOWNLOAD_TARGET_PATH + " = ? and "
                            + DownloadColumn.STATUS + " = ?",
                    new String[] {String.valueOf(fileId), targetPath, String.valueOf(DownloadColumn.STATUS_PENDING)},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    start(new Download(fileId, -1, targetPath,
                            ContentUris.withAppendedId(DownloadColumn.CONTENT_URI, cursor.getLong(0)), listener));
                }
                cursor.close();
            }
        }
    }

    /**
     * Stops the download of the file to that path (a partly written file is deleted) and removes its rows.
     */
    public synchronized void cancelDownload(long fileId, String targetPath) {
        for (Download download : new ArrayList<Download>(mDownloads)) {
            if (download.fileId == fileId && download.targetPath.equals(targetPath)) {
                download.cancelled = true;
                mDownloads.remove(download);
            }
        }
        resolver().delete(DownloadColumn.CONTENT_URI,
                DownloadColumn.DOWNLOAD_FILE_ID + " = ? and " + DownloadColumn.DOWNLOAD_TARGET_PATH + " = ?",
                new String[] {String.valueOf(fileId), targetPath});
    }

    public void cancelDownloads(List<DownloadItem> items) {
        for (DownloadItem item : items) {
            cancelDownload(item.fileid, item.targetPath);
        }
    }

    /**
     * The queue's provider, through the context of the current ClientManager.
     */
    private static ContentResolver resolver() {
        return ClientManager.getInstance().getContext().getContentResolver();
    }

    private void start(Download download) {
        mDownloads.add(download);
        mExecutor.execute(download);
    }

    private synchronized void finish(Download download, int result, long size, String message) {
        mDownloads.remove(download);
        if (download.cancelled) {
            new File(download.targetPath).delete();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(DownloadColumn.STATUS, result == 0 ? DownloadColumn.STATUS_COMPLETED : DownloadColumn.STATUS_FAILED);
        if (result == 0) {
            values.put(DownloadColumn.DOWNLOAD_PROGRESS, 100);
        }
        resolver().update(download.row, values, null, null);
        if (download.listener != null) {
            download.listener.onComplete(result, size, message);
        }
    }

    /**
     * One file's download.
     */
    private class Download implements Runnable {
        final long fileId;
        final long size;
        final String targetPath;
        final Uri row;
        volatile DownloadListener listener;
        volatile boolean cancelled;

        Download(long fileId, long size, String targetPath, Uri row, DownloadListener listener) {
            this.fileId = fileId;
            this.size = size;
            this.targetPath = targetPath;
            this.row = row;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            if (listener != null) {
                listener.onStart();
            }
            int result = 0;
            long received = 0;
            String message = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                ClientManager clientManager = ClientManager.getInstance();
                in = clientManager.getDownloadClient().downloadFile(fileId);
                File target = new File(targetPath);
                target.getParentFile().mkdirs();
                out = new FileOutputStream(target);
                byte[] buffer = new byte[StreamUtil.BYTE_BUFFER_SIZE];
                int n;
                while (!cancelled && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    received += n;
                    DownloadListener l = listener;
                    if (l != null && size > 0) {
                        l.onProgress((float) received / size);
                    }
                }
            } catch (SNCClientException e) {
                result = e.getStatusCode() != 0 ? e.getStatusCode() : StatusCode.REQUEST_EXCEPTION;
                message = e.getMessage();
            } catch (IOException | RuntimeException e) {
                result = StatusCode.REQUEST_EXCEPTION;
                message = e.toString();
            } finally {
                StreamUtil.close(in);
                StreamUtil.close(out);
            }
            if (result != 0) {
                Log.e(TAG, "download of " + fileId + " failed: " + result + " " + message);
            }
            finish(this, result, received, message);
        }
    }
}
