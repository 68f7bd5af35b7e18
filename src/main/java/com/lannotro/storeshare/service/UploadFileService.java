/*
 * Runs uploads in the background: broadcasts queue files and wake a single worker thread, which
 * uploads them one at a time in the order they were added. The receiver checks each path, saves a
 * database record, appends an entry to the shared static list and notifies the lock. The worker
 * sleeps on that lock while the list is empty; otherwise it takes the head entry, uploads it
 * through the application's upload client and removes it. Progress goes back through each entry's
 * optional ProcessProxy, and list changes are announced with a completion broadcast. The worker
 * stops when onDestroy clears isRun, or when a close request arrives and the list has drained.
 */
package com.lannotro.storeshare.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.activity.FileUploadActivity;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.datamodel.FileUploadRecord;
import com.lannotro.storeshare.db.DatabaseHelper;
import com.landatro.android.util.NotificationUtil;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.http.HttpException;
import com.landatro.javase.util.StreamInterceptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import sg.com.velnelio.mystorage.android.R;

/**
 * @description：上传文件的后台服务
 */
public class UploadFileService extends Service {
    //广播--发送上传的请求
    public static final String ACTION_UPLOADFILE = "com.lannotro.storeshare.UPLOADFILE";
    //广播--关闭上传的线程
    public static final String ACTION_CLOSESERVICE = "com.lannotro.storeshare.CLOSEUPLOADSERVICE";
    //广播--重试
    public static final String ACTION_RETRYUPLOADFILE = "com.lannotro.storeshare.RETRYUPLOADFILE";
    //广播--激活线程
    public static final String ACTION_START = "com.lannotro.storeshare.START";

    //维护着所有需要上传的文件列表
    public static Vector<FileUploadProxy> proxyList = new Vector<FileUploadProxy>();
    /**
     * Fetched from the application in onCreate; the worker synchronizes on this object while it
     * obtains the upload client.
     */
    private StoreShareClient client = null;

    //线程同步锁
    private byte[] lock = new byte[0];
    /**
     * Created when the service is constructed on the main thread, so posted runnables run there;
     * the worker uses it to show toasts and notifications.
     */
    private Handler mainHandler = new Handler();
    /**
     * Cleared only in onDestroy. The worker checks it at the top of each loop and after waking, so
     * an upload already in progress finishes before the thread exits.
     */
    private boolean isRun = true;
    /**
     * Set by the close broadcast. Unlike isRun, it ends the worker only once the list is empty, so
     * files already queued still upload.
     */
    private boolean isClose = false;
    private UploadFileReceiver uploadReceiver;
    private DatabaseHelper databaseHelper;
    /**
     * Created lazily by the first broadcast of any of the four actions, so there is one worker per
     * service instance.
     */
    private SingleUploadFileTask singleUploadFileTask;

    public String uploadInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        client = ((StoreShareApplication) getApplication()).getClient();
        databaseHelper = ((StoreShareApplication) getApplication()).getDataBaseHelper();

        //注册广播接收器
        uploadReceiver = new UploadFileReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPLOADFILE);
        filter.addAction(ACTION_CLOSESERVICE);
        filter.addAction(ACTION_RETRYUPLOADFILE);
        filter.addAction(ACTION_START);
        // On Android 13 and later the receiver is registered as not exported; on older versions a
        // broadcast must hold the package-scoped permission to reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(uploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(uploadReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(uploadReceiver);
        // The flag must be cleared before the notify, so the woken thread sees false and breaks
        // instead of waiting again.
        isRun = false;
        //将线程激活一次，使得线程退出
        synchronized (lock) {
            lock.notify();
        }
        // Records saved but never started are deleted from the database; entries still in the
        // static list are not changed here.
        databaseHelper.deleteAllNoStartRecord();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Compares canonical paths, so symlinks and ".." segments are resolved first; a path equal to
     * the data directory or below it counts as inside. If either path cannot be resolved, the
     * method returns true and the file is rejected.
     */
    private boolean isInAppDataDir(File f) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = f.getCanonicalPath();
            // Appending the separator stops a sibling from matching by prefix: with dataDir
            // /data/data/pkg, the path /data/data/pkg2/f does not start with /data/data/pkg/.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * @description：存放一个上传文件的信息
     */
    public class FileUploadProxy {
        private FileUploadRecord record;
        /**
         * Optional progress listener that may be set at any time; MyStreamInterceptor reads it on
         * every progress call.
         */
        private ProcessProxy proxy;

        public FileUploadProxy(FileUploadRecord record) {
            this.record = record;
        }

        public FileUploadRecord getRecord() {
            return record;
        }

        public void setRecord(FileUploadRecord record) {
            this.record = record;
        }

        public ProcessProxy getProxy() {
            return proxy;
        }

        public void setProxy(ProcessProxy proxy) {
            this.proxy = proxy;
        }

    }

    //回调接口，应用层实现此接口实现上传结果的返回
    public static interface FileUploadListener {

        public void onSuccess(String msg);

        public void onFail(String msg);
    }

    //回调接口，应用层实现此接口实现上传进度的返回
    public static interface ProcessProxy {
        public void process(long size, long uploaded);
    }


    //文件上传的收听器
    private class UploadFileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //第一次运行的时候初始化上传线程
            if (null == singleUploadFileTask) {
                singleUploadFileTask = new SingleUploadFileTask();
                singleUploadFileTask.start();
            }

            // Start and retry only wake the worker. A failed entry has already been removed from
            // the list, so a retry does not requeue it.
            if (ACTION_START.equals(intent.getAction())) {
                synchronized (lock) {
                    lock.notify();
                }
            }
            //通知线程重试
            if (ACTION_RETRYUPLOADFILE.equals(intent.getAction())) {
                synchronized (lock) {
                    lock.notify();
                }
                ToastUtil.show(getApplicationContext(), getString(R.string.UploadFileService_1));
            }

            if (ACTION_UPLOADFILE.equals(intent.getAction())) {
                // Expects a FolderId string and a Paths string array. Each path is checked on its
                // own, so one bad path is skipped with a toast while the rest are queued.
                String folderId = intent.getStringExtra("FolderId");
                String[] paths = intent.getStringArrayExtra("Paths");
                for (String p : paths) {
                    File f = new File(p);
                    // Rejected: missing paths, directories and other non-regular files, hidden
                    // files, and anything inside the app's own data directory.
                    if (!f.exists() || !f.isFile() || f.isHidden() || isInAppDataDir(f)) {
                        ToastUtil.show(getApplicationContext(), getString(R.string.UploadFileService_2));
                        continue;
                    }
                    FileUploadRecord record = new FileUploadRecord();
                    record.setName(f.getName());
                    record.setPath(f.getPath());
                    record.setDestDirId(folderId);
                    record.setSize(f.length());

                    //添加到数据库
                    databaseHelper.saveUploadRecord(record);
                    FileUploadProxy proxy = new FileUploadProxy(record);
                    proxyList.add(proxy);
                    //拿到锁，唤醒线程
                    synchronized (lock) {
                        lock.notify();
                    }
                }
                // Shown after the loop even when every path was rejected.
                NotificationUtil.showNotification(UploadFileService.this, FileUploadActivity.class,
                        R.drawable.icon, "Store & Share",  "Store & Share",  "Uploading",  0, false);
                ToastUtil.show(getApplicationContext(), getString(R.string.UploadFileService_3));

            }

            if (ACTION_CLOSESERVICE.equals(intent.getAction())) {
                // The worker is woken so it can see the flag. With an empty list it breaks and
                // calls stopSelf; otherwise it finishes the queue first.
                isClose = true;
                synchronized (lock) {
                    lock.notify();
                }
            }
        }
    }

    /**
     * 上传文件回调接口
     */
    private class MyStreamInterceptor implements StreamInterceptor {

        private FileUploadProxy mProxy;//引用当前调用接口的实现体类
        /**
         * Total bytes reported by begin, passed back with each progress count.
         */
        private long size;

        public MyStreamInterceptor(FileUploadProxy proxy) {
            mProxy = proxy;
        }

        @Override
        public boolean begin(long size) {
            this.size = size;
            return true;
        }


        @Override
        public boolean accept(long processedTransferedSize) {

            // Read on each call rather than cached, so a listener set or cleared during an upload
            // takes effect at the next update; begin and accept always return true.
            if (null != mProxy.getProxy()) {
                //回调实现调用
                mProxy.getProxy().process(
                        size,
                        processedTransferedSize);
            }
            return true;
        }
    }

    //文件上传的线程
    private class SingleUploadFileTask extends Thread {
        //广播，完成上传任务
        private Intent completeIntent = new Intent("com.lannotro.storeshare.UPLOADFILECOMPLETE");

        @Override
        public void run() {

            // Each pass either waits for work or handles exactly the head entry. Entries are taken
            // from index 0, so files upload in the order they were added.
            while (isRun) {
                Log.d("demo", "上传线程循环开始");
                if (proxyList.isEmpty()) {
                    //没有需要上传的任务
                    if (isClose) {
                        Log.d("demo", "循环退出");
                        break;
                    }
                    Log.d("demo", "上传线程循环开始---没有需要上传的任务");

                    //等待唤醒线程
                    synchronized (lock) {
                        try {
                            Log.d("demo", "上传线程等待着");
                            // Re-checked under the lock. An entry added after the check at the top
                            // of the loop is still seen: either this check finds it, or the
                            // receiver's notify, which needs the same lock, lands only once wait
                            // has released it.
                            if (proxyList.isEmpty()) {
                                lock.wait();
                            }
                            Log.d("demo", "上传线程激活了");
                            // Only onDestroy's wake-up exits here; a close request or a new entry
                            // falls through to the head check below.
                            if (!isRun) {
                                break;
                            }
                        } catch (InterruptedException e) {
                            // An interrupt is only logged, and the loop goes on.
                            e.printStackTrace();
                        }
                    }
                }
                //获取下一个任务
                if (proxyList.size() > 0) {
                    // The entry stays in the list during the upload; the finally block removes it
                    // whatever the outcome.
                    FileUploadProxy proxy = proxyList.get(0);
                    boolean isDoUploadError = false;

                    final FileUploadRecord record = proxy.getRecord();

                    try {
                        //获取上传用的客户端
                        StoreShareClient client;
                        // Synchronizing on the shared client serializes fetching the upload client
                        // with any other code that locks the same object.
                        synchronized (UploadFileService.this.client) {
                            client = ((StoreShareApplication) getApplication()).getUploadClient();
                        }
                        File f = new File(record.getPath());
                        if (!f.exists()) {
                            // The continue still runs the finally block, so a vanished file is
                            // dropped from the list and a completion broadcast is sent, with no
                            // database update.
                            continue;
                        }

                        //标记为正在上传并通知界面刷新
                        record.setUploading(true);

                        // This first broadcast tells listeners the entry is now uploading; the
                        // finally block sends the same intent again when the entry leaves the
                        // list.
                        sendBroadcast(completeIntent);
                        Log.d("demo", "开始上传:" + record.getPath());
                        Log.d("demo", "开始上传:" + record.getDestDirId());

                        client.uploadFile1(record.getDestDirId(), f, new MyStreamInterceptor(proxy));
                        // Reached only when uploadFile1 returns without throwing.
                        databaseHelper.updateUploadRecordToComplete(record.getPath());
                    } catch (HttpException e) {
                        e.printStackTrace();
                        // Status 201 counts as success. Status 402 shows a message but neither
                        // marks the record failed nor sets the error flag, so the completion
                        // notice can still appear. Any other status marks the record failed and
                        // posts a toast and a notification to the main thread.
                        if (e.getStatusCode() == 201) {
                            databaseHelper.updateUploadRecordToComplete(record.getPath());
                        } else if (e.getStatusCode() == 402) {
                            ToastUtil.postShow(UploadFileService.this, getString(R.string.UploadFileService_6));
                        } else {
                            isDoUploadError = true;
                            databaseHelper.updateUploadRecordToErr(record.getPath());
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    ToastUtil.show(UploadFileService.this, getString(R.string.UploadFileService_5) + record.getName(), 5000);
                                    NotificationUtil.showNotification(UploadFileService.this, FileUploadActivity.class,
                                            R.drawable.icon, "Store & Share",  "Store & Share",  "Upload Complete",  0, false);
                                }
                            });

                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        isDoUploadError = true;
                        databaseHelper.updateUploadRecordToErr(record.getPath());
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.show(UploadFileService.this, getString(R.string.UploadFileService_5) + record.getName(), 5000);
                            }
                        });
                    }catch (UnsupportedEncodingException e) {
                        // Only logged: the record is neither completed nor marked failed.
                        e.printStackTrace();
                    }finally {
                        proxyList.remove(proxy);
                        sendBroadcast(completeIntent);
                    }

                    // isDoUploadError reflects only the entry just processed, so the notice
                    // appears when the last queued file finished without a marked error.
                    if (proxyList.size() == 0 && !isDoUploadError) {
                        NotificationUtil.showNotification(UploadFileService.this, FileUploadActivity.class,
                                R.drawable.icon, "Store & Share",  "Store & Share",  "Upload Complete",  0, false);
                        ToastUtil.postShow(getApplicationContext(), getString(R.string.UploadFileService_4));
                    }
                }
            }
            // Both exit paths, a close with an empty list and onDestroy's wake-up, end here.
            stopSelf();
            Log.d("demo", "上传线程退出了");
        }
    }
}
