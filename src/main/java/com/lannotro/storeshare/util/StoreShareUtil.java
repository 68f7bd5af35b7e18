/*
 * Resolves where the app keeps files: under a fixed external root when SdCardUtil reports external
 * storage, otherwise under the app's private cache directory, with category subfolders. It also
 * offers a connectivity check, clearing of both storage areas, collection of camera photo and
 * video paths from MediaStore, a filter that skips hidden files, and a user-agent string.
 */
package com.lannotro.storeshare.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.Set;

public class StoreShareUtil
{

    /**
     * this method is deprecated, please use the getStoreDir(context, category) method.
     */
    @Deprecated
    public static File getStoreDir(String category)
    {
        // Returns null without external storage and, unlike getStoreDir(context, category), never
        // creates the directory.
        if (SdCardUtil.SDIsExist())
        {
            return new File(getStoreRoot(), category);
        }
        else
        {
            return null;
        }
    }

    public static boolean ifNetWorkUsable(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false; otherwise the active network's isAvailable result.
        if (networkInfo == null)
        {
            return false;
        }
        else
        {
            return networkInfo.isAvailable();
        }
    }

    public static File getFileCache(Context context, String category, String fileName)
    {
        File dir;
        File cache;
        // The external copy is returned only if the file already exists; otherwise the path under
        // the cache directory is returned whether or not it exists, and its folder is not created.
        if (SdCardUtil.SDIsExist())
        {
            dir = new File(getStoreRoot(), category);
            cache = new File(dir, fileName);
            if (cache.exists())
            {
                return cache;
            }
        }
        dir = new File(context.getCacheDir(), category);
        cache = new File(dir, fileName);
        return cache;
    }

    public static File getFileCache(Context context, String category, String fileid,
            String fileName)
    {
        // Creates a fileid subfolder under the category directory and returns a path inside it;
        // the file itself is not created. For category "docs", id "42" and name "a.pdf" the result
        // is <dir>/docs/42/a.pdf.
        File cache = new File(getStoreDir(context, category), fileid);
        if (!cache.exists())
        {
            cache.mkdirs();
        }
        cache = new File(cache, fileName);
        return cache;
    }

    /**
     * 获取外存缓存目录，如果不存在则先创建
     */
    public static File getStoreDir(Context context, String category)
    {
        // External storage wins when present; mkdirs' result is not checked, so the returned File
        // exists only if creation worked.
        File dir;
        if (SdCardUtil.SDIsExist())
        {
            dir = new File(getStoreRoot(), category);
        }
        else
        {
            dir = new File(context.getCacheDir(), category);
        }
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getStoreRoot()
    {
        return "/sdcard/StoreAndShare";
    }

    public static String getImageSaveDirectory()
    {
        return getStoreRoot() + "/download";
    }

    /**
     * 清空内部缓存目录和外存目录
     */
    public static void clearStore(Context context)
    {
        // Hands the private cache directory, then the external root, to SdCardUtil.delAllFile; the
        // second call runs only when external storage is present.
        File cache = context.getCacheDir();
        if (cache.exists())
        {
            SdCardUtil.delAllFile(cache.getPath());
        }
        if (SdCardUtil.SDIsExist())
        {
            SdCardUtil.delAllFile(getStoreRoot());
        }
    }

    /**
     * 获取媒体库中存储的媒体文件
     */
    public static Set<String> getMediaFiles(Context context)
    {
        // Images are collected first, then videos, into one set, so a path seen twice is kept
        // once.
        Set<String> files = new HashSet<String>();
        String column = MediaStore.Images.Media.DATA;

        Cursor extImgCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        files = fetchMedia(files, extImgCursor, column);

        Cursor extVideoCursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        files = fetchMedia(files, extVideoCursor, column);
        return files;
    }

    public static Set<String> fetchMedia(Set<String> files, Cursor cursor, String column)
    {
        try
        {
            // Keeps only paths that exist and contain "DCIM/Camera"; for example
            // ".../DCIM/Camera/IMG_1.jpg" is kept and ".../Pictures/x.jpg" is dropped.
            while (cursor.moveToNext())
            {
                String path = cursor.getString(cursor.getColumnIndex(column));
                File file = new File(path);
                if (file.exists())
                {
                    if (path.contains("DCIM/Camera"))
                    {
                        files.add(path);
                    }
                }
            }
        }
        finally
        {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }

        // Returns the same set it was given, now with the new paths added.
        return files;
    }

    public static FileFilter hiddenFileFilter()
    {
        return new FileFilter() {

            @Override
            public boolean accept(File path)
            {
                // Accepts every entry that File.isHidden does not report as hidden.
                return !path.isHidden();
            }
        };
    }

    /**
     * 获取user-agent
     */
    public static String getUserAgent()
    {
        // Produces "ANDROID/<brand> <model>/ANDROID <release>" from the device's build fields.
        return "ANDROID/" + Build.BRAND + " " + Build.MODEL + "/ANDROID "
                + Build.VERSION.RELEASE;
    }
}
