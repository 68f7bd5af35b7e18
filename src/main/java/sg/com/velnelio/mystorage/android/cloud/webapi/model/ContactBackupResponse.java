package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A contact backup record: type is a ContactRecordType code, backup_time is yyyyMMddHHmmss.
 */
public class ContactBackupResponse implements Serializable {

    @Expose
    private long id;

    @Expose
    private int type;

    @Expose
    private String device;

    @Expose
    @SerializedName("os_name")
    private String osName;

    @Expose
    @SerializedName("os_version")
    private String osVersion;

    @Expose
    @SerializedName("backup_time")
    private String backupTime;

    @Expose
    private int total;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getDevice() {
        return device;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getBackupTime() {
        return backupTime;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
            "id=" + id +
            ", type=" + type +
            ", device='" + device + '\'' +
            ", osName='" + osName + '\'' +
            ", osVersion='" + osVersion + '\'' +
            ", backupTime='" + backupTime + '\'' +
            ", total=" + total +
            '}';
    }
}
