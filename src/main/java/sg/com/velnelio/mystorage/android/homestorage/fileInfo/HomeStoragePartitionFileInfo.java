/*
 * Describes one storage partition as a numeric id, a name, a total and a used size, a URL and a
 * status string, each with a plain getter and setter.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

public class HomeStoragePartitionFileInfo {
    private long partitionFileId;
    private String partitionName;
    /**
     * Sizes are int, so each is capped at Integer.MAX_VALUE in whatever unit the caller supplies,
     * and the class never compares used against total.
     */
    private int partitionTotalSize;
    private int partitionUsedSize;
    private String partitionUrl;
    private String partitionStatus;

    /**
     * Every value is taken as given, with no range or null checks.
     */
    public HomeStoragePartitionFileInfo(long partitionFileId, String partitionName, int partitionTotalSize, int partitionUsedSize, String partitionUrl, String partitionStatus) {
        this.partitionFileId = partitionFileId;
        this.partitionName = partitionName;
        this.partitionTotalSize = partitionTotalSize;
        this.partitionUsedSize = partitionUsedSize;
        this.partitionUrl = partitionUrl;
        this.partitionStatus = partitionStatus;
    }

    /**
     * Leaves the id and both sizes at 0 and the name, URL and status null until the setters fill
     * them, so a reader cannot tell an unset size from a real zero.
     */
    public HomeStoragePartitionFileInfo(){}

    public long getPartitionFileId() {
        return partitionFileId;
    }

    public void setPartitionFileId(long partitionFileId) {
        this.partitionFileId = partitionFileId;
    }

    public String getPartitionName() {
        return partitionName;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }

    public int getPartitionTotalSize() {
        return partitionTotalSize;
    }

    public void setPartitionTotalSize(int partitionTotalSize) {
        this.partitionTotalSize = partitionTotalSize;
    }

    public int getPartitionUsedSize() {
        return partitionUsedSize;
    }

    public void setPartitionUsedSize(int partitionUsedSize) {
        this.partitionUsedSize = partitionUsedSize;
    }

    public String getPartitionUrl() {
        return partitionUrl;
    }

    public void setPartitionUrl(String partitionUrl) {
        this.partitionUrl = partitionUrl;
    }

    public String getPartitionStatus() {
        return partitionStatus;
    }

    public void setPartitionStatus(String partitionStatus) {
        this.partitionStatus = partitionStatus;
    }
}
