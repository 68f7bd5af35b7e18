/*
 * Carries a renderer entry's title, bookmark and URL as plain strings, set by the constructor and
 * replaceable through setters, with no validation of any value.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

public class HomeStorageRendererFileInfo {
    private String rendererTitle;
    private String rendererBookmark;
    private String rendererUrl;

    /**
     * Argument order is title, bookmark, URL; all three are Strings, so swapped arguments still
     * compile.
     */
    public HomeStorageRendererFileInfo(String rendererTitle, String rendererBookmark, String rendererUrl) {
        this.rendererTitle = rendererTitle;
        this.rendererBookmark = rendererBookmark;
        this.rendererUrl = rendererUrl;
    }

    public String getRendererTitle() {
        return rendererTitle;
    }

    public void setRendererTitle(String rendererTitle) {this.rendererTitle = rendererTitle;}

    public String getRendererBookmark() {
        return rendererBookmark;
    }

    public void setRendererBookmark(String rendererBookmark) {
        this.rendererBookmark = rendererBookmark;
    }

    public String getRendererUrl() {
        return rendererUrl;
    }

    public void setRendererUrl(String rendererUrl) {this.rendererUrl = rendererUrl;}
}
