/*
 * Holds one share record that Gson fills from a web API reply, with the shared item typed as T and
 * each member typed as E, so one class serves several payload shapes. The permission code is
 * stored as the raw int from the JSON. getSharePermission turns it into a SharePermission, and the
 * two static ints give the codes for read-only and read-write to compare with getPermission. The
 * selected flag carries no @Expose, so a Gson built to require @Expose leaves it out of the JSON.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SharePermission;

public class ShareResponse<T, E> implements Serializable {
    /**
     * Computed once at class load from SharePermission; these are not final, so an assignment
     * anywhere changes the value every caller sees.
     */
    public static int PERMISSION_READ_ONLY = SharePermission.asInt(SharePermission.READ);
    public static int PERMISSION_READ_WRITE = SharePermission.asInt(SharePermission.READ_WRITE);

    @Expose
    private long id;

    public SharePermission getSharePermission() {
        // Decodes the stored int on each call, so a later setPermission shows up at once.
        return SharePermission.getSharePermission(permission);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Expose
    private String title;

    @Expose
    @SerializedName("owner_id")
    private String userId;

    @Expose
    @SerializedName("owner_name")
    private String ownerName;

    @Expose
    @SerializedName("permission")
    private int permission;

    @Expose
    @SerializedName("shared_time")
    private String sharedTime;

    /**
     * Java serialization of a ShareResponse succeeds only when the runtime file and member objects
     * are Serializable as well.
     */
    @Expose
    @SerializedName("file")
    private T file;

    @Expose
    @SerializedName("members")
    private List<E> memberList;

    /**
     * Not transient, so Java serialization keeps it even though the JSON does not.
     */
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getSharedTime() {
        return sharedTime;
    }

    public void setSharedTime(String sharedTime) {
        this.sharedTime = sharedTime;
    }

    public T getFile() {
        return file;
    }

    public void setFile(T file) {
        this.file = file;
    }

    public List<E> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<E> memberList) {
        this.memberList = memberList;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "ShareResponse{" +
            "id=" + id +
            ", title='" + title + '\'' +
            ", userId='" + userId + '\'' +
            ", ownerName='" + ownerName + '\'' +
            ", permission=" + permission +
            ", sharedTime='" + sharedTime + '\'' +
            ", file=" + file +
            ", memberList=" + memberList +
            ", selected=" + selected +
            '}';
    }
}
