/*
 * Renders each upload record in a caller-supplied list as a row with a document-style thumbnail,
 * the file name, the size and the upload time. The adapter keeps the caller's list by reference,
 * so setContentClear also empties that list. Tapping a row's box area leaves the list unchanged:
 * it sends a broadcast carrying that record's file path, and removing the record is left to
 * whoever receives it.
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
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsUploadFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageUploadListViewAdapter extends BaseAdapter {

	/**
	 * TAG
	 */
	private static String TAG = "HomeStorageUploadListViewAdapter";

	/**
	 * The Activity
	 */
	private Activity context;

	/**
	 * LayoutInflater
	 */
	private LayoutInflater inflater;

	/**
	 * Uploading list
	 */
	private List<HomeStorageDocumentsUploadFileInfo> uploadInfos;

	/**
	 * Constructor function
	 */
	public HomeStorageUploadListViewAdapter(Activity context, List<HomeStorageDocumentsUploadFileInfo> uploadInfos) {
		this.context = context;
		// The list is stored without copying, so items the caller adds or removes appear after
		// notifyDataSetChanged.
		this.uploadInfos = uploadInfos;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Clears the caller's own list, since it is the same object, and then redraws an empty list.
	 */
	public void setContentClear() {
		uploadInfos.clear();
		notifyDataSetChanged();
	}

	/* the data is equal to the size of the list */
	@Override
	public int getCount() {
		return uploadInfos.size();
	}

	/* Get an object from the list according to the location */
	@Override
	public HomeStorageDocumentsUploadFileInfo getItem(int position) {
		return uploadInfos.get(position);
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
			// A new row is inflated on every call and convertView is never reused, so each row
			// starts from fresh views and default colours.
			View view = inflater.inflate(R.layout.hs_item_listview_transfer, parent, false);
			final HomeStorageDocumentsUploadFileInfo uploadInfo = uploadInfos.get(position);

			final String fileName = uploadInfo.getFileName();
			final String path = uploadInfo.getFilePath();
			final Long fileSize = uploadInfo.getFileSize();
			final String fileExtension = uploadInfo.getFileExtension();
			final long UploadTime = uploadInfo.getUploadTime();

			if (view != null) {
				ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				TextView title = (TextView) view.findViewById(R.id.item_title);
				TextView info = (TextView) view.findViewById(R.id.item_info);
				LinearLayout mLLBox = (LinearLayout) view.findViewById(R.id.hs_file_checkbox_area);

				// Get thumbnail (document type)
				int type = 1;
				Utils.setThumbnail(thumbnail, type, fileExtension);

				// Set fileName, red when the upload failed
				title.setText(fileName);
				// Only status 0 turns the title red; any other status value uses the swiftsync1
				// colour.
				if (uploadInfo.getUploadStatus() == 0) {
					title.setTextColor(context.getResources().getColor(R.color.red));
				} else {
					title.setTextColor(context.getResources().getColor(R.color.swiftsync1));
				}

				// Set fileSize and UploadTime
				info.setText((HomeStorageUtils.getDisplaySize(fileSize)) + " " + HomeStorageUtils.getDateLong(UploadTime));

				// The listener is attached to the box area only, not to the whole row.
				mLLBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Delete one of uploads
						Intent intent = new Intent("cn.com.broadcast.upload.record.delete");
						// The path, captured when the row was built, is the only value that
						// identifies the record to the receiver.
						intent.putExtra("upload_record_delete_path", path);
						context.sendBroadcast(intent);
					}
				});
			}
			return view;
		}
	}
}
