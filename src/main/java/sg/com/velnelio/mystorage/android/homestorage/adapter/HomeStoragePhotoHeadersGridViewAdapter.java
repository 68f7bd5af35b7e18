/*
 * Feeds a sticky-header photo grid from image groups that each carry a date and per-image lists.
 * Construction first regroups the caller's groups. Groups in the same year as the first group keep
 * their own headers. Older groups are collapsed into one header per year. Every image's fields are
 * then copied into seven parallel flat lists, indexed by item position across all headers, and
 * getView, selection and the slideshow launch all read from these. setImageGroupFileInfoList
 * appends more groups while keeping the headers and flat lists in the same order, and every change
 * notifies the registered grid observers so they redraw.
 */
package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.slideshow.HomeStorageSlideshowActivity;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Implements the sticky-headers adapter contract directly. Headers come from the regrouped list,
 * and item views are built from the flat lists at the same position.
 */
public class HomeStoragePhotoHeadersGridViewAdapter implements StickyGridHeadersBaseAdapter {

    private static String TAG = "HomeStoragePhotoHeadersGridViewAdapter";

    private LayoutInflater inflater;
    private HomeStorageImageFetcher imageFetcher;
    /**
     * Kept as an Activity rather than a plain Context because it starts the slideshow and applies
     * overridePendingTransition after it.
     */
    private Activity context;
    /**
     * True draws grid cells with a check icon; false draws list rows with title, size and date
     * text.
     */
    private Boolean gridStatus = true;
    /**
     * When true, tapping an item toggles its selection flag instead of opening the slideshow.
     */
    private Boolean mInSelectState = false;

    /**
     * Holds the caller's own list reference. Regrouping rewrites dates on its groups and may grow
     * their lists, and setContentClear empties it. Its element 0 fixes the year treated as
     * current.
     */
    private List<HomeStorageImageGroupFileInfo> imageGroupFileInfoList;
    /**
     * One entry per header, in display order. Every later group either merges into the last entry
     * or is appended after it.
     */
    private List<HomeStorageImageGroupFileInfo> convertImageGroupFileInfoList;
    /**
     * Entry i of this and the six lists below describes the i-th image counted across headers in
     * order. All seven must keep the same length and order, because each is read at the same
     * position.
     */
    private List<String> mImageThumbnailUrl;
    private List<String> mImageUrl;
    private List<String> mImageTitle;
    private List<String> mImageSize;
    private List<String> mImageDcDate;
    private List<String> mImageBookmark;
    /**
     * Selection flags, toggled by clicks in select state and read by getImageFileInfoList to pick
     * the chosen images.
     */
    private List<Boolean> mImageSelected;
    /**
     * Holds the observers the grid registers; notifyChanged makes each of them redraw.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * Set true by the five-argument constructor and false by the eight-argument one, which also
     * stores the three fields below. The slideshow receives those three values only when this is
     * false.
     */
    private Boolean isFromMyRG = false;
    private String mRgId;
    private String mDmsServer;
    private String mFileServer;

    /**
     * Regrouping must run before the flat lists are filled, because the filling walks the
     * regrouped list, not the caller's.
     */
    public HomeStoragePhotoHeadersGridViewAdapter(Activity context, List<HomeStorageImageGroupFileInfo> imageGroupFileInfoList, HomeStorageImageFetcher imageFetcher, Boolean gridStatus, Boolean mInSelectState) {
        super();
        this.isFromMyRG = true;
        this.context = context;
        this.imageGroupFileInfoList = imageGroupFileInfoList;
        this.imageFetcher = imageFetcher;
        this.gridStatus = gridStatus;
        this.mInSelectState = mInSelectState;
        inflater = LayoutInflater.from(context);
        convertImageGroupFileInfoList = new ArrayList<HomeStorageImageGroupFileInfo>();
        getConvertImageGroupFileInfoList(this.imageGroupFileInfoList);

        mImageThumbnailUrl = new ArrayList<String>();
        mImageUrl = new ArrayList<String>();
        mImageTitle = new ArrayList<String>();
        mImageSize = new ArrayList<String>();
        mImageDcDate = new ArrayList<String>();
        mImageBookmark = new ArrayList<String>();
        mImageSelected = new ArrayList<Boolean>();

        // These calls append to the lists just created. Despite their names, they do not replace
        // any field.
        setmImageThumbnailUrl(mImageThumbnailUrl);
        setmImageUrl(mImageUrl);
        setmImageTitle(mImageTitle);
        setmImageSize(mImageSize);
        setmImageDcDate(mImageDcDate);
        setmImageBookmark(mImageBookmark);
        setmImageSelected(mImageSelected);
    }

    /**
     * Same setup as the first constructor, but it also keeps a group id and two server names,
     * which are passed on when the slideshow opens.
     */
    public HomeStoragePhotoHeadersGridViewAdapter(Activity context, List<HomeStorageImageGroupFileInfo> imageGroupFileInfoList, HomeStorageImageFetcher imageFetcher, Boolean gridStatus, Boolean mInSelectState, String mRgId, String mDmsServer, String mFileServer) {
        super();
        this.isFromMyRG = false;
        this.context = context;
        this.imageGroupFileInfoList = imageGroupFileInfoList;
        this.imageFetcher = imageFetcher;
        this.gridStatus = gridStatus;
        this.mInSelectState = mInSelectState;
        this.mRgId = mRgId;
        this.mDmsServer = mDmsServer;
        this.mFileServer = mFileServer;
        inflater = LayoutInflater.from(context);
        convertImageGroupFileInfoList = new ArrayList<HomeStorageImageGroupFileInfo>();
        getConvertImageGroupFileInfoList(this.imageGroupFileInfoList);

        mImageThumbnailUrl = new ArrayList<String>();
        mImageUrl = new ArrayList<String>();
        mImageTitle = new ArrayList<String>();
        mImageSize = new ArrayList<String>();
        mImageDcDate = new ArrayList<String>();
        mImageBookmark = new ArrayList<String>();
        mImageSelected = new ArrayList<Boolean>();

        setmImageThumbnailUrl(mImageThumbnailUrl);
        setmImageUrl(mImageUrl);
        setmImageTitle(mImageTitle);
        setmImageSize(mImageSize);
        setmImageDcDate(mImageDcDate);
        setmImageBookmark(mImageBookmark);
        setmImageSelected(mImageSelected);
    }

    /**
     * Example with the first year "2015" and dates "2015-05", "2015-02", "2014-12", "2014-07",
     * "2013-01". Both 2015 groups stay as separate headers. "2014-12" becomes a new "2014" header,
     * and "2014-07" has its lists appended onto it. "2013-01" becomes a "2013" header, giving four
     * headers. Only the last collected group is compared, so same-year groups merge only when they
     * are adjacent in the input.
     */
    private void getConvertImageGroupFileInfoList(List<HomeStorageImageGroupFileInfo> imageGroupFileInfoList) {
        for (int i = 0; i < imageGroupFileInfoList.size(); i ++) {
            HomeStorageImageGroupFileInfo imageGroupFileInfo = imageGroupFileInfoList.get(i);
            String date = imageGroupFileInfo.getDate();
            // The first group always matches its own year. So the regrouped list already holds an
            // entry before the else branch reads its last element.
            if (date.startsWith(getFirstSubTitle())) {
                convertImageGroupFileInfoList.add(imageGroupFileInfo);
            } else {
                // Takes the first four characters as the year. setDate overwrites the date on the
                // caller's group object itself.
                String tempYear = date.substring(0, 4);
                imageGroupFileInfo.setDate(tempYear);

                // Groups of older years are merged into the last collected group of the same year
                HomeStorageImageGroupFileInfo preImageGroupFileInfo = convertImageGroupFileInfoList.get(convertImageGroupFileInfoList.size() - 1);
                // The last entry is either a current-year group, whose year differs, or an older
                // bare-year header. So only a run of the same older year merges here.
                String preYear = preImageGroupFileInfo.getDate();
                if (tempYear.equals(preYear)) {
                    preImageGroupFileInfo.getImageThumbnailUrlList().addAll(imageGroupFileInfo.getImageThumbnailUrlList());
                    preImageGroupFileInfo.getImageUrlList().addAll(imageGroupFileInfo.getImageUrlList());
                    preImageGroupFileInfo.getImageTitleList().addAll(imageGroupFileInfo.getImageTitleList());
                    preImageGroupFileInfo.getImageSizeList().addAll(imageGroupFileInfo.getImageSizeList());
                    preImageGroupFileInfo.getImageDateList().addAll(imageGroupFileInfo.getImageDateList());
                    preImageGroupFileInfo.getImageBookmarkList().addAll(imageGroupFileInfo.getImageBookmarkList());
                    preImageGroupFileInfo.getImageSelectedList().addAll(imageGroupFileInfo.getImageSelectedList());
                } else {
                    convertImageGroupFileInfoList.add(imageGroupFileInfo);
                }
            }
        }
    }

    /**
     * Recomputed on each call from the caller's first group. It returns null when that list is
     * empty.
     */
    private String getFirstSubTitle() {
        String firstSubTitleDate =  null;
        if (imageGroupFileInfoList.size() > 0) {
            HomeStorageImageGroupFileInfo imageGroupFileInfo = imageGroupFileInfoList.get(0);
            String currentDate = imageGroupFileInfo.getDate();
            firstSubTitleDate = currentDate.substring(0, 4);
        }
        return firstSubTitleDate;
    }

    /**
     * Walks the regrouped groups in header order and appends each thumbnail URL to the list passed
     * in. Calling it again with the field would add every entry a second time.
     */
    public void setmImageThumbnailUrl(List<String> mImageThumbnailUrl) {
        for (int i = 0; i < convertImageGroupFileInfoList.size(); i ++) {
            HomeStorageImageGroupFileInfo imageGroupFileInfo = convertImageGroupFileInfoList.get(i);
            List<String> imageThumbnailUrlList = imageGroupFileInfo.getImageThumbnailUrlList();
            for (int j = 0; j < imageThumbnailUrlList.size(); j++) {
                mImageThumbnailUrl.add(imageThumbnailUrlList.get(j));
            }
        }
    }

    /**
     * Same walk as setmImageThumbnailUrl, appending full image URLs so they line up index for
     * index with the thumbnails.
     */
    public void setmImageUrl(List<String> mImageUrl) {
        for (int i = 0; i < convertImageGroupFileInfoList.size(); i ++) {
            HomeStorageImageGroupFileInfo imageGroupFileInfo = convertImageGroupFileInfoList.get(i);
            List<String> imageUrlList = imageGroupFileInfo.getImageUrlList();
            for (int j = 0; j < imageUrlList.size(); j++) {
                mImageUrl.add(imageUrlList.get(j));
            }
        }
    }

    public void setmImageTitle(List<String> mImageTitle) {
        for (int i = 0; i < convertImageGroupFileInfoList.size(); i ++) {
            HomeStorageImageGroupFileInfo imageGroupFileInfo = convertImageGroupFileInfoList.get(i);
            List<String> imageTitleList = imageGroupFileInfo.getImageTitleList();
            for (int j = 0; j < imageTitleList.size(); j++) {
                mImageTitle.add(imageTitleList.get(j));
            }
        }
    }

    public void setmImageSize(List<String> mImageSize) {
        for (int i = 0; i < convertImageGroupFileInfoList.size(); i ++) {
            HomeStorageImageGroupFileInfo imageGroupFileInfo = convertImageGroupFileInfoList.get(i);
            List<String> imageSizeList = imageGroupFileInfo.getImageSizeList();
            for (int j = 0; j < imageSizeList.size(); j++) {
                mImageSize.add(imageSizeList.get(j));
            }
        }
    }

    public void setmImageDcDate(List<String> mImageDcDate) {
        for (int i = 0; i < convertImageGroupFileInfoList.size(); i ++) {
            HomeStorageImageGroupFileInfo imageGroupFileInfo = convertImageGroupFileInfoList.get(i);
            List<String> imageDateList = imageGroupFileInfo.getImageDateList();
            for (int j = 0; j < imageDateList.size(); j++) {
                mImageDcDate.add(imageDateList.get(j));
            }
        }
    }

    public void setmImageBookmark(List<String> mImageBookmark) {
        for (int i = 0; i < convertImageGroupFileInfoList.size(); i ++) {
            HomeStorageImageGroupFileInfo imageGroupFileInfo = convertImageGroupFileInfoList.get(i);
            List<String> imageBookmarkList = imageGroupFileInfo.getImageBookmarkList();
            for (int j = 0; j < imageBookmarkList.size(); j++) {
                mImageBookmark.add(imageBookmarkList.get(j));
            }
        }
    }

    /**
     * Appends each group's selection flags in the same order, so flag i belongs to flat image i.
     */
    public void setmImageSelected(List<Boolean> mImageSelected) {
        for (int i = 0; i < convertImageGroupFileInfoList.size(); i ++) {
            HomeStorageImageGroupFileInfo imageGroupFileInfo = convertImageGroupFileInfoList.get(i);
            List<Boolean> mImageSelectedList = imageGroupFileInfo.getImageSelectedList();
            for (int j = 0; j < mImageSelectedList.size(); j++) {
                mImageSelected.add(mImageSelectedList.get(j));
            }
        }
    }

    /**
     * The grid registers here; these observers are what notifyDataSetChanged reaches.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Only a change notification is sent, so observers redraw visible items with the current
     * state.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    /**
     * Redraws every visible item with the grid or list layout chosen here.
     */
    public void setGridStatus(Boolean gridStatus) {
        this.gridStatus = gridStatus;
        notifyDataSetChanged();
    }

    public Boolean getGridStatus() {
        return gridStatus;
    }

    /**
     * The redraw this triggers rebinds visible items. When leaving select state, binding clears
     * each drawn item's selection flag.
     */
    public void setmInSelectState(Boolean mInSelectState) {
        this.mInSelectState = mInSelectState;
        notifyDataSetChanged();
    }

    /**
     * Adds one more group, for example further content. It merges into the last header or becomes
     * the new last header, following the constructor's rule. Its images are then appended to the
     * end of the flat lists, which keeps flat positions matching header order.
     */
    public void setImageGroupFileInfoList(HomeStorageImageGroupFileInfo imageGroupFileInfo) {
        String currentDate = imageGroupFileInfo.getDate();
        HomeStorageImageGroupFileInfo tempImageGroupFileInfo = convertImageGroupFileInfoList.get(convertImageGroupFileInfoList.size() - 1);
        String date = tempImageGroupFileInfo.getDate();
        // A group with exactly the last header's date, such as "2015-05" after "2015-05", extends
        // that header.
        if (currentDate.equals(date)) {
            tempImageGroupFileInfo.getImageThumbnailUrlList().addAll(imageGroupFileInfo.getImageThumbnailUrlList());
            tempImageGroupFileInfo.getImageUrlList().addAll(imageGroupFileInfo.getImageUrlList());
            tempImageGroupFileInfo.getImageTitleList().addAll(imageGroupFileInfo.getImageTitleList());
            tempImageGroupFileInfo.getImageSizeList().addAll(imageGroupFileInfo.getImageSizeList());
            tempImageGroupFileInfo.getImageDateList().addAll(imageGroupFileInfo.getImageDateList());
            tempImageGroupFileInfo.getImageBookmarkList().addAll(imageGroupFileInfo.getImageBookmarkList());
            tempImageGroupFileInfo.getImageSelectedList().addAll(imageGroupFileInfo.getImageSelectedList());
        } else {
            // From here the steps match the constructor's regrouping: a current-year group gets
            // its own header, and an older one is reduced to its year.
            if (currentDate.startsWith(getFirstSubTitle())) {
                convertImageGroupFileInfoList.add(imageGroupFileInfo);
            } else {
                String tempYear = currentDate.substring(0, 4);
                imageGroupFileInfo.setDate(tempYear);

                HomeStorageImageGroupFileInfo preImageGroupFileInfo = convertImageGroupFileInfoList.get(convertImageGroupFileInfoList.size() - 1);
                String preYear = preImageGroupFileInfo.getDate();
                if (tempYear.equals(preYear)) {
                    preImageGroupFileInfo.getImageThumbnailUrlList().addAll(imageGroupFileInfo.getImageThumbnailUrlList());
                    preImageGroupFileInfo.getImageUrlList().addAll(imageGroupFileInfo.getImageUrlList());
                    preImageGroupFileInfo.getImageTitleList().addAll(imageGroupFileInfo.getImageTitleList());
                    preImageGroupFileInfo.getImageSizeList().addAll(imageGroupFileInfo.getImageSizeList());
                    preImageGroupFileInfo.getImageDateList().addAll(imageGroupFileInfo.getImageDateList());
                    preImageGroupFileInfo.getImageBookmarkList().addAll(imageGroupFileInfo.getImageBookmarkList());
                    preImageGroupFileInfo.getImageSelectedList().addAll(imageGroupFileInfo.getImageSelectedList());
                } else {
                    convertImageGroupFileInfoList.add(imageGroupFileInfo);
                }
            }
        }
        // The constructors always create these lists, so these guards only matter if a field was
        // set to null elsewhere.
        if (mImageThumbnailUrl == null) {
            mImageThumbnailUrl = new ArrayList<String>();
        }
        if (mImageUrl == null) {
            mImageUrl = new ArrayList<String>();
        }
        if (mImageTitle == null) {
            mImageTitle = new ArrayList<String>();
        }
        if (mImageSize == null) {
            mImageSize = new ArrayList<String>();
        }
        if (mImageDcDate == null) {
            mImageDcDate = new ArrayList<String>();
        }
        if (mImageBookmark == null) {
            mImageBookmark = new ArrayList<String>();
        }
        if (mImageSelected == null) {
            mImageSelected = new ArrayList<Boolean>();
        }

        // Uses the new group's own lists even when it was merged. The merge copied exactly those
        // items onto the previous header, so only the new images are appended here.
        mImageThumbnailUrl.addAll(imageGroupFileInfo.getImageThumbnailUrlList());
        mImageUrl.addAll(imageGroupFileInfo.getImageUrlList());
        mImageTitle.addAll(imageGroupFileInfo.getImageTitleList());
        mImageSize.addAll(imageGroupFileInfo.getImageSizeList());
        mImageDcDate.addAll(imageGroupFileInfo.getImageDateList());
        mImageBookmark.addAll(imageGroupFileInfo.getImageBookmarkList());
        mImageSelected.addAll(imageGroupFileInfo.getImageSelectedList());
        notifyDataSetChanged();
    }

    /**
     * Returns the live regrouped list, not a copy; changes to it alter what the headers show.
     */
    public List<HomeStorageImageGroupFileInfo> getImageGroupFileInfoList() {
        return convertImageGroupFileInfoList;
    }

    /**
     * Collects only images whose flag is true, reading all the parallel lists at the same index.
     */
    public List<HomeStorageImageFileInfo> getImageFileInfoList() {
        List<HomeStorageImageFileInfo> mTempImageFileInfoList = new ArrayList<HomeStorageImageFileInfo>();
        for (int i = 0; i < mImageThumbnailUrl.size(); i++) {
            boolean isSelected = mImageSelected.get(i);
            if (isSelected) {
                HomeStorageImageFileInfo imageFileInfo = new HomeStorageImageFileInfo(mImageTitle.get(i),
                        mImageThumbnailUrl.get(i), mImageUrl.get(i), mImageSize.get(i), mImageDcDate.get(i), mImageBookmark.get(i));
                mTempImageFileInfoList.add(imageFileInfo);
            }
        }

        return mTempImageFileInfoList;
    }

    /**
     * Builds one record per flat position. The slideshow's current_position indexes this list, so
     * its order must match the grid's.
     */
    public ArrayList<HomeStorageImageFileInfo> getAllImageFileInfoList() {
        ArrayList<HomeStorageImageFileInfo> mTempImageFileInfoList = new ArrayList<HomeStorageImageFileInfo>();
        for (int i = 0; i < mImageThumbnailUrl.size(); i++) {
            HomeStorageImageFileInfo imageFileInfo = new HomeStorageImageFileInfo(mImageTitle.get(i),
                    mImageThumbnailUrl.get(i), mImageUrl.get(i), mImageSize.get(i), mImageDcDate.get(i), mImageBookmark.get(i));
            mTempImageFileInfoList.add(imageFileInfo);
        }

        return mTempImageFileInfoList;
    }

    /**
     * Also empties the caller's original list, because the adapter holds that same reference.
     * After this, getFirstSubTitle returns null.
     */
    public void setContentClear() {
        imageGroupFileInfoList.clear();
        convertImageGroupFileInfoList.clear();
        mImageThumbnailUrl.clear();
        mImageTitle.clear();
        mImageSize.clear();
        mImageDcDate.clear();
        mImageUrl.clear();
        mImageBookmark.clear();
        mImageSelected.clear();
        notifyDataSetChanged();
    }

    /**
     * Items report as disabled, so the grid itself does not handle item clicks. Taps are handled
     * by the click listeners getView sets on each row view.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int i) {
        return false;
    }

    /**
     * A header's item count is its thumbnail list length, so the other per-image lists must be
     * equally long.
     */
    @Override
    public int getCountForHeader(int header) {
        return convertImageGroupFileInfoList.get(header).getImageThumbnailUrlList().size();
    }

    @Override
    public int getNumHeaders() {
        return convertImageGroupFileInfoList.size();
    }

    /**
     * Builds text such as "2014 (37)" from the date and a count in parentheses. Current-year
     * headers use the date count, and yearly headers use the year count. A date starting with
     * "1900" is shown as "Unknown".
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // A new header view is inflated on every call and the passed convertView is never reused.
        convertView = inflater.inflate(R.layout.hs_item_header_view, parent, false);
        TextView headerText = (TextView) convertView.findViewById(R.id.header_view);
        HomeStorageImageGroupFileInfo imageGroupFileInfo = convertImageGroupFileInfoList.get(position);

        String date = imageGroupFileInfo.getDate();
        String dateChildCount =  imageGroupFileInfo.getDateChildCount();
        String yearChildCount = imageGroupFileInfo.getYearChildCount();

        StringBuilder builder = new StringBuilder();
        // True for headers in the first group's year. Older headers carry a bare year after
        // regrouping.
        if (date.startsWith(getFirstSubTitle())) {
            if (date.startsWith("1900")) {
                date = "Unknown";
            }
            builder.append(date);
            builder.append(" ");
            builder.append("(").append(dateChildCount).append(")");
        } else {
            if (date.startsWith("1900")) {
                date = "Unknown";
            }
            builder.append(date);
            builder.append(" ");
            builder.append("(").append(yearChildCount).append(")");
        }
        headerText.setText(builder.toString());
        HomeStorageUtils.setTextViewTypeface(context, headerText);
        return convertView;
    }

    /**
     * Every item is inflated anew in getView, so a single type never causes a grid cell to be
     * reused as a list row or the reverse.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Sums per-header item counts. With the lists kept aligned, this equals the flat list length.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i < convertImageGroupFileInfoList.size(); i ++) {
            HomeStorageImageGroupFileInfo imageGroupFileInfo = convertImageGroupFileInfoList.get(i);
            List<String> imageThumbnailUrlList = imageGroupFileInfo.getImageThumbnailUrlList();
            count += imageThumbnailUrlList.size();
        }
        return count;
    }

    /**
     * Reports non-empty even when no groups are held.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * The index is a flat item position; the group holding that item is returned.
     */
    @Override
    public HomeStorageImageGroupFileInfo getItem(int i) {
        // Subtracts each header's count until the index fits. With counts 3 and 5, index 4 skips
        // header 0, leaving 1, and returns group 1. An index at or past the total throws.
        for (int header = 0; header < convertImageGroupFileInfoList.size(); header++) {
            int count = getCountForHeader(header);
            if (i < count) {
                return convertImageGroupFileInfoList.get(header);
            }
            i -= count;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Ids are all zero and hasStableIds is false, so nothing relies on them.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Position is the flat index into the parallel lists. A new view is inflated for every call,
     * so the listener always belongs to this position's view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Grid cells show only a thumbnail and a check icon; list rows also show title and info
        // text.
        if (gridStatus) {
            convertView = inflater.inflate(R.layout.hs_item_gridview_photo, parent, false);
            final ImageView checkView = (ImageView) convertView.findViewById(R.id.selected_icon);
            // The listener captures position and this cell's check icon. Because the view is never
            // recycled, they always refer to the same item.
            if (convertView != null) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Select state is read at tap time, not bind time, so a cell drawn before
                        // the mode switch still behaves according to the current mode.
                        if (mInSelectState) {
                            checkView.setVisibility(View.VISIBLE);
                            // Flips the flag and the icon together without a change notification,
                            // so only this cell is updated.
                            boolean isSelected = mImageSelected.get(position);
                            if (isSelected) {
                                mImageSelected.set(position, false);
                                checkView.setSelected(false);
                            } else {
                                mImageSelected.set(position, true);
                                checkView.setSelected(true);
                            }
                        } else {
                            checkView.setVisibility(View.INVISIBLE);
                            // The slideshow receives every image, not just this one, plus this
                            // flat position to start from.
                            Intent intent = new Intent(context, HomeStorageSlideshowActivity.class);
                            intent.putParcelableArrayListExtra("image_info_list", getAllImageFileInfoList());
                            intent.putExtra("current_position", position);
                            intent.putExtra("is_from_my_rg", isFromMyRG);
                            // Group id and server names are set only by the eight-argument
                            // constructor.
                            if (!isFromMyRG) {
                                intent.putExtra("rg_id", mRgId);
                                intent.putExtra("dms_server", mDmsServer);
                                intent.putExtra("file_server", mFileServer);
                            }
                            context.startActivity(intent);
                            // Called right after startActivity, so the slideshow enters with the
                            // slide-in animation and this screen fades out.
                            context.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
                        }
                    }
                });
            }
            // On every bind in select state, the check icon is restored from the stored flag.
            if (mInSelectState) {
                checkView.setVisibility(View.VISIBLE);
                boolean isSelected = mImageSelected.get(position);
                if (isSelected) {
                    checkView.setSelected(true);
                } else {
                    checkView.setSelected(false);
                }
            } else {
                // Outside select state, drawing a cell also clears its flag. Cells not drawn since
                // leaving select state keep their flag until they are drawn.
                checkView.setVisibility(View.INVISIBLE);
                mImageSelected.set(position, false);
                checkView.setSelected(false);
            }
            ImageView thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail);
            // Loads the thumbnail at the same flat index into this cell.
            imageFetcher.loadImage(mImageThumbnailUrl.get(position), thumbnailView);
        } else {
            convertView = inflater.inflate(R.layout.hs_item_listview_photo, parent, false);
            if (convertView != null) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In the list layout, selection shows as a light gray background, and an
                        // unselected row returns to the list item drawable.
                        if (mInSelectState) {
                            boolean isSelected = mImageSelected.get(position);
                            if (isSelected) {
                                mImageSelected.set(position, false);
                                v.setBackgroundResource(R.drawable.hs_list_item_drawable);
                            } else {
                                mImageSelected.set(position, true);
                                v.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                            }
                        } else {
                            v.setBackgroundResource(R.drawable.hs_list_item_drawable);
                            Intent intent = new Intent(context, HomeStorageSlideshowActivity.class);
                            intent.putParcelableArrayListExtra("image_info_list", getAllImageFileInfoList());
                            intent.putExtra("current_position", position);
                            intent.putExtra("is_from_my_rg", isFromMyRG);
                            if (!isFromMyRG) {
                                intent.putExtra("rg_id", mRgId);
                                intent.putExtra("dms_server", mDmsServer);
                                intent.putExtra("file_server", mFileServer);
                            }
                            context.startActivity(intent);
                            context.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
                        }
                    }
                });
            }
            if (mInSelectState) {
                boolean isSelected = mImageSelected.get(position);
                if (isSelected) {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                } else {
                    convertView.setBackgroundResource(R.drawable.hs_list_item_drawable);
                }
            } else {
                // Clears the flag as the grid cell branch does, so getImageFileInfoList sees no
                // stale selection for this row.
                convertView.setBackgroundResource(R.drawable.hs_list_item_drawable);
                mImageSelected.set(position, false);
            }
            ImageView thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail);
            imageFetcher.loadImage(mImageThumbnailUrl.get(position), thumbnailView);

            TextView titleText = (TextView) convertView.findViewById(R.id.item_title);
            String title = mImageTitle.get(position);
            // The shown name is the title, a dot, and the suffix Utils.getFileNameSuffix takes
            // from the full image URL.
            String suffix = Utils.getFileNameSuffix(mImageUrl.get(position));
            titleText.setText(title + "." + suffix);
            HomeStorageUtils.setTextViewTypeface(context, titleText);
            TextView infoText = (TextView) convertView.findViewById(R.id.item_info);
            HomeStorageUtils.setTextViewTypeface(context, infoText);
            // The size string must parse as a long, or Long.parseLong throws
            // NumberFormatException. It is formatted for display and combined with the date
            // through the string resource.
            String size = HomeStorageUtils.getDisplaySize(Long.parseLong(mImageSize.get(position)));
            String dcDate = mImageDcDate.get(position);
            infoText.setText(context.getResources().getString(R.string.hs_item_photos_info_txt, size, dcDate));
        }
        return convertView;
    }

}
