/*
 * Lets the user pick a destination folder for content shared into the app, then hands the path off
 * for upload. onCreate reads a shared image's file path from the incoming intent, may launch
 * LaunchActivity, and loads the root folder through FilesLoader using a Bundle of parameters. That
 * Bundle is kept as theStyleParams and changed in place by paging, folder navigation and back,
 * each of which passes it again to loadFileData to restart the loader. Opening a folder pushes the
 * current one onto folderstack so onBack can return to it, and onComplete broadcasts the chosen
 * folder id with the path before closing.
 */
package com.lannotro.storeshare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lannotro.storeshare.activity.adapter.FilesListAdapter;
import com.lannotro.storeshare.datamodel.FileBean;
import com.lannotro.storeshare.datamodel.GroupBean;
import com.lannotro.storeshare.datamodel.RootFolderBean;
import com.lannotro.storeshare.loader.FilesLoader;
import com.lannotro.storeshare.util.FileFolderStack;
import com.lannotro.storeshare.util.ProgressDialogUtil;
import com.lannotro.storeshare.view.IndexableListView;
import com.lannotro.storeshare.view.PullToRefreshView;
import com.landatro.android.util.PreferencesUtil;
import com.landatro.android.util.TextViewUtil;

import java.util.List;

import sg.com.velnelio.mystorage.android.R;

public class ShareInterfaceActivity extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<List<GroupBean>>,
		AdapterView.OnItemClickListener {
	private static final int LOADER_FILEDATA_FLAG = 10000;
	private Loader<List<GroupBean>> fileDataLoader;
	
	private IndexableListView lst;
	private FilesListAdapter adapter;
	private LayoutAnimationController listAnimationController;
	private FileFolderStack<FileBean> folderstack;

	private ProgressDialog progressDialog;
	private PullToRefreshView mPullToRefreshView;

	/**
	 * Filled from the shared image's "_data" column or from the "_dataPath" extra; onComplete
	 * sends it for upload.
	 */
	private String _dataPath = "";
	/**
	 * The parameter Bundle of the most recent load, shared and changed in place by the paging,
	 * navigation and back handlers.
	 */
	private Bundle theStyleParams;
	/**
	 * Read from resources in onCreate; it is the step for both paging directions.
	 */
	private int pageSize = -1;
	private boolean needLoad = true;
	/**
	 * Offset of the current page, reset to 0 whenever the folder changes.
	 */
	private int first = 0;
	private LinearLayout no_context_view;
	
	private PullToRefreshView.OnHeaderRefreshListener onHeaderRefreshListener = new PullToRefreshView.OnHeaderRefreshListener() {
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Steps back a page; with pageSize 20, an offset of 40 loads from 20, 10 is clamped to
			// 0 and loads, and 0 drops to -20, which hits the early return without loading.
			first = first - pageSize;
			if (first < 0) {
				if (first <= -pageSize) {
					first = 0;
					// The completion is posted after a short delay rather than called directly, so
					// the refresh header is closed from a later pass of the message loop.
					mPullToRefreshView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshView.onHeaderRefreshComplete();
						}
					}, 10);
					return;
				}
				first = 0;
			}
			theStyleParams.putInt("offset", first);
			theStyleParams.putInt("length", pageSize);

			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshView.onHeaderRefreshComplete();
				}
			}, 10);

			loadFileData(theStyleParams);
		}
	};
	
	
	private PullToRefreshView.OnFooterRefreshListener onFooterRefreshListener = new PullToRefreshView.OnFooterRefreshListener() {
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// When needLoad is false the footer only closes without loading; otherwise the offset
			// advances by one page and the next page is requested.
			if (!needLoad) {
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}, 1000);
				needLoad = false;
			} else {
				// With pageSize 20 an offset of 0 becomes 20, and the same Bundle is reused with
				// only offset and length replaced.
				first += pageSize;
				theStyleParams.putInt("offset", first);
				theStyleParams.putInt("length", pageSize);
				
				mPullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}, 1000);
	
				loadFileData(theStyleParams);
			}
		}
	};
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Runs before the "_dataPath" extra is read, so that extra, when present, replaces the
		// path found in a shared image.
		loadShareFile();
		_dataPath = getIntent().hasExtra("_dataPath") ? getIntent().getStringExtra("_dataPath") : _dataPath;
		boolean flag = getIntent().getBooleanExtra("type", false);
		// Unless the intent carries a true "type" extra, LaunchActivity is started as well, given
		// the "isOutShare" flag and the current path.
		if(!flag){
			startActivity(new Intent(this, LaunchActivity.class).putExtra("isOutShare",true).putExtra("_dataPath",_dataPath));
		}
		setContentView(R.layout.share_interface);
		//Title
		TextViewUtil.setText(this, R.id.txt_Title, "All Files");
		// pageSize must be set before any paging event, since both refresh listeners add or
		// subtract it.
		pageSize = getResources().getInteger(R.integer.page_size);
		initLst();
		
		String rootDirId = RootFolderBean.getInstance().getRootDirId();
		// Falls back to the "homedir" preference when RootFolderBean has no root id.
		if(TextUtils.isEmpty(rootDirId)) {
			rootDirId = PreferencesUtil
					.getString(this, "homedir");
		}

		Bundle bundle = new Bundle();
		bundle.putString("RootDirId", rootDirId);
		bundle.putString("SortName", "name");
		bundle.putInt("LoadDataType", 0);
		// The first load carries no offset or length, only the root id, sort field and
		// LoadDataType 0.
		loadFileData(bundle);

	}

	private void initLst() {

		no_context_view=(LinearLayout)findViewById(R.id.no_context_view);
		lst = (IndexableListView) findViewById(R.id.listView);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(onHeaderRefreshListener);	
		mPullToRefreshView.setOnFooterRefreshListener(onFooterRefreshListener);
		
		folderstack = new FileFolderStack<FileBean>();
		lst.setDivider(new ColorDrawable(0));
		// The adapter starts with no data; onLoadFinished supplies each list through swapData.
		adapter = new FilesListAdapter(null, lst, this);
		adapter.setToItemShowStyle();
		lst.setDivider(new ColorDrawable(0));
		lst.setAdapter(adapter);
		lst.setOnItemClickListener(this);
		listAnimationController = AnimationUtils.loadLayoutAnimation(this,
				R.anim.animated_layout_pop);
	}

	private void loadShareFile(){
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// Only single text, single image and multiple image shares are routed; other actions or a
		// missing MIME type leave the intent unread.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
		    if ("text/plain".equals(type)) {
		        handleSendText(intent); // Handle text being sent
		    } else if (type.startsWith("image/")) {
		        handleSendImage(intent); // Handle single image being sent
		    }
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
		    if (type.startsWith("image/")) {
		        handleSendMultipleImages(intent); // Handle multiple images being sent
		    }
		}
	}
	
	private void handleSendText(Intent intent) {
	    intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	private void handleSendImage(Intent intent) {
	    Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    if (imageUri != null) {
	    	System.out.println("imageUri="+imageUri);
	    	// The shared URI is queried for its "_data" column to get a file path; when that
	    	// column is absent _dataPath keeps its earlier value.
	    	Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
	    	if(cursor != null && cursor.moveToFirst()){
	    		int columnIndex = cursor.getColumnIndex("_data");
	    		if (columnIndex >= 0) {
	    			_dataPath = cursor.getString(columnIndex);
	    		}
	    		
	    		String [] columnNames = cursor.getColumnNames();
	    		System.out.println("----------");
	    		for(String name : columnNames){
	    			System.out.println("name:"+name+" value:"+cursor.getString(cursor.getColumnIndex(name)));
	    		}
	    		System.out.println("----------");
	    	}
	    	// Closed whether or not a row was found, so the cursor is released on every path
	    	// through the method.
	    	if (cursor != null) {
	    		cursor.close();
	    	}
	    }
	}

	private void handleSendMultipleImages(Intent intent) {
	    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}
	private void hideWaittingDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showWaittingDialog() {
		// The dialog is built once and reused, and it cannot be cancelled so the user waits for
		// the load.
		if (progressDialog == null) {
			progressDialog = ProgressDialogUtil.initDialog(this);
			progressDialog.setMessage(getString(R.string.FileReadActivity_54));
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
		}
		progressDialog.show();
	}
	
	private void loadFileData(Bundle bundle) {
		// The Bundle is stored before the load so later handlers can change it and pass it back
		// in.
		theStyleParams = bundle;
		// The first call creates the loader with initLoader; later calls use restartLoader so new
		// parameters replace the old ones.
		if (fileDataLoader != null) {
			getSupportLoaderManager().restartLoader(LOADER_FILEDATA_FLAG,
					bundle, this);
		} else {
			fileDataLoader = getSupportLoaderManager().initLoader(
					LOADER_FILEDATA_FLAG, bundle, this);
		}
	}
		
	@Override
	public Loader<List<GroupBean>> onCreateLoader(int loaderId, Bundle bundle) {
		// Shown for each new loader; onLoadFinished hides it again.
		showWaittingDialog();
		return new FilesLoader(this, bundle);
	}

	@Override
	public void onLoadFinished(Loader<List<GroupBean>> loader,
			List<GroupBean> list) {
		hideWaittingDialog();
		// A null or empty list hides the pull-to-refresh list and shows the empty view with the
		// "no file" title.
		if (list == null || list.size() == 0) {
			mPullToRefreshView.setVisibility(View.GONE);
			no_context_view.setVisibility(View.VISIBLE);
			TextViewUtil.setText(ShareInterfaceActivity.this, R.id.no_context_title, getString(R.string.no_file_title));
		}else{
			mPullToRefreshView.setVisibility(View.VISIBLE);
			no_context_view.setVisibility(View.GONE);
		}
		adapter.swapData(list);
	}

	@Override
	public void onLoaderReset(Loader<List<GroupBean>> loader) {

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		int id = parent.getId();
		if (id == R.id.listView) {
			FileBean bean = (FileBean) parent.getAdapter().getItem(position);
			String filetype = bean.getType();
			// Only directories open, and not while LoadDataType is 4; any other tap does nothing.
			if ("Directory".equals(filetype) && theStyleParams.getInt("LoadDataType") != 4) {
				//reset
				first = 0;
				String currentDirId = theStyleParams.getString("RootDirId");
				FileBean tmpBean = new FileBean();
				// The pushed entry keeps the folder being left: its title is the root label if the
				// stack is empty, or the current title, and its id is parsed from the RootDirId
				// string as an integer.
				if (folderstack.isEmpty()) {
					tmpBean.setName(getString(R.string.FileReadActivity_24));
				} else {
					tmpBean.setName(TextViewUtil.getText(this, R.id.txt_Title).toString());
				}
				tmpBean.setId(Integer.valueOf(currentDirId));
				folderstack.push(tmpBean);

				TextViewUtil.setText(this, R.id.txt_Title, bean.getName());
				// The tapped folder's id becomes the new root and the offset returns to 0 before
				// reloading.
				theStyleParams.putString("RootDirId", String.valueOf(bean.getId()));
				theStyleParams.putInt("offset", first);
				loadFileData(theStyleParams);
			}
		}
		
	}


	/**
	 * Local files to upload
	 * desFolderId Destination folders
	 * paths Path file
	 */
	private void uploadLocalFile(String desFolderId, String[] paths) {
		// The upload itself is left to whatever receiver handles this broadcast action; the extras
		// carry the folder id and the list of paths.
		Intent i = new Intent("com.lannotro.storeshare.UPLOADFILE");
		i.putExtra("FolderId", desFolderId);
		i.putExtra("Paths", paths);
		sendBroadcast(i);
	}



	
	public void onComplete(View view){
		// Uploads into the folder shown now, taken from the latest load parameters, and sends only
		// _dataPath.
		String desFolderId = theStyleParams.getString("RootDirId");
		uploadLocalFile(desFolderId, new String[]{_dataPath});
		finish();
	}
	
	public void onCancel(View view){
		finish();
	}



	public void onBack(View view) {
		// Pops to the previous folder while the stack has entries, restoring its title and id and
		// loading its first page; with an empty stack the screen closes.
		if (adapter != null && !folderstack.isEmpty()) {

			FileBean bean = folderstack.pop();

			TextViewUtil.setText(this, R.id.txt_Title, bean.getName());
			String id = String.valueOf(bean.getId());
			theStyleParams.putString("RootDirId", id);

			first = 0;
			theStyleParams.putInt("offset", first);// For paging load offset
			theStyleParams.putInt("length", pageSize);
			loadFileData(theStyleParams);
			
		} else {
			finish();
		}
	}

    @Override
    protected void onDestroy() {
        // Stops the loader and then destroys it by id, so no result arrives after the screen is
        // gone.
        if (fileDataLoader != null) {
            fileDataLoader.stopLoading();
            fileDataLoader=null;
        }
        getSupportLoaderManager().destroyLoader(LOADER_FILEDATA_FLAG);
        super.onDestroy();
    }
}
