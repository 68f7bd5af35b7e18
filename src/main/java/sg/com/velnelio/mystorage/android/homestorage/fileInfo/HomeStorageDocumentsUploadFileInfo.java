package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

/**
 * One record of the upload history: a file of the phone sent to the device.
 * Upload status 0: failed, 1: succeeded.
 */
public class HomeStorageDocumentsUploadFileInfo {
    private String fileName;
    private String filePath;
    private long fileSize;
    private String fileExtension;
    private long uploadTime;
    private int uploadStatus;

    /**
     * @param filePath local path of the file; it keys the record
     * @param uploadTime time of the upload in milliseconds
     */
    public HomeStorageDocumentsUploadFileInfo(String fileName, String filePath, long fileSize, String fileExtension,
                                              long uploadTime, int uploadStatus) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileExtension = fileExtension;
        this.uploadTime = uploadTime;
        this.uploadStatus = uploadStatus;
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

    public long getUploadTime() {
        return uploadTime;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
