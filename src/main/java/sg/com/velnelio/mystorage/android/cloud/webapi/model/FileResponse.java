/*
 * Maps one cloud file or folder entry from JSON through Gson. SerializedName binds the snake_case
 * keys media_type, parent_folder_id and modified_time, and the other exposed fields match their
 * keys by name. The int fields type and favorite are read as booleans through isDirectory and
 * isFavorite. The selected flag is local state that Gson never fills from the answer. Being
 * Serializable lets whole entries go through Java serialization, selected included.
 */
package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A cloud file or folder as the file API answers it.
 */
public class FileResponse implements Serializable {
    /**
     * Values of the type field.
     */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_FILE = 1;

    @Expose
    private long id;

    @Expose
    private String name;

    @Expose
    private String path;

    @Expose
    private int type;

    @Expose
    private long size;

    @Expose
    private String hash;

    @Expose
    @SerializedName("media_type")
    private String mediaType;

    @Expose
    @SerializedName("parent_folder_id")
    private long parentFolderId;

    /**
     * Epoch seconds as text.
     */
    @Expose
    @SerializedName("modified_time")
    private String modifiedTime;

    @Expose
    private int favorite;

    /**
     * Lacks Expose, so a Gson limited to exposed fields neither reads nor writes it; it is not
     * transient, so Java serialization still keeps it.
     */
    private boolean selected;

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only type 0 counts as a folder: 1 and any unexpected value are treated as files.
     */
    public boolean isDirectory() {
        return type == TYPE_FOLDER;
    }

    public long getSize() {
        return size;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public long getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(long parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    /**
     * Only the value 1 means favorite; 0 or any other number gives false.
     */
    public boolean isFavorite() {
        return favorite == 1;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Leaves out hash, mediaType, favorite and selected.
        return "FileResponse{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", path='" + path + '\'' +
            ", type=" + type +
            ", size=" + size +
            ", parentFolderId=" + parentFolderId +
            ", modifiedTime='" + modifiedTime + '\'' +
            '}';
    }
}
