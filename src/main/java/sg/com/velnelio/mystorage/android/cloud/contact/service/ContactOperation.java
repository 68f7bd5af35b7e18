/*
 * Moves the device's contacts between the Android contacts provider and a remote backup service
 * reached through ContactClient. For backup, getAllContacts walks every Data row sorted by contact
 * id, starts a new VCardProtocol whenever the id changes and fills it through the set*ByMimeType
 * readers. getAddressBooks then groups those contacts into AddressBookItems, which
 * startContactsUpload sends along with device details. For restore, getRestoreContactItems fetches
 * a stored record. addRestoreContactItem turns each VCardProtocol into one raw-contact insert plus
 * data-row inserts that back-reference it, applied in batches, while several delete methods remove
 * local contacts by lookup key or contact id. The column-index cache and the ContactService
 * progress callbacks are shared across these calls, and every remote call returns null or does
 * nothing when no client was found at construction.
 */
package sg.com.velnelio.mystorage.android.cloud.contact.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sg.com.velnelio.mystorage.android.cloud.contact.util.ContactUtils;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.util.CollectionUtil;
import sg.com.velnelio.mystorage.android.cloud.util.L;
import sg.com.velnelio.mystorage.android.cloud.util.StringUtil;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.ContactClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ContactRecordType;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ContactSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.AddressBookItem;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactBackupResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactHistoryResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactRecordResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactRestoreResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.VCardProtocol;

/**
 * Ties three things together: the ContactService (resolver source and progress sink), the remote
 * ContactClient and a per-name cursor column cache. Only getAllContacts locks on the instance; the
 * other methods take no lock.
 */
public class ContactOperation {

    public static final String TAG = "ContactOperation";
    /**
     * Data-table column that orders the backup query and marks where one contact's rows end and
     * the next contact's begin.
     */
    private static final String COLUMN_CONTACT_ID = "contact_id";
    /**
     * Queried with no projection or selection in getAllContacts, so every data row of every
     * contact is read.
     */
    private final Uri CONTACT_DATA_URL = Data.CONTENT_URI;
    /**
     * Used only by getRawContactById to look up one raw contact by its _id.
     */
    private final Uri RAW_CONTACT_URL = RawContacts.CONTENT_URI;
    /**
     * Read by getContactGroups to list every group title on the device.
     */
    private final Uri GROUPS_DATA_URL = Groups.CONTENT_URI;
    /**
     * Stays null when neither ClientManager nor CommonManager exists at construction time; each
     * remote method checks it before use.
     */
    private ContactClient contactClient;

    /**
     * Address-book name for a contact whose account comes back null. It is also the name of the
     * single empty book that getAddressBooks returns when there are no contacts.
     */
    public static final String DEFAULT_ADDRESS_BOOK_NAME = "phone";

    /**
     * Supplies a ContentResolver and receives progress through setRestoreProgress and
     * setUploadProcess as contacts are read, deleted or inserted.
     */
    public ContactService mContext;
    /**
     * Captured once in the constructor. The count, read and group lookups use it, while the delete
     * and batch methods fetch a resolver from mContext again on each call.
     */
    public ContentResolver mResolver;

    /**
     * Caches column name to cursor index for the Data cursor that getAllContacts walks. It is
     * keyed by name only, so it assumes every cursor passed to getColumnIndex between clears has
     * the same layout.
     */
    private Map<String, Integer> columnIndexMap;

    /**
     * Stores the service and its resolver, then finds a ContactClient. If ClientManager has no
     * instance, it initialises one from CommonManager's main activity; if CommonManager is also
     * absent, construction ends with contactClient left null.
     */
    public ContactOperation(ContactService context) {
        this.columnIndexMap = new HashMap<String, Integer>();
        this.mContext = context;
        this.mResolver = this.mContext.getContentResolver();

        ClientManager manager = ClientManager.getInstance();
        if (manager == null) {
            CommonManager commonManager = CommonManager.getInstance();
            if (commonManager == null) {
                // Leaves contactClient null, so later remote calls return null or skip their work
                // instead of throwing.
                return;
            }
            ClientManager.init(commonManager.getMainActivity());
            manager = ClientManager.getInstance();
        }

        // Re-checked because ClientManager.init may still leave getInstance returning null.
        if (manager != null) {
            this.contactClient = manager.getContactClient();
        }
    }

    /**
     * Asks the service for the backup record. It returns null when there is no client or when the
     * call throws; the exception is only logged.
     */
    public ContactRecordResponse getContactRecord() {

        ContactRecordResponse contactRecordResponse;

        try {
            if (contactClient == null) {
                return null;
            }
            contactRecordResponse = contactClient.getBackupRecord();

        } catch (Exception e) {
            Log.e(TAG, "contactClient.getBackupRecord error:" + e.toString());
            return null;
        }

        return contactRecordResponse;
    }


    /**
     * Uploads address books as an ordinary backup by tagging the request with
     * ContactRecordType.BACKUP.
     */
    public ContactBackupResponse startBackupUpload(List<AddressBookItem<VCardProtocol>> addressBooks) {
        ContactRecordType backup = ContactRecordType.BACKUP;
        return startContactsUpload(addressBooks, backup);
    }

    /**
     * Same upload as startBackupUpload, but tagged BACKUP_FROM_RESTORE so the service can record
     * its origin separately.
     */
    public ContactBackupResponse startRestoreUpload(List<AddressBookItem<VCardProtocol>> addressBooks) throws Exception {
        ContactRecordType backup = ContactRecordType.BACKUP_FROM_RESTORE;
        return startContactsUpload(addressBooks, backup);
    }

    /**
     * Counts the contacts across all books, then sends the books, device model, OS name and
     * version, record type and that count in one backupContacts call. It returns null without a
     * client. A null addressBooks list or any failure in the call is caught and also yields null.
     */
    public ContactBackupResponse startContactsUpload(List<AddressBookItem<VCardProtocol>> addressBooks, ContactRecordType recordType) {
        ContactBackupResponse backupResponse = null;
        if (contactClient == null) {
            return null;
        }
        try {
            // Books whose contact list is null add nothing. For example, books holding 3 contacts,
            // 5 contacts and null give totalContacts = 8.
            int size = addressBooks.size();
            int totalContacts = 0;
            for (int num = 0; num < size; ++num) {
                List<VCardProtocol> contacts = addressBooks.get(num).getContacts();
                if (contacts != null) {
                    totalContacts += contacts.size();
                }
            }
            backupResponse = contactClient.backupContacts(addressBooks,
                    Utils.getDeviceModel(),
                    Utils.getOSName(),
                    Utils.getOSVersion(),
                    recordType,
                    totalContacts);

        } catch (Exception e) {
            // Failures are only printed, so the caller sees null and must treat it as an upload
            // that did not complete.
            e.printStackTrace();
        }

        return backupResponse;
    }

    /**
     * Lists backup history sorted by backup time, newest first, passing -1 for both remaining
     * arguments. It returns null with no client or when the call throws.
     */
    public List<ContactHistoryResponse> getBackupHistory() {
        if (contactClient == null) {
            return null;
        }

        List<ContactHistoryResponse> historyResponseArrayList;
        try {
            historyResponseArrayList = contactClient.listBackupHistory(ContactSortField.BACKUP_TIME, SortType.DESC, -1, -1);
        } catch (Exception e) {
            Log.e(TAG, "contactClient.listBackupHistory error:" + e.toString());
            return null;
        }

        return historyResponseArrayList;
    }

    /**
     * Asks the service to delete the given backup records. The ids are logged before the client
     * check. Failures are logged only, so the caller gets no signal either way.
     */
    public void deleteBackupItem(long[] recordIds) {

        ContactUtils.SysLog(TAG, "Delete backup item:  " + Arrays.toString(recordIds));
        if (contactClient == null) {
            return;
        }

        try {
            contactClient.deleteBackup(recordIds);
        } catch (Exception e) {
            Log.e(TAG, "contactClient.deleteBackup error:" + e.toString());
        }

    }

    /**
     * Downloads the address books stored under one backup record id. It returns null with no
     * client or on any exception.
     */
    public ContactRestoreResponse<AddressBookItem<VCardProtocol>> getRestoreContactItems(long recordId) {
        ContactRestoreResponse<AddressBookItem<VCardProtocol>> historyResponse;

        if (contactClient == null) {
            return null;
        }

        try {
            historyResponse = contactClient.restoreContacts(recordId);
        } catch (Exception e) {
            Log.e(TAG, "contactClient.restoreContacts error:" + e.toString());
            return null;
        }

        return historyResponse;
    }

    /**
     * Collects the lookup key of every aggregated contact in the order the provider returns them.
     * These are the keys that deleteRestoreAllUserContacts appends to CONTENT_LOOKUP_URI. The
     * cursor is closed in finally even if reading a row throws.
     */
    public List<String> getAllContactsKey() {
        List<String> contactsKey = new ArrayList<String>();
        String lookupKey = "lookup";
        Cursor idCursor = mContext.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        try {
            while (idCursor.moveToNext()) {
                String userIDStr = idCursor.getString(idCursor
                        .getColumnIndex(lookupKey));
                contactsKey.add(userIDStr);
            }
        } finally {
            idCursor.close();
        }
        return contactsKey;
    }

    /**
     * Deletes the contacts with the given lookup keys in batches of 300.
     *
     * @return 1 if the list had entries and every batch was applied, otherwise 0
     */
    public int deleteRestoreAllUserContacts(List<String> allLookupKeys) {
        if (allLookupKeys == null || allLookupKeys.size() <= 0)
            return 0;
        int totalSize = allLookupKeys.size();
        Iterator<String> iter = allLookupKeys.iterator();
        // 1-based position of the current key, so it can be compared directly with totalSize to
        // detect the last key.
        int j = 1;
        // Starts as success; any batch that throws sets it to 0, and later successful batches do
        // not restore it.
        int result = 1;

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        while (iter.hasNext()) {
            String currentKey = iter.next();
            // A lookup URI lets the provider resolve the contact from its lookup key; deleting
            // through it removes the aggregated contact.
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_LOOKUP_URI, currentKey);
            ops.add(ContentProviderOperation
                    .newDelete(uri)
                    .withYieldAllowed(true)
                    .build()
            );

            Log.i(TAG, "============ deleteRestoreAllUserContacts =============");
            Log.i(TAG, "ops: " + ops.toString());

            // Flushes every 300 keys and after the last one. For example, with 650 keys, batches
            // are applied at j = 300, 600 and 650, holding 300, 300 and 50 deletes.
            if (j % 300 == 0 || j == totalSize) {
                try {
                    mContext.getContentResolver().applyBatch(
                            ContactsContract.AUTHORITY, ops);
                } catch (Exception e) {
                    e.printStackTrace();
                    result = 0;
                } finally {
                    // Clearing in finally means a failed batch is dropped rather than retried with
                    // the next one, so the next batch again holds at most 300 operations.
                    ops.clear();
                }
            }

            j = j + 1;

            L.i("deleteRestoreAllUserContacts in Phone " + getAllContactInfoCount());
        }

        return result;
    }

    /**
     * Removes one aggregated contact by its contact id in a single applyBatch. Failures are logged
     * and swallowed, so the method returns normally either way.
     */
    public void deleteContact(String contactsID) {
        Log.w(TAG, "**delete start**");
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Delete raw contact
        String where = RawContacts.CONTACT_ID + "=?";
        // Both deletes share this contact_id selection: the first clears the raw contacts, the
        // second any Data rows still tied to that id.
        String[] whereArgs = new String[]{contactsID};
        ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
                .withSelection(where, whereArgs)
                .build()
        );

        // Delete other data
        ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(where, whereArgs)
                .build()
        );

        Log.d(TAG, "delete contact: " + contactsID);
        try {
            // The two operations go to the provider together in one batch rather than as two
            // separate delete calls.
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Log.d(TAG, "delete contact success");
        } catch (Exception e) {
            Log.d(TAG, "delete contact failed");
            Log.e(TAG, e.getMessage());
        }

        Log.w(TAG, "**delete end**");
    }

    /**
     * Walks every aggregated contact and deletes its raw contacts one contact at a time, reporting
     * restore progress after each delete. Any exception ends the loop early; it is printed and the
     * cursor is closed in finally.
     */
    public void deleteContacts() {
        Cursor cursor = null;
        L.i("deleteContacts");

        try {
            cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);

            int contactSize = 0;
            // The total is taken once before deleting, so the percentage is measured against the
            // starting count.
            int allContactInfoCount = getAllContactInfoCount();
            while (cursor.moveToNext()) {
                contactSize++;
                String contactsID = cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts._ID));
                // Deletes by raw-contact contact_id, so each pass removes all raw contacts
                // aggregated under that contact.
                mContext.getContentResolver().delete(RawContacts.CONTENT_URI,
                        RawContacts.CONTACT_ID + " =?",
                        new String[]{contactsID});

                // Percentage of contacts processed so far. For example, with 4 contacts the
                // reports are 25, 50, 75 and 100.
                mContext.setRestoreProgress((int) (contactSize * 100) / allContactInfoCount,
                        allContactInfoCount, 6);

                L.i("deleteRestoreAllUserContacts in Phone " + getAllContactInfoCount());

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e22) {
            }
        }
    }

    /**
     * Deletes every aggregated contact through its lookup URI, reporting restore progress after
     * each one. Unlike deleteContacts, a failure on one contact is caught inside the loop and the
     * rest are still attempted.
     */
    public void deleteAllContacts() {

        Cursor idCursor = null;
        ContentResolver contactResolver = mContext.getContentResolver();
        String lookupKey = "lookup";

        try {
            idCursor = contactResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            int contactSize = 0;
            int allContactInfoCount = getAllContactInfoCount();
            // With no contacts it reports 100% at once and returns; this also keeps the progress
            // division below away from a zero count.
            if (allContactInfoCount == 0) {
                mContext.setRestoreProgress(100, allContactInfoCount, 6);
                return;
            }
            while (idCursor.moveToNext()) {
                // Per-contact try, so one failing delete only skips that contact and the loop
                // moves on to the next row.
                try {
                    String userIDStr = idCursor.getString(idCursor.getColumnIndex(lookupKey));
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, userIDStr);
                    System.out.println("The uri is " + uri.toString());
                    contactResolver.delete(uri, null, null);
                    // Counted only after a successful delete, so failed contacts do not advance
                    // the reported percentage.
                    contactSize++;
                    mContext.setRestoreProgress((int) (contactSize * 100) / allContactInfoCount, allContactInfoCount, 6);
                    L.i("deleteRestoreAllUserContacts in Phone " + getAllContactInfoCount());
                } catch (Exception e) {
                    System.out.println(e.getStackTrace());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (idCursor != null && !idCursor.isClosed()) {
                    idCursor.close();
                }
            } catch (Exception e22) {

            }
        }
    }

    /**
     * Restores every address book's contacts in order and returns the sum of the per-book counts.
     * Each count is the number of contacts submitted, not a confirmed insert count. It returns 0
     * when CollectionUtil rejects the list.
     */
    public int addRestoreContactItem(List<AddressBookItem<VCardProtocol>> addressBooks) throws InterruptedException {
        Log.e(TAG, "================ addRestoreContactItem =================");
        if (CollectionUtil.isInvalid(addressBooks)) {
            return 0;
        }

        int count = 0;
        for (int position = 0; position < addressBooks.size(); ++position) {
            AddressBookItem<VCardProtocol> addressBookItem = addressBooks.get(position);
            // Each book is handled independently; its contacts are queued and applied by
            // addRestoreContactList before the next book starts.
            count += addRestoreContactList(addressBookItem.getContacts());
            Log.i(TAG, "count: " + count);
        }

        return count;
    }

    /**
     * Queues the inserts for each contact and applies them in batches of just over 500 operations,
     * plus a final batch for the remainder. It returns the list size even when a batch fails, and
     * 0 when CollectionUtil rejects the list.
     */
    private int addRestoreContactList(List<VCardProtocol> contactItems) throws InterruptedException {
        if (CollectionUtil.isInvalid(contactItems)) {
            return 0;
        }

        // Holds the pending operations. Back-references in it are absolute positions, so every
        // index must refer to an operation in the same batch.
        ArrayList<ContentProviderOperation> backOperations = new ArrayList<ContentProviderOperation>();

        int SIZE = contactItems.size();
        Log.e(TAG, "=========== addRestoreContactList ==========");
        Log.i(TAG, "==> SIZE:" + SIZE);

        for (int position = 0; position < SIZE; position++) {
            VCardProtocol vCardProtocol = contactItems.get(position);
            Log.i("addRestoreContactList", "position: " + position);
            // Restore progress by contact, rounded down. For example, with SIZE = 8 the third
            // contact (position 2) reports 300 / 8 = 37.
            mContext.setRestoreProgress((position + 1) * 100 / SIZE, SIZE, 4);
            // The current list size is where addContactInfo's raw-contact insert will land. If 12
            // operations are pending, the insert becomes index 12 and all of this contact's data
            // rows back-reference index 12. The batch check runs only after a whole contact is
            // queued, so one contact's rows never span two batches.
            addContactInfo(backOperations, backOperations.size(), vCardProtocol);

            // apply in batches once more than 500 operations are queued, and at the end
            if (backOperations.size() > 500 || position == SIZE - 1) {
                Log.e(TAG, "operations.size() " + backOperations.size());
                try {
                    Log.v(TAG, " mContext.getContentResolver().applyBatch... before,operation size:" + backOperations.size());
                    mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, backOperations);
                    // Emptying the list restarts indexes at 0 for the next contact, which keeps
                    // the next raw-contact index equal to size().
                    backOperations.clear();
                    Log.v(TAG, " mContext.getContentResolver().applyBatch... done");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed batch is discarded with all its contacts; the method keeps going
                    // and still counts them in SIZE.
                    backOperations.clear();
                }
            }
        }

        return SIZE;

    }

    /**
     * Counts the rows of the aggregated Contacts table. It returns 0 when the query yields no
     * cursor or throws, and the cursor is always closed.
     */
    public int getAllContactInfoCount() {
        int contactSize = 0;
        Cursor cursor = null;
        try {
            cursor = this.mResolver.query(
                    ContactsContract.Contacts.CONTENT_URI, null, null,
                    null, null);
            if (cursor != null) {
                contactSize = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e22) {

            }
        }
        return contactSize;
    }

    /**
     * Collects the local contacts grouped into address books.
     */
    public List<AddressBookItem<VCardProtocol>> getAddressBooks() {
        // Reads every local contact grouped by account name; this also drives the upload progress
        // callbacks inside getAllContacts.
        Map<String, List<VCardProtocol>> allAddressBooks = this.getAllContacts();

        Log.i(TAG, "=========== getAddressBooks ===========");
        Log.i(TAG, "allAddressBooks: " + allAddressBooks.toString());

        List<AddressBookItem<VCardProtocol>> addressBooks = new ArrayList<AddressBookItem<VCardProtocol>>();

        ContactUtils.SysLog(TAG, " Address books : " + allAddressBooks.size());

        // Callers therefore always receive at least one address book, even on a device with no
        // contacts.
        if (allAddressBooks.size() <= 0) {
            // no contacts: return a single empty default address book
            AddressBookItem<VCardProtocol> item = new AddressBookItem<VCardProtocol>();
            item.setAddressBookName(DEFAULT_ADDRESS_BOOK_NAME);
            item.setContacts(new ArrayList<VCardProtocol>());
            addressBooks.add(item);
            return addressBooks;
        }

        // Books come out in HashMap key order, which is not defined, so callers must not rely on
        // their order.
        Set<String> accountNames = allAddressBooks.keySet();
        for (String accountName : accountNames) {
            List<VCardProtocol> contacts = allAddressBooks.get(accountName);
            AddressBookItem<VCardProtocol> addressBook = new AddressBookItem<VCardProtocol>();
            addressBook.setAddressBookName(accountName);
            addressBook.setContacts(contacts);
            addressBooks.add(addressBook);
        }

        ContactUtils.SysLog(TAG, " Finished local contacts collection : " + addressBooks.size());

        return addressBooks;
    }

    /**
     * Appends one raw-contact insert and then one data insert per non-empty field of contactsInfo,
     * returning the same list it was given. rawContactInsertIndex must equal operations.size() on
     * entry. Every data row uses withValueBackReference to take its RAW_CONTACT_ID from the insert
     * at that index.
     */
    private List<ContentProviderOperation> addContactInfo(ArrayList<ContentProviderOperation> operations,
                                                          int rawContactInsertIndex,
                                                          VCardProtocol contactsInfo) {
        //set account name & type
        ContentValues values = new ContentValues();
        //aggregation_mode
        values.put(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED);

        // The raw contact gets a null account type and name and has aggregation disabled. This
        // operation must be the first one appended, because all later rows back-reference its
        // position.
        operations.add(ContentProviderOperation
                        .newInsert(RawContacts.CONTENT_URI)
                        .withValue(RawContacts.ACCOUNT_TYPE, null)
                        .withValue(RawContacts.ACCOUNT_NAME, null)
                        .withValues(values)
                        .withYieldAllowed(true)
                        .build()

        );

        // The name row is added whenever contactsInfo is non-null, even if every name field is
        // empty, so each restored contact has a StructuredName row.
        addNameOperation(operations, rawContactInsertIndex, contactsInfo);

        //nick name
        addNickNameOperation(operations, rawContactInsertIndex, contactsInfo.getNickName());

        //phone
        addPhoneOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Phone.TYPE_HOME,
                contactsInfo.getHomePhone());

        // Each phone list is written under one fixed Phone type, and each number in the list
        // becomes its own data row.
        addPhoneOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Phone.TYPE_MOBILE,
                contactsInfo.getMobilePhone());

        addPhoneOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Phone.TYPE_WORK,
                contactsInfo.getWorkPhone());

        addPhoneOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Phone.TYPE_WORK_MOBILE,
                contactsInfo.getWorkCellPhone());

        addPhoneOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Phone.TYPE_FAX_WORK,
                contactsInfo.getWorkFax());

        addPhoneOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Phone.TYPE_FAX_HOME,
                contactsInfo.getHomeFax());

        addPhoneOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Phone.TYPE_OTHER_FAX,
                contactsInfo.getOtherFax());

        addPhoneOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Phone.TYPE_PAGER,
                contactsInfo.getPager());

        addPhoneOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Phone.TYPE_OTHER,
                contactsInfo.getOtherPhone());

        addPhoneOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Phone.TYPE_CUSTOM,
                contactsInfo.getCustomPhone());

        addPhoneOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Phone.TYPE_MAIN,
                contactsInfo.getDefaultPhone());

        //email
        addEmailOperation(operations, rawContactInsertIndex, CommonDataKinds.Email.TYPE_HOME, contactsInfo.getHomeEmail());
        // Email lists map one to one onto Email types, with the customized list written as
        // TYPE_CUSTOM.
        addEmailOperation(operations, rawContactInsertIndex, CommonDataKinds.Email.TYPE_MOBILE, contactsInfo.getMobileEmail());
        addEmailOperation(operations, rawContactInsertIndex, CommonDataKinds.Email.TYPE_WORK, contactsInfo.getWorkEmail());
        addEmailOperation(operations, rawContactInsertIndex, CommonDataKinds.Email.TYPE_OTHER, contactsInfo.getOtherEmail());
        addEmailOperation(operations, rawContactInsertIndex, CommonDataKinds.Email.TYPE_CUSTOM, contactsInfo.getCustomizedEmail());

        //IM to start from here
        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_HOME,
                CommonDataKinds.Im.PROTOCOL_AIM,
                contactsInfo.getAIM());

        // The IM fields form a grid of four types (home, work, other, custom) by nine protocols;
        // each list is written with its type and protocol pair.
        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_HOME,
                CommonDataKinds.Im.PROTOCOL_MSN,
                contactsInfo.getWindowLive());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_HOME,
                CommonDataKinds.Im.PROTOCOL_YAHOO,
                contactsInfo.getYahoo());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_HOME,
                CommonDataKinds.Im.PROTOCOL_SKYPE,
                contactsInfo.getSkype());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_HOME,
                CommonDataKinds.Im.PROTOCOL_QQ,
                contactsInfo.getQQ());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_HOME,
                CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK,
                contactsInfo.getGoogleTalk());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_HOME,
                CommonDataKinds.Im.PROTOCOL_ICQ,
                contactsInfo.getICQ());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_HOME,
                CommonDataKinds.Im.PROTOCOL_JABBER,
                contactsInfo.getJabber());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_HOME,
                CommonDataKinds.Im.PROTOCOL_CUSTOM,
                contactsInfo.getCustomizedIM());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_WORK,
                CommonDataKinds.Im.PROTOCOL_AIM,
                contactsInfo.getWAIM());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_WORK,
                CommonDataKinds.Im.PROTOCOL_MSN,
                contactsInfo.getWWindowLive());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_WORK,
                CommonDataKinds.Im.PROTOCOL_YAHOO,
                contactsInfo.getWYahoo());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_WORK,
                CommonDataKinds.Im.PROTOCOL_SKYPE,
                contactsInfo.getWSkype());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_WORK,
                CommonDataKinds.Im.PROTOCOL_QQ,
                contactsInfo.getWQQ());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_WORK,
                CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK,
                contactsInfo.getWGoogleTalk());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_WORK,
                CommonDataKinds.Im.PROTOCOL_ICQ,
                contactsInfo.getWICQ());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_WORK,
                CommonDataKinds.Im.PROTOCOL_JABBER,
                contactsInfo.getWJabber());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_WORK,
                CommonDataKinds.Im.PROTOCOL_CUSTOM,
                contactsInfo.getWCustomized());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_OTHER,
                CommonDataKinds.Im.PROTOCOL_AIM,
                contactsInfo.getOAIM());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_OTHER,
                CommonDataKinds.Im.PROTOCOL_MSN,
                contactsInfo.getOWindowLive());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_OTHER,
                CommonDataKinds.Im.PROTOCOL_YAHOO,
                contactsInfo.getOYahoo());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_OTHER,
                CommonDataKinds.Im.PROTOCOL_SKYPE,
                contactsInfo.getOSkype());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_OTHER,
                CommonDataKinds.Im.PROTOCOL_QQ,
                contactsInfo.getOQQ());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_OTHER,
                CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK,
                contactsInfo.getOGoogleTalk());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_OTHER,
                CommonDataKinds.Im.PROTOCOL_ICQ,
                contactsInfo.getOICQ());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_OTHER,
                CommonDataKinds.Im.PROTOCOL_JABBER,
                contactsInfo.getOJabber());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_OTHER,
                CommonDataKinds.Im.PROTOCOL_CUSTOM,
                contactsInfo.getOCustomized());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_CUSTOM,
                CommonDataKinds.Im.PROTOCOL_AIM,
                contactsInfo.getCAIM());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_CUSTOM,
                CommonDataKinds.Im.PROTOCOL_MSN,
                contactsInfo.getCWindowLive());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_CUSTOM,
                CommonDataKinds.Im.PROTOCOL_YAHOO,
                contactsInfo.getCYahoo());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_CUSTOM,
                CommonDataKinds.Im.PROTOCOL_SKYPE,
                contactsInfo.getCSkype());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_CUSTOM,
                CommonDataKinds.Im.PROTOCOL_QQ,
                contactsInfo.getCQQ());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_CUSTOM,
                CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK,
                contactsInfo.getCGoogleTalk());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_CUSTOM,
                CommonDataKinds.Im.PROTOCOL_ICQ,
                contactsInfo.getCICQ());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_CUSTOM,
                CommonDataKinds.Im.PROTOCOL_JABBER,
                contactsInfo.getCJabber());

        addIMOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Im.TYPE_CUSTOM,
                CommonDataKinds.Im.PROTOCOL_CUSTOM,
                contactsInfo.getCCustomized());

        // Every company and title pair is written as TYPE_WORK, whatever organization type it was
        // read with.
        addORGOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Organization.TYPE_WORK,
                contactsInfo);

        //address
        addPostalOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.StructuredPostal.TYPE_HOME,
                contactsInfo.getHomeAddr());

        // Addresses travel as six-slot arrays built by getPostalAddress; addPostalOperation
        // unpacks the same slots.
        addPostalOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.StructuredPostal.TYPE_WORK,
                contactsInfo.getWorkAddr());

        addPostalOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.StructuredPostal.TYPE_OTHER,
                contactsInfo.getOtherAddr());

        addPostalOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.StructuredPostal.TYPE_CUSTOM,
                contactsInfo.getCustomizedAddr());

        // website
        addWebSiteOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Website.TYPE_HOMEPAGE,
                contactsInfo.getHomePageWebsite());
        // Websites are written with the type named for each list; the reader folds several device
        // types into the custom list.
        addWebSiteOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Website.TYPE_HOME,
                contactsInfo.getHomeWebsite());
        addWebSiteOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Website.TYPE_WORK,
                contactsInfo.getWorkWebsite());
        addWebSiteOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Website.TYPE_CUSTOM,
                contactsInfo.getCustomWebsite());
        addWebSiteOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Website.TYPE_OTHER,
                contactsInfo.getOtherWebsite());

        //event
        addEventOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Event.TYPE_BIRTHDAY,
                contactsInfo.getBirth() == null ? null : Arrays.asList(contactsInfo.getBirth()));
        // Anniversary is already a list, while birth is a single value, which is why the birthday
        // call above wraps it with Arrays.asList or passes null.
        addEventOperation(operations,
                rawContactInsertIndex,
                CommonDataKinds.Event.TYPE_ANNIVERSARY,
                contactsInfo.getAniversary());

        //note
        addNoteOperation(operations, rawContactInsertIndex, contactsInfo.getNote());

        // Returns the same list it was given, now holding this contact's raw insert followed by
        // its data rows.
        return operations;

    }

    /**
     * Builds one StructuredName row linked to the pending raw contact. It copies only the name
     * parts StringUtil.isValid accepts, and skips entirely when contactsInfo is null.
     */
    private void addNameOperation(ArrayList<ContentProviderOperation> operations, int rawContactInsertIndex, VCardProtocol contactsInfo) {
        if (contactsInfo == null) {
            return;
        }

        // Back-reference: at apply time RAW_CONTACT_ID becomes the id produced by the operation at
        // rawContactInsertIndex in the same batch.
        Builder builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactInsertIndex);
        builder.withValue(ContactsContract.Data.MIMETYPE,
                CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // Each part is set only when valid, so absent parts are left out of the row instead of
        // being stored as empty strings.
        if (StringUtil.isValid(contactsInfo.getFirstName())) {
            builder.withValue(CommonDataKinds.StructuredName.GIVEN_NAME,
                    contactsInfo.getFirstName());
        }
        if (StringUtil.isValid(contactsInfo.getLastName())) {
            builder.withValue(CommonDataKinds.StructuredName.FAMILY_NAME,
                    contactsInfo.getLastName());
        }
        if (StringUtil.isValid(contactsInfo.getPrefix())) {
            builder.withValue(CommonDataKinds.StructuredName.PREFIX,
                    contactsInfo.getPrefix());
        }
        if (StringUtil.isValid(contactsInfo.getMiddleName())) {
            builder.withValue(CommonDataKinds.StructuredName.MIDDLE_NAME,
                    contactsInfo.getMiddleName());
        }
        if (StringUtil.isValid(contactsInfo.getSuffix())) {
            builder.withValue(CommonDataKinds.StructuredName.SUFFIX,
                    contactsInfo.getSuffix());
        }
        if (StringUtil.isValid(contactsInfo.getFirstNamePhonetic())) {
            builder.withValue(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
                    contactsInfo.getFirstNamePhonetic());
        }
        if (StringUtil.isValid(contactsInfo.getMiddleNamePhonetic())) {
            builder.withValue(CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
                    contactsInfo.getMiddleNamePhonetic());
        }
        if (StringUtil.isValid(contactsInfo.getLastleNamePhonetic())) {
            builder.withValue(CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
                    contactsInfo.getLastleNamePhonetic());
        }

        // Allowing a yield lets the provider break up a long transaction at this operation; every
        // insert in this class sets it.
        builder.withYieldAllowed(true);

        operations.add(builder.build());
    }

    /**
     * Adds a Nickname row when StringUtil.isInvalid does not reject the value, linked by
     * back-reference to the pending raw contact.
     */
    private void addNickNameOperation(ArrayList<ContentProviderOperation> operations, int rawContactInsertIndex, String nickName) {
        if (StringUtil.isInvalid(nickName)) {
            return;
        }

        Log.e(TAG, "addNickNameOperation value:" + nickName);

        operations
                .add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Nickname.NAME,
                                nickName).withYieldAllowed(true).build());
    }

    /**
     * Adds a Note row under the same rule and linkage as the nickname.
     */
    private void addNoteOperation(ArrayList<ContentProviderOperation> operations, int rawContactInsertIndex, String note) {
        if (StringUtil.isInvalid(note)) {
            return;
        }

        Log.e(TAG, "addNoteOperation value:" + note);

        operations
                .add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Note.NOTE,
                                note).withYieldAllowed(true).build());
    }

    /**
     * Adds one Phone row per entry, all with the given type. A null list adds nothing, and so does
     * an empty list. Numbers are passed through StringUtil.trim first.
     */
    private void addPhoneOperation(ArrayList<ContentProviderOperation> operations,
                                   int rawContactInsertIndex,
                                   int phoneType,
                                   List<String> phones) {
        if (phones == null) {
            return;
        }

        for (String phone : phones) {
            Log.e(TAG, "addPhoneOperation value:" + phone + " type:" + phoneType);

            // Entries are not otherwise filtered, so a value the reader would have skipped still
            // produces a row here.
            phone = StringUtil.trim(phone);

            operations
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
                            .withYieldAllowed(true).build());
        }

    }

    /**
     * Adds one Email row per entry with the given type, trimming each address. A null list adds
     * nothing.
     */
    private void addEmailOperation(ArrayList<ContentProviderOperation> operations,
                                   int inserindex,
                                   int emailType,
                                   List<String> emails) {
        if (emails == null) {
            return;
        }

        for (String email : emails) {
            Log.e(TAG, "addEmailOperation value:" + email);

            email = StringUtil.trim(email);

            operations
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                    inserindex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                            .withValue(CommonDataKinds.Email.TYPE, emailType)
                            .withValue(CommonDataKinds.Email.DATA, email)
                            .withYieldAllowed(true).build());
        }
    }

    /**
     * Adds one Website row per entry with the given type. Unlike phones and emails, the values are
     * stored without trimming.
     */
    private void addWebSiteOperation(ArrayList<ContentProviderOperation> operations,
                                     int inserindex,
                                     int webType,
                                     List<String> websites) {
        if (websites == null) {
            return;
        }

        for (String website : websites) {
            Log.e(TAG, "addWebSiteOperation value:" + website);

            operations
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                                    inserindex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                            .withValue(CommonDataKinds.Website.TYPE, webType)
                            .withValue(CommonDataKinds.Website.DATA, website)
                            .withYieldAllowed(true).build());
        }
    }

    /**
     * Adds one Event row per entry, storing the string unchanged as START_DATE with the given
     * event type.
     */
    private void addEventOperation(ArrayList<ContentProviderOperation> operations,
                                   int inserindex,
                                   int eventType,
                                   List<String> events) {
        if (events == null) {
            return;
        }

        for (String event : events) {
            operations
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID,
                                    inserindex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                            .withValue(CommonDataKinds.Event.TYPE, eventType)
                            .withValue(CommonDataKinds.Event.START_DATE, event)
                            .withYieldAllowed(true).build());
        }
    }

    /**
     * Pairs companies and job titles by index. The i-th company gets the i-th title, or "" when
     * the title list is shorter. setOrganisationByMimeType appends to both lists together so this
     * pairing holds for read-back contacts.
     */
    private void addORGOperation(ArrayList<ContentProviderOperation> operations, int inserindex, int orgType, VCardProtocol contactsInfo) {
        if (contactsInfo == null) {
            return;
        }

        for (int index = 0; index < contactsInfo.getCompany().size(); index++) {

            String value = contactsInfo.getCompany().get(index);
            String jtitle = "";
            // Guards the title lookup so a longer company list does not index past the end of the
            // title list.
            if (index < contactsInfo.getJTitle().size()) {
                jtitle = contactsInfo.getJTitle().get(index);
            }

            Log.e(TAG, "addORGOperation value:" + value);

            operations
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
                                    inserindex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                            .withValue(
                                    CommonDataKinds.Organization.TYPE,
                                    orgType)
                            .withValue(CommonDataKinds.Organization.COMPANY, value)
                            .withValue(CommonDataKinds.Organization.TITLE, jtitle)
                            .withValue(ContactsContract.Data.DATA1, value)
                            .withYieldAllowed(true).build());
        }
    }

    /**
     * Adds one StructuredPostal row per six-slot array, leaving formatted address, PO box and
     * neighborhood empty.
     */
    private void addPostalOperation(ArrayList<ContentProviderOperation> operations,
                                    int inserindex,
                                    int addrType,
                                    List<String[]> values) {
        if (values == null) {
            return;
        }

        for (String[] value : values) {
            // Arrays with fewer than six slots are skipped without error, since slots 1 through 5
            // are read below.
            if (value.length < 6) {
                continue;
            }

            Log.e(TAG, "addORGOperation value:" + value);

            // Slot order matches getPostalAddress: 1 state, 2 country, 3 city, 4 street, 5 zip;
            // slot 0 is not read here.
            String street = value[4];
            String city = value[3];
            String state = value[1];
            String zip = value[5];
            String country = value[2];

            operations
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
                                    inserindex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(
                                    CommonDataKinds.StructuredPostal.TYPE,
                                    addrType)
                            .withValue(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, "")
                            .withValue(CommonDataKinds.StructuredPostal.STREET, street)
                            .withValue(CommonDataKinds.StructuredPostal.POBOX, "")
                            .withValue(CommonDataKinds.StructuredPostal.NEIGHBORHOOD, "")
                            .withValue(CommonDataKinds.StructuredPostal.CITY, city)
                            .withValue(CommonDataKinds.StructuredPostal.REGION, state)
                            .withValue(CommonDataKinds.StructuredPostal.POSTCODE, zip)
                            .withValue(CommonDataKinds.StructuredPostal.COUNTRY, country)
                            .withYieldAllowed(true).build());
        }

    }

    /**
     * Adds one Im row per entry, with leverIndex as the raw-contact back-reference and the given
     * type and protocol.
     */
    private void addIMOperation(ArrayList<ContentProviderOperation> operations,
                                int leverIndex,
                                int imType,
                                int protocol,
                                List<String> values) {
        if (values == null) {
            return;
        }

        for (String value : values) {
            Log.e(TAG, "addIMOperation value:" + value);

            operations
                    .add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID,
                                    leverIndex)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    CommonDataKinds.Im.CONTENT_ITEM_TYPE)
                            .withValue(CommonDataKinds.Im.TYPE, imType)
                            .withValue(CommonDataKinds.Im.PROTOCOL, protocol)
                            .withValue(CommonDataKinds.Im.DATA, value)
                            .withYieldAllowed(true).build());
        }
    }

    /**
     * Routes one Data row to the reader for its mimetype; rows of any other mimetype are ignored.
     * A contact's fields are thus filled gradually as its rows are read.
     */
    private void setInfoByMimetype(Cursor cursor, VCardProtocol contact, String mimeType) {

        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setNameByMimeType(cursor, contact);
            // The OS, version and device model are stamped whenever a name row is read, so a
            // contact with no name row carries none of them.
            contact.setOS(Utils.getOSName());
            contact.setOSVersion(Utils.getOSVersion());
            contact.setDeviceModel(Utils.getDeviceModel());
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setPhoneByMimeType(cursor, contact);
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setEmailByMimeType(cursor, contact);
        } else if (Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setEventByMimeType(cursor, contact);
        } else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setImByMimeType(cursor, contact);
        } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setNoteByMimeType(cursor, contact);
        } else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setNickNameByMimeType(cursor, contact);
        } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setOrganisationByMimeType(cursor, contact);
        } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setWebsiteByMimeType(cursor, contact);

        } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            setPostalAddressByMineType(cursor, contact);
        }
    }

    /**
     * Looks the index up once per column name and reuses it, caching -1 as well when the column is
     * missing. getAllContacts clears the map before each run so a new cursor is measured afresh.
     */
    private int getColumnIndex(Cursor cursor, String columnName) {
        Integer index = this.columnIndexMap.get(columnName);
        if (index == null) {
            index = Integer.valueOf(cursor.getColumnIndex(columnName));
            this.columnIndexMap.put(columnName, index);
        }
        return index.intValue();
    }

    /**
     * Reads the StructuredName columns by raw name: data1 display name, data2 given, data3 family,
     * data4 prefix, data5 middle, data6 suffix, data7 to data9 phonetic given, middle and family.
     */
    private void setNameByMimeType(Cursor cursor, VCardProtocol contact) {
        contact.setFirstName(cursor.getString(getColumnIndex(cursor, "data2")));
        contact.setLastName(cursor.getString(getColumnIndex(cursor, "data3")));
        contact.setFullName(cursor.getString(getColumnIndex(cursor, "data1")));
        contact.setPrefix(cursor.getString(getColumnIndex(cursor, "data4")));
        contact.setMiddleName(cursor.getString(getColumnIndex(cursor, "data5")));
        contact.setSuffix(cursor.getString(getColumnIndex(cursor, "data6")));
        contact.setFirstNamePhonetic(cursor.getString(getColumnIndex(cursor, "data7")));
        contact.setMiddleNamePhonetic(cursor.getString(getColumnIndex(cursor, "data8")));
        contact.setLastNamePhonetic(cursor.getString(getColumnIndex(cursor, "data9")));
    }

    /**
     * Files one phone number into a list chosen by its Phone type: data2 is the type and data1 the
     * number. The data3 label is read but only logged.
     */
    private void setPhoneByMimeType(Cursor cursor, VCardProtocol contact) {
        int phoneType = cursor.getInt(getColumnIndex(cursor, "data2"));
        String panelPhoneName = cursor.getString(getColumnIndex(cursor, "data3"));
        String mobilePhone = cursor.getString(getColumnIndex(cursor, "data1"));

        Log.e(TAG, "setPhoneByMimeType phoneType:" + phoneType + " mobilePhone:" + mobilePhone);

        // Rows without a usable number are dropped before the type is examined.
        if (StringUtil.isInvalid(mobilePhone)) {
            return;
        }

        // Most types have their own list. Company main goes to work and main goes to home, while
        // callback, car, ISDN, radio, telex, TTY/TDD, assistant and MMS all go to the custom list;
        // any other type is dropped.
        switch (phoneType) {
            case CommonDataKinds.Phone.TYPE_MOBILE:
                contact.getMobilePhone().add(mobilePhone);
                break;
            case CommonDataKinds.Phone.TYPE_HOME:
                contact.getHomePhone().add(mobilePhone);
                break;
            case CommonDataKinds.Phone.TYPE_WORK:
                contact.getWorkPhone().add(mobilePhone);
                break;
            case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                contact.getWorkCellPhone().add(mobilePhone);
                break;
            case CommonDataKinds.Phone.TYPE_FAX_WORK:
                contact.getWorkFax().add(mobilePhone);
                break;
            case CommonDataKinds.Phone.TYPE_FAX_HOME:
                contact.getHomeFax().add(mobilePhone);
                break;
            case CommonDataKinds.Phone.TYPE_OTHER_FAX:
                contact.getOtherFax().add(mobilePhone);
                break;
            case CommonDataKinds.Phone.TYPE_PAGER:
                contact.getPager().add(mobilePhone);
                break;
            case CommonDataKinds.Phone.TYPE_CUSTOM:
                contact.getCustomPhone().add(mobilePhone);
                break;
            case CommonDataKinds.Phone.TYPE_OTHER:
                contact.getOtherPhone().add(mobilePhone);
                break;
            case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                contact.getWorkPhone().add(mobilePhone);
                break;
            case CommonDataKinds.Phone.TYPE_MAIN:
                contact.getHomePhone().add(mobilePhone);
                break;
            case CommonDataKinds.Phone.TYPE_CALLBACK:
            case CommonDataKinds.Phone.TYPE_CAR:
            case CommonDataKinds.Phone.TYPE_ISDN:
            case CommonDataKinds.Phone.TYPE_RADIO:
            case CommonDataKinds.Phone.TYPE_TELEX:
            case CommonDataKinds.Phone.TYPE_TTY_TDD:
            case CommonDataKinds.Phone.TYPE_ASSISTANT:
            case CommonDataKinds.Phone.TYPE_MMS:
                contact.getCustomPhone().add(mobilePhone);
                break;
            default:
                break;
        }

    }

    /**
     * Files an email by type into work, mobile, home, other or customized; invalid addresses and
     * any other type are dropped.
     */
    private void setEmailByMimeType(Cursor cursor, VCardProtocol contact) {
        int type = cursor.getInt(getColumnIndex(cursor, "data2"));
        String value = cursor.getString(getColumnIndex(cursor, "data1"));
        if (StringUtil.isInvalid(value)) {
            return;
        }

        if (CommonDataKinds.Email.TYPE_WORK == type) {
            contact.getWorkEmail().add(value);
        } else if (CommonDataKinds.Email.TYPE_MOBILE == type) {
            contact.getMobileEmail().add(value);
        } else if (CommonDataKinds.Email.TYPE_HOME == type) {
            contact.getHomeEmail().add(value);
        } else if (CommonDataKinds.Email.TYPE_OTHER == type) {
            contact.getOtherEmail().add(value);
        } else if (CommonDataKinds.Email.TYPE_CUSTOM == type) {
            contact.getCustomizedEmail().add(value);
        }

    }

    /**
     * Stores a birthday as the single birth value, so a later birthday row replaces an earlier
     * one. Anniversaries are appended to a list, and any other event type is dropped.
     */
    private void setEventByMimeType(Cursor cursor, VCardProtocol contact) {
        int type = cursor.getInt(getColumnIndex(cursor, "data2"));
        String value = cursor.getString(getColumnIndex(cursor, "data1"));
        if (StringUtil.isInvalid(value)) {
            return;
        }

        if (CommonDataKinds.Event.TYPE_BIRTHDAY == type) {
            contact.setBirth(value);
        } else if (CommonDataKinds.Event.TYPE_ANNIVERSARY == type) {
            contact.getAniversary().add(value);
        }
    }

    /**
     * Files an IM handle by type (data2) and protocol (data5) into one of four groups of nine
     * lists. Invalid handles, and any type or protocol outside the listed ones, are dropped.
     */
    private void setImByMimeType(Cursor cursor, VCardProtocol contact) {
        int imType = cursor.getInt(getColumnIndex(cursor, "data2"));
        int protocol = cursor.getInt(getColumnIndex(cursor, "data5"));

        String imValue = cursor.getString(getColumnIndex(cursor, "data1"));
        if (StringUtil.isInvalid(imValue)) {
            return;
        }

        if (CommonDataKinds.Im.TYPE_HOME == imType) {

            if (CommonDataKinds.Im.PROTOCOL_QQ == protocol) {
                contact.getQQ().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK == protocol) {
                contact.getGoogleTalk().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_SKYPE == protocol) {
                contact.getSkype().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_YAHOO == protocol) {
                contact.getYahoo().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_MSN == protocol) {
                contact.getWindowLive().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_NETMEETING == protocol) {
                contact.getCustomizedIM().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_JABBER == protocol) {
                contact.getJabber().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_AIM == protocol) {
                contact.getAIM().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_ICQ == protocol) {
                contact.getICQ().add(imValue);
            }

        } else if (CommonDataKinds.Im.TYPE_WORK == imType) {

            if (CommonDataKinds.Im.PROTOCOL_QQ == protocol) {
                contact.getWQQ().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK == protocol) {
                contact.getWGoogleTalk().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_SKYPE == protocol) {
                contact.getWSkype().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_YAHOO == protocol) {
                contact.getWYahoo().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_MSN == protocol) {
                contact.getWWindowLive().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_NETMEETING == protocol) {
                contact.getWCustomized().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_JABBER == protocol) {
                contact.getWJabber().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_AIM == protocol) {
                contact.getWAIM().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_ICQ == protocol) {
                contact.getWICQ().add(imValue);
            }

        } else if (CommonDataKinds.Im.TYPE_OTHER == imType) {

            if (CommonDataKinds.Im.PROTOCOL_QQ == protocol) {
                contact.getOQQ().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK == protocol) {
                contact.getOGoogleTalk().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_SKYPE == protocol) {
                contact.getOSkype().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_YAHOO == protocol) {
                contact.getOYahoo().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_MSN == protocol) {
                contact.getOWindowLive().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_NETMEETING == protocol) {
                contact.getOCustomized().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_JABBER == protocol) {
                contact.getOJabber().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_AIM == protocol) {
                contact.getOAIM().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_ICQ == protocol) {
                contact.getOICQ().add(imValue);
            }

        } else if (CommonDataKinds.Im.TYPE_CUSTOM == imType) {

            if (CommonDataKinds.Im.PROTOCOL_QQ == protocol) {
                contact.getCQQ().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK == protocol) {
                contact.getCGoogleTalk().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_SKYPE == protocol) {
                contact.getCSkype().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_YAHOO == protocol) {
                contact.getCYahoo().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_MSN == protocol) {
                contact.getCWindowLive().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_NETMEETING == protocol) {
                contact.getCCustomized().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_JABBER == protocol) {
                contact.getCJabber().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_AIM == protocol) {
                contact.getCAIM().add(imValue);
            } else if (CommonDataKinds.Im.PROTOCOL_ICQ == protocol) {
                contact.getCICQ().add(imValue);
            }

        }

    }

    /**
     * Stores data1 as the note without a validity check, so a later note row replaces an earlier
     * one; addNoteOperation filters empty values on restore.
     */
    private void setNoteByMimeType(Cursor cursor, VCardProtocol contact) {
        contact.setNote(cursor.getString(getColumnIndex(cursor, "data1")));
    }

    /**
     * Stores data1 as the nickname with the same overwrite behaviour as the note.
     */
    private void setNickNameByMimeType(Cursor cursor, VCardProtocol contact) {
        contact.setNickName(cursor.getString(getColumnIndex(cursor, "data1")));
    }

    /**
     * Reads company (data1) and title (data4), replacing invalid values with "" so both lists
     * always grow together. Rows whose organization type is not work, other or custom add nothing
     * to either list.
     */
    private void setOrganisationByMimeType(Cursor cursor, VCardProtocol contact) {
        int orgType = cursor.getInt(getColumnIndex(cursor, "data2"));

        String company = cursor.getString(getColumnIndex(cursor, "data1"));
        if (!StringUtil.isValid(company)) {
            company = "";
        }

        String jtitle = cursor.getString(getColumnIndex(cursor, "data4"));
        if (!StringUtil.isValid(jtitle)) {
            jtitle = "";
        }

        // Work, other and custom are handled identically; the type itself is not kept, which is
        // why restore writes every pair as TYPE_WORK.
        if (CommonDataKinds.Organization.TYPE_WORK == orgType) {
            contact.getCompany().add(company);
            contact.getJTitle().add(jtitle);
        } else if (CommonDataKinds.Organization.TYPE_OTHER == orgType) {
            contact.getCompany().add(company);
            contact.getJTitle().add(jtitle);
        } else if (CommonDataKinds.Organization.TYPE_CUSTOM == orgType) {
            contact.getCompany().add(company);
            contact.getJTitle().add(jtitle);
        }
    }

    /**
     * Files a website by type: home and homepage have their own lists, as does other, while blog,
     * FTP, work, custom and profile all go to the custom list. Invalid values and other types are
     * dropped.
     */
    private void setWebsiteByMimeType(Cursor cursor, VCardProtocol contact) {
        int type = cursor.getInt(getColumnIndex(cursor, "data2"));
        String website = cursor.getString(getColumnIndex(cursor, "data1"));
        if (StringUtil.isInvalid(website)) {
            return;
        }

        if (CommonDataKinds.Website.TYPE_BLOG == type) {
            contact.getCustomWebsite().add(website);
        } else if (CommonDataKinds.Website.TYPE_FTP == type) {
            contact.getCustomWebsite().add(website);
        } else if (CommonDataKinds.Website.TYPE_HOME == type) {
            contact.getHomeWebsite().add(website);
        } else if (CommonDataKinds.Website.TYPE_HOMEPAGE == type) {
            contact.getHomePageWebsite().add(website);
        } else if (CommonDataKinds.Website.TYPE_WORK == type) {
            contact.getCustomWebsite().add(website);
        } else if (CommonDataKinds.Website.TYPE_OTHER == type) {
            contact.getOtherWebsite().add(website);
        } else if (CommonDataKinds.Website.TYPE_CUSTOM == type) {
            contact.getCustomWebsite().add(website);
        } else if (CommonDataKinds.Website.TYPE_PROFILE == type) {
            contact.getCustomWebsite().add(website);
        }
    }

    /**
     * Appends the row's address to the list for its type (home, work, other or custom), using the
     * same six-slot layout addPostalOperation expects.
     */
    private void setPostalAddressByMineType(Cursor cursor, VCardProtocol contact) {
        int index = getColumnIndex(cursor, "data2");
        ContactUtils.SysLog(TAG, "--------------------------(" + index + ")--------------");

        // A missing type column, cached as -1, skips the row instead of reading an invalid index.
        if (index != -1) {
            int addrType = cursor.getInt(index);
            if (StructuredPostal.TYPE_HOME == addrType) {
                contact.getHomeAddr().add(getPostalAddress(cursor));
            } else if (StructuredPostal.TYPE_WORK == addrType) {
                contact.getWorkAddr().add(getPostalAddress(cursor));
            } else if (StructuredPostal.TYPE_OTHER == addrType) {
                contact.getOtherAddr().add(getPostalAddress(cursor));
            } else if (StructuredPostal.TYPE_CUSTOM == addrType) {
                contact.getCustomizedAddr().add(getPostalAddress(cursor));
            }
        }
    }

    /**
     * Packs a StructuredPostal row into six slots: 0 is "", then 1 state (data8), 2 country
     * (data10), 3 city (data7), 4 street (data4) and 5 zip (data9). Slots may hold null when the
     * column is empty.
     */
    private String[] getPostalAddress(Cursor cursor) {
        String result[] = new String[6];

        String street = cursor.getString(getColumnIndex(cursor, "data4"));
        String state = cursor.getString(getColumnIndex(cursor, "data8"));
        String city = cursor.getString(getColumnIndex(cursor, "data7"));
        String country = cursor.getString(getColumnIndex(cursor, "data10"));
        String zip = cursor.getString(getColumnIndex(cursor, "data9"));

        result[0] = "";
        result[1] = state;
        result[2] = country;
        result[3] = city;
        result[4] = street;
        result[5] = zip;

        return result;
    }

    /**
     * Reads every Data row ordered by contact id and groups the rebuilt contacts by account name.
     * Upload progress is reported once per new contact against the Contacts row count taken first.
     * The lock on this instance keeps two runs from sharing columnIndexMap at the same time.
     */
    protected Map<String, List<VCardProtocol>> getAllContacts() {
        Map<String, List<VCardProtocol>> contactList;

        // "-1" is not a real contact id, so the first row always starts a new contact.
        String lastContactID = "-1";
        synchronized (this) {
            contactList = new HashMap<String, List<VCardProtocol>>();
            // Clears cached indexes from any earlier cursor before this run's Data cursor is read.
            columnIndexMap.clear();

            Cursor contactCur = this.mResolver.query(
                    ContactsContract.Contacts.CONTENT_URI, null, null, null,
                    null);

            // The cursor is used only for its count, the denominator of the upload progress, and
            // is closed at once.
            int contactSize = contactCur.getCount();
            contactCur.close();
            int progress = 0;

            int dataSize = 0;
            VCardProtocol contactInfo = null;

            // Sorting by contact_id places all rows of one contact next to each other; the
            // grouping below depends on this order.
            Cursor contactDataCur = this.mResolver.query(this.CONTACT_DATA_URL, null, null, null, COLUMN_CONTACT_ID);

            try {
            dataSize = contactDataCur.getCount();

            if (contactDataCur.moveToFirst()) {
                String contactID;
                String accountType;
                String mimetype;
                // These two indexes are read directly rather than through the cache, since they
                // are used on every row.
                int columnIndex = contactDataCur.getColumnIndex("mimetype");
                int cIndex = contactDataCur.getColumnIndex(COLUMN_CONTACT_ID);

                // rows are sorted by contact id; a new id starts a new contact
                do {
                    mimetype = contactDataCur.getString(columnIndex);
                    contactID = contactDataCur.getInt(cIndex) + "";
                    // A change of id ends the previous contact and creates a new one, which is
                    // added to its account list immediately, before its fields are filled.
                    if (!contactID.equals(lastContactID)) {
                        contactInfo = new VCardProtocol();
                        // The account is whatever a freshly built VCardProtocol reports; when that
                        // is null, the contact is filed under DEFAULT_ADDRESS_BOOK_NAME.
                        accountType = contactInfo.getAccount();
                        if (accountType == null) {
                            accountType = DEFAULT_ADDRESS_BOOK_NAME;
                        }

                        Log.i(TAG, "==> account: " + accountType);

                        List<VCardProtocol> contactList2 = contactList.get(accountType);

                        if (contactList2 == null) {
                            contactList2 = new ArrayList<VCardProtocol>();
                            contactList.put(accountType, contactList2);
                        }

                        contactInfo.setAccount(accountType);
                        contactList2.add(contactInfo);
                        // Progress counts contacts, not rows. For example, 10 Data rows spread
                        // over 3 contacts report 1, 2 and 3 out of the contact count.
                        mContext.setUploadProcess(++progress, contactSize, 1);

                        lastContactID = contactID;
                    }
                    // Every row, including the first row of a new contact, is merged into the
                    // current contact by its mimetype.
                    setInfoByMimetype(contactDataCur, contactInfo, mimetype);

                } while (contactDataCur.moveToNext());

            }
            } finally {
                contactDataCur.close();
            }
        }

        return contactList;
    }


    /**
     * Returns the title of every contact group in provider order. Group ids are read only for
     * logging, and the cursor is closed in finally on every path.
     */
    public ArrayList<String> getContactGroups() {

        ArrayList<String> localGroupList = new ArrayList<String>();

        ContentResolver resolver = mResolver;

        String[] projection = new String[]{Groups.TITLE, Groups._ID};
        Cursor cursor = resolver.query(GROUPS_DATA_URL, projection, null, null,
                null);
        ContactUtils.SysLog("GetGroup item count-", ":" + cursor.getCount());

        try {
        // No groups gives an empty list rather than null.
        if (!cursor.moveToFirst())
            return localGroupList;

        do {
            int columnIndex = cursor.getColumnIndex(Groups.TITLE);
            int countIndex = cursor.getColumnIndex(Groups._ID);
            String groupname = cursor.getString(columnIndex);
            int id = cursor.getInt(countIndex);
            localGroupList.add(groupname);
            ContactUtils.SysLog("GetGroup item",
                    " : " + groupname + " id: " + countIndex + "ID :" + id);
        } while (cursor.moveToNext());
        return localGroupList;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the titles of the groups one raw contact belongs to. It first reads that contact's
     * GroupMembership rows from Data, then queries Groups for each membership's title, so a
     * contact in several groups costs one extra query per group.
     */
    public ArrayList<String> getUserGroups(int rawId) {
        ArrayList<String> localUserGroupList = new ArrayList<String>();
        ArrayList<String> localGroupList = localUserGroupList;

        ContentResolver resolver = mResolver;
        String dataType = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;
        String[] projection = new String[]{GroupMembership.GROUP_ROW_ID};
        // The mimetype and raw id are placed directly into the selection string rather than passed
        // as arguments.
        String selection = GroupMembership.MIMETYPE + "='" + dataType + "' AND " + GroupMembership.RAW_CONTACT_ID + " = " + rawId;
        Cursor groupMembershipCursor = resolver.query(Data.CONTENT_URI,
                projection, selection, null, null);

        try {
            // A null cursor or no membership rows both give an empty list.
            if (groupMembershipCursor == null)
                return localUserGroupList;
            if (!groupMembershipCursor.moveToFirst())
                return localUserGroupList;
            do {

                int groupMembershipColumn = groupMembershipCursor
                        .getColumnIndex(GroupMembership.GROUP_ROW_ID);
                int groupRowId = groupMembershipCursor.getInt(groupMembershipColumn);

                // One query per membership row. Its cursor is closed after each pass, while the
                // outer cursor is closed in finally.
                Cursor groupCursor = resolver.query(
                        Groups.CONTENT_URI,
                        new String[]{Groups.TITLE},
                        Groups._ID + "=" + groupRowId, null,
                        null);
                int groupColumn = groupCursor.getColumnIndex(Groups.TITLE);

                if (groupCursor.moveToFirst()) {
                    do {
                        String userGroupName = groupCursor.getString(groupColumn);
                        localUserGroupList.add(userGroupName);
                        ContactUtils.SysLog("GetUserGroup ",
                                " userGroupName: " + userGroupName + " groupColumn: " + groupColumn + "ID :" + groupRowId);
                    } while (groupCursor.moveToNext());
                }
                groupCursor.close();
            } while (groupMembershipCursor.moveToNext());
            // Both local names refer to the same list, so this returns the titles collected above.
            return localGroupList;
        } finally {
            if (groupMembershipCursor != null)
                groupMembershipCursor.close();
        }
    }

    /**
     * Queries the raw contact whose _id matches. It returns null for the id "-1" or when there is
     * no resolver. Otherwise it returns the cursor, which the caller must close.
     */
    public Cursor getRawContactById(String account_data_id) {
        Cursor cursor;
        // "-1" skips the query entirely and yields null.
        if (account_data_id.equals("-1")) cursor = null;
        else if (this.mResolver != null) {

            cursor = this.mResolver.query(this.RAW_CONTACT_URL,
                    null,
                    "_id = ?",
                    new String[]{
                            account_data_id}, null);

        } else {
            cursor = null;
        }

        // When a row exists the cursor is already positioned on it. An empty result is still
        // returned as a cursor, so callers must check its position themselves.
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        }
        return cursor;
    }

}
