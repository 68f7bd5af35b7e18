/*
 * Shows one cloud image and lets a horizontal fling step to the previous or next image in a copy
 * of the list the caller left in FilesListAdapter.imgFileShowBeans. show(i) is the one path that
 * changes the current index. It displays a file that already exists at the client's download
 * location, or else shows a spinner and broadcasts a download request sized to the screen.
 * DownloadReceiver, registered in onCreate and unregistered in onDestroy, answers that request's
 * completion or error broadcast, but only for the image currently shown.
 */
package com.lannotro.storeshare.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.activity.adapter.FilesListAdapter;
import com.lannotro.storeshare.datamodel.FileBean;
import com.lannotro.storeshare.util.BitmapUtils;
import com.landatro.android.util.TextViewUtil;
import com.landatro.android.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;

/**
 * Shows an image of the cloud (extra "FileBean"), fitted to the screen, and pages with a fling to
 * the other images of the list it was opened from (FilesListAdapter.imgFileShowBeans). An image
 * not yet here is fetched at screen size through DownloadFileService.
 */
public class FileDetailActivity extends Activity {
    /**
     * A copy of the list, so later additions to or removals from the adapter's static list do not
     * shift the paging; index is the current position in it.
     */
    private List<FileBean> beans;
    private int index;
    private ImageView image;
    private ProgressBar progress;
    private GestureDetector gestures;
    /**
     * Null when onCreate ends early for a missing extra; onDestroy checks for that before
     * unregistering.
     */
    private DownloadReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_detail);
        image = (ImageView) findViewById(R.id.file_detail_image);
        progress = (ProgressBar) findViewById(R.id.file_detail_progress);

        // Without the bean there is nothing to show, so the activity closes before the receiver
        // and the gesture detector exist.
        FileBean bean = getIntent().getParcelableExtra("FileBean");
        if (bean == null) {
            finish();
            return;
        }
        beans = new ArrayList<FileBean>();
        if (FilesListAdapter.imgFileShowBeans != null) {
            beans.addAll(FilesListAdapter.imgFileShowBeans);
        }
        // Finds the opened bean by id. There is no break, so a duplicate id leaves index on the
        // last match.
        index = -1;
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).getId() == bean.getId()) {
                index = i;
            }
        }
        // A bean missing from the list is put first, so paging starts from it and can only move
        // forward into the list, because show ignores -1.
        if (index < 0) {
            beans.add(0, bean);
            index = 0;
        }

        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lannotro.storeshare.DOWNLOADCOMPLETE");
        filter.addAction("com.lannotro.storeshare.DOWNLOADERR");
        // Registered before the first show, so a completion broadcast for the first image can be
        // received.
        registerReceiver(receiver, filter);

        gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mainly horizontal fling pages. A leftward fling (negative velocityX) goes
                // to the next image and a rightward one to the previous. A vertical fling returns
                // false and is not consumed.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    show(index + (velocityX < 0 ? 1 : -1));
                    return true;
                }
                return false;
            }
        });
        show(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the detector first; only events it does not consume reach the default
        // handling.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * The path where the application's client keeps the download for this id and name; show takes
     * its existence to mean the image is ready.
     */
    private File fileOf(FileBean bean) {
        return ((StoreShareApplication) getApplication()).getClient()
                .getDownloadFile(String.valueOf(bean.getId()), bean.getName());
    }

    private void show(int i) {
        // Steps past either end are ignored, and index stays where it was.
        if (i < 0 || i >= beans.size()) {
            return;
        }
        index = i;
        FileBean bean = beans.get(i);
        TextViewUtil.setText(this, R.id.file_detail_name, bean.getName());
        File file = fileOf(bean);
        if (file.exists()) {
            progress.setVisibility(View.GONE);
            image.setImageBitmap(BitmapUtils.readBitMapForSdCahce(file.getPath()));
        } else {
            // Clears the previous picture so it is not left on screen under the spinner while this
            // one loads.
            image.setImageDrawable(null);
            progress.setVisibility(View.VISIBLE);
            // Width and height are sent as strings of the screen's pixel size, for example "1080"
            // and "1920", so the image is fetched at screen size.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            Intent intent = new Intent("com.lannotro.storeshare.DOWNLOADFILE");
            intent.putExtra("FileId", String.valueOf(bean.getId()));
            intent.putExtra("FileName", bean.getName());
            intent.putExtra("FileType", bean.getType());
            intent.putExtra("ImageType", "image");
            intent.putExtra("width", String.valueOf(metrics.widthPixels));
            intent.putExtra("height", String.valueOf(metrics.heightPixels));
            sendBroadcast(intent);
        }
    }

    private class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for an image the user has paged away from are ignored; when the user
            // pages back, show looks for the file again.
            FileBean bean = beans.get(index);
            if (!String.valueOf(bean.getId()).equals(intent.getStringExtra("FileId"))) {
                return;
            }
            if ("com.lannotro.storeshare.DOWNLOADCOMPLETE".equals(intent.getAction())) {
                // show checks the file on disk again and displays it; if the file is still absent,
                // another download request is sent.
                show(index);
            } else {
                progress.setVisibility(View.GONE);
                ToastUtil.show(FileDetailActivity.this, getString(R.string.FileDownloadActivity_1));
            }
        }
    }
}
