package com.lannotro.storeshare.datamodel;

/**
 * One file of the upload queue (a row of the uploadfile table). A record made with a type is a
 * title row of the upload list.
 */
public class FileUploadRecord {
    private String type;
    private String name;
    private String path;
    private String destDirId;
    private long size;
    private boolean uploaded;
    private boolean uploadStatus;
    private boolean uploading;
    private long ctime;

    public FileUploadRecord() {
    }

    public FileUploadRecord(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDestDirId() {
        return destDirId;
    }

    public void setDestDirId(String destDirId) {
        this.destDirId = destDirId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** The upload has ended (well or not). */
    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /** The upload that ended went well. */
    public boolean isUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(boolean uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }
}
