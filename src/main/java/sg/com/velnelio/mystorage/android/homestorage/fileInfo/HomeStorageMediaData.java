/*
 * Carries a play-list entry between Android components as a Parcelable: writeToParcel writes the
 * two strings and CREATOR rebuilds an entry from them.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the media player's play list: the title shown and the url played.
 */
public class HomeStorageMediaData implements Parcelable {
    public String name;
    public String url;

    public HomeStorageMediaData(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(url);
    }

    public static final Creator<HomeStorageMediaData> CREATOR = new Creator<HomeStorageMediaData>() {

        @Override
        public HomeStorageMediaData createFromParcel(Parcel parcel) {
            // Reads name then url, the same order writeToParcel writes them; swapping either side
            // would swap title and url.
            return new HomeStorageMediaData(parcel.readString(), parcel.readString());
        }

        @Override
        public HomeStorageMediaData[] newArray(int size) {
            return new HomeStorageMediaData[size];
        }
    };
}
