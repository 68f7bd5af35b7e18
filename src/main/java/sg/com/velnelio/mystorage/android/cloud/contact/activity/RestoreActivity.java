package sg.com.velnelio.mystorage.android.cloud.contact.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.landatro.android.util.ToastUtil;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.contact.adapter.RestoreItemAdapter;
import sg.com.velnelio.mystorage.android.cloud.contact.callback.ContextCallback;
import sg.com.velnelio.mystorage.android.cloud.contact.callback.RestoreCallback;
import sg.com.velnelio.mystorage.android.cloud.contact.service.ContactService;
import sg.com.velnelio.mystorage.android.cloud.contact.service.NoNetReceiver;
import sg.com.velnelio.mystorage.android.cloud.contact.util.ContactUtils;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactBackupResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactHistoryResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactRecordResponse;

/**
 * The contacts backup screen (opened from the hub): how many contacts the phone holds, the
 * account's backup record, a button to back up, and the history of backups and restores. A backup
 * row restores that backup; in edit mode rows are ticked and deleted. The work is done by the bound
 * ContactService; DialogActivity shows the progress of a backup or restore.
 */
public class RestoreActivity extends Activity implements ContextCallback, RestoreCallback {

    /** One row of the history: type 0 backup, 1 backup made before a restore, 2 restore. */
    public static class RestoreItem {
        private String id;
        private int type;
        private String backupTimeFormat;
        private String restoreTime;
        private String count;
        private String phoneInform;
        public boolean selected;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getBackupTimeFormat() {
            return backupTimeFormat;
        }

        public String getRestoreTime() {
            return restoreTime;
        }

        public String getCount() {
            return count;
        }

        public String getPhoneInform() {
            return phoneInform;
        }
    }

    private ContactService.ContactBinder mBinder;
    private RestoreItemAdapter mItemsAdapter;
    private TextView mPhoneCountView;
    private TextView mRecordView;
    private TextView mEditView;
    private TextView mEmptyView;
    private View mOperationBar;
    private Button mDeleteButton;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (ContactService.ContactBinder) service;
            mBinder.getService().setContextCallback(RestoreActivity.this);
            mBinder.getService().setRestoreCallback(RestoreActivity.this);
            refresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_restore);
        ((TextView) findViewById(R.id.title)).setText(R.string.contact_backup_title);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPhoneCountView = (TextView) findViewById(R.id.contact_phone_count);
        mRecordView = (TextView) findViewById(R.id.contact_record);
        mEmptyView = (TextView) findViewById(R.id.empty_text);
        mOperationBar = findViewById(R.id.operation_bar);
        mEditView = (TextView) findViewById(R.id.contact_edit);
        mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemsAdapter.getCount() > 0) {
                    setEditMode(true);
                }
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(false);
            }
        });
        mDeleteButton = (Button) findViewById(R.id.button_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        findViewById(R.id.contact_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBackup();
            }
        });

        mItemsAdapter = new RestoreItemAdapter(this);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(mItemsAdapter);
        listView.setEmptyView(mEmptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RestoreItem item = (RestoreItem) mItemsAdapter.getItem(position);
                // A restore record has nothing to restore from.
                if (mOperationBar.getVisibility() != View.VISIBLE && item.getType() != 2) {
                    confirmRestore(item);
                }
            }
        });

        bindService(new Intent(this, ContactService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from DialogActivity: the phone, the record and the history may have changed.
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
    }

    private void refresh() {
        if (mBinder == null) {
            return;
        }
        mBinder.getService().freshRecordOnPhone();
        mBinder.getService().getContactInfoOnServer();
        mBinder.getBackupHistory();
    }

    /** Called by the adapter when a row is ticked or unticked. */
    public void onItemSelected(boolean anySelected, int position) {
        mDeleteButton.setEnabled(anySelected);
    }

    private void setEditMode(boolean edit) {
        if (edit) {
            mItemsAdapter.setEditFlag(true);
        } else {
            mItemsAdapter.resetCheckStatus();
        }
        mDeleteButton.setEnabled(false);
        mOperationBar.setVisibility(edit ? View.VISIBLE : View.GONE);
        mEditView.setVisibility(edit ? View.INVISIBLE : View.VISIBLE);
    }

    private void confirmBackup() {
        new PureDialog.Builder(this)
                .setTitle(R.string.contact_backup_now)
                .setMessage(getString(R.string.contact_backup_confirm))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openDialog(DialogActivity.TYPE_BACKUP, 0, null);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .create().show();
    }

    private void confirmRestore(final RestoreItem item) {
        new PureDialog.Builder(this)
                .setTitle(R.string.contact_restore_title)
                .setMessage(getString(R.string.contact_restore_message, item.getCount()))
                .setPositiveButton(R.string.contact_restore_with_backup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openDialog(DialogActivity.TYPE_RESTORE, DialogActivity.PROCESS_WITH_BACKUP, item.getId());
                    }
                })
                .setNeutralButton(R.string.contact_restore_only, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openDialog(DialogActivity.TYPE_RESTORE, DialogActivity.PROCESS_RESTORE_ONLY, item.getId());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .create().show();
    }

    private void confirmDelete() {
        new PureDialog.Builder(this)
                .setTitle(R.string.operation_delete)
                .setMessage(getString(R.string.contact_delete_confirm))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        long[] ids = mItemsAdapter.getSelectedItemsId();
                        setEditMode(false);
                        if (ids != null && mBinder != null) {
                            mBinder.deleteBackupItem(ids);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .create().show();
    }

    private void openDialog(int type, int process, String itemId) {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra(DialogActivity.EXTRA_TYPE, type);
        intent.putExtra(DialogActivity.EXTRA_PROCESS, process);
        intent.putExtra(DialogActivity.EXTRA_ITEM_ID, itemId);
        startActivity(intent);
    }

    private void showServerError() {
        Dialog dialog = ContactUtils.createCustomisedDialog(this, R.style.CustomDialog,
                R.layout.backup_no_net_show_dialog);
        dialog.findViewById(R.id.backup_no_net_close_id)
                .setOnClickListener(new NoNetReceiver.NoNetCloseClickListener(dialog));
        dialog.show();
    }

    // ---- ContextCallback (from the service's worker thread, or the main thread after a backup) ----

    @Override
    public void onGetBackupResponse(ContactBackupResponse contactBackupResponse) {
        refresh();
    }

    @Override
    public void onGetContact(final int contactSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPhoneCountView.setText(getString(R.string.contact_on_phone, contactSize));
            }
        });
    }

    @Override
    public void onGetContactRecord(final ContactRecordResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String latest = TextUtils.isEmpty(response.getLatest()) ? getString(R.string.contact_never)
                        : ContactUtils.convertDateFormat(response.getLatest());
                mRecordView.setText(getString(R.string.contact_backup_record, response.getBackups(),
                        response.getRestores(), latest));
            }
        });
    }

    // ---- RestoreCallback ----

    @Override
    public void returnRestoreUserContact(int usercontact) {
        if (mBinder != null) {
            mBinder.getService().freshRecordOnPhone();
        }
    }

    @Override
    public void returnRestoreBackupResponse(ContactBackupResponse contactBackupResponse) {
        // The current contacts could not be backed up before a restore, so nothing was restored.
        if (contactBackupResponse == null && !isFinishing()) {
            showServerError();
        }
    }

    @Override
    public void returnRestoreHistoryList(final List<ContactHistoryResponse> records) {
        final List<RestoreItem> items = new ArrayList<RestoreItem>();
        if (records != null) {
            for (ContactHistoryResponse record : records) {
                RestoreItem item = new RestoreItem();
                item.id = String.valueOf(record.getId());
                item.type = record.getType();
                item.backupTimeFormat = ContactUtils.convertDateFormat(record.getBackupTime());
                if (record.getRestoreTime() != null) {
                    item.restoreTime = ContactUtils.convertDateFormat(record.getRestoreTime());
                }
                item.count = String.valueOf(record.getTotal());
                item.phoneInform = record.getDevice() + "/" + record.getOsName() + " " + record.getOsVersion();
                items.add(item);
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mItemsAdapter.setItems(items);
                if (records == null && !isFinishing()) {
                    showServerError();
                }
            }
        });
    }

    @Override
    public void returnRestoreTimeout() {
        ToastUtil.postShow(this, R.string.contact_restore_failed);
    }

    @Override
    public void returnRestoreDeleteItem(boolean successful) {
        if (successful) {
            refresh();
        } else {
            ToastUtil.postShow(this, R.string.contact_delete_failed);
        }
    }
}
