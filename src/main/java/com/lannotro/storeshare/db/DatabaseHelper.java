/*
 * Keeps local records of uploads and downloads in an SQLite database with one table for each.
 * SQLiteOpenHelper runs onCreate the first time the database is opened and onUpgrade when
 * DB_VERSION rises. Each method opens the database, runs one query, insert, update or delete, and
 * turns the cursor or the row count into a boolean or a list. Boolean values put through
 * ContentValues are stored as 1 and 0, which is why the queries compare against "1" and "0".
 */
package com.lannotro.storeshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannotro.storeshare.datamodel.FileUploadRecord;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "storeshare.db";

    public static final String UPLOADFILE_TABLENAME = "uploadfile";
    public static final String DOWNLOADFILE_TABLENAME = "downloadfile";

    private String uploadfile_sql;
    private String downloadfile_sql;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An upload row's life is: saved with uploaded 0, then marked finished by
        // updateUploadRecordToComplete (uploadStatus 1) or updateUploadRecordToErr (uploadStatus
        // 0); ctime is in milliseconds.
        uploadfile_sql = "CREATE TABLE " + UPLOADFILE_TABLENAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT NULL,name text,path text,destdirid text,size long,uploaded boolean,uploadStatus boolean,ctime long)";
        // A download row exists once saveDownloadRecord runs, and downloaded is only set when
        // updateDownloadRecordToComplete runs.
        downloadfile_sql = "CREATE TABLE " + DOWNLOADFILE_TABLENAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT DEFAULT NULL,downloaded boolean,fileid text)";
        db.execSQL(uploadfile_sql);
        db.execSQL(downloadfile_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping both tables before onCreate means an upgrade discards every stored record.
        db.execSQL("DROP TABLE IF EXISTS " + UPLOADFILE_TABLENAME);
        db.execSQL("DROP TABLE IF EXISTS " + DOWNLOADFILE_TABLENAME);
        onCreate(db);
    }

    /**
     * Search download records based on file id
     *
     * @return true (completed record exists) ; false (non-existent)
     */
    public boolean checkDownloadRecord(String fileID) {
        ContentValues vals = new ContentValues();
        vals.put("fileid", fileID);
        // Matches only rows whose downloaded is 1, so a saved but unfinished download gives false.
        Cursor mCursor = this.getReadableDatabase().query(DOWNLOADFILE_TABLENAME, null, "fileid=? and downloaded=?",
                new String[]{fileID, "1"}, null, null, null);
        boolean flag = false;
        if (mCursor != null) {
            try {
                // Any exception while reading the count gives false, and the cursor is still
                // closed.
                if (mCursor.getCount() > 0)
                    flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            } finally {
                mCursor.close();
            }
        }
        return flag;
    }


    /**
     * update download record to complete
     */
    public boolean updateDownloadRecordToComplete(String fileID) {
        ContentValues vals = new ContentValues();
        vals.put("downloaded", true);

        // Updates every row with this fileid; it inserts nothing, so with no saved record it
        // returns false.
        int status = this.getWritableDatabase().update(DOWNLOADFILE_TABLENAME, vals, "fileid=?",
                new String[]{fileID});
        return status > 0;

    }

    /**
     * delete the download record based on fileID
     */
    public boolean deleteDownloadRecord(String fileID) {
        // True if at least one row with this fileid was deleted.
        int status = this.getWritableDatabase().delete(DOWNLOADFILE_TABLENAME, "fileid=?",
                new String[]{fileID});
        return status > 0;
    }

    /**
     * save the download record
     */
    public boolean saveDownloadRecord(String fileID) {
        ContentValues vals = new ContentValues();
        vals.put("fileid", fileID);
        // The check ignores downloaded, so saving an id that is already present, finished or not,
        // adds no second row.
        Cursor mCursor = this.getReadableDatabase().query(DOWNLOADFILE_TABLENAME, null, "fileid=?", new String[]{fileID}, null, null, null);
        boolean flag = false;
        if (mCursor != null) {
            try {
                if (mCursor.getCount() > 0) {
                    // Returns false for a duplicate; the finally block still closes the cursor.
                    return false;
                } else {
                    // The new row's downloaded column is left unset until the record is marked
                    // complete; insert returns -1 on failure, which the > 0 test turns into false.
                    flag = this.getWritableDatabase().insert(DOWNLOADFILE_TABLENAME, null, vals) > 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            } finally {
                mCursor.close();
            }
        }
        return flag;
    }

    /**
     * Save upload records
     */
    public boolean saveUploadRecord(FileUploadRecord record) {
        ContentValues vals = new ContentValues();
        vals.put("name", record.getName());
        vals.put("path", record.getPath());
        vals.put("destdirid", record.getDestDirId());
        vals.put("size", record.getSize());
        vals.put("uploaded", record.isUploaded());
        vals.put("uploadStatus", record.isUploadStatus());
        // ctime records when the row was saved, not a time taken from the record.
        vals.put("ctime", System.currentTimeMillis());
        Cursor mCursor = this.getReadableDatabase().query(UPLOADFILE_TABLENAME, null, "name=? or size=?",
                new String[]{record.getName(), String.valueOf(record.getSize())}, null, null, null);
        boolean flag = false;
        if (mCursor != null) {
            try {
                // Each call inserts a new row, so one path can appear in several rows, and the
                // path-based updates below change all of them.
                flag = this.getWritableDatabase().insert(UPLOADFILE_TABLENAME, null, vals) > 0;
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            } finally {
                mCursor.close();
            }
        }
        return flag;
    }

    /**
     * update the specified upload record to complete
     */
    public boolean updateUploadRecordToComplete(String path) {
        ContentValues vals = new ContentValues();
        vals.put("uploaded", true);
        vals.put("uploadStatus", true);
        // Sets both flags, marking a finished, successful upload for every row with this path.
        int status = this.getWritableDatabase().update(UPLOADFILE_TABLENAME, vals, "path=?",
                new String[]{path});
        return status > 0;
    }

    /**
     * Update The specified record upload is not successful
     */
    public boolean updateUploadRecordToErr(String path) {
        ContentValues vals = new ContentValues();
        vals.put("uploaded", true);
        // uploaded true with uploadStatus false marks a finished upload that failed, and
        // queryAllUploadRecord still returns it.
        vals.put("uploadStatus", false);
        int status = this.getWritableDatabase().update(UPLOADFILE_TABLENAME, vals, "path=?",
                new String[]{path});
        return status > 0;
    }


    public List<FileUploadRecord> queryAllUploadRecord() {
        // Ordered by _id descending, so the most recently saved rows come first.
        Cursor mCursor = this.getReadableDatabase().query(UPLOADFILE_TABLENAME, null, null, null, null, null, "_id desc ");
        List<FileUploadRecord> list = new ArrayList<FileUploadRecord>();
        try {
            while (mCursor.moveToNext()) {
                // Rows with uploaded 0 are skipped, so the list holds only finished uploads, both
                // successful and failed.
                boolean uploaded = mCursor.getShort(mCursor.getColumnIndex("uploaded")) > 0;
                if (uploaded) {
                    FileUploadRecord record = new FileUploadRecord();
                    record.setName(mCursor.getString(mCursor.getColumnIndex("name")));
                    record.setPath(mCursor.getString(mCursor.getColumnIndex("path")));
                    record.setSize(mCursor.getLong(mCursor.getColumnIndex("size")));
                    record.setUploaded(uploaded);
                    record.setUploadStatus(mCursor.getShort(mCursor.getColumnIndex("uploadStatus")) > 0);
                    record.setCtime(mCursor.getLong(mCursor.getColumnIndex("ctime")));
                    list.add(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null)
                mCursor.close();
        }

        return list;
    }

    public void deleteAllNoStartRecord() {
        // Removes upload rows never marked finished, keeping those that succeeded or failed.
        this.getWritableDatabase().delete(UPLOADFILE_TABLENAME, "uploaded=?", new String[]{"0"});
    }

    /**
     * Clears the rows of both tables but keeps the tables themselves.
     */
    public void deleteAllFileLoadData() {
        this.getWritableDatabase().delete(UPLOADFILE_TABLENAME, null, null);
        this.getWritableDatabase().delete(DOWNLOADFILE_TABLENAME, null, null);
    }
}
