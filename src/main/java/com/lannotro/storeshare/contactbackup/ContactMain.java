/*
 * Shows the contact backup screen: counts of contacts on the phone, of previous backups and
 * restores, and the latest backup time, with entries to back up, restore, open history or delete
 * every contact. onCreate binds to ContactService, and once connected the activity registers
 * itself as the service's ContextCallback and asks it to refresh the phone count and server info;
 * onResume repeats that request. Results come back through the return methods, which store them in
 * fields and post codes to mNormalHandler, so the views are only touched inside handleMessage. The
 * handler also builds the backup progress dialog, the finish dialog filled from the stored backup
 * response, and a server error dialog.
 */
package com.lannotro.storeshare.contactbackup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.activity.BaseActivity;
import com.lannotro.storeshare.contactbackup.service.ContactService;

import java.util.HashMap;

import sg.com.velnelio.mystorage.android.R;

/**
 * Implements ContextCallback so the bound service can push phone counts, server records and backup
 * responses back into this activity.
 */
public class ContactMain extends BaseActivity implements ContextCallback {

    public static final String TAG = "ContactMain";
    /**
     * Null until onServiceConnected runs and again after a disconnect; onResume and the dialog
     * listeners check it before calling the service.
     */
    private ContactService.ContactBinder mBinder;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise the framework throws once content has been
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.backup_contact_main);
        mBackButton = (TextView) findViewById(R.id.back);
        mBackupView = (RelativeLayout) findViewById(R.id.backup);
        mRestoreView = (RelativeLayout) findViewById(R.id.restore);
        mHistoryManager = (RelativeLayout) findViewById(R.id.historymanager);
        mContactinPhone = (TextView) findViewById(R.id.contatct_on_phone_content);
        mPreviousBackup = (TextView) findViewById(R.id.previous_backup_count);
        mRestoreRecord = (TextView) findViewById(R.id.restore_record);
        mLatestBackup = (TextView) findViewById(R.id.latest_backup_time);

        // Each clickable view gets its own ButtonClickListener, which chooses the action from the
        // clicked view's id.
        mBackButton.setOnClickListener(new ButtonClickListener(this));
        mBackupView.setOnClickListener(new ButtonClickListener(this));
        mRestoreView.setOnClickListener(new ButtonClickListener(this));
        mHistoryManager.setOnClickListener(new ButtonClickListener(this));

        mDeleteButton = (Button) findViewById(R.id.delete);
        mDeleteButton.setOnClickListener(new ButtonClickListener(this));
        // An empty map until returnContactRecord replaces it with the service's map.
        mContactRecords = new HashMap<String, String>();
        // Order matters: initComponent creates mServiceIntent and mServiceConn, which bindService
        // below needs, and initHandler must exist before any service callback posts to it.
        initComponent();
        initHandler();
        // The filter is built but never registered
        IntentFilter mFilter1 = new IntentFilter();
        @SuppressWarnings("deprecation")
        String action = ConnectivityManager.CONNECTIVITY_ACTION;
        mFilter1.addAction(action);
        ContactUtils.SysLog(TAG, "---------------------------onStart--------------------------------");
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives asynchronously, so
        // mBinder is still null during the first onResume and the first refresh happens in
        // onServiceConnected.
        bindService(mServiceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume because the binding is not yet connected; later resumes
        // re-read the phone count and server info.
        if (mBinder != null) {
            mBinder.getService().freshRecordonPhone();
            mBinder.getService().getContactInfoOnServer();
        }
        ContactUtils.SysLog(TAG, "---------------------------onResume--------------------------------");
    }

    @Override
    public void onPause() {
        super.onPause();
        ContactUtils.SysLog(TAG, "---------------------------onPause--------------------------------");
    }

    @Override
    public void onStop() {
        super.onStop();
        ContactUtils.SysLog(TAG, "---------------------------onStop--------------------------------");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in onCreate; a dialog still showing is dismissed so its window
        // does not outlive the activity.
        unbindService(mServiceConn);
        if (mBackupDialog != null && mBackupDialog.isShowing()) {
            mBackupDialog.dismiss();
        }
        mBackupDialog = null;
        ContactUtils.SysLog(TAG, "---onStop---mBackupDialog == null--" + (mBackupDialog == null));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Used here as a plain factory called directly by the handler; ids not listed, such as
        // DIALLOG_BACKUP_NO, yield null.
        Dialog dialog = null;
        switch (id) {
        case R.id.backup:
            dialog = createBackupDialog();
            break;
        case R.id.restore:
            dialog = ContactUtils.createCustomisedDialog(this, R.style.CustomDialog, R.layout.backup_dialog_layout);
            break;
        case DIALLOG_BACKUP_YES:
            dialog = ContactUtils.createCustomisedDialog(this, R.style.CustomDialog, R.layout.backup_yes_show_dialog);
            break;
        case DIALLOG_BACKUP_FINISH:
            dialog = ContactUtils.createCustomisedDialog(this, R.style.CustomDialog, R.layout.backup_yes_finish_dialog);
            break;

        default:
            break;
        }
        return dialog;
    }

    private Intent mServiceIntent;
    private ServiceConnection mServiceConn;
    private Button mAdd;

    private void initComponent() {
        mServiceIntent = new Intent(ContactMain.this, ContactService.class);
        mServiceConn = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ContactUtils.SysLog(" ContactMain...ServiceConnection", "onServiceConnection");

                // The cast expects onBind to return a ContactService.ContactBinder; the callback
                // must be set before the two refresh calls so their answers reach this activity.
                mBinder = (ContactService.ContactBinder) service;
                mBinder.getService().setContextCallback(ContactMain.this);
                mBinder.getService().setContextCallback(ContactMain.this);
                // The initial refresh is done here rather than in onResume, which ran before the
                // binding completed.
                mBinder.getService().freshRecordonPhone();
                mBinder.getService().getContactInfoOnServer();

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ContactUtils.SysLog(TAG, "-----onService-Disconnected----");
                // Clearing the binder makes the null checks in onResume and the listeners skip
                // service calls afterwards.
                mBinder.getService().stopSelf();
                mBinder = null;
            }

        };
    }

    private Handler mNormalHandler;

    private void initHandler() {
        // Created in onCreate on the main thread, so handleMessage runs there and may update
        // views.
        mNormalHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case GET_CONTACT_RECORD: {

                    if (mContactRecords != null) {
                        // Keys written by the service's record map; "latest" is converted with
                        // getStringToDate before display, and missing keys give null text.
                        String backups = mContactRecords.get("backups");
                        String restores = mContactRecords.get("restores");
                        String latest = mContactRecords.get("latest");
                        latest = ContactUtils.getStringToDate(latest);
                        mPreviousBackup.setText(backups);
                        mRestoreRecord.setText(restores);
                        mLatestBackup.setText(latest);

                    }

                }
                    break;
                case GET_CONTACT_ONPHONE: {

                    // arg1 carries the count passed to returnContactOnPhone.
                    int count = msg.arg1;
                    ContactUtils.SysLog(TAG, "-----GET_CONTACT_ONPHONE------" + count);
                    mContactinPhone.setText(String.valueOf(count));
                }
                    break;
                case BACKUP_DIALOG_DISMISS: {
                    // Acts only if a progress dialog exists, which UPDATE_BACKUP_PROGRESS creates;
                    // the progress dialog is then replaced by a newly built finish dialog.
                    if (mBackupDialog != null) {
                        mBackupDialog.dismiss();
                        mBackupFinishDialog = onCreateDialog(DIALLOG_BACKUP_FINISH);
                        mBackupFinishDialog.setOnKeyListener(new DialogOnKeyListener());
                        mFinishBackupClosed = (Button) mBackupFinishDialog.findViewById(R.id.backup_yes_dialog_finish_close);
                        mFinishBackupClosed.setOnClickListener(new FinishCloseClickListener(mBackupFinishDialog));
                        TextView backupYesFinishBackup = (TextView) mBackupFinishDialog
                                .findViewById(R.id.backup_yes_dialog_finish_backup_text_id);
                        TextView backupYesFinishFrom = (TextView) mBackupFinishDialog
                                .findViewById(R.id.backup_yes_dialog_finish_from_text_id);
                        TextView backupYesFinishCount = (TextView) mBackupFinishDialog
                                .findViewById(R.id.backup_yes_dialog_finish_count_text_id);
                        // The source line shows the device name and version from the application's
                        // getPhoneIm map, e.g. os_name and os_version joined as "name / version".
                        HashMap<String, String> map = ((StoreShareApplication) getBaseContext()
                                .getApplicationContext()).getPhoneIm();
                        String osName = map.get("os_name");
                        String osVersion = map.get("os_version");
                        backupYesFinishFrom.setText(osName + " / " + osVersion);
                        // If returnBackupResponse has not delivered a non-empty map yet, the time
                        // and count views keep their layout text.
                        if (mBackupResponseMap != null && mBackupResponseMap.size() > 0) {
                            String time = mBackupResponseMap.get("backup_time");
                            time = ContactUtils.getStringToDate(time);
                            String count = mBackupResponseMap.get("backuped_count");
                            backupYesFinishBackup.setText(time);
                            backupYesFinishCount.setText(count);
                        }
                        mBackupFinishDialog.show();

                    }

                }
                    break;
                case UPDATE_BACKUP_PROGRESS: {

                    // When no progress dialog exists yet, it is built, its six text views are
                    // cached in fields and then filled from this message.
                    if (mBackupDialog == null) {
                        mBackupDialog = onCreateDialog(DIALLOG_BACKUP_YES);
                        mBackupDialog.setOnKeyListener(new DialogOnKeyListener());
                        backupYesCollectText = (TextView) mBackupDialog
                                .findViewById(R.id.backup_yes_dialog_collect_text_id);
                        backupYesUpload = (TextView) mBackupDialog.findViewById(R.id.backup_yes_dialog_uplod_text_id);
                        backupYesLog = (TextView) mBackupDialog.findViewById(R.id.backup_yes_dialog_log_text_id);
                        backupYesCollectTextTitle = (TextView) mBackupDialog
                                .findViewById(R.id.backup_yes_collect_title_text_id);
                        backupYesUploadTitle = (TextView) mBackupDialog
                                .findViewById(R.id.backup_yes_dialog_uplod_text);
                        backupYesLogTitle = (TextView) mBackupDialog.findViewById(R.id.backup_yes_dialog_log_text);
                        // arg2: 0 = collecting contacts, 1 = uploading
                        switch (msg.arg2) {
                        case 0:
                            // arg1 is the number collected so far; with arg1 = 12 and
                            // mAllContactCount = 50 the text reads "12 / 50" while upload and log
                            // show "0%".
                            mBackupCountCollect = String.valueOf(msg.arg1) + " / " + mAllContactCount;
                            if (backupYesCollectText != null) {
                                backupYesCollectText.setText(mBackupCountCollect);
                                backupYesCollectTextTitle.setText(R.string.backup_yes_dialog_collecting_title_text);
                            }
                            if (backupYesUpload != null) {
                                backupYesUpload.setText("0%");
                            }
                            if (backupYesLog != null) {
                                backupYesLog.setText("0%");
                            }
                            break;
                        case 1:
                            // In the upload phase collecting is finished, so the collect text
                            // shows the total twice, e.g. "50 / 50", and arg1 is the upload
                            // percentage, e.g. 40 gives "40%".
                            if (backupYesCollectTextTitle != null) {
                                backupYesCollectText.setText(mAllContactCount + " / " + mAllContactCount);
                                backupYesCollectTextTitle.setText(R.string.backup_yes_dialog_collected_title_text);
                            }
                            if (backupYesUpload != null) {
                                backupYesUpload.setText(msg.arg1 + "%");
                                backupYesUploadTitle.setText(R.string.backup_yes_dialog_uploading_title_text);
                            }
                            if (backupYesLog != null) {
                                backupYesLog.setText("");
                                backupYesLogTitle.setText(R.string.backup_yes_dialog_logging_title_text);
                            }
                            // At exactly 100 percent the upload and log titles switch to their
                            // finished strings.
                            if (msg.arg1 == 100) {
                                backupYesUploadTitle.setText(R.string.backup_yes_dialog_uploaded_title_text);
                                backupYesLogTitle.setText(R.string.backup_yes_dialog_logged_title_text);
                            }

                            break;
                        default:
                            break;
                        }
                    }
                }
                    break;
                case SERVER_ERROR_DIALOG: {

                    // A new error dialog is built for each message; its close button uses
                    // NoNetReceiver's close listener to dismiss it.
                    mServerErrorDialog = ContactUtils.createCustomisedDialog(ContactMain.this, R.style.CustomDialog,
                            R.layout.backup_server_error_show_dialog);
                    mSeverErrorClose = (Button) mServerErrorDialog.findViewById(R.id.backup_server_error_close_id);
                    mSeverErrorClose.setOnClickListener(new NoNetReceiver.NoNetCloseClickListener(mServerErrorDialog));
                    mServerErrorDialog.show();
                }
                default:
                    break;
                }
            }

        };
    }

    /**
     * Values for Message.what handled by mNormalHandler.
     */
    public static final int GET_CONTACT_RECORD = 3;
    public static final int GET_CONTACT_ONPHONE = 4;
    public static final int BACKUP_DIALOG_DISMISS = 5;
    public static final int UPDATE_BACKUP_PROGRESS = 6;
    public static final int SERVER_ERROR_DIALOG = 8;

    /**
     * Dialog ids; DIALLOG_BACKUP_YES and DIALLOG_BACKUP_FINISH go through onCreateDialog from the
     * handler.
     */
    public static final int DIALLOG_BACKUP_YES = 0;
    public static final int DIALLOG_BACKUP_NO = 1;
    public static final int DIALLOG_BAKEUP = 2;
    public static final int DIALLOG_BACKUP_FINISH = 7;
    private Dialog mBackupDialog;
    private Dialog mBackupFinishDialog;
    TextView backupYesCollectText;
    TextView backupYesCollectTextTitle;
    TextView backupYesLog;
    TextView backupYesUpload;
    TextView backupYesLogTitle;
    TextView backupYesUploadTitle;
    TextView backupYesFinishFrom;
    TextView backupYesFinishCount;
    TextView backupYesFinishBackup;
    private Button mFinishBackupClosed;
    Dialog mServerErrorDialog;
    Button mSeverErrorClose;

    /**
     * Plain AlertDialog with a message and no buttons, returned by onCreateDialog for R.id.backup.
     */
    private Dialog createBackupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you");
        builder.setMessage("sure");
        return builder.create();
    }

    /**
     * Closes the backup finish dialog and asks the bound service for the server info again so the
     * record counts can be refreshed.
     */
    private class FinishCloseClickListener implements View.OnClickListener {
        Dialog d;

        public FinishCloseClickListener(Dialog d) {
            this.d = d;
        }

        @Override
        public void onClick(View v) {

            d.dismiss();
            d = null;
            if (mBinder != null) {
                mBinder.getService().getContactInfoOnServer();
            }
        }
    }

    /**
     * Returning true for BACK consumes the key, so progress and finish dialogs cannot be closed
     * with it; other keys fall through to default handling by returning false.
     */
    public class DialogOnKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                return true;
            default:
                break;
            }
            return false;
        }

    }

    private boolean returnOnce = true;

    /**
     * choose 0 is the confirm button: it dismisses the dialog, opens DiaglogActivity with type 0
     * and starts the backup through the binder. Any other value only dismisses.
     */
    public class DialogButtonClickListener implements View.OnClickListener {

        public DialogButtonClickListener(Dialog d, int id, int c) {
            dialog = d;
            choose = c;
        }

        private Dialog dialog;
        public int choose;

        @Override
        public void onClick(View v) {
            if (choose == 0) {
                // When the service is not connected the confirm tap does nothing and the dialog
                // stays open.
                if (mBinder != null) {
                    dialog.dismiss();
                    Intent i = new Intent(ContactMain.this, DiaglogActivity.class);
                    i.putExtra("type", 0);
                    startActivity(i);
                    mBinder.startSysContact();
                }
            } else {

                dialog.dismiss();
            }
        }

    }

    public class ButtonClickListener implements View.OnClickListener {

        public ButtonClickListener(Context c) {

            context = c;

        }

        public Context context;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The confirmation dialog is built on every click but shown only for the backup view.
            Dialog dialog = ContactUtils.createCustomisedDialog(ContactMain.this, R.style.CustomDialog,
                    R.layout.backup_dialog_layout);
            TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
            TextView content = (TextView) dialog.findViewById(R.id.dialog_content);
            Button yes = (Button) dialog.findViewById(R.id.yes);
            Button no = (Button) dialog.findViewById(R.id.no);
            switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.backup:
                returnOnce = true;
                title.setText(R.string.bakeup_dialog_title);
                content.setText(R.string.bakeup_dialog_content);
                dialog.show();
                yes.setOnClickListener(new DialogButtonClickListener(dialog, DIALLOG_BAKEUP, 0));
                no.setOnClickListener(new DialogButtonClickListener(dialog, DIALLOG_BAKEUP, 1));

                break;
            case R.id.restore:
                Intent intent = new Intent(ContactMain.this, RestoreActivity.class);
                startActivity(intent);
                break;
            case R.id.historymanager:
                // Opens the same RestoreActivity as the restore entry, differing only by the
                // historyManager extra set to 1.
                Intent i = new Intent(ContactMain.this, RestoreActivity.class);
                i.putExtra("historyManager", 1);
                startActivity(i);
                break;
            case R.id.delete:
                deleteContacts();
                break;
            default:
                break;
            }

        }

    }

    /**
     * Queries every row of the contacts Data table ordered by contact id and, for each row,
     * deletes the raw contact it belongs to, so a raw contact with several data rows receives
     * repeated delete calls. The name columns are read only for the log line. It runs
     * synchronously on the calling thread and needs contact write permission.
     */
    private void deleteContacts() {
        ContactUtils.SysLog(TAG, "-----deleteContacts------");
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, null, null,
                ContactsContract.Data.CONTACT_ID);
        while (cursor.moveToNext()) {
            ContactUtils.SysLog(TAG, "-----deleteContacts----in while--");
            int rowID = cursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
            int uid = cursor.getInt(rowID);
            int familyNameID = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
            String familyName = cursor.getString(familyNameID);
            int givenNameID = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            String givenName = cursor.getString(givenNameID);
            ContactUtils.SysLog(TAG, "deleteContact.." + uid + "familyName : " + familyName + "  " + "givenName: "
                    + givenName);
            getContentResolver().delete(
                    ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, uid), null, null);
        }
        // The cursor is closed only after the loop; an exception inside the loop would leave it
        // open.
        cursor.close();
        ContactUtils.SysLog(TAG, "-----deleteContacts----end--");

    }

    TextView mContactinPhone;
    RelativeLayout mBackupView;
    RelativeLayout mRestoreView;
    RelativeLayout mHistoryManager;
    TextView mPreviousBackup;
    TextView mRestoreRecord;
    TextView mLatestBackup;
    private TextView mBackButton;
    private Button mDeleteButton;
    private NoNetReceiver mReceiver1;
    private HashMap<String, String> mContactRecords;
    private int mAllContactCount;
    private String mBackupCountCollect;
    /**
     * Starts empty, so the finish dialog's size check skips filling time and count until a
     * response arrives.
     */
    private HashMap<String, String> mBackupResponseMap = new HashMap<String, String>();

    /**
     * Only stores the map; the handler reads it when BACKUP_DIALOG_DISMISS is handled, so it must
     * arrive before that message for the finish dialog to show time and count.
     */
    @Override
    public void returnBackupResponse(HashMap<String, String> reponse) {
        ContactUtils.SysLog(TAG, "---returnBackupResponse--" + reponse);
        mBackupResponseMap = reponse;
    }

    @Override
    public void returnContactRecord(HashMap<String, String> map) {
        // Posting to mNormalHandler keeps the view update on the main thread whatever thread calls
        // this.
        mContactRecords = map;
        Message m = new Message();
        m.what = GET_CONTACT_RECORD;
        mNormalHandler.sendMessage(m);
    }

    @Override
    public void returnContactOnPhone(int count) {
        // Kept as the total used in the progress texts, e.g. "12 / 50"; the count also travels in
        // arg1 for the phone-count view.
        mAllContactCount = count;
        Message m = new Message();
        m.what = GET_CONTACT_ONPHONE;
        m.arg1 = count;
        mNormalHandler.sendMessage(m);
    }

}
