/*
 * Connects upload or download progress callbacks to a ProgressBar. Each bind installs a
 * ProcessProxy whose callback posts work to the bar's UI thread, sets the bar's maximum from the
 * first non-zero total it sees, and scales progress so totals above Integer.MAX_VALUE still fit in
 * an int. unbind passes null to the proxy.
 */
package com.lannotro.storeshare.util;

import android.widget.ProgressBar;

import com.lannotro.storeshare.service.DownloadFileService;
import com.lannotro.storeshare.service.UploadFileService;

public class ProgressProxyUtil
{
    public static void bindProgressBar(final ProgressBar bar, UploadFileService.FileUploadProxy proxy)
    {
        // Either argument being null makes the call a no-op.
        if (bar == null || proxy == null)
            return;
        proxy.setProxy(new UploadFileService.ProcessProxy()
        {
            // p is the divisor from bytes to bar units, 1 while the total fits in an int; p and
            // size are touched only inside posted runnables, so only on the UI thread.
            private double p = 1;
            private long size = 0 ;

            @Override
            public void process(final long totalsize, final long loadsize)
            {
                bar.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // size 0 means the maximum is not set yet; a callback with a zero total
                        // leaves it unset and the next callback tries again.
                        if( size==0 ){
                            size = totalsize ;
                            if ( size <= Integer.MAX_VALUE )
                                bar.setMax((int) size);
                            else {
                                // For a total of 4,294,967,294 bytes (twice Integer.MAX_VALUE), p
                                // is 2.0, so 1,000,000 loaded bytes show as progress 500,000.
                                p =  (double) size / Integer.MAX_VALUE;
                                bar.setMax(Integer.MAX_VALUE);
                            }
                        }
                        bar.setProgress((int) (loadsize/p));
                    }
                });
            }
        });
    }

    public static void bindProgressBar(final ProgressBar bar,final DownloadFileService.FileDownloadProxy proxy)
    {
        if (bar == null || proxy == null)
            return;
        // The download proxy takes the same UploadFileService.ProcessProxy type, so the body
        // matches the upload version.
        proxy.setProxy(new UploadFileService.ProcessProxy()
        {
            private double p = 1;
            private long size = 0 ;

            @Override
            public void process(final long totalsize, final long loadsize)
            {
                bar.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if( size==0 ){
                            size = totalsize ;
                            if ( size <= Integer.MAX_VALUE )
                                bar.setMax((int) size);
                            else {
                                p =  (double) size / Integer.MAX_VALUE;
                                bar.setMax(Integer.MAX_VALUE);
                            }
                        }
                        bar.setProgress((int) (loadsize/p));
                    }
                });
            }
        });
    }

    public static void unbindProgressBar(UploadFileService.FileUploadProxy proxy)
    {
        if (proxy == null)
            return;
        proxy.setProxy(null);
    }

    public static void unbindProgressBar(DownloadFileService.FileDownloadProxy proxy)
    {
        if (proxy == null)
            return;
        proxy.setProxy(null);
    }
}
