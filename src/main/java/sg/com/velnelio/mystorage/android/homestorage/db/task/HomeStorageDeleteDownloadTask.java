/*
 * Deletes the download record for one file path through a per-user download database helper, on an
 * AsyncTask worker thread, and returns the helper's Boolean result. The helper is built in the
 * constructor from the activity and the user name, so it exists before execute is called.
 */
package sg.com.velnelio.mystorage.android.homestorage.db.task;

import android.app.Activity;
import android.os.AsyncTask;

import sg.com.velnelio.mystorage.android.homestorage.db.HomeStorageDownloadDataBaseHelper;

/**
 * Delete Home Storage Documents Download Data Base Task
 */
public class HomeStorageDeleteDownloadTask extends AsyncTask<Object, Void, Boolean> {

    private Activity context;
    private String userName;
    private String filePath;
    private HomeStorageDownloadDataBaseHelper homeStorageDownloadDataBaseHelper;

    private static String TAG = "HomeStorageDeleteDownloadTask";

    public HomeStorageDeleteDownloadTask(Activity delegate, String userName, String filePath) {
        this.context = delegate;
        this.userName = userName;
        this.filePath = filePath;

        this.homeStorageDownloadDataBaseHelper = new HomeStorageDownloadDataBaseHelper(context, this.userName);
    }

    @Override
    protected Boolean doInBackground(Object[] params) {
        // Execution params are ignored, and any exception thrown by the helper is not caught here.
        return homeStorageDownloadDataBaseHelper.deleteHomeStorageDocumentsDownloadRecord(this.filePath);
    }
}
