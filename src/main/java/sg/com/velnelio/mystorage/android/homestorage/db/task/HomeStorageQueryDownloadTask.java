/*
 * Loads the user's download records on an AsyncTask worker thread by passing the fixed "DESC"
 * ordering argument to the download database helper's query. The constructor builds that helper
 * from the activity and the user name, and doInBackground returns whatever list the query produces
 * as the task's result.
 */
package sg.com.velnelio.mystorage.android.homestorage.db.task;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.homestorage.db.HomeStorageDownloadDataBaseHelper;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsDownloadFileInfo;

/**
 * Query Home Storage Documents Download Data Base Task
 */
public class HomeStorageQueryDownloadTask extends AsyncTask<Object, Void, List<HomeStorageDocumentsDownloadFileInfo>> {

	private Activity context;
	private String userName;
	private HomeStorageDownloadDataBaseHelper homeStorageDownloadDataBaseHelper;
	private static String ORDER_BY = "DESC";

	private static String TAG = "HomeStorageQueryDownloadTask";

	public HomeStorageQueryDownloadTask(Activity context, String userName) {
		this.context = context;

		this.homeStorageDownloadDataBaseHelper = new HomeStorageDownloadDataBaseHelper(context, userName);
	}

	@Override
	protected List<HomeStorageDocumentsDownloadFileInfo> doInBackground(Object[] params) {
		// Starts as an empty list, so if the query throws, the exception is printed and the task
		// still returns an empty list instead of failing.
		List<HomeStorageDocumentsDownloadFileInfo> homeStorageDocumentsDownloadFileInfoList = new ArrayList<HomeStorageDocumentsDownloadFileInfo>();

		try {
			homeStorageDocumentsDownloadFileInfoList = homeStorageDownloadDataBaseHelper.queryHomeStorageDocumentsDownloadRecord(ORDER_BY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return homeStorageDocumentsDownloadFileInfoList;
	}
}
