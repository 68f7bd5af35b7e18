/*
 * Broadcast receiver bound to an activity. When a broadcast arrives and the network is unusable,
 * it shows a no-network dialog whose button closes it. Any dialog still showing from an earlier
 * broadcast is dismissed first, so only one is on screen.
 */
package sg.com.velnelio.mystorage.android.cloud.contact.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.contact.util.ContactUtils;

public class NoNetReceiver extends BroadcastReceiver {
    /**
     * The activity is used to build the dialog; the context given to onReceive is used only for
     * the network check.
     */
    Activity mContext;
    Dialog dialog;
    Button button;
    public NoNetReceiver(Activity context){
        mContext=context;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!ContactUtils.isNetworkUsable(context)) {
            if (dialog != null && dialog.isShowing()) { dialog.dismiss(); }
            dialog = ContactUtils.createCustomisedDialog(mContext,
                    R.style.CustomDialog, R.layout.backup_no_net_show_dialog);
            button=(Button)dialog.findViewById(R.id.backup_no_net_close_id);
            button.setOnClickListener(new NoNetCloseClickListener(dialog));
        }
    }

    /**
     * Static, so it holds no receiver reference; it closes only the dialog it was given.
     */
    public static class NoNetCloseClickListener implements View.OnClickListener{
        Dialog dialog;
        public NoNetCloseClickListener(Dialog dialog){
            this.dialog=dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }
}
