/*
 * Carries a newly made link's numeric id and key, which Gson fills from the link_id and link_key
 * JSON fields; both have getters only.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreateLinkResponse implements Serializable {

    @Expose
    @SerializedName("link_id")
    private long linkId;

    @Expose
    @SerializedName("link_key")
    private String linkCode;

    public long getLinkId() {
        return linkId;
    }

    public String getLinkCode() {
        return linkCode;
    }
}
