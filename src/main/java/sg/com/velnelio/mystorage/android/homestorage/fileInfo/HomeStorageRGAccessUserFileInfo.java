/*
 * Plain holder for a user's id and name, set and read through setters and getters with no checks;
 * fields left unset stay 0 and null.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

/**
 * A user of the service: id and name.
 */
public class HomeStorageRGAccessUserFileInfo {
    private long userId;
    private String userName;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
