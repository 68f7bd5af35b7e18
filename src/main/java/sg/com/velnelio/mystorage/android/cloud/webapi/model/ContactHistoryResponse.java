package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A row of the backup history: a backup, or a restore (type 2) with the time it was made.
 */
public class ContactHistoryResponse extends ContactBackupResponse {

    @Expose
    @SerializedName("restore_time")
    private String restoreTime;

    /**
     * yyyyMMddHHmmss; null for a backup.
     */
    public String getRestoreTime() {
        return restoreTime;
    }

    @Override
    public String toString() {
        return super.toString() + "{restoreTime='" + restoreTime + "'}";
    }
}
