package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageMediaPlayerActivity;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMediaData;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * 
 * @ClassName: HomeStorageSearchResultListViewAdapter
 * @Description: Converts the search results into an Adapter and displays
 *               them as a list.
 * 
 * 
 */
public class HomeStorageSearchResultListViewAdapter extends BaseAdapter {

	/**
	 * The Activity
	 */
	private Activity context;

	/**
	 * LayoutInflater
	 */
	private LayoutInflater inflater;

	/**
	 * List of search results
	 */
	private List<HomeStorageMusicFileInfo> musicFileInfoList;

	/**
	 * The list of whether to select
	 */
	private List<Boolean> mResultSelected;

	/**
	 * Get an image asynchronously
	 */
	private HomeStorageImageFetcher imageFetcher;

	/**
	 * Whether in select state, default is false
	 */
	private Boolean mInSelectState = false;

	/**
	 * 
	 * @Fields type : 0 is audio, 1 is video.
	 */
	private int type = 0;

	/**
	 * Whether from myRG, if true, represent from myRG; if false, represent from
	 * otherRG.
	 */
	private Boolean isFromMyRG = false;

	/**
	 * id of rg
	 */
	private String mRgId;

	/**
	 * DMS server
	 */
	private String mDmsServer;

	/**
	 * file server
	 */
	private String mFileServer;

	/**
	 * Constructor function
	 */
	public HomeStorageSearchResultListViewAdapter(Activity context, List<HomeStorageMusicFileInfo> musicFileInfoList,
			HomeStorageImageFetcher imageFetcher, Boolean mInSelectState, int type) {
		// This constructor marks the list as coming from myRG. The rg id and server fields stay
		// null, and they are never put into the player intent.
		isFromMyRG = true;
		this.context = context;
		this.musicFileInfoList = musicFileInfoList;
		this.imageFetcher = imageFetcher;
		this.mInSelectState = mInSelectState;
		this.type = type;
		inflater = LayoutInflater.from(context);
		// One selection flag per result, so that index i of mResultSelected always refers to
		// musicFileInfoList index i.
		mResultSelected = new ArrayList<>();
		setmResultSelected(mResultSelected);
	}

	/**
	 * Constructor function
	 * 
	 * @param rgId
	 *            id of rg
	 * @param dmsServer
	 *            DMS server
	 * @param fileServer
	 *            file server
	 */
	public HomeStorageSearchResultListViewAdapter(Activity context, List<HomeStorageMusicFileInfo> musicFileInfoList,
			HomeStorageImageFetcher imageFetcher, Boolean mInSelectState, String rgId, String dmsServer,
			String fileServer, int type) {
		isFromMyRG = false;
		this.context = context;
		this.musicFileInfoList = musicFileInfoList;
		this.imageFetcher = imageFetcher;
		this.mInSelectState = mInSelectState;
		this.mRgId = rgId;
		this.mDmsServer = dmsServer;
		this.mFileServer = fileServer;
		this.type = type;
		inflater = LayoutInflater.from(context);
		mResultSelected = new ArrayList<>();
		setmResultSelected(mResultSelected);
	}

	/**
	 * Add a false entry to the given list for every item, so none of them is
	 * in checked state
	 */
	public void setmResultSelected(List<Boolean> mResultSelected) {
		// Appends only and never clears, so it assumes the given list starts empty. The result
		// list is held by reference, not copied.
		for (int i = 0; i < musicFileInfoList.size(); i++) {
			mResultSelected.add(false);
		}
	}

	/**
	 * Append the search results data
	 */
	public void setMusicFileInfoList(List<HomeStorageMusicFileInfo> musicFileInfoList) {
		// Appends into the list given to the constructor, which the caller may still hold. The
		// same number of false flags is added so the two lists keep equal lengths.
		this.musicFileInfoList.addAll(musicFileInfoList);
		if (mResultSelected == null) {
			mResultSelected = new ArrayList<Boolean>();
		}
		for (int i = 0; i < musicFileInfoList.size(); i++) {
			mResultSelected.add(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Set up whether the state is select mode
	 */
	public void setmInSelectState(Boolean mInSelectState) {
		this.mInSelectState = mInSelectState;
		if (Boolean.FALSE.equals(mInSelectState)) {
			for (int i = 0; i < mResultSelected.size(); i++) {
				mResultSelected.set(i, false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Return a list of the selected files
	 */
	public List<HomeStorageMusicFileInfo> getMusicFileInfoList() {
		List<HomeStorageMusicFileInfo> allSelectMusicFile = new ArrayList<>();
		// Relies on both lists having the same length. A flag without a matching result would
		// throw.
		for (int i = 0; i < mResultSelected.size(); i++) {
			if (mResultSelected.get(i)) {
				allSelectMusicFile.add(musicFileInfoList.get(i));
			}
		}
		return allSelectMusicFile;
	}

	/**
	 * Clear the search result data
	 */
	public void setContentClear() {
		// Both lists are cleared together to keep their indices aligned.
		musicFileInfoList.clear();
		mResultSelected.clear();
		notifyDataSetChanged();
	}

	/* the data is equal to the size of the list */
	@Override
	public int getCount() {
		return musicFileInfoList.size();
	}

	/* Get an object from the list according to the location */
	@Override
	public HomeStorageMusicFileInfo getItem(int position) {
		return musicFileInfoList.get(position);
	}

	/* Get the itemId from the location */
	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow an item when results are appended or
		// cleared.
		return position;
	}

	/* Rendering each row of items */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		{
			// Inflate the item layout
			View view = inflater.inflate(R.layout.hs_item_playlist, parent, false);

			// Search results
			HomeStorageMusicFileInfo resultMusicFileInfo = musicFileInfoList.get(position);

			final String musicTitle = resultMusicFileInfo.getMusicTitle();
			final String musicThumbnailUrl = resultMusicFileInfo.getMusicThumbnailUrl();
			final String musicDuration = resultMusicFileInfo.getMusicDuration();
			final String musicBookmark = resultMusicFileInfo.getMusicBookmark();
			final String musicPlayUrl = resultMusicFileInfo.getMusicPlayUrl();

			// Set up click events for the list items
			if (view != null) {

				// The listener captures this row's position. In select mode it flips that flag and
				// repaints only the tapped view, without calling notifyDataSetChanged.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mInSelectState) {
							if (mResultSelected.get(position)) {
								mResultSelected.set(position, false);
								v.setBackgroundResource(R.drawable.hs_list_item_drawable);
							} else {
								mResultSelected.set(position, true);
								v.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
							}
						} else {
							v.setBackgroundResource(R.drawable.hs_list_item_drawable);
							// Play the file in the media player activity
							Uri videoUri = Uri.parse(musicPlayUrl);

							// Build a play list holding only this file
							HomeStorageMediaData streamMediaData = new HomeStorageMediaData(musicTitle, musicPlayUrl);
							ArrayList<HomeStorageMediaData> playList = new ArrayList<>();
							playList.add(streamMediaData);

							HomeStorageImageFileInfo currentFile = new HomeStorageImageFileInfo(musicTitle,
									musicThumbnailUrl, musicPlayUrl, "0", "0", musicBookmark);
							currentFile.setImageDuration(musicDuration);

							Intent intent = new Intent(context, HomeStorageMediaPlayerActivity.class);
							// A type other than 0 or 1 leaves the intent without data or a MIME
							// type.
							if (type == 0) {
								intent.setDataAndType(videoUri, "audio/*");
							} else if (type == 1) {
								intent.setDataAndType(videoUri, "video/*");
							}
							// The player receives a play list of exactly one entry, so the current
							// index is always 0.
							intent.putExtra("hls_current_index", 0);
							intent.putParcelableArrayListExtra("hls_path_list", playList);
							intent.putExtra("file_info", currentFile);
							Bundle bundle = new Bundle();
							bundle.putString("title", musicTitle);
							bundle.putString("bookmark", musicBookmark);
							bundle.putString("thumbnailUrl", musicThumbnailUrl);
							bundle.putString("duration", musicDuration);
							intent.putExtras(bundle);

							// The rg id and servers are only sent for another RG. For myRG the
							// player reads is_from_my_rg alone.
							intent.putExtra("is_from_my_rg", isFromMyRG);
							if (!isFromMyRG) {
								intent.putExtra("rg_id", mRgId);
								intent.putExtra("dms_server", mDmsServer);
								intent.putExtra("file_server", mFileServer);
							}
							context.startActivity(intent);
							// The transition must be set right after startActivity to apply to
							// this launch.
							context.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
						}
					}
				});

				// Set up the items of different status
				if (mInSelectState) {
					if (mResultSelected.get(position)) {
						view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
					} else {
						view.setBackgroundResource(R.drawable.hs_list_item_drawable);
					}
				} else {
					view.setBackgroundResource(R.drawable.hs_list_item_drawable);
					// Outside select mode, drawing a row clears its flag. Rows that are never
					// redrawn keep their previous flag, which getMusicFileInfoList would still
					// report.
					mResultSelected.set(position, false);
				}

				// Get a thumbnail
				ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				int width = context.getResources().getDimensionPixelSize(R.dimen.item_list_thumb_width);
				int height = context.getResources().getDimensionPixelSize(R.dimen.item_list_thumb_height);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
				thumbnail.setLayoutParams(layoutParams);
				thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
				// Only audio fetches a remote thumbnail. Every other type shows the fixed movie
				// icon.
				if (type == 0) {
					imageFetcher.loadImage(musicThumbnailUrl, thumbnail);
				} else {
					thumbnail.setImageResource(R.drawable.dms_movie);
				}

				// Set the title
				TextView title = (TextView) view.findViewById(R.id.item_title);
				// The shown name is the title plus a dot plus the suffix taken from the play URL.
				title.setText(musicTitle + "." + Utils.getFileNameSuffix(musicPlayUrl));
				HomeStorageUtils.setTextViewTypeface(context, title);

				// Set the duration
				TextView info = (TextView) view.findViewById(R.id.item_info);
				HomeStorageUtils.setTextViewTypeface(context, info);
				info.setText(context.getResources().getString(R.string.hs_item_music_info_txt, musicDuration));
			}

			return view;
		}

	}
}
