/*
 * Network helpers: a check for an active, available connection, a way to finish the activities the
 * application tracks, and a two-step no-network flow. showNoNetDialog and showNoNetDialogAc show a
 * custom dialog whose close button dismisses it and opens an AlertDialog from showSettingDialog.
 * In that dialog Settings opens the system wireless settings and Cancel only dismisses.
 */
package com.lannotro.storeshare.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;

import com.lannotro.storeshare.StoreShareApplication;

import java.util.List;

import sg.com.velnelio.mystorage.android.R;

/**
 * 网络有关的工具类
 */
public class NetWorkUtils
{

    private static final String SETTING_NET_DIALOG_TITLE = "Setting Configure";

    private static final String SETTING_DIALOG_CONTEXT = "Please configure your Wifi or 3G.";

    private static final String POSITIVE_BUTTON_CONTEXT = "Settings";

    private static final String NEGATIVE_BUTTON_CONTEXT = "Cancel";

    /**
     * Each button gets its own listener built with one of these ids, and the listener switches on
     * that id instead of the which argument.
     */
    private static final int POSITIVE_BUTTON_ID = 1;

    private static final int NEGATIVE_BUTTON_ID = 2;

    // 检测网络是否可用
    public static boolean isNetworkUsable(Context context)
    {
        // Returns false when there is no active network, otherwise whatever isAvailable reports
        // for it.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null)
        {
            return false;
        } else
        {
            return networkInfo.isAvailable();
        }
    }

    /**
     * Finishes each activity in app.activityList; the context's application has to be
     * StoreShareApplication or the cast throws.
     */
    public static void exitFromProgram(Context context)
    {
        StoreShareApplication app = (StoreShareApplication) context.getApplicationContext();
        List<Activity> myList = app.activityList;
        for (Activity ac : myList)
        {
            ac.finish();
        }
    }

    public static void showNoNetDialog(Context c)
    {
        Dialog dialog = createCustomisedDialog(c, R.style.CustomDialog, R.layout.no_net_dialog);
        // The no_net_dialog layout has to contain a view with id close, or b is null and the next
        // line throws.
        Button b = (Button) dialog.findViewById(R.id.close);

        b.setOnClickListener(new CloseButtonListener(c, dialog));
        dialog.show();
    }

    public static void showNoNetDialogAc(Activity ac)
    {
        Dialog dialog = createCustomisedDialogAc(ac, R.style.CustomDialog, R.layout.no_net_dialog);
        Button b = (Button) dialog.findViewById(R.id.close);
        CloseButtonListener listener = new CloseButtonListener(ac, dialog);
        // Makes the close button build the follow-up dialog on the Activity instead of the plain
        // context.
        listener.setAc(ac);
        b.setOnClickListener(listener);
        dialog.show();
    }

    // 创建客制化的dialog
    private static Dialog createCustomisedDialog(Context c, int style, int dialogLayout)
    {
        Dialog dialog = new Dialog(c, style);
        dialog.setContentView(dialogLayout);

        return dialog;
    }

    private static Dialog createCustomisedDialogAc(Activity a, int style, int dialogLayout)
    {
        Dialog dialog = new Dialog(a, style);
        dialog.setContentView(dialogLayout);
        return dialog;
    }

    private static class CloseButtonListener implements View.OnClickListener
    {
        private Context context;

        Dialog dialog;

        /**
         * False for showNoNetDialog, true once setAc is called; chooses which context the settings
         * dialog uses.
         */
        private boolean createDialogContextDialog;

        private Activity ac;

        public CloseButtonListener(Context c, Dialog d)
        {
            this.context = c;
            this.dialog = d;
            this.createDialogContextDialog = false;
        }

        public void setAc(Activity ac)
        {
            this.ac = ac;
            this.createDialogContextDialog = true;
        }

        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.close)
            {
                // The first dialog is dismissed before the settings dialog is shown, so only one
                // is on screen.
                dialog.dismiss();
                if (!this.createDialogContextDialog)
                {
                    showSettingDialog(context).show();
                } else
                {
                    showSettingDialog(ac).show();
                }
            }
        }
    }

    // 创建dialog
    public static AlertDialog showSettingDialog(final Context c)
    {
        // Builds and returns the dialog without showing it; callers call show().
        AlertDialog dialog = new AlertDialog.Builder(c).setTitle(SETTING_NET_DIALOG_TITLE)
                .setMessage(SETTING_DIALOG_CONTEXT)
                .setPositiveButton(POSITIVE_BUTTON_CONTEXT,
                        new NoNetworkDialogButtonListener(c, POSITIVE_BUTTON_ID))
                .setNegativeButton(NEGATIVE_BUTTON_CONTEXT,
                        new NoNetworkDialogButtonListener(c, NEGATIVE_BUTTON_ID)).create();
        return dialog;
    }

    private static class NoNetworkDialogButtonListener implements DialogInterface.OnClickListener
    {
        private Context context;

        private int buttonId;

        public NoNetworkDialogButtonListener(Context c, int id)
        {
            this.context = c;
            this.buttonId = id;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Dismissed for either button; only the positive id goes on to open settings.
            dialog.dismiss();
            switch (buttonId)
            {
                case POSITIVE_BUTTON_ID:
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    }
}
