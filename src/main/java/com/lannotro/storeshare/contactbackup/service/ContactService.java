/*
 * Runs contact backup, restore and backup-history operations for bound clients, and reports the
 * results back through callback interfaces. Binder requests other than the status query, and the
 * two refresh methods, only post a message code to a handler on a dedicated HandlerThread. Some
 * cases run inline there; others start a task object. A restore is a chain of messages: the phone
 * contacts are first uploaded with startRestoreUpload, then restoreContactItem is called for the
 * chosen item, and only if it returns 1 are local contacts deleted and restoreChooseItemNew run,
 * each step posting the next. The client sets the callbacks and the dialog, and progress goes to
 * the dialog together with the current contact count.
 */
package com.lannotro.storeshare.contactbackup.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lannotro.storeshare.contactbackup.ContactUtils;
import com.lannotro.storeshare.contactbackup.ContextCallback;
import com.lannotro.storeshare.contactbackup.DiaglogActivity;
import com.lannotro.storeshare.contactbackup.RestoreCallback;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.VCardProtocol;
import com.landatro.android.task.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contact Service to start contact sync operation
 * 
 */
public class ContactService extends Service {

    /**
     * Does the contact-store and server calls for the handler cases and tasks; it is created once
     * in onCreate.
     */
    private ContactOperation mContactOp;
    private ContextCallback mCallback;
    /**
     * Number of phone contacts counted by the last backup or restore task; every progress report
     * to the dialog carries it.
     */
    private int mContactCount;
    /**
     * Backup contacts read by the last task, as getBackupContacts returns them; each task run
     * replaces it.
     */
    private HashMap<String, ArrayList<VCardProtocol>> mContactMap;
    /**
     * Server response from the last upload; it starts empty, so a finish report sent before any
     * upload passes an empty map rather than null.
     */
    private HashMap<String, String> mBackupResponse = new HashMap<String, String>();
    /**
     * Message codes handled by GetInformHandler; the restore chain posts RESTORE_CONTACT_ITEM,
     * DELETE_ALL_CONTACTS and RESTORE_CHOOSE_ITEM to itself in that order.
     */
    public static final int START_CONTACT_SYNC=0;
    public static final int GET_BACKUP_HISTORY = 1;
    public static final int DELETE_BACKUP_ITEM = 2;
    public static final int RESTORE_CONTACT_ITEM = 3;
    public static final int DELETE_ALL_CONTACTS = 4;
    public static final int RESTORE_CHOOSE_ITEM = 5;
    public static final int GET_CONTACT_GROUP = 6;
    public static final int GET_CONTACTS_INFORM = 7;
    public static final int GET_PHONE_CONTACTS = 8;
    public static final int START_RESTORE_CONTACT_SYNC = 9;
    public static final int CONTACT_COUNT_ZERO = 11;
    public final static String TAG = "ContactService";
    public final static String PREFIX = "Contact_Bake_Reset";
    public static final int TIMEOUT = 60000;
    /**
     * Gate for the task bodies: both start calls reset it to true, and RestoreTask clears it when
     * it finishes or fails, so a RestoreTask run again without a new start call skips its work.
     */
    private boolean returnOnce = true;
    /**
     * Backup item id saved by startRestoreSysContact and posted once RestoreTask's upload has
     * finished.
     */
    private String mRestoreItem;

    /**pass to UI**/
    private RestoreCallback mRestoreCallback;
    /**
     * Receives progress, finish and timeout reports; the progress setters check it for null, so
     * their reports are dropped until setDialogCallBack is called.
     */
    private DiaglogActivity mDialogCallback;

    /**
     * The handler is bound to this thread's looper, so handler cases run one at a time in posting
     * order and the inline restore steps never overlap with each other.
     */
    private HandlerThread mHandlerThread;
    private GetInformHandler mHandler;

    private ContactBinder mBinder;

    @Override
    public void onCreate() {
        ContactUtils.SysLog(TAG, "onCreate");
        mBinder = new ContactBinder();
        mContactOp = new ContactOperation(this);

        mContactMap = new HashMap<String, ArrayList<VCardProtocol>>();

        // The thread must be started before getLooper, which waits until the looper exists; this
        // puts handleMessage off the main thread.
        mHandlerThread = new HandlerThread("Get Imform");
        mHandlerThread.start();
        mHandler = new GetInformHandler(mHandlerThread.getLooper());
    }

    /**
     * Queues a count of phone contacts; the count reaches mCallback.returnContactOnPhone on the
     * handler thread, or is dropped if no callback is set.
     */
    public void freshRecordonPhone() {
        Message message = new Message();
        message.what = GET_PHONE_CONTACTS;
        mHandler.sendMessage(message);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ContactUtils.SysLog(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service if its process is killed while
        // started.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ContactUtils.SysLog(TAG, "---------onDestroy------------"+this);
        // quit discards messages still queued, so a pending restore step does not run after
        // destroy.
        mHandlerThread.quit();
        mHandlerThread.interrupt();
    }

    @Override
    public IBinder onBind(Intent intent) {
        ContactUtils.SysLog(TAG, "onBInder");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the service when clients unbind; returning true makes the system call onRebind
        // rather than onBind for later binds.
        stopSelf();
        return true;
    }

    public void setContextCallback(ContextCallback mCallback) {
        this.mCallback = mCallback;
        ContactUtils.SysLog("ContactService setContextCallback", "-------");
    }

    public void setRestoreCallback(RestoreCallback mCallback) {
        this.mRestoreCallback = mCallback;
        ContactUtils.SysLog("ContactService RestoreCallback", "-------");
    }

    /**
     * Queues the GET_CONTACTS_INFORM lookup; the resulting record map reaches
     * mCallback.returnContactRecord when both are non-null.
     */
    public void getContactInfoOnServer() {
        Log.i("ContactPhone", "getContactInfoOnServer()");
        Message message = new Message();
        message.what = GET_CONTACTS_INFORM;
        mHandler.sendMessage(message);
    }

    /**
     * Handed to bound clients; its request methods only store arguments and queue messages, so
     * they return before any work is done.
     */
    public class ContactBinder extends Binder implements IContactServiceInterface {

        public ContactService getService() {
            // Lets bound clients call the service's public methods
            return ContactService.this;
        }

        @Override
        public int getSysContactStaus() {
            return 0;
        }

        @Override
        public void startRestoreSysContact(String itemId) {
            // Re-arms the task gate that a previous RestoreTask cleared.
            if(!returnOnce){
                returnOnce = true;
            }
            // Stored before posting, because RestoreTask's onPostExecute reads it to queue the
            // item restore.
            mRestoreItem = itemId;
            Message message = new Message();
            message.what = START_RESTORE_CONTACT_SYNC;
            mHandler.sendMessage(message);

        }

        @Override
        public void startSysContact() {
            // Re-arms the gate so that BackupTask does its work.
            if(!returnOnce){
                returnOnce = true;
            }
            Message message = new Message();
            message.what = START_CONTACT_SYNC;
            mHandler.sendMessage(message);
        }

        @Override
        public void getBackupHistory() {
            Message message = new Message();
            message.what = GET_BACKUP_HISTORY;
            mHandler.sendMessage(message);
        }

        @Override
        public void deleteBackupItem(java.lang.String itemId) {
            Message message = new Message();
            message.what = DELETE_BACKUP_ITEM;
            // The item id travels in msg.obj, and the handler casts it back to String.
            message.obj= itemId;
            mHandler.sendMessage(message);
        }

        @Override
        public void restoreContact(java.lang.String itemId) {
            ContactUtils.SysLog("ContactService", "restoreContact.. the restore "+itemId);

            Message message = new Message();
            message.what = RESTORE_CONTACT_ITEM;
            message.obj= itemId;
            mHandler.sendMessage(message);
        }

    }

    public class GetInformHandler extends Handler {

        public GetInformHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // Cases that start a task hand the work off and return at once; the other cases run to
            // completion on this thread before the next message is taken.
            switch (msg.what) {
                case START_RESTORE_CONTACT_SYNC:
                    new RestoreTask().execute();
                    break;
                case START_CONTACT_SYNC:
                    new BackupTask().execute();
                    break;
                case RESTORE_CHOOSE_ITEM:
                    new RestoreTaskItem().execute();
                    break;
                // setRestoreUploadProcess sends the finish response only for type 5, so these
                // three calls only report progress: 0 for stages 0 and 1, then 100 for stage 2.
                case CONTACT_COUNT_ZERO:
                    setRestoreUploadProcess(0, 0);
                    setRestoreUploadProcess(0, 1);
                    setRestoreUploadProcess(100, 2);
                    break;
                case GET_BACKUP_HISTORY:
                    // Requires setRestoreCallback to have run; the history string is passed
                    // through unchanged.
                    String historyList = mContactOp.getBackupHistory();
                    mRestoreCallback.returnRestoreHistoryList(historyList);
                    break;
                case DELETE_BACKUP_ITEM:
                    String delResponse = null;
                    String delId = (String)msg.obj;
                    if (mContactOp != null) {
                        delResponse = mContactOp.deleteBackupItem(delId);
                        // A response of "1" is only logged; the raw response is forwarded either
                        // way, so the client decides what counts as success.
                        if(("1").equals(delResponse)){
                            ContactUtils.SysLog(TAG, "----equal 1---");
                        }else {
                            ContactUtils.SysLog(TAG, "----not equal 1---");
                        }
                        mRestoreCallback.returnRestoreDeleteItem(delResponse);
                    }
                    break;
                case RESTORE_CONTACT_ITEM:
                    int restoreRes = -1;
                    ContactUtils.SysLog(TAG, "RESTORE_CONTACT_ITEM");
                    final String resId = (String)msg.obj;
                    if (mContactOp != null) {
                        // Reports 5 percent at stage 5 before the server call; stage 5 is the
                        // stage whose 100 percent report also sends the finish response.
                        setRestoreUploadProcess(5, 5);
                        restoreRes = mContactOp.restoreContactItem(resId);
                        // Only a result of 1 continues the chain by queueing DELETE_ALL_CONTACTS;
                        // any other value ends the restore by reporting that value to the client
                        // and a timeout to the dialog.
                        if(restoreRes==1){
                            ContactUtils.SysLog("RESTORE_CONTACT_ITEM -- return 1"," then start to delete contart");
                            Message delMsg = new Message();
                            delMsg.what = DELETE_ALL_CONTACTS;
                            mHandler.sendMessage(delMsg);
                        }else{
                            if(mRestoreCallback != null){
                                mRestoreCallback.returnRestoreUserContact(restoreRes);
                            }
                            if(mDialogCallback != null){
                                mDialogCallback.returnRestoreTimeout();
                            }

                        }
                    }
                    break;
                case DELETE_ALL_CONTACTS:
                    if(mContactOp != null){
                        mContactOp.deleteRestoreAllUserContacts();
                    }

                    // Queued even when mContactOp is null, so the chosen-item step always follows
                    // the delete step.
                    Message resMsg = new Message();
                    resMsg.what = RESTORE_CHOOSE_ITEM;
                    mHandler.sendMessage(resMsg);
                    break;
                case GET_CONTACT_GROUP:

                    // The groups are only logged, and the backup contacts read here are not kept.
                    ArrayList<String> groups = mContactOp.getContactGroups();
                    try {
                        mContactOp.getBackupContacts();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    for(String str : groups){
                        ContactUtils.SysLog("GetGroup", " : "+str);
                    }
                    break;
                case GET_CONTACTS_INFORM:

                    // The keys backups, restores and latest are read only for the log line, and
                    // the whole map is forwarded; a null map sends nothing to the callback.
                    HashMap<String, String> informMap = mContactOp.getContactRecord();
                    if(informMap!=null){
                        String s = informMap.get("backups");
                        String r = informMap.get("restores");
                        String l = informMap.get("latest");
                        Log.i("ContactPhone", "getContactInfoOnServer()"+s+"  "+r+"  "+l);
                        if (mCallback != null) {
                            mCallback.returnContactRecord(informMap);
                        }
                    }
                    break;
                case GET_PHONE_CONTACTS:
                    int count = mContactOp.getAllContactInfoCount();
                    if (mCallback != null) {
                        mCallback.returnContactOnPhone(count);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Returns 0 when mContactOp is null; otherwise returns whatever restoreChooseItemNew returns.
     */
    private int restoreChooseItem() throws InterruptedException {
        int restoreResponse = 0;
        if(mContactOp!=null){
            restoreResponse = mContactOp.restoreChooseItemNew();
        }
        return restoreResponse;
    }

    /**
     * Forwards the progress of a stage type together with mContactCount; at 100 percent of type 2
     * it also sends mBackupResponse as the finish response. Without a dialog, nothing is reported.
     */
    public void setUploadProcess(int progress, int type){

        if(mDialogCallback!=null){
            mDialogCallback.returnUploadProcess(progress, type, mContactCount);
            if(progress==100){
                if(type==2){
                    mDialogCallback.returnFinishResponse(mBackupResponse);
                }
            }
        }

    }

    /**
     * Same as the two-argument form, but it finishes with the given response map instead of
     * mBackupResponse.
     */
    public void setUploadProcess(int progress, int type, HashMap<String, String> backupResponse){

        if(mDialogCallback!=null){
            mDialogCallback.returnUploadProcess(progress, type, mContactCount);
            if(progress==100){
                if(type==2){
                    mDialogCallback.returnFinishResponse(backupResponse);
                }
            }
        }

    }

    /**
     * Restore counterpart, using returnRestoreUploadProcess with type 5 as the finishing stage:
     * for example (100, 5) sends mBackupResponse, while (100, 2) only reports progress.
     */
    public void setRestoreUploadProcess(int progress, int type){

        if(mDialogCallback != null){
            mDialogCallback.returnRestoreUploadProcess(progress, type,mContactCount);
            if(progress==100){
                if(type==5){
                    mDialogCallback.returnFinishResponse(mBackupResponse);
                }
            }
        }

    }

    /**
     * Like the two-argument restore form, but type 5 at 100 percent finishes with the given map.
     */
    public void setRestoreUploadProcess(int progress, int type, HashMap<String, String> backupResponse){

        if(mDialogCallback != null){
            mDialogCallback.returnRestoreUploadProcess(progress, type,mContactCount);
            if(progress==100){
                if(type==5){
                    mDialogCallback.returnFinishResponse(backupResponse);
                }
            }
        }

    }
    public void setDialogCallBack(DiaglogActivity dialogCallback){
        this.mDialogCallback = dialogCallback;
    }

    /**
     * Counts phone contacts, reads the backup contacts and uploads them with startUpload, keeping
     * the response in mBackupResponse. Any exception is returned as the result, so onPostExecute
     * reports a timeout to the dialog instead of a response. Unlike RestoreTask, it does not clear
     * returnOnce.
     */
    class BackupTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {

            if (returnOnce) {
                try {
                    mContactCount = mContactOp.getAllContactInfoCount();
                    mContactMap = mContactOp.getBackupContacts();
                    if (mContactMap.size() >= 0) {
                        mBackupResponse = mContactOp.startUpload(mContactMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result instanceof Exception) {
                if (mDialogCallback != null) {
                    mDialogCallback.returnBackupTimeout();
                }
                return;
            }
            // mCallback receives mBackupResponse, which keeps its previous value if the gate was
            // closed and nothing was uploaded.
            mCallback.returnBackupResponse(mBackupResponse);
        }
        @Override
        protected void onTimeout() {
            super.onTimeout();
            mDialogCallback.returnBackupTimeout();
        }
    }

    /**
     * First stage of a restore: uploads the current phone contacts with startRestoreUpload, then
     * on success queues RESTORE_CONTACT_ITEM for the id saved in mRestoreItem.
     */
    class RestoreTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {

            if (returnOnce) {
                try {
                    mContactCount = mContactOp.getAllContactInfoCount();
                    mContactMap = mContactOp.getBackupContacts();
                    Log.i("Test1", " mContactMap size : "+mContactMap.size()+"-------------------");
                    if (mContactMap.size() >= 0) {
                        mBackupResponse = mContactOp.startRestoreUpload(mContactMap);
                    } else {
                        Log.i("Test", "mContactMap size <= 0");
                        Message msg = new Message();
                        msg.what = CONTACT_COUNT_ZERO;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cleared on failure as well, so each start call allows one RestoreTask run.
                    returnOnce = false;
                    return e;
                }
                returnOnce = false;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result instanceof Exception) {
                if (mDialogCallback != null) {
                    mDialogCallback.returnRestoreTimeout();
                }
                return;
            }
            // Also runs when the gate was closed and nothing was uploaded; in that case the
            // previous mBackupResponse is reported.
            mRestoreCallback.returnRestoreBackupResponse(mBackupResponse);
            Message m = new Message();
            m.what = RESTORE_CONTACT_ITEM;
            m.obj = mRestoreItem;
            mHandler.sendMessage(m);
        }
        @Override
        protected void onTimeout() {
            super.onTimeout();
            mDialogCallback.returnRestoreTimeout();
        }
    }

    /**
     * Final restore stage, queued after local contacts are deleted: it reports 10 and then 100
     * percent at stage 5 (the second also sends the finish response) around restoreChooseItem, and
     * passes the result to mRestoreCallback. An InterruptedException is only logged, so in that
     * case the client gets no result.
     */
    class RestoreTaskItem extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            Log.i("Test", "--RESTORE_CHOOSE_ITEM--");
            /*set the process start up*/
            setRestoreUploadProcess(10, 5);
            try {
                int response = restoreChooseItem();
                setRestoreUploadProcess(100, 5);
                mRestoreCallback.returnRestoreUserContact(response);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onTimeout() {
            super.onTimeout();
            mDialogCallback.returnRestoreTimeout();
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

        }
    }
}
