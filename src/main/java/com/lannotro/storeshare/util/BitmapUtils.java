/*
 * Decodes image files from disk into Bitmaps, either sized to the screen or scaled to exact
 * dimensions. Subsampling through BitmapFactory.Options keeps memory low during decoding. The
 * screen-based path needs ContextService to hold a Context first.
 */
package com.lannotro.storeshare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtils {
	
	/**
	 * Passes the larger screen side in density-independent units as the width limit. For example,
	 * 1080x1920 at density 3 gives 1920 / 3 = 640.
	 */
	public static Bitmap readBitMapForSdCahce(String imgOutputPath){
		Context context =ContextService.getInstance().getContext();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = context.getResources().getDisplayMetrics().density;
		Log.d("demo", "metrics.widthPixels: "+metrics.widthPixels);
		Log.d("demo", "metrics.heightPixels: "+metrics.heightPixels);
		return metrics.widthPixels > metrics.heightPixels ? getImageFileThumb(
				imgOutputPath, metrics.widthPixels / density, true)
				: getImageFileThumb(imgOutputPath, metrics.heightPixels
						/ density, false);
	}
	
	public static Bitmap readBitMapForSdCahce(String sdCacheAbsoluteFilePath, int width, int height) {
		File aFile = new File(sdCacheAbsoluteFilePath);
		return readBitMapForSdCahce(aFile.getParentFile(), aFile.getName(), width, height);
	}
	public static Bitmap readBitMapForSdCahce(File cacheDir, String cacheName, int width, int height) {
		Bitmap result = null;
		FileInputStream fis = null;
		
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		try {
			fis = new FileInputStream(new File(cacheDir, cacheName));
			Bitmap tmpBmp = BitmapFactory.decodeStream(fis, null, opt);

			if (tmpBmp != null && !tmpBmp.isRecycled()) {
				if (width > 0 && height > 0) {
					/* Crop and scale the bitmap */
					final Bitmap updateBmp = Bitmap.createScaledBitmap(tmpBmp, width, height, true);
					// createScaledBitmap may return its input unchanged, so the source is recycled
					// only when a new bitmap was made.
					if (updateBmp != tmpBmp) {
						tmpBmp.recycle();
					}

					if (updateBmp != null && !updateBmp.isRecycled()) {
						result = updateBmp;
					}
				} else {
					/* No scale needed */
					result = tmpBmp;
				}
			}
		} catch (FileNotFoundException e) {
			// Ignore if not found
		} catch (OutOfMemoryError e) {
			// Bitmap decoding is not enough memories
			e.printStackTrace();
		} finally {
			// If closing fails, null is returned even when decoding succeeded.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException localIOException) {
					localIOException.printStackTrace();
					return null;
				}
			}
		}
		return result;
	}
	
	/**
	 * Decodes bounds first, then subsamples by outHeight / tw and scales to th wide by tw tall.
	 * For example, outHeight 2000 and tw 300 give 2000 / 300 = 6.
	 */
	public static Bitmap getImageFileThumb(String filepath, int th, int tw) {
		// load image without Bitmap object
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, opts);

		// Sample size from the target height
		int height = (int) (opts.outHeight / (float) tw);
		// Images shorter than tw give 0, which is raised to 1, meaning no subsampling.
		if (height <= 0) {
			height = 1;
		}

		// Decode subsampled to save memory
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = height;

		Bitmap srcBitmp = BitmapFactory.decodeFile(filepath, opts);
		if (srcBitmp == null || srcBitmp.isRecycled()) {
			return null;
		}

		/* Crop and scale the bitmap */
		Bitmap bmp = null;
		bmp = Bitmap.createScaledBitmap(srcBitmp, th, tw, true);
		if (bmp != srcBitmp) {
			srcBitmp.recycle();
		}
		srcBitmp = null;

		if (bmp != null && !bmp.isRecycled()) {
			return bmp;
		} else {
			return null;
		}
	}

	/**
	 * Finds the smallest inSampleSize from 2 upward at which the width fits maxWidth, then uses
	 * one less.
	 */
	public static Bitmap getImageFileThumb(String picpath, float maxWidth, boolean f) {
		Bitmap bitmap = null;
		System.gc();
		int SurfaceScale = 2;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // only read the image bounds, no pixels are decoded
		BitmapFactory.decodeFile(picpath, opts); // returns null here, only fills outWidth/outHeight
		if ((opts.outHeight <= 0) || (opts.outWidth <= 0))
			return bitmap;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = SurfaceScale;
		while (true) {
			// Integer width compared with a float limit. For outWidth 4000 and maxWidth 411.4:
			// 4000 / 9 = 444 is too wide, 4000 / 10 = 400 fits, so the loop stops at 10.
			if (opts.outWidth / opts.inSampleSize <= maxWidth)
				break;
			opts.inSampleSize++;
		}
		// Backs off one step, so the decoded width can slightly exceed maxWidth. In the example
		// above, 9 is used, and if 2 already fit, 1 is used, which means full resolution.
		opts.inSampleSize--;
		bitmap = BitmapFactory.decodeFile(picpath, opts);
		if (bitmap != null) {
			bitmap = Bitmap.createBitmap(bitmap);
		}

		return bitmap;
	}
}
