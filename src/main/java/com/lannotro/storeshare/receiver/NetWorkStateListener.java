/*
 * On each broadcast it receives, checks through NetWorkUtils whether a network is usable and shows
 * the no-network dialog only when none is.
 */
package com.lannotro.storeshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannotro.storeshare.util.NetWorkUtils;

public class NetWorkStateListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isUsable = NetWorkUtils.isNetworkUsable(context);
		if (!isUsable) {
			NetWorkUtils.showNoNetDialog(context);
		}
	}
}
