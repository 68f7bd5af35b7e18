package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

/**
 * One record of the download history: a file of the device saved on the phone.
 * Download status 0: failed, 1: succeeded.
 */
public class HomeStorageDocumentsDownloadFileInfo {
    private String fileName;
    private String filePath;
    private long fileSize;
    private String fileExtension;
    private String fileModifiedTime;
    private int downloadStatus;

    /**
     * @param filePath path of the file on the device; it keys the record
     * @param fileModifiedTime modification time of the file in seconds, as a string
     */
    public HomeStorageDocumentsDownloadFileInfo(String fileName, String filePath, long fileSize, String fileExtension,
                                                String fileModifiedTime, int downloadStatus) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileExtension = fileExtension;
        this.fileModifiedTime = fileModifiedTime;
        this.downloadStatus = downloadStatus;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getFileModifiedTime() {
        return fileModifiedTime;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
