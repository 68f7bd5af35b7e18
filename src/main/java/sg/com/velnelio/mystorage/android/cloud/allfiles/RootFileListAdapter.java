/*
 * Backs a file list view with FileResponse rows that callers replace, append to or clear, and each
 * change calls notifyDataSetChanged so the list redraws. A row's views are inflated only when no
 * recycled view is offered, and its child views are cached in a ListViewHolder stored as the
 * view's tag. The listener passed in has three roles: it is asked for more data when the last row
 * is bound, it tells whether the list is in selection mode, and it receives clicks on each row's
 * check area.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles;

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
import sg.com.velnelio.mystorage.android.cloud.component.ListViewHolder;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

public class RootFileListAdapter extends BaseAdapter {
    private List<FileResponse> mDataList;
    private LayoutInflater mInflater;
    private Context mContext;
    private int displayStyle = 0;

    public static final String TAG = "RootFileListAdapter";

    private IFileViewListener mFileViewListener;

    /**
     * Implemented by the screen that owns the list; onClick comes from View.OnClickListener and is
     * wired to each row's check area.
     */
    public interface IFileViewListener extends View.OnClickListener{

        public void onLoadMore();

        public boolean isInSelectState();
    }

    public RootFileListAdapter(Context ctx, IFileViewListener listener) {
        this.mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        mDataList = new ArrayList<>();
        mFileViewListener = listener;
    }



    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not show; a null list leaves the adapter empty.
     */
    public void setDataSet(List<FileResponse> list) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a further page after the current rows; a null list is ignored without a redraw.
     */
    public void addData(List<FileResponse> list) {
        if (list == null) {
            return;
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearDataSet() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they shift when rows are replaced or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The listener is asked for more each time the last row is bound, so it can be called
        // again whenever that row is redrawn, for example after scrolling back to it.
        if (position == mDataList.size() - 1) {
            mFileViewListener.onLoadMore();
        }
        return getListStyle(position,convertView);
    }


    private View getListStyle(int position, View convertView) {
        ListViewHolder holder;
        View view = null;

        if (convertView == null) {
            // A recycled view already carries its ListViewHolder as its tag, so the lookups by id
            // only run for newly inflated views.
            view = mInflater.inflate(R.layout.item_file_list, null);
            holder = newListViewHolder(view);
        } else {
            view = convertView;
            holder = (ListViewHolder) view.getTag();
        }
        //Update the content of views
        FileResponse fileResponse = mDataList.get(position);
        if (fileResponse == null) {
            return null;
        }

        Utils.setThumbnail(holder.imageView, fileResponse);
        holder.name.setText(fileResponse.getName());
        //Get formatted last modified time.
        String lastModifiedTime = Utils.getFormatTime(Long.parseLong(fileResponse.getModifiedTime()) * 1000);

        if (fileResponse.isDirectory()) {
            holder.info.setText(lastModifiedTime);
        } else {
            //Get formatted file size.
            String fileSize = Utils.getDisplaySize(fileResponse.getSize());
            String infoContent = mContext.getResources().getString(R.string.file_detail_text);
            // The file_detail_text format takes the size as its first argument and the time as its
            // second.
            infoContent = String.format(infoContent, fileSize, lastModifiedTime);
            holder.info.setText(infoContent);
        }

        // In selection mode the more button is hidden and selected rows are shaded; otherwise the
        // check area gets the listener and the item as its tag, so onClick can tell from the view
        // which file was tapped.
        if (mFileViewListener.isInSelectState()) {
            holder.more.setVisibility(View.GONE);

            if (fileResponse.isSelected()) {
                view.setBackgroundResource(R.color.light_gray);
            } else {
                view.setBackgroundResource(R.drawable.list_item_bg);
            }

        } else {
            holder.more.setVisibility(View.VISIBLE);
            holder.checkArea.setOnClickListener(mFileViewListener);
            holder.checkArea.setTag(fileResponse);
            view.setBackgroundResource(R.drawable.list_item_bg);
        }

        return view;
    }


    public ListViewHolder newListViewHolder(View view) {
        ListViewHolder holder = new ListViewHolder();
        holder.imageView = (ImageView) view.findViewById(R.id.thumbnail);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.info = (TextView) view.findViewById(R.id.info);
        holder.more = (ImageView) view.findViewById(R.id.file_more);
        holder.checkArea = view.findViewById(R.id.file_checkbox_area);
        view.setTag(holder);

        return holder;
    }



}
