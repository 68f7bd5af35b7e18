package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

/**
 * One artist of the media server with the url of its tracks. The child count is kept as a string.
 */
public class HomeStorageArtistFileInfo {
    private String artist;
    private String url;
    private String childCount;

    public HomeStorageArtistFileInfo(String artist, String url, String childCount) {
        this.artist = artist;
        this.url = url;
        this.childCount = childCount;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getChildCount() {
        return childCount;
    }
}
