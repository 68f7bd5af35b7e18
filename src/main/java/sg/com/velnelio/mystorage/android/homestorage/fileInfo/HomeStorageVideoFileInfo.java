/*
 * Describes a single video (title, size, thumbnail URL, duration, bookmark, play URL) plus a
 * playability code, and implements Parcelable so it can be carried in an Android Parcel.
 * writeToParcel writes the six strings and then the int in a fixed order. CREATOR reads them back
 * in that same order through the no-argument constructor and the setters.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeStorageVideoFileInfo implements Parcelable {
    private String videoTitle;
    private String videoSize;
    private String videoThumbnailUrl;
    private String videoDuration;
    private String videoBookmark;
    //play url
    private String videoPlayUrl;
    /**
     * Starts at -1 and neither constructor changes it, so a freshly built object reports itself as
     * not playable until setSupportPlay is called.
     */
    private int supportPlay = -1;

    /**
     * Used by CREATOR, which then fills every field through the setters.
     */
    public HomeStorageVideoFileInfo() {
    }

    public HomeStorageVideoFileInfo(String videoTitle, String videoSize, String videoThumbnailUrl,
                                    String videoDuration, String videoBookmark, String videoPlayUrl) {
        this.videoTitle = videoTitle;
        this.videoSize = videoSize;
        this.videoThumbnailUrl = videoThumbnailUrl;
        this.videoDuration = videoDuration;
        this.videoBookmark = videoBookmark;
        this.videoPlayUrl = videoPlayUrl;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getVideoThumbnailUrl() {
        return videoThumbnailUrl;
    }

    public void setVideoThumbnailUrl(String videoThumbnailUrl) {
        this.videoThumbnailUrl = videoThumbnailUrl;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoBookmark() {
        return videoBookmark;
    }

    public void setVideoBookmark(String videoBookmark) {
        this.videoBookmark = videoBookmark;
    }

    public String getVideoPlayUrl() {
        return videoPlayUrl;
    }

    public void setVideoPlayUrl(String videoPlayUrl) {
        this.videoPlayUrl = videoPlayUrl;
    }

    public int getSupportPlay() {
        //0 support
        //1 not support
        return supportPlay;
    }

    public void setSupportPlay(int supportPlay) {
        this.supportPlay = supportPlay;
    }

    /**
     * True only when the code is exactly 0; 1, the initial -1 and any other value all give false.
     */
    public boolean isVideoSupportPlay() {
        //0 support
        //1 not support
        if (supportPlay == 0) {
            return true;
        } else if (supportPlay == 1) {
            return false;
        }
        return false;
    }

    public static final Creator<HomeStorageVideoFileInfo> CREATOR = new Creator<HomeStorageVideoFileInfo>() {

        @Override
        public HomeStorageVideoFileInfo createFromParcel(Parcel source) {
            // Reads must follow the exact field order of writeToParcel: swapping two reads would
            // silently put one string in the other's field, and moving readInt would misalign
            // every later value.
            HomeStorageVideoFileInfo videoFileInfo = new HomeStorageVideoFileInfo();
            videoFileInfo.setVideoTitle(source.readString());
            videoFileInfo.setVideoSize(source.readString());
            videoFileInfo.setVideoThumbnailUrl(source.readString());
            videoFileInfo.setVideoDuration(source.readString());
            videoFileInfo.setVideoBookmark(source.readString());
            videoFileInfo.setVideoPlayUrl(source.readString());
            // Restores the stored code as it was written, so an unset -1 survives the round trip.
            videoFileInfo.setSupportPlay(source.readInt());
            return videoFileInfo;
        }

        @Override
        public HomeStorageVideoFileInfo[] newArray(int i) {
            return new HomeStorageVideoFileInfo[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getVideoTitle());
        parcel.writeString(getVideoSize());
        parcel.writeString(getVideoThumbnailUrl());
        parcel.writeString(getVideoDuration());
        parcel.writeString(getVideoBookmark());
        parcel.writeString(getVideoPlayUrl());
        parcel.writeInt(getSupportPlay());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
