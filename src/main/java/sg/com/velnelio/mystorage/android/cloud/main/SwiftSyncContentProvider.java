/*
 * Stores upload, download, offline and received-share records in one SQLite database and serves
 * them through a content provider. The static matcher turns each content URI into a table plus an
 * optional row id. query, insert, update and delete each branch on that code to pick the table
 * and, for row URIs, add an _id condition. The nested column classes hold the table and column
 * names, status codes, default sort orders and per-table content URIs that callers build requests
 * from, and DatabaseHelper builds the schema from the same names. Writes that change rows notify
 * the content resolver, so cursors returned by query can reload.
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

public class SwiftSyncContentProvider extends ContentProvider {

    private static final String TAG = "SwiftSyncContentProvider";
    /**
     * The authority has to match the provider's manifest entry. It is the host part of every URI
     * the matcher accepts and of each column class's CONTENT_URI, so changing it changes all four
     * table URIs at once.
     */
    public static final String AUTHORITY = "sg.com.velnelio.mystorage.android"
            + ".cloud.main.swiftsynccontentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * The root matches nothing, so any URI outside the eight patterns registered below yields
     * NO_MATCH (-1), which none of the switch cases below handle.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);
    public static final String DATABASE_NAME = "swiftsync.db";
    /**
     * Fetched again from the helper at the start of each insert, delete and update; query uses a
     * local variable instead.
     */
    private SQLiteDatabase sqlDB;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an existing database.
     * Because onCreate only creates missing tables, existing installs pick up a schema change only
     * through this bump.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Created once in onCreate and used by every call to open the database.
     */
    private DatabaseHelper dbHelper;

    /**
     * Odd codes mark single-row URIs (table/<id>) and even codes whole-table URIs; each pair
     * shares one table and is registered in the static block.
     */
    public static final int UPLOAD_ITEM = 0x1;
    public static final int UPLOAD_LIST = 0x2;
    public static final int DOWNLOAD_ITEM = 0x3;
    public static final int DOWNLOAD_LIST = 0x4;
    public static final int OFFLINE_ITEM = 0x5;
    public static final int OFFLINE_LIST = 0x6;
    public static final int OTHER_SHARE_ITEM = 0x7;
    public static final int OTHER_SHARE_LIST = 0x8;

    static {
        // A "#" segment matches digits only, so for the item codes uri.getLastPathSegment() is a
        // numeric row id. For example, .../download_list/42 gives DOWNLOAD_ITEM with the segment
        // "42".
        URI_MATCHER.addURI(AUTHORITY, UploadColumn.TABLE_NAME, UPLOAD_LIST);
        URI_MATCHER.addURI(AUTHORITY, UploadColumn.TABLE_NAME + "/#", UPLOAD_ITEM);
        URI_MATCHER.addURI(AUTHORITY, DownloadColumn.TABLE_NAME, DOWNLOAD_LIST);
        URI_MATCHER.addURI(AUTHORITY, DownloadColumn.TABLE_NAME + "/#", DOWNLOAD_ITEM);
        URI_MATCHER.addURI(AUTHORITY, OfflineColumn.TABLE_NAME, OFFLINE_LIST);
        URI_MATCHER.addURI(AUTHORITY, OfflineColumn.TABLE_NAME + "/#", OFFLINE_ITEM);
        URI_MATCHER.addURI(AUTHORITY, OtherShareColumn.TABLE_NAME, OTHER_SHARE_LIST);
        URI_MATCHER.addURI(AUTHORITY, OtherShareColumn.TABLE_NAME + "/#", OTHER_SHARE_ITEM);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // No cursor factory is passed, so the default one is used. The file is opened by the
            // first getReadableDatabase or getWritableDatabase call.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The table names here are literals and must stay equal to each column class's
            // TABLE_NAME, which the provider methods and CONTENT_URI use. Each _ID is "_id" from
            // BaseColumns. SQLite gives a declared type of LONG numeric affinity, so those columns
            // still hold integers.
            db.execSQL("CREATE table if not exists upload_list (" + UploadColumn._ID + " INTEGER primary key autoincrement, "
                    + UploadColumn.ACCOUNT_NAME + " text," + UploadColumn.STATUS + " INTEGER," + UploadColumn.UPLOAD_TARGET_DIR
                    + " LONG," + UploadColumn.UPLOAD_FILE_PATH + " text," + UploadColumn.UPLOAD_FILE_NAME + " text,"
                    + UploadColumn.UPLOAD_TIME + " LONG" + ");");
            db.execSQL("CREATE table if not exists download_list (" + DownloadColumn._ID + " INTEGER primary key autoincrement, "
                    + DownloadColumn.ACCOUNT_NAME + " text," + DownloadColumn.DOWNLOAD_FILE_ID + " LONG,"
                    + DownloadColumn.DOWNLOAD_FILE_MEDIA_TYPE + " text,"
                    + DownloadColumn.STATUS + " INTEGER," + DownloadColumn.DOWNLOAD_TARGET_PATH + " text,"
                    + DownloadColumn.DOWNLOAD_FILE_PATH + " text,"
                    + DownloadColumn.DOWNLOAD_FILE_HASH + " text,"
                    + DownloadColumn.DOWNLOAD_FILE_NAME + " text,"
                    + DownloadColumn.DOWNLOAD_TIME + " LONG,"
                    + DownloadColumn.DOWNLOAD_PROGRESS + " INTEGER" + ");");
            db.execSQL("CREATE table if not exists offline_list (" + OfflineColumn._ID + " INTEGER primary key autoincrement, "
                    + OfflineColumn.ACCOUNT_NAME + " text," + OfflineColumn.FILE_ID + " LONG," + OfflineColumn.PARENT_FOLDER_ID
                    + " LONG," + OfflineColumn.TYPE + " INTEGER," + OfflineColumn.MEDIA_TYPE
                    + " text," + OfflineColumn.OFFLINE_STATUS + " INTEGER," + OfflineColumn.LOCAL_PATH
                    + " text," + OfflineColumn.PATH + " text," + OfflineColumn.NAME + " text," + OfflineColumn.HASH
                    + " text," + OfflineColumn.MODIFY_TIME + " text," + OfflineColumn.SIZE + " LONG" + ");");
            db.execSQL("CREATE table if not exists other_share_list (" + OtherShareColumn._ID
                    + " INTEGER primary key autoincrement, "
                    + OtherShareColumn.ACCOUNT_NAME + " text," + OtherShareColumn.SHARE_ID + " LONG,"
                    + OtherShareColumn.SHARE_TIME + " text,"
                    + OtherShareColumn.PERMISSION + " INTEGER," + OtherShareColumn.TITLE + " text,"
                    + OtherShareColumn.OWNER_NAME + " text,"
                    + OtherShareColumn.SHARED_FILE_PATH + " text," + OtherShareColumn.SHARED_FILE_ID + " LONG" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any upgrade drops all four tables and rebuilds them empty through onCreate, so
            // stored rows are not carried over to the new version.
            db.execSQL("drop table if exists upload_list");
            db.execSQL("drop table if exists download_list");
            db.execSQL("drop table if exists offline_list");
            db.execSQL("drop table if exists other_share_list");
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper. The database is opened by the first query or write, and that is
        // when DatabaseHelper.onCreate or onUpgrade runs.
        dbHelper = new DatabaseHelper(getContext());
        return dbHelper != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        int type = URI_MATCHER.match(uri);
        switch (type) {
            case UPLOAD_ITEM:
                // SQLiteQueryBuilder joins this clause to the caller's selection with AND. For
                // .../upload_list/7 with selection "account_name=?", only row 7 is returned, and
                // only if its account matches.
                qb.appendWhere(UploadColumn._ID + " = "
                        + uri.getLastPathSegment());
                qb.setTables(UploadColumn.TABLE_NAME);
                // A null or empty sortOrder falls back to the table default. Upload rows then come
                // in ascending status code: pending (1), then failed (2), then completed (3).
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = UploadColumn.SORT_ORDER_DEFAULT;
                }
                break;
            case UPLOAD_LIST:
                qb.setTables(UploadColumn.TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = UploadColumn.SORT_ORDER_DEFAULT;
                }
                break;
            case DOWNLOAD_ITEM:
                qb.appendWhere(DownloadColumn._ID + " = "
                        + uri.getLastPathSegment());
                qb.setTables(DownloadColumn.TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)) {
                    // With download codes pending 1, progress 2, failed 3 and completed 4, the
                    // default order puts queued rows first and finished ones last.
                    sortOrder = DownloadColumn.SORT_ORDER_DEFAULT;
                }
                break;
            case DOWNLOAD_LIST:
                qb.setTables(DownloadColumn.TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = DownloadColumn.SORT_ORDER_DEFAULT;
                }
                break;
            case OFFLINE_ITEM:
                qb.appendWhere(OfflineColumn._ID + " = "
                        + uri.getLastPathSegment());
                qb.setTables(OfflineColumn.TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)) {
                    // Offline rows default to ascending file name rather than status; callers who
                    // want status order pass OfflineColumn.SORT_BY_STATUS.
                    sortOrder = OfflineColumn.SORT_ORDER_DEFAULT;
                }
                break;
            case OFFLINE_LIST:
                qb.setTables(OfflineColumn.TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = OfflineColumn.SORT_ORDER_DEFAULT;
                }
                break;
            case OTHER_SHARE_ITEM:
                qb.appendWhere(OtherShareColumn._ID + " = "
                        + uri.getLastPathSegment());
                qb.setTables(OtherShareColumn.TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)) {
                    // Received shares default to ascending title.
                    sortOrder = OtherShareColumn.SORT_ORDER_DEFAULT;
                }
                break;
            case OTHER_SHARE_LIST:
                qb.setTables(OtherShareColumn.TABLE_NAME);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = OtherShareColumn.SORT_ORDER_DEFAULT;
                }
                break;
        }
        // No group-by or having is used; projection, selection and selectionArgs go to SQLite as
        // given.
        cursor = qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);
        // The cursor watches the requested URI, so a later notifyChange from a write tells its
        // observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays 0 when the URI is not a whole-table code, which leads to the SQLException below.
        // SQLiteDatabase.insert returns -1 on failure, which the same check also catches.
        long rowID = 0;
        sqlDB = dbHelper.getWritableDatabase();
        Uri _uri = null;
        int flag = URI_MATCHER.match(uri);
        switch (flag) {
            case UPLOAD_LIST:
                rowID = sqlDB.insert(UploadColumn.TABLE_NAME, "", values);
                break;
            case DOWNLOAD_LIST:
                rowID = sqlDB.insert(DownloadColumn.TABLE_NAME, "", values);
                break;
            case OFFLINE_LIST:
                rowID = sqlDB.insert(OfflineColumn.TABLE_NAME, "", values);
                break;
            case OTHER_SHARE_LIST:
                rowID = sqlDB.insert(OtherShareColumn.TABLE_NAME, "", values);
                break;
            default:
                break;
        }
        // Autoincrement ids start at 1, so a positive id means the row was stored. Inserting into
        // .../upload_list as row 7 returns and notifies .../upload_list/7.
        if (rowID > 0) {
            _uri = ContentUris.withAppendedId(uri, rowID);
            getContext().getContentResolver().notifyChange(_uri, null);
            return _uri;
        }
        throw new SQLException("Failed to insert row into" + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        sqlDB = dbHelper.getWritableDatabase();
        int flag = URI_MATCHER.match(uri);
        switch (flag) {
            case UPLOAD_ITEM:
                // A row URI limits the delete to the id in its path. When the caller also gives a
                // selection, a row must meet both conditions, e.g. "_id = 3 AND <selection>", with
                // selectionArgs bound to the selection's placeholders.
                String sql = UploadColumn._ID + " = "
                        + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    sql += " AND " + selection;
                }
                count = sqlDB.delete(UploadColumn.TABLE_NAME, sql,
                        selectionArgs);
                break;
            case UPLOAD_LIST:
                // For whole-table URIs, a null selection deletes every row of the table.
                count = sqlDB.delete(UploadColumn.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case DOWNLOAD_ITEM:
                String sql1 = DownloadColumn._ID + " = "
                        + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    sql1 += " AND " + selection;
                }
                count = sqlDB.delete(DownloadColumn.TABLE_NAME, sql1,
                        selectionArgs);
                break;
            case DOWNLOAD_LIST:
                count = sqlDB.delete(DownloadColumn.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case OFFLINE_ITEM:
                String sql2 = OfflineColumn._ID + " = "
                        + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    sql2 += " AND " + selection;
                }
                count = sqlDB.delete(OfflineColumn.TABLE_NAME, sql2,
                        selectionArgs);
                break;
            case OFFLINE_LIST:
                count = sqlDB.delete(OfflineColumn.TABLE_NAME, selection,
                        selectionArgs);
                break;
            case OTHER_SHARE_ITEM:
                String sql3 = OtherShareColumn._ID + " = "
                        + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    sql3 += " AND " + selection;
                }
                count = sqlDB.delete(OtherShareColumn.TABLE_NAME, sql3,
                        selectionArgs);
                break;
            case OTHER_SHARE_LIST:
                count = sqlDB.delete(OtherShareColumn.TABLE_NAME, selection,
                        selectionArgs);
                break;
        }
        // Notification is sent only when rows actually changed, and it goes to the URI as given: a
        // row delete notifies the row URI, a table delete the table URI.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        sqlDB = dbHelper.getWritableDatabase();
        int flag = URI_MATCHER.match(uri);
        switch (flag) {
            case UPLOAD_ITEM:
                // Same id-plus-selection rule as delete; values holds only the columns to change.
                String sql = UploadColumn._ID + " = "
                        + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    sql += " AND " + selection;
                }
                count = sqlDB.update(UploadColumn.TABLE_NAME, values, sql,
                        selectionArgs);
                break;
            case UPLOAD_LIST:
                // A null selection applies values to every row of the table.
                count = sqlDB.update(UploadColumn.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case DOWNLOAD_ITEM:
                String sql1 = DownloadColumn._ID + " = "
                        + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    sql1 += " AND " + selection;
                }
                count = sqlDB.update(DownloadColumn.TABLE_NAME, values, sql1,
                        selectionArgs);
                break;
            case DOWNLOAD_LIST:
                count = sqlDB.update(DownloadColumn.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case OFFLINE_ITEM:
                String sql2 = OfflineColumn._ID + " = "
                        + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    sql2 += " AND " + selection;
                }
                count = sqlDB.update(OfflineColumn.TABLE_NAME, values, sql2,
                        selectionArgs);
                break;
            case OFFLINE_LIST:
                count = sqlDB.update(OfflineColumn.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
            case OTHER_SHARE_ITEM:
                String sql3 = OtherShareColumn._ID + " = "
                        + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    sql3 += " AND " + selection;
                }
                count = sqlDB.update(OtherShareColumn.TABLE_NAME, values, sql3,
                        selectionArgs);
                break;
            case OTHER_SHARE_LIST:
                count = sqlDB.update(OtherShareColumn.TABLE_NAME, values,
                        selection, selectionArgs);
                break;
        }
        // As with delete, observers hear nothing when no row matched.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Base for the four column classes. BaseColumns supplies _ID ("_id") and _COUNT, and every
     * table also has an account_name column.
     */
    public static class CommonColumns implements BaseColumns {
        public static final String ACCOUNT_NAME = "account_name";
    }

    /**
     * These names are the stored schema. Changing one needs a DATABASE_VERSION bump, and by
     * onUpgrade that clears existing rows.
     */
    public static final class UploadColumn extends CommonColumns {
        public static final String UPLOAD_FILE_PATH = "upload_itme_path";
        public static final String UPLOAD_FILE_NAME = "upload_itme_name";
        public static final String UPLOAD_TARGET_DIR = "upload_target_dir";
        public static final String UPLOAD_TIME = "upload_item_time";
        public static final String STATUS = "upload_item_status";
        private static final String TABLE_NAME = "upload_list";
        public static final Uri CONTENT_URI = Uri.parse(SwiftSyncContentProvider.CONTENT_URI + "/" + TABLE_NAME);
        /* default sorted by status */
        public static final String SORT_ORDER_DEFAULT = STATUS + " ASC";
        /**
         * Values stored in the STATUS column; the default sort ranks rows by these numbers.
         */
        public static final int STATUS_PENDING = 1;
        public static final int STATUS_FAILED = 2;
        public static final int STATUS_COMPLETED = 3;

    }

    public static final class DownloadColumn extends CommonColumns {
        public static final String DOWNLOAD_FILE_ID = "download_file_id";
        public static final String DOWNLOAD_FILE_MEDIA_TYPE = "download_file_media_type";
        public static final String STATUS = "download_file_status";
        public static final String DOWNLOAD_TARGET_PATH = "download_target_path";
        public static final String DOWNLOAD_FILE_PATH = "download_file_path";
        public static final String DOWNLOAD_FILE_HASH = "download_file_hash";
        public static final String DOWNLOAD_FILE_NAME = "download_file_name";
        public static final String DOWNLOAD_TIME = "download_file_time";
        public static final String DOWNLOAD_PROGRESS = "download_progress";
        private static final String TABLE_NAME = "download_list";
        public static final Uri CONTENT_URI = Uri.parse(SwiftSyncContentProvider.CONTENT_URI + "/" + TABLE_NAME);
        public static final String SORT_ORDER_DEFAULT = STATUS + " ASC";
        /**
         * Stored in STATUS and ranked by the default sort in this numeric order.
         */
        public static final int STATUS_PENDING = 1;
        public static final int STATUS_PROGRESS = 2;
        public static final int STATUS_FAILED = 3;
        public static final int STATUS_COMPLETED = 4;

    }

    public static final class OfflineColumn extends CommonColumns {
        public static final String FILE_ID = "file_id";
        public static final String PARENT_FOLDER_ID = "parent_folder_id";
        public static final String TYPE = "file_type";
        public static final String MEDIA_TYPE = "file_media_type";
        public static final String OFFLINE_STATUS = "file_offline_status";
        public static final String LOCAL_PATH = "file_local_path";
        public static final String PATH = "file_path";
        public static final String NAME = "file_name";
        public static final String HASH = "file_hash";
        public static final String MODIFY_TIME = "modify_time";
        public static final String SIZE = "file_size";
        /**
         * Values for OFFLINE_STATUS; 0 is the starting state, before any download.
         */
        public static final int OFFLINE_STATUS_DEFAULT = 0;
        public static final int OFFLINE_STATUS_DOWNLOADING = 1;
        public static final int OFFLINE_STATUS_DOWNLOADED = 2;
        public static final int OFFLINE_STATUS_FAILED = 3;
        public static final String SORT_BY_STATUS = OFFLINE_STATUS + " ASC";
        private static final String TABLE_NAME = "offline_list";
        public static final Uri CONTENT_URI = Uri.parse(SwiftSyncContentProvider.CONTENT_URI + "/" + TABLE_NAME);
        public static final String SORT_ORDER_DEFAULT = NAME + " ASC";
    }

    public static final class OtherShareColumn extends CommonColumns {
        public static final String SHARE_ID = "share_id";
        /**
         * Same column name as OfflineColumn.MODIFY_TIME; the two live in different tables, so they
         * don't clash.
         */
        public static final String SHARE_TIME = "modify_time";
        public static final String PERMISSION = "permission";
        public static final String TITLE = "share_title";
        public static final String OWNER_NAME = "owner_name";
        public static final String SHARED_FILE_PATH = "shared_file_path";
        public static final String SHARED_FILE_ID = "shared_file_id";
        /**
         * Matches the literal "other_share_list" used in DatabaseHelper.
         */
        private static final String TABLE_NAME = "other_share_list";
        public static final Uri CONTENT_URI = Uri.parse(SwiftSyncContentProvider.CONTENT_URI + "/" + TABLE_NAME);
        public static final String SORT_ORDER_DEFAULT = TITLE + " ASC";
    }
}
