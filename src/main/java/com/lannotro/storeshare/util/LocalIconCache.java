/*
 * Caches icon bitmaps in a 4 MB LRU memory cache, keyed either by a local file path (thumbnails
 * decoded from the file) or by the decimal string of a drawable resource id. Both setupIcon
 * variants check the cache first and fill it on a miss, treating a recycled bitmap as missing. The
 * singleton takes its Context from ContextService when first created.
 */
package com.lannotro.storeshare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class LocalIconCache
{
    private static LocalIconCache localIconCache;

    private LruMemoryCache<String, Bitmap> mMemoryCache;

    /**
     * 4 MB, counted in pixel bytes by sizeOf.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 4;

    private Context mContext;

    public static LocalIconCache getInstance()
    {
        if (localIconCache == null)
        {
            localIconCache = new LocalIconCache();
        }
        return localIconCache;
    }

    private LocalIconCache()
    {
        this.mMemoryCache = new LruMemoryCache<String, Bitmap>(DEFAULT_MEM_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap)
            {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        // Captured once, so ContextService must already hold a context when getInstance is first
        // called.
        this.mContext = ContextService.getInstance().getContext();
    }

    /**
     * 根据文件路径对文件图片处理
     */
    public Bitmap setupIcon(String filePath)
    {
        Bitmap iconBitmap = getBitmapToCache(filePath);
        if (iconBitmap == null || iconBitmap.isRecycled())
        {
            Context context = ContextService.getInstance().getContext();
            float density = context.getResources().getDisplayMetrics().density;
            // Decode target of 64 dp in pixels; at density 2.0 that is 128 x 128.
            int size = (int) (64f * density);
            iconBitmap = BitmapUtils.getImageFileThumb(filePath, size, size);
            if (iconBitmap == null || iconBitmap.isRecycled())
            {
                // A failed decode is not cached, so the next call for the same path tries again.
                iconBitmap = null;
            } else
            {
                putBitmapToCache(filePath, iconBitmap);
            }
        }
        return iconBitmap;
    }

    public Bitmap setupIcon(int resId)
    {
        Bitmap iconBitmap;
        // Resource id 42 is keyed as "42"; path keys and id keys share one map.
        String key = String.valueOf(resId);
        iconBitmap = getBitmapToCache(key);
        if (iconBitmap == null || iconBitmap.isRecycled())
        {
            Drawable drawable = mContext.getResources().getDrawable(resId);
            if (drawable == null)
            {
                iconBitmap = null;
            }
            else
            {
                // Assumes the drawable is a BitmapDrawable; any other drawable type throws
                // ClassCastException here.
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                Context context = ContextService.getInstance().getContext();
                float density = context.getResources().getDisplayMetrics().density;

                // Caches the drawable's own bitmap unscaled, not a resized copy.
                putBitmapToCache(key, bm);
                iconBitmap = bm;
            }
        }
        return iconBitmap;
    }

    private void putBitmapToCache(String fid, Bitmap bitmap)
    {
        Bitmap tmp = getBitmapToCache(fid);
        if (tmp == null)
            mMemoryCache.put(fid, bitmap);
    }

    private Bitmap getBitmapToCache(String fid)
    {
        Bitmap bmp = mMemoryCache.get(fid);
        if (bmp == null || bmp.isRecycled())
        {
            bmp = null;
        }
        return bmp;
    }

    public void clearCache()
    {
        mMemoryCache.evictAll();
        System.gc();
    }
}
