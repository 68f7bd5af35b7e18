/*
 * Shows a shared folder's contents in a list and lets the user open files, step into subfolders
 * and act on the items. The intent's "LoadDataParamsTableStyle" bundle becomes theStyleParams,
 * which loadFileData hands to FilesLoader through the support LoaderManager; onLoadFinished then
 * swaps the groups into FilesListAdapter or shows an empty-state tip. Opening a subfolder pushes
 * the current one onto folderstack and rewrites "RootDirId" in that same bundle, and back pops it.
 * Item actions go through FileCtl, whose callbacks toast and reload, while copy and move keep
 * their beans in clipboard across folder changes. changeBottomMenuIcon swaps the bottom bar by
 * state code and LoadDataType, and the "permission" extra gates the controls.
 */
package com.lannotro.storeshare.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.activity.adapter.FilesListAdapter;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.ctl.FileCtl;
import com.lannotro.storeshare.datamodel.FileBean;
import com.lannotro.storeshare.datamodel.GroupBean;
import com.lannotro.storeshare.loader.FilesLoader;
import com.lannotro.storeshare.util.FileFolderStack;
import com.lannotro.storeshare.util.IconUtl;
import com.lannotro.storeshare.util.ProgressDialogUtil;
import com.lannotro.storeshare.view.FoldReader;
import com.lannotro.storeshare.view.IndexableListView;
import com.lannotro.storeshare.view.PullToRefreshView;
import com.landatro.android.util.TextViewUtil;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.lang.StringUtil;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;

/**
 * Browses a privately shared folder; the available actions depend on the
 * permission passed in the intent.
 */
public class PrivateShareInViewActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<List<GroupBean>>,
		AdapterView.OnItemClickListener, View.OnCreateContextMenuListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Created in initIntentData; most handlers return early while it is null, so none of them act
	 * before the intent data has been read.
	 */
	private FilesListAdapter adapter;
	private ProgressDialog progressDialog;
	private IndexableListView listView;
	private TextView searchTip;

	private StoreShareClient client;

	private FileFolderStack<FileBean> folderstack;
	/**
	 * Static, so every instance shares the value last read in onCreate; it is also forwarded to
	 * FileDetailActivity and FileDownloadActivity. Value 1 disables create-folder, upload and
	 * select, and value 2 is the only one that registers the list's context menu.
	 */
	private static int permission;

	/**
	 * Null until the first loadFileData call, which then uses initLoader; every later call sees it
	 * set and uses restartLoader so the new arguments take effect.
	 */
	private Loader<List<GroupBean>> fileDataLoader;
	private static final int LOADER_FILEDATA_FLAG = 10000;

	private PullToRefreshView mPullToRefreshView;
	private Spinner orderSpinner;
	private TextView selectBtn, backbtn;
	private ImageView createFolderBtn, uploadFileBtn, changeStyleBtn,
			filterFavoriteBtn, publicShareBtn, copyFileBtn, moveFileBtn,
			deleteFileBtn, pasteFileBtn, cancelPasteBtn, moveToBtn,
			cancelMoveBtn, favoriteBtn, permanentDeleteBtn, restoreBtn,
			refreshBtn;
	private LinearLayout onSelectBottomBarLayout;
	private RelativeLayout noSelectButtonBarLayout;
	/**
	 * onChangeStyle reloads data for the new style only when this is true.
	 */
	private boolean changeStyleIsRefresh = false;
	/**
	 * Entries of the sort spinner; onItemSelected maps position 0 to the "name" sort and any other
	 * position to "ctime".
	 */
	private String[] theOrderArray;
	/**
	 * The live load arguments; keys read here are LoadDataType, RootDirId, SortName, titleName and
	 * SearchFileName. It starts as the very same object as loadDataParamsTableStyle, so every
	 * putString on one is seen through the other.
	 */
	private Bundle theStyleParams;
	private Bundle loadDataParamsTableStyle;
	/**
	 * SortName saved when the favourite filter is switched on, so onFavorites can put it back when
	 * the filter is switched off.
	 */
	private String oldSortField;
	private Bundle LoadDataParamsGalleryStyle;
	private UploadFileReceiver uploadReceiver;

	/**
	 * False while a copy or move waits to be pasted; onBack then ignores back at the top folder so
	 * the activity is not finished with a pending clipboard, but still climbs out of subfolders.
	 */
	private boolean backFlag = true;

	/**
	 * 0 means no pending operation, 1 a pending copy and 2 a pending move; onItemClick uses it to
	 * refuse opening a folder that is itself in the clipboard.
	 */
	private int currentModel = 0;
	private FileCtl fileCtl;
	/**
	 * Beans picked for copy or move; it outlives folder changes so the user can browse to a
	 * destination, and onPaste or onMoveToHere then sends it to the folder being shown.
	 */
	private List<FileBean> clipboard;

	/**
	 * FileDetailActivity is started with this code, and a result code of 1 for it makes
	 * onActivityResult reload the list.
	 */
	public static final int REQUEST_CODE_FOR_FILEDETAIL = 10001;
	private LayoutAnimationController listAnimationController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: permission is read before initView because initView gates buttons on
		// it, initView finds the views that initIntentData uses, and initIntentData sets
		// theStyleParams before initData reads it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_view);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}

		permission = intent.getIntExtra("permission", 0);
		Log.e("get permission", "" + permission);

		initView();
		initIntentData(intent);
		initData();

		((StoreShareApplication) getApplication()).activityList.add(this);
		// The receiver reloads the list whenever an upload-complete broadcast arrives, which is
		// how uploads started by uploadLocalFile show up here; it is unregistered in onDestroy.
		uploadReceiver = new UploadFileReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lannotro.storeshare.UPLOADFILECOMPLETE");
		registerReceiver(uploadReceiver, filter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	@Override
	protected void onDestroy() {
		// Stops the loader and drops the adapter's cache before destroying the loader, so a load
		// in flight does not deliver into a dying activity.
		if (fileDataLoader != null) {
			fileDataLoader.stopLoading();
			fileDataLoader = null;
		}

		if (adapter != null) {
			adapter.clearCache();
		}

		getSupportLoaderManager().destroyLoader(LOADER_FILEDATA_FLAG);

		((StoreShareApplication) getApplication()).activityList.remove(this);
		unregisterReceiver(uploadReceiver);
		super.onDestroy();
	}

	/**
	 * Called from the selection bar, so the adapter is in select mode here. The selected beans are
	 * copied into an array for publicShare, and the closing onSelect(null) toggles select mode
	 * back off.
	 */
	public void onPublicShareSelect(View view) {
		if (adapter == null) {
			return;
		}
		List<FileBean> beans = getIsSelectedFileBean();
		if (beans == null) {
			return;
		}
		if (beans.size() == 0) {
			return;
		}

		int cnt = beans.size();
		int i = 0;
		FileBean[] filebeans = new FileBean[cnt];
		for (FileBean bean : beans) {
			filebeans[i] = bean;
			i++;
		}

		publicShare(filebeans);

		onSelect(null);
	}

	/**
	 * Takes the selection as the clipboard, leaves select mode and switches the bar to state 3
	 * (paste / cancel paste). It also hides the select button and clears backFlag until the paste
	 * is done or cancelled.
	 */
	public void onCopySelect(View view) {
		currentModel = 1;
		List<FileBean> files = getIsSelectedFileBean();
		if (adapter == null) {
			return;
		}
		if (files == null) {
			return;
		}
		if (files.size() == 0) {
			return;
		}
		clipboard = getIsSelectedFileBean();
		onSelect(null);
		backFlag = false;
		selectBtn.setVisibility(View.GONE);
		changeBottomMenuIcon(3);
	}

	/**
	 * Copies the clipboard into the folder now shown, whose id is the current "RootDirId".
	 * Afterwards the idle bar comes back as state 1 for show style 0 or state 6 for the other
	 * style.
	 */
	public void onPaste(View view) {
		currentModel = 0;
		if (adapter == null) {
			return;
		}
		if (clipboard == null) {
			return;
		}
		if (clipboard.size() == 0) {
			return;
		}

		int cnt = clipboard.size();
		FileBean[] fileBeans = new FileBean[cnt];

		int i = 0;
		for (FileBean b : clipboard) {
			fileBeans[i] = b;
			i++;
		}

		String rootDirId = theStyleParams.getString("RootDirId");
		copyFiles(fileBeans, rootDirId);
		backFlag = true;
		selectBtn.setVisibility(View.VISIBLE);

		if (adapter.getTheShowStyle() == 0) {
			changeBottomMenuIcon(1);
		} else {
			changeBottomMenuIcon(6);
		}
	}

	/**
	 * Empties the clipboard and brings back the idle bar for the current show style, as after a
	 * paste.
	 */
	public void onCancelPaste(View view) {
		currentModel = 0;
		clipboard.clear();
		backFlag = true;
		selectBtn.setVisibility(View.VISIBLE);

		if (adapter.getTheShowStyle() == 0) {
			changeBottomMenuIcon(1);
		} else {
			changeBottomMenuIcon(6);
		}
	}

	/**
	 * Same flow as onCopySelect but with mode 2, and the bar switches to state 4 (move here /
	 * cancel move).
	 */
	public void onMoveSelect(View view) {
		currentModel = 2;
		List<FileBean> files = getIsSelectedFileBean();
		if (adapter == null) {
			return;
		}
		if (files == null) {
			return;
		}
		if (files.size() == 0) {
			return;
		}

		clipboard = getIsSelectedFileBean();
		onSelect(null);

		changeBottomMenuIcon(4);
		selectBtn.setVisibility(View.GONE);
		backFlag = false;
	}

	/**
	 * Moves the clipboard beans into the folder now shown. Afterwards backFlag and the select
	 * button are restored, and the idle bar comes back for the current show style.
	 */
	public void onMoveToHere(View view) {
		currentModel = 2;
		if (adapter == null) {
			return;
		}
		if (clipboard == null) {
			return;
		}
		if (clipboard.size() == 0) {
			return;
		}

		int cnt = clipboard.size();
		FileBean[] fileBeans = new FileBean[cnt];

		int i = 0;
		for (FileBean b : clipboard) {
			fileBeans[i] = b;
			i++;
		}

		String rootDirId = theStyleParams.getString("RootDirId");
		moveFiles(fileBeans, rootDirId);

		backFlag = true;
		selectBtn.setVisibility(View.VISIBLE);

		if (adapter.getTheShowStyle() == 0) {
			changeBottomMenuIcon(1);
		} else {
			changeBottomMenuIcon(6);
		}
	}

	/**
	 * Empties the clipboard, resets the mode and brings back the idle bar for the current show
	 * style.
	 */
	public void onCancelMove(View view) {
		currentModel = 0;
		clipboard.clear();
		backFlag = true;
		selectBtn.setVisibility(View.VISIBLE);

		if (adapter.getTheShowStyle() == 0) {
			changeBottomMenuIcon(1);
		} else {
			changeBottomMenuIcon(6);
		}
	}

	/**
	 * deleteFiles only opens a confirmation dialog, so onSelect(null) leaves select mode at once,
	 * before the user answers it.
	 */
	public void onDeleteSelect(View view) {
		List<FileBean> files = getIsSelectedFileBean();
		if (adapter == null) {
			return;
		}
		if (files == null) {
			return;
		}
		if (files.size() == 0) {
			return;
		}

		int cnt = files.size();
		FileBean[] fileBeans = new FileBean[cnt];

		int i = 0;
		for (FileBean b : files) {
			fileBeans[i] = b;
			i++;
		}

		deleteFiles(fileBeans);
		onSelect(null);
	}

	/**
	 * Favourites every selected bean in one FileCtl call, then leaves select mode.
	 */
	public void onFavoriteSelect(View view) {
		List<FileBean> files = getIsSelectedFileBean();
		if (adapter == null) {
			return;
		}
		if (files == null) {
			return;
		}
		if (files.size() == 0) {
			return;
		}

		int cnt = files.size();
		FileBean[] fileBeans = new FileBean[cnt];

		int i = 0;
		for (FileBean b : files) {
			fileBeans[i] = b;
			i++;
		}

		favoriteFiles(fileBeans);
		onSelect(null);
	}

	/**
	 * Asks for a folder name and creates it inside the current "RootDirId". A name that is empty
	 * after trimming is dropped without a message, and both success and failure reload the list.
	 */
	public void onCreateFolder(View view) {
		if (adapter == null) {
			return;
		}
		final View layout = this.getLayoutInflater().inflate(
				R.layout.dialog_input, null);
		final EditText folderNameEdit = (EditText) layout.findViewById(R.id.edit);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.PrivateShareInViewActivity_1))
				.setMessage(getString(R.string.PrivateShareInViewActivity_2))
				.setView(layout)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String folderName = folderNameEdit.getText().toString()
								.trim();
						if (!TextUtils.isEmpty(folderName)) {
							String rootDirId = theStyleParams
									.getString("RootDirId");
							fileCtl.createDir(rootDirId, folderName,
									new FileCtl.ApiRunTaskListener() {
										@Override
										public void onSuccess(String[] fileIds) {
											ToastUtil
													.show(getApplicationContext(),
															getString(R.string.PrivateShareInViewActivity_3));
											onRefresh(null);
										}

										@Override
										public void onFail() {
											ToastUtil
													.show(getApplicationContext(),
															getString(R.string.PrivateShareInViewActivity_4));
											onRefresh(null);
										}
									});
						}
					}
				})
				.setNegativeButton(
						getString(R.string.PrivateShareInViewActivity_5),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * FoldReader lets the user pick local paths. On success the paths are handed to
	 * uploadLocalFile for the current folder, and cancelling only shows a toast for 3000 ms.
	 */
	public void onUploadFile(View view) {
		if (adapter == null) {
			return;
		}
		final FoldReader dialog = new FoldReader(this);
		dialog.show();
		dialog.setButtonTitle(getResources().getString(
				R.string.upload_selected_btn_tip), getResources().getString(
				R.string.cancel));
		dialog.setSelectLocalFileListener(new FoldReader.SelectLocalFileListener() {
			@Override
			public void onSussess(String[] paths) {
				String rootDirId = theStyleParams.getString("RootDirId");
				uploadLocalFile(rootDirId, paths);
			}

			@Override
			public void onCancel() {
				ToastUtil.show(PrivateShareInViewActivity.this,
						getString(R.string.PrivateShareInViewActivity_6), 3000);
			}
		});
		dialog.readLocal(null);
	}

	/**
	 * The upload itself is not done here: an UPLOADFILE broadcast carries the target folder id and
	 * the paths, and the UPLOADFILECOMPLETE broadcast later brings the refresh back through
	 * UploadFileReceiver.
	 */
	private void uploadLocalFile(String desFolderId, String[] paths) {
		Intent intent = new Intent("com.lannotro.storeshare.UPLOADFILE");
		intent.putExtra("FolderId", desFolderId);
		intent.putExtra("Paths", paths);
		sendBroadcast(intent);
	}

	/**
	 * With a non-empty folderstack, back leaves select mode if needed, pops the parent, restores
	 * its title and loads it. For example, after opening A and then B from the top folder, the
	 * stack holds the top folder and A, and one back reloads A. With an empty stack the activity
	 * finishes, unless a copy or move is pending.
	 */
	public void onBack(View view) {
		if (!backFlag && folderstack.isEmpty()) {
			return;
		}
		if (adapter != null && !folderstack.isEmpty()) {
			if (adapter.isSelectStatus()) {
				onSelect(null);
			}
			FileBean bean = folderstack.pop();
			System.out.println("onBack bean.getName():" + bean.getName());
			TextViewUtil.setText(this, R.id.txt_Title, bean.getName());
			String id = String.valueOf(bean.getId());
			theStyleParams.putString("RootDirId", id);
			loadFileData(theStyleParams);
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first key-down event is handled, so holding back does not climb several
		// folders; any other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBack(null);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void onRefresh(View view) {
		if (adapter == null) {
			return;
		}
		loadFileData(theStyleParams);
	}

	/**
	 * Toggles the favourite filter by swapping SortName. With "name" set, the first tap saves
	 * "name" and sets "favorite"; the second tap puts "name" back. The spinner is hidden while the
	 * filter is on.
	 */
	public void onFavorites(View view) {
		if (adapter == null) {
			return;
		}
		String sortField = theStyleParams.getString("SortName");

		if ("favorite".equals(sortField)) {
			if (theStyleParams.getInt("LoadDataType") != 4) {
				orderSpinner.setVisibility(View.VISIBLE);
			}
			theStyleParams.putString("SortName", oldSortField);
			orderSpinner.setVisibility(View.VISIBLE);
		} else {
			orderSpinner.setVisibility(View.GONE);
			oldSortField = sortField;
			theStyleParams.putString("SortName", "favorite");
		}
		loadFileData(theStyleParams);
	}

	/**
	 * Restores every selected bean in one call, then leaves select mode.
	 */
	public void onRestoreSelect(View view) {
		List<FileBean> files = getIsSelectedFileBean();
		if (adapter == null) {
			return;
		}
		if (files == null) {
			return;
		}
		if (files.size() == 0) {
			return;
		}

		int cnt = files.size();
		FileBean[] fileBeans = new FileBean[cnt];

		int i = 0;
		for (FileBean b : files) {
			fileBeans[i] = b;
			i++;
		}

		restoreFiles(fileBeans);
		onSelect(null);
	}

	/**
	 * Goes through the same confirmation and FileCtl.delete call as onDeleteSelect.
	 */
	public void onPermanentDeleteSelect(View view) {
		List<FileBean> files = getIsSelectedFileBean();
		if (adapter == null) {
			return;
		}
		if (files == null) {
			return;
		}
		if (files.size() == 0) {
			return;
		}

		int cnt = files.size();
		FileBean[] fileBeans = new FileBean[cnt];

		int i = 0;
		for (FileBean b : files) {
			fileBeans[i] = b;
			i++;
		}

		deleteFiles(fileBeans);
		onSelect(null);
	}

	/**
	 * Toggles select mode. A non-null view is taken to be the select button and relabelled
	 * directly; from code paths the button is found by R.id.select. Entering select mode uses bar
	 * 2 for show style 0 and bar 5 otherwise, and leaving it uses bar 1 or 6.
	 */
	public void onSelect(View view) {
		if (adapter == null) {
			return;
		}

		if (!adapter.isSelectStatus()) {
			if (view != null) {
				((TextView) view)
						.setText(getString(R.string.PrivateShareInViewActivity_5));
			} else {
				TextViewUtil.setText(this, R.id.select,
						getString(R.string.PrivateShareInViewActivity_5));
			}
			adapter.showCheckBox();

			if (adapter.getTheShowStyle() == 0) {
				changeBottomMenuIcon(2);
			} else {
				changeBottomMenuIcon(5);
			}

		} else {
			if (view != null) {
				((TextView) view)
						.setText(getString(R.string.PrivateShareInViewActivity_7));
			} else {
				TextViewUtil.setText(this, R.id.select,
						getString(R.string.PrivateShareInViewActivity_7));
			}
			adapter.hideCheckBox();

			if (adapter.getTheShowStyle() == 0) {
				changeBottomMenuIcon(1);
			} else {
				changeBottomMenuIcon(6);
			}
		}

		return;
	}

	/**
	 * swapShowType returns -1 when the switch is refused, and then only a toast is shown.
	 * Otherwise view must be the style ImageView, since it is cast to set the icon for the next
	 * switch. Show style 0 keeps the pop-in layout animation and the other style turns it off.
	 */
	public void onChangeStyle(View view) {
		if (adapter == null) {
			return;
		}
		int type = adapter.swapShowType();

		if (type == -1) {
			ToastUtil.show(this,
					getString(R.string.PrivateShareInViewActivity_8));
		} else {
			ImageView imageView = (ImageView) view;
			if (adapter.getTheShowStyle() == 0) {
				changeBottomMenuIcon(1);
				listView.setLayoutAnimation(listAnimationController);
				imageView.setImageResource(R.drawable.style_btn_grid);
			} else {
				changeBottomMenuIcon(6);
				listView.setLayoutAnimation(null);
				imageView.setImageResource(R.drawable.style_btn_list);
			}

			if (changeStyleIsRefresh) {
				if (adapter.getTheShowStyle() == 0) {
					loadFileData(loadDataParamsTableStyle);
				} else {
					loadFileData(LoadDataParamsGalleryStyle);
				}
			}
		}
	}

	/**
	 * Relies on the adapter existing; callers that check adapter only after this call would fail
	 * first on a null adapter.
	 */
	private List<FileBean> getIsSelectedFileBean() {
		return adapter.getSelectedData();
	}

	/**
	 * Registered only with permission 2. Item ids match the onContextItemSelected switch: 1 public
	 * share, 2 copy, 3 move, 4 rename, 5 and 8 delete, 6 favourite, 7 unfavourite, 9 restore. In
	 * search results a favourite flag of 1 offers unfavourite, and any other value offers
	 * favourite.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.listView) {
			int selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

			FileBean bean = adapter.getItem(selectedPosition);
			int source = theStyleParams.getInt("LoadDataType");

			if (source == 4) { // TRASH
				menu.add(0, 8, 8,
						getString(R.string.PrivateShareInViewActivity_9));
				menu.add(0, 9, 9,
						getString(R.string.PrivateShareInViewActivity_10));
				menu.add(0, 1, 1,
						getString(R.string.PrivateShareInViewActivity_11));
			} else if (source == 5) { // SEARCH
				menu.add(0, 1, 1,
						getString(R.string.PrivateShareInViewActivity_11));
				menu.add(0, 5, 5,
						getString(R.string.PrivateShareInViewActivity_9));
				if (bean.getFavourite() != 1) {
					menu.add(0, 6, 6,
							getString(R.string.PrivateShareInViewActivity_12));
				} else {
					menu.add(0, 7, 7,
							getString(R.string.PrivateShareInViewActivity_13));
				}
			} else { // OTHERS
				menu.add(0, 2, 2,
						getString(R.string.PrivateShareInViewActivity_15));
				menu.add(0, 3, 3,
						getString(R.string.PrivateShareInViewActivity_16));
				menu.add(0, 4, 4,
						getString(R.string.PrivateShareInViewActivity_17));
				menu.add(0, 5, 5,
						getString(R.string.PrivateShareInViewActivity_9));
			}

			// Trash menus get a custom header whose padding is scaled by screen density; at
			// density 2.0, for example, the 10 dp padding becomes 20 px on the left, top and
			// bottom.
			if (source == 4) {
				float density = getResources().getDisplayMetrics().density;
				TextView tv = new TextView(this);
				tv.setBackgroundColor(Color.BLACK);
				tv.setTextColor(Color.WHITE);
				tv.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				tv.setPadding((int) (10.0F * density),
						(int) (10.0F * density), 0, (int) (10.0F * density));
				tv.setTextSize(15.0F);
				tv.setText(getString(R.string.PrivateShareInViewActivity_18));
				menu.setHeaderView(tv);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == R.id.listView) {
			FileBean bean = (FileBean) parent.getAdapter().getItem(position);
			if (bean == null)
				return;

			// For a file, an icon id of -1 from IconUtl opens FileDetailActivity with the
			// adapter's image beans passed in a static field; any other icon id opens
			// FileDownloadActivity.
			if ("File".equals(bean.getType())) {

				int typeId = IconUtl.getIconResId(bean.getSuffix_name());
				if (typeId == -1) {

					FilesListAdapter.imgFileShowBeans = adapter
							.getImageFileBeans();
					Intent intent = new Intent(PrivateShareInViewActivity.this,
							FileDetailActivity.class);
					intent.putExtra("FileBean", bean);
					intent.putExtra("isShareBean", true);
					intent.putExtra("permission", permission);
					startActivityForResult(intent, REQUEST_CODE_FOR_FILEDETAIL);
				} else {
					Intent intent = new Intent(PrivateShareInViewActivity.this,
							FileDownloadActivity.class);
					intent.putExtra("FileBean", bean);
					intent.putExtra("permission", permission);
					startActivity(intent);
				}

			} else if ("Directory".equals(bean.getType())) {
				// While copying or moving, opening a folder that is itself in the clipboard would
				// let it be pasted into itself, so it is refused.
				if ((currentModel == 1 || currentModel == 2)
						&& clipboard != null && clipboard.indexOf(bean) >= 0) {
					ToastUtil.show(this, "Can not move this folder to itself");
					return;
				}

				// In trash (type 4) folders are not entered. Otherwise the current folder is
				// pushed as a temporary bean before navigating, so onBack can restore its id and
				// title.
				if (theStyleParams.getInt("LoadDataType") != 4) {
					String rootDirId = theStyleParams.getString("RootDirId");
					FileBean tmpBean = new FileBean();
					// At the top folder the title comes from "titleName", which initIntentData
					// stored; deeper down it is read back from the title view.
					if (folderstack.isEmpty()) {
						tmpBean.setName(theStyleParams.getString("titleName"));
					} else {
						tmpBean.setName(TextViewUtil.getText(this,
								R.id.txt_Title).toString());
					}

					// RootDirId must be a decimal integer string, or Integer.valueOf throws
					// NumberFormatException.
					tmpBean.setId(Integer.valueOf(rootDirId));
					folderstack.push(tmpBean);
					TextViewUtil.setText(this, R.id.txt_Title, bean.getName());
					theStyleParams.putString("RootDirId",
							String.valueOf(bean.getId()));
					loadFileData(theStyleParams);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_FOR_FILEDETAIL && resultCode == 1) {
			onRefresh(null);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sort spinner callback. While the favourite filter is on, the SortName stays "favorite";
	 * otherwise position 0 selects "name" and any other position "ctime". Spinner reports its
	 * first selection after the adapter is set, and that call gives non-trash sources their first
	 * load, since initData loads only for trash.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if ((parent.getId() == R.id.order_spinner) && (theStyleParams != null)) {
			String orderStr = theOrderArray[position];
			String sortField = theStyleParams.getString("SortName");

			if ("favorite".equals(sortField)) {
				theStyleParams.putString("SortName", "favorite");
			} else if (orderStr.equals(theOrderArray[0])) {
				theStyleParams.putString("SortName", "name");
			} else {
				theStyleParams.putString("SortName", "ctime");
			}

			loadFileData(theStyleParams);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * The position comes from the menu info of the long-pressed row. A null bean still returns
	 * true so the event counts as consumed.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int selectedPosition = ((AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo()).position;
		FileBean bean = adapter.getItem(selectedPosition);
		if (bean == null) {
			return true;
		}
		switch (item.getItemId()) {
		case 0:
			privateShare(new FileBean[] { bean });
			return true;
		case 1:
			publicShare(new FileBean[] { bean });
			// Unlike onCopySelect, a single bean is put into a fresh clipboard without touching
			// select mode.
			return true;
		case 2:
			currentModel = 1;
			clipboard = new ArrayList<FileBean>();
			clipboard.add(bean);
			selectBtn.setVisibility(View.GONE);
			backFlag = false;
			changeBottomMenuIcon(3);
			return true;
		case 3:
			currentModel = 2;
			clipboard = new ArrayList<FileBean>();
			clipboard.add(bean);
			selectBtn.setVisibility(View.GONE);
			backFlag = false;
			changeBottomMenuIcon(4);
			return true;
		case 4:
			renameFile(bean);
			return true;
		case 5:
			deleteFiles(new FileBean[] { bean });
			return true;
		case 6:
			favoriteFiles(new FileBean[] { bean });
			return true;
		case 7:
			unfavoriteFiles(new FileBean[] { bean });
			return true;
		case 8:
			deleteFiles(new FileBean[] { bean });
			return true;
		case 9:
			restoreFiles(new FileBean[] { bean });
			return true;
		}
		return false;
	}

	/**
	 * Sources 0 to 3 get item 0, which opens the upload list; trash (4) gets item 1, which
	 * onOptionsItemSelected leaves to the superclass.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		int source = theStyleParams.getInt("LoadDataType");

		if ((source == 0) || (source == 1) || (source == 3) || (source == 2)) {
			menu.add(0, 0, 0,
					getString(R.string.PrivateShareInViewActivity_20));
		} else if (source == 4) {
			menu.add(0, 1, 0,
					getString(R.string.PrivateShareInViewActivity_21));
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case 0:
			openUploadFileListActivity();
			break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	private void openUploadFileListActivity() {
		Intent intent = new Intent(this, FileUploadActivity.class);
		startActivity(intent);
	}

	/**
	 * Only the numeric ids are passed on, as an int array under "file_ids".
	 */
	private void privateShare(FileBean[] beans) {
		int cnt = beans.length;
		int i = 0;
		int[] fileIds = new int[cnt];
		for (FileBean bean : beans) {
			fileIds[i] = bean.getId();
			i++;
		}

		Intent intent = new Intent(this, PrivateShareOutAddActivity.class);

		intent.putExtra("file_ids", fileIds);
		startActivity(intent);
	}

	/**
	 * ids and fileTypes are built in step, so index i of each describes the same bean.
	 */
	private void publicShare(FileBean[] beans) {
		int cnt = beans.length;
		int i = 0;
		String[] ids = new String[cnt];
		String[] fileTypes = new String[cnt];
		for (FileBean bean : beans) {
			ids[i] = StringUtil.getString(Integer.valueOf(bean.getId()));
			fileTypes[i] = bean.getType();
			i++;
		}

		Intent intent = new Intent(this, PublicShareAddActivity.class);
		intent.putExtra("ids", ids);
		intent.putExtra("fileTypes", fileTypes);
		startActivity(intent);
	}

	/**
	 * An empty target id returns without any message. Success reloads the list, while failure only
	 * shows a toast, leaving the list as it was.
	 */
	private void copyFiles(FileBean[] beans, String dirId) {
		if (TextUtils.isEmpty(dirId)) {
			return;
		}

		int cnt = beans.length;
		int i = 0;
		String[] fileIds = new String[cnt];
		String[] fileTypes = new String[cnt];
		for (FileBean bean : beans) {
			fileIds[i] = String.valueOf(bean.getId());
			fileTypes[i] = bean.getType();
			i++;
		}

		this.fileCtl.copy(fileIds, fileTypes, dirId,
				new FileCtl.ApiRunTaskListener() {
					@Override
					public void onSuccess(String[] fileIds) {
						ToastUtil.show(
								PrivateShareInViewActivity.this
										.getApplicationContext(),
								getString(R.string.PrivateShareInViewActivity_22));
						onRefresh(null);
					}

					@Override
					public void onFail() {
						ToastUtil.show(
								PrivateShareInViewActivity.this
										.getApplicationContext(),
								getString(R.string.PrivateShareInViewActivity_23));
					}
				});
	}

	/**
	 * Same contract as copyFiles, with FileCtl.move in place of copy.
	 */
	private void moveFiles(FileBean[] beans, String dirId) {
		if (TextUtils.isEmpty(dirId)) {
			return;
		}

		int cnt = beans.length;
		int i = 0;
		String[] fileIds = new String[cnt];
		String[] fileTypes = new String[cnt];
		for (FileBean bean : beans) {
			fileIds[i] = String.valueOf(bean.getId());
			fileTypes[i] = bean.getType();
			i++;
		}

		this.fileCtl.move(fileIds, fileTypes, dirId,
				new FileCtl.ApiRunTaskListener() {
					@Override
					public void onSuccess(String[] fileIds) {
						ToastUtil.show(
								PrivateShareInViewActivity.this
										.getApplicationContext(),
								getString(R.string.PrivateShareInViewActivity_24));
						onRefresh(null);
					}

					@Override
					public void onFail() {
						ToastUtil.show(
								PrivateShareInViewActivity.this
										.getApplicationContext(),
								getString(R.string.PrivateShareInViewActivity_25));
					}
				});
	}

	/**
	 * The user edits only the base name and the old extension is added back. For example,
	 * "report.final.pdf" splits at the last dot into "report.final" and ".pdf". ".profile" has its
	 * dot at index 0, which fails the > 0 test, so the whole name is edited and no extension is
	 * added.
	 */
	private void renameFile(final FileBean bean) {
		final View layout = this.getLayoutInflater().inflate(
				R.layout.dialog_input, null);
		final EditText newNameEdit = (EditText) layout.findViewById(R.id.edit);
		final String filename = bean.getName();
		String filenameNoExt = "";
		String ext = "";
		if ((filename.length() > 0) && (filename.lastIndexOf(".") > 0)) {
			filenameNoExt = filename.substring(0, filename.lastIndexOf("."));
			ext = filename.substring(filename.lastIndexOf("."),
					filename.length());
		} else {
			filenameNoExt = filename;
		}
		newNameEdit.setText(filenameNoExt);
		final String s = ext;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.FileReadActivity_33))
				.setMessage(getString(R.string.FileReadActivity_34))
				.setView(layout)
				.setPositiveButton(getString(R.string.FileReadActivity_7),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								String newName = newNameEdit.getText()
										.toString().trim();
								// The 100-character limit applies to the trimmed base name before
								// the extension is appended, so the final name can be longer.
								if ((TextUtils.isEmpty(newName))
										|| (newName.length() > 100)) {
									ToastUtil
											.show(getApplicationContext(),
													getString(R.string.FileReadActivity_37));
								} else {
									newName += s;

									fileCtl.rename(
											String.valueOf(bean.getId()),
											bean.getType(), bean.getName(),
											newName,
											new FileCtl.ApiRunTaskListener() {
												@Override
												public void onSuccess(
														String[] fileIds) {
													ToastUtil
															.show(getApplicationContext(),
																	getString(R.string.FileReadActivity_35));
													onRefresh(null);
												}

												@Override
												public void onFail() {
													ToastUtil
															.show(getApplicationContext(),
																	getString(R.string.FileReadActivity_36));
												}
											});
								}
							}
						})
				.setNegativeButton(
						getString(R.string.layout_cancel_text),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Parallel id and type arrays go to FileCtl.favorite, and success reloads so the favourite
	 * flags shown are current.
	 */
	private void favoriteFiles(FileBean[] beans) {
		int cnt = beans.length;
		int i = 0;
		String[] fileIds = new String[cnt];
		String[] fileTypes = new String[cnt];
		for (FileBean bean : beans) {
			fileIds[i] = String.valueOf(bean.getId());
			fileTypes[i] = bean.getType();
			i++;
		}

		this.fileCtl.favorite(fileIds, fileTypes,
				new FileCtl.ApiRunTaskListener() {
					@Override
					public void onSuccess(String[] fileIds) {
						ToastUtil.show(
								PrivateShareInViewActivity.this
										.getApplicationContext(),
								getString(R.string.PrivateShareInViewActivity_31));
						onRefresh(null);
					}

					@Override
					public void onFail() {
						ToastUtil.show(
								PrivateShareInViewActivity.this
										.getApplicationContext(),
								getString(R.string.PrivateShareInViewActivity_32));
					}
				});
	}

	/**
	 * Same shape as favoriteFiles but calls unfavorite.
	 */
	private void unfavoriteFiles(FileBean[] beans) {
		int cnt = beans.length;
		int i = 0;
		String[] fileIds = new String[cnt];
		String[] fileTypes = new String[cnt];
		for (FileBean bean : beans) {
			fileIds[i] = String.valueOf(bean.getId());
			fileTypes[i] = bean.getType();
			i++;
		}

		this.fileCtl.unfavorite(fileIds, fileTypes,
				new FileCtl.ApiRunTaskListener() {
					@Override
					public void onSuccess(String[] fileIds) {
						ToastUtil.show(
								PrivateShareInViewActivity.this
										.getApplicationContext(),
								getString(R.string.PrivateShareInViewActivity_33));
						onRefresh(null);
					}

					@Override
					public void onFail() {
						ToastUtil.show(
								PrivateShareInViewActivity.this
										.getApplicationContext(),
								getString(R.string.PrivateShareInViewActivity_34));
					}
				});
	}

	/**
	 * Same shape as favoriteFiles, sent to FileCtl.restore.
	 */
	private void restoreFiles(FileBean[] beans) {
		int cnt = beans.length;
		int i = 0;
		String[] fileIds = new String[cnt];
		String[] fileTypes = new String[cnt];
		for (FileBean bean : beans) {
			fileIds[i] = String.valueOf(bean.getId());
			fileTypes[i] = bean.getType();
			i++;
		}

		this.fileCtl.restore(fileIds, fileTypes,
				new FileCtl.ApiRunTaskListener() {
					@Override
					public void onSuccess(String[] fileIds) {
						ToastUtil.show(
								PrivateShareInViewActivity.this
										.getApplicationContext(),
								getString(R.string.PrivateShareInViewActivity_35));
						onRefresh(null);
					}

					@Override
					public void onFail() {
						ToastUtil.show(
								PrivateShareInViewActivity.this
										.getApplicationContext(),
								getString(R.string.PrivateShareInViewActivity_36));
					}
				});
	}

	/**
	 * beans must hold at least one entry because beans[0] is read. Several beans get a generic
	 * title; one bean gets its own name as title and a separate message when it is a directory.
	 * The id arrays are built only when the user confirms.
	 */
	private void deleteFiles(final FileBean[] beans) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (beans.length > 1) {
			builder.setTitle(getString(R.string.PrivateShareInViewActivity_37));
			builder.setMessage(getString(R.string.PrivateShareInViewActivity_38));
		} else {
			builder.setTitle(beans[0].getName());
			if ("Directory".equals(beans[0].getType())) {
				builder.setMessage(getString(R.string.PrivateShareInViewActivity_39));
			} else {
				builder.setMessage(getString(R.string.PrivateShareInViewActivity_38));
			}
		}

		builder.setPositiveButton(
				getString(R.string.PrivateShareInViewActivity_9),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						int cnt = beans.length;
						int i = 0;
						String[] fileIds = new String[cnt];
						String[] fileTypes = new String[cnt];
						for (FileBean bean : beans) {
							fileIds[i] = String.valueOf(bean.getId());
							fileTypes[i] = bean.getType();
							i++;
						}

						fileCtl.delete(fileIds, fileTypes,
								new FileCtl.ApiRunTaskListener() {
									@Override
									public void onSuccess(String[] fileIds) {
										ToastUtil
												.show(PrivateShareInViewActivity.this
														.getApplicationContext(),
														getString(R.string.PrivateShareInViewActivity_40));
										onRefresh(null);
									}

									@Override
									public void onFail() {
										ToastUtil
												.show(PrivateShareInViewActivity.this
														.getApplicationContext(),
														getString(R.string.PrivateShareInViewActivity_41));
									}
								});
					}
				})
				.setNegativeButton(
						getString(R.string.PrivateShareInViewActivity_30),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	private void initIntentData(Intent intent) {
		String activityTitle = intent.getStringExtra("Title");

		// The table-style bundle is used directly as theStyleParams, so the keys written later
		// also land in the intent's bundle.
		loadDataParamsTableStyle = intent
				.getBundleExtra("LoadDataParamsTableStyle");

		if ((TextUtils.isEmpty(activityTitle))
				|| (loadDataParamsTableStyle == null)) {
			finish();
		} else {
			TextViewUtil.setText(this, R.id.txt_Title, activityTitle);
		}

		theStyleParams = loadDataParamsTableStyle;

		// Starts with no data; the list is filled only when onLoadFinished calls swapData.
		adapter = new FilesListAdapter(null, listView, this);

		// A zero colour is fully transparent, so rows get no visible divider.
		listView.setDivider(new ColorDrawable(0));
		listView.setAdapter(adapter);

		int source = theStyleParams.getInt("LoadDataType");
		// Stored so onItemClick can name the top folder when pushing it onto folderstack.
		theStyleParams.putString("titleName", activityTitle);
		// Must follow the assignment above, because changeBottomMenuIcon reads LoadDataType from
		// theStyleParams.
		changeBottomMenuIcon(0);
		changeStyleBtn.setImageResource(R.drawable.style_btn_list);
		adapter.setToItemShowStyle();

		// Sorting applies only outside trash; in trash the spinner is hidden and never gets this
		// activity as listener.
		if (source != 4) {
			theOrderArray = getResources().getStringArray(R.array.orderBy);
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, theOrderArray);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			orderSpinner.setOnItemSelectedListener(this);
			orderSpinner.setAdapter(adapter1);
		} else {
			orderSpinner.setVisibility(View.GONE);
		}

		if (2 == permission) {
			listView.setOnCreateContextMenuListener(this);
		}
	}

	private void initData() {

		// The Handler is made on the thread running onCreate, so FileCtl has that thread's looper
		// for its callbacks.
		fileCtl = new FileCtl(this, new Handler());
		client = ((StoreShareApplication) getApplication()).getClient();

		folderstack = new FileFolderStack<FileBean>();

		// Only trash loads here; the other sources get their first load from the spinner's
		// selection callback.
		if (theStyleParams.getInt("LoadDataType") == 4) {
			loadFileData(loadDataParamsTableStyle);
		}
	}

	private void initView() {

		listView = (IndexableListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Pull-to-refresh is locked, so reloads come only from the refresh button, broadcasts and
		// operation callbacks.
		mPullToRefreshView.lock();
		orderSpinner = (Spinner) findViewById(R.id.order_spinner);
		selectBtn = (TextView) findViewById(R.id.select);
		backbtn = (TextView) findViewById(R.id.backbtn);
		createFolderBtn = (ImageView) findViewById(R.id.img_photos_add);
		uploadFileBtn = (ImageView) findViewById(R.id.img_photo_upload);
		changeStyleBtn = (ImageView) findViewById(R.id.img_photos_showAsGridView);
		changeStyleBtn.setVisibility(View.GONE);
		filterFavoriteBtn = (ImageView) findViewById(R.id.img_photos_favorites);
		refreshBtn = (ImageView) findViewById(R.id.img_photos_refresh);
		filterFavoriteBtn.setVisibility(View.GONE);
		publicShareBtn = (ImageView) findViewById(R.id.public_share);
		copyFileBtn = (ImageView) findViewById(R.id.copy);
		moveFileBtn = (ImageView) findViewById(R.id.move);
		deleteFileBtn = (ImageView) findViewById(R.id.delete);
		pasteFileBtn = (ImageView) findViewById(R.id.paste);
		cancelPasteBtn = (ImageView) findViewById(R.id.cancel_paste);
		moveToBtn = (ImageView) findViewById(R.id.movetohere);
		cancelMoveBtn = (ImageView) findViewById(R.id.cancel_move);
		favoriteBtn = (ImageView) findViewById(R.id.favorite_grid);
		permanentDeleteBtn = (ImageView) findViewById(R.id.permanent_delete);
		restoreBtn = (ImageView) findViewById(R.id.restore);
		noSelectButtonBarLayout = (RelativeLayout) findViewById(R.id.bottom_bar_style_noselect);
		onSelectBottomBarLayout = (LinearLayout) findViewById(R.id.bottom_bar_style_select);

		listAnimationController = AnimationUtils.loadLayoutAnimation(this,
				R.anim.animated_layout_pop);
		listView.setLayoutAnimation(listAnimationController);

		// With permission 1 the select, create-folder and upload controls are disabled and shown
		// with gray icons.
		if (1 == permission) {
			selectBtn.setEnabled(false);
			createFolderBtn.setEnabled(false);
			uploadFileBtn.setEnabled(false);
			refreshBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.fresh_black));
			uploadFileBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.upload_gray_disable));
			createFolderBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.add_gray_disable));
		} else if (2 == permission) {

		}

		// The empty-state tip scrolls, so long messages stay readable.
		searchTip = (TextView) findViewById(R.id.search_tip);
		searchTip.setTextColor(Color.parseColor("#333333"));
		searchTip.setTextSize(21);
		searchTip.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	/**
	 * Replaces the field with the given bundle so later handlers edit what was just loaded. The
	 * first call creates the loader; later calls restart it so FilesLoader runs again with the new
	 * arguments.
	 */
	private void loadFileData(Bundle theStyleParams) {
		this.theStyleParams = theStyleParams;
		if (this.fileDataLoader != null) {
			getSupportLoaderManager().restartLoader(LOADER_FILEDATA_FLAG, theStyleParams, this);
		} else {
			this.fileDataLoader = getSupportLoaderManager().initLoader(LOADER_FILEDATA_FLAG,
					theStyleParams, this);
		}
	}

	@Override
	public Loader<List<GroupBean>> onCreateLoader(int flag, Bundle bundles) {

		Loader<List<GroupBean>> loader = null;

		// The blocking progress dialog is shown each time a loader is created, and onLoadFinished
		// hides it. Any other id yields a null loader.
		if (flag == LOADER_FILEDATA_FLAG) {
			showWaittingDialog();
			loader = new FilesLoader(this, bundles);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<GroupBean>> loader,
			List<GroupBean> rootGroup) {
		hideWaittingDialog();
		int source = theStyleParams.getInt("LoadDataType");
		// A null or empty result hides the list and shows a message chosen by LoadDataType: the
		// search text for 5, and resource tips for 0 and 1, 3, 2 and 4.
		if ((rootGroup == null) || (rootGroup.size() == 0)) {

			searchTip.setVisibility(View.VISIBLE);

			mPullToRefreshView.setVisibility(View.GONE);

			listView.setVisibility(View.GONE);

			selectBtn.setEnabled(false);

			if (source == 5) {
				String searchFileName = theStyleParams
						.getString("SearchFileName");
				searchTip.setText("No results mactching " + '"' + searchFileName
						+ '"');
			} else if ((source == 0) || (source == 1)) {
				searchTip.setText(Html.fromHtml(getResources().getString(
						R.string.nofiles_tip)));
			} else if (source == 3) {
				searchTip.setText(Html.fromHtml(getResources().getString(
						R.string.nodoc_tip)));
			} else if (source == 2) {
				searchTip.setText(Html.fromHtml(getResources().getString(
						R.string.nomedia_tip)));
			} else if (source == 4) {
				searchTip.setText(Html.fromHtml(getResources().getString(
						R.string.notrash_tip)));
			}
		} else {
			searchTip.setVisibility(View.GONE);
			selectBtn.setEnabled(1 != permission);
			listView.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			adapter.swapData(rootGroup);
			// Fast scroll by index is kept only for a name-sorted list in show style 0 outside
			// trash; trash, show style 1, and the "ctime" or "favorite" sorts turn it off.
			if ((source == 4)
					|| (adapter.getTheShowStyle() == 1)
					|| ("ctime".equals(theStyleParams.getString("SortName")))
					|| ("favorite".equals(theStyleParams.getString("SortName")))) {

				listView.setFastScrollEnabled(false);
			} else {
				listView.setFastScrollEnabled(true);
			}

		}
	}

	@Override
	public void onLoaderReset(Loader<List<GroupBean>> loader) {
	}

	/**
	 * Assumes showWaittingDialog already created the dialog, which holds because onCreateLoader
	 * runs before any onLoadFinished.
	 */
	private void hideWaittingDialog() {
		this.progressDialog.dismiss();
	}

	/**
	 * Built lazily once and reused for every later load; setCancelable(false) keeps it from being
	 * dismissed by back while loading.
	 */
	private void showWaittingDialog() {
		if (this.progressDialog == null) {
			this.progressDialog = ProgressDialogUtil.initDialog(this,
					this.getResources().getString(R.string.progressTips));
			this.progressDialog
					.setMessage(getString(R.string.PrivateShareInViewActivity_42));
			this.progressDialog.setCancelable(false);
			this.progressDialog.setIndeterminate(true);
		}
		this.progressDialog.show();
	}

	/**
	 * Bar states: 0 applies the permission-1 gating at start; 1 and 6 are the idle bars for show
	 * style 0 and the other style; 2 and 5 are the selection bars; 3 is paste and 4 is move-here.
	 * Within states 1, 2 and 6 the LoadDataType picks which buttons appear, for example restore
	 * and permanent delete only in trash (4).
	 */
	private void changeBottomMenuIcon(int Type) {
		int source = theStyleParams.getInt("LoadDataType");
		switch (Type) {
		case 0:
			if (1 == permission) {
				createFolderBtn.setEnabled(false);
				uploadFileBtn.setEnabled(false);
				selectBtn.setEnabled(false);
			}
			break;
		case 1:
			noSelectButtonBarLayout.setVisibility(View.VISIBLE);
			onSelectBottomBarLayout.setVisibility(View.GONE);
			if (source == 5) {
				createFolderBtn.setVisibility(View.GONE);
				uploadFileBtn.setVisibility(View.GONE);
				refreshBtn.setVisibility(View.VISIBLE);
				selectBtn.setVisibility(View.GONE);
			} else if (source == 4) {
				createFolderBtn.setVisibility(View.GONE);
				uploadFileBtn.setVisibility(View.GONE);
				refreshBtn.setVisibility(View.VISIBLE);
				selectBtn.setVisibility(View.VISIBLE);
			} else if ((source == 3) || (source == 2)) {
				createFolderBtn.setVisibility(View.GONE);
				uploadFileBtn.setVisibility(View.GONE);
				refreshBtn.setVisibility(View.VISIBLE);
				selectBtn.setVisibility(View.VISIBLE);
			} else {
				createFolderBtn.setVisibility(View.VISIBLE);
				uploadFileBtn.setVisibility(View.VISIBLE);
				refreshBtn.setVisibility(View.VISIBLE);
				selectBtn.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (source == 4) {
				noSelectButtonBarLayout.setVisibility(View.GONE);
				onSelectBottomBarLayout.setVisibility(View.VISIBLE);
				publicShareBtn.setVisibility(View.VISIBLE);
				copyFileBtn.setVisibility(View.GONE);
				moveFileBtn.setVisibility(View.GONE);
				deleteFileBtn.setVisibility(View.GONE);
				pasteFileBtn.setVisibility(View.GONE);
				cancelPasteBtn.setVisibility(View.GONE);
				moveToBtn.setVisibility(View.GONE);
				cancelMoveBtn.setVisibility(View.GONE);
				favoriteBtn.setVisibility(View.GONE);
				permanentDeleteBtn.setVisibility(View.VISIBLE);
				restoreBtn.setVisibility(View.VISIBLE);
			} else {
				noSelectButtonBarLayout.setVisibility(View.GONE);
				onSelectBottomBarLayout.setVisibility(View.VISIBLE);
				publicShareBtn.setVisibility(View.GONE);
				copyFileBtn.setVisibility(View.VISIBLE);
				moveFileBtn.setVisibility(View.VISIBLE);
				deleteFileBtn.setVisibility(View.VISIBLE);
				pasteFileBtn.setVisibility(View.GONE);
				cancelPasteBtn.setVisibility(View.GONE);
				moveToBtn.setVisibility(View.GONE);
				cancelMoveBtn.setVisibility(View.GONE);
				favoriteBtn.setVisibility(View.GONE);
				permanentDeleteBtn.setVisibility(View.GONE);
				restoreBtn.setVisibility(View.GONE);
			}
			break;
		case 3:
			noSelectButtonBarLayout.setVisibility(View.GONE);
			onSelectBottomBarLayout.setVisibility(View.VISIBLE);
			publicShareBtn.setVisibility(View.GONE);
			copyFileBtn.setVisibility(View.GONE);
			moveFileBtn.setVisibility(View.GONE);
			deleteFileBtn.setVisibility(View.GONE);
			favoriteBtn.setVisibility(View.GONE);
			pasteFileBtn.setVisibility(View.VISIBLE);
			cancelPasteBtn.setVisibility(View.VISIBLE);
			moveToBtn.setVisibility(View.GONE);
			cancelMoveBtn.setVisibility(View.GONE);
			permanentDeleteBtn.setVisibility(View.GONE);
			restoreBtn.setVisibility(View.GONE);
			break;
		case 4:
			noSelectButtonBarLayout.setVisibility(View.GONE);
			onSelectBottomBarLayout.setVisibility(View.VISIBLE);
			publicShareBtn.setVisibility(View.GONE);
			copyFileBtn.setVisibility(View.GONE);
			moveFileBtn.setVisibility(View.GONE);
			deleteFileBtn.setVisibility(View.GONE);
			pasteFileBtn.setVisibility(View.GONE);
			cancelPasteBtn.setVisibility(View.GONE);
			moveToBtn.setVisibility(View.VISIBLE);
			cancelMoveBtn.setVisibility(View.VISIBLE);
			favoriteBtn.setVisibility(View.GONE);
			permanentDeleteBtn.setVisibility(View.GONE);
			restoreBtn.setVisibility(View.GONE);
			break;
		case 5:
			noSelectButtonBarLayout.setVisibility(View.GONE);
			onSelectBottomBarLayout.setVisibility(View.VISIBLE);
			publicShareBtn.setVisibility(View.VISIBLE);
			copyFileBtn.setVisibility(View.GONE);
			moveFileBtn.setVisibility(View.GONE);
			deleteFileBtn.setVisibility(View.VISIBLE);
			pasteFileBtn.setVisibility(View.GONE);
			cancelPasteBtn.setVisibility(View.GONE);
			moveToBtn.setVisibility(View.GONE);
			cancelMoveBtn.setVisibility(View.GONE);
			favoriteBtn.setVisibility(View.VISIBLE);
			permanentDeleteBtn.setVisibility(View.GONE);
			restoreBtn.setVisibility(View.GONE);
			break;
		case 6:
			noSelectButtonBarLayout.setVisibility(View.VISIBLE);
			onSelectBottomBarLayout.setVisibility(View.GONE);
			if (source == 5) {
				createFolderBtn.setVisibility(View.GONE);
				uploadFileBtn.setVisibility(View.GONE);
				refreshBtn.setVisibility(View.VISIBLE);
			} else if (source == 4) {
				createFolderBtn.setVisibility(View.GONE);
				uploadFileBtn.setVisibility(View.GONE);
				refreshBtn.setVisibility(View.VISIBLE);
			} else {
				createFolderBtn.setVisibility(View.GONE);
				uploadFileBtn.setVisibility(View.VISIBLE);
				refreshBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reloads the list whenever an UPLOADFILECOMPLETE broadcast arrives while the activity is
	 * registered.
	 */
	private class UploadFileReceiver extends BroadcastReceiver {
		public UploadFileReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh(null);
		}
	}
}
