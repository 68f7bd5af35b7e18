/*
 * Maps the two share permission levels to the integer codes 1 and 2, and back again.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

/**
 * Share API permission.
 */
public enum SharePermission {

    READ(1),

    READ_WRITE(2),
    ;

    private int permission;

    private SharePermission(int type) {
        this.permission = type;
    }

    public static int asInt(SharePermission value) {
        // A null value counts as READ, so asInt(null) returns 1.
        return (value != null ? value : READ).permission;
    }
    public static SharePermission getSharePermission(int permission) {
        for (SharePermission s : SharePermission.values()) {
            if (s.permission == permission) {
                return s;
            }
        }
        // Any unmatched code, such as 0 or 7, also gives READ.
        return READ;
    }
}
