/*
 * Lists the current account's upload records from the content provider under status headers for
 * pending, failed and succeeded uploads, and lets the user cancel or retry them. A CursorLoader
 * runs the query, and onLoadFinished hands the cursor to UploadCursorAdapter. The adapter builds
 * one FileInfo per row in a list it shares with the fragment, and it hooks pending rows to
 * UploadFileManager progress callbacks. The visibility of the bottom operation bar serves as the
 * mode flag: gone means view mode, and visible means selection mode, where clicks toggle items in
 * mCheckedFileList. Delete, retry and the failed-row popup all act on that checked list, and
 * clearSelection resets it and rebinds the rows.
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
import sg.com.velnelio.mystorage.android.cloud.component.PopupItem;
import sg.com.velnelio.mystorage.android.cloud.image.load.LocalImageWorker;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.LocalCacheManager;
import sg.com.velnelio.mystorage.android.cloud.manager.UploadFileManager;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.view.PopupArrowWindow;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/**
 * Besides the loader callbacks, the fragment handles item clicks, back presses passed on by the
 * activity, and tab selection from TransferListActivity; onSelected returns early if it is called
 * before the title bar has been fetched.
 */
public class UploadListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener,
        FileListActivity.IBackPressedListener,
        TransferListActivity.onSelectedListener {
    private static final String TAG = "UploadListFragment";
    /**
     * These column names are read back by name with getColumnIndex in bindView and onItemClick, so
     * each one must match both the provider column and those lookups; getColumnIndex gives -1 for
     * a name the cursor lacks.
     */
    static final String[] UPLOAD_SUMMARY_PROJECTION = new String[] {
            "_id",
            "upload_itme_path",
            "upload_itme_name",
            "upload_item_time",
            "upload_target_dir",
            "upload_item_status"
    };
    private Activity mActivity;
    private View mRootView;
    private View mTitleBar;
    private View mOperationBar;
    private View mProgressBar;
    private TextView mEmptyText;
    private ListView mListView;
    private UploadCursorAdapter mAdapter;
    /**
     * Same list object as the adapter's mDataList, taken from getDataList; swapCursor only clears
     * that list, so this reference stays valid across loads, and entry i matches cursor position
     * i.
     */
    private List<FileInfo> mAdapterDataList;
    /**
     * Items the user has checked; delete and retry read it, and the failed-row popup adds its item
     * here before running an action.
     */
    private List<FileInfo> mCheckedFileList;
    private String mAccountName = null;
    private ImageView mOperationMenuView;
    private UploadFileManager mUploadFileManager;
    /**
     * True when the activity reports tab index 1; only then does onActivityCreated wire the
     * title-bar menu button and onLoadFinished enable or disable it.
     */
    private boolean mSelected = false;

    private static final int LOADER_ID = 100;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.file_upload_list, null);
        // setUI reads mRootView rather than its argument, so the field must be assigned before
        // this call.
        setUI(mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        ClientManager manager = ClientManager.getInstance();
        // If ClientManager has no instance, mAccountName stays null, and the loader query then
        // receives the text "null" from String.valueOf.
        if (manager != null) {
            mAccountName = manager.getAccountName();
        }

        // The title bar belongs to the hosting activity, so this cast requires the fragment to sit
        // in TransferListActivity.
        mTitleBar = ((TransferListActivity)getActivity()).getTitleBar();
        mTitleBar.findViewById(R.id.back_btn).setOnClickListener(clickListener);
        mOperationMenuView = (ImageView)mTitleBar.findViewById(R.id.dropdown);
        // The menu button gets its listener here only on the selected tab; otherwise onSelected
        // wires it later.
        if (mSelected) {
            mOperationMenuView.setEnabled(true);
            mOperationMenuView.setOnClickListener(clickListener);
        }
        // Created here, after setUI, so onItemClick and clearSelection rely on this method having
        // run.
        mCheckedFileList = new ArrayList<FileInfo>(10);
        mUploadFileManager = UploadFileManager.getInstance();

        // Comes last so that onCreateLoader runs with mAccountName already set above.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The progress bar stays visible until onLoadFinished hides it.
        showProgress(true);
        String accountName = mAccountName;
        // Selects rows for the current account only, in the provider's default order because the
        // sort order is null; the status headers in bindView follow whatever order the rows come
        // in.
        CursorLoader cursor = new CursorLoader(
                getActivity(),
                SwiftSyncContentProvider.UploadColumn.CONTENT_URI,
                UPLOAD_SUMMARY_PROJECTION,
                "account_name = ?",
                new String[] {String.valueOf(accountName)}, null);
        return cursor;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        showProgress(false);
        // The adapter's swapCursor clears its header map and per-row list before installing the
        // new cursor, so FileInfo objects from the previous result are dropped.
        mAdapter.swapCursor(cursor);
        // With no rows, the empty text shows and, on the selected tab, the menu button is disabled
        // because there is nothing to select.
        if (cursor != null && cursor.getCount() > 0) {
            mEmptyText.setVisibility(View.INVISIBLE);
            if (mSelected) {
                mOperationMenuView.setEnabled(true);
            }
        } else {
            mEmptyText.setVisibility(View.VISIBLE);
            if (mSelected) {
                mOperationMenuView.setEnabled(false);
            }
        }
        // The list should now be shown.
        if (isResumed()) {
            setListShown(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor when the loader's data goes away; the same swap clears the adapter
        // caches.
        mAdapter.swapCursor(null);
    }

    @Override
    public boolean onBack() {
        // Always returns true, so back counts as handled: view mode closes the activity, and
        // selection mode only returns to view mode and drops the selection.
        if (isInViewState()) {
            mActivity.finish();
        } else {
            enterViewMode();
        }
        return true;
    }

    @Override
    public void onSelected(int selectedIdx) {
        // Index 1 is treated as this fragment's tab.
        mSelected = selectedIdx == 1;
        // A null title bar means onActivityCreated has not run yet; once this check passes, the
        // adapter, created earlier in onCreateView, exists.
        if (mTitleBar == null) {
            return;
        }
        if (mOperationMenuView != null) {
            // The icon follows the mode: the more icon in view mode and the delete icon in
            // selection mode, the same images that enterViewMode and enterSelectionMode set.
            if (mAdapter.isEmpty()) {
                mOperationMenuView.setEnabled(false);
            } else {
                mOperationMenuView.setEnabled(true);
                mOperationMenuView.setOnClickListener(clickListener);
            }
            if (isInViewState()) {
                mOperationMenuView.setImageResource(R.drawable.menu_more_bg);
            } else {
                mOperationMenuView.setImageResource(R.drawable.delete);
            }
        }
    }

    public void setUI(View rootView) {
        // Caches the empty-text view that onLoadFinished shows and hides.
        setEmptyText(R.string.empty_list);

        mOperationBar = mRootView.findViewById(R.id.bottom_bar);
        mProgressBar = mRootView.findViewById(R.id.loading_bar);
        // An existing list view is kept rather than looked up again.
        if (mListView == null) {
            mListView = (ListView) mRootView.findViewById(R.id.filelist);
        }
        // The adapter starts without a cursor; rows appear once onLoadFinished swaps one in.
        mAdapter = new UploadCursorAdapter(getActivity(), null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemLongClick:" + position);
                // Long clicks always pass view mode 0, the list-layout branch of
                // onListItemLongClick, and returning true stops a normal item click from also
                // firing.
                onListItemLongClick(parent, view, position, id, 0);
                return true;
            }
        });
        // Takes the adapter's list reference once; see mAdapterDataList.
        mAdapterDataList = mAdapter.getDataList();

        mOperationBar.findViewById(R.id.button_operation_delete)
                .setOnClickListener(clickListener);
        mOperationBar.findViewById(R.id.button_operation_cancel)
                .setOnClickListener(clickListener);
    }

    /**
     * INVISIBLE keeps the list's space in the layout while it is hidden.
     */
    public void setListShown(boolean shown) {
        if (shown) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    public void setEmptyText(int resId) {
        if (mEmptyText == null) {
            mEmptyText = (TextView) mRootView.findViewById(R.id.empty_text);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the loading bar gives up its space once loading ends.
     */
    private void showProgress(boolean show) {
        if (show) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The entry is normally filled by bindView; if it is null, it is built from the row's
        // target-directory and local-path columns and cached at the same position, so later clicks
        // toggle the same object.
        FileInfo item = mAdapterDataList.get(position);
        if (item == null) {
            Cursor cursor = (Cursor) mAdapter.getItem(position);
            long parentId = cursor.getLong(cursor.getColumnIndex("upload_target_dir"));
            String localPath = cursor.getString(cursor.getColumnIndex("upload_itme_path"));
            item = new FileInfo();
            item.setId(parentId);
            item.setLocalPath(localPath);
            mAdapterDataList.set(position, item);
        }
        // Only selection mode toggles: the row turns light gray when its item is added to the
        // checked list and gets the list background back when the item is removed, and the item's
        // own flag keeps bindView's highlight in step after the view is recycled.
        if (!isInViewState()) {
            boolean newStatus = item.isSelected();
            if (newStatus) {
                mCheckedFileList.remove(item);
                view.setBackgroundResource(R.drawable.list_item_bg);
            } else {
                mCheckedFileList.add(item);
                view.setBackgroundResource(R.color.light_gray);
            }
            item.setSelected(!newStatus);
        }
    }

    /**
     * viewMode chooses how the highlight is drawn: 0 colors the row, and 1 shows the grid overlay
     * and check box views.
     */
    public void onListItemLongClick(AdapterView<?> parent, View view, int position, long id,
            int viewMode) {
        FileInfo fileItem = mAdapterDataList.get(position);
        if (fileItem == null) {
            Log.e(TAG, "file does not exist on position:" + position);
            return;
        }

        // A long click starts selection only from view mode. enterSelectionMode clears the
        // previous selection, so the new item must be flagged and added after that call, or it
        // would be wiped at once.
        if (isInViewState()) {
            enterSelectionMode();
            fileItem.setSelected(true);
            mCheckedFileList.add(fileItem);
            // 0 = list layout, 1 = grid layout
            switch (viewMode) {
            case 0:
                view.setBackgroundResource(R.color.light_gray);
                break;
            case 1:
                view.findViewById(R.id.grid_background).setVisibility(View.VISIBLE);
                view.findViewById(R.id.grid_check_box).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * The bar's visibility is the mode state; only enterSelectionMode and enterViewMode change it,
     * so it stays in step with the menu icon.
     */
    public boolean isInViewState() {
        return mOperationBar.getVisibility() == View.GONE;
    }

    private void enterSelectionMode() {
        mOperationMenuView.setImageResource(R.drawable.delete);
        mOperationBar.setVisibility(View.VISIBLE);
        clearSelection();
    }

    private void enterViewMode() {
        mOperationMenuView.setImageResource(R.drawable.menu_more_bg);
        mOperationBar.setVisibility(View.GONE);
        clearSelection();
    }

    /**
     * Unflags each checked item, skipping nulls, and empties the list; it always notifies the
     * adapter, so rebinding resets row backgrounds even when nothing was checked.
     */
    public void clearSelection() {
        if (mCheckedFileList.size() > 0) {
            for (FileResponse item : mCheckedFileList) {
                if (item == null) {
                    continue;
                }
                item.setSelected(false);
            }
            mCheckedFileList.clear();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The cancel request is built from the checked items before the dialog shows, so the
     * clearSelection right after show, and the one on the cancel button, cannot empty the request
     * that OK later sends.
     */
    private void onOperationDelete() {
        int fileSize = mCheckedFileList.size();
        if (fileSize <= 0) {
            Toast.makeText(mActivity, R.string.select_none, Toast.LENGTH_SHORT).show();
            return;
        }
        final List<UploadFileManager.UploadItem> requestList = new ArrayList<UploadFileManager.UploadItem>(fileSize);
        for (FileInfo item : mCheckedFileList) {
            UploadFileManager.UploadItem uploadItem = new UploadFileManager.UploadItem();
            uploadItem.localPath = item.getLocalPath();
            uploadItem.destDirId = item.getParentFolderId();
            requestList.add(uploadItem);
        }

        PureDialog.Builder builder = new PureDialog.Builder(mActivity);
        builder.setTitle(R.string.dialog_delete_title);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.show_message_dialog, null, false);
        ((TextView)view.findViewById(R.id.message)).setText(R.string.operation_delete_upload_confirm_message);
        builder.setView(view);
        builder.setOnCancelListener(null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After the cancel request, the fragment returns to view mode, which hides the bar
                // and clears the selection.
                mUploadFileManager.cancelUploads(requestList);
                enterViewMode();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearSelection();
            }
        });
        builder.create().show();
        clearSelection();
    }

    /**
     * Removes provider rows whose local path and target directory both equal the item's; the
     * directory id is passed as text to fill the second placeholder.
     */
    public void delete(UploadFileManager.UploadItem item) {
        String selectionClause = "upload_itme_path = ? and upload_target_dir = ?";
        String[] selectionArgs = new String[]{
                item.localPath,
                String.valueOf(item.destDirId)
        };
        getActivity().getContentResolver().delete(
                SwiftSyncContentProvider.UploadColumn.CONTENT_URI,
                selectionClause,
                selectionArgs);
    }

    /**
     * Binds upload rows and keeps two caches per cursor: mCategoryPositionMap maps each status to
     * the first cursor position that has it, and mDataList holds one lazily built FileInfo per
     * position. Both are cleared in swapCursor because positions only mean something for one
     * cursor. mStatusCategory is overwritten on every bind and read by showCategory, so it always
     * reflects the row being bound.
     */
    class UploadCursorAdapter extends CursorAdapter {
        LayoutInflater mLayoutInflater;
        int mStatusCategory = 1;
        ArrayList<FileInfo> mDataList;
        HashMap<Integer, Integer> mCategoryPositionMap;
        LocalImageWorker localImageWorker;

        private PopupWindow mPopupWindow;
        /**
         * Keyed by the popup item's string resource id; initActionMap fills it once in the
         * constructor.
         */
        HashMap<Object, Runnable> mActionMap = new HashMap<Object, Runnable>();

        public UploadCursorAdapter(Context context, Cursor c) {
            super(context, c, 0);
            initActionMap();
            mLayoutInflater = LayoutInflater.from(context);
            LocalCacheManager manager = LocalCacheManager.getInstance();
            if (manager != null) {
                localImageWorker = manager.getLocalImageWorker();
            }
            mCategoryPositionMap = new HashMap<Integer, Integer>(5);
            if (c != null) {
                // Sets capacity only; the list starts empty, and bindView pads it as rows are
                // bound.
                mDataList = new ArrayList<FileInfo>(c.getCount());
            } else {
                mDataList = new ArrayList<FileInfo>();
            }
        }
        public ArrayList<FileInfo> getDataList() {
            return mDataList;
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            View view = mLayoutInflater.inflate(R.layout.item_upload_list, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.checkArea = view.findViewById(R.id.file_checkbox_area);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.thumbnail);
            viewHolder.more = (ImageView) view.findViewById(R.id.more);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.time = (TextView) view.findViewById(R.id.info);
            viewHolder.category = (TextView) view.findViewById(R.id.category);
            // Stores the layout's original text colors on the header view, so showCategory can
            // restore them for the pending header after a recycled row had red or blue applied.
            viewHolder.category.setTag(viewHolder.category.getTextColors());
            viewHolder.progressBar = (ProgressBar)view.findViewById(R.id.progress);
            viewHolder.progressBar.setMax(100);

            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            // Every visual property touched below is reset first, because recycled views keep
            // whatever the previous row set.
            view.setBackgroundResource(R.drawable.list_item_bg);
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.more.setImageResource(R.drawable.delete);
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.category.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setProgress(0);

            // Stored in the field before showCategory reads it; the switch below handles the
            // values 1, 2 and 3.
            mStatusCategory = cursor.getInt(cursor.getColumnIndex("upload_item_status"));
            int currentPosition = cursor.getPosition();
            // The first cursor position of each status is remembered. The header shows only on the
            // row at that position, so it comes back when that row is rebound after a scroll, and
            // recycled rows keep it hidden.
            Integer position = mCategoryPositionMap.get(mStatusCategory);
            if (position == null) {
                position = findFirstPosition(cursor, mStatusCategory);
                mCategoryPositionMap.put(mStatusCategory, position);
            }
            if (position.intValue() == currentPosition) {
                showCategory(viewHolder.category);
            }
            // Pads the list with nulls so currentPosition is a valid index; for example, binding
            // position 4 into a list of size 2 adds three nulls, taking the size to 3, 4 and then
            // 5.
            while (mDataList.size() <= currentPosition) {
                mDataList.add(null);
            }
            FileInfo item = mDataList.get(currentPosition);
            // Built once per position so the selected flag survives rebinding; both the path and
            // the local path are set to the row's upload path.
            if (item == null) {
                long parentId = cursor.getLong(cursor.getColumnIndex("upload_target_dir"));
                final String localPath = cursor.getString(cursor.getColumnIndex("upload_itme_path"));
                String fileName = cursor.getString(cursor.getColumnIndex("upload_itme_name"));
                item = new FileInfo();
                item.setParentFolderId((int)parentId);
                item.setName(fileName);
                item.setPath(localPath);
                item.setType(1);
                item.setLocalPath(localPath);
                mDataList.set(currentPosition, item);
            }

            // The check area is visible in view mode and hidden in selection mode, where a
            // selected item's row gets the light gray background instead.
            if (isInViewState()) {
                viewHolder.checkArea.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkArea.setVisibility(View.INVISIBLE);
                if (item.isSelected()) {
                    view.setBackgroundResource(R.color.light_gray);
                }
            }

            final String filePath = item.getPath();
            String fileName = item.getName();
            final long targetId = item.getParentFolderId();
            //register progress bar for this upload key
            Log.i(TAG,"==== Map Key ====");
            Log.i(TAG,"key: "+filePath+targetId);
            Log.i(TAG,"==== Map Value ====");
            Log.i(TAG,"value id: "+viewHolder.progressBar.getId());
            // The key joins the path and the target id as text; for example, "/sdcard/a.jpg" and
            // 12 give "/sdcard/a.jpg12". The same key is stored on the progress bar, so callbacks
            // can tell whether the bar still belongs to this upload.
            UploadFileManager.updateMap(filePath+targetId, viewHolder.progressBar);
            viewHolder.progressBar.setTag(R.id.progress, filePath + targetId);

            // -1 and -2 lead to a thumbnail loaded from the local file, with an image or video
            // placeholder when there is no image worker; any other value is a drawable used
            // directly. The tag 1 or 2 on the image view records which case applied.
            int res = Utils.getIconResId(Utils.getSuffixName(filePath));
            if (res == -1) {
                viewHolder.imageView.setTag(R.id.thumbnail, Integer.valueOf(1));
                if (localImageWorker != null) {
                    //thumbnail view may be recycled, so tag it.
                    localImageWorker.loadImage(filePath, viewHolder.imageView);
                } else {
                    viewHolder.imageView.setImageResource(R.drawable.image_default);
                }
            } else if (res == -2) {
                viewHolder.imageView.setTag(R.id.thumbnail, Integer.valueOf(2));
                if (localImageWorker != null) {
                    //thumbnail view may be recycled, so tag it.
                    localImageWorker.loadImage(filePath, viewHolder.imageView);
                } else {
                    viewHolder.imageView.setImageResource(R.drawable.fic_video);
                }
            } else {
                viewHolder.imageView.setImageResource(res);
            }

            viewHolder.name.setText(fileName);
            // For pending rows, the switch below hides this timestamp again.
            long modifyDate = cursor.getLong(cursor.getColumnIndex("upload_item_time"));
            String timeVisualValue = Utils.getFormatTime(modifyDate);
            viewHolder.time.setText(timeVisualValue);
            // 1 = pending, 2 = failed, 3 = succeeded
            switch (mStatusCategory) {
            // Pending rows replace the timestamp with a progress bar starting at 0 of 100.
            case 1:
                Log.v(TAG,"swap uploadStatus pending:"+mStatusCategory+" view,"+viewHolder.progressBar);
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setProgress(0);
                viewHolder.progressBar.setMax(100);
                // The listener captures this row's ViewHolder, so updates are applied only while
                // the recycled view still shows this item.
                UploadFileManager.UploadListener listener = new UploadFileManager.UploadListener() {
                    final View holdView = view;

                    @Override
                    public void onStart(int id) {
                        Log.i(TAG, "==== UploadListener ====");
                        Log.i(TAG, "==== onStart ====");
                    }

                    @Override
                    public void onProgress(final float percent) {
                        // percent is a fraction, so 0.42 becomes 42 of the bar's maximum of 100.
                        // The update is posted to the UI thread and applied only if the bar's tag
                        // still equals this row's key.
                        Log.i(TAG, "swap percent,this:" + percent + " " + this);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((filePath + targetId).equals(viewHolder.progressBar.getTag(R.id.progress))) {
                                    viewHolder.progressBar.setProgress((int) (percent * 100.0F));
                                }
                            }
                        });
                    }

                    @Override
                    public void onComplete(final int result, long fileId, String message) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A result of 0 hides the bar, again only while the bar carries
                                // this row's key; any other result leaves the bar visible.
                                if (result == 0 && (filePath + targetId).equals(
                                        viewHolder.progressBar.getTag(R.id.progress))) {
                                    viewHolder.progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                };
                // Runs on every bind of a pending row and hands the manager a listener tied to the
                // current view holder.
                mUploadFileManager.updateUpload(targetId, filePath, listener);
                // pending uploads also get the delete confirmation below
            case 3:
                // For pending and succeeded rows, the check area opens a confirmation; OK cancels
                // the upload for this row's target id and path, and cancel does nothing.
                viewHolder.checkArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String[] paths = {filePath};
                        PureDialog.Builder dialogBuilder = new PureDialog.Builder(mActivity);
                        dialogBuilder.setTitle(R.string.dialog_delete_title);
                        View deleteView = LayoutInflater.from(mActivity).inflate(
                                R.layout.show_message_dialog, null, false);
                        ((TextView)deleteView.findViewById(R.id.message))
                                .setText(R.string.operation_delete_upload_confirm_message);
                        dialogBuilder.setView(deleteView);
                        dialogBuilder.setOnCancelListener(null);
                        dialogBuilder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mUploadFileManager.cancelUpload(targetId, paths);
                                    }
                                });
                        dialogBuilder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        dialogBuilder.create().show();
                    }
                });
                break;
            case 2:
                // Failed rows show the more icon and carry their FileInfo on the check area, which
                // showPopup reads back as the subject of the popup.
                viewHolder.more.setImageResource(R.drawable.more_bg);
                viewHolder.checkArea.setTag(item);
                viewHolder.checkArea.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showPopup(v);
                    }
                });
                break;
            }
        }
        
        @Override
        public Cursor swapCursor(Cursor c) {
            // Positions and cached items from the old cursor would point at the wrong rows, so
            // both caches are emptied before the swap.
            mCategoryPositionMap.clear();
            mDataList.clear();
            return super.swapCursor(c);
        }

        /**
         * Scans positions 0 to current-1 for the lowest one with the given status, and returns
         * current if there is none. For example, with statuses [1,1,2,2,3] and position 3 (status
         * 2), positions 0 and 1 hold 1, position 2 matches, so 2 is returned and the header shows
         * on row 2. The cursor is moved back to current at the end because bindView goes on
         * reading the current row.
         */
        private int findFirstPosition(Cursor cursor, int status) {
            int current = cursor.getPosition();
            int first = current;
            int column = cursor.getColumnIndex("upload_item_status");
            for (int i = 0; i < current; i++) {
                if (cursor.moveToPosition(i) && cursor.getInt(column) == status) {
                    first = i;
                    break;
                }
            }
            cursor.moveToPosition(current);
            return first;
        }

        private void showCategory(TextView textView) {
            textView.setVisibility(View.VISIBLE);
            // Pending uses the saved default colors, failed is red and succeeded is light blue;
            // any other value leaves the header visible with its previous text.
            switch (mStatusCategory) {
            case 1:
                textView.setText(R.string.upload_pending_category);
                textView.setTextColor((ColorStateList) textView.getTag());
                break;
            case 2:
                textView.setText(R.string.upload_failed_category);
                textView.setTextColor(getResources().getColor(R.color.red));
                break;
            case 3:
                textView.setText(R.string.upload_success_category);
                textView.setTextColor(getResources().getColor(R.color.blue_light));
                break;

            }
        }

        /**
         * Acts on the first checked item only: its upload is cancelled and then started again with
         * the same folder and path, and the selection is then cleared. The popup adds its item to
         * the list before this runs.
         */
        public void onOperationRetry() {
            if (mCheckedFileList.size() <= 0) {
                Toast.makeText(mActivity, R.string.select_none, Toast.LENGTH_SHORT).show();
                return;
            }

            FileInfo fileInfo = mCheckedFileList.get(0);
            String[] paths = {fileInfo.getLocalPath()};
            mUploadFileManager.cancelUpload(fileInfo.getParentFolderId(), paths);
            mUploadFileManager.uploadFile(fileInfo.getParentFolderId(), paths, null);
            clearSelection();
        }
        
        public void showPopup(View anchoredView) {
            // The anchor is the check area that bindView tagged with its item.
            FileInfo fileInfo = (FileInfo)anchoredView.getTag();

            final LinearLayout container = (LinearLayout)mLayoutInflater.inflate(R.layout.popup_window, null);
            // Entries are laid out with rounded top and bottom backgrounds and a separator between
            // each pair; with delete and retry, that gives top item, separator, bottom item.
            List<PopupItem> infos = new ArrayList<PopupItem>(3);
            int totalItem = 0;

            infos.add(new PopupItem(R.string.operation_delete, R.drawable.trash, fileInfo));
            infos.add(new PopupItem(R.string.operation_retry, R.drawable.restore, fileInfo));
            int itemCount = infos.size();
            totalItem = itemCount;

            if (totalItem <= 0) {
                return;
            }
            if (itemCount == 1) {
                container.addView(generatePopupItem(infos.get(0)));
                View view = container.getChildAt(0);
                view.setBackgroundResource(R.drawable.popup_single_item_bg);
            } else {
                View view = generatePopupItem(infos.get(0));
                view.setBackgroundResource(R.drawable.popup_top_item_bg);
                container.addView(view);
                container.addView(mLayoutInflater.inflate(R.layout.view_separator, null));

                for (int i = 1; i < itemCount - 1; i++) {
                    View separater = mLayoutInflater.inflate(R.layout.view_separator, null);
                    container.addView(generatePopupItem(infos.get(i)));
                    container.addView(separater);

                }
                view = generatePopupItem(infos.get(itemCount - 1));
                view.setBackgroundResource(R.drawable.popup_bottom_item_bg);
                container.addView(view);
            }

            int[] location = new int[2];
            anchoredView.getLocationOnScreen(location);

            Resources resources = mActivity.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float one_dp = resources.getDimension(R.dimen.one_dp);
            // Only a check-area anchor opens a window. The top value is title height plus status
            // bar height (the top of the visible frame) plus one dp, and the bottom value is
            // screen height minus bottom bar height minus one dp; for example, 144+72+3=219 and
            // 1920-168-3=1749 pixels. The window is kept so the actions can dismiss it.
            switch (anchoredView.getId()) {
            case R.id.file_checkbox_area:
                float title_height = resources.getDimension(R.dimen.main_title_height);
                float bottom_bar_height = resources.getDimension(R.dimen.bottom_bar_height);
                Rect outRect = new Rect();
                mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                int statusBarHeight = outRect.top;
                mPopupWindow = new PopupArrowWindow(mActivity, container, anchoredView,
                        2, 0,
                        (int)(title_height + statusBarHeight + one_dp), 0,
                        (int) (metrics.heightPixels - bottom_bar_height - one_dp)).show();
                break;
           }
        }
        
        /**
         * The label and the action come from the same key: the string if it is set, otherwise the
         * resource id, so an item gets an action only if that key is in mActionMap. The PopupItem
         * is set as the view's tag for popupClick to read.
         */
        public View generatePopupItem(PopupItem info) {
            View popupView = mLayoutInflater.inflate(R.layout.popup_list_item, null);
            if (TextUtils.isEmpty(info.mStrItemName)) {
                ((TextView)(popupView.findViewById(R.id.path_name))).setText(info.mIntItemName);
                info.action = mActionMap.get(info.mIntItemName);
            } else {
                ((TextView)(popupView.findViewById(R.id.path_name))).setText(info.mStrItemName);
                info.action = mActionMap.get(info.mStrItemName);
            }
            popupView.setTag(info);
            if (info.mIconRes > 0) {
                ((ImageView)(popupView.findViewById(R.id.item_icon))).setImageResource(info.mIconRes);
            }
            popupView.setOnClickListener(popupClick);
            return popupView;
        }

        private View.OnClickListener popupClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the popup's file to the checked list before running the action, because
                // delete and retry take their target from that list.
                PopupItem tag = (PopupItem)v.getTag();
                if (tag.mTag != null) {
                    mCheckedFileList.add((FileInfo)tag.mTag);
                }

                if (tag.action != null) {
                    tag.action.run();
                }
            }
        };

        /**
         * Each action closes the popup first and then runs the fragment's delete or the adapter's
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
         * Clears the field after dismissing, so a second call does nothing.
         */
        public void dismissPopupWindow() {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
        }
    }

    /**
     * Child views of a row, looked up once in newView and fetched from the view tag in bindView.
     */
    public static class ViewHolder {
        public ImageView imageView;
        public ImageView more;
        public TextView name;
        public TextView time;
        public TextView  category;
        public ProgressBar progressBar;
        public View checkArea;
    }

    /**
     * Shared by the title-bar and bottom-bar buttons and dispatched by view id; the dropdown
     * toggles between the two modes.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.dropdown:
                if (isInViewState()) {
                    enterSelectionMode();
                } else {
                    enterViewMode();
                }
                break;
            case R.id.button_operation_cancel:
                enterViewMode();
                break;
            case R.id.button_operation_delete:
                onOperationDelete();
                break;
            case R.id.back_btn:
                mActivity.finish();
                break;
            }
        }
    };

    /**
     * A FileResponse that also carries the device path of the file being uploaded, which cancel
     * and retry requests use.
     */
    public static class FileInfo extends FileResponse {

        private String mLocalPath;

        public void setLocalPath(String localPath) {
            mLocalPath = localPath;
        }

        public String getLocalPath() {
            return mLocalPath;
        }
    }
}
