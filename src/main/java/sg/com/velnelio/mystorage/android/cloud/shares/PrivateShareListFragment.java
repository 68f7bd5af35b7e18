/*
 * Shows the user's private shares in a paged, pull-to-refresh list and lets the user open, edit,
 * delete or select them. A PrivateShareLoader fetches pages of shares, with their files and
 * members, through the ShareClient. onLoadFinished appends each page to ShareListAdapter, and
 * drawing the last row asks for the next page until a short page marks the end. The fragment has
 * two states, told apart only by whether the bottom operation bar is visible: in view state a tap
 * opens a share's directory and the row button opens a popup; in selection state a tap toggles the
 * row in mCheckedFileList. Popup items run Runnables from mActionMap, and a delete runs
 * DeletePrivateShareTask off the main thread and then refreshes the list.
 */
package sg.com.velnelio.mystorage.android.cloud.shares;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.FileConstants;
import sg.com.velnelio.mystorage.android.cloud.allfiles.FileListActivity;
import sg.com.velnelio.mystorage.android.cloud.allfiles.FilePrivateShareEditActivity;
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
import sg.com.velnelio.mystorage.android.cloud.webapi.client.ShareClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareResponseType;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareMember;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareResponse;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageUploadActivity;

public class PrivateShareListFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, FileListActivity.IBackPressedListener,
		LoaderManager.LoaderCallbacks<List<ShareResponse<FileResponse, ShareMember>>> {

	private static final String TAG = "PrivateShareListFragment";

	/**
	 * Looked up lazily in setUI, which reads it from mRootView, so mRootView must be inflated
	 * before setUI runs.
	 */
	private ListView mListView;
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	private TextView mEmptyText;
	private LinearLayout mEmptyLayout;

	private ShareListAdapter mAdapter;

	private View mProgressBar;
	private View mTitleBar;
	private View mOperationBar;

	private PopupWindow mPopupWindow;

	/**
	 * One loader slot is used for both the first load (initLoader) and every later page or refresh
	 * (restartLoader), so only the newest request delivers results.
	 */
	private static final int LOADER_ID = 100;

	private static final int REQUEST_CODE_EDIT = 1;

	/**
	 * Stays null when onCreateView bails out because there is no ClientManager; onActivityCreated
	 * checks this to skip starting the loader.
	 */
	private View mRootView = null;

	/**
	 * Copied from the last finished loader; while true, onLoadMore does nothing, which stops
	 * paging once a page came back short or failed.
	 */
	private boolean isBottomReached = false;

	/**
	 * Shares the user has selected. The entries are the same objects held by the adapter, so their
	 * selected flag drives row backgrounds. Edit uses only the first entry, and delete sends every
	 * entry's id.
	 */
	private ArrayList<ShareResponse<FileResponse, ShareMember>> mCheckedFileList = new
			ArrayList<ShareResponse<FileResponse, ShareMember>>();

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener
			() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_operation_cancel:
					onOperationCancel();
					break;
				case R.id.button_operation_delete:
					onOperationDelete();
					break;
				case R.id.menu_btn:
					// The menu button opens the upload/select popup in view state; in selection
					// state it only leaves selection mode and clears the selection.
					if (isInViewState()) {
						showPopup(v);
					} else {
						enterViewMode();
					}
					break;
				case R.id.toggle_btn:
					if (mActivity instanceof MainActivity) {
						((MainActivity) mActivity).toggle();
					}
					break;
				default:
					break;
			}
		}
	};
	private ImageView mOperationMenuView;
	private SwipeRefreshLayout mListSwipeRefreshLayout;

	SwipeRefreshLayout.OnRefreshListener onListRefreshListener = new SwipeRefreshLayout
			.OnRefreshListener() {

		// Starts a fresh load from offset 0. The spinner is stopped at once, because load progress
		// is shown by mProgressBar, which onCreateLoader shows and onLoadFinished hides.
		public void onRefresh() {
			onRefreshFileList();

			if (mListSwipeRefreshLayout != null && mListSwipeRefreshLayout.getVisibility()
					== View
					.VISIBLE) {
				mListSwipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	/**
	 * Maps a popup item's label to what it does. initActionMap fills it with Integer
	 * string-resource ids, and generatePopupItem looks actions up by the item's label.
	 */
	HashMap<Object, Runnable> mActionMap = new HashMap<Object, Runnable>();

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
	                         Bundle savedInstanceState) {
		mActivity = getActivity();

		// Without a ClientManager no share can be loaded, so the host activity is finished and no
		// view is returned.
		if (ClientManager.getInstance() == null) {
			mActivity.finish();
			Log.e(TAG, "init error,exit now.");
			return null;
		}

		// Must run before any popup is built, since generatePopupItem copies actions out of this
		// map when it creates each item.
		initActionMap();

		mRootView = inflater.inflate(R.layout.private_share_list, null);

		setUI(mRootView);

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mRootView == null) {
			mActivity.finish();
			return;
		}

		mLayoutInflater = LayoutInflater.from(mActivity);

		// Passing a null bundle makes the loader use offset 0 and count 500.
		getLoaderManager().initLoader(LOADER_ID, null, this);

	}

	@Override
	public Loader<List<ShareResponse<FileResponse, ShareMember>>> onCreateLoader(int id,
	                                                                             Bundle bundle) {
		showProgress(true);
		return new PrivateShareLoader(mActivity, bundle);
	}

	@Override
	public void onLoadFinished(Loader<List<ShareResponse<FileResponse, ShareMember>>> loader,
	                           List<ShareResponse<FileResponse, ShareMember>> data) {
		showProgress(false);
		// Read before the data is added, so the empty-state check below sees both the end flag and
		// the new count. For example, a first page of 0 items with a count of 500 gives true and 0
		// rows, so the empty page shows and the menu button is disabled.
		isBottomReached = ((PrivateShareLoader) loader).isBottomReached();
		// Appends rather than replaces, so each page adds to the rows already shown; a full reload
		// goes through onRefreshFileList, which empties the adapter first.
		mAdapter.addData(data);
		if (isBottomReached && (mAdapter.getCount() <= 0)) {
			mTitleBar.findViewById(R.id.menu_btn).setEnabled(false);
			mEmptyText.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleBar.findViewById(R.id.menu_btn).setEnabled(true);
			mEmptyLayout.setVisibility(View.INVISIBLE);
		}

		if (isResumed()) {
			setListShown(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<ShareResponse<FileResponse, ShareMember>>> loader) {
		mAdapter.setData(null);
	}

	//load more
	public void onLoadMore() {
		if (isBottomReached) {
			return;
		}
		Bundle bundle = new Bundle();
		int offset = mAdapter.getCount();
		bundle.putInt("files_start_offset", offset);
		bundle.putInt("files_load_count", 500);
		getLoaderManager().restartLoader(LOADER_ID, bundle, this);
	}

	public void setUI(View rootView) {
		setEmptyText(R.string.no_share_text);

		((TextView) rootView.findViewById(R.id.title)).setText(R.string.main_itme_private_shares);

		if (mListView == null) {
			mListView = (ListView) mRootView.findViewById(R.id.filelist);
		}

		mAdapter = new ShareListAdapter(mActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long
					id) {
				Log.i(TAG, "onItemLongClick:" + position);
				onListItemLongClick(parent, view, position, id, 0);
				return true;
			}
		});

		mProgressBar = mRootView.findViewById(R.id.loading_bar);
		mOperationBar = mRootView.findViewById(R.id.bottom_bar);
		mTitleBar = mRootView.findViewById(R.id.title_bar);

		mOperationMenuView = (ImageView) rootView.findViewById(R.id.menu_btn);
		// The checked icon marks view state; enterSelectionMode swaps it for the delete icon and
		// enterViewMode swaps it back.
		mOperationMenuView.setImageResource(R.drawable.checked);

		mListSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R
				.id.list_swipe_refresh_container);
		mListSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_accent));
		mListSwipeRefreshLayout.setOnRefreshListener(onListRefreshListener);

		rootView.findViewById(R.id.toggle_btn).setOnClickListener(clickListener);
		mOperationMenuView.setOnClickListener(clickListener);
		rootView.findViewById(R.id.button_operation_delete).setOnClickListener(clickListener);
		rootView.findViewById(R.id.button_operation_cancel).setOnClickListener(clickListener);
	}

	public void setListShown(boolean shown) {
		if (shown) {
			mListView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Finds the empty-state views on first use and caches them; mRootView must already be
	 * inflated.
	 */
	public void setEmptyText(int resid) {
		if (mEmptyText == null) {
			mEmptyText = (TextView) mRootView.findViewById(R.id.empty_text);
		}
		mEmptyText.setText(resid);
		if (mEmptyLayout == null) {
			mEmptyLayout = (LinearLayout) mRootView.findViewById(R.id.empty_page);
		}
	}

	private void showProgress(boolean isEnable) {
		if (isEnable) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem indexes the list directly, so a position outside the adapter throws rather than
		// returning null; the null check only catches null entries.
		ShareResponse<FileResponse, ShareMember> fileInfo = (ShareResponse<FileResponse,
				ShareMember>) mAdapter.getItem(position);
		if (fileInfo == null) {
			Log.e(TAG, "file does not exist on position:" + position);
			return;
		}

		// In selection state the tap toggles membership in mCheckedFileList and sets the row
		// background at once, without waiting for the adapter to redraw.
		if (!isInViewState()) {

			boolean isSelected = fileInfo.isSelected();

			if (isSelected) {
				mCheckedFileList.remove(fileInfo);
				view.setBackgroundResource(R.drawable.list_item_bg);
			} else {
				mCheckedFileList.add(fileInfo);
				view.setBackgroundResource(R.color.light_gray);
			}

			fileInfo.setSelected(!isSelected);
		} else {
			Intent intent = new Intent(mActivity, FileListActivity.class);
			// The share's file id and the name taken from its path let FileListActivity open that
			// directory; the entry-type extra is the private-shares title resource id.
			intent.putExtra("directory_id", fileInfo.getFile().getId());
			intent.putExtra("directory_name", Utils.getFileName(fileInfo
					.getFile().getPath()));
			intent.putExtra("parent_entry_type", R.string.main_itme_private_shares);
			startActivity(intent);
		}
	}

	/**
	 * Called with mode 0 from the list's long-click listener, which only colors the row; mode 1
	 * instead shows grid overlay views that must exist in the item layout.
	 */
	public void onListItemLongClick(AdapterView<?> l, View v, int position, long id, int mode) {
		ShareResponse<FileResponse, ShareMember> fileInfo = (ShareResponse<FileResponse, ShareMember>) mAdapter.getItem(position);
		if (fileInfo == null) {
			Log.e(TAG, "file does not exist on position:" + position);
			return;
		}
		// A long click in selection state does nothing, so it never resets a selection that is in
		// progress.
		if (!isInViewState()) {
			return;
		}
		// enterSelectionMode clears any old selection first, so after this step the long-clicked
		// share is the only selected one.
		enterSelectionMode();

		fileInfo.setSelected(true);
		mCheckedFileList.add(fileInfo);

		switch (mode) {
			case 0:
				v.setBackgroundResource(R.color.lightGreen);
				break;
			case 1:
				v.findViewById(R.id.grid_background).setVisibility(View.VISIBLE);
				v.findViewById(R.id.grid_check_box).setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// Fires for the row's check area, whose tag holds that row's share, so showPopup builds
		// the per-share popup.
		showPopup(view);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// Any selection is dropped when the fragment is hidden or shown again. Hiding also empties
		// the list, and showing reloads it from offset 0.
		if (!isInViewState()) {
			enterViewMode();
		}
		if (hidden) {
			mAdapter.setData(null);
		} else {
			onRefreshFileList();
		}
	}

	public boolean onRefreshFileList() {
		// Because the adapter was just emptied, getCount() below returns 0 and count resolves to
		// 500.
		mAdapter.setData(null);
		Bundle bundle = new Bundle();

		int count = mAdapter.getCount() <= 0 ? 500 :
				mAdapter.getCount();

		bundle.putInt("files_start_offset", 0);
		bundle.putInt("files_load_count", count);
		getLoaderManager().restartLoader(LOADER_ID, bundle, this);

		return true;
	}

	public void onOperationDelete() {
		// Shows a toast and opens no dialog when nothing is selected.
		if (mCheckedFileList.size() <= 0) {
			Toast.makeText(mActivity, R.string.select_none, Toast.LENGTH_SHORT).show();
			return;
		}

		final PureDialog.Builder builder = new PureDialog.Builder(getActivity());

		builder.setTitle(R.string.dialog_private_share_delete_title);
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.show_message_dialog, null, false);
		TextView msgTxt = (TextView) view.findViewById(R.id.message);
		msgTxt.setText(R.string.dialog_private_share_delete_message);
		builder.setView(view);

		builder.setOnCancelListener(null);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The ids are read when OK is pressed, not when the dialog opens, so they reflect
				// mCheckedFileList at that moment.
				int nCount = mCheckedFileList.size();
				long[] sharedIDs = new long[nCount];
				for (int i = 0; i < nCount; i++) {
					sharedIDs[i] = mCheckedFileList.get(i).getId();
				}
				DeletePrivateShareTask.OnDeletePrivateShareListener listener = new
						DeletePrivateShareTask.OnDeletePrivateShareListener() {
					@Override
					public void onDeleteCompleted(int ret) {
						// Runs on the main thread from onPostExecute, so it can leave selection
						// mode and restart the loader directly.
						enterViewMode();
						onRefreshFileList();
					}
				};
				DeletePrivateShareTask task = new DeletePrivateShareTask(mActivity, sharedIDs,
						listener);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel unselects everything but keeps the operation bar, so the fragment stays
				// in selection state.
				clearSelection();
			}
		});
		builder.create().show();
	}

	public void onOperationCancel() {
		enterViewMode();
	}

	@Override
	public boolean onBack() {

		// Returns true only when the back press was used to leave selection state; false lets the
		// activity handle it.
		if (isInViewState()) {
			return false;
		}

		enterViewMode();

		return true;
	}

	/**
	 * when action mode is edit selected file
	 */
	public void onOperationEdit() {
		if (mCheckedFileList.size() <= 0) {
			return;
		}
		// Only the first checked share is edited. When reached from the row popup, popupClick has
		// just made that share the only entry.
		ShareResponse<FileResponse, ShareMember> checkedFileInfo = mCheckedFileList.get(0);

		Intent intent = new Intent(mActivity, FilePrivateShareEditActivity.class);
		intent.putExtra("shared_file_name", checkedFileInfo.getFile().getName());
		intent.putExtra("shared_file_path", checkedFileInfo.getFile().getPath());

		intent.putExtra("shared_id", checkedFileInfo.getId());
		intent.putExtra("shared_title", checkedFileInfo.getTitle());
		intent.putExtra("shared_member_list", (Serializable) checkedFileInfo
				.getMemberList());

		startActivityForResult(intent, REQUEST_CODE_EDIT);

		// The list is emptied without resetting the share's selected flag; onActivityResult then
		// reloads the list, which replaces those objects.
		mCheckedFileList.clear();
	}

	/**
	 *
	 * upload operation
	 */
	public void onOperationUpload(Activity activity) {
		Intent intent = new Intent(activity, HomeStorageUploadActivity.class);
		intent.putExtra("from", 1);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Any result from the edit screen, including a cancel, triggers a full reload from
			// offset 0.
			case REQUEST_CODE_EDIT:
				onRefreshFileList();
				break;
			default:
				break;
		}
	}

	/**
	 * clear the selected file list
	 */
	public void clearSelection() {
		if (mCheckedFileList.size() > 0) {
			for (ShareResponse<FileResponse, ShareMember> selectedFile : mCheckedFileList) {
				// Null entries are skipped, but the list is cleared as a whole afterwards, and the
				// adapter is redrawn even when nothing was selected.
				if (selectedFile == null) {
					continue;
				}
				selectedFile.setSelected(false);
			}
			mCheckedFileList.clear();
		}
		mAdapter.notifyDataSetChanged();
	}

	public boolean isInViewState() {
		// The operation bar's visibility is the single record of the current state;
		// enterSelectionMode and enterViewMode are the only methods here that change it.
		return (mOperationBar.getVisibility() == View.GONE);
	}

	private void enterSelectionMode() {
		mOperationMenuView.setImageResource(R.drawable.delete);
		mOperationBar.setVisibility(View.VISIBLE);
		// Clearing comes after the bar is shown, so rows redraw in selection style with no stale
		// highlights.
		clearSelection();
		mAdapter.notifyDataSetChanged();
	}

	private void enterViewMode() {
		mOperationMenuView.setImageResource(R.drawable.checked);
		mOperationBar.setVisibility(View.GONE);
		clearSelection();
	}

	/**
	 * Inner (non-static) class, so getView can call the fragment's onLoadMore and isInViewState
	 * and pass the fragment as the row click listener.
	 */
	class ShareListAdapter extends BaseAdapter {
		List<ShareResponse<FileResponse, ShareMember>> mDataList = new ArrayList<ShareResponse<FileResponse, ShareMember>>();
		LayoutInflater mLayoutInflater;

		public ShareListAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		/**
		 * A null page, from a failed or offline load, leaves the current rows unchanged.
		 */
		public void addData(List<ShareResponse<FileResponse, ShareMember>> data) {
			if (data == null) {
				return;
			}
			mDataList.addAll(data);
			notifyDataSetChanged();
		}

		public void setData(List<ShareResponse<FileResponse, ShareMember>> data) {
			mDataList.clear();
			if (data != null) {
				mDataList.addAll(data);
			}
			notifyDataSetChanged();
		}

		public List<ShareResponse<FileResponse, ShareMember>> getDataList() {
			return mDataList;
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

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			// Drawing the last row starts the next page load. The bottom-reached flag keeps this
			// from repeating once a short page has arrived.
			if (position == (mDataList.size() - 1)) {
				//the last row is being shown, so request the next page
				onLoadMore();
			}
			return getListStyle(position, contentView);
		}

		private View getListStyle(int position, View contentView) {
			ListViewHolder listViewHolder;

			if (contentView == null) {
				contentView = mLayoutInflater.inflate(R.layout.item_private_share_file_list,
						null);
				listViewHolder = newListViewHolder(contentView);
			} else {
				// A recycled view is reused only when it carries a ListViewHolder tag; otherwise a
				// fresh row is inflated.
				if (contentView.getTag() instanceof ListViewHolder) {
					listViewHolder = (ListViewHolder) contentView.getTag();
				} else {
					contentView = mLayoutInflater.inflate(R.layout.item_private_share_file_list,
							null);
						listViewHolder = newListViewHolder(contentView);
				}
			}

			ShareResponse<FileResponse, ShareMember> fileInfo = mDataList.get(position);
			if (fileInfo == null) {
				return null;
			}

			listViewHolder.imageView.setImageResource(R.drawable.folder);

			String title = fileInfo.getTitle();
			listViewHolder.name.setText(title);

			String path = fileInfo.getFile().getPath();
			listViewHolder.path.setText(path);

			// The shared time is a string of seconds, turned into milliseconds before formatting;
			// for example "90" becomes 90000. A non-numeric value makes Long.parseLong throw.
			String time = Utils.getFormatTime(Long.parseLong(fileInfo.getSharedTime()) * 1000L);
			listViewHolder.info.setText(time);

			if (!isInViewState()) {
				listViewHolder.more.setVisibility(View.GONE);
				if (fileInfo.isSelected()) {
					contentView.setBackgroundResource(R.color.light_gray);
				} else {
					contentView.setBackgroundResource(R.drawable.list_item_bg);
				}
			} else {
				// In view state the row's check area opens the per-share popup, and its tag
				// carries this row's share for showPopup.
				listViewHolder.more.setVisibility(View.VISIBLE);
				listViewHolder.checkArea.setOnClickListener(PrivateShareListFragment.this);
				listViewHolder.checkArea.setTag(fileInfo);
				contentView.setBackgroundResource(R.drawable.list_item_bg);
			}

			return contentView;
		}

		public ListViewHolder newListViewHolder(View view) {
			ListViewHolder listViewHolder = new ListViewHolder();
			listViewHolder.imageView = (ImageView) view.findViewById(R.id.thumbnail);

			listViewHolder.name = (TextView) view.findViewById(R.id.name);
			listViewHolder.path = (TextView) view.findViewById(R.id.path);
			listViewHolder.info = (TextView) view.findViewById(R.id.info);

			listViewHolder.more = (ImageView) view.findViewById(R.id.file_more);
			listViewHolder.checkArea = view.findViewById(R.id.file_checkbox_area);

			view.setTag(listViewHolder);

			return listViewHolder;
		}

	}

	/**
	 * Static, so the loader holds no reference to the fragment. It reads the offset, count and
	 * optional sort key from the bundle it was built with.
	 */
	public static class PrivateShareLoader extends AsyncDataLoader<ShareResponse<FileResponse,
			ShareMember>> implements FileConstants {

		List<ShareResponse<FileResponse, ShareMember>> mShareList;
		Bundle mOptions = null;
		Activity mContext;
		ShareClient mShareClient;

		public PrivateShareLoader(Activity context, Bundle bundle) {
			super(context);
			mContext = context;
			mOptions = bundle;
		}

		@Override
		public List<ShareResponse<FileResponse, ShareMember>> loadInBackground() {
			int networkStatus;

			networkStatus = Utils.detectNetwork(mContext);
			// With no network, a toast is posted and null is returned, which isBottomReached
			// treats as the end of the list.
			if (networkStatus == -1) {
				ToastUtil.postShow(mContext, R.string.net_unavailable_2);
				return null;
			}

			ClientManager clientManager = ClientManager.getInstance();
			if (clientManager == null) {
				return null;
			}
			ShareSortField sortField = ShareSortField.CREATED_TIME;
			// The fragment never puts "file_sort_by" into the bundle, so getString yields null (or
			// this "" stays when there is no bundle), and the created-time default is kept.
			String sortFieldStr = "";
			int offset = 0;
			int count = 500;
			if (mOptions != null) {
				offset = mOptions.getInt("files_start_offset", 0);
				count = mOptions.getInt("files_load_count", 500);
				sortFieldStr = mOptions.getString("file_sort_by");
			}

			// check the sort field to confirm the match sort field value

			if (sortFieldStr != null) {
				if (ShareSortField.asString(ShareSortField.CREATED_TIME).equalsIgnoreCase
						(sortFieldStr)) {
					sortField = ShareSortField.CREATED_TIME;
				} else if (ShareSortField.asString(ShareSortField.SHARED_TIME).equalsIgnoreCase
						(sortFieldStr)) {
					sortField = ShareSortField.SHARED_TIME;
				}
			}

			// A negative offset is clamped to 0 and a negative count falls back to 500; a count of
			// 0 is passed through as is.
			if (offset < 0) {
				offset = 0;
			}

			if (count < 0) {
				count = 500;
			}

			try {
				mShareClient = clientManager.getShareClient();
				mShareList = mShareClient.listShare(mContext, sortField, SortType.DESC, offset,
						count, ShareResponseType.WITH_FILES_MEMBERS);

			} catch (SNCClientException e) {
				Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
				int code = e.getStatusCode();
				// Invalid-token and auth-failure codes send the user to log in again. Other codes
				// are only logged, and mShareList is left unassigned.
				switch (code) {
					case NetConfs.INVALID_USER_TOKEN:
					case NetConfs.AUTH_USER_FAILED:
						CommonManager.relogin(mContext, e.getMessage());
						break;
					default:
						break;
				}
			} catch (Exception e) {
				Log.v(TAG, "load private share list error:" + e.toString());
			}
			return mShareList;
		}

		public boolean isBottomReached() {

			// The count is read the same way as in loadInBackground. For example, asking for 500
			// and receiving 120 gives true, and receiving exactly 500 gives false, so one more
			// page is requested.
			int count = 500;
			if (mOptions != null) {
				count = mOptions.getInt("files_load_count", 500);
			}

			if (mShareList == null) {
				return true;
			} else if (mShareList != null && mShareList.size() < count) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Deletes the given share ids in one ShareClient call. It shows a global progress indicator
	 * around the work and then calls the listener on the main thread.
	 */
	public static class DeletePrivateShareTask extends AsyncTask<Void, Void, Void> {
		private long[] mSharedIDs;
		private Context mContext;
		OnDeletePrivateShareListener mOnDeletePrivateShareListener;

		public interface OnDeletePrivateShareListener {
			public void onDeleteCompleted(int ret);
		}

		public DeletePrivateShareTask(Context context, long[] ids,
		                              OnDeletePrivateShareListener listener) {
			mContext = context;
			mSharedIDs = ids;
			mOnDeletePrivateShareListener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			ClientManager clientManager = ClientManager.getInstance();
			if (clientManager == null) {
				return null;
			}

			ShareClient shareClient = clientManager.getShareClient();
			try {
				shareClient.deleteShare(mSharedIDs);
			} catch (SNCClientException e) {
				Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
				int code = e.getStatusCode();
				switch (code) {
					case NetConfs.INVALID_USER_TOKEN:
					case NetConfs.AUTH_USER_FAILED:
						// The context is cast to Activity here, so the task must be built with an
						// Activity for a relogin to work; the fragment passes mActivity.
						CommonManager.relogin((Activity) mContext, e.getMessage());
						break;
					default:
						break;
				}
			} catch (Exception e) {
				Log.e(TAG, "shareClient.deleteShare error:" + e.toString());
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonManager instance = CommonManager.getInstance();
			if (instance != null) {
				instance.showProgress(mContext, true, false);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			CommonManager instance = CommonManager.getInstance();
			if (instance != null) {
				instance.showProgress(mContext, false, false);
			}
			// The listener is always called with 0, whether the delete succeeded, threw or was
			// skipped for lack of a ClientManager.
			mOnDeletePrivateShareListener.onDeleteCompleted(0);
		}
	}

	public void showPopup(View v) {
		// For the row check area the tag is that row's share, set in getListStyle. For the menu
		// button it is whatever tag that view has, and the menu items do not use it.
		ShareResponse<FileResponse, ShareMember> tag = (ShareResponse<FileResponse, ShareMember>) v.getTag();
		LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.popup_window, null);
		List<PopupItem> items = null;

		switch (v.getId()) {
			case R.id.file_checkbox_area:
				// Per-share actions are offered only in view state; in selection state the check
				// area opens nothing.
				if (!isInViewState()) {
					return;
				}
				items = new ArrayList<PopupItem>(3);
				items.add(new PopupItem(R.string.operation_edit, R.drawable.rename, tag));
				items.add(new PopupItem(R.string.operation_delete, R.drawable.trash, tag));
				break;
			case R.id.menu_btn:
				items = new ArrayList<PopupItem>(2);
				items.add(new PopupItem(R.string.hs_operation_upload, R.drawable.upload, null));
				items.add(new PopupItem(R.string.hs_operation_select, R.drawable.hs_select, null));
				break;
			default:
				break;
		}

		if (items == null) {
			return;
		}

		int size = items.size();
		if (size <= 0) {
			return;
		}

		View item;
		// One item gets the single-item background. Otherwise the first and last items get top and
		// bottom backgrounds, with separators between items.
		if (size == 1) {
			item = generatePopupItem(items.get(0));
			item.setBackgroundResource(R.drawable.popup_single_item_bg);
			layout.addView(item);
		} else {
			item = generatePopupItem(items.get(0));
			item.setBackgroundResource(R.drawable.popup_top_item_bg);
			layout.addView(item);

			item = mLayoutInflater.inflate(R.layout.view_separator, null);
			layout.addView(item);

			View separator;
			// Runs only for lists of three or more items; each middle item is added before its
			// separator, so separators stay between items.
			for (int i = 1; i < size - 1; i++) {
				separator = mLayoutInflater.inflate(R.layout.view_separator, null);
				item = generatePopupItem(items.get(i));
				layout.addView(item);
				layout.addView(separator);
			}

			item = generatePopupItem(items.get(size - 1));
			item.setBackgroundResource(R.drawable.popup_bottom_item_bg);
			layout.addView(item);
		}


		int[] location = new int[2];

		v.getLocationOnScreen(location);

		Resources res = mActivity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();

		float offset = res.getDimension(R.dimen.one_dp);

		switch (v.getId()) {
			case R.id.menu_btn:
				mPopupWindow = new PopupArrowWindow(mActivity, layout, v,
						3,
						(int) offset, (int) offset, (int) (dm.widthPixels - offset), 0).show();
				break;
			case R.id.file_checkbox_area:
				// The share popup's vertical value is status bar + title bar + one dp; for
				// example, 24 + 48 + 1 = 73 pixels.
				float titleBarHeight = res.getDimension(R.dimen.main_title_height);
				float bottomBarHeight = res.getDimension(R.dimen.bottom_bar_height);

				// the top of the visible frame is the status bar height
				Rect rect = new Rect();
				mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				int statusBarHeight = rect.top;

				mPopupWindow = new PopupArrowWindow(mActivity, layout, v,
						2,
						0, (int) ((float) statusBarHeight + titleBarHeight + offset), 0,
						(int) (dm.heightPixels - offset)).show();

				break;
			default:
				break;
		}
	}

	public View generatePopupItem(PopupItem itemData) {
		View item = mLayoutInflater.inflate(R.layout.popup_list_item, null);

		// An item's label comes from its string resource id unless it has a non-empty string name.
		// The action is looked up with the same key, and initActionMap only stores Integer keys.
		if (TextUtils.isEmpty(itemData.mStrItemName)) {
			TextView itemTextTv = (TextView) item.findViewById(R.id.path_name);
			itemTextTv.setText(itemData.mIntItemName);
			itemData.action = mActionMap.get(itemData.mIntItemName);
		} else {
			TextView itemTextTv = (TextView) item.findViewById(R.id.path_name);
			itemTextTv.setText(itemData.mStrItemName);
			itemData.action = mActionMap.get(itemData.mStrItemName);
		}

		item.setTag(itemData);

		// An icon resource of 0 or less means the item shows no icon.
		if (itemData.mIconRes > 0) {
			ImageView icon = (ImageView) item.findViewById(R.id.item_icon);
			icon.setImageResource(itemData.mIconRes);
		}

		item.setOnClickListener(popupClick);

		return item;
	}

	private View.OnClickListener popupClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PopupItem item = (PopupItem) v.getTag();
			// A per-share item replaces the whole selection with its share, so edit and delete
			// then act on exactly that share. Menu items carry no tag and leave the selection as
			// it is.
			if (item.mTag != null) {
				mCheckedFileList.clear();
				mCheckedFileList.add((ShareResponse<FileResponse, ShareMember>) item.mTag);
			}
			if (item.action != null) {
				item.action.run();
			}
		}
	};

	private void initActionMap() {
		mActionMap.put(R.string.operation_delete, new Runnable() {
			@Override
			public void run() {
				// Each action closes the popup before doing its work, so the popup does not stay
				// open over the dialog or screen that follows.
				dismissPopupWindow();
				onOperationDelete();
			}
		});

		mActionMap.put(R.string.operation_edit, new Runnable() {
			@Override
			public void run() {
				dismissPopupWindow();
				onOperationEdit();
			}
		});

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
	}

	/**
	 * Setting the field to null makes a second call do nothing.
	 */
	public void dismissPopupWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
}
