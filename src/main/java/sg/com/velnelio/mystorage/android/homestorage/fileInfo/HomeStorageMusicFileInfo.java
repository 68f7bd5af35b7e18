/*
 * Describes one music item with title, thumbnail URL, duration, bookmark and play URL strings plus
 * an integer play flag, and implements Parcelable. isMusicSupportPlay turns the flag into a
 * Boolean. writeToParcel and CREATOR carry all six fields through an Android Parcel in one fixed
 * order.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeStorageMusicFileInfo implements Parcelable {
	private String musicTitle;
    private String musicThumbnailUrl;
    private String musicDuration;
    private String musicBookmark;
    private String musicPlayUrl;
    /**
     * Starts at -1, so an object built by either constructor reports no playback support until the
     * flag is set.
     */
    private int supportPlay = -1;

    // 0: online playback supported; any other value: online playback not supported

    public HomeStorageMusicFileInfo(){

    }

    /**
     * Fills only the five strings. The flag comes from setSupportPlay or from a parcel.
     */
    public HomeStorageMusicFileInfo(String musicTitle, String musicThumbnailUrl, String musicDuration,
                                    String musicBookmark, String musicPlayUrl){
        this.musicTitle = musicTitle;
        this.musicThumbnailUrl = musicThumbnailUrl;
        this.musicDuration = musicDuration;
        this.musicBookmark = musicBookmark;
        this.musicPlayUrl = musicPlayUrl;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
    }

    public String getMusicThumbnailUrl() {
        return musicThumbnailUrl;
    }

    public void setMusicThumbnailUrl(String musicThumbnailUrl) {
        this.musicThumbnailUrl = musicThumbnailUrl;
    }

    public String getMusicDuration() {
        return musicDuration;
    }

    public void setMusicDuration(String musicDuration) {
        this.musicDuration = musicDuration;
    }

    public String getMusicBookmark() {
        return musicBookmark;
    }

    public void setMusicBookmark(String musicBookmark) {
        this.musicBookmark = musicBookmark;
    }

    public String getMusicPlayUrl() {
        return musicPlayUrl;
    }

    public void setMusicPlayUrl(String musicPlayUrl) {
        this.musicPlayUrl = musicPlayUrl;
    }

    public int getSupportPlay() {
        return supportPlay;
    }

    public void setSupportPlay(int supportPlay) {
        this.supportPlay = supportPlay;
    }

    /**
     * Maps 0 to true and every other value, whether 1, the default -1 or anything else, to false.
     * The result is a boxed Boolean but is never null.
     */
    public Boolean isMusicSupportPlay(){
        if(this.supportPlay == 0){
            return true;
        }else if(this.supportPlay == 1){
            return false;
        }else {
            return false;
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getMusicTitle());
        parcel.writeString(getMusicThumbnailUrl());
        parcel.writeString(getMusicDuration());
        parcel.writeString(getMusicBookmark());
        parcel.writeString(getMusicPlayUrl());
        parcel.writeInt(getSupportPlay());
    }

    public static final Creator<HomeStorageMusicFileInfo> CREATOR = new Creator<HomeStorageMusicFileInfo>() {

        @Override
        public HomeStorageMusicFileInfo createFromParcel(Parcel parcel) {
            // Starts from the empty constructor, so the parcelled flag value replaces the -1
            // default.
            HomeStorageMusicFileInfo homeStorageMusicFileInfo = new HomeStorageMusicFileInfo();
            homeStorageMusicFileInfo.setMusicTitle(parcel.readString());
            homeStorageMusicFileInfo.setMusicThumbnailUrl(parcel.readString());
            homeStorageMusicFileInfo.setMusicDuration(parcel.readString());
            homeStorageMusicFileInfo.setMusicBookmark(parcel.readString());
            homeStorageMusicFileInfo.setMusicPlayUrl(parcel.readString());
            homeStorageMusicFileInfo.setSupportPlay(parcel.readInt());
            return homeStorageMusicFileInfo;
        }

        @Override
        public HomeStorageMusicFileInfo[] newArray(int size) {
            return new HomeStorageMusicFileInfo[size];
        }
    };
}
