/*
 * Decides for each navigation whether the WebView loads a link itself, based on the URL's host.
 */
package sg.com.velnelio.mystorage.android.cloud.util;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that intercepts links to the storage site.
 */
public class MyWebViewClient extends WebViewClient 
{
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		Uri uri = Uri.parse(url);
		
		String host = uri.getHost();
		
		// Returning true stops the WebView from loading the URL. URLs with no host, or with any
		// other host, load normally.
		if (host != null && host.endsWith("storeandshare.fennofen.com")) 
		{
			return true;
		}
		
		return false;
	}
}
