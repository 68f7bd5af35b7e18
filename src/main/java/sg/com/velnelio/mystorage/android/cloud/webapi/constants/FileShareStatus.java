/*
 * Converts between file share states and their integer codes; unknown codes read back as
 * NOT_SHARE.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

public enum  FileShareStatus {

    NOT_SHARE(0), FILE_SHARED(1), PARENT_SHARED(2), CHILD_SHARED(3);

    private int fileShareStatus;

    FileShareStatus(int fileShareStatus) {
        this.fileShareStatus = fileShareStatus;
    }

    /**
     * The argument must be non-null, since its field is read directly with no fallback.
     */
    public static int asInt(FileShareStatus fileShareStatus) {
        return fileShareStatus.fileShareStatus;
    }

    /**
     * For example 3 gives CHILD_SHARED, and 5, which no constant holds, gives NOT_SHARE.
     */
    public static FileShareStatus getFileShareStatus(int status) {
        for (FileShareStatus fileShareStatus : values()) {
            if (fileShareStatus.fileShareStatus == status) {
                return fileShareStatus;
            }
        }
        return NOT_SHARE;
    }
}
