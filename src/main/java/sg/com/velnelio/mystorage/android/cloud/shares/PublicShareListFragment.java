/*
 * Lists public share links in a paged list and lets the user open, copy, post or delete them. A
 * loader fetches up to 500 links per page from the link client, sorted descending by created time.
 * The adapter appends each page and asks for the next one when its last row is drawn, until a page
 * comes back short. The fragment has two modes, told apart only by whether the bottom operation
 * bar is visible: in view mode a tap opens a share and a row's check area opens an action popup,
 * while in selection mode taps toggle rows into mCheckedFileList. The share actions read
 * mCheckedFileList, which a row popup fills with its one share just before its action runs;
 * deletion runs on a background task, then returns to view mode and reloads from offset 0.
 */
package sg.com.velnelio.mystorage.android.cloud.shares;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.landatro.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.FileConstants;
import sg.com.velnelio.mystorage.android.cloud.allfiles.FileListActivity;
import sg.com.velnelio.mystorage.android.cloud.allfiles.PublicShareDialogFragment;
import sg.com.velnelio.mystorage.android.cloud.component.AsyncDataLoader;
import sg.com.velnelio.mystorage.android.cloud.component.ListViewHolder;
import sg.com.velnelio.mystorage.android.cloud.component.PopupItem;
import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.view.PopupArrowWindow;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.LinkClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareResponseType;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.LinkResponse;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageUploadActivity;

public class PublicShareListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<LinkResponse<FileResponse>>>, View.OnClickListener, AdapterView.OnItemClickListener, FileListActivity.IBackPressedListener {
    private final static String TAG = "PublicShareListFragment";


    /**
     * One id is used for every initLoader and restartLoader call, so each page request replaces
     * the previous loader instead of running beside it.
     */
    private final static int LOADER_ID = 1000;

    private View mRootView = null;

    private ListView mListView;
    private LinearLayout mEmptyLayout;
    private TextView mEmptyText;

    private ShareListAdapter mAdapter;

    private Activity mActivity;
    /**
     * Copied from the last finished loader; once true, onLoadMore stops asking for pages until a
     * refresh starts over.
     */
    private boolean isBottomReached = false;
    private View mProgressBar;
    private View mOperationBar;
    private View mTitleBar;


    private LayoutInflater mLayoutInflater;
    private ImageView mOperationMenuView;

    /**
     * Shared by selection mode and the row popups. The share actions use element 0, and the delete
     * action sends every id in the list.
     */
    private ArrayList<LinkResponse<FileResponse>> mCheckedFileList = new ArrayList<>();

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks from the title bar and the bottom operation bar are routed here by view id.
            switch (v.getId()) {
                case R.id.button_operation_cancel:
                    onOperationCancel();
                    break;
                case R.id.button_operation_delete:
                    onOperationDelete();
                    break;
                case R.id.toggle_btn:
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity)mActivity).toggle();
                    }
                    break;
                // The same title-bar button opens the upload/select popup in view mode and leaves
                // selection mode otherwise.
                case R.id.menu_btn:
                    if (isInViewState()) {
                    	showPopup(v);
                    } else {
                    	enterViewMode();
                    }
                	
                    break;

            }
        }

    };

    SwipeRefreshLayout.OnRefreshListener onListRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            onRefreshFileList();
            if (mListSwipeRefreshLayout != null && mListSwipeRefreshLayout.getVisibility() == View.VISIBLE) {
                mListSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    private SwipeRefreshLayout mListSwipeRefreshLayout;


    PublicShareDialogFragment publicShareDialogFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mActivity must be set before setUI, because the adapter and inflater are built from it.
        mActivity = getActivity();
        ClientManager cm = ClientManager.getInstance();
        // Without a client manager nothing can be loaded, so the host activity is closed and no
        // view is returned.
        if (cm == null) {
            mActivity.finish();
            return null;
        }
        mLayoutInflater = LayoutInflater.from(mActivity);

        // Fills mActionMap before any popup item is built, since generatePopupItem looks actions
        // up there.
        initActionMap();

        // mRootView is assigned before setUI runs, because setUI and setEmptyText look views up
        // through mRootView rather than through their argument.
        mRootView = inflater.inflate(R.layout.link_list, null);

        setUI(mRootView);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null root means onCreateView bailed out, so the loader is not started.
        if (mRootView == null) {
            mActivity.finish();
            return;
        }
        // Starts with null args, so the loader falls back to offset 0, 500 links and created-time
        // order.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<List<LinkResponse<FileResponse>>> onCreateLoader(int id, Bundle args) {

        // Hidden again in onLoadFinished.
        showProgress(true);

        return new PublicShareListLoader(mActivity, args);

    }

    @Override
    public void onLoadFinished(Loader<List<LinkResponse<FileResponse>>> loader, List<LinkResponse<FileResponse>> data) {

        showProgress(false);
        // The cast holds because onCreateLoader only ever builds a PublicShareListLoader.
        isBottomReached = ((PublicShareListLoader) loader).isBottomReached();

        // Pages are appended, not replaced; a refresh empties the adapter first so page one is not
        // added twice.
        mAdapter.addData(data);

        // The empty page only appears once no further page can come and nothing was loaded; the
        // title-bar menu is then disabled.
        if (isBottomReached && mAdapter.getCount() <= 0) {
            mTitleBar.findViewById(R.id.menu_btn).setEnabled(false);
            mEmptyText.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.findViewById(R.id.menu_btn).setEnabled(true);
            mEmptyLayout.setVisibility(View.INVISIBLE);
        }

        // setListShown is skipped when the fragment is not resumed.
        if (isResumed()) {
            setListShown(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<LinkResponse<FileResponse>>> loader) {
        mAdapter.setData(null);
    }


    /**
     * Requests the next page starting after the rows already held, e.g. with 500 rows loaded the
     * next request uses offset 500 and count 500.
     */
    public void onLoadMore() {

        if (isBottomReached) {
            return;
        }

        Bundle options = new Bundle();

        options.putInt("files_start_offset", mAdapter.getCount());
        options.putInt("files_load_count", 500);

        getLoaderManager().restartLoader(LOADER_ID, options, this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Any selection is dropped when the fragment is shown or hidden.
        if (!isInViewState()) {
            enterViewMode();
        }

        // Hiding empties the list; showing again reloads it from the start.
        if (hidden) {
            mAdapter.setData(null);
        } else {
            onRefreshFileList();
        }
    }

    public void setUI(View rootView1) {
        setEmptyText(R.string.no_share_text);
        TextView title = (TextView) rootView1.findViewById(R.id.title);
        title.setText(R.string.main_itme_pulic_shares);

        // The adapter, click and long-click listeners are attached here, so a repeated call
        // replaces the adapter and its data.
        if (mListView == null) {
            mListView = (ListView) mRootView.findViewById(R.id.filelist);
        }
        mAdapter = new ShareListAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Returning true consumes the long press, so no item click follows it; viewType 0 marks
        // this as a list row.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemLongClick(parent, view, position, id, 0);
                return true;
            }
        });


        mProgressBar = mRootView.findViewById(R.id.loading_bar);
        mOperationBar = mRootView.findViewById(R.id.bottom_bar);
        mTitleBar = mRootView.findViewById(R.id.title_bar);
        mOperationMenuView = (ImageView) rootView1.findViewById(R.id.menu_btn);
        mOperationMenuView.setImageResource(R.drawable.checked);

        // The refresh colour comes from the theme accent resource.
        mListSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.list_swipe_refresh_container);
        mListSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_accent));
        mListSwipeRefreshLayout.setOnRefreshListener(onListRefreshListener);


        rootView1.findViewById(R.id.toggle_btn).setOnClickListener(clickListener);

        mOperationMenuView.setOnClickListener(clickListener);



        rootView1.findViewById(R.id.button_operation_delete).setOnClickListener(clickListener);
        rootView1.findViewById(R.id.button_operation_cancel).setOnClickListener(clickListener);
    }

    /**
     * Control whether the list is being displayed.
     *
     * @param shown If true, the list view is shown; if false, it is hidden.
     */
    public void setListShown(boolean shown) {
        if (shown) {
            mListView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the list's space in the layout.
            mListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the text shown when the list is empty and looks up the empty page view.
     */
    public void setEmptyText(int resId) {
        // Views are looked up once and cached; mRootView must already be set.
        if (mEmptyText == null) {
            mEmptyText = (TextView) mRootView.findViewById(R.id.empty_text);
        }
        mEmptyText.setText(resId);
        if (mEmptyLayout == null) {
            mEmptyLayout = (LinearLayout) mRootView.findViewById(R.id.empty_page);
        }
    }

    private void showProgress(boolean isShow) {
        if (isShow) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // getItem reads the adapter's backing list directly, so a position outside it throws
        // rather than returning null.
        LinkResponse<FileResponse> item = (LinkResponse<FileResponse>) mAdapter.getItem(position);
        if (item == null) {
            return;
        }

        // In selection mode the tap toggles the share's selected flag, its membership in
        // mCheckedFileList and the row background, and opens nothing.
        if (!isInViewState()) {
            boolean isChecked = item.isSelected();
            if (isChecked) {
                mCheckedFileList.remove(item);
                view.setBackgroundResource(R.drawable.list_item_bg);
            } else {
                mCheckedFileList.add(item);
                view.setBackgroundResource(R.color.light_gray);
            }
            item.setSelected(!isChecked);
            return;
        }

        // In view mode the tap opens the share's contents, passing its link id and title as
        // extras.
        Intent intent = new Intent(mActivity, PublicShareFileListActivity.class);
        intent.putExtra("link_id", item.getLinkId());
        intent.putExtra("link_name", item.getTitle());
        startActivity(intent);

    }

    public void onListItemLongClick(AdapterView<?> parent, View view, int position, long id, int viewType) {


        LinkResponse<FileResponse> item = (LinkResponse<FileResponse>) mAdapter.getItem(position);
        if (item == null) {
            return;
        }
        // A long press only acts in view mode: it switches to selection mode and makes the pressed
        // share the first selected one.
        if (isInViewState()) {
            // enterSelectionMode clears the selection, so the share is added only after it.
            enterSelectionMode();
            item.setSelected(true);
            mCheckedFileList.add(item);
            switch (viewType) {
                // Case 0 is a list row and gets a background colour; case 1 expects grid row views
                // with a background and check box.
                case 0:
                    view.setBackgroundResource(R.color.lightGreen);
                    break;
                case 1:
                    view.findViewById(R.id.grid_background).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.grid_check_box).setVisibility(View.VISIBLE);
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Reached from a row's check area, which getListStyle wires to this fragment in view mode.
        showPopup(v);
    }

    public boolean onRefreshFileList() {
        mAdapter.setData(null);
        Bundle options = new Bundle();

        // The adapter was emptied on the line above, so getCount() is 0 here and loadCount works
        // out to 500.
        int loadCount = mAdapter.getCount() > 0 ? mAdapter.getCount() : 500;
        options.putInt("files_start_offset", 0);
        options.putInt("files_load_count", loadCount);

        getLoaderManager().restartLoader(LOADER_ID, options, this);

        return true;
    }

    public void onSetDiscoverable() {
        if (mCheckedFileList.size() <= 0) {
            return;
        }

        mCheckedFileList.clear();

    }

    public void onSetUndiscoverable() {
        if (mCheckedFileList.size() <= 0) {
            return;
        }

        mCheckedFileList.clear();
    }

    public void onOpenLink() {

        if (mCheckedFileList.size() <= 0) {
            return;
        }

        // Only the first selected share is opened; its link code is turned into a URL and handed
        // to any app that views text/html.
        String linkKey = mCheckedFileList.get(0).getLinkCode();

        Uri uri = Uri.parse(Utils.generateLinkUrl(linkKey));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "text/html");
        startActivity(intent);
        mCheckedFileList.clear();
    }

    public void onCopyLink() {
        if (mCheckedFileList.size() <= 0) {
            return;
        }
        LinkResponse<FileResponse> f = mCheckedFileList.get(0);

        // Uses the text-only clipboard API from android.text, which setText fills with the
        // generated link URL.
        ClipboardManager clip = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
        if (clip == null) {
            return;
        }

        clip.setText(Utils.generateLinkUrl(f.getLinkCode()));
        Toast.makeText(mActivity, R.string.share_link_copied, Toast.LENGTH_SHORT).show();

        // Resets each share's selected flag as well as emptying the list, then repaints the rows.
        clearSelection();

    }

    public void onPublicShare() {

        if (mCheckedFileList.size() <= 0) {
            return;
        }

        LinkResponse<FileResponse> f = mCheckedFileList.get(0);

        Bundle args = new Bundle();
        // The dialog gets both the full public URL and the bare link code of the first selected
        // share.
        args.putString("public_share_url", Utils.generateLinkUrl(f.getLinkCode()));
        args.putString("link_key", f.getLinkCode());

        // Kept in a field so onActivityResult can forward results to the dialog.
        publicShareDialogFragment = PublicShareDialogFragment.newInstance(args);
        publicShareDialogFragment.setContext(mActivity);



        // The cast requires the host activity to be a FragmentActivity.
        publicShareDialogFragment.show(((FragmentActivity) mActivity).getSupportFragmentManager(), null);

        clearSelection();

    }


    public void onOperationDelete() {

        // With nothing selected a toast is shown and no dialog opens.
        if (mCheckedFileList.size() <= 0) {
            Toast.makeText(mActivity, R.string.select_none, Toast.LENGTH_SHORT).show();
            return;
        }

        PureDialog.Builder builder = new PureDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_delete_title);

        View content = getActivity().getLayoutInflater().inflate(R.layout.show_message_dialog, null, false);
        TextView msgView = (TextView) content.findViewById(R.id.message);
        msgView.setText(R.string.dialog_public_share_delete_message);

        builder.setView(content);

        // Dismissing the dialog without a button drops a share that a row popup put in the
        // selection; a selection made in selection mode stays.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isInViewState()) {
                    clearSelection();
                }
            }
        });

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Every selected share's link id goes into one array, so a single request
                        // deletes them all.
                        long[] links = new long[mCheckedFileList.size()];
                        int i = 0;
                        for (LinkResponse<FileResponse> f : mCheckedFileList) {
                            links[i] = f.getLinkId();
                            i++;
                        }

                        // Runs after the task finishes whatever its outcome; leaving selection
                        // mode and reloading shows the list as the server now has it.
                        DeletePublicShareTask.OnDeletePublicShareListener listener = new DeletePublicShareTask.OnDeletePublicShareListener() {

                            @Override
                            public void onDeleteCompleted(int result) {
                                enterViewMode();
                                onRefreshFileList();
                            }

                        };

                        // Runs on the thread pool executor, so it does not wait behind other tasks
                        // on a serial executor.
                        new DeletePublicShareTask(mActivity, links, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the cancel listener, the negative button clears the selection in
                        // both modes, while selection mode itself stays on.
                        clearSelection();
                    }
                });
        builder.create().show();

    }

    /**
     * Static so it holds no reference to the fragment; the caller gets control back only through
     * the listener.
     */
    public static class DeletePublicShareTask extends AsyncTask<Void, Void, Void> {
        private long[] mLinkIDs;
        /**
         * Used for the progress dialog and cast to Activity for a relogin, so it must be an
         * Activity.
         */
        private Context mContext;

        OnDeletePublicShareListener mOnDeletePrivateShareListener;

        public interface OnDeletePublicShareListener {
            void onDeleteCompleted(int result);
        }

        public DeletePublicShareTask(Context context, long[] linkIDs, OnDeletePublicShareListener onDeletePrivateShareListener) {
            mContext = context;

            mLinkIDs = linkIDs;
            mOnDeletePrivateShareListener = onDeletePrivateShareListener;
        }


        @Override
        protected Void doInBackground(Void... params) {
            ClientManager cm = ClientManager.getInstance();
            if (cm == null) {
                return null;
            }

            try {
                // One call deletes all ids; failures are logged and swallowed, so onPostExecute
                // always runs normally.
                cm.getLinkClient().deleteLink(mLinkIDs);
            } catch (SNCClientException e) {
                Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
                int errorCode = e.getStatusCode();
                // session expired or invalid: log in again
                if (errorCode == NetConfs.INVALID_USER_TOKEN || errorCode == NetConfs.AUTH_USER_FAILED) {
                    CommonManager.relogin((Activity) mContext, e.getMessage());
                }

            } catch (Exception e) {
                Log.e(TAG, "linkClient.deleteLink error:" + e.toString());
            }

            return null;

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonManager cm = CommonManager.getInstance();
            if (cm == null) {
                return;
            }
            // Progress is shown on the UI thread before the background call and hidden in
            // onPostExecute.
            cm.showProgress(mContext, true, false);

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            CommonManager cm = CommonManager.getInstance();
            if (cm != null) {
                cm.showProgress(mContext, false, false);
            }


            // The listener always receives 0, because errors never reach this point; the listener
            // must not be null.
            mOnDeletePrivateShareListener.onDeleteCompleted(0);


        }

    }


    public void onOperationCancel() {
        enterViewMode();
    }


    public void onOperationUpload(Activity activity) {
        Intent intent = new Intent(activity, HomeStorageUploadActivity.class);
        // The extra "from" with value 1 is read by the upload activity.
        intent.putExtra("from", 1);
        activity.startActivity(intent);
        // The new screen slides in from the right while this one fades out.
        activity.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
    }


    @Override
    public boolean onBack() {
        // Returning false in view mode lets the caller handle back; in selection mode back only
        // leaves that mode and is consumed.
        if (isInViewState()) {
            return false;
        }
        enterViewMode();
    	return true;
    }

    public void clearSelection() {
        // Null entries are skipped; the adapter is notified even for an empty list so rows repaint
        // their backgrounds and icons.
        if (mCheckedFileList.size() > 0) {
            for (LinkResponse<FileResponse> f : mCheckedFileList) {
                if (f == null) {
                    continue;
                }
                f.setSelected(false);
            }
            mCheckedFileList.clear();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * View mode and selection mode are told apart only by the operation bar, so any code changing
     * its visibility also changes the mode.
     */
    public boolean isInViewState() {
        return mOperationBar.getVisibility() == View.GONE;
    }

    /**
     * The title-bar icon changes to delete, but a click on it in this mode leaves selection mode.
     */
    private void enterSelectionMode() {
        mOperationMenuView.setImageResource(R.drawable.delete);
        mOperationBar.setVisibility(View.VISIBLE);
        clearSelection();
        // The refresh makes getListStyle hide each row's more icon and use selection backgrounds.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hiding the bar first means the refresh triggered by clearSelection draws rows in view-mode
     * style.
     */
    private void enterViewMode() {
        mOperationMenuView.setImageResource(R.drawable.checked);
        mOperationBar.setVisibility(View.GONE);
        clearSelection();
    }



	public void showPopup(View v){
    	// Popups only open in view mode, so a selection in progress is never mixed with a popup's
    	// share.
    	if (!isInViewState()) {
    		return;
		}
        List<PopupItem> items = null;
        int id = v.getId();
                // Only the row check area carries a share as its tag; for the title-bar button the
                // tag is not a share and is left unused.
                LinkResponse<FileResponse> f = (LinkResponse<FileResponse>) v.getTag();
        int size = 0;
        switch (id) {
            case R.id.menu_btn:
                // The title-bar popup offers upload and select; its items carry no share.
                items = new ArrayList<PopupItem>(2);
                items.add(new PopupItem(R.string.hs_operation_upload, R.drawable.upload,null));
                items.add(new PopupItem(R.string.hs_operation_select, R.drawable.hs_select,null));
                break;
            case R.id.file_checkbox_area:
                // Row popup items carry the share, so popupClick can add it to the selection
                // before the action runs.
                items = new ArrayList<PopupItem>(3);
                items.add(new PopupItem(R.string.operation_post_link_2,R.drawable.link,f));
                items.add(new PopupItem(R.string.operation_copy_link, R.drawable.copy,f));
                items.add(new PopupItem(R.string.operation_delete, R.drawable.trash,f));
                break;

        }

        size = items.size();

        if (size <= 0) {
            return;
        }

        LinearLayout popup = (LinearLayout)mLayoutInflater.inflate(R.layout.popup_window,null);


        // Items are laid out with rounded end backgrounds and separators between them. For three
        // items this gives top, separator, middle, separator, bottom; for two, the loop is skipped
        // and gives top, separator, bottom.
        if (size == 1) {
            View pv = generatePopupItem(items.get(0));
            pv.setBackgroundResource(R.drawable.popup_single_item_bg);
            popup.addView(pv);
        } else {

            View pv = generatePopupItem(items.get(0));
            pv.setBackgroundResource(R.drawable.popup_top_item_bg);
            popup.addView(pv);
            popup.addView(mLayoutInflater.inflate(R.layout.view_separator,null));
            for (int i = 1; i < size-1; ++i) {
                View sp = mLayoutInflater.inflate(R.layout.view_separator,null);
                popup.addView(generatePopupItem(items.get(i)));
                popup.addView(sp);
            }
            pv = generatePopupItem(items.get(size - 1));
            pv.setBackgroundResource(R.drawable.popup_bottom_item_bg);
            popup.addView(pv);

        }

        int[] loc = new int[2];
        v.getLocationOnScreen(loc);


        Resources res = mActivity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // The one-dp dimension is the margin used in the bounds passed to the popup window.
        float one_dp = res.getDimension(R.dimen.one_dp);
        switch (id) {
            case R.id.file_checkbox_area:
                float title_height = res.getDimension(R.dimen.main_title_height);
                float bottom_barHeight = res.getDimension(R.dimen.bottom_bar_height);
                Rect visibleRect = new Rect();
                mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleRect);
                // The row popup's upper bound is the top of the visible window frame plus the
                // title-bar height plus one dp, and its lower bound is the screen height less one
                // dp.
                int top = visibleRect.top;
                mPopupWindow = new PopupArrowWindow(mActivity,popup, v,2,0,(int) (top + title_height + one_dp),0,(int)(dm.heightPixels-one_dp)).show();
                break;

            case R.id.menu_btn:
                // The title-bar popup keeps one dp away from the left edge and from the right edge
                // of the screen width.
                mPopupWindow = new PopupArrowWindow(mActivity,popup, v,3,(int)one_dp,(int)one_dp,(int)(dm.widthPixels - one_dp),0).show();
                break;

        }

    }




    public View generatePopupItem(PopupItem item) {
        View v = mLayoutInflater.inflate(R.layout.popup_list_item, null);

        // The label comes from the string resource id unless a string label is set, and the same
        // key is used to find the action.
        if (TextUtils.isEmpty(item.mStrItemName)) {
            ((TextView) (v.findViewById(R.id.path_name))).setText(item.mIntItemName);
            // Keys in mActionMap are boxed Integer resource ids, so only items labelled by
            // resource id can find an action.
            item.action = mActionMap.get(item.mIntItemName);
        } else {
            ((TextView) (v.findViewById(R.id.path_name))).setText(item.mStrItemName);
            item.action = mActionMap.get(item.mStrItemName);
        }
        // The PopupItem is kept as the view's tag for popupClick to read back.
        v.setTag(item);

        if (item.mIconRes > 0) {
            ((ImageView) v.findViewById(R.id.item_icon)).setImageResource(item.mIconRes);
        }

        v.setOnClickListener(popupClick);

        return v;

    }


    /**
     * The order matters: the share is added to mCheckedFileList first, because the row actions
     * read element 0 of that list.
     */
    private View.OnClickListener popupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            PopupItem item = (PopupItem) v.getTag();
        	if(item.mTag!=null){
        		mCheckedFileList.add((LinkResponse<FileResponse>) item.mTag);
        	}
            // An item with no action only adds its share to the selection.
            if (item.action != null) {
                item.action.run();
            }

        }
    };

    /**
     * Maps string resource ids to the action each popup entry runs; every action dismisses the
     * popup first.
     */
    HashMap<Object, Runnable> mActionMap = new HashMap<Object, Runnable>();

    private void initActionMap() {

        mActionMap.put(R.string.hs_operation_upload, new Runnable() {
            @Override
            public void run() {
                dismissPopupWindow();
                onOperationUpload(getActivity());
            }
        });


        mActionMap.put(R.string.hs_operation_select, new Runnable() {
            @Override
            public void run() {
                dismissPopupWindow();
                enterSelectionMode();
            }
        });


        mActionMap.put(R.string.operation_undiscover, new Runnable() {
            @Override
            public void run() {
                dismissPopupWindow();
                onSetUndiscoverable();
            }
        });

        mActionMap.put(R.string.operation_discover, new Runnable() {
            @Override
            public void run() {
                dismissPopupWindow();
                onSetDiscoverable();
            }
        });

        mActionMap.put(R.string.operation_open_link, new Runnable() {
            @Override
            public void run() {
                dismissPopupWindow();
                onOpenLink();
            }
        });
        mActionMap.put(R.string.operation_copy_link, new Runnable() {
            @Override
            public void run() {
                dismissPopupWindow();
                onCopyLink();

            }
        });

        mActionMap.put(R.string.operation_delete, new Runnable() {
            @Override
            public void run() {
                dismissPopupWindow();
                onOperationDelete();
            }
        });

        mActionMap.put(R.string.operation_post_link_2, new Runnable() {
            @Override
            public void run() {
                dismissPopupWindow();
                onPublicShare();
            }
        });

    }

    private PopupWindow mPopupWindow = null;

    /**
     * The field is cleared so later calls do nothing until another popup is shown.
     */
    public void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the last dialog made by onPublicShare, if any.
        if (publicShareDialogFragment != null) {
            publicShareDialogFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * An inner class so getView can reach onLoadMore and the fragment's current mode.
     */
    class ShareListAdapter extends BaseAdapter {

        List<LinkResponse<FileResponse>> mDataList;

        LayoutInflater mLayoutInflater;

        public ShareListAdapter(Context context) {
            super();
            this.mDataList = new ArrayList<LinkResponse<FileResponse>>();
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * A null page is ignored, so a failed load leaves the current rows in place.
         */
        public void addData(List<LinkResponse<FileResponse>> listLinks) {
            if (listLinks == null) {
                return;
            }
            mDataList.addAll(listLinks);
            this.notifyDataSetChanged();
        }

        /**
         * Passing null empties the list; the new contents are copied in, not kept by reference.
         */
        public void setData(List<LinkResponse<FileResponse>> listLinks) {
            mDataList.clear();
            if (listLinks != null) {
                mDataList.addAll(listLinks);
            }
            this.notifyDataSetChanged();
        }


        public List<LinkResponse<FileResponse>> getDataList() {
            return mDataList;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are only stable until the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            // Drawing the last row asks for the next page; onLoadMore returns at once when the
            // bottom was already reached.
            if (position == mDataList.size() - 1) {
                onLoadMore();
            }



            return getListStyle(position, convertView);

        }

        private View getListStyle(int position, View convertView) {
            View _rv = convertView;
            ListViewHolder lvHolder;
            if (_rv == null) {
                _rv = mLayoutInflater.inflate(R.layout.item_public_share_list, null);
                lvHolder = newListViewHolder(_rv);
            } else {
                // A recycled view is reused only if its tag is a ListViewHolder; any other view is
                // replaced by a fresh row.
                if (_rv.getTag() instanceof ListViewHolder) {
                    lvHolder = (ListViewHolder) _rv.getTag();
                } else {
                    _rv = mLayoutInflater.inflate(R.layout.item_public_share_list, null);
                    lvHolder = newListViewHolder(_rv);
                }
            }


            LinkResponse<FileResponse> share = mDataList.get(position);
            if (share == null) {
                // A null entry makes getView return null instead of a row.
                return null;
            }


            String name = share.getTitle();

            lvHolder.imageView.setImageResource(R.drawable.folder);


            lvHolder.name.setText(name);

            // The shared time is a string of seconds, turned into milliseconds for formatting,
            // e.g. "60" becomes 60000; a non-numeric value throws NumberFormatException.
            String info = Utils.getFormatTime(Long.parseLong(share.getSharedTime())*1000);

            lvHolder.info.setText(info);



            // In selection mode the more icon is hidden and the background shows the selected
            // flag; recycled views need this reset every time.
            if (!isInViewState()) {
                lvHolder.more.setVisibility(View.GONE);

                if (share.isSelected()) {
                    _rv.setBackgroundResource(R.color.light_gray);
                } else {
                    _rv.setBackgroundResource(R.drawable.list_item_bg);
                }
            } else {
                lvHolder.more.setVisibility(View.VISIBLE);

                // In view mode the check area opens the row popup through the fragment's onClick,
                // which reads the share from this tag.
                lvHolder.checkArea.setOnClickListener(PublicShareListFragment.this);
                lvHolder.checkArea.setTag(share);

                _rv.setBackgroundResource(R.drawable.list_item_bg);
            }

            return _rv;
        }

        public ListViewHolder newListViewHolder(View convertView) {
            ListViewHolder lvHolder = new ListViewHolder();

            lvHolder.imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
            lvHolder.playIcon = (ImageView) convertView.findViewById(R.id.play_icon);
            lvHolder.name = (TextView) convertView.findViewById(R.id.name);
            lvHolder.info = (TextView) convertView.findViewById(R.id.info);
            lvHolder.more = (ImageView) convertView.findViewById(R.id.file_more);
            lvHolder.checkArea = convertView.findViewById(R.id.file_checkbox_area);
            // The holder is stored as the view's tag so getListStyle can reuse the row without
            // looking its views up again.
            convertView.setTag(lvHolder);

            return lvHolder;

        }


    }
    /**
     * Static, so the background load holds no reference to the fragment; a new loader is built for
     * each restartLoader call.
     */
    public static class PublicShareListLoader extends AsyncDataLoader<LinkResponse<FileResponse>> implements FileConstants {
        Activity mContext;

        Bundle mOptions = null;

        List<LinkResponse<FileResponse>> mLinkList;

        LinkClient mLinkClient;

        public PublicShareListLoader(Activity context, Bundle options) {
            super(context);
            mContext = context;
            mOptions = options;
        }

        @Override
        public List<LinkResponse<FileResponse>> loadInBackground() {


            // A result of -1 from the network check means no connection: a toast is posted and
            // null returned, which counts as the bottom being reached.
            if (Utils.detectNetwork(mContext) == -1) {
                ToastUtil.postShow(mContext, R.string.net_unavailable_2);
                return null;
            }

            ClientManager cm = ClientManager.getInstance();
            if (cm == null) {
                return null;
            }


            ShareSortField sort_field = ShareSortField.CREATED_TIME;
            int startOffset = 0;
            int loadCount = 500;
            if (mOptions != null) {
                startOffset = mOptions.getInt("files_start_offset", 0);
                loadCount = mOptions.getInt("files_load_count", 500);
                // The sort key is matched case-insensitively against created time, then shared
                // time; any other value keeps created time.
                String str_sort = mOptions.getString("file_sort_by");
                if (str_sort != null) {
                    String sort = ShareSortField.asString(ShareSortField.CREATED_TIME);
                    if (sort.equalsIgnoreCase(str_sort)) {
                        sort_field = ShareSortField.CREATED_TIME;
                    } else {
                        sort = ShareSortField.asString(ShareSortField.SHARED_TIME);
                        if (sort.equalsIgnoreCase(str_sort)) {
                            sort_field = ShareSortField.SHARED_TIME;
                        }
                    }
                }

            }

            // A negative offset becomes 0 and a negative count becomes 500; a count of 0 passes
            // through unchanged.
            startOffset = startOffset < 0 ? 0 : startOffset;
            loadCount = loadCount < 0 ? 500 : loadCount;

            try {

                mLinkClient = cm.getLinkClient();

                // Asks for one page in descending order, including the files of each link.
                mLinkList = mLinkClient.listLinks(mContext, sort_field, SortType.DESC, startOffset, loadCount, ShareResponseType.WITH_FILES);

            } catch (SNCClientException e) {
                Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
                int errorCode = e.getStatusCode();
                // session expired or invalid: log in again
                if (errorCode == NetConfs.INVALID_USER_TOKEN || errorCode == NetConfs.AUTH_USER_FAILED) {
                    // The loader's context is an Activity, so relogin can use it directly.
                    CommonManager.relogin(mContext, e.getMessage());
                }

            } catch (Exception e) {
                Log.v(TAG, "load public share list error:" + e.toString());
            }

            // If listLinks threw, mLinkList keeps its earlier value, which for a freshly built
            // loader is null.
            return mLinkList;
        }


        public boolean isBottomReached() {
            int loadCount = 500;
            if (mOptions != null) {
                loadCount = mOptions.getInt("files_load_count", 500);
            }

            // A page shorter than requested means no more remain, e.g. asking for 500 and getting
            // 120 returns true; a null result also stops paging.
            return mLinkList == null || (mLinkList != null && mLinkList.size() < loadCount);
        }

    }

}
