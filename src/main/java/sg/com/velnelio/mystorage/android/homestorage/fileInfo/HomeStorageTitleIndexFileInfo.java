/*
 * Holds one title-index entry, made of a label, a URL and a child count, all as strings with plain
 * setters and getters.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

public class HomeStorageTitleIndexFileInfo {
    private String titleIndex;
    private String url;
    /**
     * Stored as text; nothing here parses it or checks that it is a number.
     */
    private String childCount;

    public HomeStorageTitleIndexFileInfo(String titleIndex, String url, String childCount) {
        this.titleIndex = titleIndex;
        this.url = url;
        this.childCount = childCount;
    }

    public void setTitleIndex(String titleIndex) {
        this.titleIndex = titleIndex;
    }

    public String getTitleIndex() {
        return titleIndex;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setChildCount(String childCount) {
        this.childCount = childCount;
    }

    public String getChildCount() {
        return childCount;
    }
}
