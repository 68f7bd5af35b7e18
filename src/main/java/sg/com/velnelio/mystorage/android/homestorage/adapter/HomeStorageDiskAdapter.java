/*
 * Lists disks, one row per entry, showing the name, used and total size with a usage percentage,
 * plus an eject area. A base eject URL is built once in the constructor, and getView appends each
 * row's disk id to it. Tapping the eject area hands that URL to HomeStorageUtils.dialogDiskEject,
 * together with the token, user agent, rg id and progress bar given at construction.
 */
package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDiskFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageDiskAdapter extends BaseAdapter {

    private static String TAG = HomeStorageDiskAdapter.class.getSimpleName();

    private Activity context;
    private List<HomeStorageDiskFileInfo> diskFileInfos;
    private LayoutInflater inflater;

    private ProgressBar progressBar;
    private String mRgId;
    private String mUserToken;
    private String mUserAgent;
    private String mUrlToEjectDisk;
    /**
     * Last eject URL built by getView; shared by all rows and overwritten each time a row is
     * drawn.
     */
    private String urlToEjectDisk;

    public HomeStorageDiskAdapter(Activity context, List<HomeStorageDiskFileInfo> diskFileInfos, String mUserToken, String mUserAgent, String mRgId, ProgressBar progressBar) {
        this.context = context;
        this.diskFileInfos = diskFileInfos;
        this.mUserToken = mUserToken;
        this.mUserAgent = mUserAgent;
        this.mRgId = mRgId;
        this.progressBar = progressBar;
        inflater = LayoutInflater.from(context);
        // Base URL from the server constant and the eject path; each row adds its own disk_id
        // parameter to it.
        mUrlToEjectDisk = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/disk/eject");
    }

    @Override
    public int getCount() {
        return diskFileInfos.size();
    }

    @Override
    public HomeStorageDiskFileInfo getItem(int position) {
        return diskFileInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so each row gets its own click listener.
        convertView = inflater.inflate(R.layout.hs_item_disk_info, parent, false);

        HomeStorageDiskFileInfo diskFileInfo = diskFileInfos.get(position);

        urlToEjectDisk = HomeStorageUtils.appendUrl(mUrlToEjectDisk, "disk_id", diskFileInfo.getDiskId());
        // Keep this row's eject URL; the field is overwritten by later rows
        final String diskEjectUrl = urlToEjectDisk;

        if (convertView != null) {
            TextView itemTitle = (TextView) convertView.findViewById(R.id.item_title);
            TextView itemInfo = (TextView) convertView.findViewById(R.id.item_info);
            LinearLayout mEjectLayout = (LinearLayout) convertView.findViewById(R.id.hs_file_checkbox_area);

            itemTitle.setText(diskFileInfo.getDiskName());
            HomeStorageUtils.setTextViewTypeface(context, itemTitle);

            String DiskUsedSize = HomeStorageUtils.getDisplaySizeFromMB(diskFileInfo.getDiskUsed());
            String DiskTotalSize = HomeStorageUtils.getDisplaySizeFromMB(diskFileInfo.getDiskTotalSize());
            long usedP = 0;
            // The usage percent uses integer division. A zero total or zero used shows 0%, and any
            // nonzero use that rounds down below 1% shows as 1%. Example: used 5 of total 1000
            // gives 500/1000 = 0, shown as 1%; used 300 of 1000 gives 30%.
            if(diskFileInfo.getDiskTotalSize() == 0 || diskFileInfo.getDiskUsed() == 0) {
                usedP = 0;
            } else {
                usedP = diskFileInfo.getDiskUsed() * 100 / diskFileInfo.getDiskTotalSize();
                if (usedP < 1) {
                    usedP = 1;
                }
            }
            itemInfo.setText(context.getResources().getString(R.string.hs_item_partition_info_txt, DiskUsedSize, DiskTotalSize, usedP + "%"));
            HomeStorageUtils.setTextViewTypeface(context, itemInfo);

            // Tapping opens the eject dialog for this row's disk; the progress bar given at
            // construction is shared by every row's dialog.
            mEjectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeStorageUtils.dialogDiskEject(context, diskEjectUrl, mUserToken, mUserAgent, mRgId, progressBar);
                }
            });
        }
        return convertView;
    }
}
