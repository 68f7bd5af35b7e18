/*
 * Loads thumbnail bitmaps for file ids from three places in turn: an in-memory LRU cache capped at
 * 8 MB of pixel bytes, a "<fileid>.jpg" file in a ".thumbnails" store directory, and a background
 * download. getBitmapByFileid returns a bitmap when either local place has one. Otherwise it
 * queues the id with the caller's Handler and returns null; a single worker thread downloads the
 * file into the directory and posts WHAT_DOWNLOAD_SUCCESS or WHAT_DOWNLOAD_FAIL so the caller can
 * ask again. initInstance has to run before any lookup, and shutDown stops the worker, empties the
 * cache and drops the singleton.
 */
package com.lannotro.storeshare.util;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.landatro.javase.http.HttpException;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONObject;

public class FileIconDownloader
{
    private static final String TAG = "FileIconDownloader";
    private static FileIconDownloader instance;
    private StoreShareClient client;
    /**
     * Pending ids in request order; each entry pairs with the Handler at the same position in
     * viewHandlers, because both lists are appended and removed together while holding lock.
     */
    private LinkedList<String> downloadFileIds = new LinkedList<String>();
    private LinkedList<Handler> viewHandlers = new LinkedList<Handler>();
    /**
     * Zero-length array used only as a monitor: it guards both queues and isRun, the worker waits
     * on it, and enqueuing or shutDown notifies it.
     */
    private byte[] lock = new byte[0];
    private SingleDownloadIconTask singleDownloadIconTask;
    private boolean isRun = true;
    private StoreShareApplication application;
    private File cacheDir;
    private JSONObject fileIconsObj;

    public static final int WHAT_SETUP_SUCCESS = 1000;

    public static final int WHAT_SETUP_FAIL = 1001;

    /**
     * What values posted to the requesting Handler once a queued download ends, one message per
     * queued request.
     */
    public static final int WHAT_DOWNLOAD_SUCCESS = 1002;

    public static final int WHAT_DOWNLOAD_FAIL = 1003;

    /**
     * Counted in bytes, because sizeOf below returns each bitmap's pixel byte count.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 8;

    private LruMemoryCache<String, Bitmap> mMemoryCache = null;

    private FileIconDownloader()
    {

    }

    /**
     * Built lazily; after shutDown clears instance, the next call builds a fresh object, which
     * needs initInstance again before use.
     */
    public static FileIconDownloader getInstance()
    {
        if (instance == null)
        {
            instance = new FileIconDownloader();
        }
        return instance;
    }

    /**
     * Creates the memory cache, starts the worker and sets cacheDir; getBitmapByFileid reads
     * mMemoryCache first, so calling it before this method fails on a null cache.
     */
    public void initInstance(Application application)
    {

        mMemoryCache = new LruMemoryCache<String, Bitmap>(DEFAULT_MEM_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                // Bytes per row times rows; for example a 216 x 216 ARGB_8888 bitmap counts 864 *
                // 216 = 186,624 bytes against the cap.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };

        singleDownloadIconTask = new SingleDownloadIconTask();
        // Starting the worker before application and cacheDir are set works because it blocks on
        // an empty queue and reads them only after an id is queued.
        singleDownloadIconTask.start();
        this.application = (StoreShareApplication) application;
        cacheDir = StoreShareUtil.getStoreDir(application, ".thumbnails");
        if (!cacheDir.exists())
        {
            cacheDir.mkdirs();
        }
    }

    /**
     * Returns a usable bitmap or null; a recycled bitmap from either the cache or the disk read
     * counts as a miss.
     */
    public Bitmap getBitmapByFileid(Handler mainHandler, String fileid)
    {
        Bitmap iconBitmap = getBitmapToCache(fileid);
        if (iconBitmap == null || iconBitmap.isRecycled())
        {
            Context context = ContextService.getInstance().getContext();
            float density = context.getResources().getDisplayMetrics().density;
            // Decode target of 72 dp in pixels; at density 3.0 that is 216 x 216.
            int size = (int) (72f * density);
            iconBitmap = BitmapUtils.readBitMapForSdCahce(cacheDir, fileid + ".jpg", size, size);
            if (iconBitmap == null || iconBitmap.isRecycled())
            {
                // With a null handler the lookup only checks memory and disk: nothing is queued
                // and null comes back.
                if (mainHandler != null)
                {
                    getBitmapForNetworkByFilenameAndFileid(mainHandler, fileid);
                }
                // Null is returned even when a download was queued; the caller learns the result
                // from the Handler message.
                iconBitmap = null;
            } else{
                putBitmapToCache(fileid, iconBitmap);
            }
        }
        return iconBitmap;
    }

    /**
     * Setting isRun and notifying under the lock wakes a worker blocked in wait; it checks isRun
     * before each new item, so at most one more item is handled before the loop ends.
     */
    public void shutDown()
    {
        synchronized (lock)
        {
            isRun = false;
            lock.notify();
        }
        clearCache();
        instance = null;
    }

    private class SingleDownloadIconTask extends Thread
    {
        @Override
        public void run()
        {
            while (isRun)
            {
                String fileid;
                Handler viewHandler;
                synchronized (lock)
                {
                    // The loop guards against waking with an empty queue and stops waiting once
                    // isRun is cleared.
                    while (isRun && downloadFileIds.isEmpty())
                    {
                        try
                        {
                            Log.d(TAG, "开始等待");
                            lock.wait();
                            Log.d(TAG, "结束等待");
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Reached with an empty queue only after shutDown; continue goes back to the
                    // outer while, which then ends.
                    if (downloadFileIds.isEmpty())
                        continue;
                    fileid = downloadFileIds.removeFirst();
                    viewHandler = viewHandlers.removeFirst();
                }
                // A null id queued by a caller is dropped here without any message.
                if (fileid == null || viewHandler == null)
                    continue;
                try
                {
                    if (!cacheDir.exists())
                    {
                        cacheDir.mkdirs();
                    }

                    client = application.getDLClient();
                    // Same name that getBitmapByFileid reads, so the lookup that follows
                    // WHAT_DOWNLOAD_SUCCESS finds the file on disk.
                    File file = new File(cacheDir, fileid + ".jpg");
                    boolean downsucess = false;

                    synchronized (client)
                    {
                        client = application.getDLClient();
                    }

                    downsucess = client.downloadThumbnailNewApi(fileid, file);

                    // A false return and an HttpException both end in WHAT_DOWNLOAD_FAIL for this
                    // request's Handler.
                    if (downsucess)
                    {
                        viewHandler.sendMessage(viewHandler.obtainMessage(WHAT_DOWNLOAD_SUCCESS));
                    } else
                    {
                        viewHandler.sendMessage(viewHandler.obtainMessage(WHAT_DOWNLOAD_FAIL));
                    }
                }
                catch (HttpException e)
                {
                    e.printStackTrace();
                    fileIconsObj = null;
                    viewHandler.sendMessage(viewHandler.obtainMessage(WHAT_DOWNLOAD_FAIL));
                }
            }
        }
    }

    /**
     * Appends id and handler as a pair and wakes the worker; there is no duplicate check, so an id
     * requested twice is queued and downloaded twice.
     */
    private void getBitmapForNetworkByFilenameAndFileid(Handler mainHandler, String fileid)
    {
        synchronized (lock)
        {
            downloadFileIds.add(fileid);
            viewHandlers.add(mainHandler);
            Log.d(TAG, "唤醒线程 : + " + fileid);
            lock.notify();
        }
    }

    /**
     * Stores only when the key is absent or holds a recycled bitmap, so a live cached entry is
     * never replaced.
     */
    private void putBitmapToCache(String fid, Bitmap bitmap)
    {
        Bitmap tmp = getBitmapToCache(fid);
        if (tmp == null)
            mMemoryCache.put(fid, bitmap);
    }

    /**
     * A recycled bitmap is reported as null, so callers reload it.
     */
    private Bitmap getBitmapToCache(String fid)
    {
        Bitmap bmp = mMemoryCache.get(fid);
        if (bmp == null || bmp.isRecycled())
        {
            bmp = null;
        }
        return bmp;
    }

    /**
     * Evicts every entry, then asks the runtime for a garbage collection.
     */
    public void clearCache()
    {
        mMemoryCache.evictAll();
        System.gc();
    }
}
