package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SharePermission;

/**
 * A member of a private share: a user name and a SharePermission code.
 */
public class ShareMember implements Serializable {

    @Expose
    @SerializedName("user_name")
    private String userName;

    @Expose
    private int permission;

    /**
     * Selection state of the member's row on the share screens; not sent.
     */
    public transient boolean selected;

    public ShareMember(String userName, SharePermission permission) {
        this.userName = userName;
        this.permission = SharePermission.asInt(permission);
    }

    public String getUserName() {
        return userName;
    }

    public SharePermission getPermission() {
        return SharePermission.getSharePermission(permission);
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return "ShareMember{userName='" + userName + "', permission=" + permission + '}';
    }
}
