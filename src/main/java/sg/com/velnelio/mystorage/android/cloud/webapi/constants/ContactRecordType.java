/*
 * Pairs each contact record kind with an integer code and converts both ways, with BACKUP as the
 * fallback.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

public enum ContactRecordType {

    BACKUP(0), BACKUP_FROM_RESTORE(1), RESTORE(2);

    private int type;

    ContactRecordType(int type) {
        this.type = type;
    }

    public static int asInt(ContactRecordType type) {
        return (type == null ? BACKUP : type).type;
    }

    /**
     * Linear scan over values(); for example 2 gives RESTORE, and 7, which no constant holds,
     * gives BACKUP.
     */
    public static ContactRecordType getContactRecordType(int type) {
        for (ContactRecordType instance : values()) {
            if (instance.type == type) {
                return instance;
            }
        }
        return BACKUP;
    }
}
