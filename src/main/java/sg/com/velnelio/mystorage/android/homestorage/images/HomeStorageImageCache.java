package sg.com.velnelio.mystorage.android.homestorage.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Bitmap cache of the home storage images: a memory cache (kept over configuration changes by a
 * retained fragment) backed by files in a folder of the app's cache.
 */
public class HomeStorageImageCache {
    private static final String TAG = "HomeStorageImageCache";

    private LruCache<String, Bitmap> mMemoryCache;
    private File mDiskCacheDir;

    /**
     * Where and how much to cache. The memory cache size is in kilobytes.
     */
    public static class ImageCacheParams {
        public File diskCacheDir;
        public int memCacheSize = 5 * 1024;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /**
         * @param percent part of the app's memory for the memory cache, 0.01 to 0.8
         */
        public void setMemCacheSizePercent(Context context, float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private HomeStorageImageCache(ImageCacheParams params) {
        mDiskCacheDir = params.diskCacheDir;
        mDiskCacheDir.mkdirs();
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024 + 1;
            }
        };
    }

    /**
     * The cache kept by the fragment manager's retained fragment, or a new one kept there.
     */
    public static HomeStorageImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
        }
        if (retainFragment.imageCache == null) {
            retainFragment.imageCache = new HomeStorageImageCache(params);
        }
        return retainFragment.imageCache;
    }

    public Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    public Bitmap getBitmapFromDiskCache(String url) {
        File file = new File(mDiskCacheDir, hashKey(url));
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
        File file = new File(mDiskCacheDir, hashKey(url));
        if (!file.exists()) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                Log.e(TAG, "addBitmapToCache - " + e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    private static String hashKey(String url) {
        try {
            return HomeStorageUtils.bytesToHexString(MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8")));
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    /**
     * Headless fragment that keeps the cache while its activity is recreated.
     */
    public static class RetainFragment extends Fragment {
        private HomeStorageImageCache imageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
