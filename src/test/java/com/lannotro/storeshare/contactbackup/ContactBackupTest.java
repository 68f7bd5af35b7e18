/*
 * Backs up and restores the phone's contacts through ContactMain and RestoreActivity. Contacts is
 * registered as the com.android.contacts provider, so the app reads and writes an in-memory list
 * of data rows. backUp binds ContactService by hand, waits for the shown contact count, starts a
 * backup and waits for one history entry. restore empties the rows and restores that single
 * backup. history posts straight to the server with the client's token, and the tests poll it to
 * see backups arrive or be deleted.
 */
package com.lannotro.storeshare.contactbackup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.storeshare.Old;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.contactbackup.service.ContactService;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;

/** The phone's contacts are backed up, restored (after a backup of what the phone holds then) and the
 *  history's entries deleted. */
@RunWith(RobolectricTestRunner.class)
public class ContactBackupTest {

    /** The phone's contacts: data rows (name, phone and any a test adds), one raw contact and contact each. */
    static class Contacts extends ContentProvider {
        /**
         * Twenty columns: five fixed names, then data1 to data15 at indexes 5 to 19, filled in the
         * static block; query copies each row's values in this order.
         */
        static final String[] COLUMNS = new String[20];
        /**
         * Every inserted data row; insert copies raw_contact_id into contact_id, so each raw
         * contact is also its own contact.
         */
        final List<ContentValues> rows = new ArrayList<>();
        /**
         * One counter serves both ids from the three-argument add and ids returned for
         * raw_contacts inserts; it only grows, so within this provider they never meet.
         */
        long next = 1;

        static {
            String[] head = {"_id", "contact_id", "raw_contact_id", "mimetype", "lookup"};
            System.arraycopy(head, 0, COLUMNS, 0, head.length);
            // i from 1 to 15 fills COLUMNS[5] to COLUMNS[19], so data1 sits right after lookup at
            // index 4.
            for (int i = 1; i <= 15; i++) {
                COLUMNS[4 + i] = "data" + i;
            }
        }

        /**
         * Each call takes the next raw contact id and adds two rows: a structured name with given
         * name in data2 and family name in data3, and a mobile number in data1. The first call
         * gets id 1.
         */
        void add(String given, String family, String number) {
            long id = next++;
            ContentValues name = new ContentValues();
            name.put("raw_contact_id", id);
            name.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            name.put("data2", given);
            name.put("data3", family);
            insert(ContactsContract.Data.CONTENT_URI, name);
            ContentValues phone = new ContentValues();
            phone.put("raw_contact_id", id);
            phone.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            phone.put("data1", number);
            phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            insert(ContactsContract.Data.CONTENT_URI, phone);
        }

        /**
         * Adds one more row to an existing raw contact: data2 holds the type, and the value goes
         * into the named column, for example data4 for a postal row.
         */
        void add(long id, String mimetype, int type, String column, String value) {
            ContentValues row = new ContentValues();
            row.put("raw_contact_id", id);
            row.put("mimetype", mimetype);
            row.put("data2", type);
            row.put(column, value);
            insert(ContactsContract.Data.CONTENT_URI, row);
        }

        /**
         * Matches mimetype, the type in data2 compared as an Integer, and the value in the given
         * column; a row without data2 never matches, since getAsInteger then gives null.
         */
        boolean has(String mimetype, int type, String column, String value) {
            for (ContentValues r : rows) {
                if (mimetype.equals(r.getAsString("mimetype")) && Integer.valueOf(type).equals(r.getAsInteger("data2"))
                    && value.equals(r.getAsString(column))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Sorting makes the comparison independent of the order in which a restore inserts rows; a
         * missing name part appears as the text null.
         */
        List<String> names() {
            List<String> names = new ArrayList<>();
            for (ContentValues r : rows) {
                if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(r.getAsString("mimetype"))) {
                    names.add(r.getAsString("data2") + " " + r.getAsString("data3"));
                }
            }
            java.util.Collections.sort(names);
            return names;
        }

        public boolean onCreate() { return true; }

        /**
         * Only two shapes of query are answered. /contacts paths list each distinct contact id
         * once, sorted by the TreeSet, with the id also as lookup. /data paths without a selection
         * return every row. Anything else, a data query with a selection included, gets an empty
         * cursor with the same columns.
         */
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(COLUMNS);
            if (uri.getPath().startsWith("/contacts")) {
                for (Long id : new TreeSet<>(ids())) {
                    c.newRow().add("_id", id).add("contact_id", id).add("lookup", String.valueOf(id));
                }
            } else if (uri.getPath().startsWith("/data") && selection == null) {
                for (ContentValues r : rows) {
                    Object[] row = new Object[COLUMNS.length];
                    for (int i = 0; i < COLUMNS.length; i++) {
                        // A column the row lacks becomes null, so every row fills all twenty
                        // cells.
                        row[i] = r.get(COLUMNS[i]);
                    }
                    c.addRow(row);
                }
            }
            return c;
        }

        private List<Long> ids() {
            List<Long> ids = new ArrayList<>();
            for (ContentValues r : rows) {
                ids.add(r.getAsLong("contact_id"));
            }
            return ids;
        }

        /**
         * Inserts into raw_contacts store nothing and only hand out the next id; every other path
         * adds a data row.
         */
        public synchronized Uri insert(Uri uri, ContentValues values) {
            if (uri.getPath().startsWith("/raw_contacts")) {
                return ContentUris.withAppendedId(uri, next++);
            }
            ContentValues row = new ContentValues(values);
            // Row ids follow the list size from 1000: the first row gets 1000, the second 1001.
            row.put("_id", rows.size() + 1000);
            // Copying raw_contact_id here is what lets query on /contacts and delete find a
            // contact by id.
            row.put("contact_id", values.getAsLong("raw_contact_id"));
            rows.add(row);
            return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
        }

        public synchronized int delete(Uri uri, String selection, String[] args) {
            // The last path segment is taken as the contact id, the selection is not read, and the
            // number of rows removed is returned.
            String id = uri.getLastPathSegment();
            int before = rows.size();
            rows.removeIf(r -> r.getAsString("contact_id").equals(id));
            return before - rows.size();
        }

        public String getType(Uri uri) { return null; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Clicks the view with that id in the most recently created dialog; the tests answer each
     * confirmation this way.
     */
    static void press(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    @Test
    public void backsUpRestoresAndDeletesHistory() throws Exception {
        StandIn.restart();
        StoreShareClient client = Old.signIn("demo@example.com", "demo1234");
        Contacts phone = new Contacts();
        phone.add("Ann", "Lee", "5551234");
        phone.add("Bob", "Ray", "5556789");
        // Two contacts are added, so the screen must show 2, and the first history entry's total
        // must agree.
        ContactMain main = backUp(phone, client, "2");
        assertEquals("2", history(client).getJSONObject(0).getString("total"));

        restore(main, phone);
        // The restore's results are polled for: both names back on the phone, then 3 history
        // entries on the server.
        StandIn.waitFor(() -> phone.names().equals(java.util.Arrays.asList("Ann Lee", "Bob Ray")));
        StandIn.waitFor(() -> history(client).length() == 3);

        main.findViewById(R.id.historymanager).performClick();
        RestoreActivity manager = Old.open(Old.next(main));
        ListView entries = manager.findViewById(R.id.restore_list);
        StandIn.waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getCount() == 3);
        // Checking the first entry's delete_choose box, deleting and confirming with yes must take
        // the history from 3 entries to 2.
        manager.findViewById(R.id.edit).performClick();
        ((CheckBox) entries.getAdapter().getView(0, null, entries).findViewById(R.id.delete_choose)).setChecked(true);
        manager.findViewById(R.id.restore_delete).performClick();
        press(R.id.yes);
        StandIn.waitFor(() -> history(client).length() == 2);
    }

    @Test
    public void restoresBirthdayAnniversaryOtherWebsiteCustomAddressAndCustomIm() throws Exception {
        StandIn.restart();
        StoreShareClient client = Old.signIn("demo@example.com", "demo1234");
        Contacts phone = new Contacts();
        phone.add("Ann", "Lee", "5551234");
        String event = ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE;
        String website = ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE;
        String postal = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
        String im = ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE;
        // These rows attach to raw contact 1, the id the name and phone added just above took from
        // the counter.
        phone.add(1, event, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, "data1", "1990-05-17");
        phone.add(1, event, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY, "data1", "2015-06-20");
        phone.add(1, website, ContactsContract.CommonDataKinds.Website.TYPE_OTHER, "data1", "http://ann.example.com");
        phone.add(1, postal, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM, "data4", "Harbour Road");
        phone.add(1, im, ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM, "data1", "ann.lee");
        // One contact, so the screen must show 1.
        ContactMain main = backUp(phone, client, "1");

        restore(main, phone);
        // Each kind must come back with its own type and column: both event types, an other
        // website, a custom address in data4 and a custom IM.
        StandIn.waitFor(() -> phone.names().equals(java.util.Arrays.asList("Ann Lee"))
            && phone.has(event, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY, "data1", "1990-05-17")
            && phone.has(event, ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY, "data1", "2015-06-20")
            && phone.has(website, ContactsContract.CommonDataKinds.Website.TYPE_OTHER, "data1", "http://ann.example.com")
            && phone.has(postal, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM, "data4", "Harbour Road")
            && phone.has(im, ContactsContract.CommonDataKinds.Im.TYPE_CUSTOM, "data1", "ann.lee"));
    }

    /** Opens the backup screen on the phone's contacts (count shown: the number), bound to its service, and backs them up. */
    static ContactMain backUp(Contacts phone, StoreShareClient client, String count) throws Exception {
        // Routes the app's resolver calls for the contacts authority to this provider.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", phone);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not create a service on bind by itself, so the service is built here
        // and its onBind binder is registered for the Intent naming ContactService, and a bind
        // from ContactMain receives it.
        ContactService service = Robolectric.buildService(ContactService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ContactService.class),
            new ComponentName(app, ContactService.class), service.onBind(null));

        ContactMain main = Robolectric.buildActivity(ContactMain.class).setup().get();
        // The count text must equal the expected number before the backup is pressed.
        StandIn.waitFor(() -> count.equals(((TextView) main.findViewById(R.id.contatct_on_phone_content)).getText().toString()));
        main.findViewById(R.id.backup).performClick();
        // After yes confirms, the screen starts another activity, which is opened before waiting
        // for the server to list one backup.
        press(R.id.yes);
        Old.open(Old.next(main));
        StandIn.waitFor(() -> history(client).length() == 1);
        return main;
    }

    /** Empties the phone, then restores the one backup from the restore screen. */
    static void restore(ContactMain main, Contacts phone) throws Exception {
        // Clearing the rows empties the phone, so any names found afterwards were written by the
        // restore.
        phone.rows.clear();
        main.findViewById(R.id.restore).performClick();
        RestoreActivity restore = Old.open(Old.next(main));
        ListView backups = restore.findViewById(R.id.restore_list);
        StandIn.waitFor(() -> backups.getAdapter() != null && backups.getAdapter().getCount() == 1);
        // The one backup sits at position 0, and it is restored through the dialog's
        // yes_with_backup button.
        backups.performItemClick(null, 0, 0);
        press(R.id.yes_with_backup);
        Old.open(Old.next(restore));
    }

    /**
     * Reads the history with its own HttpURLConnection, sending the client's token in
     * X-Hydra-Token and parsing the body as a JSON array. Any failure becomes an
     * IllegalStateException, an unchecked exception, so the lambdas passed to waitFor can call
     * this.
     */
    static JSONArray history(StoreShareClient client) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                APIConstants.SERVERS_URL + "/api/1/contact/backup/history/").openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("X-Hydra-Token", client.getToken());
            return new JSONArray(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
