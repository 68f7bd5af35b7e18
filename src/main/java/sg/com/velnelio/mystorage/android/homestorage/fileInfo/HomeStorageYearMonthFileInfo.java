package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

/**
 * One month of the photo dates with the url of its photos. The child counts are kept as strings.
 */
public class HomeStorageYearMonthFileInfo {
    private String yearMonth;
    private String url;
    private String childCount;
    private String yearChildCount;

    public HomeStorageYearMonthFileInfo(String yearMonth, String url, String childCount) {
        this.yearMonth = yearMonth;
        this.url = url;
        this.childCount = childCount;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    public String getUrl() {
        return url;
    }

    public String getChildCount() {
        return childCount;
    }

    public String getYearChildCount() {
        return yearChildCount;
    }

    public void setYearChildCount(String yearChildCount) {
        this.yearChildCount = yearChildCount;
    }
}
