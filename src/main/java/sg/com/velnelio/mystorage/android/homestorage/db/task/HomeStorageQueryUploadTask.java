/*
 * Loads the user's upload records on an AsyncTask worker thread by passing the fixed "DESC"
 * ordering argument to the upload database helper's query. The constructor builds that helper from
 * the activity and the user name, and doInBackground returns the list the query produces as the
 * task's result.
 */
package sg.com.velnelio.mystorage.android.homestorage.db.task;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.homestorage.db.HomeStorageUploadDataBaseHelper;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsUploadFileInfo;

/**
 * Query Home Storage Documents Upload Data Base Task
 */
public class HomeStorageQueryUploadTask extends AsyncTask<Object, Void, List<HomeStorageDocumentsUploadFileInfo>> {

	private Activity context;
	private String userName;
	private HomeStorageUploadDataBaseHelper homeStorageUploadDataBaseHelper;
	private static String ORDER_BY = "DESC";

	private static String TAG = "HomeStorageQueryUploadTask";

	public HomeStorageQueryUploadTask(Activity context, String userName) {
		this.context = context;

		this.homeStorageUploadDataBaseHelper = new HomeStorageUploadDataBaseHelper(context, userName);
	}

	@Override
	protected List<HomeStorageDocumentsUploadFileInfo> doInBackground(Object[] params) {
		// Starts as an empty list, so a query that throws leaves the printed stack trace and an
		// empty result rather than an error.
		List<HomeStorageDocumentsUploadFileInfo> homeStorageDocumentsUploadFileInfoList = new ArrayList<HomeStorageDocumentsUploadFileInfo>();

		try {
			homeStorageDocumentsUploadFileInfoList = homeStorageUploadDataBaseHelper.queryHomeStorageDocumentsUploadRecord(ORDER_BY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return homeStorageDocumentsUploadFileInfoList;
	}
}
