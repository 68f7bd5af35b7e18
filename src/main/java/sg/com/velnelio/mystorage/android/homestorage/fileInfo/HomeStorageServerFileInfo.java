/*
 * Carries a server entry's title, URL and bookmark as plain strings, with a getter and setter for
 * each and no validation.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

public class HomeStorageServerFileInfo {
    private String serverTitle;
    private String serverUrl;
    private String serverBookmark;

    /**
     * Unlike the renderer entry, the URL comes before the bookmark here; both are Strings, so a
     * swapped call still compiles.
     */
    public HomeStorageServerFileInfo(String serverTitle, String serverUrl, String serverBookmark) {
        this.serverTitle = serverTitle;
        this.serverUrl = serverUrl;
        this.serverBookmark = serverBookmark;
    }

    public String getServerTitle() {
        return serverTitle;
    }

    public void setServerTitle(String serverTitle) {this.serverTitle = serverTitle;}

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {this.serverUrl = serverUrl;}

    public String getServerBookmark() {
        return serverBookmark;
    }

    public void setServerBookmark(String serverBookmark) {this.serverBookmark = serverBookmark;}

}
