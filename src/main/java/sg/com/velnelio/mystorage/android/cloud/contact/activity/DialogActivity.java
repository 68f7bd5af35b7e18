package sg.com.velnelio.mystorage.android.cloud.contact.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.contact.callback.DialogCallback;
import sg.com.velnelio.mystorage.android.cloud.contact.service.ContactService;
import sg.com.velnelio.mystorage.android.cloud.contact.util.ContactUtils;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactBackupResponse;

/**
 * Progress of one contact backup or restore, opened by RestoreActivity. It binds ContactService,
 * starts the operation once bound and shows the steps the service reports, then the result. The
 * back key is held until the operation has ended.
 */
public class DialogActivity extends Activity implements DialogCallback {

    /** 0 back up the device contacts, 1 restore a backup. */
    public static final String EXTRA_TYPE = "type";
    /** For a restore: 0 back up the current contacts first, 1 restore only. */
    public static final String EXTRA_PROCESS = "process";
    /** For a restore: the id of the backup. */
    public static final String EXTRA_ITEM_ID = "item_id";

    public static final int TYPE_BACKUP = 0;
    public static final int TYPE_RESTORE = 1;
    public static final int PROCESS_WITH_BACKUP = 0;
    public static final int PROCESS_RESTORE_ONLY = 1;

    /** Counts and time of a finished restore, handed over by ContactService. */
    public static class RestoreFinishResponse {
        public int mRestoreContactsCount;
        public String mRestoreTime;
    }

    private int mType;
    private int mProcess;
    private String mItemId;
    private boolean mStarted;
    private boolean mFinished;

    private TextView mInfoView;
    private ProgressBar mProgressBar;
    private TextView mResultView;
    private Button mCloseButton;

    private ContactService.ContactBinder mBinder;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (ContactService.ContactBinder) service;
            mBinder.getService().setDialogCallBack(DialogActivity.this);
            // Started once; a screen made again (after rotation) only follows the running task.
            if (mStarted) {
                return;
            }
            mStarted = true;
            if (mType == TYPE_BACKUP) {
                mBinder.startSysContact();
            } else if (mProcess == PROCESS_WITH_BACKUP) {
                mBinder.startRestoreSysContact(mItemId);
            } else {
                mBinder.restoreContact(mItemId);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mType = intent.getIntExtra(EXTRA_TYPE, TYPE_BACKUP);
        mProcess = intent.getIntExtra(EXTRA_PROCESS, PROCESS_WITH_BACKUP);
        mItemId = intent.getStringExtra(EXTRA_ITEM_ID);
        mStarted = savedInstanceState != null;

        setContentView(R.layout.contact_dialog);
        ((TextView) findViewById(R.id.title)).setText(mType == TYPE_BACKUP
                ? R.string.contact_backing_up : R.string.contact_restoring);
        mInfoView = (TextView) findViewById(R.id.info);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mResultView = (TextView) findViewById(R.id.message);
        mCloseButton = (Button) findViewById(R.id.complete);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState != null && savedInstanceState.getBoolean("finished")) {
            showResult(savedInstanceState.getString("result"));
        }

        bindService(new Intent(this, ContactService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("finished", mFinished);
        outState.putString("result", mResultView.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !mFinished) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Backup steps: 1 reading contacts (count of all), 2 uploaded. Called from worker threads too. */
    @Override
    public void returnUploadProcess(final int count, final int all, final int tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tag == 1) {
                    showStep(getString(R.string.contact_collecting, count, all), count, all);
                } else if (tag == 2) {
                    showStep(getString(R.string.contact_uploaded), 100, 100);
                }
            }
        });
    }

    /**
     * Restore steps, in percent: 3 downloading the backup, 6 removing the current contacts, 4
     * writing the backup's contacts, 5 done.
     */
    @Override
    public void returnRestoreUploadProcess(final int percent, final int all, final int tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (tag) {
                    case 3:
                        showStep(getString(R.string.contact_downloading, percent), percent, 100);
                        break;
                    case 6:
                        showStep(getString(R.string.contact_removing, percent), percent, 100);
                        break;
                    case 4:
                        showStep(getString(R.string.contact_writing, percent), percent, 100);
                        break;
                    case 5:
                        mProgressBar.setProgress(mProgressBar.getMax());
                        break;
                }
            }
        });
    }

    @Override
    public void onBackupFinished(final ContactBackupResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResult(response == null ? getString(R.string.contact_backup_failed)
                        : getString(R.string.contact_backup_done, response.getTotal(),
                        ContactUtils.convertDateFormat(response.getBackupTime())));
            }
        });
    }

    public void onRestoreFinished(final RestoreFinishResponse response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResult(response == null ? getString(R.string.contact_restore_failed)
                        : getString(R.string.contact_restore_done, response.mRestoreContactsCount,
                        response.mRestoreTime));
            }
        });
    }

    private void showStep(String text, int progress, int max) {
        mInfoView.setText(text);
        mProgressBar.setMax(max);
        mProgressBar.setProgress(progress);
    }

    private void showResult(String text) {
        mFinished = true;
        mResultView.setText(text);
        mResultView.setVisibility(View.VISIBLE);
        mCloseButton.setVisibility(View.VISIBLE);
    }
}
