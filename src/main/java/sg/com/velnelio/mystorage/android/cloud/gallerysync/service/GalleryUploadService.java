package sg.com.velnelio.mystorage.android.cloud.gallerysync.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lannotro.storeshare.upgrade.http.StreamListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.UploadClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;

/**
 * Uploads the photos and videos of the camera folder into the cloud's gallery while auto upload is
 * switched on in GalleryUploadActivity (default preferences switch_on, switch_photos_off,
 * switch_videos_off). Each start runs one pass unless one is running; the cloud keeps no second
 * copy of a file it already holds. A pass reports through the three broadcasts the activity listens
 * to, and keeps the file being sent in the latest_file_* preferences the activity shows when it is
 * opened again. The pass stops when auto upload is switched off or the cloud is full.
 */
public class GalleryUploadService extends Service implements Runnable {
    private static final String TAG = GalleryUploadService.class.getSimpleName();

    public static final String ACTION_RECORD = "cn.com.broadcast.gallery.upload.record";
    public static final String ACTION_RECORD_PROGRESS = "cn.com.broadcast.gallery.upload.record.progress";
    public static final String ACTION_FULL_SPACE = "cn.com.broadcast.gallery.upload.full.space.record";

    private static final String SYNC_FOLDER = "/DCIM/Camera";

    private SharedPreferences mSharedPreferences;
    private Thread mUploadThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        if (mSharedPreferences.getBoolean("switch_on", false) && mUploadThread == null) {
            mUploadThread = new Thread(this, TAG);
            mUploadThread.start();
        }
        return START_STICKY;
    }

    @Override
    public void run() {
        try {
            ClientManager manager = ClientManager.getInstance();
            if (manager != null) {
                upload(manager.getUploadClient(), listCameraFiles());
            }
        } finally {
            synchronized (this) {
                mUploadThread = null;
            }
        }
    }

    /** The camera files of the kinds switched on, oldest first. */
    private List<File> listCameraFiles() {
        boolean photos = !mSharedPreferences.getBoolean("switch_photos_off", false);
        boolean videos = !mSharedPreferences.getBoolean("switch_videos_off", false);
        List<File> list = new ArrayList<File>();
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + SYNC_FOLDER).listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            int kind = Utils.getIconResId(Utils.getSuffixName(file.getName()));
            if (file.isFile() && ((kind == -1 && photos) || (kind == -2 && videos))) {
                list.add(file);
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        return list;
    }

    private void upload(UploadClient client, List<File> files) {
        for (int i = 0; i < files.size(); i++) {
            if (!mSharedPreferences.getBoolean("switch_on", false)) {
                return;
            }
            final File file = files.get(i);
            final int need = files.size() - i;
            final boolean last = i == files.size() - 1;
            saveLatest(file, need);
            sendBroadcast(record(ACTION_RECORD, file, need));
            try {
                client.uploadGalleryFile(file, new StreamListener() {
                    private long mTotal;

                    @Override
                    public void total(long total) {
                        mTotal = total;
                    }

                    @Override
                    public void transfer(long transferred) {
                        if (mTotal > 0) {
                            progress(file, need, last, (float) transferred / mTotal);
                        }
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public boolean isCancel() {
                        return !mSharedPreferences.getBoolean("switch_on", false);
                    }
                });
            } catch (SNCClientException e) {
                Log.e(TAG, "upload of " + file + " failed: " + e.getStatusCode());
                if (e.getStatusCode() == NetConfs.EXCEED_USAGE_SPACE) {
                    Intent intent = new Intent(ACTION_FULL_SPACE);
                    intent.putExtra("full_space_message", getString(R.string.gallery_upload_full_space));
                    sendBroadcast(intent);
                }
                return;
            }
            progress(file, need - 1, last, 1f);
        }
        mSharedPreferences.edit().putInt("latest_file_need_to_upload", 0).commit();
        sendBroadcast(new Intent(ACTION_RECORD).putExtra("file_need_upload", 0));
    }

    private void progress(File file, int need, boolean last, float progress) {
        Intent intent = record(ACTION_RECORD_PROGRESS, file, need);
        intent.putExtra("file_progress_uploading", progress);
        intent.putExtra("file_is_last_one", last);
        sendBroadcast(intent);
    }

    private Intent record(String action, File file, int need) {
        Intent intent = new Intent(action);
        intent.putExtra("file_need_upload", need);
        intent.putExtra("file_name_uploading", file.getName());
        intent.putExtra("file_size_uploading", Utils.getDisplaySize(file.length()));
        intent.putExtra("file_path_uploading", file.getAbsolutePath());
        return intent;
    }

    private void saveLatest(File file, int need) {
        mSharedPreferences.edit()
                .putString("latest_file_path", file.getAbsolutePath())
                .putString("latest_file_name", file.getName())
                .putString("latest_file_size", Utils.getDisplaySize(file.length()))
                .putInt("latest_file_need_to_upload", need)
                .putFloat("latest_file_upload_progress", 0)
                .commit();
    }
}
