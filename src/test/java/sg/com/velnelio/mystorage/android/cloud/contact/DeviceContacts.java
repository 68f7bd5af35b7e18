/*
 * An in-memory SQLite database sits behind a ContentProvider registered under the contacts
 * authority, so code under test can query, insert and delete contacts through the ordinary content
 * resolver. Each call is routed by the URI's first path segment. Contacts are read from
 * raw_contacts, and data rows are given a contact_id equal to their raw_contact_id. onCreate
 * builds both tables and must run before any call. Updates change nothing.
 */
package sg.com.velnelio.mystorage.android.cloud.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test helper: the device's contacts store, which Robolectric lacks. Raw contacts (each one its own
 * contact, lookup key = id) and their data rows, in an in-memory database; it answers the queries,
 * inserts and deletes that ContactOperation makes.
 */
public class DeviceContacts extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the store for the test's content resolver. */
    public static DeviceContacts install() {
        return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // create(null) opens a database held only in memory, so each installed provider starts
        // empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, aggregation_mode INTEGER)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, mimetype TEXT");
        // data1 to data15 match the platform's generic data columns, so any CommonDataKinds
        // constant naming one of them works in inserts and selections.
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(" TEXT");
        }
        db.execSQL(data.append(')').toString());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        switch (uri.getPathSegments().get(0)) {
            case "contacts":
                // Projection, selection and order are ignored here and every raw contact comes
                // back, which is enough for callers that only count rows.
                return db.rawQuery("SELECT _id, _id AS lookup FROM raw_contacts", null);
            case "data":
                // The subquery adds contact_id, so selections written against
                // ContactsContract.Data can filter by contact.
                return db.query("(SELECT *, raw_contact_id AS contact_id FROM data)", null, selection, args,
                        null, null, sortOrder);
            case "raw_contacts":
                return db.query("raw_contacts", projection, selection, args, null, null, sortOrder);
            default:
                // Any other segment gets an empty cursor with _id and title columns, so callers
                // see no rows instead of a null.
                return new MatrixCursor(new String[] {"_id", "title"});
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        // The segment doubles as the table name. The new row id is appended to form the returned
        // URI, which ContentUris.parseId reads back. With "_id" as the null column hack, an empty
        // ContentValues still inserts a row.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table, "_id", values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<String> path = uri.getPathSegments();
        // A lookup URI such as contacts/lookup/1 has three segments, and its last one is taken as
        // the raw contact id. Data rows are deleted first so none are left pointing at a removed
        // contact.
        if (path.get(0).equals("contacts") && path.size() == 3) {
            String[] id = {path.get(2)};
            db.delete("data", "raw_contact_id = ?", id);
            return db.delete("raw_contacts", "_id = ?", id);
        }
        return db.delete(path.get(0), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Nothing is updated; zero rows are reported.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
