/*
 * Backs a grid of file entries. It keeps the list of file info objects alongside a Boolean
 * selection flag for each entry, and draws each entry as a thumbnail with its name. Callers add
 * pages with setHomeStorageFilesFileInfos, empty both lists with setContentClear and switch select
 * mode with setmInSelectState; each of these ends in notifyDataSetChanged so the grid redraws. In
 * select mode each cell shows a select icon whose selected state follows its flag; outside it the
 * icon is hidden and the flag is reset. The two constructors differ in whether mRgId, mDmsServer
 * and mFileServer are passed on to HomeStoragePopupUtils.
 */
package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFilesFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePopupUtils;

/**
 * grid view adapter object
 */

public class HomeStorageFilesGridViewAdapter extends BaseAdapter {

    private static String TAG = "HomeStorageFilesGridViewAdapter";
    private Activity context;
    private List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos;

    private LayoutInflater inflater;
    private ProgressBar progressBar;
    private HomeStoragePopupUtils homeStoragePopupUtils;
    /**
     * One flag per entry, at the same index as its entry in homeStorageFilesFileInfos; every
     * method here that grows or empties the entries does the same to this list.
     */
    private List<Boolean> mFileSelected;
    private Boolean mInSelectState = false;
    /**
     * True when built by the four-argument constructor, false when built with mRgId and the server
     * values.
     */
    private Boolean isFromMyRG = false;
    private String mRgId;
    private String mDmsServer;
    private String mFileServer;

    /**
     * The entry list is stored by reference, not copied, so later appends through this adapter
     * also change the caller's list.
     */
    public HomeStorageFilesGridViewAdapter(Activity context, List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos, ProgressBar progressBar, Boolean mInSelectState) {
        this.isFromMyRG = true;
        this.context = context;
        this.homeStorageFilesFileInfos = homeStorageFilesFileInfos;
        this.progressBar = progressBar;
        this.mInSelectState = mInSelectState;
        this.inflater = LayoutInflater.from(context);
        this.homeStoragePopupUtils = new HomeStoragePopupUtils(context, inflater);

        // Starts empty and gets one false per entry, so a list of 8 entries starts with 8
        // unselected flags.
        mFileSelected = new ArrayList<Boolean>();
        setmFileSelected(mFileSelected);
    }

    public HomeStorageFilesGridViewAdapter(Activity context, List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos, ProgressBar progressBar, Boolean mInSelectState, String mRgId, String mDmsServer, String mFileServer) {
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
     * redraw shows the new icon state only while select mode is on.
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
     * Passing FALSE resets every flag, while TRUE keeps existing flags. A null value is stored as
     * is, and getView would then fail when it unboxes it.
     */
    public void setmInSelectState(Boolean mInSelectState) {
        this.mInSelectState = mInSelectState;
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
     * Each call inflates a fresh cell and ignores convertView, so no icon or selection state
     * carries over from a recycled view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.hs_item_gridview_photo, parent, false);
        final ImageView thumbnailImageView = (ImageView) view.findViewById(R.id.thumbnail);
        final TextView titleTextView = (TextView) view.findViewById(R.id.name);
        final ImageView selectImageView = (ImageView) view.findViewById(R.id.selected_icon);
        titleTextView.setVisibility(View.VISIBLE);
        final HomeStorageFilesFileInfo homeStorageFilesFileInfo = homeStorageFilesFileInfos.get(position);

        // Unboxes mInSelectState, which must be non-null here.
        if (mInSelectState) {
            selectImageView.setVisibility(View.VISIBLE);
            if (this.mFileSelected.get(position)) {
                selectImageView.setSelected(true);
            } else {
                selectImageView.setSelected(false);
            }
        } else {
            selectImageView.setVisibility(View.INVISIBLE);
            // Outside select state, drawing a row resets its flag. Leaving select state clears
            // every flag, drawn or not.
            this.mFileSelected.set(position, false);
            selectImageView.setSelected(false);
        }

        titleTextView.setText(homeStorageFilesFileInfo.getName());
        final int type = homeStorageFilesFileInfo.getType();
        // Lower-casing lets "JPG" and "jpg" pick the same thumbnail; StringUtils.lowerCase passes
        // a null extension through as null.
        final String extension = StringUtils.lowerCase(homeStorageFilesFileInfo.getExtension());
        Utils.setThumbnail(thumbnailImageView, type, extension);
        return view;
    }
}
