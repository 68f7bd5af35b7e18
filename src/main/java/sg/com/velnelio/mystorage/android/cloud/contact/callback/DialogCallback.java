/*
 * Callback for a finished contact backup and for upload progress, reported as counts or as a
 * percent, plus an int tag.
 */
package sg.com.velnelio.mystorage.android.cloud.contact.callback;

import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactBackupResponse;

public interface DialogCallback {

    void onBackupFinished(ContactBackupResponse contactBackupResponse);

    void returnUploadProcess(int current, int total, int tag);

    void returnRestoreUploadProcess(int percent, int total, int tag);
}
