/*
 * Shows the signed-in account's download queue as a list, loaded through a CursorLoader from the
 * download content provider and bound by an inner CursorAdapter that groups rows by status and
 * puts a header on the first row of each group. The fragment switches between a view mode and a
 * selection mode, and the only record of the mode is whether the bottom operation bar is gone. Row
 * clicks build up mCheckedFileList, which delete and retry act on and which the failed-row popup
 * adds to. Rows with status 1 register a progress listener with the shared DownloadFileManager and
 * update their progress bar on the UI thread. The hosting TransferListActivity must supply the
 * title bar and calls onSelected when this tab becomes current.
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.allfiles.FileListActivity;
import sg.com.velnelio.mystorage.android.cloud.component.FileInfo;
import sg.com.velnelio.mystorage.android.cloud.component.PopupItem;
import sg.com.velnelio.mystorage.android.cloud.image.load.ImageFetcher;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.DownloadFileManager;
import sg.com.velnelio.mystorage.android.cloud.manager.LocalCacheManager;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.view.PopupArrowWindow;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/**
 * Acts as its own loader callback, list click listener, back-press listener for the hosting
 * activity and tab-selection listener, so all of these events reach this one instance and share
 * its mode and selection state.
 */
public class DownloadListFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        FileListActivity.IBackPressedListener, TransferListActivity.onSelectedListener {
    private static final String TAG = "DownloadListFragment";

    /**
     * Identifies this loader within the fragment's LoaderManager; initLoader reuses an existing
     * loader with the same id instead of starting a new query.
     */
    private static final int LOADER_ID = 0x3F2;

    /**
     * Columns requested from the download provider; bindView and onItemClick look each one up by
     * name with getColumnIndex, so dropping a name here makes that lookup return -1 and the read
     * fail.
     */
    static final String[] DOWNLOAD_SUMMARY_PROJECTION = new String[]{
            "_id",
            "download_file_id",
            "download_file_time",
            "download_file_path",
            "download_file_name",
            "download_file_status",
            "download_file_media_type",
            "download_target_path",
            "download_file_hash"
    };

    /**
     * Filled from ClientManager in onActivityCreated and bound into the loader's selection; stays
     * null when ClientManager is unavailable.
     */
    private String mAccountName = null;
    /**
     * True while this fragment's tab is the one shown, as reported through onSelected; only then
     * does a finished load toggle the title bar's dropdown.
     */
    private boolean mSelected = false;

    private View mRootView;
    private DownloadFileManager mDownloadFileManager;
    private DownloadCursorAdapter mAdapter;

    private Activity mActivity;
    /**
     * Same list object as the adapter's mDataList, indexed by cursor position; it stays valid
     * across reloads because swapCursor clears that list in place rather than replacing it.
     */
    List<FileInfo> mAdapterDataList;
    /**
     * Files the user has marked in selection mode; delete and retry read from it, and
     * clearSelection resets each entry's selected flag before emptying it.
     */
    List<FileInfo> mCheckedFileList;

    private View mTitleBar;
    private ImageView mOperationMenuView;
    private View mOperationBar;
    private View mProgressBar;
    private TextView mEmptyText;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.file_upload_list, null);
        mRootView.findViewById(R.id.empty_text).setBackgroundResource(R.drawable.no_queues_download);

        mDownloadFileManager = DownloadFileManager.getInstance();
        // setUI reads mRootView rather than its parameter, so mRootView must be assigned before
        // this call.
        setUI(mRootView);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();

        ClientManager clientManager =
                ClientManager.getInstance();
        if (clientManager != null) {
            mAccountName = clientManager.getAccountName();
        }
        // Created here rather than with the view, so every handler that touches the checked list
        // relies on onActivityCreated having run.
        mCheckedFileList = new ArrayList<FileInfo>(10);

        // The title bar belongs to the hosting activity, so this cast requires the fragment to be
        // attached to a TransferListActivity.
        mTitleBar = ((TransferListActivity) getActivity()).getTitleBar();

        // The title bar's back button closes the activity in either mode, unlike the back press
        // handled in onBack.
        View backIcon = mTitleBar.findViewById(R.id.back_btn);
        backIcon.setOnClickListener(clickListener);
        mOperationMenuView = (ImageView) mTitleBar.findViewById(R.id.dropdown);

        // onSelected may have run before the title bar existed and returned early; this applies
        // that earlier selection and wires the dropdown now.
        if (mSelected) {
            mOperationMenuView.setEnabled(true);
            mOperationMenuView.setOnClickListener(clickListener);
        }

        // Starts or reconnects the cursor query; results arrive in onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The spinner stays visible until onLoadFinished hides it.
        showProgress(true);

        CursorLoader cursorLoader = null;
        // String.valueOf turns a null account name into the text "null", so without an account the
        // query matches only rows whose account_name is that literal text.
        String accountName = mAccountName;
        // the account name is bound as an argument rather than concatenated into the SQL
        cursorLoader =
                new CursorLoader(getActivity(), SwiftSyncContentProvider.DownloadColumn.CONTENT_URI,
                        DOWNLOAD_SUMMARY_PROJECTION, "account_name = ?",
                        new String[]{String.valueOf(accountName)}, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader,
            Cursor data) {
        showProgress(false);

        // Replacing the cursor also clears the adapter's cached FileInfo rows and group-start
        // positions, so every row is rebuilt from the new cursor on its next bind.
        mAdapter.swapCursor(data);
        // Empty text and dropdown follow whether any rows came back; the dropdown is touched only
        // when this tab is selected, so a hidden tab does not change the shared title bar.
        if (data != null && data.getCount() > 0) {
            mEmptyText.setVisibility(View.INVISIBLE);
            if (mSelected) {
                mTitleBar.findViewById(R.id.dropdown).setEnabled(true);
            }
        } else {
            mEmptyText.setVisibility(View.VISIBLE);
            if (mSelected) {
                mTitleBar.findViewById(R.id.dropdown).setEnabled(false);
            }
        }

        // A load that finishes while the fragment is not resumed leaves the list's visibility
        // unchanged.
        if (isResumed()) {
            setListShown(true);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
        // Drops the old cursor and, through the adapter's swapCursor override, the cached rows
        // built from it.
        mAdapter.swapCursor(null);
    }

    /**
     * Always reports the back press as handled: in view mode it closes the activity, in selection
     * mode it only returns to view mode and clears the selection.
     */
    @Override
    public boolean onBack() {
        if (this.isInViewState()) {
            mActivity.finish();
        } else {
            this.enterViewMode();
        }
        return true;
    }

    @Override
    public void onSelected(int position) {
        // Tab index 0 is treated as this fragment's tab; the flag is stored even when the views
        // are not ready yet, so onActivityCreated can apply it later.
        mSelected = (position == 0);
        // Reached before onActivityCreated has fetched the title bar, so only the flag is
        // recorded.
        if (mTitleBar == null) {
            return;
        }

        if (mOperationMenuView != null) {
            // With no rows there is nothing to select, so the menu is disabled.
            if (mAdapter.isEmpty()) {
                mOperationMenuView.setEnabled(false);
            } else {
                mOperationMenuView.setEnabled(true);
                mOperationMenuView.setOnClickListener(clickListener);
            }

            // The title bar is shared with other tabs, so its icon is reset to match this
            // fragment's current mode.
            if (this.isInViewState()) {
                mOperationMenuView.setImageResource(R.drawable.menu_more_bg);
            } else {
                mOperationMenuView.setImageResource(R.drawable.delete);
            }
        }
    }

    /**
     * Shared by the title bar's back and dropdown buttons and the bottom bar's delete and cancel
     * buttons; the view id decides the action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            switch (id) {
                case R.id.back_btn:
                    mActivity.finish();
                    break;
                // The dropdown toggles between the two modes; both mode switches also clear the
                // selection.
                case R.id.dropdown:
                    if (DownloadListFragment.this.isInViewState()) {
                        enterSelectionMode();
                    } else {
                        enterViewMode();
                    }
                    break;
                case R.id.button_operation_delete:
                    onOperationDelete();
                    break;
                case R.id.button_operation_cancel:
                    enterViewMode();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the list, adapter and bottom-bar wiring once per created view; mAdapterDataList is
     * taken from the new adapter here, so this must run before any item click.
     */
    public void setUI(View rootView) {
        setEmptyText(R.string.empty_list);
        mOperationBar = mRootView.findViewById(R.id.bottom_bar);
        mProgressBar = mRootView.findViewById(R.id.loading_bar);

        if (mListView == null) {
            mListView = (ListView) mRootView.findViewById(R.id.filelist);
        }

        // Starts with no cursor; rows appear once onLoadFinished swaps one in.
        mAdapter = new DownloadCursorAdapter(getActivity(), null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemLongClick:" + position);
                // Item type 0 tells onListItemLongClick this is a list row, so it highlights the
                // row background instead of grid overlays.
                onListItemLongClick(parent, view, position, id, 0);
                return true;
            }
        });
        mAdapterDataList = mAdapter.getDataList();

        mOperationBar.findViewById(R.id.button_operation_delete).setOnClickListener(clickListener);
        mOperationBar.findViewById(R.id.button_operation_cancel).setOnClickListener(clickListener);
    }

    public void setListShown(boolean shown) {
        if (shown) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only looks up and caches the empty-text view on the first call.
     */
    public void setEmptyText(int resId) {
        if (mEmptyText == null) {
            mEmptyText = (TextView) mRootView.findViewById(R.id.empty_text);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden spinner takes no layout space.
     */
    private void showProgress(boolean shown) {
        if (shown) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Outside selection mode a row click changes nothing visible; in selection mode it toggles the
     * file's membership in mCheckedFileList and paints the row to match.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Entries stay null for positions bindView has not filled; then a minimal FileInfo with
        // just the id and target path, the two fields delete needs, is built from the cursor and
        // cached at that position.
        FileInfo uploadFile = mAdapterDataList.get(position);
        if (uploadFile == null) {
            // CursorAdapter.getItem moves the cursor to this position before returning it, so the
            // column reads below come from the clicked row.
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            long fileId = cursor.getLong(cursor.getColumnIndex("download_file_id"));
            String targetPath = cursor.getString(cursor.getColumnIndex("download_target_path"));
            uploadFile = new FileInfo();
            uploadFile.setId(fileId);
            uploadFile.setTargetPath(targetPath);
            mAdapterDataList.set(position, uploadFile);
        }

        if (!this.isInViewState()) {
            // Example: an unselected file is added to the list and grayed; a second click removes
            // it and restores the normal background.
            boolean selected = uploadFile.isSelected();
            if (selected) {
                mCheckedFileList.remove(uploadFile);
                view.setBackgroundResource(R.drawable.list_item_bg);
            } else {
                mCheckedFileList.add(uploadFile);
                view.setBackgroundResource(R.color.light_gray);
            }
            uploadFile.setSelected(!selected);
        }
    }

    /**
     * Starts selection from a long press, only in view mode; it must enter selection mode before
     * adding the item, because entering clears the checked list.
     */
    public void onListItemLongClick(AdapterView<?> l, View v, int position, long id, int itemType) {
        FileInfo uploadFile = mAdapterDataList.get(position);
        if (uploadFile == null) {
            Log.e(TAG, "file does not exist on position:" + position);
            return;
        }

        if (this.isInViewState()) {
            enterSelectionMode();
            uploadFile.setSelected(true);
            mCheckedFileList.add(uploadFile);

            // 0 is a list row and 1 a grid cell with its own background and check-box overlays;
            // any other value selects the item without a visual change.
            switch (itemType) {
                case 0:
                    v.setBackgroundResource(R.color.light_gray);
                    break;
                case 1:
                    v.findViewById(R.id.grid_background).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.grid_check_box).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * GONE means view mode and any other visibility means selection mode; every mode check in the
     * fragment and adapter goes through this method.
     */
    public boolean isInViewState() {
        return mOperationBar.getVisibility() == View.GONE;
    }

    // 进入选中模式
    private void enterSelectionMode() {
        mOperationMenuView.setImageResource(R.drawable.delete);
        mOperationBar.setVisibility(View.VISIBLE);
        // clearSelection also calls notifyDataSetChanged, so rows rebind and hide their check
        // areas for selection mode.
        clearSelection();
    }

    // 进入查看模式
    private void enterViewMode() {
        mOperationMenuView.setImageResource(R.drawable.menu_more_bg);
        // Hiding the bar makes isInViewState true again, so the rebind triggered by clearSelection
        // shows each row's check area again.
        mOperationBar.setVisibility(View.GONE);
        clearSelection();
    }

    // 清除选中
    public void clearSelection() {
        if (mCheckedFileList.size() > 0) {
            for (FileInfo uploadFile : mCheckedFileList) {
                if (uploadFile == null) {
                    continue;
                }
                uploadFile.setSelected(false);
            }
            mCheckedFileList.clear();
        }
        // Rebinds visible rows even when nothing was selected, since both mode switches rely on
        // this call to refresh each row for the new mode.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation before cancelling every checked download; with nothing checked it only
     * shows a toast.
     */
    private void onOperationDelete() {
        final int count = mCheckedFileList.size();
        if (count <= 0) {
            Toast.makeText(mActivity, R.string.select_none, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // The request list is filled now because the selection is cleared right after the dialog
        // is shown, before the user answers; the confirm button works from this copy, not from
        // mCheckedFileList.
        final List<DownloadFileManager.DownloadItem> requestList =
                new ArrayList<DownloadFileManager.DownloadItem>(count);
        for (FileInfo uploadFile : mCheckedFileList) {
            final DownloadFileManager.DownloadItem downloadItem = new DownloadFileManager.DownloadItem();
            downloadItem.fileid = uploadFile.getId();
            downloadItem.targetPath = uploadFile.getTargetPath();
            requestList.add(downloadItem);
        }

        PureDialog.Builder builder = new PureDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_delete_title);
        View view =
                LayoutInflater.from(mActivity).inflate(R.layout.show_message_dialog, null, false);
        ((TextView) view.findViewById(R.id.message)).setText(R.string.dialog_delete_download_message);
        builder.setView(view);
        builder.setOnCancelListener(null);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels all requested downloads in one call, then leaves selection mode,
                        // which also refreshes the rows.
                        mDownloadFileManager.cancelDownloads(requestList);
                        DownloadListFragment.this.enterViewMode();
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearSelection();
                    }
                });

        // show() does not wait for the user, so the next line runs while the dialog is still open.
        builder.create().show();

        clearSelection();
    }

    /**
     * Turns each cursor row into a FileInfo cached by position and tracks, for each status value,
     * the first position holding it, so that row carries the group header.
     */
    class DownloadCursorAdapter extends CursorAdapter {
        LayoutInflater mLayoutInflater;
        ImageFetcher mImageFetcher;
        /**
         * Maps a status value to the first cursor position with that status; cleared on every
         * cursor swap.
         */
        HashMap<Integer, Integer> mCategoryPositionMap;
        /**
         * Filled lazily by bindView and padded with nulls up to the bound position; shared with
         * the fragment as mAdapterDataList.
         */
        ArrayList<FileInfo> mDataList;
        /**
         * Status of the row being bound; bindView sets it before showCategory and the status
         * switch read it.
         */
        int mStatusCategory = 1;

        public ArrayList<FileInfo> getDataList() {
            return mDataList;
        }

        public DownloadCursorAdapter(Context context, Cursor c) {
            super(context, c, 0);
            mLayoutInflater = LayoutInflater.from(context);

            // When no LocalCacheManager is available the image fetcher stays null.
            final LocalCacheManager localCacheManager = LocalCacheManager.getInstance();
            if (localCacheManager != null) {
                mImageFetcher = localCacheManager.getImageThumbFetcher();
            }

            // Field initializers run before this constructor body, so mActionMap already exists
            // when the actions are registered.
            initActionMap();

            mCategoryPositionMap = new HashMap<Integer, Integer>(5);
            if (c != null) {
                mDataList = new ArrayList<FileInfo>(c.getCount());
            } else {
                mDataList = new ArrayList<FileInfo>();
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view =
                    mLayoutInflater.inflate(R.layout.item_download_list, parent, false);

            final ViewHolder holder = new ViewHolder();
            holder.checkArea = view.findViewById(R.id.file_checkbox_area);
            holder.imageView = (ImageView) view.findViewById(R.id.thumbnail);
            holder.more = (ImageView) view.findViewById(R.id.more);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
            holder.time = (TextView) view.findViewById(R.id.info);
            holder.category = (TextView) view.findViewById(R.id.category);
            // The label's original colors are saved in its tag so showCategory can restore them
            // after a recycled row was tinted for another status.
            holder.category.setTag(holder.category.getTextColors());
            view.setTag(holder);

            return view;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            if (cursor.isFirst()) {
                mStatusCategory = 1;
            }

            view.setBackgroundResource(R.drawable.list_item_bg);
            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.setProgress(0);
            holder.more.setImageResource(R.drawable.delete);
            holder.category.setVisibility(View.GONE);

            final int index = cursor.getColumnIndex("download_file_status");
            mStatusCategory = cursor.getInt(index);

            final int position = cursor.getPosition();
            // The header goes on the first row of each status group; for example, statuses
            // 1,1,4,4,3 give first positions 0, 2 and 4, so rows 0, 2 and 4 show headers.
            Integer firstPosition = mCategoryPositionMap.get(mStatusCategory);
            if (firstPosition == null) {
                firstPosition = findFirstPosition(cursor, index, mStatusCategory);
                mCategoryPositionMap.put(mStatusCategory, firstPosition);
            }
            if (firstPosition == position) {
                this.showCategory(holder.category);
            }

            // Pads with nulls so the set call below is valid even when rows are bound out of
            // order; binding position 5 into an empty list adds six nulls.
            while (mDataList.size() <= position) {
                mDataList.add(null);
            }

            // Built from the cursor once per position per cursor; later binds reuse the cached
            // object, which keeps its selected flag.
            FileInfo info = mDataList.get(position);
            if (info == null) {
                final long id =
                        cursor.getLong(cursor.getColumnIndex("download_file_id"));
                final String fileName =
                        cursor.getString(cursor.getColumnIndex("download_file_path"));
                final String targetName =
                        cursor.getString(cursor.getColumnIndex("download_file_name"));
                final String hash =
                        cursor.getString(cursor.getColumnIndex("download_file_hash"));
                final String mediaType =
                        cursor.getString(cursor.getColumnIndex("download_file_media_type"));
                final String targetPath =
                        cursor.getString(cursor.getColumnIndex("download_target_path"));

                // The displayed name comes from download_file_name, while download_file_path is
                // stored as the path.
                info = new FileInfo();
                info.setId(id);
                info.setName(targetName);
                info.setPath(fileName);
                info.setHash(hash);
                info.setMediaType(mediaType);
                info.setType(1);

                info.setTargetPath(targetPath);

                mDataList.set(position, info);
            }

            // In view mode each row shows its check area, which carries the row's delete or popup
            // action; in selection mode it is hidden and selected rows are grayed instead.
            if (isInViewState()) {
                holder.checkArea.setVisibility(View.VISIBLE);
            } else {
                holder.checkArea.setVisibility(View.INVISIBLE);
                if (info.isSelected()) {
                    view.setBackgroundResource(R.color.light_gray);
                }
            }

            final long fileid = info.getId();
            final String logicalPath = info.getName();
            final String targetPath = info.getTargetPath();

            Utils.setThumbnail(holder.imageView, info);
            holder.name.setText(logicalPath);
            // The target path tagged on the progress bar records which download this possibly
            // recycled view currently shows; listener callbacks compare against it before touching
            // the bar.
            holder.progressBar.setTag(R.id.download_progress, targetPath);

            // Status 1 shows progress and gets the single-delete action, 4 gets only the
            // single-delete action, 3 gets the delete and retry popup instead, and any other
            // status gets no action on the check area.
            switch (mStatusCategory) {
                case 1:
                    holder.progressBar.setVisibility(View.VISIBLE);
                    DownloadFileManager.DownloadListener downloadListener =
                            new DownloadFileManager.DownloadListener() {
                        @Override
                        public void onStart() {
                            Log.i(TAG, "==== DownloadListener onStart ====");
                        }

                        @Override
                        public void onProgress(final float percent) {
                            Log.i(TAG, "==== DownloadListener onProgress ====");
                            Log.i(TAG, "percent: " + percent);
                            // Listener callbacks may arrive off the UI thread, so view updates are
                            // posted to it.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the view has since been rebound to another download, the
                                    // tag no longer matches and the update is dropped.
                                    if (TextUtils.equals(targetPath,
                                            (String) holder.progressBar.getTag(R.id.download_progress))) {
                                        // The fraction is scaled by 100 and truncated, so 0.425
                                        // gives 42.
                                        holder.progressBar.setProgress((int) (percent * 100));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onComplete(final int errorCode, long fileSize,
                                String errorMessage) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a successful completion hides the bar; an error code
                                    // leaves it visible.
                                    if (errorCode == 0 && TextUtils.equals(targetPath,
                                            (String) holder.progressBar.getTag(R.id.download_progress))) {
                                        holder.progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    };
                    // Registers this row's listener for its download; each rebind of the row
                    // passes a fresh listener.
                    mDownloadFileManager.updateDownload(fileid, targetPath, downloadListener);
                    break;
                case 4:
                    break;
                case 3:
                    holder.more.setImageResource(R.drawable.more_bg);
                    // The row's FileInfo travels on the check area so showPopup can read it from
                    // the anchor view.
                    holder.checkArea.setTag(info);
                    holder.checkArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopup(v);
                        }
                    });
                    // Returns so the single-delete listener below is not attached to failed rows.
                    return;
                default:
                    // Clears a listener left from an earlier binding of this recycled view.
                    holder.checkArea.setOnClickListener(null);
                    return;
            }

            // Statuses 1 and 4 reach here: the check area asks for confirmation and then cancels
            // only this row's download.
            holder.checkArea.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    PureDialog.Builder builder = new PureDialog.Builder(mActivity);
                    builder.setTitle(R.string.dialog_delete_title);
                    View view =
                            LayoutInflater.from(mActivity).inflate(R.layout.show_message_dialog,
                                    null, false);
                    ((TextView) view.findViewById(R.id.message)).setText(R.string.dialog_delete_download_message);
                    builder.setView(view);
                    builder.setOnCancelListener(null);
                    builder.setPositiveButton(R.string.ok,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDownloadFileManager.cancelDownload(fileid, targetPath);
                                }
                            });

                    builder.setNegativeButton(R.string.cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    builder.create().show();
                }
            });
        }

        @Override
        public Cursor swapCursor(Cursor cursor) {
            // Both caches refer to row positions of the old cursor, so they are emptied before the
            // switch; clearing in place keeps the fragment's mAdapterDataList alias valid.
            mCategoryPositionMap.clear();
            mDataList.clear();
            return super.swapCursor(cursor);
        }

        /**
         * Scans rows before the current one for the earliest with the given status, defaulting to
         * the current position, then moves the cursor back because bindView keeps reading from it.
         */
        private int findFirstPosition(Cursor cursor, int column, int status) {
            final int current = cursor.getPosition();
            int first = current;
            for (int i = 0; i < current; i++) {
                if (cursor.moveToPosition(i) && cursor.getInt(column) == status) {
                    first = i;
                    break;
                }
            }
            cursor.moveToPosition(current);
            return first;
        }

        /**
         * The status 1 header restores the label's original colors saved in newView; the status 4
         * and 3 headers use fixed colors.
         */
        private void showCategory(TextView itemTextView) {
            itemTextView.setVisibility(View.VISIBLE);
            switch (mStatusCategory) {
                case 1:
                    itemTextView.setText(R.string.download_pending_category);
                    itemTextView.setTextColor((ColorStateList) itemTextView.getTag());
                    break;
                case 4:
                    itemTextView.setText(R.string.download_success_category);
                    itemTextView.setTextColor(getResources().getColor(R.color.blue_light));
                    break;
                case 3:
                    itemTextView.setText(R.string.download_failed_category);
                    itemTextView.setTextColor(getResources().getColor(R.color.red));
                    break;
                default:
                    break;
            }
        }
        
        /**
         * Restarts only the first checked file by cancelling its download and starting it again
         * with no listener, then clears the selection.
         */
        public void onOperationRetry() {
            if (mCheckedFileList.size() <= 0) {
                Toast.makeText(mActivity, R.string.select_none, Toast.LENGTH_SHORT).show();
                return;
            }
            
            FileInfo info = mCheckedFileList.get(0); 
            mDownloadFileManager.cancelDownload(info.getId(), info.getTargetPath());
            mDownloadFileManager.downloadFile(info, info.getTargetPath(), null);
            DownloadListFragment.this.clearSelection();
        }
        
        private PopupWindow mPopupWindow;
        /**
         * Builds the delete and retry menu for a failed row and anchors it to the tapped check
         * area.
         */
        public void showPopup(View showAtView) {
            final FileResponse uploadFileResponse = (FileResponse) showAtView.getTag();
            final LinearLayout contentView = (LinearLayout) mLayoutInflater.inflate(
                    R.layout.popup_window, null);
            
            final List<PopupItem> popupItems = new ArrayList<PopupItem>(3);
            popupItems.add(new PopupItem(
                    R.string.operation_delete, R.drawable.trash, uploadFileResponse));
            popupItems.add(new PopupItem(
                    R.string.operation_retry, R.drawable.restore, uploadFileResponse));
            
            
            View popupWindowContentView;
            // One item gets the single-item background; otherwise the first gets the top
            // background, the last the bottom one, with separators between; with the two items
            // here that is top, separator, bottom, and the middle loop does not run.
            final int count = popupItems.size();
            if (count <= 0) {
                return;
            }

            if (count == 1) {
                popupWindowContentView = this.generatePopupItem(popupItems.get(0));
                popupWindowContentView.setBackgroundResource(R.drawable.popup_single_item_bg);
                contentView.addView(popupWindowContentView);
            } else {
                popupWindowContentView = this.generatePopupItem(popupItems.get(0));
                popupWindowContentView.setBackgroundResource(R.drawable.popup_top_item_bg);
                contentView.addView(popupWindowContentView);
                View separator =
                        mLayoutInflater.inflate(R.layout.view_separator, null);
                contentView.addView(separator);
                for (int i = 1; i < count - 1; i++) {
                    separator = mLayoutInflater.inflate(R.layout.view_separator, null);
                    popupWindowContentView = this.generatePopupItem(popupItems.get(i));
                    contentView.addView(popupWindowContentView);
                    contentView.addView(separator);
                }
                popupWindowContentView = this.generatePopupItem(popupItems.get(count - 1));
                popupWindowContentView.setBackgroundResource(R.drawable.popup_bottom_item_bg);
                contentView.addView(popupWindowContentView);
            }
            
            final int[] location = new int[2];
            showAtView.getLocationOnScreen(location);
            
            Resources resources = mActivity.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            int screenHeight = displayMetrics.heightPixels;
            float margin = resources.getDimension(R.dimen.one_dp);
            
            final int popupWindowViewId = showAtView.getId();
            // Only the row check area opens the popup; any other anchor builds the content but
            // shows nothing.
            if (popupWindowViewId == R.id.file_checkbox_area) {
                float titlebarHeight= resources.getDimension(R.dimen.main_title_height);
                float bottombarHeight = resources.getDimension(R.dimen.bottom_bar_height);
                Rect statusBarRect = new Rect();
                mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(statusBarRect);
                // The top edge of the visible display frame is taken as the status-bar height.
                int statusBarHeight = statusBarRect.top;
                
                // Passes a top value of title bar plus status bar plus one dp and a bottom value
                // of screen height minus bottom bar minus one dp; for example a 96 px title, 60 px
                // status bar and 2 px margin give 158. The returned window is kept so
                // dismissPopupWindow can close it.
                mPopupWindow = new PopupArrowWindow(mActivity, contentView, showAtView, 
                        2, 0, (int) (titlebarHeight + statusBarHeight + margin), 
                        0, (int) (screenHeight - bottombarHeight - margin)).show();
            }
        }

        /**
         * The label comes from the string resource id when no text label is set, and the same key
         * picks the item's action from mActionMap; a key with no entry leaves the action null.
         */
        public View generatePopupItem(PopupItem item) {
            final View v = mLayoutInflater.inflate(R.layout.popup_list_item, null);
            if (TextUtils.isEmpty(item.mStrItemName)) {
                final TextView itemName = (TextView) v.findViewById(R.id.path_name);
                itemName.setText(item.mIntItemName);
                item.action = mActionMap.get(item.mIntItemName);
            } else {
                final TextView itemName = (TextView) v.findViewById(R.id.path_name);
                itemName.setText(item.mStrItemName);
                item.action = mActionMap.get(item.mStrItemName);
            }
            v.setTag(item);
            // Icons are optional; a resource id of zero or less leaves the layout's default image.
            if (item.mIconRes > 0) {
                final ImageView itemIcon = (ImageView) v.findViewById(R.id.item_icon);
                itemIcon.setImageResource(item.mIconRes);
            }
            v.setOnClickListener(popupClick);
            return v;
        }
        
        /**
         * Adds the item's tag to mCheckedFileList before running the action, because delete and
         * retry both work from that list rather than from the clicked item.
         */
        private View.OnClickListener popupClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupItem item = (PopupItem) v.getTag();
                if (item.mTag != null) {
                    ((List) mCheckedFileList).add(item.mTag);
                }
                if (item.action != null) {
                    item.action.run();
                }
            }
            
        };
        
        /**
         * Keys are the string resource ids boxed to Integer, so lookups with the int label ids in
         * generatePopupItem match them.
         */
        HashMap<Object, Runnable> mActionMap = new HashMap<Object, Runnable>();
        /**
         * Each action closes the popup first, then runs the fragment's delete or the adapter's
         * retry.
         */
        private void initActionMap() {
            mActionMap.put(R.string.operation_delete, new Runnable() {

                @Override
                public void run() {
                    dismissPopupWindow();
                    onOperationDelete();
                }
                
            });
            mActionMap.put(R.string.operation_retry, new Runnable() {

                @Override
                public void run() {
                    dismissPopupWindow();
                    onOperationRetry();
                }
                
            });
        }
        
        /**
         * Nulls the reference after dismissing, so a second call does nothing.
         */
        public void dismissPopupWindow() {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }
    }

    /**
     * Row subviews looked up once in newView and reused on every bind of that view.
     */
    public static class ViewHolder {
        public TextView category;
        public ImageView imageView;
        public TextView name;
        public ProgressBar progressBar;
        public TextView time;
        public ImageView more;
        public View checkArea;
    }
}
