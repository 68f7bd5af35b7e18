/*
 * Holds one entry of the device's file list as plain fields set and read through paired setters
 * and getters; nothing is validated or derived, so a field never set keeps its default of 0 or
 * null.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

/**
 * One file or folder of the device's file list. Type 0 is a folder; the modified time is the
 * epoch seconds as a string.
 */
public class HomeStorageFilesFileInfo {
    private long id;
    private String name;
    private long size;
    private String extension;
    /**
     * No method here reads the type, so a folder test is the caller's own comparison with 0.
     */
    private int type;
    private String path;
    private long parentId;
    /**
     * Kept as text, so any parse to a number or date happens in the caller; a value never set
     * stays null.
     */
    private String modifiedTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
