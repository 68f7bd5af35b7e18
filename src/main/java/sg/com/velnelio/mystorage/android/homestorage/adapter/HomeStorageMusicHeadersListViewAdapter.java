/*
 * Feeds a sticky-header grid or list with music tracks grouped by artist, one header per group.
 * Each group holds per-track lists; the constructors flatten them, group by group, into six
 * parallel flat lists, and getView, selection and getMusicFileInfoList read those by the flat
 * position. Header sizes come from each group's thumbnail list, and getCount sums them.
 * setMusicGroupFileInfoList appends later batches to both the groups and the flat lists and then
 * notifies observers. Tapping a list row either toggles its selection flag or opens
 * HomeStorageMediaPlayerActivity for that track.
 */
package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Implements StickyGridHeadersBaseAdapter directly rather than extending an Android base adapter,
 * so observer bookkeeping is done here through mDataSetObservable.
 */
public class HomeStorageMusicHeadersListViewAdapter implements StickyGridHeadersBaseAdapter {

    /**
     * Log tag used by the Log.i calls in setMusicGroupFileInfoList.
     */
    private static String TAG = HomeStorageMusicHeadersListViewAdapter.class.getSimpleName();
    /**
     * Kept as an Activity because the click handler calls startActivity and
     * overridePendingTransition on it, besides reading resources.
     */
    private Activity context;

    /**
     * Stored by reference, not copied, so setMusicGroupFileInfoList and setContentClear change the
     * caller's list too, and getMusicGroupFileInfoList hands back this same object.
     */
    private List<HomeStorageMusicGroupFileInfo> musicGroupFileInfoList;
    private LayoutInflater inflater;
    private HomeStorageImageFetcher imageFetcher;

    /**
     * These five lists and mMusicSelected are parallel: index i in each must describe the same
     * track, so every append has to reach all six in the same order.
     */
    private List<String> mMusicThumbnailUrl;
    private List<String> mMusicTitle;
    private List<String> mMusicDuration;
    private List<String> mMusicPlayUrl;
    private List<String> mMusicBookmark;

    /**
     * Unboxed in getView's if, so a null value would throw there; true selects the grid layout,
     * false the list layout.
     */
    private Boolean gridStatus = false;
    /**
     * Read when a list row is drawn and when it is clicked; in select state a tap toggles a flag
     * instead of starting playback.
     */
    private Boolean mInSelectState = false;
    /**
     * Per-track selection flags, seeded from each group's getMusicSelectedList and updated by row
     * clicks.
     */
    private List<Boolean> mMusicSelected;
    /**
     * Holds the observers the sticky grid registers, which notifyDataSetChanged tells to redraw.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    /**
     * Set to true by the first constructor and false by the second; sent to the player as
     * is_from_my_rg and decides whether the server extras are added.
     */
    private Boolean isFromMyRG = false;

    /**
     * Only the second constructor sets these three; with the first they stay null and are never
     * sent.
     */
    private String mRgId;
    private String mDmsServer;
    private String mFileServer;

    /**
     * This is the constructor function for HomeStorageMusicHeadersListViewAdapter.
     *
     * @param context              running activity.
     * @param musicGroupFileInfoList   adapter data source.
     * @param imageFetcher         the instance to fetch image from internet.
     * @param gridStatus           view style: list view and grid view.
     * @param mInSelectState       in/not in select state.
     */
    public HomeStorageMusicHeadersListViewAdapter(Activity context,
                                             List<HomeStorageMusicGroupFileInfo> musicGroupFileInfoList,
                                             HomeStorageImageFetcher imageFetcher,
                                             Boolean gridStatus,
                                             Boolean mInSelectState) {
        // This constructor carries no server details, which is why the flag is true here.
        isFromMyRG = true;
        this.context = context;
        this.musicGroupFileInfoList = musicGroupFileInfoList;
        this.imageFetcher = imageFetcher;

        this.gridStatus = gridStatus;
        this.mInSelectState = mInSelectState;

		inflater = LayoutInflater.from(context);

        mMusicThumbnailUrl = new ArrayList<String>();
        // Each setm... method appends to the list it is given rather than replacing it, so calling
        // one again after construction would duplicate every entry.
        setmMusicThumbnailUrl(mMusicThumbnailUrl);

        mMusicTitle = new ArrayList<String>();
        mMusicDuration = new ArrayList<String>();
        mMusicPlayUrl = new ArrayList<String>();
        mMusicBookmark = new ArrayList<String>();
        mMusicSelected = new ArrayList<Boolean>();

        setmMusicTitle(mMusicTitle);
        setmMusicDuration(mMusicDuration);
        setmMusicPlayUrl(mMusicPlayUrl);
        setmMusicBookmark(mMusicBookmark);
        setmMusicSelected(mMusicSelected);
    }

    /**
     * This is the constructor function for HomeStorageMusicHeadersListViewAdapter.
     *
     * @param context              running activity.
     * @param musicGroupFileInfoList   adapter data source.
     * @param imageFetcher         the instance to fetch image from internet.
     * @param gridStatus           view style: list view and grid view.
     * @param mInSelectState       in/not in select state.
     * @param rgId                 the RG id.
     * @param dmsServer            the media server url.
     * @param fileServer           the file server url.
     */
    public HomeStorageMusicHeadersListViewAdapter(Activity context,
                                             List<HomeStorageMusicGroupFileInfo> musicGroupFileInfoList,
                                             HomeStorageImageFetcher imageFetcher,
                                             Boolean gridStatus,
                                             Boolean mInSelectState,
                                             String rgId,
                                             String dmsServer,
                                             String fileServer) {
        // This constructor takes the RG id and both server URLs, so the flag is false and the
        // click handler forwards those values.
        isFromMyRG = false;
        this.context = context;
        this.musicGroupFileInfoList = musicGroupFileInfoList;
        this.imageFetcher = imageFetcher;

        this.gridStatus = gridStatus;
        this.mInSelectState = mInSelectState;

        this.mRgId = rgId;
        this.mDmsServer = dmsServer;
        this.mFileServer = fileServer;

        inflater = LayoutInflater.from(context);

        mMusicThumbnailUrl = new ArrayList<String>();
        setmMusicThumbnailUrl(mMusicThumbnailUrl);

        mMusicTitle = new ArrayList<String>();
        mMusicDuration = new ArrayList<String>();
        mMusicPlayUrl = new ArrayList<String>();
        mMusicBookmark = new ArrayList<String>();
        mMusicSelected = new ArrayList<Boolean>();

        setmMusicTitle(mMusicTitle);
        setmMusicDuration(mMusicDuration);
        setmMusicPlayUrl(mMusicPlayUrl);
        setmMusicBookmark(mMusicBookmark);
        setmMusicSelected(mMusicSelected);
    }

    /**
     * To set music thumbnail url list.
     */
    public void setmMusicThumbnailUrl(List<String> mMusicThumbnailUrl) {
        // Groups are walked in list order, then tracks within each group, which fixes the flat
        // index: groups of 2 and 3 tracks put the first group at indices 0–1 and the second at
        // 2–4.
        for(int i = 0; i < musicGroupFileInfoList.size(); i++) {
            List<String> tempUrlList = musicGroupFileInfoList.get(i).getThumbnailUrlList();
            for(int j = 0; j < tempUrlList.size(); j++) {
                mMusicThumbnailUrl.add(tempUrlList.get(j));
            }
        }
    }

    /**
     * To set music title list.
     */
    public void setmMusicTitle(List<String> mMusicTitle) {
        // Uses the same group-then-track order as the thumbnails, so title i lines up with
        // thumbnail i.
        for(int i = 0; i < musicGroupFileInfoList.size(); i++) {
            List<String> tempTitleList = musicGroupFileInfoList.get(i).getMusicTitleList();
            for(int j = 0; j < tempTitleList.size(); j++) {
                mMusicTitle.add(tempTitleList.get(j));
            }
        }
    }

    /**
     * To set music duration list.
     */
    public void setmMusicDuration(List<String> mMusicDuration) {
        // Same flattening order; duration strings are later formatted into each list row's info
        // text.
        for(int i = 0; i < musicGroupFileInfoList.size(); i++) {
            List<String> tempDurationList = musicGroupFileInfoList.get(i).getMusicDurationList();
            for(int j = 0; j < tempDurationList.size(); j++) {
                mMusicDuration.add(tempDurationList.get(j));
            }
        }
    }

    /**
     * To set music play url list.
     */
    public void setmMusicPlayUrl(List<String> mMusicPlayUrl) {
        // Same flattening order; play URLs become the player's data Uri and give the file suffix
        // shown in the title.
        for(int i = 0; i < musicGroupFileInfoList.size(); i++) {
            List<String> tempPlayUrlList = musicGroupFileInfoList.get(i).getMusicPlayUrlList();
            for(int j = 0; j < tempPlayUrlList.size(); j++) {
                mMusicPlayUrl.add(tempPlayUrlList.get(j));
            }
        }
    }

    /**
     * To set music bookmark list.
     */
    public void setmMusicBookmark(List<String> mMusicBookmark) {
        // Same flattening order; bookmarks go to the player and into getMusicFileInfoList results.
        for(int i = 0; i < musicGroupFileInfoList.size(); i++) {
            List<String> tempBookmarkList = musicGroupFileInfoList.get(i).getMusicBookmarkList();
            for(int j = 0; j < tempBookmarkList.size(); j++) {
                mMusicBookmark.add(tempBookmarkList.get(j));
            }
        }
    }

    /**
     * To set music selected list.
     */
    public void setmMusicSelected(List<Boolean> mMusicSelected) {
        // Flags are copied value by value into a new list, so later toggles here change only this
        // adapter's flat list.
        for(int i = 0; i < musicGroupFileInfoList.size(); i++) {
            List<Boolean> tempSelectedList = musicGroupFileInfoList.get(i).getMusicSelectedList();
            for(int j = 0; j < tempSelectedList.size(); j++) {
                mMusicSelected.add(tempSelectedList.get(j));
            }
        }
    }

    /*
     * Methods for supporting refreshing data dynamically
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The sticky grid view registers here to hear when counts or rows change.
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Tells every registered observer the data changed, prompting the grid to query counts and
     * views again.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public void setGridStatus(Boolean gridStatus) {
        this.gridStatus = gridStatus;
        // Notifying makes the grid rebuild its rows, so getView swaps between the grid and list
        // layouts.
        notifyDataSetChanged();
    }

    public Boolean getGridStatus() {
        return this.gridStatus;
    }

    /**
     * Notifying redraws the rows. When select state is turned off, every selection flag is
     * cleared, drawn or not.
     */
    public void setmInSelectState(Boolean inSelectState) {
        this.mInSelectState = inSelectState;
        // Only an explicit FALSE clears the flags; passing TRUE keeps earlier selections.
        if (Boolean.FALSE.equals(inSelectState) && mMusicSelected != null) {
            for (int i = 0; i < mMusicSelected.size(); i++) {
                mMusicSelected.set(i, Boolean.FALSE);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends one group. If its artist equals the last group's artist, its thumbnails are merged
     * into that group instead, so consecutive batches of one artist share a header: a last group
     * with 3 thumbnails plus a new batch of 2 gives a header count of 5. Only the thumbnail list
     * of the existing group grows, and every track's data still reaches the flat lists below.
     */
    public void setMusicGroupFileInfoList(HomeStorageMusicGroupFileInfo groupFileInfo) {

        String groupName = groupFileInfo.getArtist();
        if(musicGroupFileInfoList.isEmpty()) {
            musicGroupFileInfoList.add(groupFileInfo);
        } else {
            HomeStorageMusicGroupFileInfo lastGroupFileInfo = musicGroupFileInfoList.get((musicGroupFileInfoList.size() - 1));
            String lastGroupName = lastGroupFileInfo.getArtist();
            if(groupName.equals(lastGroupName)) {
                lastGroupFileInfo.getThumbnailUrlList().addAll(groupFileInfo.getThumbnailUrlList());
            } else {
                musicGroupFileInfoList.add(groupFileInfo);
            }
        }

        // These lists are created by both constructors; the checks re-create any that are null
        // before appending.
        if(mMusicThumbnailUrl == null){
            Log.i(TAG, "mMusicThumbnailUrl is null.");
            mMusicThumbnailUrl = new ArrayList<String>();
        }

        if (mMusicTitle == null) {
            mMusicTitle = new ArrayList<String>();
        }

        if (mMusicDuration == null) {
            mMusicDuration = new ArrayList<String>();
        }

        if (mMusicPlayUrl == null) {
            mMusicPlayUrl = new ArrayList<String>();
        }

        if (mMusicBookmark == null) {
            mMusicBookmark = new ArrayList<String>();
        }

        if (mMusicSelected == null) {
            mMusicSelected = new ArrayList<Boolean>();
        }

        // The new tracks belong to the last group (merged or added), so adding them at the end of
        // the flat lists keeps flat positions matching the header layout.
        mMusicThumbnailUrl.addAll(groupFileInfo.getThumbnailUrlList());
        Log.i(TAG, "Size " + String.valueOf(mMusicThumbnailUrl.size()));
        mMusicTitle.addAll(groupFileInfo.getMusicTitleList());
        mMusicDuration.addAll(groupFileInfo.getMusicDurationList());
        mMusicPlayUrl.addAll(groupFileInfo.getMusicPlayUrlList());
        mMusicBookmark.addAll(groupFileInfo.getMusicBookmarkList());
        mMusicSelected.addAll(groupFileInfo.getMusicSelectedList());

        notifyDataSetChanged();
    }

    public List<HomeStorageMusicGroupFileInfo> getMusicGroupFileInfoList() {
        return musicGroupFileInfoList;
    }

    /**
     * To get current selected music file list.
     *
     * @return the selected music list.
     */
    public List<HomeStorageMusicFileInfo> getMusicFileInfoList() {
        // Walks every flat index and builds a track object for each set flag; the loop is bounded
        // by the thumbnail list, so all six lists must have the same length.
        List<HomeStorageMusicFileInfo> selectedMusicFileInfoList = new ArrayList<>();
        for(int i = 0; i < mMusicThumbnailUrl.size(); i++) {
            if(mMusicSelected.get(i)) {
                HomeStorageMusicFileInfo musicFileInfo = new HomeStorageMusicFileInfo(mMusicTitle.get(i),
                        mMusicThumbnailUrl.get(i),
                        mMusicDuration.get(i),
                        mMusicBookmark.get(i),
                        mMusicPlayUrl.get(i));
                selectedMusicFileInfoList.add(musicFileInfo);
            }
        }
        return selectedMusicFileInfoList;
    }

    public void setContentClear() {
        // Also empties the caller's group list, since it is the same object.
        musicGroupFileInfoList.clear();
        mMusicThumbnailUrl.clear();
        mMusicTitle.clear();
        mMusicDuration.clear();
        mMusicPlayUrl.clear();
        mMusicBookmark.clear();
        mMusicSelected.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCountForHeader(int header) {
        // Counting uses the thumbnail list, the only group list that setMusicGroupFileInfoList
        // extends on a merge.
        return musicGroupFileInfoList.get(header).getThumbnailUrlList().size();
    }

    @Override
    public int getNumHeaders() {
        return musicGroupFileInfoList.size();
    }

    @Override
    public View getHeaderView(int header, View convertView, ViewGroup parent) {
        // A new header view is inflated each time and convertView is ignored. The text is the
        // artist, a space and the child count in brackets: artist "X" with count 12 shows "X
        // (12)".
        View view = inflater.inflate(R.layout.hs_item_header_view, parent, false);
        TextView headerView = (TextView) view.findViewById(R.id.header_view);
        HomeStorageMusicGroupFileInfo groupFileInfo = musicGroupFileInfoList.get(header);
        StringBuilder sb = new StringBuilder();
        sb.append(groupFileInfo.getArtist()).append(" ").append("(").append(groupFileInfo.getArtistChildCount()).append(")");
        headerView.setText(sb.toString());
        HomeStorageUtils.setTextViewTypeface(context, headerView);
        return view;
    }

    @Override
    public int getCount() {
        // Total rows equal the sum of the thumbnail list sizes; it should match the flat lists'
        // length.
        int count = 0;
        for(int i = 0; i < musicGroupFileInfoList.size(); i++) {
            count += musicGroupFileInfoList.get(i).getThumbnailUrlList().size();
        }
        return count;
    }

    @Override
    public HomeStorageMusicGroupFileInfo getItem(int position) {
        // Subtracts each group's size until the position falls inside a group. With sizes 3 and 4,
        // position 5 becomes 2 after the first group, and 2 < 4 returns the second group. Position
        // 7 becomes 0 after both groups and throws, so the message shows the leftover offset, not
        // the position asked for.
        for (HomeStorageMusicGroupFileInfo groupFileInfo : musicGroupFileInfoList) {
            int size = groupFileInfo.getThumbnailUrlList().size();
            if (position < size) {
                return groupFileInfo;
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public long getItemId(int position) {
        // Constant id; hasStableIds returns false, so the grid does not rely on it.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // getView never reuses convertView, so one view type is enough even though two layouts
        // exist.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;

        // The grid branch shows only the thumbnail; it has no click listener and no selection
        // background.
        if(gridStatus) {
            view = inflater.inflate(R.layout.hs_item_gridview_photo, parent, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
            imageView.setBackgroundColor(context.getResources().getColor(R.color.hs_white_light));
            imageFetcher.loadImage(mMusicThumbnailUrl.get(position), imageView);
        } else {
            view = inflater.inflate(R.layout.hs_item_listview_photo, parent, false);
            if(view != null) {
                // The listener captures the row's final position and reads the flat lists when
                // tapped, not when drawn.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In select state the flag and background are changed on the tapped view
                        // directly; no notify is needed because only that row changes.
                        if(mInSelectState){
                            if(mMusicSelected.get(position)) {
                                mMusicSelected.set(position, Boolean.FALSE);
                                v.setBackgroundResource(R.drawable.hs_list_item_drawable);
                            } else {
                                mMusicSelected.set(position, Boolean.TRUE);
                                v.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                            }
                        } else {
                            v.setBackgroundResource(R.drawable.hs_list_item_drawable);
                            Uri uri = Uri.parse(mMusicPlayUrl.get(position));
                            HomeStorageMediaData mediaData = new HomeStorageMediaData(mMusicTitle.get(position),
                                    mMusicPlayUrl.get(position));
                            ArrayList<HomeStorageMediaData> mediaDataList = new ArrayList<>();
                            mediaDataList.add(mediaData);
                            // The file_info extra bundles this track's title, thumbnail, play URL
                            // and bookmark for the player.
                            HomeStorageImageFileInfo musicFileInfo = new HomeStorageImageFileInfo(mMusicTitle.get(position),
                                    mMusicThumbnailUrl.get(position), mMusicPlayUrl.get(position), "0", "0", mMusicBookmark.get(position));
                            final Intent intent = new Intent(context, HomeStorageMediaPlayerActivity.class);
                            intent.setDataAndType(uri, "audio/*");
                            intent.putExtra("hls_current_index", 0);
                            intent.putParcelableArrayListExtra("hls_path_list", mediaDataList);
                            intent.putExtra("file_info", musicFileInfo);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", mMusicTitle.get(position));
                            bundle.putString("bookmark", mMusicBookmark.get(position));
                            bundle.putString("thumbnailUrl", mMusicThumbnailUrl.get(position));
                            bundle.putString("duration", mMusicDuration.get(position));
                            // The player starts from a fixed fresh state: time 0, position 0,
                            // neither stopped nor paused.
                            bundle.putBoolean("is_from_my_rg", isFromMyRG);
                            bundle.putBoolean("last_one_in_renderer", false);
                            bundle.putLong("current_time", 0L);
                            bundle.putInt("current_position", 0);
                            bundle.putBoolean("stop_status", false);
                            bundle.putBoolean("pause_status", false);
                            // Only the second constructor's adapter has server details to pass.
                            if(!isFromMyRG) {
                                bundle.putString("rg_id", mRgId);
                                bundle.putString("dms_server", mDmsServer);
                                bundle.putString("file_server", mFileServer);
                            }
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            // Called right after startActivity so the slide-in and fade-out
                            // animations apply to this launch.
                            context.overridePendingTransition(R.anim.hs_in_from_right,
                                    android.R.anim.fade_out);
                        }
                    }
                });
            }

            // Redraws the stored selection state, since each row is inflated fresh.
            if(mInSelectState) {
                if(mMusicSelected.get(position)) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                } else {
                    view.setBackgroundResource(R.drawable.hs_list_item_drawable);
                }
            } else {
                view.setBackgroundResource(R.drawable.hs_list_item_drawable);
                // Outside select state every drawn list row also resets its own flag, on top of
                // the bulk clear in setmInSelectState.
                mMusicSelected.set(position, Boolean.FALSE);
            }

            ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            imageFetcher.loadImage(mMusicThumbnailUrl.get(position), thumbnail);

            TextView item_title = (TextView) view.findViewById(R.id.item_title);
            // The title is followed by a dot and whatever Utils.getFileNameSuffix returns for the
            // play URL.
            item_title.setText(mMusicTitle.get(position) + "." + Utils.getFileNameSuffix(mMusicPlayUrl.get(position)));
            HomeStorageUtils.setTextViewTypeface(context, item_title);

            TextView item_info = (TextView) view.findViewById(R.id.item_info);
            HomeStorageUtils.setTextViewTypeface(context, item_info);
            //Music play duration info
            Object[] objects = new Object[]{mMusicDuration.get(position)};
            StringBuilder sb = new StringBuilder();
            // The duration string fills the format argument of hs_item_music_info_txt.
            sb.append(context.getResources().getString(R.string.hs_item_music_info_txt, objects));
            item_info.setText(sb.toString());
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must agree with getItemViewType, which returns only 0.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, even when there are no groups.
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Items report as disabled; taps on list rows are handled by each row's own
        // OnClickListener set in getView.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returns false for every position, matching areAllItemsEnabled.
        return false;
    }
}
