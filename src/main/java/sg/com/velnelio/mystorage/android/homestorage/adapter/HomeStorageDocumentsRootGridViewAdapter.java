/*
 * Shows groups of document files in a grid with sticky headers, one header per group and one cell
 * per file. The groups are flattened into one file list plus several parallel per-file lists, all
 * indexed by flat cell position, and that position is what getView and the selection queries use.
 * Each cell click either toggles that file's selection flag or opens the preview activity. Appends
 * and clears update the groups and every flat list together, then notify the registered observers
 * so the grid reloads.
 */
package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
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
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageDocumentsPreviewActivity;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFilesFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFilesGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageDocumentsRootGridViewAdapter implements StickyGridHeadersBaseAdapter {

    private static String TAG = "HomeStorageDocumentsRootGridViewAdapter";

    private Activity context;
    private LayoutInflater inflater;
    private List<HomeStorageFilesGroupFileInfo> homeStorageFilesGroupFileInfos;
    private List<HomeStorageFilesFileInfo> homeStorageFilesFileInfoList;
    private Boolean mInSelectState = false;
    /**
     * The class implements the sticky-headers interface directly instead of extending an adapter
     * base class, so it keeps its own observable to back register, unregister and
     * notifyDataSetChanged.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    /**
     * Each of these lists holds one entry per file, in group order then file order, so index i in
     * every list is the same file as homeStorageFilesFileInfoList.get(i). With groups of 2 and 3
     * files, index 3 is the second file of the second group.
     */
    private List<Long> mFileId;
    private List<String> mFileName;
    private List<Long> mFileSize;
    private List<String> mFileExtension;
    private List<Integer> mFileType;
    private List<String> mFilePath;
    private List<String> mFileModifiedTime;
    private List<Boolean> mFileSelected;

    /**
     * Set to true by the first constructor and false by the second; when false, the preview Intent
     * also carries the rg_id, dms_server and file_server values.
     */
    private Boolean isFromMyRG = false;
    private String mRgId;
    private String mDmsServer;
    private String mFileServer;

    /**
     * Keeps a reference to the caller's group list, so later appends and clears also change that
     * list object, then builds the flat lists from the groups already in it.
     */
    public HomeStorageDocumentsRootGridViewAdapter(Activity context, List<HomeStorageFilesGroupFileInfo> homeStorageFilesGroupFileInfos, Boolean mInSelectState) {
        isFromMyRG = true;
        this.context = context;
        this.homeStorageFilesGroupFileInfos = homeStorageFilesGroupFileInfos;
        this.mInSelectState = mInSelectState;
        this.inflater = LayoutInflater.from(context);

        homeStorageFilesFileInfoList = new ArrayList<>();
        mFileId = new ArrayList<>();
        mFileName = new ArrayList<>();
        mFileSize = new ArrayList<>();
        mFileExtension = new ArrayList<>();
        mFileType = new ArrayList<>();
        mFilePath = new ArrayList<>();
        mFileModifiedTime = new ArrayList<>();
        mFileSelected = new ArrayList<>();
        setHomeStorageFilesFileInfos(homeStorageFilesFileInfoList);
        setmFileInfo(mFileId, mFileName, mFileSize, mFileExtension, mFileType, mFilePath, mFileModifiedTime, mFileSelected);
    }

    /**
     * Same setup as the first constructor, plus the three identifiers that are forwarded to the
     * preview screen.
     */
    public HomeStorageDocumentsRootGridViewAdapter(Activity context, List<HomeStorageFilesGroupFileInfo> homeStorageFilesGroupFileInfos, Boolean mInSelectState, String mRgId, String mDmsServer, String mFileServer) {
        isFromMyRG = false;
        this.context = context;
        this.homeStorageFilesGroupFileInfos = homeStorageFilesGroupFileInfos;
        this.mInSelectState = mInSelectState;
        this.mRgId = mRgId;
        this.mDmsServer = mDmsServer;
        this.mFileServer = mFileServer;
        this.inflater = LayoutInflater.from(context);

        homeStorageFilesFileInfoList = new ArrayList<>();
        mFileId = new ArrayList<>();
        mFileName = new ArrayList<>();
        mFileSize = new ArrayList<>();
        mFileExtension = new ArrayList<>();
        mFileType = new ArrayList<>();
        mFilePath = new ArrayList<>();
        mFileModifiedTime = new ArrayList<>();
        mFileSelected = new ArrayList<>();
        setHomeStorageFilesFileInfos(homeStorageFilesFileInfoList);
        setmFileInfo(mFileId, mFileName, mFileSize, mFileExtension, mFileType, mFilePath, mFileModifiedTime, mFileSelected);
    }

    /**
     * Adds every file of every group, in group order, to the given list. It does not clear the
     * list first, so it must only be run on an empty list.
     */
    public void setHomeStorageFilesFileInfos(List<HomeStorageFilesFileInfo> infos) {
        for (int i = 0; i < this.homeStorageFilesGroupFileInfos.size(); i++) {
            infos.addAll(this.homeStorageFilesGroupFileInfos.get(i).getHomeStorageFilesFileInfos());
        }
    }

    /**
     * Walks the groups in the same order as setHomeStorageFilesFileInfos, so the parallel lists
     * line up with the flat file list. Every file starts unselected.
     */
    public void setmFileInfo(List<Long> mFileId, List<String> mFileName, List<Long> mFileSize, List<String> mFileExtension, List<Integer> mFileType, List<String> mFilePath, List<String> mFileModifiedTime, List<Boolean> mFileSelected) {
        for (int i = 0; i < this.homeStorageFilesGroupFileInfos.size(); i++) {
            List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos;
            homeStorageFilesFileInfos = this.homeStorageFilesGroupFileInfos.get(i).getHomeStorageFilesFileInfos();
            for (int j = 0; j < homeStorageFilesFileInfos.size(); j++) {
                HomeStorageFilesFileInfo entry = homeStorageFilesFileInfos.get(j);
                mFileId.add(entry.getId());
                mFileName.add(entry.getName());
                mFileSize.add(entry.getSize());
                mFileExtension.add(entry.getExtension());
                mFileType.add(entry.getType());
                mFilePath.add(entry.getPath());
                mFileModifiedTime.add(entry.getModifiedTime());
                mFileSelected.add(false);
            }
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Calls onChanged on each registered observer, which makes the grid ask for counts and views
     * again.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    /**
     * Appends a further page of groups. If the first incoming group has the same id as the current
     * last group, its files are merged into that group and the other incoming groups are appended.
     * For example, existing A,B plus incoming B',C, where B' has B's id, gives A,B(+B' files),C.
     * Both the incoming and the current group lists must be non-empty, because the first and last
     * entries are read without checks.
     */
    public void setHomeStorageFilesGroupFileInfos(List<HomeStorageFilesGroupFileInfo> homeStorageFilesGroupFileInfos) {
        String hasHeaderView = homeStorageFilesGroupFileInfos.get(0).getId();
        HomeStorageFilesGroupFileInfo lastHeaderView = this.homeStorageFilesGroupFileInfos.get(this.homeStorageFilesGroupFileInfos.size() - 1);
        if (hasHeaderView.equals(lastHeaderView.getId())) {
            for (int i = 0; i < homeStorageFilesGroupFileInfos.size(); i++) {
                HomeStorageFilesGroupFileInfo entry = homeStorageFilesGroupFileInfos.get(i);
                if (i == 0) {
                    lastHeaderView.getHomeStorageFilesFileInfos().addAll(entry.getHomeStorageFilesFileInfos());
                } else {
                    this.homeStorageFilesGroupFileInfos.add(entry);
                }
            }
        } else {
            this.homeStorageFilesGroupFileInfos.addAll(homeStorageFilesGroupFileInfos);
        }

        // Merged files end up at the end of the last group, which is also the end of the flat
        // lists, so adding the incoming files at the end keeps flat positions matching group
        // order.
        for (int i = 0; i < homeStorageFilesGroupFileInfos.size(); i++) {
            List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos = homeStorageFilesGroupFileInfos.get(i).getHomeStorageFilesFileInfos();
            this.homeStorageFilesFileInfoList.addAll(homeStorageFilesFileInfos);

            for (int j = 0; j < homeStorageFilesFileInfos.size(); j++) {
                HomeStorageFilesFileInfo entry = homeStorageFilesFileInfos.get(j);
                this.mFileId.add(entry.getId());
                this.mFileName.add(entry.getName());
                this.mFileSize.add(entry.getSize());
                this.mFileExtension.add(entry.getExtension());
                this.mFileType.add(entry.getType());
                this.mFilePath.add(entry.getPath());
                this.mFileModifiedTime.add(entry.getModifiedTime());
                this.mFileSelected.add(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Also empties the group list passed to the constructor, because this adapter holds that same
     * list object.
     */
    public void setContentClear() {
        this.homeStorageFilesGroupFileInfos.clear();
        this.homeStorageFilesFileInfoList.clear();
        this.mFileId.clear();
        this.mFileName.clear();
        this.mFileSize.clear();
        this.mFileExtension.clear();
        this.mFileType.clear();
        this.mFilePath.clear();
        this.mFileModifiedTime.clear();
        this.mFileSelected.clear();
        notifyDataSetChanged();
    }

    /**
     * When select state is turned off, every stored selection is cleared, including those of
     * cells that are not currently bound.
     */
    public void setmInSelectState(Boolean mInSelectState) {
        this.mInSelectState = mInSelectState;
        // A null value counts as turning select state off.
        if (!Boolean.TRUE.equals(mInSelectState)) {
            for (int i = 0; i < mFileSelected.size(); i++) {
                mFileSelected.set(i, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the file info at each index whose selection flag is true. This needs the flag list
     * and homeStorageFilesFileInfoList to stay the same length.
     */
    public List<HomeStorageFilesFileInfo> getAllFileSelected() {
        List<HomeStorageFilesFileInfo> downloadFilePathList = new ArrayList<>();
        Log.i(TAG, "homeStorageFilesFileInfoList SIZE: " + homeStorageFilesFileInfoList.size());
        Log.i(TAG, "mFileSelected SIZE: " + mFileSelected.size());
        for (int i = 0; i < mFileSelected.size(); i++) {
            if (mFileSelected.get(i)) {
                downloadFilePathList.add(homeStorageFilesFileInfoList.get(i));
            }
        }

        return downloadFilePathList;
    }

    /**
     * Same index walk as getAllFileSelected, but it returns the ids from mFileId.
     */
    public List<Long> getAllFileSelectedId() {
        List<Long> downloadFileIdList = new ArrayList<>();

        for (int i = 0; i < mFileSelected.size(); i++) {
            if (mFileSelected.get(i)) {
                downloadFileIdList.add(mFileId.get(i));
            }
        }
        return downloadFileIdList;
    }

    /**
     * The total number of cells is the sum of all group sizes. When the lists are kept in step,
     * this equals the length of every flat list.
     */
    public int getCount() {
        int count = 0;
        for (int i = 0; i < homeStorageFilesGroupFileInfos.size(); i++) {
            count = count + homeStorageFilesGroupFileInfos.get(i).getHomeStorageFilesFileInfos().size();
        }
        return count;
    }

    /**
     * Takes a flat cell position and returns the group holding that cell.
     */
    public HomeStorageFilesGroupFileInfo getItem(int i) {
        // Group sizes 2 and 3 with position 3: group 0 has 2 cells and 3 is not below 2, so i
        // becomes 1; group 1 has 3 cells and 1 is below 3, so group 1 is returned. A position at
        // or past the total throws.
        for (int header = 0; header < homeStorageFilesGroupFileInfos.size(); header++) {
            int count = getCountForHeader(header);
            if (i < count) {
                return homeStorageFilesGroupFileInfos.get(header);
            }
            i -= count;
        }
        throw new IndexOutOfBoundsException();
    }

    public long getItemId(int i) {
        return 0;
    }

    /**
     * A fresh cell is inflated on every call and the recycled view is never reused. The position
     * is the flat index into the parallel lists.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        view = inflater.inflate(R.layout.hs_item_gridview_photo, parent, false);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        TextView titleView = (TextView) view.findViewById(R.id.name);
        final ImageView checkView = (ImageView) view.findViewById(R.id.selected_icon);
        titleView.setVisibility(View.VISIBLE);

        final String fileName = this.mFileName.get(position);
        final long fileId = this.mFileId.get(position);
        final String filePath = this.mFilePath.get(position);
        final String fileExtension = this.mFileExtension.get(position);
        final long fileSize = this.mFileSize.get(position);
        final int fileType = this.mFileType.get(position);

        if (view != null) {
            // The listener captures this cell's position and check icon. It reads mInSelectState
            // when the cell is clicked, not when it is bound, so switching mode changes what the
            // next click does even before the cell is rebound.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInSelectState) {
                        checkView.setVisibility(View.VISIBLE);
                        if (mFileSelected.get(position)) {
                            mFileSelected.set(position, false);
                            checkView.setSelected(false);
                        } else {
                            mFileSelected.set(position, true);
                            checkView.setSelected(true);
                        }
                    } else {
                        checkView.setVisibility(View.INVISIBLE);
                        // Outside select state, a click opens the preview with this file's id,
                        // path, size, name and extension in a Bundle, then plays a slide-in
                        // animation.
                        Intent intent = new Intent();
                        intent.setClass(context, HomeStorageDocumentsPreviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_from_my_rg", isFromMyRG);
                        if (!isFromMyRG) {
                            bundle.putString("rg_id", mRgId);
                            bundle.putString("dms_server", mDmsServer);
                            bundle.putString("file_server", mFileServer);
                        }
                        bundle.putLong("file_id", fileId);
                        bundle.putString("file_path", filePath);
                        bundle.putLong("file_size", fileSize);
                        bundle.putString("file_name", fileName);
                        bundle.putString("file_extension", fileExtension);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
                    }
                }
            });
        }

        // Binding restores the check icon from the stored flag. Outside select state, binding also
        // resets this file's flag to false.
        if (mInSelectState) {
            checkView.setVisibility(View.VISIBLE);
            if (mFileSelected.get(position)) {
                checkView.setSelected(true);
            } else {
                checkView.setSelected(false);
            }
        } else {
            checkView.setVisibility(View.INVISIBLE);
            mFileSelected.set(position, false);
            checkView.setSelected(false);
        }
        titleView.setText(mFileName.get(position));
        // The extension is lowercased before the thumbnail lookup, so a file whose extension is
        // null would throw here.
        Utils.setThumbnail(thumbnail, mFileType.get(position), mFileExtension.get(position).toLowerCase());
        return view;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every position is reported as disabled. Cell clicks in this adapter come only from the
     * listener that getView attaches.
     */
    public boolean isEnabled(int i) {
        return false;
    }

    public boolean isEmpty() {
        return false;
    }

    public int getItemViewType(int i) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * getItem uses this per-group cell count to map a flat position to its group.
     */
    public int getCountForHeader(int i) {
        return homeStorageFilesGroupFileInfos.get(i).getHomeStorageFilesFileInfos().size();
    }

    public int getNumHeaders() {
        return homeStorageFilesGroupFileInfos.size();
    }

    /**
     * The header text is the group name followed by a count in parentheses, such as "Name(5)". The
     * count comes from the group's getChildCount, not from getCountForHeader.
     */
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.hs_item_header_view, viewGroup, false);
        TextView header_view = (TextView) view.findViewById(R.id.header_view);
        HomeStorageFilesGroupFileInfo childCount = homeStorageFilesGroupFileInfos.get(i);
        header_view.setText(childCount.getName() + "(" + childCount.getChildCount() + ")");
        HomeStorageUtils.setTextViewTypeface(context, header_view);

        return view;
    }

}
