/*
 * Groups the videos filed under one title index as parallel per-video lists of thumbnail, title,
 * size, duration, play URL, bookmark and selected flag, together with the index label and a child
 * count held as a string. Lists are kept and returned by reference, never copied. A caller that
 * mutates a list from a getter, for instance by setting a selected entry to true, changes this
 * object's state directly.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

import java.util.List;

public class HomeStorageVideoGroupFileInfo {
    private String titleIndex;
    /**
     * A string, not an int; it is neither derived from nor checked against any list's size.
     */
    private String titleIndexChildCount;
    private List<String> thumbnailUrlList;
    private List<String> videoTitleList;
    private List<String> videoSizeList;
    private List<String> videoDurationList;
    private List<String> videoPlayUrlList;
    private List<String> videoBookmarkList;
    /**
     * Boxed Booleans, so an entry may be null, and unboxing it would throw NullPointerException.
     */
    private List<Boolean> videoSelectedList;

    /**
     * No checks on nulls or lengths. If videoTitleList has 5 entries and videoSizeList has 4,
     * reading index 4 from both throws IndexOutOfBoundsException on the size list, so callers that
     * walk the lists together need them aligned.
     */
    public HomeStorageVideoGroupFileInfo(String titleIndex, String titleIndexChildCount, List<String> thumbnailUrlList,
                                         List<String> videoTitleList, List<String> videoSizeList, List<String> videoDurationList,
                                         List<String> videoPlayUrlList, List<String> videoBookmarkList, List<Boolean> videoSelectedList) {
        this.titleIndex = titleIndex;
        this.titleIndexChildCount = titleIndexChildCount;
        this.thumbnailUrlList = thumbnailUrlList;
        this.videoTitleList = videoTitleList;
        this.videoSizeList = videoSizeList;
        this.videoDurationList = videoDurationList;
        this.videoPlayUrlList = videoPlayUrlList;
        this.videoBookmarkList = videoBookmarkList;
        this.videoSelectedList = videoSelectedList;
    }

    public void setTitleIndex(String titleIndex) {
        this.titleIndex = titleIndex;
    }

    public String getTitleIndex() {
        return titleIndex;
    }

    public String getTitleIndexChildCount() {
        return titleIndexChildCount;
    }

    public void setTitleIndexChildCount(String titleIndexChildCount) {
        this.titleIndexChildCount = titleIndexChildCount;
    }

    public void setThumbnailUrlList(List<String> thumbnailUrlList) {
        this.thumbnailUrlList = thumbnailUrlList;
    }

    public List<String> getThumbnailUrlList() {
        return thumbnailUrlList;
    }

    public void setVideoTitleList(List<String> videoTitleList) {
        this.videoTitleList = videoTitleList;
    }

    public List<String> getVideoTitleList() {
        return videoTitleList;
    }

    public List<String> getVideoSizeList() {
        return videoSizeList;
    }

    public void setVideoSizeList(List<String> videoSizeList) {
        this.videoSizeList = videoSizeList;
    }

    public void setVideoDurationList(List<String> videoDurationList) {
        this.videoDurationList = videoDurationList;
    }

    public List<String> getVideoDurationList() {
        return videoDurationList;
    }

    public void setVideoPlayUrlList(List<String> videoPlayUrlList) {
        this.videoPlayUrlList = videoPlayUrlList;
    }

    public List<String> getVideoPlayUrlList() {
        return videoPlayUrlList;
    }

    public List<String> getVideoBookmarkList() {
        return videoBookmarkList;
    }

    public void setVideoBookmarkList(List<String> videoBookmarkList) {
        this.videoBookmarkList = videoBookmarkList;
    }

    public List<Boolean> getVideoSelectedList() {
        return videoSelectedList;
    }

    /**
     * Replacing one list here leaves the others untouched, so index pairing holds only if the new
     * list matches the existing ones in length.
     */
    public void setVideoSelectedList(List<Boolean> videoSelectedList) {
        this.videoSelectedList = videoSelectedList;
    }
}
