/*
 * Pairs a year label with a URL, both held as strings and replaceable through setters; the year is
 * never parsed, so any text is accepted.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

public class HomeStorageYearFileInfo {
    private String year;
    private String yearUrl;

    public HomeStorageYearFileInfo(String year, String yearUrl) {
        this.year = year;
        this.yearUrl = yearUrl;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYearUrl() {
        return yearUrl;
    }

    public void setYearUrl(String yearUrl) {
        this.yearUrl = yearUrl;
    }
}
