/*
 * Shows the progress of a contact backup or restore and then a summary panel. onCreate reads the
 * operation type, the process step and the chosen backup entry's time, source and count from the
 * intent. It then picks the panel and GIF to show, creates the handler and binds ContactService.
 * Once the service is bound, this activity is registered as its DialogCallback. Progress and
 * result calls are packed into Messages and handled on the UI thread, where updateBackupDialog,
 * updateRestoreBackupDialog or the finish case rewrite the text views. Timeouts and the close
 * button end the activity, and onDestroy unbinds and releases the GIFs.
 */
package com.lannotro.storeshare.contactbackup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.contactbackup.service.ContactService;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.lang.StringUtil;

import java.util.HashMap;

import sg.com.velnelio.mystorage.android.R;

/**
 * The DialogCallback methods are the only way the service reaches this screen, and they work only
 * after onServiceConnected has registered it.
 */
public class DiaglogActivity extends Activity implements DialogCallback{
	/**
	 * Values for Message.what; each one matches a case in handleMessage.
	 */
	public static final int UPDATE_RESTORE_BACKUP_DIALOG = 0;
    public static final int FINISH_CONTACT_OPERATION = 1;
    public static final int UPDATE_BACKUP_DIALOG = 2;
	/**
	 * style comes from the "type" extra and process from the "process" extra, both 0 by default;
	 * together they choose the first panel shown in onCreate.
	 */
	int style,process;
	Intent intent;
	ServiceConnection conn;
	ContactService dService;
    ContactService.ContactBinder mBinder;
    TextView backupYesCollectText,backupYesUpload,backupYesLog;
    TextView backupYesCollectTextTitle,backupYesUploadTitle,backupYesLogTitle;
    TextView restoreYesDownload,restoreYesWrite,restoreYesLog;
    TextView restoreYesDownloadTitle,restoreYesWriteTitle,restoreYesLogTitle;
    TextView backupYesFinishBackup,backupYesFinishFrom,backupYesFinishCount;
    LinearLayout mBackupDialog,mRestoreDialog,mBackupFinishDialog;
    LinearLayout backup_text;
    private Button mFinishBackupClosed;
	/**
	 * Time, source and count of the backup entry chosen for restore. They are shown unchanged on
	 * the restore summary and are null when the extras are missing.
	 */
	String restoreItemBackTime,restoreItemBackFrom,restoreItemCount;
	LinearLayout mRestoreFinishView;
	TextView restore_bk_time,restore_bk_from,restore_bk_count;
	TextView restore_time,restore_pre_bk_time,restore_from,restore_count;

	/**
	 * onDestroy removes any pending posts of timeoutRunnable from this handler.
	 */
	Handler timeOutHandler = new Handler();
	Runnable timeoutRunnable = new Runnable() {
		public void run() {
			
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        style = mIntent.getIntExtra("type", 0);
        process = mIntent.getIntExtra("process", 0);
        restoreItemBackTime = mIntent.getStringExtra("clickItemTime");
        restoreItemBackFrom = mIntent.getStringExtra("clickItemFrom");
        restoreItemCount = mIntent.getStringExtra("clickItemCount");
        Log.i("Test", "Diaglog   onCreate " + style + " process :"+ process + " restoreItemBackTime :" + restoreItemBackTime + "restoreItemBackFrom" + restoreItemBackFrom);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.backup_restore_total_dialog);
        mBackupDialog = (LinearLayout) this.findViewById(R.id.backup_total_dialog);
        mRestoreDialog = (LinearLayout) this.findViewById(R.id.restore_total_dialog);
        mBackupFinishDialog = (LinearLayout) this.findViewById(R.id.backup_finish_total_dialog);
        // The finish panel stays hidden until a backup or restore step reports 100.
        mBackupFinishDialog.setVisibility(View.GONE);

        backupYesCollectText = (TextView) mBackupDialog.findViewById(R.id.backup_yes_dialog_collect_text_id);
        backupYesUpload = (TextView) mBackupDialog.findViewById(R.id.backup_yes_dialog_uplod_text_id);
        backupYesLog = (TextView) mBackupDialog.findViewById(R.id.backup_yes_dialog_log_text_id);
        backupYesCollectTextTitle = (TextView) mBackupDialog.findViewById(R.id.backup_yes_collect_title_text_id);
        backupYesUploadTitle = (TextView) mBackupDialog.findViewById(R.id.backup_yes_dialog_uplod_text);
        backupYesLogTitle = (TextView) mBackupDialog.findViewById(R.id.backup_yes_dialog_log_text);

        restoreYesDownload = (TextView) mRestoreDialog.findViewById(R.id.backup_restore_dialog_download_text_id);
        restoreYesWrite = (TextView) mRestoreDialog.findViewById(R.id.backup_restore_dialog_write_text_id);
        restoreYesLog = (TextView) mRestoreDialog.findViewById(R.id.backup_restore_dialog_log_text_id);
        restoreYesDownloadTitle = (TextView) mRestoreDialog.findViewById(R.id.backup_restore_dialog_download_title_text_id);
        restoreYesWriteTitle = (TextView) mRestoreDialog.findViewById(R.id.backup_restore_dialog_write_title_text_id);
        restoreYesLogTitle = (TextView) mRestoreDialog.findViewById(R.id.backup_restore_dialog_log_title_id);
        backup_text = (LinearLayout) mBackupFinishDialog.findViewById(R.id.backup_finish_dialog1);
        mRestoreFinishView = (LinearLayout) mBackupFinishDialog.findViewById(R.id.backup_restore_finish_dialog1);
        restore_bk_time = (TextView) mBackupFinishDialog.findViewById(R.id.backup_restore_bk_dialog_finish_backup_text_id);
        restore_bk_from = (TextView) mBackupFinishDialog.findViewById(R.id.backup_restore_bk_dialog_finish_from_text_id);
        restore_bk_count = (TextView) mBackupFinishDialog.findViewById(R.id.backup_restore_bk_dialog_finish_count_text_id);
        restore_time = (TextView) mBackupFinishDialog.findViewById(R.id.backup_restore_dialog_finish_restore_time_text_id);
        restore_pre_bk_time = (TextView) mBackupFinishDialog.findViewById(R.id.backup_restore_dialog_finish_previous_bktime_text_id);
        restore_from = (TextView) mBackupFinishDialog.findViewById(R.id.backup_restore_dialog_finish_from_text_id);
        restore_count = (TextView) mBackupFinishDialog.findViewById(R.id.backup_restore_dialog_finish_count_text_id);
        mFinishBackupClosed = (Button) mBackupFinishDialog.findViewById(R.id.backup_restore_dialog_finish_bt_close);
        mFinishBackupClosed.setOnClickListener(new CloseButtonListener());
        // Both GIFs are loaded and show their cover frame; only the panel that the intent selects
        // starts animating.
        GifView backGif = (GifView)this.findViewById(R.id.backup_dialog_icon);
        backGif.setGifImage(R.drawable.contactback);
        backGif.showCover();
        
        GifView resGif = (GifView)this.findViewById(R.id.restore_dialog_icon);
        resGif.setGifImage(R.drawable.contactrestore);
        resGif.showCover();
        
        // style 0 shows the backup panel. style 1 shows the backup panel for process 0 or the
        // restore panel for process 1, and starts that panel's animation.
        if (style == 0) {
        	mRestoreDialog.setVisibility(View.GONE);
        	backup_text.setVisibility(View.VISIBLE);
        } else if (style == 1) {
        	if (process == 0) {
        		mRestoreDialog.setVisibility(View.GONE);
        		backup_text.setVisibility(View.VISIBLE);
        		GifView backgifDialog = (GifView) this.findViewById(R.id.backup_dialog_icon);
        		backgifDialog.showAnimation();
        	} else if (process == 1) {
        		mRestoreDialog.setVisibility(View.VISIBLE);
        		mBackupDialog.setVisibility(View.GONE);
        		backup_text.setVisibility(View.GONE);
        		GifView resgifDialog = (GifView) this.findViewById(R.id.restore_dialog_icon);
        		resgifDialog.showAnimation();
        	}
        }
        
      // The handler must exist before binding, because service callbacks post to it as soon as the
      // connection registers this activity.
      initHandler();
      conn = new ServiceConnection() {
    	  @Override
    	  public void onServiceConnected(ComponentName name, IBinder service) {
    		  Log.i("Test", "Diaglog   onServiceConnected ");
    		  // The cast only works if ContactService returns its ContactBinder from an in-process
    		  // bind.
    		  mBinder = (ContactService.ContactBinder) service;
    		  dService =mBinder.getService();
    		  // Until this runs, the service has no reference to this activity, so no progress can
    		  // arrive before the connection completes.
    		  dService.setDialogCallBack(DiaglogActivity.this);
          }
          @Override
          public void onServiceDisconnected(ComponentName name) {
          }
 		};
        intent = new Intent(this,ContactService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; onDestroy releases the
        // connection.
        bindService(intent, conn, BIND_AUTO_CREATE);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// swallow back and home while the dialog is shown
    	if (KeyEvent.KEYCODE_BACK == keyCode || KeyEvent.KEYCODE_HOME == keyCode) {
    		return true;
    	}
    	// Every other key is reported as not handled; only the close button listener finishes the
    	// activity.
    	return false;
    }
    
    private Handler handler;
    
    private void initHandler() {
    	// The handler is created on the thread running onCreate, so handleMessage runs on the UI
    	// thread, where changing views is allowed; the callback methods only build Messages.
    	handler = new Handler() {
    		@Override
    	    public void handleMessage(Message msg) {
    	        switch (msg.what) {
    	        	case UPDATE_BACKUP_DIALOG:
    	        		// arg1 holds the step type, arg2 the progress and obj the boxed count,
    	        		// passed in that order as (type, pro, c).
    	        		updateBackupDialog( msg.arg1, msg.arg2, (Integer)msg.obj);
    	        		break;
    	        	case FINISH_CONTACT_OPERATION:
    	        		HashMap<String, String> retListMap = (HashMap<String, String>)msg.obj;
    	        		String dateString = retListMap.get("backup_time");
    	        		if(dateString != null)
    	        			dateString = ContactUtils.getStringToDate(dateString);
    	        		String backupCount = retListMap.get("backuped_count");
    	        		// The source text is built from the application's getPhoneIm map; for
    	        		// example, os_name "N" and os_version "9" give "N / Android 9".
    	        		HashMap<String, String> backupFrommapFinish = ((StoreShareApplication)getBaseContext().getApplicationContext()).getPhoneIm();
    	        		String backupFrom = backupFrommapFinish.get("os_name") + " / Android " + backupFrommapFinish.get("os_version");
    	        		if(dateString == null || dateString.length() == 0)
    	        			dateString = ContactUtils.getDefaultDate();
    	        		// Both the backup summary and the restore summary are filled in every
    	        		// time; the update methods decide which of them is visible.
    	        		restore_bk_time.setText(dateString);
    	 	        	// The count comes from StringUtil.getString with "0" as its second
    	 	        	// argument.
    	 	        	restore_bk_count.setText(StringUtil.getString(backupCount, "0"));
    	 	        	restore_bk_from.setText(backupFrom);
    	 	        	
    	 	        	String restoreTime = retListMap.get("backup_time");
    	 	        	// getStringToDate passes null through unchanged, and the check below
    	 	        	// replaces it with the current time.
    	 	        	restoreTime = ContactUtils.getStringToDate(restoreTime);
    	 	        	if(restoreTime == null || restoreTime.length() == 0)
    	 	        		restoreTime = ContactUtils.getDefaultDate();
    	 	        	restore_time.setText(restoreTime);
    	 	        	// The previous-backup fields come from the intent extras, not from the
    	 	        	// result map.
    	 	        	restore_pre_bk_time.setText(restoreItemBackTime);
    	 	        	restore_from.setText(restoreItemBackFrom);
    	 	        	restore_count.setText(restoreItemCount);
	 	        		break;
    	        	case UPDATE_RESTORE_BACKUP_DIALOG:
    	        		updateRestoreBackupDialog( msg.arg1, msg.arg2, (Integer)msg.obj);
    	        		break;
    	        }
    	    }
    	};
    }
    @Override  
    public void onStop()  {  
        super.onStop();
    }
    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    }
    /**
     * type selects the step: 0 is collecting, 1 is uploading and 2 is upload logged; c matters
     * only for step 0.
     */
    private void updateBackupDialog(int type, int pro, int c) {
    	switch (type) {
    	//collect the contact from local phone, only need preocess
    	case 0:
    		// Here pro is a count, not a percentage: pro 12 with c 40 shows "12 / 40".
    		backupYesCollectText.setText(String.valueOf(pro) + " / " + c);
    		backupYesCollectTextTitle.setText(R.string.backup_yes_dialog_collecting_title_text);
    		backupYesUpload.setText("0%");
    		backupYesLog.setText("");
    		GifView backgifDialog = (GifView) mBackupDialog.findViewById(R.id.backup_dialog_icon);
    		backgifDialog.showAnimation();
    		break;
    	//upload the contact to the server
    	case 1:
    		backupYesCollectTextTitle.setText(R.string.backup_yes_dialog_collected_title_text);
    		backupYesUpload.setText(String.valueOf(pro) + "%");
    		backupYesUploadTitle.setText(R.string.backup_yes_dialog_uploading_title_text);
    		break;
    	//upload contact to server log flag
    	case 2:
    		backupYesLog.setText("");
    		backupYesUploadTitle.setText(R.string.backup_yes_dialog_uploaded_title_text);
    		backupYesLogTitle.setText(R.string.backup_yes_dialog_logged_title_text);
    		
    		// Only when pro reaches 100 or more does the backup panel give way to the finish
    		// panel, with its restore section hidden; the backup GIF is then destroyed because it
    		// is no longer shown.
    		if (pro >= 100) {
    			mBackupDialog.setVisibility(View.GONE);
    			mBackupFinishDialog.setVisibility(View.VISIBLE);
            	mRestoreFinishView.setVisibility(View.GONE);
            	GifView backgifFinish = (GifView) mBackupDialog.findViewById(R.id.backup_dialog_icon);
                backgifFinish.destroy();
    		}
    		break;
    	}
    }

    private void updateRestoreBackupDialog(int type, int pro1, int c) {
    	// Clamps progress, so pro1 of 120 becomes 100 and neither the percentages nor the derived
    	// counts can pass full.
    	int pro = pro1;
    	if(pro1 >= 100)
    		pro = 100;
    	switch (type) {
    	// Steps 0 to 2 write to the backup panel's views; steps 3 to 5 drive the restore panel.
    	case 0:
    		backupYesCollectText.setText(String.valueOf(pro) + " / " + c);
    		backupYesCollectTextTitle.setText(R.string.backup_yes_dialog_collecting_title_text);
    		backupYesUpload.setText("0%");
    		
    		backupYesLog.setText("0");
    		GifView backgifDialog = (GifView) this.findViewById(R.id.backup_dialog_icon);
    		backgifDialog.showAnimation();
    		break;
    	case 1:
    		backupYesUpload.setText(String.valueOf(pro) + "%");
    		backupYesCollectTextTitle.setText(R.string.backup_yes_dialog_collected_title_text);
    		break;
    		//upload finish
    	case 2:
    		backupYesLog.setText("");
    		backupYesUploadTitle.setText(R.string.backup_yes_dialog_uploaded_title_text);
    		backupYesLogTitle.setText(R.string.backup_yes_dialog_logging_title_text);
    		if (pro >= 100 ) {
    			//finish
    			mBackupDialog.setVisibility(View.GONE);
    		    mRestoreDialog.setVisibility(View.VISIBLE);
    		    backupYesLogTitle.setText(R.string.backup_yes_dialog_logged_title_text);
    		    GifView backgifFinish = (GifView) this.findViewById(R.id.backup_dialog_icon);
                backgifFinish.destroy();
    		}
    		break;
    	//download
    	case 3:
    		Log.i("Test","Dialog Activity3 pro :" + pro);
    		if(mBackupDialog.isShown()) {
    			mBackupDialog.setVisibility(View.GONE);
    		    mRestoreDialog.setVisibility(View.VISIBLE);
    		}
    		mBackupDialog.setVisibility(View.GONE);
    		// Download progress; the write percentage and written count are reset to zero while
    		// downloading.
    		restoreYesDownload.setText(String.valueOf(pro) + " %");
    		restoreYesDownloadTitle.setText(R.string.backup_restore_dialog_downloading_title_text);
    		restoreYesWrite.setText("0 %");
    		restoreYesLog.setText( "0" );
    		GifView backgifRestoreDialog = (GifView) this.findViewById(R.id.restore_dialog_icon);
    		backgifRestoreDialog.showAnimation();
    		break;
    		//download finish, writing contacts
    	case 4:
    		restoreYesWrite.setText(" " + String.valueOf(pro) + " %");
    		restoreYesDownloadTitle.setText(R.string.backup_restore_dialog_downloaded_title_text);
    		restoreYesWriteTitle.setText(R.string.backup_restore_dialog_writing_title_text);
    		// Estimated number of contacts written: pro 50 with c 300 gives 15000 / 100 = 150.
    		// Integer division truncates, so pro 33 with c 10 gives 3.
    		restoreYesLog.setText(String.valueOf(pro * c / 100));
    		break;
    	case 5://finish
    		if(mBackupDialog.isShown()) {
    			mBackupDialog.setVisibility(View.GONE);
    		    mRestoreDialog.setVisibility(View.VISIBLE);
    		}
    		restoreYesLog.setText(String.valueOf(pro * c / 100));
    		restoreYesWriteTitle.setText(R.string.backup_restore_dialog_writed_title_text);
    		restoreYesLogTitle.setText(R.string.backup_restore_dialog_logging_title_text);
    		// At 100 the finish panel replaces both progress panels. For process 1 the backup part
    		// of the summary is hidden, leaving only the restore summary.
    		if (pro >= 100) {
    			restoreYesLogTitle.setText(R.string.backup_restore_dialog_logged_title_text);
    			handler.sendEmptyMessageDelayed( -1,  1000);
    			mBackupDialog.setVisibility(View.GONE);
    		    mRestoreDialog.setVisibility(View.GONE);
    		    mBackupFinishDialog.setVisibility(View.VISIBLE);
    		    if(process == 1 && backup_text != null && backup_text.isShown())
    		    	backup_text.setVisibility(View.GONE);
    		    GifView backgifRestoreFinish = (GifView) this.findViewById(R.id.restore_dialog_icon);
    	        backgifRestoreFinish.destroy();
    		}
    	}
    }
    
    /**
     * Besides the two timeout callbacks, this button is the only way the dialog ends, because back
     * presses are consumed.
     */
    public class CloseButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			DiaglogActivity.this.finish();
		}
		
	}

    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with the bindService call in onCreate.
    	unbindService(conn);
    	timeOutHandler.removeCallbacks(timeoutRunnable);
    	// Releases both GIF views when the activity goes away.
    	GifView backgif = (GifView) mBackupDialog.findViewById(R.id.backup_dialog_icon);
        backgif.destroy();
        GifView restorgif = (GifView) this.findViewById(R.id.restore_dialog_icon);
        restorgif.destroy();
    }
    
	@Override
	public void returnUploadProcess(int pro, int type, int c) {
		// The callback takes (pro, type, c), but type goes into arg1 and pro into arg2 to match
		// updateBackupDialog(type, pro, c); c is boxed into obj.
		Message msg = new Message();
		msg.what = UPDATE_BACKUP_DIALOG;
		msg.arg1 = type; 
		msg.arg2 = pro;
		msg.obj = c;
		handler.sendMessage( msg );
	}
	@Override
	public void returnRestoreUploadProcess(int pro, int type, int c) {
		Log.i("Test","Dialog Activity" + type +" pro :" + pro);
		Message msg = new Message();
		// Same packing as for backup, but routed to updateRestoreBackupDialog.
		msg.what = UPDATE_RESTORE_BACKUP_DIALOG;
		msg.arg1 = type; 
		msg.arg2 = pro;
		msg.obj = c;
		handler.sendMessage( msg );
	}
	@Override
	public void returnFinishResponse(HashMap<String, String> result) {
		Message msg = new Message();
		msg.what = FINISH_CONTACT_OPERATION;
		// handleMessage reads "backup_time" and "backuped_count" from this map.
		msg.obj = result;
		handler.sendMessage(msg);
	}
	@Override
	public void returnRestoreTimeout() {
		// Shows the timeout toast and closes right away, without going through the handler.
		ToastUtil.show(this, R.string.restore_timeout);
		finish();
	}
	@Override
	public void returnBackupTimeout() {
		ToastUtil.show(this, R.string.backup_timeout);
		finish();
	}
}
