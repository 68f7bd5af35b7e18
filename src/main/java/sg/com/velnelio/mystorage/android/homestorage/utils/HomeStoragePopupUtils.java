/*
 * Builds the pop-up menus for the home storage screens and carries out the operation the user
 * picks from them. Each showPopup overload stores the data it gets (file, parent folder, sort
 * state, server ids) in instance fields, builds a list of PopupItem rows and shows them in a
 * PopupArrowWindow anchored to the tapped view. A tapped row runs a Runnable from a map keyed by
 * the row's string resource id, and that Runnable closes the pop-up and then reads the stored
 * fields. Operations either send a broadcast for the host screen, start an activity, or send a
 * POST request whose outcome is reported by toast and, for rename, create folder and delete, by a
 * result broadcast. The fields hold only the most recent showPopup call, so an action works on
 * whatever the last overload stored.
 */
package sg.com.velnelio.mystorage.android.homestorage.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.component.PopupItem;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.view.PopupArrowWindow;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFileDownloadActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFileUploadActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFilesListActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageUploadActivity;
import sg.com.velnelio.mystorage.android.homestorage.commons.URLEncoderUtil;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderPostResponseTask;

/**
 * One instance serves one Activity and keeps the state of the last menu it showed. Operations
 * triggered from a menu depend on the matching showPopup overload having filled the fields they
 * read. An operation that shows a progress bar needs an overload that stores one.
 */
public class HomeStoragePopupUtils {

	private static String TAG = "HomeStoragePopupUtils";

	/**
	 * Activity used to inflate dialogs, read resources and screen metrics, send broadcasts, start
	 * activities and set transition animations.
	 */
	private Activity context;

	private LayoutInflater inflater;

	/**
	 * The window currently on screen, or null once dismissPopupWindow has closed it. Each
	 * showPopup call replaces it with the window returned by show().
	 */
	private PopupWindow mPopupWindow = null;

	/**
	 * Maps each menu row's label to its action. The keys are boxed int string resource ids, so a
	 * row is only given an action when its label came from a resource id, not from free text.
	 */
	private HashMap<Object, Runnable> mActionMap;

	/**
	 * The request URLs are built once per instance from APIConstants.SERVERS_URL and a fixed path.
	 * Each request then adds its own query parameters with HomeStorageUtils.appendUrl.
	 */
	private String mUrlToGreateFolder = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/folder/add");

	private String mUrlToFileRename = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/file/rename");

	private String mUrlToFileDelete = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/files/delete");

    private String mUrlToCopyFilesFromHomeToCloud = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/files/copy/cloud");

	/**
	 * Credentials passed to every POST task. They are read through the AES256SharedPreferences
	 * wrapper, and only by the first and third constructors.
	 */
	private String mUserToken, mUserAgent;

	/**
	 * Server identifiers for the storage being browsed. mRgId goes with every request, and the
	 * other two are forwarded when opening a folder or an upload screen.
	 */
	private String mRgId, mDmsServer, mFileServer;

	/**
	 * Folder the user is in when the upload, create folder and select menu opens. It becomes
	 * parent_id for a new folder and current_directory_id for the file upload screen.
	 */
	private long mParentFileId = 0;

	/**
	 * Target of rename, move, copy, delete, copy to cloud and the trash actions. Both the trash
	 * overload and the file overloads write it.
	 */
	private long mFileId = 0;

	/**
	 * Metadata of the selected file, set by the file overload and passed as extras to the download
	 * screen.
	 */
	private String mFileName, mFilePath, mFileExtension, mFileModifiedTime;

	private long mFileSize;

	/**
	 * Zero selects the short four-item menu and makes rename edit the full name. Any other value
	 * adds download and copy to cloud and makes rename edit only the prefix.
	 */
	private int mFileType = 0;

	/**
	 * Parent folder id and path of the selected item, set by the overload that takes parent_id and
	 * parent_path. Used only to open that folder from the go-to action.
	 */
	private long mParentId = 0;

	private String mParentPath;

	/**
	 * Progress bar shown while a request runs and hidden in every branch of its response handler.
	 */
	private ProgressBar mProgressBar;

	/**
	 * True after the first constructor and false after the other two. When false, the go-to action
	 * adds the server ids to the folder screen's extras.
	 */
	private Boolean isFromMyRG = false;

	/**
	 * Sort-source value from the file name / most recent sort menu, echoed back as status_from in
	 * its broadcast.
	 */
	private int statusFrom = 0;

	/**
	 * Set by the menu-button overload so that the next upload opens the upload screen for the
	 * given server. It is cleared after that launch and stays set until an upload runs.
	 */
	private Boolean mUploadFromDMS = false;

	/**
	 * Selection mode from the menu-button overload. Values 0 to 3 pick one of four selection
	 * broadcasts in onOperationSelect, and -1 or any other value picks the generic one.
	 */
	private int flag = -1;

	/**
	 * Loads the user's token and agent and the rg_id stored in default shared preferences. It
	 * marks the instance as working on the user's own storage.
	 */
	public HomeStoragePopupUtils(Activity context, LayoutInflater inflater) {
		isFromMyRG = true;
		mActionMap = new HashMap<Object, Runnable>();
		this.context = context;
		this.inflater = inflater;

		initActionMap();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Token and agent go through the AES256SharedPreferences wrapper. rg_id below is read
		// straight from the plain preferences.
		mUserToken = new AES256SharedPreferences(sp).getString("user_token", null);
		mUserAgent = new AES256SharedPreferences(sp).getString("user_agent", null);
		// Null if the preference was never written. Requests then carry a null id.
		mRgId = sp.getString("rg_id", null);
	}

	/**
	 * Builds the action map only and loads no credentials or ids. Token and agent stay null, and
	 * mRgId stays null unless the menu-button overload sets it.
	 */
	public HomeStoragePopupUtils(Activity context, LayoutInflater inflater, int mode) {
		mActionMap = new HashMap<Object, Runnable>();
		this.context = context;
		this.inflater = inflater;

		initActionMap();
	}

	/**
	 * Uses the credentials from preferences but takes the storage id and both servers from the
	 * caller. The go-to action forwards those servers.
	 */
	public HomeStoragePopupUtils(Activity context, LayoutInflater inflater, String rgId, String dmsServer, String fileServer) {
		isFromMyRG = false;
		mActionMap = new HashMap<Object, Runnable>();
		this.context = context;
		this.inflater = inflater;

		initActionMap();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		mUserToken = new AES256SharedPreferences(sp).getString("user_token", null);
		mUserAgent = new AES256SharedPreferences(sp).getString("user_agent", null);
		mRgId = rgId;
		mDmsServer = dmsServer;
		mFileServer = fileServer;
	}

	/**
	 * Registers one Runnable per menu label. Each Runnable dismisses the pop-up before running its
	 * operation, so any dialog or activity it opens appears with the menu already gone.
	 */
	private void initActionMap() {
        mActionMap.put(R.string.hs_operation_rename, new Runnable() {

            @Override
            public void run() {
                dismissPopupWindow();
				onOperationRename();
            }
        });

		mActionMap.put(R.string.hs_operation_copy_to_cloud, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationCopyToCloud();
			}
		});

        mActionMap.put(R.string.hs_operation_move, new Runnable() {

            @Override
            public void run() {
                dismissPopupWindow();
				onOperationMove();
            }
        });

        mActionMap.put(R.string.hs_operation_copy, new Runnable() {

            @Override
            public void run() {
                dismissPopupWindow();
				onOperationCopy();
            }
        });

        mActionMap.put(R.string.hs_operation_download, new Runnable() {

            @Override
            public void run() {
                dismissPopupWindow();
				onOperationDownload();
            }
        });

        mActionMap.put(R.string.hs_operation_delete, new Runnable() {

            @Override
            public void run() {
                dismissPopupWindow();
				onOperationDelete();
            }
        });

		mActionMap.put(R.string.hs_operation_upload, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationUpload();
			}
		});

        mActionMap.put(R.string.hs_operation_create_folder, new Runnable() {

            @Override
            public void run() {
                dismissPopupWindow();
				onOperationCreateFolder();
            }
        });

		mActionMap.put(R.string.hs_operation_select, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationSelect();
			}
		});


        mActionMap.put(R.string.hs_operation_sort_by_file_name, new Runnable() {

            @Override
            public void run() {
                dismissPopupWindow();
				onOperationSortByFileName();
            }
        });

        mActionMap.put(R.string.hs_operation_sort_by_most_recent, new Runnable() {

            @Override
            public void run() {
                dismissPopupWindow();
				onOperationSortByMostRecent();
            }
        });

		mActionMap.put(R.string.hs_operation_goto, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationGoto();
			}
		});

		mActionMap.put(R.string.hs_operation_upload_queue, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationUploadQueue();
			}
		});

		mActionMap.put(R.string.hs_operation_download_queue, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationDownloadQueue();
			}
		});

		mActionMap.put(R.string.hs_operation_sort_by_artist_asc, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationSortByArtistAsc();
			}
		});

		mActionMap.put(R.string.hs_operation_sort_by_artist_desc, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationSortByArtistDesc();
			}
		});

		mActionMap.put(R.string.hs_operation_sort_by_name_asc, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationSortByNameAsc();
			}
		});

		mActionMap.put(R.string.hs_operation_sort_by_name_desc, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationSortByNameDesc();
			}
		});

		mActionMap.put(R.string.hs_operation_sort_by_date_asc, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationSortByDateAsc();
			}
		});

		mActionMap.put(R.string.hs_operation_sort_by_date_desc, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationSortByDateDesc();
			}
		});

        // The trash menu uses the general operation_delete and operation_restore labels, which are
        // separate keys from hs_operation_delete. Tapping trash delete therefore broadcasts
        // instead of showing the confirmation dialog.
        mActionMap.put(R.string.operation_delete, new Runnable() {

			@Override
			public void run() {
                dismissPopupWindow();
				onOperationDeleteTrashFile();
			}
		});

        mActionMap.put(R.string.operation_restore, new Runnable() {

			@Override
			public void run() {
				dismissPopupWindow();
				onOperationRestoreTrashFile();
			}
		});

	}

    /**
     * Menu for a trashed item with delete and restore rows. The id is kept in mFileId for the two
     * trash broadcasts.
     */
    public void showPopup(View the_anchor, long trashId) {
        mFileId = trashId;

        LinearLayout view_content = (LinearLayout) inflater.inflate(R.layout.popup_window, null);

        List<PopupItem> popup_items = null;

        // The list is built here with two fixed entries, so the empty check below never returns in
        // this overload.
        int size_trash = 2;
        popup_items = new ArrayList<PopupItem>(size_trash);
        popup_items.add(new PopupItem(R.string.operation_delete, R.drawable.trash, null));
        popup_items.add(new PopupItem(R.string.operation_restore, R.drawable.trash_restore, null));

        final int SIZE = popup_items.size();

        if(SIZE <= 0) {

            return;
        }

        // Rows are added as top row, separator, each middle row followed by a separator, then
        // bottom row. For example, four items give seven children: top, sep, item, sep, item, sep,
        // bottom. A single item gets the single-row background instead.
        if(SIZE != 1) {

            View first_content = generatePopupItem(popup_items.get(0));
            first_content.setBackgroundResource(R.drawable.popup_top_item_bg);
            view_content.addView(first_content);
            view_content.addView(inflater.inflate(R.layout.view_separator, null));
            // Starts at 1 and stops before SIZE - 1 because the first and last rows were handled
            // with their own backgrounds. With two items the loop body never runs.
            for(int i = 1; i < SIZE - 1; i++) {

                View sparator = inflater.inflate(R.layout.view_separator, null);
                view_content.addView(generatePopupItem(popup_items.get(i)));
                view_content.addView(sparator);
            }
            View last_content = generatePopupItem(popup_items.get(SIZE-1));
            last_content.setBackgroundResource(R.drawable.popup_bottom_item_bg);
            view_content.addView(last_content);
        }
        else {

            View only_content = generatePopupItem(popup_items.get(0));
            only_content.setBackgroundResource(R.drawable.popup_single_item_bg);
            view_content.addView(only_content);
        }

        int[] location = new int[2];
        the_anchor.getLocationOnScreen(location);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float arrow_width = res.getDimension(R.dimen.one_dp);
        float main_title_height = res.getDimension(R.dimen.main_title_height);
        float bottom_bar_height = res.getDimension(R.dimen.bottom_bar_height);
        Rect frame = new Rect();
        // The top of the visible display frame is the status bar height. Added to the title bar
        // height and the one_dp dimension, it gives the vertical bound passed to the pop-up. For
        // example, 48 + 24 + 1 gives 73 pixels.
        context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // The window returned by show() is stored so that a later action or navigation tap can
        // close it.
        mPopupWindow = new PopupArrowWindow(context,
                view_content,
                the_anchor,
                2,
                0,
                (int)(main_title_height + statusBarHeight + arrow_width),
                0,
                (int)(dm.heightPixels - arrow_width)).show();
    }

	/**
	 * Menu opened from the dropdown anchor in a folder, offering upload, create folder and select.
	 * The folder id and progress bar are stored before the anchor check, so they are updated even
	 * when no menu is shown.
	 */
	public void showPopup(View the_anchor, long parent_id, ProgressBar progress_bar) {

		mParentFileId = parent_id;
		mProgressBar = progress_bar;

		LinearLayout view_content = (LinearLayout) inflater.inflate(R.layout.popup_window, null);

		List<PopupItem> popup_items = null;

		// Only the dropdown view yields items. Any other anchor leaves the list null, and the
		// method returns without showing anything.
		if(the_anchor.getId() == R.id.dropdown) {

			int size_trash = 3;
			popup_items = new ArrayList<PopupItem>(size_trash);
			popup_items.add(new PopupItem(R.string.hs_operation_upload, R.drawable.upload, null));
			popup_items.add(new PopupItem(R.string.hs_operation_create_folder, R.drawable.addfolder, null));
			popup_items.add(new PopupItem(R.string.hs_operation_select, R.drawable.hs_select, null));
		}

		if(popup_items == null) {
			return;
		}

		final int SIZE = popup_items.size();

		if(SIZE <= 0) {

			return;
		}

		if(SIZE != 1) {

			View first_content = generatePopupItem(popup_items.get(0));
			first_content.setBackgroundResource(R.drawable.popup_top_item_bg);
			view_content.addView(first_content);
			view_content.addView(inflater.inflate(R.layout.view_separator, null));
			for(int i = 1; i < SIZE - 1; i++) {

				View sparator = inflater.inflate(R.layout.view_separator, null);
				view_content.addView(generatePopupItem(popup_items.get(i)));
				view_content.addView(sparator);
			}
			View last_content = generatePopupItem(popup_items.get(SIZE-1));
			last_content.setBackgroundResource(R.drawable.popup_bottom_item_bg);
			view_content.addView(last_content);
		}
		else {

			View only_content = generatePopupItem(popup_items.get(0));
			only_content.setBackgroundResource(R.drawable.popup_single_item_bg);
			view_content.addView(only_content);
		}

		int[] location = new int[2];
		the_anchor.getLocationOnScreen(location);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float arrow_width = res.getDimension(R.dimen.one_dp);
		// Both offsets are the one_dp dimension truncated to int. The right-hand bound is the
		// screen width minus that same amount.
		int x_offset = (int) arrow_width;
		int y_offset = (int) arrow_width;
		mPopupWindow = new PopupArrowWindow(context,
				view_content,
				the_anchor,
				3,
				x_offset,
				y_offset,
				(int)(dm.widthPixels - arrow_width),
				0).show();
	}

	/**
	 * Menu opened from the menu button of a media screen. It stores the storage id, file server
	 * and selection mode used later by upload and select.
	 */
	public void showPopup(View the_anchor, Boolean isLoggedIn, String rgId, String fileServer, int flag_from) {

		mRgId = rgId;
		mFileServer = fileServer;
		// Upload from this menu goes to the upload screen for the given server, not the folder
		// upload screen. The flag is cleared only after that launch.
		mUploadFromDMS = true;
		flag = flag_from;

		LinearLayout view_content = (LinearLayout) inflater.inflate(R.layout.popup_window, null);

		List<PopupItem> popup_items = null;

		if(the_anchor.getId() == R.id.menu_btn) {

			// When logged in, upload and select are offered. Otherwise upload is the only row, so
			// it takes the single-row background.
			if(isLoggedIn) {

				int size_trash = 2;
				popup_items = new ArrayList<PopupItem>(size_trash);
				popup_items.add(new PopupItem(R.string.hs_operation_upload, R.drawable.upload, null));
				popup_items.add(new PopupItem(R.string.hs_operation_select, R.drawable.hs_select, null));
			} else {

				int size_trash = 1;
				popup_items = new ArrayList<PopupItem>(size_trash);
				popup_items.add(new PopupItem(R.string.hs_operation_upload, R.drawable.upload, null));
			}
		}

		if(popup_items == null) {
			return;
		}

		final int SIZE = popup_items.size();

		if(SIZE <= 0) {

			return;
		}

		if(SIZE != 1) {

			View first_content = generatePopupItem(popup_items.get(0));
			first_content.setBackgroundResource(R.drawable.popup_top_item_bg);
			view_content.addView(first_content);
			view_content.addView(inflater.inflate(R.layout.view_separator, null));
			for(int i = 1; i < SIZE - 1; i++) {

				View sparator = inflater.inflate(R.layout.view_separator, null);
				view_content.addView(generatePopupItem(popup_items.get(i)));
				view_content.addView(sparator);
			}
			View last_content = generatePopupItem(popup_items.get(SIZE-1));
			last_content.setBackgroundResource(R.drawable.popup_bottom_item_bg);
			view_content.addView(last_content);
		}
		else {

			View only_content = generatePopupItem(popup_items.get(0));
			only_content.setBackgroundResource(R.drawable.popup_single_item_bg);
			view_content.addView(only_content);
		}

		int[] location = new int[2];
		the_anchor.getLocationOnScreen(location);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float arrow_width = res.getDimension(R.dimen.one_dp);
		int x_offset = (int) arrow_width;
		int y_offset = (int) arrow_width;
		mPopupWindow = new PopupArrowWindow(context,
				view_content,
				the_anchor,
				3,
				x_offset,
				y_offset,
				(int)(dm.widthPixels - arrow_width),
				0).show();
	}

	/**
	 * Lets the user switch between upload and download queues. A tick icon marks the current one,
	 * and -1 means no icon because rows only get an icon above zero.
	 */
	public void showPopup(View the_anchor, int currentQueue) {

		LinearLayout view_content = (LinearLayout) inflater.inflate(R.layout.popup_window, null);

		List<PopupItem> popup_items = null;

		if(the_anchor.getId() == R.id.dropdown) {

			int size_trash = 2;
			popup_items = new ArrayList<PopupItem>(size_trash);

			// Only 0 and 1 add rows. Any other value leaves the list empty, and the size check
			// returns without showing anything.
			if (currentQueue == 0) {
				popup_items.add(new PopupItem(R.string.hs_operation_upload_queue, R.drawable.right, null));
				popup_items.add(new PopupItem(R.string.hs_operation_download_queue, -1, null));
			} else if (currentQueue == 1) {
				popup_items.add(new PopupItem(R.string.hs_operation_upload_queue, -1, null));
				popup_items.add(new PopupItem(R.string.hs_operation_download_queue, R.drawable.right, null));
			}
		}

		if(popup_items == null) {
			return;
		}

		final int SIZE = popup_items.size();

		if(SIZE <= 0) {

			return;
		}

		if(SIZE != 1) {

			View first_content = generatePopupItem(popup_items.get(0));
			first_content.setBackgroundResource(R.drawable.popup_top_item_bg);
			view_content.addView(first_content);
			view_content.addView(inflater.inflate(R.layout.view_separator, null));
			for(int i = 1; i < SIZE - 1; i++) {

				View sparator = inflater.inflate(R.layout.view_separator, null);
				view_content.addView(generatePopupItem(popup_items.get(i)));
				view_content.addView(sparator);
			}
			View last_content = generatePopupItem(popup_items.get(SIZE-1));
			last_content.setBackgroundResource(R.drawable.popup_bottom_item_bg);
			view_content.addView(last_content);
		}
		else {

			View only_content = generatePopupItem(popup_items.get(0));
			only_content.setBackgroundResource(R.drawable.popup_single_item_bg);
			view_content.addView(only_content);
		}

		int[] location = new int[2];
		the_anchor.getLocationOnScreen(location);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float arrow_width = res.getDimension(R.dimen.one_dp);
		int x_offset = (int) arrow_width;
		int y_offset = (int) arrow_width;
		mPopupWindow = new PopupArrowWindow(context,
				view_content,
				the_anchor,
				3,
				x_offset,
				y_offset,
				(int)(dm.widthPixels - arrow_width),
				0).show();
	}

	/**
	 * Menu for one file or folder in a listing. It stores everything the rename, move, copy,
	 * download, delete and copy to cloud actions need, including the progress bar used by the
	 * requests.
	 */
	public void showPopup(View the_anchor, int type, long file_id, String file_name, String file_path, long file_size, String file_ext, String file_date, ProgressBar progress_bar) {

		mFileId = file_id;
		mFileName = file_name;
		mFileType = type;
		mFilePath = file_path;
		mFileSize = file_size;
		mFileExtension = file_ext;
		mFileModifiedTime = file_date;
		mProgressBar  = progress_bar;

		LinearLayout view_content = (LinearLayout) inflater.inflate(R.layout.popup_window, null);

		List<PopupItem> popup_items = null;

		// Type 0 gets rename, move, copy and delete. Any other type adds download after copy and
		// copy to cloud at the end, making six rows.
		if(type == 0) {

			int size_account = 4;
			popup_items = new ArrayList<PopupItem>(size_account);
			popup_items.add(new PopupItem(R.string.hs_operation_rename, R.drawable.rename, null));
			popup_items.add(new PopupItem(R.string.hs_operation_move, R.drawable.move, null));
			popup_items.add(new PopupItem(R.string.hs_operation_copy, R.drawable.copy, null));
			popup_items.add(new PopupItem(R.string.hs_operation_delete, R.drawable.trash, null));
		}
		else {

			int size_account = 6;
			popup_items = new ArrayList<PopupItem>(size_account);
			popup_items.add(new PopupItem(R.string.hs_operation_rename, R.drawable.rename, null));
			popup_items.add(new PopupItem(R.string.hs_operation_move, R.drawable.move, null));
			popup_items.add(new PopupItem(R.string.hs_operation_copy, R.drawable.copy, null));
			popup_items.add(new PopupItem(R.string.hs_operation_download, R.drawable.hs_download, null));
			popup_items.add(new PopupItem(R.string.hs_operation_delete, R.drawable.trash, null));
            popup_items.add(new PopupItem(R.string.hs_operation_copy_to_cloud, R.drawable.hs_copy_to_cloud, null));
		}

		final int SIZE = popup_items.size();

		if(SIZE <= 0) {

			return;
		}

		if(SIZE != 1) {

			View first_content = generatePopupItem(popup_items.get(0));
			first_content.setBackgroundResource(R.drawable.popup_top_item_bg);
			view_content.addView(first_content);
			view_content.addView(inflater.inflate(R.layout.view_separator, null));
			for(int i = 1; i < SIZE - 1; i++) {

				View sparator = inflater.inflate(R.layout.view_separator, null);
				view_content.addView(generatePopupItem(popup_items.get(i)));
				view_content.addView(sparator);
			}
			View last_content = generatePopupItem(popup_items.get(SIZE-1));
			last_content.setBackgroundResource(R.drawable.popup_bottom_item_bg);
			view_content.addView(last_content);
		}
		else {

			View only_content = generatePopupItem(popup_items.get(0));
			only_content.setBackgroundResource(R.drawable.popup_single_item_bg);
			view_content.addView(only_content);
		}

		int[] location = new int[2];
		the_anchor.getLocationOnScreen(location);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float arrow_width = res.getDimension(R.dimen.one_dp);
		float main_title_height = res.getDimension(R.dimen.main_title_height);
		float bottom_bar_height = res.getDimension(R.dimen.bottom_bar_height);
		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// The lower bound subtracts the bottom bar height and one_dp from the screen height, so
		// this menu is confined between the title bar and the bottom bar.
		mPopupWindow = new PopupArrowWindow(context,
				view_content,
				the_anchor,
				2,
				0,
				(int)(main_title_height + statusBarHeight + arrow_width),
				0,
				(int)(dm.heightPixels - bottom_bar_height - arrow_width)).show();
	}

	/**
	 * Menu for an item shown with its parent location. It offers go-to, plus download when the
	 * type is not 0. It stores the parent id and path read by onOperationGoto, and leaves the file
	 * type and size fields as they were.
	 */
	public void showPopup(View the_anchor, int type, long file_id, String file_name, String file_path, long parent_id, String parent_path, ProgressBar progress_bar) {
		mFileId = file_id;
		mFileName = file_name;
		mFilePath = file_path;
		mProgressBar  = progress_bar;
		mParentId = parent_id;
		mParentPath = parent_path;

		LinearLayout view_content = (LinearLayout) inflater.inflate(R.layout.popup_window, null);

		List<PopupItem> popup_items = null;

		// Type 0 gives a single go-to row with the single-row background. Otherwise there are two
		// rows, download first.
		if(type == 0) {

			int size_account = 1;
			popup_items = new ArrayList<PopupItem>(size_account);
			popup_items.add(new PopupItem(R.string.hs_operation_goto, R.drawable.hs_goto, null));
		}
		else {

			int size_account = 5;
			popup_items = new ArrayList<PopupItem>(size_account);
			popup_items.add(new PopupItem(R.string.hs_operation_download, R.drawable.hs_download, null));
			popup_items.add(new PopupItem(R.string.hs_operation_goto, R.drawable.hs_goto, null));
		}

		final int SIZE = popup_items.size();

		if(SIZE <= 0) {

			return;
		}

		if(SIZE != 1) {

			View first_content = generatePopupItem(popup_items.get(0));
			first_content.setBackgroundResource(R.drawable.popup_top_item_bg);
			view_content.addView(first_content);
			view_content.addView(inflater.inflate(R.layout.view_separator, null));
			for(int i = 1; i < SIZE - 1; i++) {

				View sparator = inflater.inflate(R.layout.view_separator, null);
				view_content.addView(generatePopupItem(popup_items.get(i)));
				view_content.addView(sparator);
			}
			View last_content = generatePopupItem(popup_items.get(SIZE-1));
			last_content.setBackgroundResource(R.drawable.popup_bottom_item_bg);
			view_content.addView(last_content);
		}
		else {

			View only_content = generatePopupItem(popup_items.get(0));
			only_content.setBackgroundResource(R.drawable.popup_single_item_bg);
			view_content.addView(only_content);
		}

		int[] location = new int[2];
		the_anchor.getLocationOnScreen(location);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float arrow_width = res.getDimension(R.dimen.one_dp);
		float main_title_height = res.getDimension(R.dimen.main_title_height);
		float bottom_bar_height = res.getDimension(R.dimen.bottom_bar_height);
		Rect frame = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		mPopupWindow = new PopupArrowWindow(context,
				view_content,
				the_anchor,
				2,
				0,
				(int)(main_title_height + statusBarHeight + arrow_width),
				0,
				(int)(dm.heightPixels - arrow_width)).show();
	}

	/**
	 * File name / most recent sort menu on the sort tab image. The tick shows on file name when
	 * ascending is true and on most recent otherwise. The source value is echoed back in the sort
	 * broadcast.
	 */
	public void showPopup(View the_anchor, Boolean ascending, int statusFrom) {

		this.statusFrom = statusFrom;

		LinearLayout view_content = (LinearLayout) inflater.inflate(R.layout.popup_window, null);

		List<PopupItem> popup_items = null;

		if(the_anchor.getId() == R.id.home_storage_tab_sort_imageview) {

			int size_trash = 2;
			popup_items = new ArrayList<PopupItem>(size_trash);

			// The ascending argument is a Boolean and is unboxed here, so it must not be null.
			if (ascending) {
				popup_items.add(new PopupItem(R.string.hs_operation_sort_by_file_name, R.drawable.right, null));
				popup_items.add(new PopupItem(R.string.hs_operation_sort_by_most_recent, -1, null));
			} else {
				popup_items.add(new PopupItem(R.string.hs_operation_sort_by_file_name, -1, null));
				popup_items.add(new PopupItem(R.string.hs_operation_sort_by_most_recent, R.drawable.right, null));
			}
		}

		if(popup_items == null) {
			return;
		}

		final int SIZE = popup_items.size();

		if(SIZE <= 0) {

			return;
		}

		if(SIZE != 1) {

			View first_content = generatePopupItem(popup_items.get(0));
			first_content.setBackgroundResource(R.drawable.popup_top_item_bg);
			view_content.addView(first_content);
			view_content.addView(inflater.inflate(R.layout.view_separator, null));
			for(int i = 1; i < SIZE - 1; i++) {

				View sparator = inflater.inflate(R.layout.view_separator, null);
				view_content.addView(generatePopupItem(popup_items.get(i)));
				view_content.addView(sparator);
			}
			View last_content = generatePopupItem(popup_items.get(SIZE-1));
			last_content.setBackgroundResource(R.drawable.popup_bottom_item_bg);
			view_content.addView(last_content);
		}
		else {

			View only_content = generatePopupItem(popup_items.get(0));
			only_content.setBackgroundResource(R.drawable.popup_single_item_bg);
			view_content.addView(only_content);
		}

		int[] location = new int[2];
		the_anchor.getLocationOnScreen(location);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float arrow_width = res.getDimension(R.dimen.one_dp);
		int x_offset = (int) arrow_width;
		int y_offset = (int) arrow_width;
		mPopupWindow = new PopupArrowWindow(context,
				view_content,
				the_anchor,
				4,
				x_offset,
				y_offset,
				(int)(dm.widthPixels - arrow_width),
				0).show();
	}

	/**
	 * Sort menu for media lists. sortedMethod 0, 1 and 2 pick the artist, name and date pair, and
	 * ascending chooses which row of the pair is ticked. Any other method leaves the list empty,
	 * and no menu appears.
	 */
	public void showPopup(View the_anchor, int sortedMethod, Boolean ascending) {

		LinearLayout view_content = (LinearLayout) inflater.inflate(R.layout.popup_window, null);

		List<PopupItem> popup_items = null;

		if(the_anchor.getId() == R.id.home_storage_tab_sort_imageview) {

			int size_trash = 2;
			popup_items = new ArrayList<PopupItem>(size_trash);

			if (ascending) {
				if (sortedMethod == 0) {
					popup_items.add(new PopupItem(R.string.hs_operation_sort_by_artist_asc, R.drawable.right, null));
					popup_items.add(new PopupItem(R.string.hs_operation_sort_by_artist_desc, -1, null));
				} else if (sortedMethod == 1) {
					popup_items.add(new PopupItem(R.string.hs_operation_sort_by_name_asc, R.drawable.right, null));
					popup_items.add(new PopupItem(R.string.hs_operation_sort_by_name_desc, -1, null));
				} else if (sortedMethod == 2) {
					popup_items.add(new PopupItem(R.string.hs_operation_sort_by_date_asc, R.drawable.right, null));
					popup_items.add(new PopupItem(R.string.hs_operation_sort_by_date_desc, -1, null));
				}
			} else {
				if (sortedMethod == 0) {
					popup_items.add(new PopupItem(R.string.hs_operation_sort_by_artist_asc, -1, null));
					popup_items.add(new PopupItem(R.string.hs_operation_sort_by_artist_desc, R.drawable.right, null));
				} else if (sortedMethod == 1) {
					popup_items.add(new PopupItem(R.string.hs_operation_sort_by_name_asc, -1, null));
					popup_items.add(new PopupItem(R.string.hs_operation_sort_by_name_desc, R.drawable.right, null));
				} else if (sortedMethod == 2) {
					popup_items.add(new PopupItem(R.string.hs_operation_sort_by_date_asc, -1, null));
					popup_items.add(new PopupItem(R.string.hs_operation_sort_by_date_desc, R.drawable.right, null));
				}
			}
		}

		if(popup_items == null) {
			return;
		}

		final int SIZE = popup_items.size();

		if(SIZE <= 0) {

			return;
		}

		if(SIZE != 1) {

			View first_content = generatePopupItem(popup_items.get(0));
			first_content.setBackgroundResource(R.drawable.popup_top_item_bg);
			view_content.addView(first_content);
			view_content.addView(inflater.inflate(R.layout.view_separator, null));
			for(int i = 1; i < SIZE - 1; i++) {

				View sparator = inflater.inflate(R.layout.view_separator, null);
				view_content.addView(generatePopupItem(popup_items.get(i)));
				view_content.addView(sparator);
			}
			View last_content = generatePopupItem(popup_items.get(SIZE-1));
			last_content.setBackgroundResource(R.drawable.popup_bottom_item_bg);
			view_content.addView(last_content);
		}
		else {

			View only_content = generatePopupItem(popup_items.get(0));
			only_content.setBackgroundResource(R.drawable.popup_single_item_bg);
			view_content.addView(only_content);
		}

		int[] location = new int[2];
		the_anchor.getLocationOnScreen(location);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float arrow_width = res.getDimension(R.dimen.one_dp);
		int x_offset = (int) arrow_width;
		int y_offset = (int) arrow_width;
		mPopupWindow = new PopupArrowWindow(context,
				view_content,
				the_anchor,
				4,
				x_offset,
				y_offset,
				(int)(dm.widthPixels - arrow_width),
				0).show();
	}

	/**
	 * Breadcrumb menu. The first row is the storage root label, followed by the path entries from
	 * the list, excluding its last element. A tap broadcasts the row's position in this menu, not
	 * an index into navigationList.
	 */
	public void showPopup(View the_anchor, List<String> navigationList) {

		LinearLayout view_content = (LinearLayout) inflater.inflate(R.layout.popup_window, null);

		List<PopupItem> popup_items = null;

		if(the_anchor.getId() == R.id.home_storage_tab_navigation_imageview) {

            // For lists of up to seven entries every element except the last is shown. For
            // example, five entries give the root plus four rows.
            if (navigationList.size() <= 7) {
                popup_items = new ArrayList<PopupItem>(navigationList.size());
                popup_items.add(new PopupItem(context.getResources().getString(R.string.my_home_storage_document), R.drawable.document_icon, null));
                for (int i = 0; i < navigationList.size() - 1; i++) {
                    popup_items.add(new PopupItem(navigationList.get(i), R.drawable.up_hover, null));
                }
            } else {
                popup_items = new ArrayList<PopupItem>(7);
                popup_items.add(new PopupItem(context.getResources().getString(R.string.my_home_storage_document), R.drawable.document_icon, null));
                for (int i = 0; i < navigationList.size() - 1; i++) {
                    // Longer paths keep the first three and the last few entries. With ten
                    // entries, i runs 0 to 8 and keeps 0, 1, 2 and 6, 7, 8. That is the root plus
                    // six rows, and tapped position 4 stands for list index 6.
                    if (i < 3 || i > navigationList.size() - 5) {
                        popup_items.add(new PopupItem(navigationList.get(i), R.drawable.up_hover, null));
                    }
                }
            }
		}

		if(popup_items == null) {
			return;
		}

		final int SIZE = popup_items.size();

		if(SIZE <= 0) {

			return;
		}

		if(SIZE != 1) {

			// Navigation rows use the position-tagged builder, so positions here run 0 to SIZE-1
			// in menu order, with 0 being the root row.
			View first_content = generateNavigationPopupItem(popup_items.get(0), 0);
			first_content.setBackgroundResource(R.drawable.popup_top_item_bg);
			view_content.addView(first_content);
			view_content.addView(inflater.inflate(R.layout.view_separator, null));
			for(int i = 1; i < SIZE - 1; i++) {

				View sparator = inflater.inflate(R.layout.view_separator, null);
				view_content.addView(generateNavigationPopupItem(popup_items.get(i), i));
				view_content.addView(sparator);
			}
			View last_content = generateNavigationPopupItem(popup_items.get(SIZE-1), SIZE-1);
			last_content.setBackgroundResource(R.drawable.popup_bottom_item_bg);
			view_content.addView(last_content);
		}
		else {

			View only_content = generateNavigationPopupItem(popup_items.get(0), 0);
			only_content.setBackgroundResource(R.drawable.popup_single_item_bg);
			view_content.addView(only_content);
		}

		int[] location = new int[2];
		the_anchor.getLocationOnScreen(location);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		float arrow_width = res.getDimension(R.dimen.one_dp);
		int x_offset = (int) arrow_width;
		int y_offset = (int) arrow_width;
		mPopupWindow = new PopupArrowWindow(context,
				view_content,
				the_anchor,
				4,
				x_offset,
				y_offset,
				(int)(dm.widthPixels - arrow_width),
				0).show();
	}

	/**
	 * Inflates one menu row, sets its label and icon, and attaches its action from the map.
	 * Tapping the row runs that action through popupClick.
	 */
	private View generatePopupItem(PopupItem popup_item) {

		View convert_view = inflater.inflate(R.layout.popup_list_item, null);

		// Rows with no text label use the resource id both as the text and as the map key.
		// Text-labelled rows look up the text, which has no key in the map.
		if(TextUtils.isEmpty(popup_item.mStrItemName)) {
			TextView item_name = (TextView) convert_view.findViewById(R.id.path_name);
			item_name.setText(popup_item.mIntItemName);
			popup_item.action = mActionMap.get(popup_item.mIntItemName);
		} else {
			TextView item_name = (TextView) convert_view.findViewById(R.id.path_name);
			item_name.setText(popup_item.mStrItemName);
			popup_item.action = mActionMap.get(popup_item.mStrItemName);
		}
		// The PopupItem itself is the tag, so popupClick can reach its action.
		convert_view.setTag(popup_item);

		// Zero or negative icon ids, such as the -1 used for unticked sort or queue rows, leave
		// the layout's icon untouched.
		if(popup_item.mIconRes > 0) {

			ImageView item_icon = (ImageView) convert_view.findViewById(R.id.item_icon);
			item_icon.setImageResource(popup_item.mIconRes);
		}

		convert_view.setOnClickListener(popupClick);

		return convert_view;
	}

	/**
	 * Same row as generatePopupItem, but the tag is the row's position and the click goes to
	 * navigationPopupClick. Any action found in the map is never used by that listener.
	 */
	private View generateNavigationPopupItem(PopupItem popup_item, int position) {

		View convert_view = inflater.inflate(R.layout.popup_list_item, null);

		if(TextUtils.isEmpty(popup_item.mStrItemName)) {
			TextView item_name = (TextView) convert_view.findViewById(R.id.path_name);
			item_name.setText(popup_item.mIntItemName);
			popup_item.action = mActionMap.get(popup_item.mIntItemName);
		} else {
			TextView item_name = (TextView) convert_view.findViewById(R.id.path_name);
			item_name.setText(popup_item.mStrItemName);
			popup_item.action = mActionMap.get(popup_item.mStrItemName);
		}

		if(popup_item.mIconRes > 0) {

			ImageView item_icon = (ImageView) convert_view.findViewById(R.id.item_icon);
			item_icon.setImageResource(popup_item.mIconRes);
		}

		// The tag is an Integer here, while popupClick expects a PopupItem. The two listeners must
		// stay paired with their own builders.
		convert_view.setTag(position);
		convert_view.setOnClickListener(navigationPopupClick);

		return convert_view;
	}

	/**
	 * Runs the Runnable attached to the tapped row. The Runnable closes the pop-up itself.
	 */
	private View.OnClickListener popupClick = new View.OnClickListener() {

		@Override
		public void onClick(View anchor_view) {

			PopupItem popup_item = (PopupItem) anchor_view.getTag();

			if(popup_item != null) {
				popup_item.action.run();
			}
		}
	};

	/**
	 * Broadcasts the tapped breadcrumb position and closes the pop-up. The receiving screen maps
	 * the position to a folder.
	 */
	private View.OnClickListener navigationPopupClick = new View.OnClickListener() {

		@Override
		public void onClick(View anchor_view) {

			int navigation_position = (Integer) anchor_view.getTag();

			Log.i(TAG, "Navigation position: " + navigation_position);

			// Positions are menu indices as set by generateNavigationPopupItem, with 0 being the
			// root row.
			Intent navigation_position_intent = new Intent("cn.com.broadcast.navigation.position");
			navigation_position_intent.putExtra("navigation_position", navigation_position);
			context.sendBroadcast(navigation_position_intent);

			dismissPopupWindow();
		}
	};

	/**
	 * Nulling the field makes a second call harmless, since each action and the navigation tap
	 * call this method.
	 */
	private void dismissPopupWindow() {
		if(mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

    /**
     * Asks the server to copy the selected home storage file to cloud storage. The result is shown
     * only as a toast, and no result broadcast is sent.
     */
    private void onOperationCopyToCloud() {
        mProgressBar.setVisibility(View.VISIBLE);

        // The id comes from mFileId as set by the last file menu. Only a single file_id parameter
        // is sent.
        String urlToCopyFilesFromHomeToCloud = HomeStorageUtils.appendUrl(mUrlToCopyFilesFromHomeToCloud, "file_id", String.valueOf(mFileId));

        // The task sends the POST with the token, agent and storage id, and hands the response to
        // onPostExecute. The anonymous subclass handles that response.
        new HomeStorageHttpHeaderPostResponseTask(context, urlToCopyFilesFromHomeToCloud, mUserToken, mUserAgent, mRgId) {
            @Override
            protected void onPostExecute(ResponseFileInfo response) {
                if (null != response) {
                    int code = response.getCode();
                    String jsonString = response.getJsonString();
                    Log.i(TAG, "==== Copy Files From Home To Cloud Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);
                    // Only HTTP 200 counts as success. Any other code goes to the error branch,
                    // which shows the server's message when a body is present.
                    if (code == 200) {
                        Log.i(TAG, "Copy Files From Home To Cloud successfully");
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(context, context.getString(R.string.hs_copy_files_from_home_to_cloud_successfully), Toast.LENGTH_SHORT).show();
                    } else {
                        // Error
                        mProgressBar.setVisibility(View.GONE);
                        // A non-200 reply with a body is parsed by HomeStorageJsonReaders, and its
                        // message is shown. Without a body, the generic copy-failed string is
                        // shown instead.
                        if (null != jsonString) {
                            HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
                            int errorCode = jsonReaders.getErrorCode();
                            String errorMessage = jsonReaders.getErrorMessage();
                            Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.hs_failed_to_copy_files_from_home_to_cloud), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A null response hides the progress bar too, so it never stays visible after
                    // the task ends.
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(context, context.getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Opens a text dialog pre-filled with the current name and passes the typed name to doRename
     * when OK is pressed. For non-zero types only the prefix is editable, and the suffix from
     * Utils.getFileNameSuffix is re-attached by doRename.
     */
    private void onOperationRename() {
        PureDialog.Builder rename_builder = new PureDialog.Builder(context);
        rename_builder.setTitle(R.string.dialog_rename_title);
        View dialog_layout_rename = LayoutInflater.from(context).inflate(R.layout.show_input_dialog, null, false);
        rename_builder.setView(dialog_layout_rename);
        rename_builder.setOnCancelListener(null);
        final EditText input_text = (EditText) dialog_layout_rename.findViewById(R.id.input_message);
        // The same mFileType test is used again in the OK handler, so the shown text and the
        // re-attached suffix stay consistent.
        if (mFileType == 0) {
            input_text.setText(mFileName);
        } else {
            input_text.setText(Utils.getFileNamePrefix(mFileName));
        }
        // Puts the cursor at the end of the pre-filled text. The check skips an empty field.
        int last_position = input_text.length();
        if(last_position > 0) {
            Selection.setSelection(input_text.getText(), last_position);
        }
        input_text.requestFocus();
        // OK passes the typed text as is. doRename does all the validation and reports problems by
        // toast, and the dialog is not kept open on failure.
        rename_builder.setPositiveButton(
                R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(
                            DialogInterface dialog, int which) {
                        String entered_name = input_text.getText()
                                .toString();
                        if (mFileType == 0) {
                            doRename(entered_name, "");
                        } else {
                            doRename(entered_name,
                                    Utils.getFileNameSuffix(mFileName));
                        }
                    }
                });
        rename_builder.setNegativeButton(
                R.string.cancel, null);
        rename_builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        rename_builder.create().show();
    }

    /**
     * Move and copy only broadcast the file id. The host screen chooses the destination and sends
     * the request.
     */
    private void onOperationMove() {
        Intent move_intent = new Intent("cn.com.broadcast.file.move");
        move_intent.putExtra("move_file_id", mFileId);
        context.sendBroadcast(move_intent);
    }

    private void onOperationCopy() {
        Intent copy_intent = new Intent("cn.com.broadcast.file.copy");
        copy_intent.putExtra("copy_file_id", mFileId);
        context.sendBroadcast(copy_intent);
    }

    /**
     * Opens the download screen with the file's name, path, size, extension and modified time from
     * the last file menu. It shows a toast instead when Utils.isSDCardExist reports no storage.
     */
    private void onOperationDownload() {
        if(Utils.isSDCardExist()) {
            Intent download_intent = new Intent(context, HomeStorageFileDownloadActivity.class);
            download_intent.putExtra("enter_method", 0);
            download_intent.putExtra("current_file_name", mFileName);
            download_intent.putExtra("current_file_path", mFilePath);
            download_intent.putExtra("current_file_size", mFileSize);
            download_intent.putExtra("current_file_extension", mFileExtension);
            download_intent.putExtra("current_file_modified_time", mFileModifiedTime);
            context.startActivity(download_intent);
        }
        else {
            Toast.makeText(context, R.string.enable_sd_card, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation and calls doDelete on OK. Cancel does nothing besides closing the
     * dialog.
     */
    private void onOperationDelete() {
        PureDialog.Builder delete_dialog_builder = new PureDialog.Builder(context);
        delete_dialog_builder.setTitle(R.string.dialog_delete_title);
        View dialog_layout_message = LayoutInflater.from(context).inflate(R.layout.show_message_dialog, null, false);
        TextView delete_message_tv = (TextView) dialog_layout_message.findViewById(R.id.message);
        delete_message_tv.setText(R.string.dialog_delete_message);
        delete_dialog_builder.setView(dialog_layout_message);
        delete_dialog_builder.setOnCancelListener(null);
        delete_dialog_builder.setPositiveButton(
                R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(
                            DialogInterface dialog, int which) {
                        doDelete();
                    }
                });
        delete_dialog_builder.setNegativeButton(
                R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        delete_dialog_builder.create().show();
    }

	/**
	 * Requires Utils.isSDCardExist. A pending server upload from the menu-button overload opens
	 * the server upload screen, and otherwise the folder upload screen opens with mParentFileId as
	 * the current directory.
	 */
	private void onOperationUpload() {
		if(Utils.isSDCardExist()) {
			if (mUploadFromDMS) {
				Intent intent = new Intent(context, HomeStorageUploadActivity.class);
				intent.putExtra("from", 0);
				intent.putExtra("rg_id", mRgId);
				intent.putExtra("file_server", mFileServer);
				context.startActivity(intent);
				context.overridePendingTransition(
						R.anim.hs_in_from_right,
						android.R.anim.fade_out);
				// Cleared so a later upload from a folder menu on this same instance opens the
				// folder upload screen.
				mUploadFromDMS = false;
			} else {
				Intent intent = new Intent(context, HomeStorageFileUploadActivity.class);
				intent.putExtra("current_directory_id", mParentFileId);
				context.startActivity(intent);
				context.overridePendingTransition(
						R.anim.hs_in_from_right,
						android.R.anim.fade_out);
			}
		}
		else {

			Toast.makeText(context, R.string.enable_sd_card, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Shows an empty input dialog with a hint and hands the typed name to doCreateFolder on OK.
     * The folder is created under mParentFileId.
     */
    private void onOperationCreateFolder() {
        PureDialog.Builder new_folder_builder = new PureDialog.Builder(context);
        new_folder_builder.setTitle(R.string.dialog_new_folder_title);
        View dialog_layout_new_folder = LayoutInflater.from(context).inflate(R.layout.show_input_dialog, null, false);
        new_folder_builder.setView(dialog_layout_new_folder);
        new_folder_builder.setOnCancelListener(null);
        final EditText input_text = (EditText) dialog_layout_new_folder.findViewById(R.id.input_message);
        input_text.setHint(R.string.dialog_new_folder_hint_message);
        new_folder_builder.setPositiveButton(
                R.string.dialog_new_folder_ok_left_btn, new DialogInterface.OnClickListener() {

                    public void onClick(
                            DialogInterface dialog, int which) {
                        String new_folder_name = input_text.getText()
                                .toString();
                        doCreateFolder(new_folder_name);
                    }
                });
        new_folder_builder.setNegativeButton(
                R.string.dialog_new_folder_cancel_right_btn, null);
        new_folder_builder.create().show();
    }

    /**
     * The selection broadcast depends on flag. 0 to 3 pick the photo, video, music and document
     * actions, and anything else, including the default -1, sends the generic action. Each carries
     * files_select_status true.
     */
    private void onOperationSelect() {
		switch (flag) {
			case 0:
				Intent intent_selected_photos = new Intent("cn.com.broadcast.files.select.photos");
				intent_selected_photos.putExtra("files_select_status", true);
				context.sendBroadcast(intent_selected_photos);
				break;

			case 1:
				Intent intent_selected_videos = new Intent("cn.com.broadcast.files.select.videos");
				intent_selected_videos.putExtra("files_select_status", true);
				context.sendBroadcast(intent_selected_videos);
				break;

			case 2:
				Intent intent_selected_music = new Intent("cn.com.broadcast.files.select.music");
				intent_selected_music.putExtra("files_select_status", true);
				context.sendBroadcast(intent_selected_music);
				break;

			case 3:
				Intent intent_selected_documents = new Intent("cn.com.broadcast.files.select.documents");
				intent_selected_documents.putExtra("files_select_status", true);
				context.sendBroadcast(intent_selected_documents);
				break;

			default:
				Intent intent_selected_files = new Intent("cn.com.broadcast.files.select");
				intent_selected_files.putExtra("files_select_status", true);
				context.sendBroadcast(intent_selected_files);
				break;
		}
    }

    /**
     * The two file-list sort actions share one broadcast action. sort_by_file_name true means by
     * name and false means most recent, and status_from tells the receiver which screen asked.
     */
    private void onOperationSortByFileName() {
        Intent sort_by_intent = new Intent("cn.com.broadcast.sort.by");
		sort_by_intent.putExtra("status_from", statusFrom);
        sort_by_intent.putExtra("sort_by_file_name", true);
        context.sendBroadcast(sort_by_intent);
    }

    private void onOperationSortByMostRecent() {
        Intent sort_by_intent = new Intent("cn.com.broadcast.sort.by");
		sort_by_intent.putExtra("status_from", statusFrom);
        sort_by_intent.putExtra("sort_by_file_name", false);
        context.sendBroadcast(sort_by_intent);
    }

	/**
	 * Artist, name and date sorting each use their own action. One boolean extra gives the
	 * direction: true ascending, false descending.
	 */
	private void onOperationSortByArtistAsc() {
		Intent sort_by_intent = new Intent("cn.com.broadcast.sort.by.artist");
		sort_by_intent.putExtra("sort_by_artist_asc", true);
		context.sendBroadcast(sort_by_intent);
	}

	private void onOperationSortByArtistDesc() {
		Intent sort_by_intent = new Intent("cn.com.broadcast.sort.by.artist");
		sort_by_intent.putExtra("sort_by_artist_asc", false);
		context.sendBroadcast(sort_by_intent);
	}

	private void onOperationSortByNameAsc() {
		Intent sort_by_intent = new Intent("cn.com.broadcast.sort.by.name");
		sort_by_intent.putExtra("sort_by_name_asc", true);
		context.sendBroadcast(sort_by_intent);
	}

	private void onOperationSortByNameDesc() {
		Intent sort_by_intent = new Intent("cn.com.broadcast.sort.by.name");
		sort_by_intent.putExtra("sort_by_name_asc", false);
		context.sendBroadcast(sort_by_intent);
	}

	private void onOperationSortByDateAsc() {
		Intent sort_by_intent = new Intent("cn.com.broadcast.sort.by.date");
		sort_by_intent.putExtra("sort_by_date_asc", true);
		context.sendBroadcast(sort_by_intent);
	}

	private void onOperationSortByDateDesc() {
		Intent sort_by_intent = new Intent("cn.com.broadcast.sort.by.date");
		sort_by_intent.putExtra("sort_by_date_asc", false);
		context.sendBroadcast(sort_by_intent);
	}

	/**
	 * Both queue rows share one action. transfer_queue is 0 for upload and 1 for download,
	 * matching the currentQueue values the queue menu takes.
	 */
	private void onOperationUploadQueue() {
		Intent transfer_queue_intent = new Intent("cn.com.broadcast.transfer.queue");
		transfer_queue_intent.putExtra("transfer_queue", 0);
		context.sendBroadcast(transfer_queue_intent);
	}

	private void onOperationDownloadQueue() {
		Intent transfer_queue_intent = new Intent("cn.com.broadcast.transfer.queue");
		transfer_queue_intent.putExtra("transfer_queue", 1);
		context.sendBroadcast(transfer_queue_intent);
	}

	/**
	 * Opens the parent folder of the selected item in the file list screen. The title is the last
	 * name in the parent path, or "Partition " plus the path when it has no slash. For example,
	 * path 3 gives "Partition 3".
	 */
	private void onOperationGoto() {
		String parent_name = Utils.getFileName("/" + mParentPath);

		// mParentPath must be non-null here. It is set only by the overload that takes
		// parent_path.
		if (!mParentPath.contains("/")) {
			parent_name = "Partition " + mParentPath;
		}

		Intent it = new Intent();
		it.setClass(context, HomeStorageFilesListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("enterMethod", 1);
		bundle.putLong("parentId", mParentId);
		bundle.putString("parentPath", mParentPath);
		bundle.putString("parentName", parent_name);
		bundle.putBoolean("is_from_my_rg", isFromMyRG);
		// Storage opened with explicit server ids needs those ids in the folder screen too. The
		// user's own storage needs only the flag.
		if (!isFromMyRG) {
			bundle.putString("rg_id", mRgId);
			bundle.putString("dms_server", mDmsServer);
			bundle.putString("file_server", mFileServer);
		}
		it.putExtras(bundle);
		context.startActivity(it);
		context.overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
	}

    /**
     * Both trash actions broadcast the id from the trash menu under file_id. The host screen
     * performs the request.
     */
    private void onOperationDeleteTrashFile() {
        Intent delete_trash_file_intent = new Intent("cn.com.broadcast.delete.trash.file");
        delete_trash_file_intent.putExtra("file_id", mFileId);
        context.sendBroadcast(delete_trash_file_intent);
    }

    private void onOperationRestoreTrashFile()  {
        Intent restore_trash_file_intent = new Intent("cn.com.broadcast.restore.trash.file");
        restore_trash_file_intent.putExtra("file_id", mFileId);
        context.sendBroadcast(restore_trash_file_intent);
    }

	/**
	 * Validates the new name, builds the rename URL and starts the request. It returns true once
	 * the request is started and false after showing a toast for an empty name, an unsupported
	 * name or a name longer than 255 characters.
	 */
	private boolean doRename(String entered_name, String file_suffix) {
        if (!TextUtils.isEmpty(entered_name)) {
            if (Utils.validateFileName(entered_name)) {
                // The limit applies to the typed text only, before the suffix and dot are added. A
                // 255-character entry plus ".txt" therefore sends 259 characters.
                if (entered_name.length() <= 255) {
                    String urlToFileRename = "";
                    // An empty suffix means the name is sent as typed. This covers type 0, or a
                    // name whose Utils.getFileNameSuffix result is empty.
                    if (file_suffix.equals("")) {
                        // For a type 1 name that ends with a dot, the dot is added back after
                        // encoding. Typing report for such a file sends file_name report.
                        if (mFileType == 1 && mFileName.endsWith(".")) {
                            urlToFileRename = HomeStorageUtils.appendUrl(mUrlToFileRename, "file_id", String.valueOf(mFileId), "file_name", URLEncoderUtil.encodeUFT8(entered_name) + ".");
                        } else {
                            urlToFileRename = HomeStorageUtils.appendUrl(mUrlToFileRename, "file_id", String.valueOf(mFileId), "file_name", URLEncoderUtil.encodeUFT8(entered_name));
                        }
                    } else {
                        // The typed part, the '.' and the suffix pass through URL encoding
                        // together.
                        urlToFileRename = HomeStorageUtils.appendUrl(mUrlToFileRename, "file_id", String.valueOf(mFileId), "file_name", URLEncoderUtil.encodeUFT8(entered_name + '.' + file_suffix));
                    }
                    Log.i(TAG, "Rename url(ESC): " + urlToFileRename);
                    mProgressBar.setVisibility(View.VISIBLE);

                    new HomeStorageHttpHeaderPostResponseTask(context, urlToFileRename, mUserToken, mUserAgent, mRgId) {
                        @Override
                        protected void onPostExecute(ResponseFileInfo response) {
                            if (null != response) {
                                int code = response.getCode();
                                String jsonString = response.getJsonString();
                                Log.i(TAG, "==== File Rename Response ====");
                                Log.i(TAG, "Code: " + code);
                                Log.i(TAG, "JsonString: " + jsonString);
                                if (code == 200) {
									Log.i(TAG, "File Rename successfully");
									mProgressBar.setVisibility(View.GONE);
									Intent file_rename_result_intent = new Intent("cn.com.broadcast.file.rename.result");
									file_rename_result_intent.putExtra("file_rename_result", true);
									context.sendBroadcast(file_rename_result_intent);
                                } else {
									// Error
									mProgressBar.setVisibility(View.GONE);
									Intent file_rename_result_intent = new Intent("cn.com.broadcast.file.rename.result");
									file_rename_result_intent.putExtra("file_rename_result", false);
									context.sendBroadcast(file_rename_result_intent);
									if (null != jsonString) {
										HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
										int errorCode = jsonReaders.getErrorCode();
										String errorMessage = jsonReaders.getErrorMessage();
										Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
										Log.e(TAG, "==== Exception ====");
										Log.e(TAG, "Error Code: " + errorCode);
										Log.e(TAG, "Message: " + errorMessage);
									} else {
										Toast.makeText(context, R.string.fail_to_rename_file, Toast.LENGTH_SHORT).show();
									}
								}
                            } else {
								mProgressBar.setVisibility(View.GONE);
								Intent file_rename_result_intent = new Intent("cn.com.broadcast.file.rename.result");
								file_rename_result_intent.putExtra("file_rename_result", false);
								context.sendBroadcast(file_rename_result_intent);
								Toast.makeText(context, context.getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                    // true means only that the request was sent. Success or failure arrives later
                    // through the file rename result broadcast.
                    return true;
                } else {
                    Toast.makeText(context, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                Toast.makeText(context, R.string.not_support_file_name, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(context, R.string.file_name_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

	/**
	 * Same checks and messages as doRename, except that an empty name shows the folder-name toast.
	 * On success it posts the encoded name with mParentFileId as parent_id.
	 */
	private boolean doCreateFolder(String folderName) {
		if (!TextUtils.isEmpty(folderName)) {
			if(Utils.validateFileName(folderName)) {

				if (folderName.length() <= 255) {
					// The name is UTF-8 URL-encoded with URLEncoderUtil before being added as
					// folder_name, so spaces and non-ASCII characters survive in the query.
					String urlToCreateFolder = HomeStorageUtils.appendUrl(mUrlToGreateFolder, "parent_id", String.valueOf(mParentFileId), "folder_name", URLEncoderUtil.encodeUFT8(folderName));
					Log.i(TAG, "Create Folder URL(ESC): " + urlToCreateFolder);
					mProgressBar.setVisibility(View.VISIBLE);

					new HomeStorageHttpHeaderPostResponseTask(context, urlToCreateFolder, mUserToken, mUserAgent, mRgId) {
						@Override
						protected void onPostExecute(ResponseFileInfo response) {
							if (null != response) {
								int code = response.getCode();
								String jsonString = response.getJsonString();
								Log.i(TAG, "==== Create Folder Response ====");
								Log.i(TAG, "Code: " + code);
								Log.i(TAG, "JsonString: " + jsonString);
								if (code == 200) {
									Log.i(TAG, "Create Folder successfully");
									mProgressBar.setVisibility(View.GONE);
									Intent create_folder_result_intent = new Intent("cn.com.broadcast.create.folder.result");
									create_folder_result_intent.putExtra("create_folder_result", true);
									context.sendBroadcast(create_folder_result_intent);
								} else {
									// Error
									mProgressBar.setVisibility(View.GONE);
									Intent create_folder_result_intent = new Intent("cn.com.broadcast.create.folder.result");
									create_folder_result_intent.putExtra("create_folder_result", false);
									context.sendBroadcast(create_folder_result_intent);
									if (null != jsonString) {
										HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
										int errorCode = jsonReaders.getErrorCode();
										String errorMessage = jsonReaders.getErrorMessage();
										Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
										Log.e(TAG, "==== Exception ====");
										Log.e(TAG, "Error Code: " + errorCode);
										Log.e(TAG, "Message: " + errorMessage);
									} else {
										Toast.makeText(context, R.string.fail_to_create_folder, Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								mProgressBar.setVisibility(View.GONE);
								Intent create_folder_result_intent = new Intent("cn.com.broadcast.create.folder.result");
								create_folder_result_intent.putExtra("create_folder_result", false);
								context.sendBroadcast(create_folder_result_intent);
								Toast.makeText(context, context.getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
							}
						}
					}.execute();
					// The result arrives later through the create folder result broadcast, true
					// only for HTTP 200.
					return true;
				}
				else {

					Toast.makeText(context, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			else {

				Toast.makeText(context, R.string.not_support_file_name, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		else {

			Toast.makeText(context, R.string.folder_name_invalid, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Deletes the file in mFileId after the user confirmed. There is no client-side check. Every
	 * outcome hides the progress bar and sends the file delete result broadcast, true only for
	 * HTTP 200.
	 */
	private void doDelete() {
		String urlToDeleteFile = HomeStorageUtils.appendUrl(mUrlToFileDelete, "file_id", String.valueOf(mFileId));

		mProgressBar.setVisibility(View.VISIBLE);
		new HomeStorageHttpHeaderPostResponseTask(context, urlToDeleteFile, mUserToken, mUserAgent, mRgId) {
			@Override
			protected void onPostExecute(ResponseFileInfo response) {
				if (null != response) {
					int code = response.getCode();
					String jsonString = response.getJsonString();
					Log.i(TAG, "==== Delete File Response ====");
					Log.i(TAG, "Code: " + code);
					Log.i(TAG, "JsonString: " + jsonString);
					if (code == 200) {
						Log.i(TAG, "Delete File successfully");
						mProgressBar.setVisibility(View.GONE);
						Intent file_delete_result_intent = new Intent("cn.com.broadcast.file.delete.result");
						file_delete_result_intent.putExtra("file_delete_result", true);
						context.sendBroadcast(file_delete_result_intent);
					} else {
						// Error
						mProgressBar.setVisibility(View.GONE);
						Intent file_delete_result_intent = new Intent("cn.com.broadcast.file.delete.result");
						file_delete_result_intent.putExtra("file_delete_result", false);
						context.sendBroadcast(file_delete_result_intent);
						if (null != jsonString) {
							HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
							int errorCode = jsonReaders.getErrorCode();
							String errorMessage = jsonReaders.getErrorMessage();
							Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();
							Log.e(TAG, "==== Exception ====");
							Log.e(TAG, "Error Code: " + errorCode);
							Log.e(TAG, "Message: " + errorMessage);
						} else {
							Toast.makeText(context, R.string.fail_to_delete_file, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					mProgressBar.setVisibility(View.GONE);
					Intent file_delete_result_intent = new Intent("cn.com.broadcast.file.delete.result");
					file_delete_result_intent.putExtra("file_delete_result", false);
					context.sendBroadcast(file_delete_result_intent);
					Toast.makeText(context, context.getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
