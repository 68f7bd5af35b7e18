/*
 * Backs a list of file entries. Each row shows a thumbnail, the name, an info line and a tappable
 * area that opens a popup for that file through HomeStoragePopupUtils. Like the grid adapter, it
 * keeps one Boolean flag per entry at the same index as that entry. Callers grow the flags with
 * setHomeStorageFilesFileInfos, empty them with setContentClear and reset them by leaving select
 * mode, and each of these ends in notifyDataSetChanged. In select mode, selected rows get a light
 * gray background. moreBtnDisable hides the popup area, and setmInSelectState ties it to the
 * select state, so the area is hidden while selecting.
 */
package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFilesFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePopupUtils;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * List view adapter object
 */
public class HomeStorageFilesListViewAdapter extends BaseAdapter {

    private static String TAG = "HomeStorageFilesListViewAdapter";

    private Activity context;
    private List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos;

    private LayoutInflater inflater;
    private ProgressBar progressBar;

    private HomeStoragePopupUtils homeStoragePopupUtils;
    /**
     * One flag per entry, at the same index as its entry; every method here that grows or empties
     * the entries does the same to this list.
     */
    private List<Boolean> mFileSelected;
    private Boolean mInSelectState = false;
    /**
     * True for the first two constructors, false for the one taking mRgId and the server values.
     */
    private Boolean isFromMyRG = false;
    /**
     * When true, getView hides each row's popup area; it starts from the constructor argument and
     * then follows every setmInSelectState call.
     */
    private Boolean moreBtnDisable = false;
    private String mRgId;
    private String mDmsServer;
    private String mFileServer;
    /**
     * The entry list is stored by reference, not copied, so appends through this adapter also
     * change the caller's list.
     */
    public HomeStorageFilesListViewAdapter(Activity context, List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos, ProgressBar progressBar, Boolean mInSelectState) {
        this.isFromMyRG = true;
        this.context = context;
        this.homeStorageFilesFileInfos = homeStorageFilesFileInfos;
        this.progressBar = progressBar;
        this.mInSelectState = mInSelectState;
        this.inflater = LayoutInflater.from(context);
        this.homeStoragePopupUtils = new HomeStoragePopupUtils(context, inflater);

        mFileSelected = new ArrayList<Boolean>();
        setmFileSelected(mFileSelected);
    }

    /**
     * Same as the first constructor, but lets the caller hide the popup area from the start,
     * before any select-mode change.
     */
    public HomeStorageFilesListViewAdapter(Activity context, List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos, ProgressBar progressBar, Boolean mInSelectState, Boolean moreBtnDisable) {
        this.isFromMyRG = true;
        this.context = context;
        this.homeStorageFilesFileInfos = homeStorageFilesFileInfos;
        this.progressBar = progressBar;
        this.mInSelectState = mInSelectState;
        this.moreBtnDisable = moreBtnDisable;
        this.inflater = LayoutInflater.from(context);
        this.homeStoragePopupUtils = new HomeStoragePopupUtils(context, inflater);

        mFileSelected = new ArrayList<Boolean>();
        setmFileSelected(mFileSelected);
    }


    /**
     * The extra values are handed only to HomeStoragePopupUtils, for the popups opened from each
     * row.
     */
    public HomeStorageFilesListViewAdapter(Activity context, List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos, ProgressBar progressBar, Boolean mInSelectState, String mRgId, String mDmsServer, String mFileServer) {
        this.isFromMyRG = false;
        this.context = context;
        this.homeStorageFilesFileInfos = homeStorageFilesFileInfos;
        this.progressBar = progressBar;
        this.mInSelectState = mInSelectState;
        this.mRgId = mRgId;
        this.mDmsServer = mDmsServer;
        this.mFileServer = mFileServer;
        this.inflater = LayoutInflater.from(context);
        this.homeStoragePopupUtils = new HomeStoragePopupUtils(context, inflater, mRgId, mDmsServer, mFileServer);

        mFileSelected = new ArrayList<Boolean>();
        setmFileSelected(mFileSelected);
    }

    /**
     * Appends one false per current entry rather than replacing the list's contents, so it only
     * suits an empty list, as in the constructors.
     */
    public void setmFileSelected(List<Boolean> mFileSelected) {
        for (int i=0; i < homeStorageFilesFileInfos.size(); i++) {
            mFileSelected.add(false);
        }
    }

    /**
     * index must be below the flag count, or ArrayList.set throws IndexOutOfBoundsException; the
     * background change shows only while select mode is on.
     */
    public void setFileSelected(int index, Boolean isSelect) {
        mFileSelected.set(index, isSelect);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so callers see current selections and getView sees any change they
     * make.
     */
    public List<Boolean> getmFileSelected() {
        return mFileSelected;
    }

    /**
     * Appends rather than replaces: with 20 entries shown and 10 passed in, both lists grow to 30
     * and the 10 new flags start false.
     */
    public void setHomeStorageFilesFileInfos(List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos) {
        this.homeStorageFilesFileInfos.addAll(homeStorageFilesFileInfos);
        for (int i=0; i < homeStorageFilesFileInfos.size(); i++) {
            mFileSelected.add(false);
        }

        notifyDataSetChanged();
    }

    /**
     * Clears both lists together so they stay the same length.
     */
    public void setContentClear() {
        this.homeStorageFilesFileInfos.clear();
        this.mFileSelected.clear();
        notifyDataSetChanged();
    }

    /**
     * Also copies the state into moreBtnDisable, so entering select mode hides every row's popup
     * area and leaving it shows them again, whatever the constructor set. FALSE resets every flag;
     * a null value would fail when getView unboxes it.
     */
    public void setmInSelectState(Boolean mInSelectState) {
        this.mInSelectState = mInSelectState;
        this.moreBtnDisable = mInSelectState;
        if (Boolean.FALSE.equals(mInSelectState)) {
            for (int i = 0; i < mFileSelected.size(); i++) {
                mFileSelected.set(i, false);
            }
        }
        notifyDataSetChanged();
    }

    public List<HomeStorageFilesFileInfo> getHomeStorageFilesFileInfos() {
        return homeStorageFilesFileInfos;
    }

    @Override
    public int getCount() {
        return homeStorageFilesFileInfos.size();
    }

    @Override
    public HomeStorageFilesFileInfo getItem(int position) {
        return homeStorageFilesFileInfos.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever entries are added or cleared.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each call inflates a fresh row and ignores convertView, so no background or listener carries
     * over from a recycled view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        view = inflater.inflate(R.layout.hs_item_listview_photo, parent, false);
        if (view != null) {
            final ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnail);
            final TextView titleTextView = (TextView) view.findViewById(R.id.item_title);
            final TextView infoTextView = (TextView) view.findViewById(R.id.item_info);
            final LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.hs_file_checkbox_area);
            // The moreBtnDisable check just below sets the visibility again, so its result is what
            // the row shows; after setmInSelectState both checks agree.
            if (mInSelectState) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }

            if(moreBtnDisable) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setVisibility(View.VISIBLE);
            }

            // Values are copied into finals so the click listener below keeps this row's file
            // details as they were when the row was drawn.
            final HomeStorageFilesFileInfo homeStorageFilesFileInfo = homeStorageFilesFileInfos.get(position);
            final long id = homeStorageFilesFileInfo.getId();
            final String name = homeStorageFilesFileInfo.getName();
            final String path = homeStorageFilesFileInfo.getPath();
            titleTextView.setText(name);
            final long size = homeStorageFilesFileInfo.getSize();
            final String extension = StringUtils.lowerCase(homeStorageFilesFileInfo.getExtension());
            final int type = homeStorageFilesFileInfo.getType();
            final String modifyTime = homeStorageFilesFileInfo.getModifiedTime();
            Utils.setThumbnail(thumbnailImageView, type, extension);
            // type 0 shows only the modified date, other types also show the size
            if (type == 0) {
                infoTextView.setText(HomeStorageUtils.getDateLong(modifyTime));
            } else {
                // Size text, a space, then the date text.
                infoTextView.setText(HomeStorageUtils.getDisplaySize(size) + " " + HomeStorageUtils.getDateLong(modifyTime));
            }

            // Tapping the area opens the popup with this row's type, id, name, path, size,
            // extension and modified time, plus the shared progress bar.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeStoragePopupUtils.showPopup(v, type, id, name, path, size, extension, modifyTime, progressBar);
                }
            });

            // In select mode the background marks selection: light gray for a set flag, the normal
            // item drawable otherwise.
            if (mInSelectState) {
                if (this.mFileSelected.get(position)) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                } else {
                    view.setBackgroundResource(R.drawable.hs_list_item_drawable);
                }
            } else {
                view.setBackgroundResource(R.drawable.hs_list_item_drawable);
                // Outside select mode, drawing the row clears its flag, matching the reset that
                // setmInSelectState does when leaving select mode.
                this.mFileSelected.set(position, false);
            }
        }
        return view;
    }
}
