/*
 * Runs file downloads requested by broadcast. onCreate registers a receiver for the download and
 * close actions. Each download request is recorded in the static proxyMap by file id, and a repeat
 * of an id already in the map is ignored. The request then gets a start broadcast and is handed to
 * the download client together with a completion listener, a progress interceptor and the thread
 * pool. On success the entry is removed, the database record is marked complete and a complete
 * broadcast is sent. On error the entry is removed, the record is deleted and an error broadcast
 * is sent.
 */
package com.lannotro.storeshare.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.db.DatabaseHelper;
import com.landatro.javase.file.FileAdapter;
import com.landatro.javase.lang.StringUtil;
import com.landatro.javase.util.StreamInterceptor;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadFileService  extends Service {
	private StoreShareClient client = null;
	/**
	 * Entries exist only while their download is in flight; every access in this class holds the
	 * map's lock, because the receiver and the file callbacks can run on different threads. Code
	 * elsewhere can attach a ProcessProxy to an entry to receive progress.
	 */
	public static HashMap<String, FileDownloadProxy> proxyMap = new HashMap<String, FileDownloadProxy>();
	
	public static final String ACTION_DOWNLOADFILE = "com.lannotro.storeshare.DOWNLOADFILE";
	public static final String ACTION_CLOSESERVICE = "com.lannotro.storeshare.CLOSEDOWNLOADSERVER";
	private DownloadFileReceiver downloadReceiver;
	private DatabaseHelper databaseHelper;
	
	private ThreadPoolExecutor threadPoolExecutor;
	
	@Override
	public void onCreate() {
		super.onCreate();
		client = ((StoreShareApplication) getApplication()).getClient();
		databaseHelper = ((StoreShareApplication) getApplication()).getDataBaseHelper();
		// The pool has 5 core threads, up to 15 threads in all, and a 3-second idle timeout. The
		// LinkedBlockingQueue is unbounded, so work beyond 5 tasks waits in the queue instead of
		// adding threads, and the discard policy applies only after shutdown.
		threadPoolExecutor = new ThreadPoolExecutor(
								 5
								,15
								,3
								,TimeUnit.SECONDS
								,new LinkedBlockingQueue<Runnable>()
								,new ThreadPoolExecutor.DiscardOldestPolicy());
		downloadReceiver = new DownloadFileReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DOWNLOADFILE);
		intentFilter.addAction(ACTION_CLOSESERVICE);
		// From API 33 the receiver is registered as not exported. Below that, senders must hold a
		// permission named after the package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(downloadReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops new requests from arriving. shutdown lets queued downloads finish
		// but accepts no new tasks.
		unregisterReceiver(downloadReceiver);
		threadPoolExecutor.shutdown();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Listeners match the download by the "FileId" extra.
	 */
	private void downloadFileStart(String fileid) {
		Intent intent = new Intent("com.lannotro.storeshare.DOWNLOADSTART");
		intent.putExtra("FileId", fileid);
		sendBroadcast(intent);
	}
	
	private void downloadFileComplete(String fileid) {
		Log.d("demo", "ACTION_DOWNLOAD_COMPLETE");
		// The record is kept and marked complete, whereas the error path below deletes it.
		databaseHelper.updateDownloadRecordToComplete(fileid);
		Intent intent = new Intent("com.lannotro.storeshare.DOWNLOADCOMPLETE");
		intent.putExtra("FileId", fileid);
		sendBroadcast(intent);
	}
	
	private void downloadFileErr(String fileid){
		Log.d("demo", "ACTION_DOWNLOAD_ERR");
		databaseHelper.deleteDownloadRecord(fileid);
		Intent intent = new Intent("com.lannotro.storeshare.DOWNLOADERR");
		intent.putExtra("FileId", fileid);
		sendBroadcast(intent);
	}

/**
 * Holds one in-flight download's id, name and type. The progress proxy is null until other code
 * sets it.
 */
public class FileDownloadProxy {
		private String fileId;
		private String fileType;
		private String filePath;
		private UploadFileService.ProcessProxy proxy;

		private String fileName;

		public FileDownloadProxy(String fileid, String fileName, String filetype) {
			this.fileId = fileid;
			this.fileName = fileName;
			this.fileType = filetype;
		}

		public String getFileId() {
			return fileId;
		}

		public void setFileId(String fileId) {
			this.fileId = fileId;
		}

		public String getFileType() {
			return fileType;
		}
		
		public void setFileType(String fileType) {
			this.fileType = fileType;
		}

		public String getFilePath() {
			return filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public UploadFileService.ProcessProxy getProxy() {
			return proxy;
		}

		public void setProxy(UploadFileService.ProcessProxy proxy) {
			this.proxy = proxy;
		}
	}

	/**
	 * Links the download stream to the progress proxy. begin stores the total size and accept
	 * forwards (size, bytes written) on each call, and both always return true.
	 */
	private class MyStreamInterceptor implements StreamInterceptor {

		private long size;

		private FileDownloadProxy mProxy;

		public MyStreamInterceptor(FileDownloadProxy proxy) {
			mProxy = proxy;
		}

		@Override
		public boolean begin(long ze) {
			size = ze;
			return true;
		}

		@Override
		public boolean accept(long wrote) {
			// Checked on each call because a progress proxy can be attached or left unset at any
			// time.
			if (mProxy.getProxy() != null) {
				mProxy.getProxy().process(size, wrote);
			}
			return true;
		}
	}

	private class DownloadFileReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (ACTION_DOWNLOADFILE.equals(intent.getAction())) {

				Log.i("Test", "onReceiver....");

					final String fileid = intent.getStringExtra("FileId");
					String fileName = intent.getStringExtra("FileName");
					String filetype = intent.getStringExtra("FileType");
					// for sub folder download
					String saveDirectory = intent.getStringExtra("SaveDirectory");
					String imageType = intent.getStringExtra("ImageType");
					String width = intent.getStringExtra("width");
					String height = intent.getStringExtra("height");
					HashMap<String , String> extra = new HashMap<String , String>();
					// Width and height are forwarded only when ImageType is "image"; otherwise the
					// extra map goes to the client empty.
					if("image".equals(imageType)){
						extra.put("ImageType", imageType);
						extra.put("width", width);
						extra.put("height", height);
						Log.i("Test", "onReceiver width : " + width + " height :"+ height);
					}
										
					final FileDownloadProxy proxy;
					// The check and the insert share one lock, so two broadcasts for the same id
					// cannot both start a download; the second returns here.
					synchronized (proxyMap) {
						if (proxyMap.containsKey(fileid)) {
							return;
						}
	
						proxy = new FileDownloadProxy(fileid,
								fileName, filetype);
						proxyMap.put(fileid, proxy);
					}
	
					StoreShareClient theClient = null;
					synchronized (client) {
						theClient = ((StoreShareApplication) getApplication()).getDLClient();
					}
					
					// The start broadcast goes out before the task is queued, so it always comes
					// before that file's complete or error broadcast.
					downloadFileStart(fileid);
	
					FileAdapter fileListener = new FileAdapter() {
						@Override
						public void onFileWrited(File file) {
							synchronized (proxyMap) {
								// The id is removed before the completion handling, so a new
								// request for the same file is accepted from then on.
								proxyMap.remove(fileid);
							}
							downloadFileComplete(fileid);
						}
	
						@Override
						public void onFileException(File file, Exception e) {
							synchronized (proxyMap) {
								proxyMap.remove(fileid);
							}
							downloadFileErr(fileid);
						}
					};
					
					// for sub folder download
					if(StringUtil.isValid(saveDirectory)){
					   theClient.downloadFileTask(fileid,fileName, saveDirectory, filetype ,fileListener,new MyStreamInterceptor(proxy),threadPoolExecutor,extra,context);
					} else {
					   theClient.downloadFileTask(fileid, fileName, filetype, fileListener,new MyStreamInterceptor(proxy),threadPoolExecutor,extra);
					}
			}

			if (ACTION_CLOSESERVICE.equals(intent.getAction())) {
				// Stopping the service leads to onDestroy, which unregisters this receiver and
				// shuts down the pool.
				DownloadFileService.this.stopSelf();
			}
		}
	}
}
