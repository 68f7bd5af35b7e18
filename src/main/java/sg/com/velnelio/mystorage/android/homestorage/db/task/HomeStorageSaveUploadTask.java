/*
 * Saves one upload record for the user on an AsyncTask worker thread, passing the file-info object
 * from the constructor to the upload database helper and returning the helper's Boolean result.
 */
package sg.com.velnelio.mystorage.android.homestorage.db.task;

import android.app.Activity;
import android.os.AsyncTask;

import sg.com.velnelio.mystorage.android.homestorage.db.HomeStorageUploadDataBaseHelper;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsUploadFileInfo;

/**
 * Save Home Storage Documents Upload Data Base Task
 */
public class HomeStorageSaveUploadTask extends AsyncTask<Object, Void, Boolean> {

	private Activity context;
	private String userName;
	private String filePath;
	private HomeStorageDocumentsUploadFileInfo info;
	private HomeStorageUploadDataBaseHelper homeStorageUploadDataBaseHelper;

	private static String TAG = "HomeStorageSaveUploadTask";

	public HomeStorageSaveUploadTask(Activity delegate, String userName, HomeStorageDocumentsUploadFileInfo info) {
		this.context = delegate;
		this.userName = userName;
		this.info = info;

		this.homeStorageUploadDataBaseHelper = new HomeStorageUploadDataBaseHelper(context, this.userName);
		// Opens the writable database inside the constructor, so this call runs on whatever thread
		// builds the task, before execute. The save itself then runs later in the background.
		homeStorageUploadDataBaseHelper.getWritableDatabase();
	}

	@Override
	protected Boolean doInBackground(Object[] params) {
		Boolean homeStorageResultList = false;

		homeStorageResultList = homeStorageUploadDataBaseHelper.saveHomeStorageDocumentsUploadRecord(this.info);

		return homeStorageResultList;
	}
}
