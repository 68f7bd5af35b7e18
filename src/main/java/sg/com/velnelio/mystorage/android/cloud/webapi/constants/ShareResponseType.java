/*
 * Gives each share response detail level an integer code from 1 to 3; asInt maps null to BASIC,
 * code 1.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

/**
 * Share API response type.
 */
public enum ShareResponseType {

    BASIC(1),

    WITH_FILES(2),

    WITH_FILES_MEMBERS(3),

    ;

    private int type;

    private ShareResponseType(int type) {
        this.type = type;
    }

    public static int asInt(ShareResponseType value) {
        return (value != null ? value : BASIC).type;
    }
}
