/*
 * Maps one public link from JSON: link_id and link_key are bound by SerializedName, title matches
 * by name and shared_time goes into sharedTime. Only selected can be changed after parsing.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A public link.
 */
public class LinkResponse<T> implements Serializable {

    @Expose
    @SerializedName("link_id")
    private long linkId;

    @Expose
    @SerializedName("link_key")
    private String linkCode;

    @Expose
    private String title;

    /**
     * Epoch seconds as text.
     */
    @Expose
    @SerializedName("shared_time")
    private String sharedTime;

    /**
     * Not marked Expose, so a Gson limited to exposed fields leaves it out; it holds local
     * selection state set through setSelected.
     */
    private boolean selected;

    public long getLinkId() {
        return linkId;
    }

    public String getLinkCode() {
        return linkCode;
    }

    public String getTitle() {
        return title;
    }

    public String getSharedTime() {
        return sharedTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
