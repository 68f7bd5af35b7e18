/*
 * Base for the app's screens. Each instance records itself in the application's activityList and
 * listens for connectivity broadcasts while it is visible, showing a no-network dialog when the
 * network is unusable. The receiver is registered in onCreate or onStart only when the listener
 * field is null, and it is unregistered and nulled in onStop, so there is at most one registration
 * at a time.
 */
package com.lannotro.storeshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.util.NetWorkUtils;
import com.landatro.android.activity.AsyncTaskActivity;
import com.landatro.android.task.AsyncTaskResponse;

public class BaseActivity extends AsyncTaskActivity<String, AsyncTaskResponse> {
    StoreShareApplication app;
    NetWorkStateListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (StoreShareApplication) getApplication();
        app.activityList.add(this);
        // The null check stops the onStart that follows onCreate from registering a second
        // receiver.
        if (listener == null) {
            listener = new NetWorkStateListener();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(listener, filter);
        }
    }
    
    public class NetWorkStateListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean canUse = NetWorkUtils.isNetworkUsable(context);
            // Only the loss of the network is acted on; nothing happens here when the network
            // comes back.
            if(!canUse){
                NetWorkUtils.showNoNetDialogAc(BaseActivity.this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
        app.activityList.remove(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (listener == null) {
            listener = new NetWorkStateListener();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(listener, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listener != null) {
            unregisterReceiver(listener);
            // Nulling the listener lets the next onStart register a new receiver once the screen
            // is visible again.
            listener = null;
        }
    }
}
