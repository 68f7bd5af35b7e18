package sg.com.velnelio.mystorage.android.cloud.contact;

/**
 * What the contact screens ask of ContactService through its binder: back up the device contacts,
 * restore a backup (with or without backing up the current contacts first), and list or delete
 * the backup history.
 */
public interface IContactServiceInterface {

    void startSysContact();

    void startRestoreSysContact(String restoreItemId);

    int getSysContactStatus();

    void getBackupHistory();

    void deleteBackupItem(long[] itemID);

    void restoreContact(String restoreId);
}
