/*
 * Checks ContactUtils.isNetworkUsable on each received broadcast. Only when the network is not
 * usable does it build the customised no-network dialog and wire that dialog's close button to
 * dismiss it.
 */
package com.lannotro.storeshare.contactbackup;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import sg.com.velnelio.mystorage.android.R;

public class NoNetReceiver extends BroadcastReceiver{
    Activity mContext;
    Dialog dialog;
    Button button;
    public NoNetReceiver(Activity activity){
        mContext = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isNetUsable = ContactUtils.isNetworkUsable(context);
        if (!isNetUsable) {
            // The dialog is built on the Activity stored at construction rather than on the
            // receiver's context, because a dialog window needs an activity.
            dialog = ContactUtils.createCustomisedDialog(mContext, R.style.CustomDialog, R.layout.backup_no_net_show_dialog);
            button = (Button) dialog.findViewById(R.id.backup_no_net_close_id);
            button.setOnClickListener(new NoNetCloseClickListener(dialog));
        }
    }
    public static class NoNetCloseClickListener implements View.OnClickListener{
        Dialog dialog;
        public NoNetCloseClickListener(Dialog dialog){
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
        
    }

}
