/*
 * Feeds a sticky-header grid where each disk is a header and its partitions are the items under
 * it. The constructors flatten every disk's partitions, disk by disk and then partition by
 * partition, into five parallel lists: file id, name, total size, used size and status. Flat item
 * position p therefore indexes the same partition in all five lists, and this matches the grouping
 * getCountForHeader reports. getView reads those lists to draw each partition with its usage,
 * marks error partitions in red, and makes the other partitions open HomeStorageFilesListActivity
 * for that partition. The grid registers with the observable for change notices, and
 * setContentClear empties everything and notifies.
 */
package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFilesListActivity;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDiskFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStoragePartitionFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageDocumentsDiskListViewAdapter implements StickyGridHeadersBaseAdapter {

    private static String TAG = HomeStorageDocumentsDiskListViewAdapter.class.getSimpleName();

    /**
     * Holds the grid's registered observers, since this class implements the adapter interface
     * directly instead of extending BaseAdapter; notifyDataSetChanged goes through it.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    private LayoutInflater inflater;
    private Activity context;
    private List<HomeStorageDiskFileInfo> homeStorageDiskFileInfos;

    /**
     * Parallel lists filled by the constructors; entry i of each belongs to the same partition, in
     * the flat order getView positions use. They must keep the same length and order as the disks'
     * partition lists.
     */
    private List<Long> mPartitionFileId;
    private List<String> mPartitionName;
    private List<Integer> mPartitionTotalSize;
    private List<Integer> mPartitionUsedSize;
    private List<String> mPartitionStatus;

    private String mDmsServer;
    private String mFileServer;

    /**
     * Decides in getView whether rg_id and the two server values are added to the launch extras.
     */
    private Boolean isFromMyRG = false;

    private String mRgId;
    private String mUrlToGetFilesUnderFolder;

    /**
     * With this constructor isFromMyRG is true, so the launched screen gets is_from_my_rg true and
     * no rg_id, dms_server or file_server extras.
     */
    public HomeStorageDocumentsDiskListViewAdapter(Activity context, List<HomeStorageDiskFileInfo> homeStorageDiskFileInfos) {
        isFromMyRG = true;
        this.context = context;
        this.homeStorageDiskFileInfos = homeStorageDiskFileInfos;
        inflater = LayoutInflater.from(context);
        mPartitionFileId = new ArrayList<Long>();
        mPartitionName = new ArrayList<String>();
        mPartitionTotalSize = new ArrayList<Integer>();
        mPartitionUsedSize = new ArrayList<Integer>();
        mPartitionStatus = new ArrayList<String>();
        // These five fills must run after homeStorageDiskFileInfos is assigned, since each one
        // walks it. The identical walk order in every fill is what keeps the lists aligned.
        setmPartitionFileId(mPartitionFileId);
        setmPartitionName(mPartitionName);
        setmPartitionTotalSize(mPartitionTotalSize);
        setmPartitionUsedSize(mPartitionUsedSize);
        setmPartitionStatus(mPartitionStatus);
        mUrlToGetFilesUnderFolder = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/files/list");
    }

    /**
     * Takes an rg id and two server values, which getView forwards to the file list screen when a
     * partition is tapped.
     */
    public HomeStorageDocumentsDiskListViewAdapter(Activity context, List<HomeStorageDiskFileInfo> homeStorageDiskFileInfos, String rgId, String mDmsServer, String mFileServer) {
        isFromMyRG = false;
        this.context = context;
        this.homeStorageDiskFileInfos = homeStorageDiskFileInfos;
        this.mRgId = rgId;
        this.mDmsServer = mDmsServer;
        this.mFileServer = mFileServer;
        inflater = LayoutInflater.from(context);
        mPartitionFileId = new ArrayList<Long>();
        mPartitionName = new ArrayList<String>();
        mPartitionTotalSize = new ArrayList<Integer>();
        mPartitionUsedSize = new ArrayList<Integer>();
        mPartitionStatus = new ArrayList<String>();
        setmPartitionFileId(mPartitionFileId);
        setmPartitionName(mPartitionName);
        setmPartitionTotalSize(mPartitionTotalSize);
        setmPartitionUsedSize(mPartitionUsedSize);
        setmPartitionStatus(mPartitionStatus);
        mUrlToGetFilesUnderFolder = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/files/list");
    }

    /**
     * Appends one entry per partition rather than replacing the contents, walking disks in order
     * and then partitions in order. Calling it again on a filled list adds duplicate entries and
     * shifts it out of step with the other lists.
     */
    public void setmPartitionFileId(List<Long> list) {
        for (int i = 0; i < homeStorageDiskFileInfos.size(); i++) {
            List<HomeStoragePartitionFileInfo> mList = homeStorageDiskFileInfos.get(i).getHomeStoragePartitionFileInfos();
            for (int j = 0; j < mList.size(); j++) {
                list.add(mList.get(j).getPartitionFileId());
            }
        }
    }

    public void setmPartitionName(List<String> list) {
        for (int i = 0; i < homeStorageDiskFileInfos.size(); i++) {
            List<HomeStoragePartitionFileInfo> mList = homeStorageDiskFileInfos.get(i).getHomeStoragePartitionFileInfos();
            for (int j = 0; j < mList.size(); j++) {
                list.add(mList.get(j).getPartitionName());
            }
        }
    }

    /**
     * Same walk as setmPartitionFileId; getView later lower-cases each status collected here, so
     * every one must be non-null.
     */
    public void setmPartitionStatus(List<String> list) {
        for (int i = 0; i < homeStorageDiskFileInfos.size(); i++) {
            List<HomeStoragePartitionFileInfo> mList = homeStorageDiskFileInfos.get(i).getHomeStoragePartitionFileInfos();
            for (int j = 0; j < mList.size(); j++) {
                list.add(mList.get(j).getPartitionStatus());
            }
        }
    }

    public void setmPartitionTotalSize(List<Integer> list) {
        for (int i = 0; i < homeStorageDiskFileInfos.size(); i++) {
            List<HomeStoragePartitionFileInfo> mList = homeStorageDiskFileInfos.get(i).getHomeStoragePartitionFileInfos();
            for (int j = 0; j < mList.size(); j++) {
                list.add(mList.get(j).getPartitionTotalSize());
            }
        }
    }

    public void setmPartitionUsedSize(List<Integer> list) {
        for (int i = 0; i < homeStorageDiskFileInfos.size(); i++) {
            List<HomeStoragePartitionFileInfo> mList = homeStorageDiskFileInfos.get(i).getHomeStoragePartitionFileInfos();
            for (int j = 0; j < mList.size(); j++) {
                list.add(mList.get(j).getPartitionUsedSize());
            }
        }
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Tells every registered observer that the data changed.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    /**
     * Clears the disk list given to the constructor, which is the caller's own list object, and
     * all five partition lists. Every count is therefore zero before observers are notified.
     */
    public void setContentClear() {
        homeStorageDiskFileInfos.clear();
        mPartitionFileId.clear();
        mPartitionName.clear();
        mPartitionTotalSize.clear();
        mPartitionUsedSize.clear();
        mPartitionStatus.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCountForHeader(int i) {
        // The item count of header i is the number of partitions on disk i.
        return homeStorageDiskFileInfos.get(i).getHomeStoragePartitionFileInfos().size();
    }

    @Override
    public int getNumHeaders() {
        return homeStorageDiskFileInfos.size();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.hs_item_header_view, parent, false);
        TextView text = (TextView) convertView.findViewById(R.id.header_view);
        HomeStorageDiskFileInfo mDiskFileInfo = homeStorageDiskFileInfos.get(position);
        String diskName = mDiskFileInfo.getDiskName();
        String size = HomeStorageUtils.getDisplaySizeFromMB(mDiskFileInfo.getDiskTotalSize());
        text.setText(diskName + " (" + size + ")");
        HomeStorageUtils.setTextViewTypeface(context, text);
        return convertView;
    }

    @Override
    public int getCount() {
        // The total item count is the sum of partitions across all disks, which equals the length
        // of each parallel list.
        int count = 0;
        for (int i = 0; i < homeStorageDiskFileInfos.size(); i++) {
            count += homeStorageDiskFileInfos.get(i).getHomeStoragePartitionFileInfos().size();
        }
        return count;
    }

    /**
     * Returns the disk that owns the flat position, not the partition. The loop subtracts each
     * disk's partition count until the position falls inside one. Example: with disks of 2 and 3
     * partitions, position 3 is not below 2, so it becomes 1, which is below 3, giving disk 1. A
     * position past the total throws IndexOutOfBoundsException.
     */
    @Override
    public HomeStorageDiskFileInfo getItem(int position) {
        for (int i = 0; i < homeStorageDiskFileInfos.size(); i++) {
            int count = getCountForHeader(i);
            if (position < count) {
                return homeStorageDiskFileInfos.get(i);
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0 and the one shared view type; hasStableIds below returns false
        // to match.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Position is a flat partition index, used directly on the parallel lists.
        convertView = inflater.inflate(R.layout.hs_item_listview_photo, parent, false);
        if (convertView != null) {
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            thumbnail.setImageResource(R.drawable.folder);

            TextView mName = (TextView) convertView.findViewById(R.id.item_title);
            HomeStorageUtils.setTextViewTypeface(context, mName);
            TextView mInfo = (TextView) convertView.findViewById(R.id.item_info);
            HomeStorageUtils.setTextViewTypeface(context, mInfo);

            String DiskUsedSize = HomeStorageUtils.getDisplaySizeFromMB(mPartitionUsedSize.get(position));
            String DiaskTotalSize = HomeStorageUtils.getDisplaySizeFromMB(mPartitionTotalSize.get(position));
            long usedP = 0;
            // Same usage rule as the disk rows: a zero total or zero used gives 0%, otherwise the
            // integer percent is raised to at least 1%. Example: used 250 of total 1000 gives 25%;
            // used 3 of 1000 gives 0, shown as 1%.
            if(mPartitionTotalSize.get(position) == 0 || mPartitionUsedSize.get(position) == 0) {
                usedP = 0;
            } else {
                usedP = mPartitionUsedSize.get(position) * 100 / mPartitionTotalSize.get(position);
                if (usedP < 1) {
                    usedP = 1;
                }
            }
            mInfo.setText(context.getResources().getString(R.string.hs_item_partition_info_txt, DiskUsedSize, DiaskTotalSize, usedP + "%"));

            // The status comparison ignores case, so ERROR and Error also match. Such rows get a
            // red name with ( Error ) appended and red info text, and they get no click listener,
            // so tapping them opens nothing.
            if(mPartitionStatus.get(position).toLowerCase().equals("error")) {
                convertView.setClickable(false);
                Object []temp = {mPartitionName.get(position) + " ( Error )"};
                mName.setText(context.getResources().getString(R.string.hs_item_partition_name_info_txt, temp));
                mName.setTextColor(context.getResources().getColor(R.color.red));
                mInfo.setTextColor(context.getResources().getColor(R.color.red));
            }else {
                Object []temp = {mPartitionName.get(position)};
                mName.setText(context.getResources().getString(R.string.hs_item_partition_name_info_txt, temp));

                // The listener reads the parallel lists at tap time through the final position, so
                // those lists must still hold this partition when the row is tapped.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setBackgroundResource(R.drawable.hs_list_item_drawable);
                        Intent intent = new Intent();
                        intent.setClass(context, HomeStorageFilesListActivity.class);
                        Bundle bundle = new Bundle();
                        // Extras for the file list screen: enterMethod 0, the partition's file id
                        // and name as the parent folder, and the origin flag. The rg_id,
                        // dms_server and file_server extras are added only when the five-argument
                        // constructor was used.
                        bundle.putInt("enterMethod", 0);
                        bundle.putLong("parentId", mPartitionFileId.get(position));
                        bundle.putString("parentName", mPartitionName.get(position));
                        bundle.putBoolean("is_from_my_rg", isFromMyRG);
                        if(!isFromMyRG){
                            bundle.putString("rg_id", mRgId);
                            bundle.putString("dms_server", mDmsServer);
                            bundle.putString("file_server", mFileServer);
                        }
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        // Slides the new screen in from the right while the current one fades out.
                        context.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
                    }
                });
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * isEmpty reports false even when there are no partitions; isEnabled and areAllItemsEnabled
     * report false for every position.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
