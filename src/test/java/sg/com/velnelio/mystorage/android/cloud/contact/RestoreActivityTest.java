/*
 * Runs the contacts backup screen against the in-memory contact store and a signed-in cloud
 * session. Contacts are added through the resolver, a backup is made, the phone's copy is deleted,
 * and the history entry is restored. setUp binds ContactService by hand, so RestoreActivity and
 * the DialogActivity it starts share one service instance. Each flow goes from a screen click to a
 * confirmation dialog, then to a DialogActivity built from the intent the screen started, whose
 * message reports the outcome. History counts are waited for rather than asserted at once.
 */
package sg.com.velnelio.mystorage.android.cloud.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.contact.activity.DialogActivity;
import sg.com.velnelio.mystorage.android.cloud.contact.activity.RestoreActivity;
import sg.com.velnelio.mystorage.android.cloud.contact.service.ContactService;

/** The phone's contacts are backed up to the cloud, lost on the phone, and restored from the backup. */
@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentResolver resolver;
    private ActivityController<RestoreActivity> controller;
    private RestoreActivity screen;
    private ListView history;

    @Before
    public void setUp() throws Exception {
        CloudSession.signIn();
        DeviceContacts.install();
        resolver = app.getContentResolver();
        // The bound service, as the system would run it for both screens.
        ServiceController<ContactService> service = Robolectric.buildService(ContactService.class).create();
        // Registers the binder of a single created service for the ContactService component, so
        // every bindService call in the test receives that same binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ContactService.class),
                service.get().onBind(null));
    }

    private void addContact(String given, String family, String number) {
        // Inserting an empty ContentValues still yields a raw contact. The returned URI ends with
        // its id, which links both data rows below. In a fresh store the first contact gets id 1,
        // and the lookup deletes in the tests rely on that.
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, given);
        name.put(StructuredName.FAMILY_NAME, family);
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, number);
        phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
    }

    private int count(Uri uri, String selection, String... args) {
        // try-with-resources closes the cursor once it has been counted.
        try (Cursor c = resolver.query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    private void openScreen() throws Exception {
        // setup() takes the activity through create, start and resume, so the history list exists
        // when it returns.
        controller = Robolectric.buildActivity(RestoreActivity.class).setup();
        screen = controller.get();
        history = screen.findViewById(R.id.list);
    }

    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A dialog button's click reaches its listener through the main looper. */
    private void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        // Without draining the main looper the confirmation would not yet have acted when the next
        // step looks for the started DialogActivity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the DialogActivity the screen opened until it shows its result. */
    private DialogActivity runDialog() throws Exception {
        // Uses the intent the screen started as is, with whatever extras the screen put in it.
        // getNextStartedActivity also consumes that intent, so each call pairs with one
        // confirmation.
        ActivityController<DialogActivity> c = Robolectric.buildActivity(DialogActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        DialogActivity dialog = c.get();
        // Reading the message before it turns visible would find no result yet.
        StandIn.waitFor(() -> dialog.findViewById(R.id.message).getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void backsUpAndRestoresTheContacts() throws Exception {
        addContact("Ann", "Example", "+65 6123 4567");
        openScreen();
        // The starting point is one contact on the phone and an empty history; contact_on_phone is
        // formatted with the count 1 to match the label.
        StandIn.waitFor(() -> text(screen, R.id.contact_phone_count).equals(app.getString(R.string.contact_on_phone, 1))
                && history.getEmptyView().getVisibility() == View.VISIBLE);

        // Back up.
        screen.findViewById(R.id.contact_backup).performClick();
        // The latest dialog is the confirmation opened by the backup click; its positive button
        // starts the backup.
        click(ShadowDialog.getLatestDialog(), R.id.button_positive);
        DialogActivity dialog = runDialog();
        // The text after "on " varies, so only the prefix with the count of 1 is checked.
        assertTrue(text(dialog, R.id.message).startsWith("1 contacts backed up on "));
        dialog.findViewById(R.id.complete).performClick();
        StandIn.waitFor(() -> history.getAdapter().getCount() == 1);

        // The contact is lost on the phone, then restored from the backup (the empty phone is backed up first).
        resolver.delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "1"), null, null);
        // The lookup delete removed the only contact, id 1, together with its data rows, so the
        // phone has none left before the restore.
        assertEquals(0, count(ContactsContract.Contacts.CONTENT_URI, null));
        // Position 0 is the only history entry, the backup made above.
        history.performItemClick(null, 0, 0);
        click(ShadowDialog.getLatestDialog(), R.id.button_positive);
        dialog = runDialog();
        assertTrue(text(dialog, R.id.message).startsWith("1 contacts restored on "));
        assertEquals(1, count(ContactsContract.Contacts.CONTENT_URI, null));
        // data1 and data2 are Phone.NUMBER and Phone.TYPE, so this checks that the number came
        // back with its mobile type.
        assertEquals(1, count(ContactsContract.Data.CONTENT_URI, "data1 = ? AND data2 = ?", "+65 6123 4567",
                String.valueOf(Phone.TYPE_MOBILE)));
        // For name rows, data2 is the given name and data3 the family name.
        assertEquals(1, count(ContactsContract.Data.CONTENT_URI, "data2 = ? AND data3 = ?", "Ann", "Example"));

        // Back on the screen, the history holds the backup, the backup made before the restore, and the restore.
        dialog.findViewById(R.id.complete).performClick();
        // The pause and resume cycle is what the test relies on to bring the new entries into the
        // list.
        controller.pause().resume();
        StandIn.waitFor(() -> history.getAdapter().getCount() == 3);
    }

    @Test
    public void restoresBirthdayAnniversaryOtherWebsiteCustomAddressAndCustomIm() throws Exception {
        addContact("Ann", "Example", "+65 6123 4567");
        // Each row holds the mimetype, the type stored in data2, the column name that holds the
        // value, and the value. The same rows serve as the expectations after the restore.
        String[][] data = {
                {Event.CONTENT_ITEM_TYPE, String.valueOf(Event.TYPE_BIRTHDAY), Event.START_DATE, "1990-05-17"},
                {Event.CONTENT_ITEM_TYPE, String.valueOf(Event.TYPE_ANNIVERSARY), Event.START_DATE, "2015-06-20"},
                {Website.CONTENT_ITEM_TYPE, String.valueOf(Website.TYPE_OTHER), Website.URL, "http://ann.example.com"},
                {StructuredPostal.CONTENT_ITEM_TYPE, String.valueOf(StructuredPostal.TYPE_CUSTOM),
                        StructuredPostal.STREET, "Harbour Road"},
                {Im.CONTENT_ITEM_TYPE, String.valueOf(Im.TYPE_CUSTOM), Im.DATA, "ann.lee"}};
        for (String[] d : data) {
            ContentValues row = new ContentValues();
            // Raw contact id 1 is the contact added just above, the first row in a fresh store.
            row.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
            row.put(ContactsContract.Data.MIMETYPE, d[0]);
            // data2 is the TYPE column for all five kinds, so one key stores every type.
            row.put("data2", d[1]);
            row.put(d[2], d[3]);
            resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        }
        openScreen();
        StandIn.waitFor(() -> text(screen, R.id.contact_phone_count).equals(app.getString(R.string.contact_on_phone, 1))
                && history.getEmptyView().getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.contact_backup).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.button_positive);
        runDialog().findViewById(R.id.complete).performClick();
        StandIn.waitFor(() -> history.getAdapter().getCount() == 1);

        resolver.delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "1"), null, null);
        history.performItemClick(null, 0, 0);
        click(ShadowDialog.getLatestDialog(), R.id.button_positive);
        assertTrue(text(runDialog(), R.id.message).startsWith("1 contacts restored on "));
        for (String[] d : data) {
            // The value doubles as the assertion message, so a failure names the row that did not
            // come back. d[2] is joined into the selection because column names cannot be bound as
            // arguments.
            assertEquals(d[3], 1, count(ContactsContract.Data.CONTENT_URI,
                    "mimetype = ? AND data2 = ? AND " + d[2] + " = ?", d[0], d[1], d[3]));
        }
    }

    @Test
    public void deletesABackupAndTellsWhenTheServerFails() throws Exception {
        addContact("Bo", "Sample", "+65 6999 0000");
        openScreen();
        screen.findViewById(R.id.contact_backup).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.button_positive);
        runDialog().findViewById(R.id.complete).performClick();
        StandIn.waitFor(() -> history.getAdapter().getCount() == 1);

        // Edit: tick the record, delete it.
        screen.findViewById(R.id.contact_edit).performClick();
        // Advances the main looper clock by 100 ms, so delayed work posted by the edit click runs
        // before row 0 is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        history.getChildAt(0).findViewById(R.id.delete_choose).performClick();
        // Ticking a record must enable the delete button, and this is checked before the button is
        // clicked.
        assertTrue(screen.findViewById(R.id.button_delete).isEnabled());
        screen.findViewById(R.id.button_delete).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.button_positive);
        StandIn.waitFor(() -> history.getAdapter().getCount() == 0);
        // With the history empty, the operation bar is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.operation_bar).getVisibility());

        // The server refuses the session: the history can't be had, and the screen says so.
        StandIn.restart();
        // The resume makes the screen fetch its history again. The dialog holding
        // backup_no_net_close_id is the failure notice expected once the server refuses the
        // session.
        controller.pause().resume();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.backup_no_net_close_id) != null);
    }
}
