/*
 * Adapts contacts to a list view with per-row checkmarks, a letter-to-position jump map and text
 * filtering. mAllDataList holds every contact, mDataList holds the rows now shown, which the
 * filter can narrow, and mSelectedDataList holds the checked items. After setData, modifyData and
 * addData, buildIndex refills the selector map used by the fragment's index strip. Selection
 * changes are reported through OnDataChangedListener, which receives the selected list itself.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist.ContactTabListActivity.ContactItem;

public class ContactAdapter extends BaseAdapter implements Filterable {

	private Context ctx;
	private ContactItem mContactItem;
	private List<ContactItem> mDataList;
	/**
	 * Unfiltered list of every contact; it is locked because the filter copies it on a worker
	 * thread.
	 */
	private List<ContactItem> mAllDataList;
	private List<ContactItem> mSelectedDataList; //The selected data will be put into this list.
	/**
	 * Maps an index letter to the position, within the shown rows, of the first contact whose name
	 * starts with it.
	 */
	private Map<String, Integer> selector;
	String[] index;

	private Filter mContactFilter = null;

	private OnDataChangedListener<ContactItem> mOnDataChangedListener;

	public ContactAdapter(Context ctx, String[] index) {
		this.ctx = ctx;

		this.index = index;
		selector = new HashMap<String, Integer>();
		mDataList = new ArrayList<>(50);
		mAllDataList = new ArrayList<>(50);
		mSelectedDataList = new ArrayList<>(50);
	}

	/**
	 * Replaces both the full list and the shown rows, dropping any filter result; the selected
	 * list is left as it was.
	 */
	public void setData(List<ContactItem> data) {
		if (data == null) {
			return;
		}
		//Clear the selector map is fine, because we always rebuild it when setup the map.
		selector.clear();

		synchronized (mAllDataList) {
			mAllDataList.clear();
			mAllDataList.addAll(data);
		}
		mDataList.clear();
		mDataList.addAll(data);

		buildIndex();

		notifyDataSetChanged();
	}

	/**
	 * Replaces only the shown rows, as the filter does, and leaves the full list untouched.
	 */
	public void modifyData(List<ContactItem> data) {
		if (data == null) {
			return;
		}
		//Clear the selector map is fine, because we always rebuild it when setup the map.
		selector.clear();

		mDataList.clear();
		mDataList.addAll(data);

		buildIndex();

		notifyDataSetChanged();
	}


	/**
	 * Both lists are re-sorted by the contacts' natural order, so existing rows can change
	 * position. A contact that arrives checked also joins the selection, and the listener is told
	 * either way.
	 */
	public void addData(ContactItem item) {

		if (item == null) {
			return;
		}

		selector.clear();
		synchronized (mAllDataList) {
			mAllDataList.add(item);
			Collections.sort(mAllDataList);
		}
		mDataList.add(item);

		Collections.sort(mDataList);
		buildIndex();

		if (item.isChecked) {
			mSelectedDataList.add(item);
		}

		if (mOnDataChangedListener != null) {
			mOnDataChangedListener.onDataChanged(mSelectedDataList);
		}

		notifyDataSetChanged();
	}

	private void buildIndex() {
		for (int i = 0; i < index.length; i++) {

			for (int j = 0; j < mDataList.size(); j++) {
				String name = mDataList.get(j).name;
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				// Compares the name's first character case-sensitively with the lowercase form of
				// the letter and keeps only the first match. With shown names "amy", "anna", "bo",
				// letter "A" maps to 0 and "B" maps to 2, and a letter with no match gets no
				// entry.
				if (name.substring(0, 1).equals(
						index[i].toLowerCase())) {
					selector.put(index[i], j);
					break;
				}
			}

		}
	}

	public void setOnDataChangedListener(OnDataChangedListener lis) {
		this.mOnDataChangedListener = lis;
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return mDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView name;
		ImageView checkBox;
	}

	private ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// mContactItem and holder are fields that each call overwrites, so they only hold the row
		// bound last.
		mContactItem = mDataList.get(position);
		if(mContactItem == null) {
			return null;
		}
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(ctx).inflate(
					R.layout.item_contact, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.checkBox = (ImageView) view.findViewById(R.id.check_box);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(mContactItem.name);
		// Both branches reset the icon and background, so a recycled view never keeps the look of
		// its previous row.
		if (mContactItem.isChecked) {
			holder.checkBox.setImageResource(R.drawable.ic_check_checked);
			view.setBackgroundResource(R.color.light_gray);
		} else {
			holder.checkBox.setImageResource(R.drawable.ic_check_unchecked);
			view.setBackgroundResource(R.drawable.list_item_bg);
		}

		return view;
	}




	public Map<String, Integer> getSelector() {
		return selector;
	}

	public void setSelector(Map<String, Integer> s) {
		this.selector = s;
	}

	public String[] getIndex() {
		return index;
	}

	public void setIndex(String[] s) {
		this.index = s;
	}

	public List<ContactItem> getSelectedDataList() {
		return mSelectedDataList;
	}

	public void onItemClicked(View v, int position) {
		ContactItem data = mDataList.get(position);

		if (data == null) {
			return;
		}

		// Toggles the flag on the shared item and mirrors it in the selection list, then redraws
		// before telling the listener.
		data.isChecked = !data.isChecked;
		//Add data to the specified list.
		if (data.isChecked) {
			mSelectedDataList.add(data);
		} else {
			mSelectedDataList.remove(data);
		}

		notifyDataSetChanged();

		if (mOnDataChangedListener != null) {
			mOnDataChangedListener.onDataChanged(mSelectedDataList);
		}
	}

	public void selectAll() {
		//disselect other data that may have been selected.
		mSelectedDataList.clear();
		// Selects only the rows now shown, so while a filter is active the hidden contacts are not
		// added.
		for (ContactItem data: mDataList) {
			data.isChecked = true;
			mSelectedDataList.add(data);
		}
		notifyDataSetChanged();

		if (mOnDataChangedListener != null) {
			mOnDataChangedListener.onDataChanged(mSelectedDataList);
		}
	}

	public void disselectAll() {

		mSelectedDataList.clear();


		// Unlike selectAll, this clears the flag on every contact, including those hidden by a
		// filter.
		for (ContactItem data: mAllDataList) {
			data.isChecked = false;
		}

		notifyDataSetChanged();

		if (mOnDataChangedListener != null) {
			mOnDataChangedListener.onDataChanged(mSelectedDataList);
		}
	}

	public interface OnDataChangedListener<T> {
		public void onDataChanged(List<T> data);
	}

	@Override
	public Filter getFilter() {

		if (mContactFilter == null) {
			mContactFilter = new ContactFilter();
		}

		return mContactFilter;
	}


	private class ContactFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();
			List<ContactItem> allData;
			synchronized (mAllDataList) {
				allData = new ArrayList<ContactItem>(mAllDataList);
			}
			// A null or empty constraint gives back the full list; otherwise names are matched
			// case-insensitively as substrings, so "an" matches "Anna" and "Dan".
			if (constraint == null || constraint.length() == 0) {

				results.values = mAllDataList;
				results.count = allData.size();
			} else {
				List<ContactItem> filterResultData = new ArrayList<ContactItem>();

				for(int i = 0;i < allData.size(); i++) {
					String dataNames = allData.get(i).name;

					if (dataNames.toUpperCase().contains(constraint.toString().toUpperCase())) {
						filterResultData.add(allData.get(i));
					}
				}
				results.values = filterResultData;
				results.count = filterResultData.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// With no match the shown list is emptied directly; otherwise the matched rows replace
			// it through modifyData, which also rebuilds the selector.
			if (results.count == 0) {
				mDataList.clear();
				notifyDataSetChanged();
			} else {
				modifyData((List<ContactItem>) results.values);
			}

		}

	}



}
