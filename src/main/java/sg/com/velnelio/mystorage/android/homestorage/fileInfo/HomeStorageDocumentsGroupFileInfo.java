package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

/**
 * One document group of the device (documents of one kind) with the number of files in it.
 */
public class HomeStorageDocumentsGroupFileInfo {
    private String id;
    private String name;
    private int totalCount;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
