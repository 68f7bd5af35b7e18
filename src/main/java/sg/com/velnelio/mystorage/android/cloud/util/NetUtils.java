/*
 * Classifies the device's connection as wifi, mobile or none by asking the ConnectivityManager
 * about each network type in turn.
 */
package sg.com.velnelio.mystorage.android.cloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils
{
	public static final int NETWORK_NONE = 0;
	
	public static final int NETWORK_WIFI = 1;
	
	public static final int NETWORK_MOBILE = 2;
	
	public static int getNetworkState(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		NetworkInfo.State wifiState = wifiInfo.getState();
		
		// Wifi is checked first, so a device with both wifi and mobile up reports NETWORK_WIFI. A
		// connection that is still being set up counts as connected.
		if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)
		{
			return NETWORK_WIFI;
		}
		
		// Any exception while reading the mobile state, such as a null NetworkInfo on a device
		// without mobile data, is printed, and the result falls back to NETWORK_NONE.
		try
		{
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			NetworkInfo.State mobileState = mobileInfo.getState();
			
			if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)
			{
				return NETWORK_MOBILE;
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return NETWORK_NONE;
	}
}
