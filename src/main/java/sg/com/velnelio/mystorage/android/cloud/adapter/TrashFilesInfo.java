package sg.com.velnelio.mystorage.android.cloud.adapter;

/**
 * A file or folder in the cloud trash, as /2/trash/list lists it (times in seconds).
 */
public class TrashFilesInfo {
    private long id;
    private String name;
    private int type;
    private int sharedFile;
    private int favorite;
    private int status;
    private long parentFolderId;
    private long deletedTime;
    private long favoriteTime;
    private long creationTime;
    private long size;
    private String extName;
    private String mediaType;
    private String hash;
    private String category;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getDeletedTime() {
        return deletedTime;
    }

    public long getSize() {
        return size;
    }

    public String getExtName() {
        return extName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSharedFile(int sharedFile) {
        this.sharedFile = sharedFile;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setParentFolderId(long parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public void setDeletedTime(long deletedTime) {
        this.deletedTime = deletedTime;
    }

    public void setFavoriteTime(long favoriteTime) {
        this.favoriteTime = favoriteTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
