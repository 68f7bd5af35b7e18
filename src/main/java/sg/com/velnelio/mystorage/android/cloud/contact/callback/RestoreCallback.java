/*
 * Callback that delivers restore-side results: an int user contact value, a backup response, the
 * list of history entries, a timeout notice and whether deleting an item succeeded.
 */
package sg.com.velnelio.mystorage.android.cloud.contact.callback;

import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactBackupResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactHistoryResponse;

public interface RestoreCallback {

    void returnRestoreUserContact(int usercontact);

    void returnRestoreBackupResponse(ContactBackupResponse contactBackupResponse);

    void returnRestoreHistoryList(List<ContactHistoryResponse> contactHistoryResponse);

    void returnRestoreTimeout();

    void returnRestoreDeleteItem(boolean successful);
}
