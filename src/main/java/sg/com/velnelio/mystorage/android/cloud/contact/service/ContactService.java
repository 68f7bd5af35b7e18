/*
 * Bound Android service that backs up and restores phone contacts against a remote store through a
 * ContactOperation helper, and reports results to registered callbacks. Clients bind and get a
 * ContactBinder. Its query and delete requests become messages handled on a private background
 * thread, while backup and restore run as AsyncTasks. Results come back through ContextCallback,
 * RestoreCallback and the DialogActivity progress methods, so those setters need to be called
 * before the matching request or task reaches its callback call. Unbinding stops the service, and
 * onDestroy quits the worker thread.
 */
package sg.com.velnelio.mystorage.android.cloud.contact.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.contact.IContactServiceInterface;
import sg.com.velnelio.mystorage.android.cloud.contact.activity.DialogActivity;
import sg.com.velnelio.mystorage.android.cloud.contact.callback.ContextCallback;
import sg.com.velnelio.mystorage.android.cloud.contact.callback.RestoreCallback;
import sg.com.velnelio.mystorage.android.cloud.contact.util.ContactUtils;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.AddressBookItem;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactBackupResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactHistoryResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactRecordResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ContactRestoreResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.VCardProtocol;

public class ContactService extends Service {
  public static final String TAG = "ContactService";

  public static final int TIMEOUT = 60000 ;
  public static final String PREFIX = "Contact_Bake_Reset";

  private ContactBinder mBinder;
  private ContactOperation mContactOp;
  private ContextCallback mCallback;
  private RestoreCallback mRestoreCallback;
  private DialogActivity mDialogCallback;
  private HandlerThread mHandlerThread;
  private GetInforHandler mGetInfoHandler;

  /**
   * The bodies of BackupTask and RestoreWithBackupTask only run while this is true. A failed
   * RestoreWithBackupTask clears it, and the binder's start methods set it back to true before
   * starting a new task.
   */
  private boolean returnOnce=true;

  /**
   * Message codes read by GetInforHandler; CONTACT_COUNT_ZERO has no case there, so a message with
   * that code is ignored.
   */
  public static final int GET_BACKUP_HISTORY = 1;
  public static final int DELETE_BACKUP_ITEM = 2;
  public static final int GET_CONTACT_GROUP=6;
  public static final int GET_CONTACTS_INFORM = 7;
  public static final int GET_PHONE_CONTACTS = 8;
  public static final int CONTACT_COUNT_ZERO = 11;
  public static final int RESTORE_CONTACT_ITEM = 3;

    /**
     * Holds the latest address books read from the phone by getAddressBooks, and is replaced by
     * each backup or restore-with-backup run.
     */
    private List<AddressBookItem<VCardProtocol>> backupAddressBooks;

    @Override
    public void onCreate() {
        mBinder = new ContactBinder();
         mContactOp = new ContactOperation(this);
        backupAddressBooks = new ArrayList<AddressBookItem<VCardProtocol>>();
        // The thread must be started before getLooper, because getLooper returns null for a thread
        // that is not yet alive, and the handler needs a real looper.
        mHandlerThread = new HandlerThread("Get Info");
        mHandlerThread.start();
        mGetInfoHandler = new GetInforHandler(mHandlerThread.getLooper());
    }

    /**
     * Counts phone contacts on the worker thread; the count is reported through
     * ContextCallback.onGetContact when a callback is set.
     */
    public void freshRecordOnPhone(){
        mGetInfoHandler.sendEmptyMessage(GET_PHONE_CONTACTS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      ContactUtils.SysLog(TAG,"onStartCommand");
      // START_STICKY asks the system to recreate the service if it is killed after a start.
      return START_STICKY;
    }

    @Override
    public void onDestroy() {
      ContactUtils.SysLog(TAG,"---------onDestroy------------" + this);
      // Quitting the looper drops any messages still queued for the handler.
      mHandlerThread.quit();
      mHandlerThread.interrupt();
    }

    @Override
    public IBinder onBind(Intent intent) {
      ContactUtils.SysLog(TAG,"onBInder");
      return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
       // The service stops as soon as a client unbinds. Returning true means onRebind, not onBind,
       // is called if a client binds again.
       stopSelf();
       return true;
    }

    public void setContextCallback(ContextCallback callback) {
      mCallback = callback;
    }

  public void setRestoreCallback(RestoreCallback callback) {
    mRestoreCallback = callback;
  }

  /**
   * Fetches the server-side contact record on the worker thread; the callback only fires for a
   * non-null response.
   */
  public void getContactInfoOnServer(){
    Message msg = new Message();
    msg.what=GET_CONTACTS_INFORM;
    mGetInfoHandler.sendMessage(msg);
  }

  public void setUploadProcess(int count, int total, int type){
      if (mDialogCallback != null)
        mDialogCallback.returnUploadProcess(count, total, type);
  }

  /**
   * Signals the end of a backup only when count is 100 and type is 2, the same values
   * BackupTask.onPostExecute sends. For example, (100, 100, 2, r) gives progress plus
   * onBackupFinished(r), while (50, 100, 2, r) gives progress only.
   */
  public void setUploadProcess(int count, int total, int type,
                               ContactBackupResponse response){
      if (mDialogCallback != null) {
          mDialogCallback.returnUploadProcess(count, total, type);
          if(count == 100 && type == 2)
              mDialogCallback.onBackupFinished(response);
      }
  }

  /**
   * The types used in this file are 3 around the download of restore items and 5 when a restore
   * task ends.
   */
  public void setRestoreProgress(int percent, int total, int type){
    if (mDialogCallback != null)
      mDialogCallback.returnRestoreUploadProcess(percent, total, type);
  }

  public void setDialogCallBack(DialogActivity callback) {
    mDialogCallback = callback;
  }

  /**
   * Binder returned from onBind. Its methods are the client entry points, and getService gives
   * clients direct access to the service's callback setters.
   */
  public class ContactBinder extends Binder implements
          IContactServiceInterface {

    @Override
    public void startSysContact() {
        // Clears any earlier failure flag so the new task's body runs.
        if (!returnOnce) {
            returnOnce = true;
        }
        BackupTask task = new BackupTask();
        task.execute();
    }

    @Override
    public void startRestoreSysContact(String restoreItemId) {
      if (!returnOnce) {
        returnOnce = true;
      }

        // Long.parseLong throws NumberFormatException for a non-numeric ID, on the caller's thread
        // and before any task starts.
        long restoreId = Long.parseLong(restoreItemId);
        RestoreWithBackupTask restoreWithBackupTask = new RestoreWithBackupTask();
        restoreWithBackupTask.execute(restoreId);
    }

    @Override
    public int getSysContactStatus() {
        // Returns the fixed value 0 whatever the service is doing.
        return 0;
    }

    @Override
    public void getBackupHistory() {
      Message msg = new Message();
      msg.what=GET_BACKUP_HISTORY;
      mGetInfoHandler.sendMessage(msg);
    }

    /**
     * The IDs travel as msg.obj and are cast back to long[] in the handler.
     */
    @Override
    public void deleteBackupItem(final long[] itemID) {
      Message msg = new Message();
      msg.what=DELETE_BACKUP_ITEM;
      msg.obj=itemID;
      mGetInfoHandler.sendMessage(msg);
    }

    /**
     * Unlike startRestoreSysContact, this makes no backup of the current phone contacts first. The
     * ID is parsed inside the task, and any exception from creating or starting the task is
     * swallowed.
     */
    @Override
    public void restoreContact(String restoreId) {
        ContactUtils.SysLog(TAG, "restoreContact.. the restore " + restoreId);
        if (mContactOp != null) {
            try {
                RestoreAddressBookTask task = new RestoreAddressBookTask(restoreId);
                task.execute();
            }
            catch (Exception ex) {

            }
        }
    }
    public  ContactService getService(){
       return ContactService.this;
   }
  }

  /**
   * Runs on mHandlerThread, so the blocking ContactOperation calls stay off the main thread, and
   * the callbacks are invoked from this worker thread.
   */
  public class GetInforHandler extends Handler{
    public GetInforHandler(Looper looper){
      super(looper);
    }
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case GET_BACKUP_HISTORY:
          List<ContactHistoryResponse> records = mContactOp.getBackupHistory();
          if (records != null) {
            Log.i(TAG, ">>GET_BACKUP_HISTORY: " + records.size());
            for (ContactHistoryResponse response : records) {
              Log.i(TAG, ">>>>" + response.toString());
            }
          }
          // A null list is passed straight through; mRestoreCallback must already be set or this
          // throws.
          mRestoreCallback.returnRestoreHistoryList(records);
          break;
        case DELETE_BACKUP_ITEM:
          long[] data = (long[]) msg.obj;
          if (mContactOp != null) {
            boolean result = true;
            try {
              mContactOp.deleteBackupItem(data);
            } catch (Exception e) {
              e.printStackTrace();
              result = false;
            }
            // Reports false if the delete threw; no callback is made when mContactOp is null.
            mRestoreCallback.returnRestoreDeleteItem(result);
          }
          break;
          // Only logs the group names; the result of getAddressBooks here is discarded.
          case GET_CONTACT_GROUP:
              List<String> strList = mContactOp.getContactGroups();
              try {
                  mContactOp.getAddressBooks();
              } catch (Exception e) {
                  e.printStackTrace();
              }
              for(String s:strList){

                  ContactUtils.SysLog("GetGroup"," : "+s);
              }
          break;
        case GET_CONTACTS_INFORM:

            ContactRecordResponse response = mContactOp.getContactRecord();
          // A null record produces no callback at all.
          if (response != null) {
              Log.i(TAG, ">>" + "GET_CONTACTS_RECORDS_FROM_SERVER: " + response.toString());
              if (mCallback != null)
                 mCallback.onGetContactRecord(response);
          }
          break;
          case GET_PHONE_CONTACTS:
              int contactsCount=  mContactOp.getAllContactInfoCount();
              Log.i(TAG, ">>GET_PHONE_CONTACTS: " + contactsCount);
              if (mCallback != null)
                  mCallback.onGetContact(contactsCount);
          break;
      }
    }
  }

    /**
     * Reads the phone's address books and uploads them as a backup in the background, then, on the
     * main thread, hands the response to ContextCallback and completes the dialog's progress.
     */
    class BackupTask extends AsyncTask<Void, Void, Void> {
        ContactBackupResponse mBackupResponse;

        @Override
        protected Void doInBackground(Void... params) {
            if (returnOnce) {
                try {
                    backupAddressBooks = mContactOp.getAddressBooks();
                    // With no address books, nothing is uploaded and mBackupResponse stays null,
                    // yet onPostExecute still reports that null.
                    if (backupAddressBooks.size() > 0) {
                        mBackupResponse = mContactOp.startBackupUpload(backupAddressBooks);
                    }
                    Log.v(TAG, "BackupTask.doInBackground done");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.v(TAG,"BackupTask.onPostExecute");

            // Runs on the main thread; both mCallback and mDialogCallback must be set here.
            mCallback.onGetBackupResponse(mBackupResponse);
            mDialogCallback.returnUploadProcess(100, 100, 2);
            mDialogCallback.onBackupFinished(mBackupResponse);
        }
    }

    /**
     * Uploads the current phone contacts as a backup, downloads the chosen backup, wipes the
     * phone's contacts and writes the restored ones. It yields a RestoreFinishResponse only when
     * the written count matches the downloaded count.
     */
    class RestoreWithBackupTask extends AsyncTask<Long,Void,Object> {
        ContactBackupResponse mBackupResponse;

        private String RESTORE_WITH_BACKUP_TAG = "RestoreWithBackupTask";

        @Override
        protected Object doInBackground(Long... restoreIds) {
            Object ret = null;
            if (returnOnce) {
                try {
                    backupAddressBooks = mContactOp.getAddressBooks();
                    if (backupAddressBooks != null) {
                        Log.i(RESTORE_WITH_BACKUP_TAG, ">>Backup Address Books: " + backupAddressBooks.size());
                        for (AddressBookItem addressBookItem : backupAddressBooks) {
                            Log.i(RESTORE_WITH_BACKUP_TAG, ">>>>" + addressBookItem.toString());
                        }
                    }

                    if (backupAddressBooks.size() >= 0) {
                        mBackupResponse = mContactOp.startRestoreUpload(backupAddressBooks);
                        if (mBackupResponse != null) {
                            Log.i(RESTORE_WITH_BACKUP_TAG, ">>" + mBackupResponse.toString());
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = CONTACT_COUNT_ZERO;
                        mGetInfoHandler.sendMessage(msg);
                    }

                    // Without a backup response the task stops before any phone contact is
                    // touched, so a failed safety backup never leads to deletion.
                    if (mBackupResponse == null) {
                        return ret;
                    }

                    // Progress type 3 goes from 0 before the download of restore items to 100
                    // after it.
                    if (mDialogCallback != null) {
                        mDialogCallback.returnRestoreUploadProcess(0, 100, 3);
                    }

                    ContactRestoreResponse restoreResponse = mContactOp.getRestoreContactItems(restoreIds[0]);
                    if (restoreResponse == null) {
                        return ret;
                    }
                    Log.i(RESTORE_WITH_BACKUP_TAG, ">>" + restoreResponse.toString());

                    if (mDialogCallback != null) {
                        mDialogCallback.returnRestoreUploadProcess(100, 100, 3);
                    }

                    List<String> keyList = mContactOp.getAllContactsKey();
                    Log.i(RESTORE_WITH_BACKUP_TAG, "keyList: " + keyList.toString());

                    if (mContactOp != null) {
                        // Every phone contact is deleted before the restored ones are added; from
                        // here on, a failure leaves the phone without its earlier contacts.
                        mContactOp.deleteAllContacts();
                    }

                    List<AddressBookItem> addressBookItems = restoreResponse.getAddressBooks();
                    Log.i(RESTORE_WITH_BACKUP_TAG, ">>addressBookItems: " + addressBookItems.size());
                    List<VCardProtocol> contactList;
                    // Sums the contacts of the address books whose list is not null. For example,
                    // books with 3 and 5 contacts plus one with a null list give 8.
                    int contactCount = 0; //use to check restore correct from backup contact count
                    for (int i = 0; i < addressBookItems.size(); i++) {
                        Log.e(RESTORE_WITH_BACKUP_TAG, "Position: " + i);
                        AddressBookItem addressBookItem = addressBookItems.get(i);
                        Log.i(RESTORE_WITH_BACKUP_TAG, ">>" + addressBookItem.toString());

                        contactList = addressBookItem.getContacts();
                        if (contactList == null) {
                            continue;
                        }

                        Log.i(RESTORE_WITH_BACKUP_TAG, ">>>contactList: " + contactList.size());
                        if (contactList != null) {
                            VCardProtocol vCardProtocol = null;
                            for (int j = 0; j < contactList.size(); j++) {
                                Log.e(RESTORE_WITH_BACKUP_TAG, "contact position: " +j);

                                vCardProtocol = contactList.get(j);
                                if (vCardProtocol != null) {
                                    Log.i(RESTORE_WITH_BACKUP_TAG, ">>>>>" + vCardProtocol.toString());
                                }
                            }
                            contactCount += contactList.size();
                        }

                    }

                    Log.i(RESTORE_WITH_BACKUP_TAG, ">>>>>>>>backupContactCount: " + contactCount);

                    // addRestoreContactItem returns how many contacts it wrote. If 8 were expected
                    // and 7 were written, the task returns null and the dialog gets
                    // onRestoreFinished(null).
                    int restoreResult = mContactOp.addRestoreContactItem((List) addressBookItems);
                    Log.i(RESTORE_WITH_BACKUP_TAG, ">>>>restore result: " + restoreResult);

                    if (contactCount != restoreResult) {
                        return ret;
                    }

                    // The restore callback gets the count before the result object is built.
                    mRestoreCallback.returnRestoreUserContact(restoreResult);

                    DialogActivity.RestoreFinishResponse restoreFinishResponse = new DialogActivity.RestoreFinishResponse();
                    restoreFinishResponse.mRestoreContactsCount = restoreResult;
                    restoreFinishResponse.mRestoreTime = ContactUtils.convertDateFormat(restoreResponse.getRestoreTime());

                    ret = restoreFinishResponse;
                }
                catch(Exception e){
                    e.printStackTrace();
                    // Clearing the flag makes later backup and restore-with-backup tasks skip
                    // their work until a binder start method resets it.
                    returnOnce = false;
                }
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Sends final progress type 5 and the backup response, which may be null, whatever the
            // outcome, then passes on the result or null.
            mDialogCallback.returnRestoreUploadProcess(100, 100, 5);
            mRestoreCallback.returnRestoreBackupResponse(mBackupResponse);
            if (result != null) {
                mDialogCallback.onRestoreFinished((DialogActivity.RestoreFinishResponse)result);
            }
            else {
                mDialogCallback.onRestoreFinished(null);
            }
        }
    }

    /**
     * Raw AsyncTask that restores a chosen backup without first backing up the phone. It logs the
     * contact keys before the delete, after the delete and after the restore, to show each step's
     * effect.
     */
    class RestoreAddressBookTask extends AsyncTask {
        private String mRestoreItemId;
        public RestoreAddressBookTask(String restoreItemId) {
            mRestoreItemId = restoreItemId;
        }

        @Override
        protected Object doInBackground(Object... params) {
            Object ret = null;
            try {
                if (mDialogCallback != null) {
                    mDialogCallback.returnRestoreUploadProcess(0, 100, 3);
                }
                //Get restore items
                long restoreId = Long.parseLong(mRestoreItemId);
                Log.e(TAG, "before getRestoreContactItem restoreId:" + restoreId + " system_time:" +
                        System.currentTimeMillis());
                // Because the ID is parsed inside the try, a non-numeric ID ends in
                // onRestoreFinished(null) rather than an exception in restoreContact.
                ContactRestoreResponse restoreResponse = mContactOp.getRestoreContactItems(restoreId);
                if (restoreResponse == null) {
                    return ret;
                }

                Log.i(TAG, "============= RestoreAddressBookTask ==============");
                Log.i(TAG, "restoreContacts: " + restoreResponse.toString());

                if (mDialogCallback != null) {
                    mDialogCallback.returnRestoreUploadProcess(100, 100, 3);
                }

                //Get restore contact items
                List<AddressBookItem> addressBookItems = restoreResponse.getAddressBooks();
                Log.i(TAG, "addressBookItems: " + addressBookItems.toString());

                List<VCardProtocol> contactList;
                int backupContactCount = 0; //use to check restore correct from backup contact count
                for (int i = 0; i < addressBookItems.size(); i++) {

                    AddressBookItem addressBookItem = addressBookItems.get(i);

                    contactList = addressBookItem.getContacts();
                    if (contactList == null) {
                        continue;
                    }
                    // Same counting rule as RestoreWithBackupTask: address books with a null
                    // contact list add nothing.
                    backupContactCount += contactList.size();
                }


                //Check all address key
                List<String> keyList = mContactOp.getAllContactsKey();
                Log.i(TAG, "========== (Before restore) Contacts Size ========");
                Log.i(TAG, "keySize: " + keyList.size());
                Log.i(TAG, "keyList: " + keyList.toString());
                // Wipes every phone contact before the restored ones are written.
                mContactOp.deleteAllContacts();
                Log.v(TAG,"DeleteRestoreAllUserContacts done, system_time: " + System.currentTimeMillis());

                keyList = mContactOp.getAllContactsKey();
                Log.i(TAG, "========== (After delete contacts) Contacts Size ========");
                Log.i(TAG, "keySize: " + keyList.size());
                Log.i(TAG, "keyList: " + keyList.toString());

                //Add contact to phone
                int restoreResult = mContactOp.addRestoreContactItem((List) addressBookItems);

                keyList = mContactOp.getAllContactsKey();
                Log.i(TAG, "========== (After restore) Contacts Size ========");
                Log.i(TAG, "keySize: " + keyList.size());
                Log.i(TAG, "keyList: " + keyList.toString());
                // A written count that differs from the backup count returns null, so the dialog
                // is told the restore did not finish cleanly.
                if (backupContactCount != restoreResult) {
                    return ret;
                }
                Log.v(TAG,"RestoreAddressBookTask.doInBackground done,system_time:" +
                        System.currentTimeMillis());

                DialogActivity.RestoreFinishResponse restoreFinishResponse = new DialogActivity.RestoreFinishResponse();
                restoreFinishResponse.mRestoreContactsCount = restoreResult;
                restoreFinishResponse.mRestoreTime = ContactUtils.convertDateFormat(restoreResponse.getRestoreTime());

                ret = restoreFinishResponse;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object result) {
            Log.v(TAG,"RestoreAddressBookTask.onPostExecute");
            // Progress type 5 marks the end of the restore whatever the result.
            mDialogCallback.returnRestoreUploadProcess(100, 100, 5);
            if (result != null) {
                mDialogCallback.onRestoreFinished((DialogActivity.RestoreFinishResponse)result);
            }
            else {
                mDialogCallback.onRestoreFinished(null);
            }
        }
    }

}
