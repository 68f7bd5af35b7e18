/*
 * Callback that receives a contact backup result, a contact count and a contact record response,
 * each passed as a single argument.
 */
package sg.com.velnelio.mystorage.android.cloud.contact.callback;

import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactBackupResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactRecordResponse;

public interface ContextCallback {

    void onGetBackupResponse(ContactBackupResponse contactBackupResponse);

    void onGetContact(int contactSize);

    void onGetContactRecord(ContactRecordResponse contactRecordResponse);
}
