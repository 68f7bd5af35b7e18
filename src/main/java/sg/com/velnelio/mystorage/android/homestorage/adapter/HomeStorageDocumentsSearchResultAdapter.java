/*
 * Lists document search results, one row per file, showing a thumbnail, the name, and the modified
 * date, plus the size for any type other than 0. A list of parent paths runs parallel to the file
 * list by index, and each row's checkbox area opens a popup through HomeStoragePopupUtils with
 * that file's ids, names and parent path. The second constructor gives the popup helper the remote
 * identifiers as well.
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

import java.util.List;

import org.apache.commons.lang.StringUtils;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFilesFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePopupUtils;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageDocumentsSearchResultAdapter extends BaseAdapter {

    private static String TAG = "HomeStorageDocumentsSearchResultAdapter";

    private Activity context;
    private LayoutInflater inflater;
    private List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos;
    /**
     * Entry i is the parent path of file i. Appends and clears always change both lists together
     * so the indexes stay matched.
     */
    private List<String> parentPathList;
    private ProgressBar progressBar;
    private HomeStoragePopupUtils homeStoragePopupUtils;

    private Boolean isFromMyRG = false;
    private String mRgId;
    private String mDmsServer;
    private String mFileServer;

    /**
     * Holds the caller's lists themselves, so appends and clears here also change them.
     */
    public HomeStorageDocumentsSearchResultAdapter(Activity context, List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos, List<String> parentPathList, ProgressBar progressBar) {
        isFromMyRG = true;
        this.context = context;
        this.homeStorageFilesFileInfos = homeStorageFilesFileInfos;
        this.parentPathList = parentPathList;
        this.progressBar = progressBar;
        this.inflater = LayoutInflater.from(context);
        this.homeStoragePopupUtils = new HomeStoragePopupUtils(context, inflater);
    }

    /**
     * The popup helper is built with the three remote identifiers, and isFromMyRG is set to false.
     */
    public HomeStorageDocumentsSearchResultAdapter(Activity context, List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos, List<String> parentPathList, ProgressBar progressBar, String mRgId, String mDmsServer, String mFileServer) {
        isFromMyRG = false;
        this.context = context;
        this.homeStorageFilesFileInfos = homeStorageFilesFileInfos;
        this.parentPathList = parentPathList;
        this.progressBar = progressBar;
        this.mRgId = mRgId;
        this.mDmsServer = mDmsServer;
        this.mFileServer = mFileServer;
        this.inflater = LayoutInflater.from(context);
        this.homeStoragePopupUtils = new HomeStoragePopupUtils(context, inflater, mRgId, mDmsServer, mFileServer);
    }

    /**
     * Appends a page of results. Both arguments must have the same number of entries, or
     * parentPathList.get(i) in getView no longer matches file i.
     */
    public void setHomeStorageFilesFileInfos(List<HomeStorageFilesFileInfo> homeStorageGroupFilesFileInfos, List<String> parentPathList) {
        this.homeStorageFilesFileInfos.addAll(homeStorageGroupFilesFileInfos);
        this.parentPathList.addAll(parentPathList);
        notifyDataSetChanged();
    }

    public void setContentClear() {
        this.homeStorageFilesFileInfos.clear();
        this.parentPathList.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes affect what the rows
     * show.
     */
    public List<HomeStorageFilesFileInfo> getHomeStorageFilesFileInfos() {
        return this.homeStorageFilesFileInfos;
    }

    public int getCount() {
        return homeStorageFilesFileInfos.size();
    }

    public HomeStorageFilesFileInfo getItem(int i) {
        return homeStorageFilesFileInfos.get(i);
    }

    /**
     * A row's id is simply its position.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * A new row is inflated on every call and the recycled view is ignored.
     */
    public View getView(int i, View view, ViewGroup viewgroup) {
        view = inflater.inflate(R.layout.hs_item_listview_photo, viewgroup, false);

        if (view != null) {
            ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            TextView titleView = (TextView) view.findViewById(R.id.item_title);
            TextView infoView = (TextView) view.findViewById(R.id.item_info);
            LinearLayout downChkArea = (LinearLayout) view.findViewById(R.id.hs_file_checkbox_area);
            downChkArea.setVisibility(View.VISIBLE);

            HomeStorageFilesFileInfo homeStorageFilesFileInfo = homeStorageFilesFileInfos.get(i);
            final long fileId = homeStorageFilesFileInfo.getId();
            final long parentId = homeStorageFilesFileInfo.getParentId();
            final String parentPath = parentPathList.get(i);
            final String fileName = homeStorageFilesFileInfo.getName();
            final String filepath = homeStorageFilesFileInfo.getPath();

            titleView.setText(fileName);
            long filesize = homeStorageFilesFileInfo.getSize();
            // StringUtils.lowerCase returns null for a null extension instead of throwing.
            final String fileextension = StringUtils.lowerCase(homeStorageFilesFileInfo.getExtension());
            final int filetype = homeStorageFilesFileInfo.getType();
            String filemodifiedtime = homeStorageFilesFileInfo.getModifiedTime();

            Utils.setThumbnail(thumbnail, filetype, fileextension);
            // Type 0 shows only the date. Any other type shows the display size, a space, then the
            // date.
            if (filetype == 0) {
                infoView.setText(HomeStorageUtils.getDateLong(filemodifiedtime));
            } else {
                infoView.setText(HomeStorageUtils.getDisplaySize(filesize) + " " + HomeStorageUtils.getDateLong(filemodifiedtime));
            }
            // The listener captures this row's values as finals, so the popup acts on the file
            // this row was bound to.
            downChkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeStoragePopupUtils.showPopup(v, filetype, fileId, fileName, filepath, parentId, parentPath, progressBar);
                }
            });
            view.setBackgroundResource(R.drawable.hs_list_item_drawable);
        }
        return view;
    }

}
