/*
 * Describes one image or media item with title, thumbnail URL, full URL, size, date, bookmark and
 * duration strings plus an integer play flag, and implements Parcelable so it can travel in an
 * Android Parcel. writeToParcel writes all eight fields in a fixed order. CREATOR reads them back
 * in that same order into a fresh object made with the empty constructor, restoring each field
 * through its setter.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeStorageImageFileInfo implements Parcelable {
    private String imageTitle;
    private String imageThumbnailUrl;
    private String imageUrl;
    private String imageSize;
    private String imageDate;
    private String imageBookmark;
    private String imageDuration;
    /**
     * Defaults to 0, and only setSupportPlay or unparcelling changes it.
     */
    private int supportPlay = 0;

    public HomeStorageImageFileInfo() {

    }

    /**
     * Leaves duration null and the play flag at 0. Those two come only from their setters or from
     * a parcel.
     */
    public HomeStorageImageFileInfo(String imageTitle, String imageThumbnailUrl,
                                    String imageUrl, String imageSize, String imageDate, String imageBookmark) {
        this.imageTitle = imageTitle;
        this.imageThumbnailUrl = imageThumbnailUrl;
        this.imageUrl = imageUrl;
        this.imageSize = imageSize;
        this.imageDate = imageDate;
        this.imageBookmark = imageBookmark;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public String getImageThumbnailUrl() {
        return imageThumbnailUrl;
    }

    public void setImageThumbnailUrl(String imageThumbnailUrl) {
        this.imageThumbnailUrl = imageThumbnailUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public String getImageDate() {
        return imageDate;
    }

    public void setImageDate(String imageDate) {
        this.imageDate = imageDate;
    }

    public String getImageBookmark() {
        return imageBookmark;
    }

    public void setImageBookmark(String imageBookmark) {
        this.imageBookmark = imageBookmark;
    }

    public String getImageDuration() {
        return imageDuration;
    }

    public void setImageDuration(String imageDuration) {
        this.imageDuration = imageDuration;
    }

    public int getSupportPlay() { return supportPlay; }

    public void setSupportPlay(int supportPlay) {
        this.supportPlay = supportPlay;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getImageTitle());
        parcel.writeString(getImageThumbnailUrl());
        parcel.writeString(getImageUrl());
        parcel.writeString(getImageSize());
        parcel.writeString(getImageDate());
        parcel.writeString(getImageBookmark());
        parcel.writeString(getImageDuration());
        parcel.writeInt(getSupportPlay());
    }

    public static final Creator<HomeStorageImageFileInfo> CREATOR = new Creator<HomeStorageImageFileInfo>() {

        @Override
        public HomeStorageImageFileInfo createFromParcel(Parcel parcel) {
            // Each readString lines up with the matching writeString above. A null string written
            // out comes back as null.
            HomeStorageImageFileInfo homeStorageImageFileInfo = new HomeStorageImageFileInfo();
            homeStorageImageFileInfo.setImageTitle(parcel.readString());
            homeStorageImageFileInfo.setImageThumbnailUrl(parcel.readString());
            homeStorageImageFileInfo.setImageUrl(parcel.readString());
            homeStorageImageFileInfo.setImageSize(parcel.readString());
            homeStorageImageFileInfo.setImageDate(parcel.readString());
            homeStorageImageFileInfo.setImageBookmark(parcel.readString());
            homeStorageImageFileInfo.setImageDuration(parcel.readString());
            homeStorageImageFileInfo.setSupportPlay(parcel.readInt());
            return homeStorageImageFileInfo;
        }

        @Override
        public HomeStorageImageFileInfo[] newArray(int size) {
            return new HomeStorageImageFileInfo[size];
        }
    };
}
