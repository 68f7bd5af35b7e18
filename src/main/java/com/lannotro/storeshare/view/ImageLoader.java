/*
 * Runs one background worker that fetches server file icons for NetImageView. Views queue requests
 * through setImageData. The worker repeatedly takes the oldest entry, gets the bitmap from
 * FileIconDownloader and sends it to that view's handler as message 10004, with the bitmap under
 * the key "bitmap". The queue is guarded by this object's monitor, and the worker waits up to ten
 * seconds whenever it finds the queue empty.
 */
package com.lannotro.storeshare.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lannotro.storeshare.util.FileIconDownloader;
import com.landatro.javase.lang.ObjectUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageLoader implements Runnable {
    private static ImageLoader imageLoader;
    List<ImageData> list = new ArrayList<ImageData>();

    /**
     * The worker thread is started once, by the call that finds no instance yet.
     */
    public static ImageLoader getInstance() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
            new Thread(imageLoader).start();
        }
        return imageLoader;
    }

    /**
     * The queue is capped before the new entry is added. Example: with 25 entries queued, the 5
     * oldest are dropped, leaving 20, and the new request makes 21. Entries are equal by view, so
     * a view asking for a new file replaces its earlier request and moves it to the back.
     */
    public synchronized void setImageData(String id, NetImageView imageView, Handler handler) {
        ImageData imageData = new ImageData(id, imageView, handler);
        int size = list.size();
        if (size > 20) {
            Iterator<ImageData> iterator = list.iterator();
            for (int i = 0; i < size - 20 && iterator.hasNext(); i++) {
                try {
                    iterator.next();
                    iterator.remove();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        list.remove(imageData);
        list.add(imageData);
        // Wakes the worker if it is waiting on an empty queue.
        ObjectUtil.notifyAll(this);
    }

    @Override
    public void run() {
        while (true) {
            ImageData imageData = null;
            // Only the dequeue holds the lock, so setImageData is not blocked while a download
            // runs.
            synchronized (this) {
                if (list.size() > 0) {
                    imageData = list.get(0);
                    list.remove(0);
                }
            }
            if (imageData != null) {
                Bitmap theRemoteBM = FileIconDownloader.getInstance().getBitmapByFileid(imageData.getHandler(), imageData.getFileId());
                // A null or recycled bitmap sends no message, and the view keeps its current
                // image.
                if (theRemoteBM != null && !theRemoteBM.isRecycled()) {
                    Message message = imageData.getHandler().obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bitmap", theRemoteBM);
                    message.setData(bundle);
                    message.what = 10004;
                    imageData.getHandler().sendMessage(message);
                }
            } else {
                // Sleeps until setImageData notifies, or for at most 10 seconds, then checks the
                // queue again.
                ObjectUtil.wait(this, 10000L);
            }
        }
    }

    class ImageData {
        private String fileId;
        private NetImageView netImageView;
        private Handler handler;

        ImageData(String id, NetImageView imageView, Handler handler) {
            this.fileId = id;
            this.netImageView = imageView;
            this.handler = handler;
        }

        String getFileId() {
            return fileId;
        }

        void setFileId(String fileId) {
            this.fileId = fileId;
        }

        NetImageView getNetImageView() {
            return netImageView;
        }

        void setNetImageView(NetImageView netImageView) {
            this.netImageView = netImageView;
        }

        Handler getHandler() {
            return handler;
        }

        void setHandler(Handler handler) {
            this.handler = handler;
        }

        /**
         * Equality and hash depend only on the view, not on the file id; this is what lets
         * setImageData replace a view's older request.
         */
        @Override
        public boolean equals(Object obj) {
            return this.netImageView.equals(((ImageData) obj).getNetImageView());
        }

        @Override
        public int hashCode() {
            return this.netImageView.hashCode();
        }
    }
}
