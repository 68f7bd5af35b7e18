package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The address books of a backup, sent back to be restored.
 */
public class ContactRestoreResponse<T> implements Serializable {

    @Expose
    @SerializedName("address_books")
    private List<T> addressBooks;

    @Expose
    @SerializedName("restore_time")
    private String restoreTime;

    public List<T> getAddressBooks() {
        return addressBooks;
    }

    /**
     * yyyyMMddHHmmss.
     */
    public String getRestoreTime() {
        return restoreTime;
    }

    @Override
    public String toString() {
        return "ContactRestoreResponse{addressBooks=" + addressBooks + ", restoreTime='" + restoreTime + "'}";
    }
}
