/*
 * Builds spinner-style ProgressDialogs with an info icon and either a fixed loading message or a
 * caller-supplied one; neither method shows the dialog, so callers call show() themselves.
 */
package com.lannotro.storeshare.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框
 */
public class ProgressDialogUtil
{

    public static ProgressDialog initDialog(Context context)
    {
        ProgressDialog processDialog = new ProgressDialog(context);
        // Spinner style shows ongoing work with no percentage.
        processDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        processDialog.setIcon(android.R.drawable.ic_menu_info_details);
        processDialog.setMessage("Loading data for you...");
        return processDialog;
    }

    public static ProgressDialog initDialog(Context context, String tip)
    {
        ProgressDialog processDialog = new ProgressDialog(context);
        processDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        processDialog.setIcon(android.R.drawable.ic_menu_info_details);
        processDialog.setMessage(tip);
        return processDialog;
    }
}
