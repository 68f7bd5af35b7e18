/*
 * Feeds a playlist list view from a list of music file entries, one row per entry. The hosting
 * screen passes the list, an image fetcher and the current position at construction. It then calls
 * setCurrentPositon as the position moves, or upgradeData when the list changes. Each of these
 * calls notifyDataSetChanged, and getView rebuilds rows from the current fields. Each row shows
 * play-readiness state, the title and a duration line, and only the row matching the current
 * position shows its thumbnail.
 */
package sg.com.velnelio.mystorage.android.homestorage.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageMusicFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.images.HomeStorageImageFetcher;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageAirBeamPlaylistListviewAdapter extends BaseAdapter {

    private static String TAG = HomeStorageAirBeamPlaylistListviewAdapter.class.getSimpleName();

    private Activity context;
    private List<HomeStorageMusicFileInfo> musicFileInfoList;
    private HomeStorageImageFetcher imageFetcher;
    private LayoutInflater inflater;
    /**
     * Position as given by the caller; getView passes it through
     * HomeStorageUtils.convertToVirtualPosition before comparing it with row indexes, so it is not
     * compared with them directly.
     */
    private int currentPosition;

    public HomeStorageAirBeamPlaylistListviewAdapter(Activity context, List<HomeStorageMusicFileInfo> musicFileInfoList, HomeStorageImageFetcher imageFetcher, int currentPosition) {
        this.context = context;
        this.musicFileInfoList = musicFileInfoList;
        this.imageFetcher = imageFetcher;
        this.currentPosition = currentPosition;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return musicFileInfoList.size();
    }

    @Override
    public HomeStorageMusicFileInfo getItem(int position) {
        return musicFileInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the new position and redraws all rows, which moves the visible thumbnail to the row
     * now matching it.
     */
    public void setCurrentPositon(int currentPosition) {
        this.currentPosition = currentPosition;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference without copying entries, so later changes the caller makes to
     * that same list appear on the next redraw.
     */
    public void upgradeData(List<HomeStorageMusicFileInfo> musicFileInfoList) {
        this.musicFileInfoList = musicFileInfoList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call, so the background, disabled flag and red icon set
        // below start from the layout defaults for every row and never carry over from a previous
        // row.
        convertView = inflater.inflate(R.layout.hs_item_playlist, parent, false);

        HomeStorageMusicFileInfo fileInfo = musicFileInfoList.get(position);
        // A getSupportPlay value of -1 gives a gray background with the progress bar shown; any
        // other value shows the play status area with the progress bar hidden.
        if (fileInfo.getSupportPlay() != -1) {
            LinearLayout loadingLayout = (LinearLayout) convertView.findViewById(R.id.play_status_layout);
            loadingLayout.setVisibility(View.VISIBLE);
            ProgressBar Loadingprogress = (ProgressBar) convertView.findViewById(R.id.loading_progressbar);
            Loadingprogress.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.translucent_gray_holo2));
            ProgressBar Loadingprogress = (ProgressBar) convertView.findViewById(R.id.loading_progressbar);
            Loadingprogress.setVisibility(View.VISIBLE);
        }
        // Separate from the check above: an entry that cannot be played gets the red status icon
        // and a disabled row view.
        if (!fileInfo.isMusicSupportPlay()) {
            ImageView Statusicon = (ImageView) convertView.findViewById(R.id.status_icon);
            Statusicon.setImageResource(R.drawable.wrong_red);
            convertView.setEnabled(false);
        }
        String musicTitle = fileInfo.getMusicTitle();
        String musicThumbnailUrl = fileInfo.getMusicThumbnailUrl();
        String musicDuration = fileInfo.getMusicDuration();

        if (convertView != null) {
            // For thumbnail
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);

            final int thumb_wd = context.getResources().getDimensionPixelSize(R.dimen.item_list_thumb_width);
            final int thumb_ht = context.getResources().getDimensionPixelSize(R.dimen.item_list_thumb_height);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumb_wd, thumb_ht);
            thumbnail.setLayoutParams(layoutParams);
            thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            // Only the row whose index equals the value convertToVirtualPosition computes from
            // currentPosition and the list shows its thumbnail. Other rows collapse theirs with
            // GONE, though the image is still requested for them below.
            int calculated_position = HomeStorageUtils.convertToVirtualPosition(currentPosition, musicFileInfoList);
            if (calculated_position == position) {
                thumbnail.setVisibility(View.VISIBLE);
            } else {
                thumbnail.setVisibility(View.GONE);
            }
            imageFetcher.loadImage(musicThumbnailUrl, thumbnail);

            // For title
            TextView itemTitle = (TextView) convertView.findViewById(R.id.item_title);
            itemTitle.setText(musicTitle);
            HomeStorageUtils.setTextViewTypeface(context, itemTitle);

            // For info
            TextView itemInfo = (TextView) convertView.findViewById(R.id.item_info);
            HomeStorageUtils.setTextViewTypeface(context, itemInfo);

            // The duration string is inserted into the hs_item_music_info_txt format resource.
            itemInfo.setText(context.getResources().getString(R.string.hs_item_music_info_txt, musicDuration));
        }

        return convertView;
    }


}
