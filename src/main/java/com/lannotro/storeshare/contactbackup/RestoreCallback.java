/*
 * Declares five callbacks for handing back a contact count, a deleted operation ID, a history
 * server response, a contact map or a timeout.
 */
package com.lannotro.storeshare.contactbackup;

import java.util.HashMap;

public interface RestoreCallback {

    public void returnRestoreUserContact(int userContacts);

    public void returnRestoreDeleteItem(String operationID);

    public void returnRestoreHistoryList(String serverResponse);

    public void returnRestoreBackupResponse(HashMap<String, String> userContactsHashMap);

    public void returnRestoreTimeout();
}
