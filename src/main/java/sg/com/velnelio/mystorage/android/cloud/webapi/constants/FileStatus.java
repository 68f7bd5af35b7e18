/*
 * Converts between file states and integer codes; any code not listed, such as 3, reads back as
 * NORMAL.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.constants;

public enum  FileStatus {

    NORMAL(0), SHARE_TO(1), OTHER_SHARED(2), DELETED(9);

    private int fileStatus;

    FileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    /**
     * Needs a non-null argument, since there is no fallback here as there is in getFileStatus.
     */
    public static int asInt(FileStatus fileStatus) {
        return fileStatus.fileStatus;
    }

    public static FileStatus getFileStatus(int status) {
        for (FileStatus fileStatus : values()) {
            if (fileStatus.fileStatus == status) {
                return fileStatus;
            }
        }
        return NORMAL;
    }
}
