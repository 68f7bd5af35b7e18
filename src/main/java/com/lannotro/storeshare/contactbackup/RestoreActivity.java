/*
 * Shows the user's contact backup history from ContactService and lets them restore a backup or
 * delete one. onCreate reads the "historyManager" extra to pick restore style or history-manager
 * style, then binds ContactService. onServiceConnected registers this activity as the service's
 * RestoreCallback and requests the history. Each callback posts a Message to mNormalHandler, so
 * views are only touched from the handler. The history JSON is parsed by setHistoryList into
 * RestoreItem rows, which RESTORE_REFRESH hands to the adapter. Row taps lead through
 * DialogButtonClickListener to a restore call on the binder, and edit mode's delete button leads
 * to deleteBackupItem, whose success reply triggers a fresh history request.
 */
package com.lannotro.storeshare.contactbackup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.storeshare.activity.BaseActivity;
import com.lannotro.storeshare.contactbackup.service.ContactService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import sg.com.velnelio.mystorage.android.R;

/**
 * Implements RestoreCallback so the bound service can push history lists, delete results, restore
 * counts and backup responses back to this screen.
 */
public class RestoreActivity extends BaseActivity implements RestoreCallback {

	public static final String TAG = "RestoreActivity";

	// alert dialog items index
	public static  final int DELETE_KIND = 0, RESTORE_KIND = 1;
	/**
	 * Tell DialogButtonClickListener which dialog button it serves; combined with DELETE_KIND or
	 * RESTORE_KIND they pick the action taken in onClick.
	 */
	public static final int DIALLOG_RESTORE_YES = 1;
	public static final int DIALLOG_RESTORE_NO = 2;
	public static final int DIALLOG_RESTORE_WITHOUTBACK = 3;

	// request history/ backup /all history
	public static final int BACKUP_LOG = 1, ALl_LOG = 2;

	/**
	 * The dialog style type
	 */
	public static final int DIALLOG_RESTORE = 0;

	public static final String DIALOG_MESSAGE_CONTEXT = "Loading Datas. Please wait...";

	public static final String DIALOG_DELETE_ITEM_CONTEXT = "Deleting Item History. Please wait...";

	public static final String RESTORE_CONTACT_DIALOG_CONTEXT = "Restoreing Contact Now... Please wait...";

	public static final String REFRSH_BUTTON_CONTEXT = " View More ...";

	// The Push Down Message of Backup Current Contact ...
	public static final String REBACKUP_PROGRESSDIALOG_CONTEXT = "Backup Your Current Contacts...";


	public static final String LONG_CLICKED_ITEM_DIALOG_TITLE = "CHOOSE";

	// The Handler Message Type
	public static final int RESTORE_REFRESH = 2;

	/**
	 * Message codes for mNormalHandler; they must stay distinct because a single switch in
	 * initHandlers dispatches on msg.what.
	 */
	public static final int RESTORE_GET_HISTORY = 1;
	public static final int DISMISS_RESTORE_BACKUP_DIALOG = 11;

	/**
	 * Carries the restored count in arg1, but its handler target restoreUserContacts has an empty
	 * body.
	 */
	public static final int RESTORE_USER_CONTACTS = 7;

	/**
	 * Neither RESTORE_AFTER_REFRESH nor create_restore_dialog has a case in the handler switch, so
	 * messages with these codes fall into default and do nothing.
	 */
	public static final int RESTORE_AFTER_REFRESH = 9;
	public static final int create_restore_dialog = 10;

	/**
	 * Used while mBinder is still null; that case rebinds the service instead of requesting
	 * history.
	 */
	public static final int RESTORE_MESSAGE_EMPTY = 0;

	// Delete backup function..
	public static final int DELETE_BACKUP_ITEM = 3;

	public static final int GET_CONTACT_RECORD = 5;

	public static final int RETURN_HISTORY_LIST = 8;

	// Delete item background.. and dismiss dialog
	public static final int DELETE_ITEM_BACK = 4;

	// Bottom Button Background..
	Button mCancelButton;
	Button mDeleteItemButton;

	LinearLayout mRestoreBottomBarnner;

	/**
	 * Static, so the count is shared by every instance of this activity; it limits the rebind
	 * attempts in RESTORE_MESSAGE_EMPTY to 10 before being reset to 0.
	 */
	private static int DELAY_MESSAGE_COUNT = 0;



	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected, which is why most
	 * paths check it first.
	 */
	private ContactService.ContactBinder mBinder;

	private Intent mServiceIntent;

	private ServiceConnection mServiceConn;

	private ProgressDialog mDeleteItemDialog;

	private Handler mNormalHandler;

	private Gson mGson;

	// The other things
	private ArrayList<RestoreItem> mHistoryItemList;

	private RestoreItemAdapter mItemsAdapter;

	private ListView mRestoreListView;

	/**
	 * Replaced wholesale by each returnRestoreBackupResponse call, including with null.
	 */
	private HashMap<String,String> mBackupCurrentContactMap = new HashMap<String,String>();

	// The response Data
	private String mGetHistoryResponseData;
	private String mDeleteItemResponseData;



	/**
	 * Raw rows parsed from the history JSON; setHistoryList turns them into mHistoryItemList.
	 */
	private ArrayList<HashMap<String, String>> mHistoryDatas;

	private String mClickedRestoreItemName;

	private String mClickedItemId;

	// Delete Item Choosed Position
	private String mDeleteItemChoosedId;
	/**
	 * Index into mHistoryItemList of the row checked in edit mode, set through
	 * setDeleteItemChoosedFlag and read by the delete button.
	 */
	private int mDeleteItemChoosedPosition;
	private boolean mDeleteItemChoosedFlag;

	/**
	 * Used to decide the Actitity type.
	 * [true:History Style];[false:Restore Style];
	 * default is false;
	 */
	private boolean mHistoryManagerStyle;

	private TextView mTopTitle;

	private TextView mBackButton;
	private TextView mEditButton;
	TextView noContactBackup;
	TextView noContactBackupInfo;
	private LinearLayout mNoContextUI;

	/**
	 * Copied from the tapped RestoreItem in ItemClickListener and later passed as extras to
	 * DiaglogActivity.
	 */
	private String mClickedItemFrom;
	private String mClickBackTime;
	private String mClickedItemCount;

	NoNetReceiver mReceiver1;

	private Dialog mServerErrorDialog;
	Button mSeverErrorClose;

	/**
	 * Set by returnRestoreBackupResponse and consumed once by RESTORE_REFRESH, which then clears
	 * it.
	 */
	boolean flag = false;

	/**
	 * Lets returnRestoreBackupResponse act only once per row tap; ItemClickListener sets it back
	 * to true.
	 */
	private boolean returnOnce = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Test", "onCreate...");

		Intent intent = getIntent();
		// Only the value 1 selects history-manager style; a missing extra defaults to 0 and gives
		// restore style. This must run before initViews, which reads mHistoryManagerStyle.
		int from = intent.getIntExtra("historyManager", 0);
		if (from == 1) {
			mHistoryManagerStyle = true;
			ContactUtils.SysLog(TAG, "the activiy is the History manager..");
		}

		// Android requires requestFeature before setContentView; calling it afterwards throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.backup_restore_layout);

		initViews();
		initServiceConn();
		// The handler has to exist before the message below is sent to it.
		initHandlers();

		mHistoryDatas = new ArrayList<HashMap<String,String>>();
		mHistoryItemList = new ArrayList<RestoreItem>();
		mItemsAdapter = new RestoreItemAdapter(this);
		noContactBackup = (TextView) findViewById(R.id.no_contact_backup);
		mNoContextUI = (LinearLayout) findViewById(R.id.no_backup_record);
		noContactBackupInfo = (TextView) findViewById(R.id.no_contact_backup_info);
		if (mHistoryItemList == null) {
			mHistoryItemList = new ArrayList<RestoreItem>();
		}

		mServiceIntent = new Intent(this, ContactService.class);

		// Start Got History List Now..
		Message msg = new Message();
		// Processed after onCreate returns; since binding is asynchronous, mBinder is normally
		// still null then and the handler takes the rebind path. The real history request comes
		// from onServiceConnected.
		msg.what = RESTORE_GET_HISTORY;
		mNormalHandler.sendMessage(msg);

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		if (mBinder != null) {
			mBinder.getService().setRestoreCallback(this);
		}

		// Binding completes asynchronously; onServiceConnected later stores mBinder and asks for
		// the history.
		this.bindService(mServiceIntent, mServiceConn, BIND_AUTO_CREATE);

		// Excluding fields without @Expose only affects classes with fields; the history is parsed
		// into plain maps of strings. Handler messages are processed after onCreate returns, so
		// mGson is ready before setHistoryList can run.
		mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	}

	private boolean pauseFlag;


	@Override
	public void onStart() {
		super.onStart();

		ContactUtils.SysLog(TAG, "---onStart----");

		Log.i("Test", "onStart...");

		// Clearing the flag lets RESTORE_REFRESH update the list again after the activity returns
		// to the foreground.
		pauseFlag = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i("Test", "onResume...");

		// Re-registers the callback on return to the foreground; this is only possible once the
		// service is connected.
		if (mBinder != null) {
			mBinder.getService().setRestoreCallback(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.i("Test", "onPause...");

		// Block the UI Handler..
		pauseFlag = true;
	}

	@Override
	public void onStop() {
		super.onStop();

		ContactUtils.SysLog(TAG, "---------------------------onStop--------------------------------");
		Log.i("Test", "onStop...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// onCreate always binds mServiceConn, so there is a binding to release here.
		unbindService(mServiceConn);

		if (mNormalHandler != null) {
			// Only these three codes are removed. Setting the handler to null makes the callbacks
			// that check it skip posting to this instance.
			mNormalHandler.removeMessages(RESTORE_MESSAGE_EMPTY);
			mNormalHandler.removeMessages(RESTORE_GET_HISTORY);
			mNormalHandler.removeMessages(RESTORE_REFRESH);
			mNormalHandler = null;
		}

		if (mDeleteItemDialog != null && mDeleteItemDialog.isShowing()) {
			mDeleteItemDialog.dismiss();
		}

		mHistoryItemList = null;

	}

	/**
	 * Looks up the views and wires the shared ButtonClickListener. In restore style it hides the
	 * edit button and the delete bar, and it sets the title text for the chosen style.
	 */
	private void initViews() {
		mBackButton = (TextView) findViewById(R.id.restore_back);
		mEditButton = (TextView) findViewById(R.id.edit);
		mRestoreListView = (ListView) findViewById(R.id.restore_list);
		mRestoreBottomBarnner = (LinearLayout) findViewById(R.id.restore_back_bar);
		mDeleteItemButton = (Button) findViewById(R.id.restore_delete);
		mCancelButton = (Button) findViewById(R.id.restore_cancel);
		mDeleteItemButton.setOnClickListener(new ButtonClickListener());
		mCancelButton.setOnClickListener(new ButtonClickListener());

		// By default the Edit Button can not be seen..
		// And the LinearLayout which is used to Delete an Item can not be seen.
		// Which is a LinearLayout Wrapped Button.
		if (!mHistoryManagerStyle) {
			mEditButton.setVisibility(View.INVISIBLE);
			mRestoreBottomBarnner.setVisibility(View.GONE);
		}


		mTopTitle = (TextView) findViewById(R.id.top_title);
		if (!mHistoryManagerStyle) {
			mTopTitle.setText(R.string.restore_title_text);
		}
		else {
			mTopTitle.setText(R.string.historymanager_title_text);
		}


		mBackButton.setOnClickListener(new ButtonClickListener());
		mEditButton.setOnClickListener(new ButtonClickListener());

		// The option order matters: index 0 is "Restore" and index 1 is "Delete", which matches
		// the cases in onClickDialogItem.
		final CharSequence[] items = { "Restore", "Delete", "Cancle"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(LONG_CLICKED_ITEM_DIALOG_TITLE);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				onClickDialogItem(dialog,item);
			}
		});

		// Only short clicks are wired to the list; ItemClickListener acts in restore style alone.
		mRestoreListView.setOnItemClickListener(new ItemClickListener());
	}

	private void initServiceConn() {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				ContactUtils.SysLog(TAG, "-----onServiceConnected----");
				// The cast works only because ContactService hands back its ContactBinder inside
				// the same process.
				mBinder = (ContactService.ContactBinder) service;
				mBinder.getService().setRestoreCallback(RestoreActivity.this);
				// Request The HistoryList Record
				mBinder.getBackupHistory();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				ContactUtils.SysLog(TAG, "-----onService-Disconnected----");
				// Stops the service as well as dropping the binder, so later requests wait for a
				// new bind.
				mBinder.getService().stopSelf();
				mBinder = null;
			}
		};
	}

	/**
	 * A Handler built without a Looper binds to the current thread's looper; called from onCreate,
	 * that is the main thread, so all cases below may touch views.
	 */
	private void initHandlers() {

		mNormalHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				ContactUtils.SysLog(TAG, "----mNormalHandler----handleMessage-  : " + msg.what);

				switch (msg.what) {
				case RESTORE_MESSAGE_EMPTY:
					Message m = new Message();
					// Trace: onCreate's RESTORE_GET_HISTORY finds no binder and posts
					// RESTORE_MESSAGE_EMPTY, which calls bindService and raises the counter to 1.
					// After 10 such passes the counter resets to 0 instead of binding.
					if (mBinder == null) {
						if (DELAY_MESSAGE_COUNT < 10) {
							// If the mBinder is null, rebind the service.
							m.what = RESTORE_MESSAGE_EMPTY;
							m.arg1 = RESTORE_GET_HISTORY;

							// Bind the Contact Service
							Intent intent = new Intent(RestoreActivity.this,ContactService.class);
							bindService(intent, mServiceConn, BIND_AUTO_CREATE);

							DELAY_MESSAGE_COUNT += 1;
						}
						else {
							DELAY_MESSAGE_COUNT = 0;
						}
					}
					else {
						// Once connected, the flow is handed back to RESTORE_GET_HISTORY, which
						// will now find the binder.
						m.what = RESTORE_GET_HISTORY;
						mNormalHandler.sendMessage(m);
					}
					break;

				case RESTORE_GET_HISTORY:
					// With no binder the request is bounced to the rebind case; with one, the
					// service answers later through returnRestoreHistoryList.
					if (mBinder == null) {
						// If the mBinder is null, reSend the message.
						// Delay to bind the service.
						Message m1 = new Message();
						m1.what = RESTORE_MESSAGE_EMPTY;
						m1.arg1 = RESTORE_GET_HISTORY;
						mNormalHandler.sendMessage(m1);
					}
					else {
						// Request The HistoryList Record
						mBinder.getBackupHistory();
					}
					break;

				case RESTORE_REFRESH:
					ContactUtils.SysLog(TAG, "----mNormalHandler---RESTORE_REFRESH---list size  : " + mHistoryItemList.size() + " pauseFlag :" + pauseFlag);

					// A non-empty list replaces the adapter's items and resets its check state,
					// unless the activity is paused. An empty list only notifies. A non-empty list
					// while paused is left untouched.
					if (mHistoryItemList.size() > 0 && !pauseFlag) {

						// Block The List Select Item
						mItemsAdapter.resetCheckStatus();

						mItemsAdapter.setItems(mHistoryItemList);
						mRestoreListView.setAdapter(mItemsAdapter);

						// Notice The adapter data has been changed.
						mItemsAdapter.notifyDataSetChanged();
					}
					else if (mHistoryItemList.size() == 0) {
						mItemsAdapter.notifyDataSetChanged();
					}


					// Set only after a "200" backup response, so the follow-up message runs once
					// per successful backup reply.
					if (flag) {
						Message message = new Message();
						message.what = RESTORE_AFTER_REFRESH;
						mNormalHandler.sendMessage(message);
						flag = false;

						ContactUtils.SysLog2("-----------------", "returnBackupResponse the mBInder not null & clickItem :-------------handle------------------------------ &response :" );
					}

					break;

				case DELETE_BACKUP_ITEM:
					// Deletes using the id captured by the delete button; when mBinder is null
					// nothing is sent and the progress dialog stays up.
					if (mBinder != null) {
						ContactUtils.SysLog(TAG, "delete item the position : "+ mDeleteItemChoosedPosition + "  id :" + mDeleteItemChoosedId);
						String id = mDeleteItemChoosedId;
						mBinder.deleteBackupItem(id);

						mDeleteItemFlag = false;
						mEditButton.setText("Edit");
					}

					break;

				case DELETE_ITEM_BACK:
					// Reached only when the service reports success ("1"); it closes the progress
					// dialog and fetches the history again so the deleted row disappears.
					if (mDeleteItemDialog != null) {
						mDeleteItemDialog.dismiss();
					}

					// Request The HistoryList Record
					mBinder.getBackupHistory();

					break;

				case DISMISS_RESTORE_BACKUP_DIALOG:
					// Forwards to RESTORE_AFTER_REFRESH, which has no case of its own.
					Message message = new Message();
					message.what = RESTORE_AFTER_REFRESH;
					mNormalHandler.sendMessage(message);
					break;

				case RESTORE_USER_CONTACTS:
					restoreUserContacts(msg.arg1);
					break;

				case RETURN_HISTORY_LIST:
					// msg.obj holds the raw history JSON string passed in by
					// returnRestoreHistoryList.
					setHistoryList((String)msg.obj);
					break;

				default:
					break;
				}

			}

		};
	}

	/**
	 * Index 0 (the value of DELETE_KIND) is "Restore" in the options array and opens the restore
	 * confirmation. Index 1 deletes directly and shows a progress dialog. "Cancel" and any other
	 * index do nothing.
	 */
	private void onClickDialogItem(DialogInterface dialog, int index) {
		switch (index) {
		case DELETE_KIND:
			restoreContact();
			break;

		case 1:
			Message msg = new Message();
			msg.what = DELETE_BACKUP_ITEM;
			mNormalHandler.sendMessage(msg);

			mDeleteItemDialog = ProgressDialog.show(this, null, DIALOG_DELETE_ITEM_CONTEXT, true);

			break;

		default:
			break;
		}
	}

	/**
	 * Uses mClickedItemId from the last row tap; it needs mBinder to be connected.
	 */
	private void restoreClicItem() {
		mBinder.restoreContact(mClickedItemId);
	}

	/**
	 * Two-button confirmation whose Yes and No both carry RESTORE_KIND.
	 */
	private void restoreContact() {
		Dialog dialog = ContactUtils.createCustomisedDialog(this, R.style.CustomDialog ,R.layout.backup_dialog_layout);

		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
		Button yes = (Button) dialog.findViewById(R.id.yes);
		Button no = (Button) dialog.findViewById(R.id.no);

		title.setText(R.string.restore_dialog_title);
		content.setText(R.string.restore_dialog_content1);
		yes.setOnClickListener(new DialogButtonClickListener(dialog,DIALLOG_RESTORE_YES,RESTORE_KIND));
		no.setOnClickListener(new DialogButtonClickListener(dialog,DIALLOG_RESTORE_NO,RESTORE_KIND));

		dialog.show();
	}


	/**
	 * Three-button variant used by row taps: restore after backing up, cancel, or restore without
	 * a backup. Each maps to a different DIALLOG_RESTORE_* code.
	 */
	private void restoreContactNewDialog(String count) {


		Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.backup_dialog_new_layout);

		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		Button yes = (Button) dialog.findViewById(R.id.yes_with_backup);
		Button no = (Button) dialog.findViewById(R.id.restore_item_cancel);
		Button withoutBackup = (Button) dialog.findViewById(R.id.yes_without_backup);

		title.setText(R.string.restore_dialog_title);

		TextView content = (TextView) dialog.findViewById(R.id.dialog_content_3);
		Object[] obj = {count };
		// count fills the format argument of restore_contact_tips through getString's varargs.
		content.setText(this.getBaseContext().getResources().getString(R.string.restore_contact_tips, obj));
		yes.setOnClickListener(new DialogButtonClickListener(dialog,DIALLOG_RESTORE_YES,RESTORE_KIND));
		no.setOnClickListener(new DialogButtonClickListener(dialog,DIALLOG_RESTORE_NO,RESTORE_KIND));
		withoutBackup.setOnClickListener(new DialogButtonClickListener(dialog,DIALLOG_RESTORE_WITHOUTBACK,RESTORE_KIND));

		dialog.show();

	}


	/**
	 * i = 1 shows the backup-delete texts and i = 2 the restore-record texts; any other value
	 * keeps the layout's default texts. Both buttons are bound with DELETE_KIND.
	 */
	private void createDeleteDialog(int i) {
		Dialog dialog = ContactUtils.createCustomisedDialog(this, R.style.CustomDialog ,R.layout.backup_dialog_layout);

		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
		Button yes = (Button) dialog.findViewById(R.id.yes);
		Button no = (Button) dialog.findViewById(R.id.no);

		switch (i) {
		case 1:
			title.setText(R.string.delete_backup_dialog_title);
			content.setText(R.string.delete_backup_dialog_content);
			break;

		case 2:
			title.setText(R.string.delete_restore_dialog_title);
			content.setText(R.string.delete_restore_dialog_content);
			break;

		default:
			break;
		}

		yes.setOnClickListener(new DialogButtonClickListener(dialog,DIALLOG_RESTORE_YES,DELETE_KIND));
		no.setOnClickListener(new DialogButtonClickListener(dialog,DIALLOG_RESTORE_NO,DELETE_KIND));

		dialog.show();
	}

	/**
	 * Enables the delete button only while a row is checked and remembers that row's index for the
	 * delete button.
	 */
	public void setDeleteItemChoosedFlag(boolean flag,int p) {
		mDeleteItemButton.setEnabled(flag);
		mDeleteItemChoosedFlag = flag;
		mDeleteItemChoosedPosition = p;

		ContactUtils.SysLog(TAG, "----DeleteItemChoosedFlag-----" + mDeleteItemChoosedFlag + " position :" + p);
	}

	private void restoreUserContacts(int reCount) {
		// Do nothing ...
	}


	/**
	 * A null response is ignored entirely. Otherwise each JSON row (keys type, device, os_name,
	 * os_version, backup_time, total, id, and in history style restore_time) becomes a
	 * RestoreItem. RESTORE_REFRESH then shows the new list.
	 */
	private void setHistoryList(String str) {

		mGetHistoryResponseData = str;

		if (mGetHistoryResponseData != null) {

			// The TypeToken keeps the generic type at runtime so Gson builds a list of string maps
			// instead of raw objects.
			mHistoryDatas = mGson.fromJson(mGetHistoryResponseData, new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType());

			// A fresh list is assigned, so the adapter still holds the old list until
			// RESTORE_REFRESH calls setItems.
			if (mHistoryItemList != null && mHistoryItemList.size() > 0) {
				mHistoryItemList.removeAll(mHistoryItemList);
				mHistoryItemList = new ArrayList<RestoreItem>();
			}

			if (mHistoryItemList == null) {
				mHistoryItemList = new ArrayList<RestoreItem>();
			}

			if (mHistoryDatas != null) {

				// The ArrayList of the RestoreItem Class

				for (int i = 0; i < mHistoryDatas.size(); i++) {
					RestoreItem item = new RestoreItem();
					HashMap<String,String> ss = mHistoryDatas.get(i);

					// The history Backup contain the Restore Items
					// The Restore Backup Does Not contain the Online Items.
					if (!mHistoryManagerStyle) {
						// Restore style drops rows whose type is "2" and keeps all others. A row
						// without a "type" key would throw a NullPointerException on equals.
						if (!ss.get("type").equals("2")) {

							// the type of the backup item
 							int type = Integer.valueOf(ss.get("type"));
							item.setType(type);

							String os = ss.get("os_name");
							String version = ss.get("os_version");
							String device = ss.get("device");

							StringBuffer sb = new StringBuffer();
							// With device "D", os "Android" and version "9", this gives
							// "D/Android9": there is no separator between os and version, and a
							// missing key appends "null".
							sb.append(device).append("/").append(os).append(version);
							item.setPhoneInform(sb.toString());


							// the backup time
							String value = ss.get("backup_time");
							item.setBackupTime(value);
							// The raw time is kept for logging and the click name, and the
							// formatted copy is used for display and extras.
							String time = ContactUtils.getStringToDate(value);
							item.setBackupTimeFormat(time);

							String count = ss.get("total");
							item.setCount(count);

							String id = ss.get("id");
							item.setId(id);

							mHistoryItemList.add(item);
						}
					}
					else {  // If it is the history Manager
						// Hisotry manager means all the list item are valid.

						// the type of the backup item
						int type = Integer.valueOf(ss.get("type"));
						item.setType(type);

						// The Phone Inform
						String device = ss.get("device");
						String os = ss.get("os_name");
						String version = ss.get("os_version");
						StringBuffer sb = new StringBuffer();
						sb.append(device).append("/");
						sb.append(os).append(version);
						item.setPhoneInform(sb.toString());

						// the backup time
						String value = ss.get("backup_time");
						item.setBackupTime(value);
						String time = ContactUtils.getStringToDate(value);
						item.setBackupTimeFormat(time);

						String count = ss.get("total");
						item.setCount(count);

						String id = ss.get("id");
						item.setId(id);

						// Only history style records a restore time for each row.
						String restoreTime = ss.get("restore_time");
						String t = ContactUtils.getStringToDate(restoreTime);
						item.setRestoreTime(t);

						mHistoryItemList.add(item);
					}
				}

				// The refresh is queued, not run inline, so the empty-state handling below
				// finishes first; it is dropped if the handler was cleared in onDestroy.
				Message msg = new Message();
				msg.what = RESTORE_REFRESH;
				if (mNormalHandler != null) {
					mNormalHandler.sendMessage(msg);
				}
				ContactUtils.SysLog(TAG, "-----returnHistoryList---getHistoryCount----" + mHistoryItemList.size());
			}

			// The item isEmpty
			if (!mHistoryManagerStyle) {
				if (mHistoryItemList.size() == 0) {
					mNoContextUI.setVisibility(View.VISIBLE);
					noContactBackup.setText(R.string.no_contact_backup);
					noContactBackupInfo.setText(R.string.no_contact_backup_info);
				}

			}
			else {
				if (mHistoryItemList.size() == 0) {
					mNoContextUI.setVisibility(View.VISIBLE);
					noContactBackup.setText(R.string.no_contact_backup_restore);
					noContactBackupInfo.setText(R.string.no_contact_backup_restore_info);
				}
			}
		}

	}


	@Override
	public void returnRestoreHistoryList(String response) {
		Message m = new Message();
		m.what = RETURN_HISTORY_LIST;
		m.obj = response;

		// Make sure the UI handler exists
		if (mNormalHandler == null) {
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					initHandlers();
				}
			}.sendEmptyMessage(RESTORE_MESSAGE_EMPTY);
		}

		if (mNormalHandler != null) {
			mNormalHandler.sendMessage(m);
		}
	}


	@Override
	public void returnRestoreDeleteItem(String response) {
		ContactUtils.SysLog(TAG, " returnDeleteItem : " + response);
		mDeleteItemResponseData = response;

		if (mDeleteItemResponseData.equals("1")) {
			Message msg = new Message();
			msg.what = DELETE_ITEM_BACK;
			mNormalHandler.sendMessage(msg);
		}
		else {
			if (mDeleteItemDialog != null) {
				mDeleteItemDialog.dismiss();
			}
		}
	}

	/**
	 * Restore progress is ignored on this screen.
	 */
	public void returnRestoreUploadProcess(int progress, int backuped, int total) {
		// Do not care about the progress
		// No progress Info Here.
	}

	@Override
	public void returnRestoreUserContact(int reCount) {
		Message m = new Message();
		m.what = RESTORE_USER_CONTACTS;
		m.arg1 = reCount;

		// Make sure the UI handler exists
		if (mNormalHandler == null) {
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					initHandlers();
				}
			}.sendEmptyMessage(RESTORE_MESSAGE_EMPTY);
		}


		if (mNormalHandler != null) {
			mNormalHandler.sendMessage(m);
		}
	}

	@Override
	public void returnRestoreBackupResponse(HashMap<String,String> response) {

		ContactUtils.SysLog2(TAG, "----returnBackupResponse-----" + response);
		mBackupCurrentContactMap = response;

		if (returnOnce) {

			if (mBackupCurrentContactMap != null && mBackupCurrentContactMap.size() > 0) {

				if (mBackupCurrentContactMap.get("responseCode").equals("200") ) {
					if (mBinder != null) {
						ContactUtils.SysLog(TAG, "returnBackupResponse the mBInder not null & clickItem :" + mClickedRestoreItemName + " id :" + mClickedItemId);

						flag = true;
						ContactUtils.SysLog(TAG, "returnBackupResponse the mBInder not null & clickItem :------------------------------------------- &response :" + response );

						Message m = new Message();
						m.what = DISMISS_RESTORE_BACKUP_DIALOG;
						if (mNormalHandler != null) {
							mNormalHandler.sendMessage(m);
						}

					}
				}
				else {

					// The close button reuses NoNetReceiver's listener to dismiss this dialog.
					mServerErrorDialog = ContactUtils.createCustomisedDialog(this, R.style.CustomDialog ,R.layout.backup_no_net_show_dialog);
					mSeverErrorClose = (Button) mServerErrorDialog.findViewById(R.id.backup_no_net_close_id);

					mSeverErrorClose.setOnClickListener(new NoNetReceiver.NoNetCloseClickListener(mServerErrorDialog));
					mServerErrorDialog.show();
				}
			}
			else if (mBackupCurrentContactMap == null || mBackupCurrentContactMap.size() == 0){
				// The service response null..

				if (mBinder != null) {
					ContactUtils.SysLog(TAG, "returnBackupResponse the mBInder not null & clickItem :" + mClickedRestoreItemName + " &response :" + response);
				}
				else {
					ContactUtils.SysLog(TAG, "returnBackupResponse the mBInder is null");
				}
			}
			returnOnce = false;
		}
	}

	@Override
	public void returnRestoreTimeout() {

	}


	/**
	 * One displayed history row, filled by setHistoryList and read by the adapter and the click
	 * handlers.
	 */
	public class RestoreItem {

		private int type;
		private String backupTime;
		private String backupTimeFormat;
		private String countSize;
		private String phoneInform;
		private String id;

		private String restoreTime;


		public String getRestoreTime() {
			return restoreTime;
		}
		public void setRestoreTime(String restoreTime) {
			this.restoreTime = restoreTime;
		}
		public String getId() {
			// String.valueOf turns a null id into the text "null" rather than returning null.
			return String.valueOf(id);
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getBackupTime() {
			return backupTime;
		}
		public String getBackupTimeFormat() {
			return backupTimeFormat;
		}
		public String getCount() {
			return countSize;
		}
		public void setBackupTime(String backupTime) {
			this.backupTime = backupTime;
		}
		public void setBackupTimeFormat(String backupTime) {
			this.backupTimeFormat = backupTime;
		}
		public void setCount(String total) {
			this.countSize = total;
		}
		public void setType(int type) {
			this.type = type;
		}

		public int getType() {
			return this.type;
		}

		public void setPhoneInform(String phoneInform) {
			this.phoneInform = phoneInform;
		}
		public String getPhoneInform() {
			return this.phoneInform;
		}

	}


	/**
	 * Taps are handled only in restore style; in history-manager style, rows are selected through
	 * the adapter's edit mode instead.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (!mHistoryManagerStyle) {

				// Re-arms returnRestoreBackupResponse for the restore that this tap may start.
				returnOnce = true;
				// The adapter's position matches this row because RESTORE_REFRESH gives it
				// mHistoryItemList directly.
				RestoreItem item = (RestoreItem)mItemsAdapter.getItem(position);

				mClickedRestoreItemName = item.getBackupTime();
				mClickedItemId = item.getId();
				mClickedItemFrom = item.getPhoneInform();
				mClickBackTime = item.getBackupTimeFormat();
				mClickedItemCount = item.getCount();

				ContactUtils.SysLog("itemClicked--  ", "mClickedRestoreItemName :" + mClickedRestoreItemName + "Id : " + mClickedItemId);

				restoreContactNewDialog(mClickedItemCount);
			}
		}

	}





	/**
	 * Shared by the back, edit, delete and cancel buttons, telling them apart by view id.
	 */
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.restore_back:
				finish();
				break;

			case R.id.edit:
				// Edit mode is entered only when it is not already active and the adapter has
				// rows. The delete button starts disabled until a row is checked.
				if (!mDeleteItemFlag) {
					if (mItemsAdapter != null && mItemsAdapter.getCount()>0) {
						mItemsAdapter.setEditFlag(true);
						mRestoreListView.setAdapter(mItemsAdapter);

						mEditButton.setVisibility(View.INVISIBLE);
						mRestoreBottomBarnner.setVisibility(View.VISIBLE);

						mDeleteItemFlag = true;
						mDeleteItemButton.setEnabled(false);
					}
				}
				break;

				// Delete Item Model
			case R.id.restore_delete:

				ContactUtils.SysLog(TAG, "onDelete Button...." + mDeleteItemChoosedFlag + " p : " + mDeleteItemChoosedPosition);

				// The position indexes mHistoryItemList, which is valid because the adapter was
				// given that same list in RESTORE_REFRESH.
				if (mDeleteItemChoosedFlag) {

					int position = mDeleteItemChoosedPosition;
					if (mHistoryItemList != null && mHistoryItemList.size()>0) {
						RestoreItem deleteItem = mHistoryItemList.get(position);

						mDeleteItemChoosedId = deleteItem.getId();

						ContactUtils.SysLog("-delete Item-- backupTime: ", deleteItem.backupTimeFormat + "");

						// Type 2 rows get the restore-record delete texts (kind 2); every other
						// type gets kind 1.
						int kind = 1;
						if (deleteItem.getType() == 2) {
							kind = 2;
						}

						// A delete and Cancle dialog box.
						createDeleteDialog(kind);
					}
				}
				break;

			case R.id.restore_cancel:

				// Leaving edit mode restores the edit button, hides the delete bar and clears the
				// checked row in the adapter.
				mEditButton.setVisibility(View.VISIBLE);
				mRestoreBottomBarnner.setVisibility(View.GONE);

				mDeleteItemButton.setEnabled(false);

				if (mItemsAdapter != null && mRestoreListView != null) {
					mItemsAdapter.setEditFlag(false);
					mItemsAdapter.removePosition(mDeleteItemChoosedPosition);
					mRestoreListView.setAdapter(mItemsAdapter);
					mItemsAdapter.notifyDataSetChanged();
				}

				mDeleteItemFlag = false;

				break;

			default:
				break;
			}

		}

	}

	/**
	 * True while the list is in edit/delete mode; the edit button ignores taps during that time.
	 */
	private boolean mDeleteItemFlag;



	/**
	 * Blocks the back key.
	 */
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consumes the back key so a dialog using this listener cannot be cancelled with it;
			// every other key passes through.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Only dismisses the dialog it was built with.
	 */
	public class CloseButtonListener implements  android.view.View.OnClickListener {

		Dialog d;

		public CloseButtonListener (Dialog d) {
			this.d = d;
		}

		@Override
		public void onClick(View v) {
			// do not to kill the restor applicatiion..
			d.dismiss();
		}


	}



	// The Delete Item Dialog Button Click Function
	public class DialogButtonClickListener implements android.view.View.OnClickListener{

		private Dialog dialog;
		private int Id;
		private int choose;
		private int kind;

		/**
		 * button is one of the DIALLOG_RESTORE_* codes, and kind is DELETE_KIND or RESTORE_KIND.
		 */
		public DialogButtonClickListener(Dialog d,int button,int kind){
			this.dialog = d;
			this.choose = button;
			this.kind = kind;
		}

		@Override
		public void onClick(View arg0) {
			if (choose == DIALLOG_RESTORE_YES) {

				switch (kind) {
				case DELETE_KIND:

					// Deletion runs through the handler; the progress dialog shown here is closed
					// by DELETE_ITEM_BACK or by a failed returnRestoreDeleteItem. The screen also
					// leaves edit mode.
					dialog.dismiss();
					Message msg = new Message();
					msg.what = DELETE_BACKUP_ITEM;

					if (mNormalHandler != null) {
						mNormalHandler.sendMessage(msg);
					}
					mDeleteItemDialog = ProgressDialog.show(RestoreActivity.this, null, DIALOG_DELETE_ITEM_CONTEXT, true);

					// Set the edit
					mEditButton.setVisibility(View.VISIBLE);
					mRestoreBottomBarnner.setVisibility(View.GONE);
					mDeleteItemButton.setEnabled(false);
					mDeleteItemFlag = false;

					break;

				case RESTORE_KIND:
					// Restore after backup: with no binder nothing happens and the dialog stays
					// open. Otherwise DiaglogActivity is opened with process 0 and the service
					// starts the restore of the tapped item.
					if (mBinder != null) {

						//kill the dialog..
                        dialog.dismiss();

						Intent i = new Intent(RestoreActivity.this, DiaglogActivity.class);
						i.putExtra("type", 1);
						i.putExtra("process", 0);
						i.putExtra("clickItemTime", mClickBackTime);
						i.putExtra("clickItemCount", mClickedItemCount);
						i.putExtra("clickItemFrom", mClickedItemFrom);

						RestoreActivity.this.startActivity(i);

						mBinder.startRestoreSysContact(mClickedItemId);
					}

					break;

				default:
					break;
				}
			}
			else if (choose == DIALLOG_RESTORE_NO) {
				// Cancelling just closes the dialog; in restore style the edit controls stay
				// hidden.
				dialog.dismiss();

				// Set the edit
				if (!mHistoryManagerStyle) {
					mEditButton.setVisibility(View.INVISIBLE);
					mRestoreBottomBarnner.setVisibility(View.GONE);
				}
			}
			else if (choose == DIALLOG_RESTORE_WITHOUTBACK) {

				 // Restore without backup opens DiaglogActivity with process 1 and calls
				 // restoreClicItem, which uses mBinder without a null check.
				 dialog.dismiss();

				 Intent i = new Intent(RestoreActivity.this, DiaglogActivity.class);
				 i.putExtra("type", 1);
				 i.putExtra("process", 1);
				 i.putExtra("clickItemTime", mClickBackTime);
				 i.putExtra("clickItemCount", mClickedItemCount);
				 i.putExtra("clickItemFrom", mClickedItemFrom);

				 RestoreActivity.this.startActivity(i);

				 restoreClicItem();

				// Set the edit
				if (!mHistoryManagerStyle) {
				mEditButton.setVisibility(View.INVISIBLE);
				mRestoreBottomBarnner.setVisibility(View.GONE);
				}
			}


		}

	}

}
