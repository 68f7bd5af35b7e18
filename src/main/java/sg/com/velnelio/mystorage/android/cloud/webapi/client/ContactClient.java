package sg.com.velnelio.mystorage.android.cloud.webapi.client;

import com.google.gson.reflect.TypeToken;
import com.lannotro.storeshare.upgrade.http.HttpParams;

import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.util.JSONUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ContactRecordType;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ContactSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SNCAPI;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpClientHandler;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpHeaders;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpMethod;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.AddressBookItem;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactBackupResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactHistoryResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactRecordResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactRestoreResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.VCardProtocol;

/**
 * Backups of the device's contacts in the cloud: back up, history, restore, delete.
 */
public class ContactClient {

    private HttpClientHandler client;

    private HttpHeaders headers;

    public ContactClient(String serverUrl, String userAgent, String token) {
        this.client = new HttpClientHandler(serverUrl, token);
        this.headers = SNCClient.getHeaders(userAgent, token);
    }

    /**
     * How many backups and restores the account has, and when the latest backup was made.
     */
    public ContactRecordResponse getBackupRecord() {
        return JSONUtil.deSerialize(
                client.request(HttpMethod.GET, SNCAPI.CONTACT_HISTORY_INFO, headers, null).getStream(),
                ContactRecordResponse.class);
    }

    /**
     * @param model the device, sent as device
     * @param total the number of contacts in all the address books
     */
    public ContactBackupResponse backupContacts(List<AddressBookItem<VCardProtocol>> addressBooks, String model,
                                                String osName, String osVersion, ContactRecordType type, int total) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_ADDRESS_BOOKS, JSONUtil.serialize(addressBooks,
                new TypeToken<List<AddressBookItem<VCardProtocol>>>() { }.getType()));
        params.putParam(SNCAPI.KEYS.KEY_DEVICE, model);
        params.putParam(SNCAPI.KEYS.KEY_OS_NAME, osName);
        params.putParam(SNCAPI.KEYS.KEY_OS_VERSION, osVersion);
        params.putParam(SNCAPI.KEYS.KEY_TYPE, ContactRecordType.asInt(type));
        params.putParam(SNCAPI.KEYS.KEY_TOTAL, total);
        return JSONUtil.deSerialize(client.request(HttpMethod.POST, SNCAPI.CONTACT_BACKUP, headers, params).getStream(),
                ContactBackupResponse.class);
    }

    /**
     * The backups and restores; offset and length -1 give all of them.
     */
    public List<ContactHistoryResponse> listBackupHistory(ContactSortField sortField, SortType sortType, int offset,
                                                          int length) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_SORT_FIELD, ContactSortField.asString(sortField));
        params.putParam(SNCAPI.KEYS.KEY_SORT_TYPE, SortType.asString(sortType));
        params.putParam(SNCAPI.KEYS.KEY_OFFSET, offset);
        params.putParam(SNCAPI.KEYS.KEY_LENGTH, length);
        return JSONUtil.deSerialize(
                client.request(HttpMethod.GET, SNCAPI.CONTACT_LIST_HISTORY, headers, params).getStream(),
                new TypeToken<List<ContactHistoryResponse>>() { }.getType());
    }

    public void deleteBackup(long[] recordIds) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_ID, recordIds);
        client.requestWithoutResponse(HttpMethod.POST, SNCAPI.CONTACT_BACKUP_DELETE, headers, params);
    }

    /**
     * The address books of a backup; the server keeps a restore record of it.
     */
    public ContactRestoreResponse<AddressBookItem<VCardProtocol>> restoreContacts(long recordId) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_ID, recordId);
        return JSONUtil.deSerialize(client.request(HttpMethod.POST, SNCAPI.CONTACT_RESTORE, headers, params).getStream(),
                new TypeToken<ContactRestoreResponse<AddressBookItem<VCardProtocol>>>() { }.getType());
    }
}
