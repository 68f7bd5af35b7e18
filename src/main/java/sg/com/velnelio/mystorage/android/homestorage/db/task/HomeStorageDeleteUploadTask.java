/*
 * Deletes the upload record for one file path through a per-user upload database helper, on an
 * AsyncTask worker thread, and returns the helper's Boolean result. The helper is built in the
 * constructor from the activity and the user name, so it is ready before execute runs.
 */
package sg.com.velnelio.mystorage.android.homestorage.db.task;

import android.app.Activity;
import android.os.AsyncTask;

import sg.com.velnelio.mystorage.android.homestorage.db.HomeStorageUploadDataBaseHelper;

/**
 * Delete Home Storage Documents Upload Data Base Task
 */
public class HomeStorageDeleteUploadTask extends AsyncTask<Object, Void, Boolean> {

    private Activity context;
    private String userName;
    private String filePath;
    private HomeStorageUploadDataBaseHelper homeStorageUploadDataBaseHelper;

    private static String TAG = "HomeStorageDeleteUploadTask";

    public HomeStorageDeleteUploadTask(Activity delegate, String userName, String filePath) {
        this.context = delegate;
        this.userName = userName;
        this.filePath = filePath;

        this.homeStorageUploadDataBaseHelper = new HomeStorageUploadDataBaseHelper(context, this.userName);
    }

    @Override
    protected Boolean doInBackground(Object[] params) {
        // Execution params are ignored, and a helper exception is not caught here.
        return homeStorageUploadDataBaseHelper.deleteHomeStorageDocumentsUploadRecord(this.filePath);
    }
}
