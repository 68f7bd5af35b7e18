/*
 * Binds RestoreActivity.RestoreItem records to list rows and tracks a single delete selection.
 * setItems supplies the data, and getView reuses rows through a ViewHolder and fills them by item
 * type. In edit mode getView also shows a checkbox whose state comes from mRadioButtonCheckRecord.
 * Each bind installs a RadioButtonCheckedListener for that row, which keeps at most one position
 * checked, redraws the list and reports changes to RestoreActivity.setDeleteItemChoosedFlag.
 * resetCheckStatus clears the selection and leaves edit mode.
 */
package com.lannotro.storeshare.contactbackup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import sg.com.velnelio.mystorage.android.R;

public class RestoreItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private CheckBox mCheckItem;
    private boolean mEditFlag;
    private boolean mHistoryActivityFlag;
    private boolean mDeleteFinish;
    /**
     * -1 means no row has been checked yet. onCheckedChanged compares against it to decide whether
     * an uncheck counts.
     */
    private int mLastTimeCheckedPosition = -1;
    public RestoreActivity mContext;
    /**
     * Maps a list position to its checked state, and an absent key reads as unchecked.
     */
    private HashMap<Integer, Boolean> mRadioButtonCheckRecord;
    public ArrayList<RestoreActivity.RestoreItem> mRestoreItems;

    public RestoreItemAdapter(RestoreActivity context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mRadioButtonCheckRecord = new HashMap<Integer, Boolean>();
    }

    public void setEditFlag(boolean flag) {
        mEditFlag = flag;
    }

    public void setHistoryManagerFlag(boolean flag) {
        mHistoryActivityFlag = flag;
    }

    public void setItems(ArrayList<RestoreActivity.RestoreItem> restoreItem) {
        mRestoreItems = restoreItem;
        ContactUtils.SysLog("RestoreItem", "--setItems-- ");
    }

    public ArrayList<RestoreActivity.RestoreItem> getItems() {
        return mRestoreItems;
    }

    @Override
    public int getCount() {
        // A null list (before setItems) and an empty list both give 0.
        if (mRestoreItems != null && mRestoreItems.size() > 0) {
            return mRestoreItems.size();
        } else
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
        ViewHolder viewHolder;
        RestoreActivity.RestoreItem item = mRestoreItems.get(position);
        // A recycled row reuses the ViewHolder stored in its tag, so every view below must be set
        // on each bind or it keeps the previous row's values.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.backup_restore_item_layout, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_icon);
            viewHolder.timeTitle = (TextView) convertView.findViewById(R.id.time);
            viewHolder.timeContent = (TextView) convertView.findViewById(R.id.backup_time_content);
            viewHolder.previousBackuptime = (TextView) convertView.findViewById(R.id.previous_backup_time_content);
            viewHolder.previousBackupTitle = (TextView) convertView.findViewById(R.id.previous_backup_time);
            viewHolder.phoneType = (TextView) convertView.findViewById(R.id.phone_inform_content);
            viewHolder.countSize = (TextView) convertView.findViewById(R.id.count_size_content);
            viewHolder.deleteChoose = (CheckBox) convertView.findViewById(R.id.delete_choose);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        
     
        boolean checkedStauts = getCheckedStatus(position);
        // The listener is replaced before setChecked below, so a recycled checkbox reports this
        // row's position. If the checkbox still holds another row's checked state,
        // setChecked(false) fires for this position, and onCheckedChanged ignores it unless this
        // was the last checked row.
        viewHolder.deleteChoose.setOnCheckedChangeListener(new RadioButtonCheckedListener(position));
        // Type 2 rows show the restore icon, the restore time and the previous backup time. Type 1
        // and every other type show a backup icon, hide the previous-backup views and show the
        // backup time.
        if (item.getType() == 2) {
            
            viewHolder.image.setImageResource(R.drawable.backup_restore);
            viewHolder.previousBackuptime.setVisibility(View.VISIBLE);
            viewHolder.previousBackupTitle.setVisibility(View.VISIBLE);
            viewHolder.timeTitle.setText(R.string.restore_time);
            viewHolder.timeContent.setText(item.getRestoreTime());
            viewHolder.previousBackupTitle.setVisibility(View.VISIBLE);
            viewHolder.previousBackuptime.setText(item.getBackupTimeFormat());
        } else {
            
            if (item.getType() == 1) {
                viewHolder.image.setImageResource(R.drawable.backup_restore_bk);
            } else {
                viewHolder.image.setImageResource(R.drawable.backup_backup);
            }
            viewHolder.previousBackuptime.setVisibility(View.GONE);
            viewHolder.previousBackupTitle.setVisibility(View.GONE);
            viewHolder.timeTitle.setText(R.string.backup_time);
            viewHolder.timeContent.setText(item.getBackupTime());
        }

        // Outside edit mode the checkbox is only hidden, and its checked state is left unchanged.
        if (mEditFlag) {
            viewHolder.deleteChoose.setVisibility(View.VISIBLE);
            viewHolder.deleteChoose.setChecked(checkedStauts);
        } else {
            viewHolder.deleteChoose.setVisibility(View.GONE);
        }
        String timeString = item.getBackupTimeFormat();
        String count = item.getCount();
        String inform = item.getPhoneInform();
        item.getType();
        // For non-type-2 rows this replaces the getBackupTime text set above with
        // getBackupTimeFormat, so a type 1 row finally shows the formatted time.
        if (item.getType() != 2) {
            viewHolder.timeContent.setText(timeString);
        }
        viewHolder.countSize.setText(count);
        viewHolder.phoneType.setText(inform);
        
        return convertView;

    }

    private boolean getCheckedStatus(int position) {
        return mRadioButtonCheckRecord.get(position) == null ? false : mRadioButtonCheckRecord.get(position);
        
    }

    /**
     * Removes every recorded check and turns edit mode off, so the next bind hides all checkboxes.
     */
    public void resetCheckStatus() {
        if (mRadioButtonCheckRecord != null) {
            if (mRadioButtonCheckRecord.size() > 0) {
                Set<Integer> set = mRadioButtonCheckRecord.keySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext())
                    mRadioButtonCheckRecord.remove(iterator.next());
            }
        }
        mEditFlag = false;
    }

    private static class ViewHolder {
        ImageView image;
        TextView timeTitle;
        TextView timeContent;
        TextView previousBackupTitle;
        TextView previousBackuptime;
        TextView phoneType;
        TextView countSize;
        CheckBox deleteChoose;
    }

    public void removePosition(int position) {
        mRadioButtonCheckRecord.remove(position);
    }
    
    
    
    /**
     * Holds the position of the row it was bound to and keeps the selection to a single row.
     */
    public class RadioButtonCheckedListener implements CompoundButton.OnCheckedChangeListener{

        int position;
        
        public RadioButtonCheckedListener(int pos){
            position = pos;
        }
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ContactUtils.SysLog("checkListner", " onCheckChaned :" + isChecked + " position: " + position
                    + "  mLastTimeCheckedPosition: " + mLastTimeCheckedPosition);
            // Checking clears every other record before storing this position, then redraws so
            // that previously checked rows rebind unchecked. For example, with {0:true}, checking
            // row 2 leaves {2:true}.
            if (isChecked) {
                // only one item can be checked at a time
                if (mRadioButtonCheckRecord.size() > 0) {
                    Iterator ite = mRadioButtonCheckRecord.keySet().iterator();
                    while (ite.hasNext()) {
                        mRadioButtonCheckRecord.remove(ite.next());
                    }
                }
                mRadioButtonCheckRecord.put(position, true);
                buttonView.setChecked(isChecked);
                notifyDataSetChanged();
                mContext.setDeleteItemChoosedFlag(isChecked, position);
                // Recorded so that uncheck callbacks from any other row are ignored.
                mLastTimeCheckedPosition = position;
            } else {
                // Only unchecking the row checked last removes its record and notifies the
                // activity.
                if (mLastTimeCheckedPosition == position) {
                    mRadioButtonCheckRecord.remove(position);
                    buttonView.setChecked(isChecked);
                    notifyDataSetChanged();
                    mContext.setDeleteItemChoosedFlag(isChecked, position);
                }
            }
        }
        
    }
    
 
}
