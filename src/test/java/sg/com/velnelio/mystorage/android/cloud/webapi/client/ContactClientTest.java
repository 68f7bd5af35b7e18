package sg.com.velnelio.mystorage.android.cloud.webapi.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ContactRecordType;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ContactSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.AddressBookItem;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactBackupResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactHistoryResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactRestoreResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.VCardProtocol;

/** J20 on the wire: a backup of the address books comes back whole on restore, and the history keeps both. */
@RunWith(RobolectricTestRunner.class)
public class ContactClientTest {

    @Test
    public void backupHistoryRestoreAndDelete() throws Exception {
        CloudSession.signIn();
        ContactClient contacts = ClientManager.getInstance().getContactClient();
        VCardProtocol ann = new VCardProtocol();
        ann.setFirstName("Ann");
        ann.setMobilePhone(Collections.singletonList("+65 6123 4567"));
        AddressBookItem<VCardProtocol> phone = new AddressBookItem<>();
        phone.setAddressBookName("phone");
        phone.setContacts(Collections.singletonList(ann));
        List<AddressBookItem<VCardProtocol>> books = new ArrayList<>();
        books.add(phone);

        ContactBackupResponse backup = contacts.backupContacts(books, "Pixel", "Android", "15",
                ContactRecordType.BACKUP, 1);
        ContactRestoreResponse<AddressBookItem<VCardProtocol>> restored = contacts.restoreContacts(backup.getId());

        VCardProtocol back = restored.getAddressBooks().get(0).getContacts().get(0);
        assertEquals("phone", restored.getAddressBooks().get(0).getAddressBookName());
        assertEquals("Ann", back.getFirstName());
        assertEquals("+65 6123 4567", back.getMobilePhone().get(0));
        assertEquals(14, restored.getRestoreTime().length());
        List<ContactHistoryResponse> history = contacts.listBackupHistory(ContactSortField.BACKUP_TIME, SortType.DESC,
                -1, -1);
        assertEquals(2, history.size());
        assertEquals(ContactRecordType.RESTORE, ContactRecordType.getContactRecordType(history.get(0).getType()));
        assertEquals(restored.getRestoreTime(), history.get(0).getRestoreTime());
        assertEquals(1, contacts.getBackupRecord().getBackups());

        contacts.deleteBackup(new long[] {backup.getId()});
        assertEquals(0, contacts.getBackupRecord().getBackups());
        assertEquals(1, contacts.listBackupHistory(null, SortType.DESC, -1, -1).size());
    }
}
