/*
 * Lists download records, one row per record, showing the file name, size and modified date. The
 * name is drawn in red when the record's download status is 0 and in another color otherwise.
 * Tapping a row's checkbox area sends a broadcast asking for that record to be deleted by its file
 * path; this adapter does not remove the row itself.
 */
package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsDownloadFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageDownloadListViewAdapter extends BaseAdapter {

    private static String TAG = "HomeStorageDownloadListViewAdapter";
    private Activity context;
    private LayoutInflater inflater;
    private List<HomeStorageDocumentsDownloadFileInfo> downloadInfos;

    /**
     * Keeps the caller's list itself, so setContentClear empties that same list.
     */
    public HomeStorageDownloadListViewAdapter(Activity context, List<HomeStorageDocumentsDownloadFileInfo> downloadInfos) {
        this.context = context;
        this.downloadInfos = downloadInfos;
        this.inflater = LayoutInflater.from(context);
    }

    public void setContentClear() {
        this.downloadInfos.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return downloadInfos.size();
    }

    public HomeStorageDocumentsDownloadFileInfo getItem(int i) {
        return downloadInfos.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * A fresh row is inflated on every call. The record's file size must be non-null, because it
     * is unboxed with longValue below.
     */
    public View getView(int i, View view, ViewGroup viewgroup) {
        view = inflater.inflate(R.layout.hs_item_listview_transfer, viewgroup, false);

        HomeStorageDocumentsDownloadFileInfo homeStorageDocumentsDownloadFileInfo = downloadInfos.get(i);
        String fileName = homeStorageDocumentsDownloadFileInfo.getFileName();
        final String path = homeStorageDocumentsDownloadFileInfo.getFilePath();
        final Long fileSize = homeStorageDocumentsDownloadFileInfo.getFileSize();
        String fileExtension = homeStorageDocumentsDownloadFileInfo.getFileExtension();
        String fileModifiedTime = homeStorageDocumentsDownloadFileInfo.getFileModifiedTime();

        if (view != null) {
            ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            TextView titleView = (TextView) view.findViewById(R.id.item_title);
            TextView infoView = (TextView) view.findViewById(R.id.item_info);
            LinearLayout downChkArea = (LinearLayout) view.findViewById(R.id.hs_file_checkbox_area);

            // A fixed type of 1 is passed instead of a type taken from the record.
            Utils.setThumbnail(thumbnail, 1, fileExtension);
            titleView.setText(fileName);
            // A status of 0 shows the name in red; any other status uses the other color.
            if(homeStorageDocumentsDownloadFileInfo.getDownloadStatus() == 0){
                titleView.setTextColor(context.getResources().getColor(R.color.red));
            }else {
                titleView.setTextColor(context.getResources().getColor(R.color.swiftsync1));
            }
            infoView.setText(HomeStorageUtils.getDisplaySize(fileSize.longValue()) + " " + HomeStorageUtils.getDateLong(fileModifiedTime));
            downChkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The broadcast carries only the record's path. The row stays until the list
                    // is changed and notifyDataSetChanged runs.
                    Intent intent = new Intent("cn.com.broadcast.download.record.delete");
                    intent.putExtra("download_record_delete_path", path);
                    context.sendBroadcast(intent);
                }
            });
        }
        return view;
    }

}
