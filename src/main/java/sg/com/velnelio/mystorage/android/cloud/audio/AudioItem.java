package sg.com.velnelio.mystorage.android.cloud.audio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of the audio player's list: where it is played from and the title shown for it. Two
 * items are equal when they play the same address.
 */
public class AudioItem implements Parcelable {

    private String mUrl;
    private String mName;

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {

        @Override
        public AudioItem createFromParcel(Parcel source) {
            AudioItem item = new AudioItem();
            item.mUrl = source.readString();
            item.mName = source.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioItem)) {
            return false;
        }
        String url = ((AudioItem) o).mUrl;
        return mUrl == null ? url == null : mUrl.equals(url);
    }

    @Override
    public int hashCode() {
        return mUrl == null ? 0 : mUrl.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mName);
    }
}
