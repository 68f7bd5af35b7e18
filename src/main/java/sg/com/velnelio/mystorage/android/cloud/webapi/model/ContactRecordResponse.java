package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Counts of the account's contact backups and restores, and the time (yyyyMMddHHmmss, "" if none) of the latest
 * backup.
 */
public class ContactRecordResponse implements Serializable {

    @Expose
    private int backups;

    @Expose
    private int restores;

    @Expose
    private String latest;

    public int getBackups() {
        return backups;
    }

    public int getRestores() {
        return restores;
    }

    public String getLatest() {
        return latest;
    }

    @Override
    public String toString() {
        return "ContactRecordResponse{backups=" + backups + ", restores=" + restores + ", latest='" + latest + "'}";
    }
}
