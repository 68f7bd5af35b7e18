/*
 * Carries storage usage figures that Gson reads from a web API reply: space available, space used,
 * space used by trash, and the quota. Each figure is kept as the String the server sent, so
 * callers must parse it before doing arithmetic. The quota field has no @SerializedName, so its
 * JSON key is the field name itself.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserUsageResponse implements Serializable {
    @Expose
    @SerializedName("space_available")
    private String spaceAvailable;

    @Expose
    @SerializedName("space_used")
    private String spaceUsed;

    @Expose
    @SerializedName("space_used_trash")
    private String spaceUsedTrash;

    @Expose
    private String quota;

    public String getSpaceAvailable() {
        return spaceAvailable;
    }

    public void setSpaceAvailable(String spaceAvailable) {
        this.spaceAvailable = spaceAvailable;
    }

    public String getSpaceUsed() {
        return spaceUsed;
    }

    public void setSpaceUsed(String spaceUsed) {
        this.spaceUsed = spaceUsed;
    }

    public String getSpaceUsedTrash() {
        return spaceUsedTrash;
    }

    public void setSpaceUsedTrash(String spaceUsedTrash) {
        this.spaceUsedTrash = spaceUsedTrash;
    }

    public String getQuota() {
        return quota;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }
}
