/*
 * Displays a placeholder at once and then replaces it with an icon built from a local file, with
 * both images coming from the shared LocalIconCache. setupIcon sets the placeholder in
 * onPreExecute, builds the file icon in doInBackground, and sets that result in onPostExecute.
 */
package com.lannotro.storeshare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lannotro.storeshare.util.LocalIconCache;

public class LocalImageView extends ImageView {

    LocalIconCache localIconCache;

    void init() {
        localIconCache = LocalIconCache.getInstance();
    }

    public LocalImageView(Context context) {
        super(context);
        init();
    }

    public LocalImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public LocalImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    /**
     * Each call starts a separate task. onPreExecute runs on the thread that calls execute, and
     * onPostExecute runs on the main thread.
     */
    public void setupIcon(final int defaultResId, final String localPath) {
        System.out.println("localPath:" + localPath);
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                setImageBitmap(localIconCache.setupIcon(defaultResId));
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... objects) {
                // The cache's result is returned as an Object and cast back to Bitmap in
                // onPostExecute.
                return localIconCache.setupIcon(localPath);
            }

            @Override
            protected void onPostExecute(Object result) {
                setImageBitmap((Bitmap) result);
                super.onPostExecute(result);
            }
        };
        asyncTask.execute();
    }
}
