/*
 * Holds one artist's group of music entries as parallel per-track lists (thumbnail, title,
 * duration, play URL, bookmark, selected flag), plus the artist label and a child count kept as a
 * string. Everything is stored and handed back by reference: the constructor and setters keep the
 * caller's list objects and the getters return those same objects. Edits made through a list from
 * a getter, such as flipping a selected flag, are therefore seen by every holder of this object.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

import java.util.List;

public class HomeStorageMusicGroupFileInfo {
    private String artist;
    /**
     * Kept as text, not a number; nothing here checks it against the size of any list.
     */
    private String artistChildCount;
    private List<String> thumbnailUrlList;
    private List<String> musicTitleList;
    private List<String> musicDurationList;
    private List<String> musicPlayUrlList;
    private List<String> musicBookmarkList;
    /**
     * Boxed Booleans, so an entry may be null, and unboxing such an entry in a condition throws
     * NullPointerException.
     */
    private List<Boolean> musicSelectedList;

    /**
     * No length or null checks are made, so any index-by-index pairing across the six lists
     * depends on the caller building them aligned.
     */
    public HomeStorageMusicGroupFileInfo(String artist, String artistChildCount, List<String> thumbnailUrlList, List<String> musicTitleList, List<String> musicDurationList, List<String> musicPlayUrlList, List<String> musicBookmarkList, List<Boolean> musicSelectedList) {
        this.artist = artist;
        this.artistChildCount = artistChildCount;
        this.thumbnailUrlList = thumbnailUrlList;
        this.musicTitleList = musicTitleList;
        this.musicDurationList = musicDurationList;
        this.musicPlayUrlList = musicPlayUrlList;
        this.musicBookmarkList = musicBookmarkList;
        this.musicSelectedList = musicSelectedList;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtistChildCount() {
        return artistChildCount;
    }

    public void setArtistChildCount(String titleIndexChildCount) {
        this.artistChildCount = titleIndexChildCount;
    }

    public void setThumbnailUrlList(List<String> thumbnailUrlList) {
        this.thumbnailUrlList = thumbnailUrlList;
    }

    public List<String> getThumbnailUrlList() {
        return thumbnailUrlList;
    }

    public void setMusicTitleList(List<String> musicTitleList) {
        this.musicTitleList = musicTitleList;
    }

    public List<String> getMusicTitleList() {
        return musicTitleList;
    }

    public void setMusicDurationList(List<String> musicDurationList) {
        this.musicDurationList = musicDurationList;
    }

    public List<String> getMusicDurationList() {
        return musicDurationList;
    }

    public void setMusicPlayUrlList(List<String> musicPlayUrlList) {
        this.musicPlayUrlList = musicPlayUrlList;
    }

    public List<String> getMusicPlayUrlList() {
        return musicPlayUrlList;
    }


    public void setMusicBookmarkList(List<String> musicBookmarkList) {
        this.musicBookmarkList = musicBookmarkList;
    }

    public List<String> getMusicBookmarkList() {
        return musicBookmarkList;
    }

    public void setMusicSelectedList(List<Boolean> musicSelectedList) {
        this.musicSelectedList = musicSelectedList;
    }

    public List<Boolean> getMusicSelectedList() {
        return musicSelectedList;
    }
}
