package sg.com.velnelio.mystorage.android.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStoragePopupUtils;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Rows of the cloud trash: icon, name, size and time of deletion. In view mode a row's more area
 * opens the delete/restore popup, which answers by broadcast; in select state rows carry a flag,
 * index-aligned with the list.
 */
public class TrashFilesAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TrashFilesInfo> trashFilesInfos;
    private List<Boolean> mFileSelected = new ArrayList<Boolean>();
    private boolean mInSelectState;
    private HomeStoragePopupUtils homeStoragePopupUtils;

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public TrashFilesAdapter(Context context, List<TrashFilesInfo> trashFilesInfos, boolean mInSelectState, HomeStoragePopupUtils homeStoragePopupUtils) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.trashFilesInfos = trashFilesInfos;
        this.mInSelectState = mInSelectState;
        this.homeStoragePopupUtils = homeStoragePopupUtils;
        for (int i = 0; i < trashFilesInfos.size(); i++) {
            mFileSelected.add(false);
        }
    }

    /**
     * Appends the next page and one false flag for each entry.
     */
    public void addTashFiles(List<TrashFilesInfo> files) {
        trashFilesInfos.addAll(files);
        for (int i = 0; i < files.size(); i++) {
            mFileSelected.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Entering select state starts with nothing selected; leaving it keeps the flags, which the
     * fragment reads after it has returned to view mode.
     */
    public void setmInSelectState(boolean mInSelectState) {
        if (mInSelectState) {
            for (int i = 0; i < mFileSelected.size(); i++) {
                mFileSelected.set(i, false);
            }
        }
        this.mInSelectState = mInSelectState;
        notifyDataSetChanged();
    }

    public void setContentClear() {
        trashFilesInfos.clear();
        mFileSelected.clear();
        notifyDataSetChanged();
    }

    public List<Boolean> getmFileSelected() {
        return mFileSelected;
    }

    public void setFileSelected(int index, boolean isSelect) {
        mFileSelected.set(index, isSelect);
        notifyDataSetChanged();
    }

    public List<TrashFilesInfo> getTrashFilesInfos() {
        return trashFilesInfos;
    }

    @Override
    public int getCount() {
        return trashFilesInfos.size();
    }

    @Override
    public TrashFilesInfo getItem(int position) {
        return trashFilesInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.hs_item_listview_photo, parent, false);
        final TrashFilesInfo info = trashFilesInfos.get(position);

        Utils.setThumbnail((ImageView) view.findViewById(R.id.thumbnail), info.getType(), info.getExtName());
        ((TextView) view.findViewById(R.id.item_title)).setText(info.getName());
        String deleted = Utils.getFormatTime(info.getDeletedTime() * 1000);
        // Folders show only the time, files their size first
        ((TextView) view.findViewById(R.id.item_info)).setText(info.getType() == 0 ? deleted
                : HomeStorageUtils.getDisplaySize(info.getSize()) + " " + deleted);

        View more = view.findViewById(R.id.hs_file_checkbox_area);
        more.setVisibility(mInSelectState ? View.GONE : View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeStoragePopupUtils.showPopup(v, info.getId());
            }
        });

        if (mInSelectState && mFileSelected.get(position)) {
            view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        } else {
            view.setBackgroundResource(R.drawable.hs_list_item_drawable);
        }
        return view;
    }
}
