/*
 * Shows video items grouped under sticky headers, as a grid of placeholder thumbnails or as a list
 * of rows with title and duration. Each group's per-video lists are joined in group order into
 * seven parallel flat lists (thumbnail, title, size, duration, play URL, bookmark, selected flag),
 * and the flat position the view passes in indexes all of them. The constructors build these lists
 * from the initial groups, and setVideoGroupFileInfoList appends to them later. Every change
 * notifies the registered observers so the view redraws. A list row's click toggles its selected
 * flag in select state, and otherwise opens HomeStorageMediaPlayerActivity for that one video.
 */
package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageMediaPlayerActivity;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMediaData;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageVideoFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageVideoGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * <p>
 * A adapter used by List and Grid views to show videos.
 * </p>
 */
public class HomeStorageVideoHeadersListViewAdapter implements StickyGridHeadersBaseAdapter {

	/**
	 * Debug tag
	 */
	private static String TAG = "HomeStorageVideoHeadersListViewAdapter";
	/**
	 * The Activity Context
	 */
	private Activity context;
	/**
	 * VideoGroupFileInfoList
	 */
	private List<HomeStorageVideoGroupFileInfo> videoGroupFileInfoList;
	/**
	 * The Inflater
	 */
	private LayoutInflater inflater;
	/**
	 * Grid or List
	 */
	private Boolean gridStatus = false;
	/**
	 * Select or not
	 */
	private Boolean mInSelectState = false;
	/**
	 * The HomeStorageImageFetcher
	 */
	private HomeStorageImageFetcher imageFetcher;
	/**
	 * Observable
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();
	/**
	 * Video Thumbnail Url List
	 */
	private List<String> mVideoThumbnailUrl;
	/**
	 * Video Title List
	 */
	private List<String> mVideoTitle;

	/**
	 * Video Size List
	 */
	private List<String> mVideoSize;

	/**
	 * Video Duration List
	 */
	private List<String> mVideoDuration;

	/**
	 * Video Play Url List
	 */
	private List<String> mVideoPlayUrl;

	/**
	 * Video Bookmark List
	 */
	private List<String> mVideoBookmark;

	/**
	 * Video Selected List
	 */
	private List<Boolean> mVideoSelected;

	/**
	 * Set to true by the five-argument constructor and to false by the eight-argument one. When
	 * false, a click also sends rg_id, dms_server and file_server to the player.
	 */
	private Boolean isFromMyRG = false;

	// Passed on to the media player when not from my RG
	private String mRgId;
	/**
	 * mRgId, mDmsServer and mFileServer are set only by the eight-argument constructor and stay
	 * null after the other one.
	 */
	private String mDmsServer;
	private String mFileServer;

	/**
	 * Get a new HomeStorageVideoHeadersListViewAdapter instance
	 *
	 * @param context
	 * @param imageFetcher
	 */
	public HomeStorageVideoHeadersListViewAdapter(Activity context,
			List<HomeStorageVideoGroupFileInfo> videoGroupFileInfoList,
			HomeStorageImageFetcher imageFetcher, Boolean gridStatus,
			Boolean mInSelectState) {
		// The group list is kept by reference, not copied, so a later setContentClear also empties
		// the caller's list.
		this.isFromMyRG = true;
		this.context = context;
		this.videoGroupFileInfoList = videoGroupFileInfoList;
		this.imageFetcher = imageFetcher;
		this.gridStatus = gridStatus;
		this.mInSelectState = mInSelectState;
		this.inflater = LayoutInflater.from(context);
		mVideoThumbnailUrl = new ArrayList<String>();
		// Each setm method appends to the list it is given, so passing the new empty field fills
		// it from every group in group order.
		setmVideoThumbnailUrl(mVideoThumbnailUrl);
		// Video Title
		mVideoTitle = new ArrayList<String>();
		// Video Size
		mVideoSize = new ArrayList<String>();
		// Video Duration
		mVideoDuration = new ArrayList<String>();
		mVideoPlayUrl = new ArrayList<String>();
		mVideoBookmark = new ArrayList<String>();
		mVideoSelected = new ArrayList<Boolean>();
		setmVideoTitle(mVideoTitle);
		setmVideoSize(mVideoSize);
		setmVideoDuration(mVideoDuration);
		setmVideoPlayUrl(mVideoPlayUrl);
		setmVideoBookmark(mVideoBookmark);
		setmVideoSelected(mVideoSelected);
	}

	/**
	 * Get a new HomeStorageVideoHeadersListViewAdapter instance
	 *
	 * @param context
	 * @param imageFetcher
	 */
	public HomeStorageVideoHeadersListViewAdapter(Activity context,
			List<HomeStorageVideoGroupFileInfo> videoGroupFileInfoList,
			HomeStorageImageFetcher imageFetcher, Boolean gridStatus,
			Boolean mInSelectState, String mRgId, String mDmsServer, String mFileServer) {
		this.isFromMyRG = false;
		this.context = context;
		this.videoGroupFileInfoList = videoGroupFileInfoList;
		this.imageFetcher = imageFetcher;
		this.gridStatus = gridStatus;
		this.mInSelectState = mInSelectState;
		this.mRgId = mRgId;
		this.mDmsServer = mDmsServer;
		this.mFileServer = mFileServer;
		this.inflater = LayoutInflater.from(context);
		mVideoThumbnailUrl = new ArrayList<String>();
		setmVideoThumbnailUrl(mVideoThumbnailUrl);
		// Video Title
		mVideoTitle = new ArrayList<String>();
		// Video Size
		mVideoSize = new ArrayList<String>();
		// Video Duration
		mVideoDuration = new ArrayList<String>();
		mVideoPlayUrl = new ArrayList<String>();
		mVideoBookmark = new ArrayList<String>();
		mVideoSelected = new ArrayList<Boolean>();
		setmVideoTitle(mVideoTitle);
		setmVideoSize(mVideoSize);
		setmVideoDuration(mVideoDuration);
		setmVideoPlayUrl(mVideoPlayUrl);
		setmVideoBookmark(mVideoBookmark);
		setmVideoSelected(mVideoSelected);
	}

	/**
	 * Set the VideoThumbnailUrl
	 *
	 * @param thumbnailUrl
	 */
	public void setmVideoThumbnailUrl(List<String> thumbnailUrl) {
		// Appends each group's thumbnail URLs in group order. Calling this again on the same list
		// adds the entries a second time, because it never clears the target first.
		for (int i = 0; i < videoGroupFileInfoList.size(); i++) {
			List<String> thumbnailUrlList = videoGroupFileInfoList.get(i)
					.getThumbnailUrlList();
			for (int j = 0; j < thumbnailUrlList.size(); j++) {
				thumbnailUrl.add(thumbnailUrlList.get(j));
			}
		}
	}

	/**
	 * Set the VideoTitle
	 *
	 * @param videoTitle
	 */
	public void setmVideoTitle(List<String> videoTitle) {
		for (int i = 0; i < videoGroupFileInfoList.size(); i++) {
			List<String> videoTitleList = videoGroupFileInfoList.get(i)
					.getVideoTitleList();
			for (int j = 0; j < videoTitleList.size(); j++) {
				videoTitle.add(videoTitleList.get(j));
			}
		}
	}

	/**
	 * Set the VideoSize
	 *
	 * @param videoSize
	 */
	public void setmVideoSize(List<String> videoSize) {
		for (int i = 0; i < videoGroupFileInfoList.size(); i++) {
			List<String> videoSizeList = videoGroupFileInfoList.get(i)
					.getVideoSizeList();
			for (int j = 0; j < videoSizeList.size(); j++) {
				videoSize.add(videoSizeList.get(j));
			}
		}
	}

	/**
	 * Set the VideoDuration
	 *
	 * @param videoDuration
	 */
	public void setmVideoDuration(List<String> videoDuration) {
		for (int i = 0; i < videoGroupFileInfoList.size(); i++) {
			List<String> videoDurationList = videoGroupFileInfoList.get(i)
					.getVideoDurationList();
			for (int j = 0; j < videoDurationList.size(); j++) {
				videoDuration.add(videoDurationList.get(j));
			}
		}
	}

	/**
	 * Set the VideoPlayUrl
	 *
	 * @param videoPlayUrl
	 */
	public void setmVideoPlayUrl(List<String> videoPlayUrl) {
		for (int i = 0; i < videoGroupFileInfoList.size(); i++) {
			List<String> videoPlayUrlList = videoGroupFileInfoList.get(i)
					.getVideoPlayUrlList();
			for (int j = 0; j < videoPlayUrlList.size(); j++) {
				videoPlayUrl.add(videoPlayUrlList.get(j));
			}
		}
	}

	/**
	 * Set the VideoBookmark
	 *
	 * @param videoBookmark
	 */
	public void setmVideoBookmark(List<String> videoBookmark) {
		for (int i = 0; i < videoGroupFileInfoList.size(); i++) {
			List<String> videoBookmarkList = videoGroupFileInfoList.get(i)
					.getVideoBookmarkList();
			for (int j = 0; j < videoBookmarkList.size(); j++) {
				videoBookmark.add(videoBookmarkList.get(j));
			}
		}
	}

	/**
	 * Set the VideoSelected
	 *
	 * @param videoSelected
	 */
	public void setmVideoSelected(List<Boolean> videoSelected) {
		// The selected flags come from the groups, so items can start out selected. Flat index i
		// here only lines up with index i of the other lists if each group's lists have the same
		// length.
		for (int i = 0; i < videoGroupFileInfoList.size(); i++) {
			List<Boolean> videoSelectedList = videoGroupFileInfoList.get(i)
					.getVideoSelectedList();
			for (int j = 0; j < videoSelectedList.size(); j++) {
				videoSelected.add(videoSelectedList.get(j));
			}
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	/**
	 * setGridStatus, setmInSelectState, setVideoGroupFileInfoList and setContentClear call this
	 * after changing state, so registered observers redraw.
	 */
	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}

	/**
	 * Set the GridStatus.
	 *
	 * @param gridStatus
	 */
	public void setGridStatus(Boolean gridStatus) {
		this.gridStatus = gridStatus;
		notifyDataSetChanged();
	}

	/**
	 * Get the GridStatus.
	 *
	 * @return
	 */
	public Boolean getGridStatus() {
		return gridStatus;
	}

	/**
	 * Set the mInSelectState.
	 *
	 * @param mInSelectState
	 */
	public void setmInSelectState(Boolean mInSelectState) {
		this.mInSelectState = mInSelectState;
		// Boolean.FALSE.equals makes a null argument act like true here: a null leaves the flags
		// untouched.
		if (Boolean.FALSE.equals(mInSelectState)) {
			// Leaving select state deselects every video, so a later getVideoFileInfoList returns
			// an empty list.
			for (int i = 0; i < mVideoSelected.size(); i++) {
				mVideoSelected.set(i, false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Set the VideoGroupFileInfoList
	 *
	 * @param mVideoGroupFileInfo
	 */
	public void setVideoGroupFileInfoList(
			HomeStorageVideoGroupFileInfo mVideoGroupFileInfo) {
		// The title index is compared only with the last group, so a match merges a page into the
		// previous group. A match anywhere earlier does not.
		String title = mVideoGroupFileInfo.getTitleIndex();
		HomeStorageVideoGroupFileInfo videoGroupFileInfo = videoGroupFileInfoList.isEmpty() ? null
				: videoGroupFileInfoList.get(videoGroupFileInfoList.size() - 1);
		if (videoGroupFileInfo != null && title.equals(videoGroupFileInfo.getTitleIndex())) {
			// On a match, only the thumbnail list of the existing group grows, so the counts from
			// getCountForHeader and getCount grow by the new group's thumbnail count.
			videoGroupFileInfo.getThumbnailUrlList().addAll(
					mVideoGroupFileInfo.getThumbnailUrlList());
		} else {
			videoGroupFileInfoList.add(mVideoGroupFileInfo);
		}

		if (mVideoThumbnailUrl == null) {
			mVideoThumbnailUrl = new ArrayList<String>();
		}
		if (mVideoTitle == null) {
			mVideoTitle = new ArrayList<String>();
		}
		if (mVideoSize == null) {
			mVideoSize = new ArrayList<String>();
		}
		if (mVideoDuration == null) {
			mVideoDuration = new ArrayList<String>();
		}
		if (mVideoPlayUrl == null) {
			mVideoPlayUrl = new ArrayList<String>();
		}
		if (mVideoBookmark == null) {
			mVideoBookmark = new ArrayList<String>();
		}
		if (mVideoSelected == null) {
			mVideoSelected = new ArrayList<Boolean>();
		}
		// Appending in this order continues the flat positions after the existing items. Example:
		// with five videos shown, the new group's first video gets position 5 in every flat list.
		mVideoThumbnailUrl.addAll(mVideoGroupFileInfo.getThumbnailUrlList());
		mVideoTitle.addAll(mVideoGroupFileInfo.getVideoTitleList());
		mVideoSize.addAll(mVideoGroupFileInfo.getVideoSizeList());
		mVideoDuration.addAll(mVideoGroupFileInfo.getVideoDurationList());
		mVideoPlayUrl.addAll(mVideoGroupFileInfo.getVideoPlayUrlList());
		mVideoBookmark.addAll(mVideoGroupFileInfo.getVideoBookmarkList());
		mVideoSelected.addAll(mVideoGroupFileInfo.getVideoSelectedList());

		notifyDataSetChanged();
	}

	/**
	 * Get the VideoGroupFileInfoList
	 *
	 * @return
	 */
	public List<HomeStorageVideoGroupFileInfo> getVideoGroupFileInfoList() {
		return videoGroupFileInfoList;
	}

	/**
	 * Uses the thumbnail list's size as the item count. For each index whose selected flag is
	 * true, builds a video record from the same index of the other flat lists.
	 */
	public List<HomeStorageVideoFileInfo> getVideoFileInfoList() {
		List<HomeStorageVideoFileInfo> videoFileInfoList = new ArrayList<HomeStorageVideoFileInfo>();
		for (int i = 0; i < mVideoThumbnailUrl.size(); i++) {
			if (mVideoSelected.get(i)) {
				videoFileInfoList.add(new HomeStorageVideoFileInfo(
						mVideoTitle.get(i), mVideoSize.get(i), mVideoThumbnailUrl
						.get(i), mVideoDuration.get(i), mVideoBookmark.get(i),
						mVideoPlayUrl.get(i)));
			}
		}
		return videoFileInfoList;
	}

	/**
	 * Clear the VideoList
	 */
	public void setContentClear() {
		// Each parallel list is cleared along with the groups, so positions and counts stay in
		// step and all drop to zero.
		videoGroupFileInfoList.clear();
		mVideoThumbnailUrl.clear();
		mVideoTitle.clear();
		mVideoSize.clear();
		mVideoDuration.clear();
		mVideoPlayUrl.clear();
		mVideoBookmark.clear();
		mVideoSelected.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCountForHeader(int header) {
		// A group's item count is its thumbnail count. getCount and getItem use the same measure,
		// which keeps header sections and flat positions consistent.
		return videoGroupFileInfoList.get(header).getThumbnailUrlList().size();
	}

	@Override
	public int getNumHeaders() {
		return videoGroupFileInfoList.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// No item reports itself enabled. In list mode a click is handled by the listener that
		// getView attaches to each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A fresh header view is inflated on every call, and convertView is not reused.
		View headerView = inflater.inflate(R.layout.hs_item_header_view,
				parent, false);
		TextView textView = (TextView) headerView
				.findViewById(R.id.header_view);
		HomeStorageVideoGroupFileInfo videoGroupFileInfo = videoGroupFileInfoList
				.get(position);
		// Shows the title index and the child count in brackets. For example, a title index "A"
		// with 3 children reads "A (3)".
		textView.setText(videoGroupFileInfo.getTitleIndex() + " "
				+ "(" + videoGroupFileInfo.getTitleIndexChildCount() + ")");
		HomeStorageUtils.setTextViewTypeface(context, textView);
		return headerView;
	}

	@Override
	public int getCount() {
		// Adds up the thumbnail counts of all groups. Example: groups with 3 and 2 thumbnails give
		// a count of 5.
		int count = 0;
		for (int i = 0; i < videoGroupFileInfoList.size(); i++) {
			List<String> thumbnailUrl = videoGroupFileInfoList.get(i)
					.getThumbnailUrlList();
			count = count + thumbnailUrl.size();
		}
		return count;
	}

	@Override
	public HomeStorageVideoGroupFileInfo getItem(int position) {
		// Steps through the groups, subtracting each group's count until the position falls inside
		// one. Example: with groups of 3 and 2, position 4 is not below 3, so it becomes 1; 1 is
		// below 2, so the second group is returned. The result is the whole group, not a single
		// video.
		for (int i = 0; i < videoGroupFileInfoList.size(); i++) {
			int count = getCountForHeader(i);
			if (position < count) {
				return videoGroupFileInfoList.get(i);
			}
			position -= count;
		}
		// Reached only when the position is at or past getCount().
		throw new IndexOutOfBoundsException();
	}

	@Override
	public long getItemId(int position) {
		// Every item has id 0, which is consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// Grid mode shows only the placeholder movie image on a light background. It sets no click
		// listener and no text, and does not touch the selected flags.
		if (gridStatus) {
			view = inflater.inflate(R.layout.hs_item_gridview_photo, parent, false);
			ImageView imageViewThumbnail = (ImageView) view.findViewById(R.id.thumbnail);
			imageViewThumbnail.setBackgroundColor(context.getResources().getColor(R.color.hs_white_light));
			imageViewThumbnail.setImageResource(R.drawable.dms_movie);
		} else {
			// List mode inflates a new row on every call, and convertView is not reused.
			view = inflater.inflate(R.layout.hs_item_listview_photo, parent, false);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// mInSelectState is read when the click happens, not when the row was
						// built, so a later setmInSelectState changes what an existing row's click
						// does.
						if (mInSelectState) {
							// Toggling changes both the flag and the background straight away, so
							// the row updates without waiting for a redraw.
							if(mVideoSelected.get(position)){
								mVideoSelected.set(position, false);
								v.setBackgroundResource(R.drawable.hs_list_item_drawable);
							}else{
								mVideoSelected.set(position, true);
								v.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
							}
						} else {
							v.setBackgroundResource(R.drawable.hs_list_item_drawable);
							Uri videoUri = Uri.parse(mVideoPlayUrl.get(position));
							HomeStorageMediaData mediaData = new HomeStorageMediaData(
									mVideoTitle.get(position), mVideoPlayUrl.get(position));
							ArrayList<HomeStorageMediaData> mediaDatas = new ArrayList<HomeStorageMediaData>();
							// The player gets a single-entry list, so the current index is always
							// 0.
							int currentIndex = 0;
							mediaDatas.add(mediaData);
							HomeStorageImageFileInfo distinctFileInfo = new HomeStorageImageFileInfo(
									mVideoTitle.get(position), mVideoThumbnailUrl.get(position),
									mVideoPlayUrl.get(position), mVideoSize.get(position), "0", mVideoBookmark.get(position));

							// The play URL is both the intent data, with a video MIME type, and
							// the path of the single media entry.
							Intent intent = new Intent(context, HomeStorageMediaPlayerActivity.class);
							intent.setDataAndType(videoUri, "video/*");
							intent.putExtra("hls_current_index", currentIndex);
							intent.putParcelableArrayListExtra("hls_path_list",
									mediaDatas);
							intent.putExtra("file_info", distinctFileInfo);

							Bundle bundle = new Bundle();
							bundle.putString("title", mVideoTitle.get(position));
							bundle.putString("bookmark", mVideoBookmark.get(position));
							bundle.putString("thumbnailUrl", mVideoThumbnailUrl.get(position));
							bundle.putString("duration", mVideoDuration.get(position));
							// From where
							bundle.putBoolean("is_from_my_rg", isFromMyRG);
							bundle.putBoolean("last_one_in_renderer", false);
							bundle.putLong("current_time", 0);
							bundle.putInt("current_position", currentIndex);
							bundle.putBoolean("stop_status", false);
							bundle.putBoolean("pause_status", false);
							// For the five-argument constructor these keys are left out, not sent
							// as null.
							if (!isFromMyRG) {
								bundle.putString("rg_id", mRgId);
								bundle.putString("dms_server", mDmsServer);
								bundle.putString("file_server", mFileServer);
							}
							intent.putExtras(bundle);
							context.startActivity(intent);
							// The slide-in animation must be set right after startActivity to
							// apply to this transition.
							context.overridePendingTransition(R.anim.hs_in_from_right,android.R.anim.fade_out);
						}
					}
				});
			}

			// Redraws the background from the stored flag, so a row that is built again keeps its
			// selected look.
			if(mInSelectState){
				if(mVideoSelected.get(position)){
					view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
				}else{
					view.setBackgroundResource(R.drawable.hs_list_item_drawable);
				}
			}
			else{
				view.setBackgroundResource(R.drawable.hs_list_item_drawable);
				// Outside select state, the flag for each row that is drawn is reset to false as
				// well.
				mVideoSelected.set(position, false);
			}

			((ImageView) view.findViewById(R.id.thumbnail)).setImageResource(R.drawable.dms_movie);
			TextView textViewTitle = (TextView) view.findViewById(R.id.item_title);
			// The title gets a dot and the suffix that Utils.getFileNameSuffix takes from the play
			// URL.
			textViewTitle.setText(mVideoTitle.get(position) + "." + Utils.getFileNameSuffix(mVideoPlayUrl.get(position)));
			HomeStorageUtils.setTextViewTypeface(context, textViewTitle);
			TextView textViewContent = (TextView) view.findViewById(R.id.item_info);
			HomeStorageUtils.setTextViewTypeface(context, textViewContent);
			// The info line formats the video's duration into the hs_item_videos_info_txt string
			// resource.
			textViewContent.setText(context.getResources().getString(R.string.hs_item_videos_info_txt,
					mVideoDuration.get(position)));
		}
		return view;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when there are no groups, so a view that checks this will not
		// show its empty state for this adapter.
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
