/*
 * Shows home storage device images in ImageViews. loadImage tries the memory cache on the calling
 * thread, else shows the loading image and starts a background task. The task waits while work is
 * paused, tries the disk cache, then downloads with the stored device token and caches the result.
 * The image is shown only if the view still asks for that url. Without addImageCache nothing is
 * cached and each image is downloaded every time.
 */
package sg.com.velnelio.mystorage.android.homestorage.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import sg.com.velnelio.mystorage.android.R;

/**
 * Loads the images of the home storage device into image views: from the cache when it has them,
 * else fetched in the background with the device token ("Authorization: Bearer") and cached. While
 * an image loads, the loading image is shown; a progress bar set as the view's tag
 * R.id.image_progress_bar is hidden when the image is shown.
 */
public class HomeStorageImageFetcher {
    private static final String TAG = "HomeStorageImageFetcher";

    private Context mContext;
    private int mImageWidth;
    private int mImageHeight;
    private int mLoadingImage;
    private boolean mScaled = false;
    private HomeStorageImageCache mImageCache;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();
    /** The url each view was last asked to show, so a late image does not land in a reused view. */
    private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

    public HomeStorageImageFetcher(Context context, int imageWidth, int imageHeight) {
        // The application context is kept so the fetcher holds no activity; it is used only to
        // read the default preferences.
        mContext = context.getApplicationContext();
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public void setLoadingImage(int resId) {
        mLoadingImage = resId;
    }

    public void addImageCache(FragmentManager fragmentManager, HomeStorageImageCache.ImageCacheParams cacheParams) {
        mImageCache = HomeStorageImageCache.getInstance(fragmentManager, cacheParams);
    }

    /**
     * @param scaled true: images are scaled down to the size given to the constructor
     */
    public void setScaled(boolean scaled) {
        mScaled = scaled;
    }

    /**
     * Pausing holds the fetches back (while a list is flung); resuming lets them go on.
     */
    public void setPauseWork(boolean pauseWork) {
        // Clearing the flag wakes every task waiting in doInBackground; setting it blocks only
        // tasks that have not yet passed their wait loop.
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void loadImage(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The url is recorded before any early return, so even an empty url replaces an older
        // request and a pending task for this view will not show its image.
        mRequests.put(imageView, url);
        if (url == null || url.length() == 0) {
            imageView.setImageResource(mLoadingImage);
            return;
        }
        // Only the memory cache is read on the calling thread; the disk cache is read by the
        // background task.
        Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromMemCache(url) : null;
        if (bitmap != null) {
            showImage(imageView, bitmap);
            return;
        }
        imageView.setImageResource(mLoadingImage);
        new BitmapWorkerTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showImage(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // The progress bar is optional: a missing tag or one that is not a View is skipped.
        Object progressBar = imageView.getTag(R.id.image_progress_bar);
        if (progressBar instanceof View) {
            ((View) progressBar).setVisibility(View.GONE);
        }
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private ImageView imageView;

        BitmapWorkerTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (mPauseWorkLock) {
                // A loop rather than one wait covers spurious wakeups and a pause set again before
                // the task resumed; an interrupt gives up and returns no image.
                while (mPauseWork) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            Bitmap bitmap = mImageCache != null ? mImageCache.getBitmapFromDiskCache(url) : null;
            if (bitmap == null) {
                bitmap = downloadBitmap(url);
                if (bitmap != null && mImageCache != null) {
                    mImageCache.addBitmapToCache(url, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The view may have been rebound to another url while this task ran; comparing with
            // mRequests keeps a stale image out, and a failed load leaves the loading image.
            if (bitmap != null && url.equals(mRequests.get(imageView))) {
                showImage(imageView, bitmap);
            }
        }
    }

    private Bitmap downloadBitmap(String urlString) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            // The token is read on each download, so a token saved later is used by the next
            // fetch; without one the request has no Authorization header.
            String deviceToken = PreferenceManager.getDefaultSharedPreferences(mContext).getString("device_token", null);
            if (deviceToken != null) {
                connection.setRequestProperty("Authorization", "Bearer " + deviceToken);
            }
            // Any status other than 200, including other 2xx codes, counts as a failure and yields
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Code " + connection.getResponseCode() + " for " + urlString);
                return null;
            }
            InputStream in = connection.getInputStream();
            // The whole body is buffered so the bytes can be decoded twice, once for bounds and
            // once for pixels.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Scaling happens only when enabled and both target sizes are positive; otherwise the
            // image decodes at full size.
            if (mScaled && mImageWidth > 0 && mImageHeight > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int inSampleSize = 1;
                // Doubles the sample size while the next halving still meets the target on both
                // sides; e.g. 2000x1500 with target 400x300: 2 gives 1000x750, 4 gives 500x375, 8
                // would give 250x187, so 4 is used.
                while (options.outWidth / (inSampleSize * 2) >= mImageWidth
                        && options.outHeight / (inSampleSize * 2) >= mImageHeight) {
                    inSampleSize *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Log.e(TAG, "downloadBitmap - " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
