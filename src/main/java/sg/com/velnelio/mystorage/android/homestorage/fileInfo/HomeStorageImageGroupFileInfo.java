/*
 * Holds one group's date label, two count strings and seven lists of per-image values (thumbnail
 * URL, full URL, title, size, date, bookmark and selected flag) as a plain mutable bean. The
 * constructor takes everything except the year count. The class only stores and returns the lists,
 * without copying them or checking that their lengths agree.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

import java.util.List;

public class HomeStorageImageGroupFileInfo {
	
	private String date;
	/**
	 * Counts are kept as strings, so a caller that needs a number must parse them. Nothing checks
	 * that they match the size of any list.
	 */
	private String dateChildCount;
	/**
	 * The constructor does not take this value, so it stays null until setYearChildCount is
	 * called.
	 */
	private String yearChildCount;
	private List<String> imageThumbnailUrlList;
	private List<String> imageUrlList;
    private List<String> imageTitleList;
    private List<String> imageSizeList;
    private List<String> imageDateList;
    private List<String> imageBookmarkList;
    /**
     * Holds Boolean objects, so reading an element straight into a primitive boolean throws if
     * that element is null.
     */
    private List<Boolean> imageSelectedList;
	
	public HomeStorageImageGroupFileInfo(String date, String dateChildCount, List<String> imageThumbnailUrlList, List<String> imageUrlList,
                                         List<String> imageTitleList, List<String> imageSizeList, List<String> imageDateList,
                                         List<String> imageBookmarkList, List<Boolean> imageSelectedList){
		this.date = date;
		this.dateChildCount = dateChildCount;
		this.imageThumbnailUrlList = imageThumbnailUrlList;
		this.imageUrlList = imageUrlList;
		this.imageTitleList = imageTitleList;
		this.imageSizeList = imageSizeList;
		this.imageDateList = imageDateList;
        this.imageBookmarkList = imageBookmarkList;
		// Every list is kept by reference, so if a caller later edits, for example, the selected
		// list, this object returns the edited values too.
		this.imageSelectedList = imageSelectedList;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDateChildCount() {
		return dateChildCount;
	}

	public void setDateChildCount(String dateChildCount) {
		this.dateChildCount = dateChildCount;
	}

	public List<String> getImageThumbnailUrlList() {
		return imageThumbnailUrlList;
	}

	public void setImageThumbnailUrlList(List<String> imageThumbnailUrlList) {
		this.imageThumbnailUrlList = imageThumbnailUrlList;
	}

	public List<String> getImageUrlList() {
		return imageUrlList;
	}

	public void setImageUrlList(List<String> imageUrlList) {
		this.imageUrlList = imageUrlList;
	}

    public void setImageTitleList(List<String> imageTitleList) {
        this.imageTitleList = imageTitleList;
    }

	public List<String> getImageTitleList() {
		return imageTitleList;
	}

    public void setImageSizeList(List<String> imageSizeList) {
        this.imageSizeList = imageSizeList;
    }

	public List<String> getImageSizeList() {
		return imageSizeList;
	}

    public void setImageDateList(List<String> imageDateList) {
        this.imageDateList = imageDateList;
    }

    public List<String> getImageDateList() {
		return imageDateList;
	}

	public List<String> getImageBookmarkList() {
		return imageBookmarkList;
	}

	public void setImageBookmarkList(List<String> imageBookmarkList) {
		this.imageBookmarkList = imageBookmarkList;
	}

	public List<Boolean> getImageSelectedList() {
		return imageSelectedList;
	}

	public void setImageSelectedList(List<Boolean> imageSelectedList) {
		this.imageSelectedList = imageSelectedList;
	}

	public String getYearChildCount() {
		return yearChildCount;
	}

	public void setYearChildCount(String yearChildCount) {
		this.yearChildCount = yearChildCount;
	}
}
