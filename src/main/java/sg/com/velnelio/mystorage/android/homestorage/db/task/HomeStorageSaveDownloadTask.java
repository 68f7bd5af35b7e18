/*
 * Writes one download record for the user on an AsyncTask worker thread by handing the file-info
 * object from the constructor to the download database helper's save method. The task's Boolean
 * result is whatever the helper reports. Only the reference to the info object is kept, so changes
 * made to that object before the task runs are what get saved.
 */
package sg.com.velnelio.mystorage.android.homestorage.db.task;

import android.app.Activity;
import android.os.AsyncTask;

import sg.com.velnelio.mystorage.android.homestorage.db.HomeStorageDownloadDataBaseHelper;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsDownloadFileInfo;

/**
 * Save Home Storage Documents Download Data Base Task
 */
public class HomeStorageSaveDownloadTask extends AsyncTask<Object, Void, Boolean> {

	private Activity context;
	private String userName;
	private String filePath;
	private HomeStorageDocumentsDownloadFileInfo info;
	private HomeStorageDownloadDataBaseHelper homeStorageDownloadDataBaseHelper;

	private static String TAG = "HomeStorageSaveDownloadTask";

	public HomeStorageSaveDownloadTask(Activity delegate, String userName, HomeStorageDocumentsDownloadFileInfo info) {
		this.context = delegate;
		this.userName = userName;
		this.info = info;

		this.homeStorageDownloadDataBaseHelper = new HomeStorageDownloadDataBaseHelper(context, this.userName);
	}

	@Override
	protected Boolean doInBackground(Object[] params) {
		Boolean homeStorageResultList = false;

		homeStorageResultList = homeStorageDownloadDataBaseHelper.saveHomeStorageDocumentsDownloadRecord(this.info);

		return homeStorageResultList;
	}
}
