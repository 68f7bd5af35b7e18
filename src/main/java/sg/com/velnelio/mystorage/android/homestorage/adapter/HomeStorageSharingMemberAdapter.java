package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageRGAccessUserFileInfo;

/**
 * 
 * @ClassName: HomeStorageSharingMemberAdapter
 * @Description: This class is a user list adapter.
 * 
 * 
 */
public class HomeStorageSharingMemberAdapter extends BaseAdapter {

	/**
	 * TAG
	 */
	private static String TAG = "HomeStorageSharingMemberAdapter";

	/**
	 * The Activity
	 */
	private Activity context;

	/**
	 * LayoutInflater
	 */
	private LayoutInflater inflater;

	/**
	 * List of sharing users
	 */
	private List<HomeStorageRGAccessUserFileInfo> homeStorageRGAccessUserFileInfoList;

	/**
	 * Constructor function
	 */
	public HomeStorageSharingMemberAdapter(Activity context,
			List<HomeStorageRGAccessUserFileInfo> homeStorageRGAccessUserFileInfoList) {
		this.context = context;
		this.homeStorageRGAccessUserFileInfoList = homeStorageRGAccessUserFileInfoList;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Clear data
	 */
	public void setContentClear() {
		// This clears the caller's own list, because the adapter keeps a reference to it.
		homeStorageRGAccessUserFileInfoList.clear();
		notifyDataSetChanged();
	}

	/* the data is equal to the size of the list */
	@Override
	public int getCount() {
		return homeStorageRGAccessUserFileInfoList.size();
	}

	/* Get an object from the list according to the location */
	@Override
	public HomeStorageRGAccessUserFileInfo getItem(int position) {
		return homeStorageRGAccessUserFileInfoList.get(position);
	}

	/* Get the itemId from the location */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/* Rendering each row of items */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		{
			// A new row is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.hs_item_sharing_member, parent, false);
			final HomeStorageRGAccessUserFileInfo info = homeStorageRGAccessUserFileInfoList.get(position);

			if (view != null) {
				TextView title = (TextView) view.findViewById(R.id.item_title);
				LinearLayout mLLBox = (LinearLayout) view.findViewById(R.id.hs_file_checkbox_area);
				title.setText(info.getUserName());
				// Only the checkbox area triggers deletion. Tapping elsewhere on the row does
				// nothing.
				mLLBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Delete one of users
						Intent intent = new Intent("cn.com.broadcast.delete.sharing.member");
						// Only the user name is broadcast. This adapter's list is not changed
						// here, so whoever handles the broadcast must update it and refresh.
						intent.putExtra("sharing_user_name", info.getUserName());
						context.sendBroadcast(intent);
					}
				});
			}
			return view;
		}
	}
}
