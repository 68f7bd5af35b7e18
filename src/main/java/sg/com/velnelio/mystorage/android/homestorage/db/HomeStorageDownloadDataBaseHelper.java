/*
 * Stores the download history in a per-user SQLite database through SQLiteOpenHelper, which
 * creates the hs_download table on first open and calls onUpgrade when DB_VERSION grows. Saving
 * writes a row with replace-on-conflict against the unique path column, querying reads every row
 * back into info objects ordered by _id, and deleting removes the row of one path. Each call takes
 * the database from getWritableDatabase or getReadableDatabase, so no open or close order is
 * needed by callers.
 */
package sg.com.velnelio.mystorage.android.homestorage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsDownloadFileInfo;

/**
 * Download history of the home storage documents, one database per user. A record is keyed by the
 * file's path on the device: saving the same path again replaces the older record.
 */
public class HomeStorageDownloadDataBaseHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "hs_download";

    public HomeStorageDownloadDataBaseHelper(Context context, String userName) {
        // Each user name gives its own database file, e.g. user u opens hs_download_u.db.
        super(context, "hs_download_" + userName + ".db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT UNIQUE,"
                + " size INTEGER, extension TEXT, modified_time TEXT, download_status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public Boolean saveHomeStorageDocumentsDownloadRecord(HomeStorageDocumentsDownloadFileInfo info) {
        ContentValues values = new ContentValues();
        values.put("name", info.getFileName());
        values.put("path", info.getFilePath());
        values.put("size", info.getFileSize());
        values.put("extension", info.getFileExtension());
        values.put("modified_time", info.getFileModifiedTime());
        values.put("download_status", info.getDownloadStatus());
        // With CONFLICT_REPLACE a row with the same path is deleted and a new one inserted, so the
        // record gets a new, higher _id and sorts as the latest; the result is false only when the
        // insert returns -1.
        return getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * @param order "DESC": the latest record first; "ASC": the oldest first
     */
    public List<HomeStorageDocumentsDownloadFileInfo> queryHomeStorageDocumentsDownloadRecord(String order) {
        List<HomeStorageDocumentsDownloadFileInfo> list = new ArrayList<HomeStorageDocumentsDownloadFileInfo>();
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
                "_id " + ("ASC".equalsIgnoreCase(order) ? "ASC" : "DESC"));
        try {
            while (cursor.moveToNext()) {
                list.add(new HomeStorageDocumentsDownloadFileInfo(
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("path")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("size")),
                        cursor.getString(cursor.getColumnIndexOrThrow("extension")),
                        cursor.getString(cursor.getColumnIndexOrThrow("modified_time")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("download_status"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public Boolean deleteHomeStorageDocumentsDownloadRecord(String filePath) {
        // Since path is unique at most one row matches; false means no record had that path.
        return getWritableDatabase().delete(TABLE_NAME, "path=?", new String[]{filePath}) > 0;
    }
}
