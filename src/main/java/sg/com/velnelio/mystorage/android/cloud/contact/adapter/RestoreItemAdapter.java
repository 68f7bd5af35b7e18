/*
 * Binds backup and restore history records held for the hosting RestoreActivity into list rows,
 * and tracks which rows the user ticks for deletion. Callers load records with setItems or
 * addItems and switch edit mode with setEditFlag. getView then gives each row a checkbox whose
 * listener writes the record's selected flag and the shared mSelectedItems list, and reports each
 * change back to the activity. resetCheckStatus undoes the selection and leaves edit mode.
 */
package sg.com.velnelio.mystorage.android.cloud.contact.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.contact.activity.RestoreActivity;

public class RestoreItemAdapter extends BaseAdapter {

    private static String TAG = RestoreItemAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private CheckBox mCheckItem;
    private boolean mEditFlag;
    private boolean mDeleteFinish;
    private boolean mHistoryActivityFlag;
    public RestoreActivity mContext;
    private int mLastTimeCheckedPosition = -1;
    /**
     * Rows shown by the list, in display order; getItems hands out this same list, so changes made
     * through it appear only after a refresh.
     */
    public ArrayList<RestoreActivity.RestoreItem> mRestoreItems = new ArrayList<>();
    /**
     * Records the user has ticked, in tick order with no duplicates; each one also has its
     * selected flag set to true.
     */
    public ArrayList<RestoreActivity.RestoreItem> mSelectedItems = new ArrayList<>();

	/**
	 * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
        ImageView image;
        TextView timeTitle;
        TextView timeContent;
        TextView previousBackuptime;
        TextView previousBackupTitle;
        TextView phoneType;
        TextView countSize;
        CheckBox deleteChoose;
    }

    public RestoreItemAdapter(RestoreActivity context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Redraws every row so checkboxes appear or hide; the current selection is kept either way.
     */
    public void setEditFlag(boolean flag) {
        mEditFlag = flag;
        notifyDataSetChanged();
    }

    public void setHistoryManagerFlag(boolean flag) {
        mHistoryActivityFlag = flag;
    }

    /**
     * Replaces every row, treating null as an empty list; mSelectedItems is not cleared here, so
     * it can still hold records from the old list.
     */
    public void setItems(List<RestoreActivity.RestoreItem> historyItems) {
        mRestoreItems.clear();
        if (historyItems != null)
            mRestoreItems.addAll(historyItems);
        notifyDataSetChanged();
    }

    /**
     * Appends to the current rows; null adds nothing, but the list is still redrawn.
     */
    public void addItems(List<RestoreActivity.RestoreItem> restoreItems) {
        if (restoreItems != null) {
            mRestoreItems.addAll(restoreItems);
        }
        notifyDataSetChanged();
    }

    public ArrayList<RestoreActivity.RestoreItem> getItems() {
        return mRestoreItems;
    }

    public ArrayList<RestoreActivity.RestoreItem> getSelectedItems() {
        return mSelectedItems;
    }

    /**
     * Parses each selected record's string id to a long in selection order, e.g. ids "12" and "7"
     * give {12, 7}. It returns null rather than an empty array when nothing is selected, and an id
     * that is not a whole number throws NumberFormatException.
     */
    public long[] getSelectedItemsId() {
        long[] ids = null;
        int size = mSelectedItems.size();
        if (size > 0) {
            ids = new long[size];
            for (int i = 0; i < size; i++) {
                ids[i] = Long.parseLong(mSelectedItems.get(i).getId());
            }
        }
        return ids;
    }

    @Override
    public int getCount() {
        if (mRestoreItems != null && mRestoreItems.size() > 0) {
            return mRestoreItems.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mRestoreItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        RestoreActivity.RestoreItem restoreItem = mRestoreItems.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.backup_restore_item_layout, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.timeTitle = (TextView) convertView.findViewById(R.id.time);
            holder.timeContent = (TextView) convertView.findViewById(R.id.backup_time_content);
            holder.previousBackuptime = (TextView) convertView.findViewById(R.id.previous_backup_time_content);
            holder.previousBackupTitle = (TextView) convertView.findViewById(R.id.previous_backup_time);
            holder.phoneType = (TextView) convertView.findViewById(R.id.phone_inform_content);
            holder.countSize = (TextView) convertView.findViewById(R.id.count_size_content);
            holder.deleteChoose = (CheckBox) convertView.findViewById(R.id.delete_choose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is bound to this row's position before setChecked below, so a change fired
        // while restoring the box on a recycled view updates this row's record, not the one the
        // view showed before.
        holder.deleteChoose.setOnCheckedChangeListener(new RadioButtonCheckedListener(position));
        // Type 2 rows show the restore icon, the restore time and the earlier backup time; type 1
        // and every other type show only the backup time and differ just in icon.
        if (restoreItem.getType() == 2) {
            holder.image.setImageResource(R.drawable.backup_restore);
            holder.previousBackuptime.setVisibility(View.VISIBLE);
            holder.previousBackupTitle.setVisibility(View.VISIBLE);
            holder.timeTitle.setText(R.string.restore_time);
            holder.timeContent.setText(restoreItem.getRestoreTime());
            holder.previousBackupTitle.setVisibility(View.VISIBLE);
            holder.previousBackuptime.setText(restoreItem.getBackupTimeFormat());
        } else {
            if (restoreItem.getType() == 1) {
                holder.image.setImageResource(R.drawable.backup_restore_bk);
            } else {
                holder.image.setImageResource(R.drawable.backup_backup);
            }
            // Both previous-backup views are hidden explicitly because a recycled view may come
            // from a type 2 row that made them visible.
            holder.previousBackuptime.setVisibility(View.GONE);
            holder.previousBackupTitle.setVisibility(View.GONE);
            holder.timeTitle.setText(R.string.backup_time);
            holder.timeContent.setText(restoreItem.getBackupTimeFormat());
        }

        if (mEditFlag) {
            holder.deleteChoose.setVisibility(View.VISIBLE);
            // The box mirrors the record's selected flag; if this changes the box state, the
            // listener above adds or drops the record.
            holder.deleteChoose.setChecked(restoreItem.selected);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space in the row.
            holder.deleteChoose.setVisibility(View.INVISIBLE);
        }
        String countSize = restoreItem.getCount();
        String phoneInform = restoreItem.getPhoneInform();

        holder.countSize.setText(countSize);
        holder.phoneType.setText(phoneInform);
        return convertView;
    }

    public class RadioButtonCheckedListener implements CompoundButton.OnCheckedChangeListener {
        int position;

        public RadioButtonCheckedListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
            mLastTimeCheckedPosition = position;
            RestoreActivity.RestoreItem item = (RestoreActivity.RestoreItem) getItem(position);
            if (isCheck) {
                item.selected = true;
                if (!mSelectedItems.contains(item)) {
                    mSelectedItems.add(item);
                }
                mContext.onItemSelected(isCheck, position);
            } else if (mLastTimeCheckedPosition == position) {
                mSelectedItems.remove(item);
                item.selected = false;
                mContext.onItemSelected(mSelectedItems.size() > 0, position);
            }

        }

    }

    /**
     * Clears the selected flag only on records in mSelectedItems, empties that list and leaves
     * edit mode, redrawing so the boxes hide.
     */
    public void resetCheckStatus() {
        for (RestoreActivity.RestoreItem item : mSelectedItems) {
            item.selected = false;
        }
        mSelectedItems.clear();
        this.mEditFlag = false;
        notifyDataSetChanged();
    }

}
