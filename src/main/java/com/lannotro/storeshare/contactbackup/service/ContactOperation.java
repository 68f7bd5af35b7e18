/*
 * Backs up the device's contacts to a remote service and restores them. On backup, getContactInfo
 * walks every ContactsContract Data row ordered by contact id. setInfoByMimetype hands each row to
 * a set...ByMimeType reader that fills one VCardProtocol, getBackupContacts groups the records by
 * account, and startUpload serializes the map with Gson and posts it through NetService. On
 * restore, restoreContactItem downloads and parses a TransferJson into mAccountUser, which
 * restoreChooseItemNew later turns into ContentProviderOperation batches built by the
 * add...Operation helpers, so the download must come first. deleteRestoreAllUserContacts deletes
 * every existing contact in batches, and progress is reported to the owning ContactService
 * throughout.
 */
package com.lannotro.storeshare.contactbackup.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Groups;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lannotro.storeshare.contactbackup.ContactInfo;
import com.lannotro.storeshare.contactbackup.ContactUtils;
import com.lannotro.storeshare.contactbackup.TransferJson;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.VCardProtocol;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.landatro.javase.lang.StringUtil;
import com.landatro.javase.util.StreamUtil;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * backup contact class
 * 
 */
public class ContactOperation {
	/**
	 * Owning service. It supplies the ContentResolver and system services, and it receives every
	 * progress report through setUploadProcess and setRestoreUploadProcess, whose second argument
	 * selects a progress channel that is passed through unchanged.
	 */
	public ContactService mContext;

	private final Uri CONTACT_DATA_URL = ContactsContract.Data.CONTENT_URI;
	private final Uri RAW_CONTACT_URL = ContactsContract.RawContacts.CONTENT_URI;
	private final Uri GROUPs_DATA_URL = ContactsContract.Groups.CONTENT_URI;
	private String mNotesList = null;
	private HashSet<String> mAccountSet = new HashSet<String>();
	private int rawContactInsertIndex = 0;
	private ArrayList<HashMap<String, ArrayList<VCardProtocol>>> mAccountUser = new ArrayList<HashMap<String, ArrayList<VCardProtocol>>>();

	private ArrayList<ContactInfo> mAllUserList = new ArrayList<ContactInfo>();
	
	/**
	 * Caches cursor column indexes by column name for the reader methods. It is valid only for the
	 * cursor of the current getContactInfo query, which clears it first, and a missing column is
	 * cached as -1.
	 */
	private Map<String, Integer> columnIndexMap = new HashMap<String, Integer>();
	public static final String TAG = "ContactOperation";
	/**
	 * Set by getAllContactInfoCount and read back by getAllCountNumber; it stays 0 until the first
	 * count.
	 */
	private int mAllContactsCount = 0;
	private HashMap<String, ArrayList<VCardProtocol>> mRestroreUsersMap;

	public ContentResolver mResolver;
	private Gson mGson;
	private Gson mGson2;
	private NetService netService;
	Object[] objs;
	/**
	 * Written into each backed-up contact's device model field by setInfoByMimetype; it starts as
	 * the telephony device id and can be replaced through setDeviceId.
	 */
	private String deviceId;
	private String osName;
	private String osVersion;

	public ContactOperation(ContactService c) {
		mContext = c;
		mResolver = mContext.getContentResolver();
		mRestroreUsersMap = new HashMap<String, ArrayList<VCardProtocol>>();
		mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create();
		mGson2 = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).enableComplexMapKeySerialization()
				.create();
		
		netService = new NetService(c);
		objs = new Object[2];
		// The telephony device id is read once here; later changes come only through setDeviceId.
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		
		osName = "android";
		osVersion = Build.VERSION.RELEASE;
	}
	
	/**
	 * This setter and the two below override the values stamped on contacts; only contacts read by
	 * getContactInfo after the call carry the new value.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public void setOsName(String osName) {
		this.osName = osName;
	}
	
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * Lists the accounts AccountManager returns for the device.
	 */
	public Account[] getAllAccount() {
		AccountManager accountManager = AccountManager.get(mContext);
		return accountManager.getAccounts();
	}

	/**
	 * Reads every row of the Data table in one query. Sorting by CONTACT_ID keeps each contact's
	 * rows adjacent, so a change of id is enough to start a new VCardProtocol. Synchronized
	 * because the shared column cache is cleared and refilled during the walk.
	 */
	protected synchronized ArrayList<VCardProtocol> getContactInfo(int type) {
		ArrayList<VCardProtocol> list = new ArrayList<VCardProtocol>();
		// The cached indexes belong to the previous cursor; clearing forces them to be looked up
		// again for this one.
		columnIndexMap.clear();
		Cursor allContactsCursor = mResolver.query(CONTACT_DATA_URL, null,
				null, null, ContactsContract.Data.CONTACT_ID);

		// Counts contacts, not rows, so with 3 contacts of 5 rows each the upload progress reaches
		// 3.
		int progress = 0;
		if (allContactsCursor.moveToFirst()) {
			int mineTypeIndex = allContactsCursor
					.getColumnIndex(ContactsContract.Data.MIMETYPE);
			int contactIdIndex = allContactsCursor
					.getColumnIndex(ContactsContract.Data.CONTACT_ID);
			// -1 never equals a real contact id, so the first row always opens a new record.
			int oldContactId = -1;
			VCardProtocol info = null;
			do {
				String mimeType = allContactsCursor.getString(mineTypeIndex);
				int contactId = allContactsCursor.getInt(contactIdIndex);
				if (contactId != oldContactId) {
					info = new VCardProtocol();
					oldContactId = contactId;
					mContext.setUploadProcess(++progress, 0);
					
					list.add(info);
				}
				// Every row, including the first of a contact, is merged into the current record
				// according to its mimetype.
				setInfoByMimetype(allContactsCursor, info, mimeType);
			} while (allContactsCursor.moveToNext());
		}
		allContactsCursor.close();
		System.gc();

		return list;
	}

	/**
	 * Returns the titles of all contact groups in provider order, keeping duplicates; the list is
	 * empty when there are no groups.
	 */
	public ArrayList<String> getContactGroups() {
		ArrayList<String> groupsNames = new ArrayList<String>();

		Cursor groupsCursor = mResolver.query(GROUPs_DATA_URL, new String[] {
				Groups.TITLE, Groups._ID }, null, null, null);
		ContactUtils.SysLog("GetGroup item count-", ":"
				+ groupsCursor.getCount());

		if (groupsCursor.moveToFirst()) {
			do {
				int grouptitleColumn = groupsCursor
						.getColumnIndex(Groups.TITLE);
				String groupTitle = groupsCursor.getString(grouptitleColumn);

				// id here is the column index and ID is the row's _ID value; both are used only
				// for the log.
				int id = groupsCursor.getColumnIndex(Groups._ID);
				int ID = groupsCursor.getInt(id);

				groupsNames.add(groupTitle);

				ContactUtils.SysLog("GetGroup item", " : " + groupTitle
						+ " id: " + id + "ID :" + ID);
			} while (groupsCursor.moveToNext());
		}
		groupsCursor.close();
		return groupsNames;
	}

	/**
	 * Finds the group titles of one raw contact in two steps. The group membership rows of that
	 * raw contact give GROUP_ROW_ID values, and each id is then looked up in the Groups table. The
	 * id is concatenated into the selection, and a membership whose group row is gone adds
	 * nothing.
	 */
	public ArrayList<String> getUserGroups(int id) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor userGroupCursor = null;
		userGroupCursor = mResolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] { GroupMembership.GROUP_ROW_ID }, "mimetype='"
						+ GroupMembership.CONTENT_ITEM_TYPE
						+ "' AND raw_contact_id = " + id, null, null);
		if (userGroupCursor != null && userGroupCursor.moveToFirst()) {
			do {
				int userGroupIdCloumn = userGroupCursor
						.getColumnIndex(GroupMembership.GROUP_ROW_ID);
				int userGroupId = userGroupCursor.getInt(userGroupIdCloumn);

				Cursor groupCursor = mResolver.query(
						ContactsContract.Groups.CONTENT_URI, new String[] {
								Groups.TITLE }, Groups._ID + "="
								+ userGroupId, null, null);
				int groupColumn = groupCursor.getColumnIndex(Groups.TITLE);

				if (groupCursor.moveToFirst()) {
					do {
						String userGroupName = groupCursor
								.getString(groupColumn);
						list.add(userGroupName);
						ContactUtils.SysLog("GetUserGroup ", " userGroupName: " + userGroupName
								+ " groupColumn: " + groupColumn + "ID :"
								+ userGroupId);
					} while (groupCursor.moveToNext());
				}
				groupCursor.close();
			} while (userGroupCursor.moveToNext());
		}
		userGroupCursor.close();
		return list;
	}

	/**
	 * Returns null for the id "-1" or when there is no resolver. Otherwise it returns a cursor
	 * over the matching RawContacts row, already moved to that row when one exists; the caller
	 * owns the cursor and must close it.
	 */
	public Cursor getRawContactById(String raw_contact_id) {
		Cursor c = null;
		String id = raw_contact_id;
		if (!id.equals("-1") && mResolver != null) {
			c = mResolver.query(RAW_CONTACT_URL, null,
					ContactsContract.RawContacts._ID + " = ?",
					new String[] { raw_contact_id }, null);
		}
		if (c != null && c.moveToFirst()) {
		}
		return c;
	}

	/**
	 * Appends value only when StringUtil.isValid accepts it.
	 */
	private void addList(List list, String value) {
		if (StringUtil.isValid(value)) {
			list.add(value);
		}
	}
	
	/**
	 * Wraps one address in a new list; null gives an empty list.
	 */
	private ArrayList<String> putEmailToVCard(String mail){
		ArrayList<String> list = new ArrayList<String>();
		if(mail != null){
			list.add(mail);
		}
		return list;
	}
	
	/**
	 * Arrays.asList gives a fixed-size list backed by the arguments, which is enough for
	 * addEventOperation, since it only iterates the list.
	 */
	private List<String> addList(String... value) {
		return Arrays.asList(value);
	}

	/**
	 * Packs six fields of the map into one array in the order countrycode, region, city, street,
	 * code, country, inside a single-element list; absent keys become null entries.
	 */
	private ArrayList<String[]> getAddress(HashMap address) {
		String[] addr = new String[] {
				(String) address.get("countrycode"),
				(String) address.get("region"), (String) address.get("city"),
				(String) address.get("street"), (String) address.get("code"),
				(String) address.get("country") };
		ArrayList<String[]> result = new ArrayList<String[]>();
		result.add(addr);
		return result;
	}

	/**
	 * Posts a contact record request and parses the JSON reply into a string map. A null reply, or
	 * a parse failure, leaves the empty map created first in place.
	 */
	public HashMap<String, String> getContactRecord() {
		HashMap<String, String> map = new HashMap<String, String>();
		String s = netService.executeContactRecordPost(null);
		Type type = new TypeToken<HashMap<String, String>>() {
		}.getType();
		if (s != null) {
			try {
				map = mGson.fromJson(s, type);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Counts aggregated contacts (not raw contacts or data rows) and caches the number for
	 * getAllCountNumber.
	 */
	public int getAllContactInfoCount() {
		Cursor c1 = mResolver.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);
		mAllContactsCount = c1.getCount();
		c1.close();
		return mAllContactsCount;
	}

	public int getAllCountNumber() {
		return mAllContactsCount;
	}

	/**
	 * Groups all contacts by account name, with a null account filed under "phone". The 10 ms
	 * sleep per contact makes 500 contacts take at least 5 seconds, and an interrupt during a
	 * sleep aborts the grouping.
	 */
	public HashMap<String, ArrayList<VCardProtocol>> getBackupContacts()
			throws InterruptedException {
		HashMap<String, ArrayList<VCardProtocol>> accountUserList = new HashMap<String, ArrayList<VCardProtocol>>();
		ArrayList<VCardProtocol> allUserList = getContactInfo(0);

		ContactUtils.SysLog(TAG, " ----size---allUserList--- "
				+ mAllUserList.size() + " ");

		for (int i = 0; i < allUserList.size(); i++) {
			VCardProtocol cp = allUserList.get(i);
			String account = cp.getAccount();
			if(account == null){
				account = "phone";
			}
			
			ArrayList<VCardProtocol> list = accountUserList.get(account);
			if (list == null) {
				list = new ArrayList<VCardProtocol>();
				accountUserList.put(account, list);
			}
			list.add(cp);
			Thread.sleep(10);
		}
		
		// With no contacts at all the result is "phone" mapped to an empty list, so the returned
		// map always has at least one key.
		if(accountUserList.size() == 0){
			accountUserList.put("phone", new ArrayList<VCardProtocol>());
		}
		
		return accountUserList;
	}

	/**
	 * Uploads a contact map with backup request flag 1. Progress goes out on channels 1 and 2 in
	 * steps reaching 10, 20, 40, 60, 70 and 100, and the final channel 2 call also carries the
	 * response map. Exceptions from serialization or from the post propagate to the caller.
	 */
	public HashMap<String, String> startRestoreUpload(
			HashMap<String, ArrayList<VCardProtocol>> map) throws Exception {

		int progress = 0;
		progress += 10;
		mContext.setRestoreUploadProcess(progress, 1);
		mContext.setRestoreUploadProcess(progress, 2);
		
		HashMap<String, ArrayList<VCardProtocol>> reMap = new HashMap<String, ArrayList<VCardProtocol>>();
		HashMap<String, String> returnMap = new HashMap<String, String>();
		Type type = new TypeToken<HashMap<String, ArrayList<VCardProtocol>>>() {
		}.getType();
		final String fromJsonData = mGson.toJson(map, type);
		// The map's JSON object is sent wrapped in a JSON array, so {"phone":[...]} becomes
		// [{"phone":[...]}].
		String reTranslate = ("[" + fromJsonData + "]");

		int k = 0;
		progress += 10;
		mContext.setRestoreUploadProcess(progress, 1);
		
		ContactUtils
				.SysLog(TAG,
						"---------------------------fromJsonData--------------------------------");
		progress += 20;
		mContext.setRestoreUploadProcess(progress, 1);
		mContext.setRestoreUploadProcess(progress, 2);
		
		// Dropping the first and last characters undoes the bracket wrapping, so the object can be
		// parsed back with the same type.
		String reTranslate2 = reTranslate
				.substring(1, reTranslate.length() - 1);

		reMap = mGson.fromJson(reTranslate2, type);
		Iterator<String> it = reMap.keySet().iterator();
		k=0;

		while (it.hasNext()) {
			ContactUtils
					.SysLog(TAG, " --------reTranslate parame---" + k
							+ "--------------");
			String s = it.next();
			ArrayList<VCardProtocol> l = reMap.get(s);

			for (int i = 0; i < l.size(); i++) {
				VCardProtocol protocol = l.get(i);
			}
			k++;
		}

		progress += 20;
		mContext.setRestoreUploadProcess(progress, 1);
		mContext.setRestoreUploadProcess(progress, 2);
		
		// The bracketed text is what gets posted, not the reparsed map.
		returnMap = netService.executeBackupPost(reTranslate, 1);

		// When the server omits backuped_count, it is filled in locally from the number of
		// contacts sent: lists of 3 and 2 give "5".
		if (!returnMap.containsKey("backuped_count")) {
			int total = 0;
			Collection<ArrayList<VCardProtocol>> result = map.values();
			for (List<VCardProtocol> resutl : result) {
				total += resutl.size();
			}
			returnMap.put("backuped_count", String.valueOf(total));
		}

		progress += 10;
		mContext.setRestoreUploadProcess(progress, 1);
		mContext.setRestoreUploadProcess(progress, 2);

		progress += 30;
		mContext.setRestoreUploadProcess(progress, 1);
		mContext.setRestoreUploadProcess(progress, 2, returnMap);


		return returnMap;
	}

	/**
	 * Follows the same upload path as startRestoreUpload, but with request flag 0 and progress
	 * only through setUploadProcess. The steps reach 10, 20, 40, 50, 70 and 100, and the final
	 * channel 2 call carries the response map.
	 */
	public HashMap<String, String> startUpload(
			HashMap<String, ArrayList<VCardProtocol>> map) throws Exception {

		int progress = 0;
		progress += 10;
		mContext.setUploadProcess(progress, 1);
		mContext.setUploadProcess(progress, 2);
		
		HashMap<String, ArrayList<VCardProtocol>> reMap = new HashMap<String, ArrayList<VCardProtocol>>();
		HashMap<String, String> returnMap = new HashMap<String, String>();
		Type type = new TypeToken<HashMap<String, ArrayList<VCardProtocol>>>() {
		}.getType();
		final String fromJsonData = mGson.toJson(map, type);
		final String fromJsonDataTag = "["+fromJsonData+"]";
		
		progress += 10;
		mContext.setUploadProcess(progress, 1);
		
		progress += 20;
		mContext.setUploadProcess(progress, 1);
		mContext.setUploadProcess(progress, 2);

		// Logs the full serialized payload, including every contact's data.
		ContactUtils.SysLog(TAG + "  toString : ", fromJsonDataTag);

		String reTranslate = ( fromJsonDataTag );
		int k = 0;

		ContactUtils
				.SysLog(TAG,
						"---------------------------fromJsonData--------------------------------");
		progress += 10;
		mContext.setUploadProcess(progress, 1);
		mContext.setUploadProcess(progress, 2);

		progress += 20;
		mContext.setUploadProcess(progress, 1);
		mContext.setUploadProcess(progress, 2);
		returnMap = netService.executeBackupPost(reTranslate, 0);

		if (!returnMap.containsKey("backuped_count")) {
			int total = 0;
			Collection<ArrayList<VCardProtocol>> result = map.values();
			for (List<VCardProtocol> resutl : result) {
				total += resutl.size();
			}
			returnMap.put("backuped_count", String.valueOf(total));
		}

		progress += 30;
		mContext.setUploadProcess(progress, 1);
		mContext.setUploadProcess(progress, 2, returnMap);
		
		
		return returnMap;
	}

	/**
	 * Returns the raw history response, or null when the request throws.
	 */
	public String getBackupHistory() {
		String s = null;
		try {
			s = netService.executeHistoryPost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * Deletes one backup on the server by its id and returns the raw response, or null when the
	 * request throws.
	 */
	public String deleteBackupItem(String backupId) {
		ContactUtils.SysLog(TAG, "deleteBackupItem:  " + backupId);
		String s = null;
		try {
			s = netService.executeDeleteItemPost(backupId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
	}

	/**
	 * Replaces each escape made of a backslash, the letter u and four hex digits with the
	 * character it encodes; the escape for 0041, for example, becomes A. The matcher scans the
	 * original string while replacement works on s, and String.replace swaps every occurrence of a
	 * matched escape at once.
	 */
	public String unicodeToString(String s) {
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(s);
		char ch;
		while (matcher.find()) {
			// Group 2 holds the four hex digits, which are parsed in base 16 into one UTF-16 char.
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			s = s.replace(matcher.group(1), ch + "");
		}
		return s;
	}

	/**
	 * Downloads the backup with the given id and keeps its contacts list in mAccountUser for
	 * restoreChooseItemNew. Returns 0 when no stream comes back or when reading fails with
	 * IOException or IllegalStateException; otherwise it returns 1, whether or not any contacts
	 * were found. The finally block runs on every path, including the early return, so channel 3
	 * always ends at 100 and the reader is closed.
	 */
	public int restoreContactItem(String id) {
		Reader restoreResponseDatas = null;
		int responseFlag = 0;
		long startTime = System.currentTimeMillis();
		int progress = 0;
		try {
			// Channel 3 progress climbs to 1, 3, 6 and 11 before the finally block sets it to 100.
			progress += 1;
			mContext.setRestoreUploadProcess(progress, 3);
			restoreResponseDatas = netService.executeRestoreContactPost(id);
			if (restoreResponseDatas == null) {
				return 0;
			}
			progress += 2;
			mContext.setRestoreUploadProcess(progress, 3);
			ContactUtils.SysLog(TAG, " downloadtime :-----" + (System.currentTimeMillis() - startTime)/1000);

			ContactUtils.SysLog(TAG, " after the match :-----" + restoreResponseDatas);

			ContactUtils.SysLog(TAG, " unicodeToStringTime :-----" + (System.currentTimeMillis() - startTime)/1000);
			progress += 3;
			mContext.setRestoreUploadProcess(progress, 3);

			TypeAdapter<TransferJson> jsonAdapter = mGson2.getAdapter(TransferJson.class);
			// The adapter reads straight from the Reader, so the whole response body is never held
			// as one string.
			TransferJson transJson = jsonAdapter.fromJson(restoreResponseDatas);
			ContactUtils.SysLog(TAG, " fromJsonTime :-----" + (System.currentTimeMillis() - startTime)/1000);
			progress += 5;
			mContext.setRestoreUploadProcess(progress, 3);
			
			if (transJson != null) {
				ContactUtils.SysLog(TAG, "transJson.toString() " + transJson.toString());
				String restore_time = transJson.restore_time;
				ArrayList<HashMap<String, ArrayList<VCardProtocol>>> jsonContact = transJson.contacts;
				// A parsed response without contacts sets mAccountUser to null or to an empty
				// list; a null TransferJson leaves the previous download in place.
				mAccountUser = jsonContact;
				if (jsonContact == null || jsonContact.size() <= 0) {
					ContactUtils.SysLog(TAG, "--TransferJson -Test---== null");
				}
			}

			ContactUtils
					.SysLog(TAG,
							"---------------------------ToJsonData--------------------------------");

			if (mAccountUser!=null && mAccountUser.size() > 0) {
				responseFlag = 1;
				return responseFlag;
			}

			responseFlag = 1;

		} catch (IllegalStateException e) {
			e.printStackTrace();
			responseFlag = 0;
		} catch (IOException e) {
			e.printStackTrace();
			responseFlag = 0;
		} finally {
			mContext.setRestoreUploadProcess(100, 3);
			StreamUtil.close(restoreResponseDatas);
		}

		return responseFlag;
	}

	/**
	 * Deletes every aggregated contact through its lookup URI, which removes all of that contact's
	 * raw contacts. A batch is applied once it reaches 501 operations and the remainder goes in a
	 * final batch, so 1200 contacts run as 501, 501 and 198. Returns 1 when every batch succeeds
	 * and 0 when any batch throws, and later batches still run after a failure.
	 */
	public int deleteRestoreAllUserContacts() {
		ContentResolver contentResolver = mContext.getContentResolver();
		// 准备查询Contacts表
		Cursor cursor = contentResolver.query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		int count = cursor.getCount();
		Log.i("ContactPhone", "----count: " + count);
		int progress = 20;

		mContext.setRestoreUploadProcess(progress, 3);

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		int deleted = 1;
		try {
			while (cursor.moveToNext()) {
				String lookupKey = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
				Uri uri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
				ops.add(ContentProviderOperation.newDelete(uri)
						.withYieldAllowed(true).build());

				if (ops.size() > 500) {
					try {
						ContentProviderResult[] result = mContext.getContentResolver()
								.applyBatch("com.android.contacts", ops);
						Log.i("ContactPhone", "delete result: " + result.length);

					} catch (Exception e) {
						e.printStackTrace();
						deleted = 0;
					} finally {
						// Clearing in finally drops a failed batch too, so those contacts are not
						// retried.
						ops.clear();
					}
				}
			}
		} finally {
			// The cursor is closed before the final batch, since the lookup keys are already held
			// in ops.
			cursor.close();
		}
		Log.i("ContactPhone", "----count: " + count);
		progress = 80;
		mContext.setRestoreUploadProcess(progress, 3);
		// Runs even when ops is empty, as it is when there are no contacts.
		try {
			ContentProviderResult[] result = mContext.getContentResolver()
					.applyBatch("com.android.contacts", ops);
			Log.i("ContactPhone", "delete result: " + result.length);
		} catch (Exception e) {
			e.printStackTrace();
			deleted = 0;
		}
		progress = 100;
		mContext.setRestoreUploadProcess(progress, 3);
		return deleted;
	}

	/**
	 * Restores the contacts downloaded by restoreContactItem. Only the first map in mAccountUser
	 * is used: each of its account lists goes through getRestoreContactList and the returned
	 * counts are summed. Returns 0 when nothing was downloaded.
	 */
	public int restoreChooseItemNew() throws InterruptedException {
		int i = 0;
		ArrayList<HashMap<String, ArrayList<VCardProtocol>>> allList = mAccountUser;

		if (allList != null && allList.size() > 0) {
			HashMap<String, ArrayList<VCardProtocol>> map = allList.get(0);
			Iterator<String> it = map.keySet().iterator();
			int k = 0;

			while (it.hasNext()) {
				Log.i("TestBack", " -----restoreChooseItemNew---account No:---" + k + "--------------");
				String s = it.next();
				ArrayList<VCardProtocol> uList = map.get(s);
				i += getRestoreContactList(uList);
				k++;
			}
		}

		return i;
	}

	/**
	 * Inserts each contact as a new raw contact and returns how many were written. Operations are
	 * flushed once a batch exceeds 50, and the rest go in a final batch. A failed batch counts all
	 * the contacts it held as failed, so if contacts 0 to 8 share a batch that fails, failed grows
	 * by 8 + 1 - 0 = 9.
	 */
	private int getRestoreContactList(ArrayList<VCardProtocol> list)
			throws InterruptedException {
		int count = 0;
		int failed = 0;
		int batchStart = 0;
		if (list != null && list.size() > 0) {
			ArrayList<ContentProviderOperation> allContacts = new ArrayList<ContentProviderOperation>();
			for (int i = 0; i < list.size(); i++) {
				// Channel 4 shows the share of contacts queued so far, which is 0, 25, 50 and 75
				// for four contacts.
				mContext.setRestoreUploadProcess(count++ * 100 / list.size(), 4);
				// The current batch size is the index the new raw contact insert will have, and
				// every data row of this contact back-references that index.
				addContactInfo(allContacts, allContacts.size(), list.get(i));
				// The check comes only after a whole contact has been added, so a contact's raw
				// insert and its data rows never span two batches and the back-reference indexes
				// stay inside one applyBatch call.
				if (allContacts.size() > 50) {
					ContactUtils.SysLog(
							"getRestoreContactList commit :" + (i + 1),
							" _______________");

					try {
						mContext.getContentResolver().applyBatch(
								"com.android.contacts", allContacts);
					} catch (RemoteException remoteException) {
						remoteException.printStackTrace();
						failed += i + 1 - batchStart;
					} catch (OperationApplicationException operationApplicationException) {
						operationApplicationException.printStackTrace();
						failed += i + 1 - batchStart;
					}
					allContacts.clear();
					// Index of the first contact in the next batch, used to count that batch's
					// contacts if it fails.
					batchStart = i + 1;

				}
			}

			try {
				ContactUtils.SysLog(
						"getRestoreContactList commit :" + (list.size()),
						" _______________");

				mContext.getContentResolver().applyBatch("com.android.contacts",
						allContacts);
			} catch (RemoteException remoteException) {
				remoteException.printStackTrace();
				failed += list.size() - batchStart;
			} catch (OperationApplicationException operationApplicationException) {
				operationApplicationException.printStackTrace();
				failed += list.size() - batchStart;
			}
			
			// count equals list.size() by this point, so the result is the number of contacts in
			// batches that did not throw.
			count -= failed;
			mContext.setRestoreUploadProcess(100, 5);
		}

		return count;
	}

	/**
	 * Walks a contact list only to log each entry and report progress on channel 4, then 100 on
	 * channel 5. Returns the list size, or 0 for a null or empty list; it sleeps 10 ms per contact
	 * and throws if interrupted.
	 */
	private int getContactList(ArrayList<VCardProtocol> list)
			throws InterruptedException {
		int count = 0;

		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				mContext.setUploadProcess(count * 100 / list.size(), 4);
				
				ContactUtils.SysLog("getContactList contact_num :" + (count),
						" _______________");

				VCardProtocol info = list.get(i);
				ContactUtils.SysLog(TAG, " info:" + info);
				Thread.sleep(10);
				count++;
			}
			
			mContext.setUploadProcess(100, 5);
		}

		return count;
	}

	/**
	 * Appends all operations for one contact: a raw contact insert with null account type and
	 * name, then one Data insert per stored value, each back-referencing the raw insert at
	 * rawContactInsertIndex (the parameter shadows the field of the same name). The literal type
	 * codes passed with each list are stored as-is in the TYPE column, and for IM in TYPE and
	 * PROTOCOL. The event codes 3 and 1 are the same literals that setEventByMimeType reads.
	 */
	private ArrayList<ContentProviderOperation> addContactInfo(
			ArrayList<ContentProviderOperation> ops, int rawContactInsertIndex,
			VCardProtocol c) {
		// withYieldAllowed marks each operation as a point where the provider may yield during a
		// long batch.
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.withYieldAllowed(true).build());

		addNameOperation(ops, rawContactInsertIndex, c);

		addNickNameOperation(ops, rawContactInsertIndex, c.getNickName());
		addPhoneOperation(ops, rawContactInsertIndex, 1, c.getHomePhone());
		addPhoneOperation(ops, rawContactInsertIndex, 2, c.getMobilePhone());
		addPhoneOperation(ops, rawContactInsertIndex, 3, c.getWorkPhone());
		addPhoneOperation(ops, rawContactInsertIndex, 17, c.getWorkCellPhone());
		addPhoneOperation(ops, rawContactInsertIndex, 4, c.getWorkFax());
		addPhoneOperation(ops, rawContactInsertIndex, 5, c.getHomeFax());
		addPhoneOperation(ops, rawContactInsertIndex, 13, c.getOtherFax());
		addPhoneOperation(ops, rawContactInsertIndex, 6, c.getPager());
		addPhoneOperation(ops, rawContactInsertIndex, 7, c.getOtherPhone());
		addPhoneOperation(ops, rawContactInsertIndex, 0, c.getCustomPhone());
		addPhoneOperation(ops, rawContactInsertIndex, 12, c.getDefaultPhone());
		addEmailOperation(ops, rawContactInsertIndex, 1, c.getHomeEmail());
		addEmailOperation(ops, rawContactInsertIndex, 4, c.getMobileEmail());
		addEmailOperation(ops, rawContactInsertIndex, 2, c.getWorkEmail());
		addEmailOperation(ops, rawContactInsertIndex, 3, c.getOtherEmail());
		addEmailOperation(ops, rawContactInsertIndex, 0, c.getCustomizedEmail());

		addIMOperation(ops, rawContactInsertIndex, 1, 0, c.getAIM());
		addIMOperation(ops, rawContactInsertIndex, 1, 1, c.getWindowLive());
		addIMOperation(ops, rawContactInsertIndex, 1, 2, c.getYahoo());
		addIMOperation(ops, rawContactInsertIndex, 1, 3, c.getSkype());
		addIMOperation(ops, rawContactInsertIndex, 1, 4, c.getQQ());
		addIMOperation(ops, rawContactInsertIndex, 1, 5, c.getGoogleTalk());
		addIMOperation(ops, rawContactInsertIndex, 1, 6, c.getICQ());
		addIMOperation(ops, rawContactInsertIndex, 1, 7, c.getJabber());
		addIMOperation(ops, rawContactInsertIndex, 1, -1, c.getCustomizedIM());

		addIMOperation(ops, rawContactInsertIndex, 2, 0, c.getWAIM());
		addIMOperation(ops, rawContactInsertIndex, 2, 1, c.getWWindowLive());
		addIMOperation(ops, rawContactInsertIndex, 2, 2, c.getWYahoo());
		addIMOperation(ops, rawContactInsertIndex, 2, 3, c.getWSkype());
		addIMOperation(ops, rawContactInsertIndex, 2, 4, c.getWQQ());
		addIMOperation(ops, rawContactInsertIndex, 2, 5, c.getWGoogleTalk());
		addIMOperation(ops, rawContactInsertIndex, 2, 6, c.getWICQ());
		addIMOperation(ops, rawContactInsertIndex, 2, 7, c.getWJabber());
		addIMOperation(ops, rawContactInsertIndex, 2, -1, c.getWCustomized());

		addIMOperation(ops, rawContactInsertIndex, 3, 0, c.getOAIM());
		addIMOperation(ops, rawContactInsertIndex, 3, 1, c.getOWindowLive());
		addIMOperation(ops, rawContactInsertIndex, 3, 2, c.getOYahoo());
		addIMOperation(ops, rawContactInsertIndex, 3, 3, c.getOSkype());
		addIMOperation(ops, rawContactInsertIndex, 3, 4, c.getOQQ());
		addIMOperation(ops, rawContactInsertIndex, 3, 5, c.getOGoogleTalk());
		addIMOperation(ops, rawContactInsertIndex, 3, 6, c.getOICQ());
		addIMOperation(ops, rawContactInsertIndex, 3, 7, c.getOJabber());
		addIMOperation(ops, rawContactInsertIndex, 3, -1, c.getOCustomized());

		addIMOperation(ops, rawContactInsertIndex, 0, 0, c.getCAIM());
		addIMOperation(ops, rawContactInsertIndex, 0, 1, c.getCWindowLive());
		addIMOperation(ops, rawContactInsertIndex, 0, 2, c.getCYahoo());
		addIMOperation(ops, rawContactInsertIndex, 0, 3, c.getCSkype());
		addIMOperation(ops, rawContactInsertIndex, 0, 4, c.getCQQ());
		addIMOperation(ops, rawContactInsertIndex, 0, 5, c.getCGoogleTalk());
		addIMOperation(ops, rawContactInsertIndex, 0, 6, c.getCICQ());
		addIMOperation(ops, rawContactInsertIndex, 0, 7, c.getCJabber());
		addIMOperation(ops, rawContactInsertIndex, 0, -1, c.getCCustomized());
		// Organization rows are always written with the literal type 1.
		addORGOperation(ops, rawContactInsertIndex, 1, c);
		
		addPostalOperation(ops, rawContactInsertIndex,
				ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME, c.getHomeAddr());
		addPostalOperation(ops, rawContactInsertIndex,
		ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK, c.getWorkAddr());
		addPostalOperation(ops, rawContactInsertIndex,
		ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER, c.getOtherAddr());
		addPostalOperation(ops, rawContactInsertIndex,
		ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM, c.getCustomizedAddr());
		addWebSiteOperation(ops, rawContactInsertIndex, 1, c.getHomePageWebsite());
		addWebSiteOperation(ops, rawContactInsertIndex, 4, c.getHomeWebsite());
		addWebSiteOperation(ops, rawContactInsertIndex, 5, c.getWorkWebsite());
		addWebSiteOperation(ops, rawContactInsertIndex, 0, c.getCustomWebsite());
		addWebSiteOperation(ops, rawContactInsertIndex, 7, c.getOtherWebsite());
		// The birthday is a single string, so it is wrapped in a one-element list; null produces
		// no row.
		addEventOperation(ops, rawContactInsertIndex, 3, c.getBirth() == null ? null : addList(c.getBirth()));
		addEventOperation(ops, rawContactInsertIndex, 1, c.getAniversary());
		
		addNoteOperation(ops, rawContactInsertIndex, c.getNote());

		return ops;
	}

	/**
	 * Adds one StructuredName row whenever c is non-null, even if no name field passes
	 * StringUtil.isValid; fields that fail the check are left unset rather than written as empty.
	 */
	private void addNameOperation(final ArrayList<ContentProviderOperation> ops,
			final int awContactInsertIndex, VCardProtocol c) {

		if (c != null) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
							awContactInsertIndex);

			// 添加姓名
			builder.withValue(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

			if (StringUtil.isValid(c.getFirstName()))
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
						c.getFirstName());
			if (StringUtil.isValid(c.getLastName()))
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
						c.getLastName());
			if (StringUtil.isValid(c.getPrefix()))
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredName.PREFIX,
						c.getPrefix());
			if (StringUtil.isValid(c.getMiddleName()))
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
						c.getMiddleName());
			if (StringUtil.isValid(c.getSuffix()))
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredName.SUFFIX,
						c.getSuffix());

			if (StringUtil.isValid(c.getFirstNamePhonetic()))
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
						c.getFirstNamePhonetic());
			if (StringUtil.isValid(c.getMiddleNamePhonetic()))
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME,
						c.getMiddleNamePhonetic());
			if (StringUtil.isValid(c.getLastleNamePhonetic()))
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME,
						c.getLastleNamePhonetic());
			builder.withYieldAllowed(true);
			ops.add(builder.build());
		}
	}

	/**
	 * Adds a Nickname row unless StringUtil.isInvalid flags the value; addNoteOperation below
	 * applies the same rule to notes.
	 */
	private void addNickNameOperation(ArrayList<ContentProviderOperation> opts,
			int rowId, String nickName) {
		if (!StringUtil.isInvalid(nickName)) {
			opts.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Nickname.RAW_CONTACT_ID,
							rowId)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Nickname.NAME,
							nickName).withYieldAllowed(true).build());
		}
	}

	private void addNoteOperation(ArrayList<ContentProviderOperation> opts,
			int rowId, String note) {
		if (!StringUtil.isInvalid(note)) {
			opts.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID,
							rowId)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)
					.withYieldAllowed(true).build());
		}
	}

	/**
	 * Adds one Phone row per list element with the given type code, trimming each number first.
	 * Unlike the name fields, elements are not validity-checked here, so every element yields a
	 * row.
	 */
	private void addPhoneOperation(ArrayList<ContentProviderOperation> opts,
			int rowId, int type, List<String> values) {
		if (values != null) {
			Iterator<String> it = values.iterator();
			while (it.hasNext()) {
				String value = (String) it.next();
				value = StringUtil.trim(value);
				opts.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
								rowId)
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
								value)
						.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
								type).withYieldAllowed(true).build());
			}
		}
	}

	/**
	 * Writes Email.TYPE and Email.DATA per element, following the same trimming and
	 * row-per-element rule as addPhoneOperation.
	 */
	private void addEmailOperation(ArrayList<ContentProviderOperation> opts,
			int rowId, int type, List<String> values) {
		if (values != null) {
			Iterator<String> it = values.iterator();
			while (it.hasNext()) {
				String value = (String) it.next();
				value = StringUtil.trim(value);
				opts.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
								rowId)
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
								type)
						.withValue(ContactsContract.CommonDataKinds.Email.DATA,
								value).withYieldAllowed(true).build());
			}
		}
	}

	/**
	 * Writes one Website row per element, without trimming or checks.
	 */
	private void addWebSiteOperation(ArrayList<ContentProviderOperation> opts,
			int rowId, int type, List<String> values) {
		if (values != null) {
			Iterator<String> it = values.iterator();
			while (it.hasNext()) {
				String value = (String) it.next();
				opts.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID,
								rowId)
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Website.TYPE,
								type)
						.withValue(ContactsContract.CommonDataKinds.Website.URL,
								value).withYieldAllowed(true).build());

			}
		}
	}

	/**
	 * Writes one Event row per element; the value goes into START_DATE exactly as stored, with no
	 * date parsing.
	 */
	private void addEventOperation(ArrayList<ContentProviderOperation> opts,
			int rowId, int type, List<String> values) {
		if (values != null) {
			Iterator<String> it = values.iterator();
			while (it.hasNext()) {
				String value = (String) it.next();
				opts.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Event.RAW_CONTACT_ID,
								rowId)
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Event.TYPE,
								type)
						.withValue(ContactsContract.CommonDataKinds.Event.START_DATE,
								value).withYieldAllowed(true).build());
			}
		}
	}

	/**
	 * Pairs getCompany().get(i) with getJTitle().get(i) for each company, using "" when the title
	 * list is shorter: companies [A, B] with titles [X] give rows (A, X) and (B, ""). Titles
	 * beyond the company count are ignored, and both lists must be non-null whenever protocol is.
	 */
	private void addORGOperation(ArrayList<ContentProviderOperation> opts,
			int rowId, int type, VCardProtocol protocol) {
		if (protocol != null) {
			for (int i = 0; i < protocol.getCompany().size(); i++) {
				String value = (String) protocol.getCompany().get(i);
				String s;
				if (i < protocol.getJTitle().size()) {
					s = (String) protocol.getJTitle().get(i);
				} else {
					s = "";
				}

				opts.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
								rowId)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Organization.TYPE,
								type)
						.withValue(
								ContactsContract.CommonDataKinds.Organization.COMPANY,
								value)
						.withValue(
								ContactsContract.CommonDataKinds.Organization.TITLE,
								s)
						.withValue(
								ContactsContract.CommonDataKinds.Organization.COMPANY,
								value).withYieldAllowed(true).build());
			}
		}
	}

	/**
	 * Expects arrays laid out as getPostalAddress builds them: slot 0 unused, then region,
	 * country, city, street and postcode. Arrays shorter than six entries are skipped without
	 * notice, and the formatted address, PO box and neighborhood columns are written as empty
	 * strings.
	 */
	private void addPostalOperation(ArrayList<ContentProviderOperation> opts,
			int rowId, int type, List<String[]> values) {
		if (values != null) {
			Iterator<String[]> it = values.iterator();
			while (it.hasNext()) {
				String[] value = it.next();
				if (value.length >= 6) {
					String postalRegion = value[1];
					String postalCountry = value[2];
					String postalCity = value[3];
					String postalStreet = value[4];
					String postalCode = value[5];
					opts.add(ContentProviderOperation
							.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(
									ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
									rowId)
							.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
									type)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
									"")
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.STREET,
									postalStreet)
							.withValue(
									// vCard 2.1 PO BOX
									ContactsContract.CommonDataKinds.StructuredPostal.POBOX,
									"")
							.withValue(
									// vCard 3.0 EXTENED ADR
									ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD,
									"")
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.CITY,
									postalCity)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.REGION,
									postalRegion)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
									postalCode)
							.withValue(
									ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
									postalCountry).withYieldAllowed(true)
							.build());
				}
			}
		}
	}

	/**
	 * Writes one Im row per element with the given Im.TYPE and Im.PROTOCOL codes; addContactInfo
	 * passes -1 as the protocol for the customized lists.
	 */
	private void addIMOperation(ArrayList<ContentProviderOperation> opts,
			int rowId, int type, int pType, List<String> values) {
		if (values != null) {
			Iterator<String> it = values.iterator();
			while (it.hasNext()) {
				String value = (String) it.next();
				opts.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID,
								rowId)
						.withValue(ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Im.TYPE,
								type)
						.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL,
								pType)
						.withValue(
								ContactsContract.CommonDataKinds.Im.DATA1,
								value)
						.withYieldAllowed(true).build());

			}
		}
	}

	/**
	 * Routes one Data row to the reader for its mimetype; rows of other kinds, such as photos or
	 * group memberships, are ignored. The OS name, OS version and device id are set only when a
	 * StructuredName row is seen, so a contact without a name row does not get them here.
	 */
	private void setInfoByMimetype(Cursor c, VCardProtocol info,
			String mimetype) {
		if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
				.equals(mimetype)) {
			setNameByMimeType(c, info);
			info.setOS(osName);
			info.setOSVersion(osVersion);
			info.setDeviceModel(deviceId);
		} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
				.equals(mimetype)) {
			setPhoneByMimeType(c, info);
		} else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
				.equals(mimetype)) {
			setEmailByMimeType(c, info);
		} else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
				.equals(mimetype)) {
			setEventByMimeType(c, info);
		} else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE
				.equals(mimetype)) {
			setImByMimeType(c, info);
		} else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
				.equals(mimetype)) {
			setNoteByMimeType(c, info);
		} else if (ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE
				.equals(mimetype)) {
			setNickNameByMimeType(c, info);
		} else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
				.equals(mimetype)) {
			setOrgnizationByMimeType(c, info);
		} else if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
				.equals(mimetype)) {
			setWebsiteByMimeType(c, info);
		} else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
				.equals(mimetype)) {
			setPostalAddressByMineType(c, info);
		}
	}

	/**
	 * Looks a column up on the cursor once per name and caches the result, including -1 for a
	 * missing column; it relies on columnIndexMap being cleared whenever a new cursor is used.
	 */
	private int getColumnIndex(Cursor c, String name) {
		Integer index = columnIndexMap.get(name);

		if (index == null) {
			index = c.getColumnIndex(name);
			columnIndexMap.put(name, index);
		}

		return index;
	}

	/**
	 * Copies every StructuredName column onto the record, nulls included, so a second name row for
	 * the same contact overwrites the first.
	 */
	private void setNameByMimeType(Cursor c, VCardProtocol info) {
		info.setFirstName(c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
		info.setLastName(c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
		info.setFullName(c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)));

		info.setPrefix(c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredName.PREFIX)));
		info.setMiddleName(c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));
		info.setSuffix(c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredName.SUFFIX)));

		info.setFirstNamePhonetic(c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)));
		info.setMiddleNamePhonetic(c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME)));
		info.setLastNamePhonetic(c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME)));
	}

	/**
	 * Sorts a non-empty number into one of the record's phone lists by Phone.TYPE. Several types
	 * share a list: callback, car, ISDN, radio, telex, TTY/TDD, assistant, MMS and custom go to
	 * the custom list, company main goes to work, main to home, and work pager to pager. Types not
	 * listed here are dropped.
	 */
	private void setPhoneByMimeType(Cursor c, VCardProtocol info) {
		int phoneType = c
				.getInt(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Phone.TYPE));
		String lable = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Phone.LABEL));
		String mobilePhone = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Phone.NUMBER));

		if (!StringUtil.isInvalid(mobilePhone)) {

			if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) { // =
																					// Home

				info.getHomePhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) { // =
																							// 手机=
																							// Mobile

				info.getMobilePhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) { // =
																						// 工作=
																						// Work

				info.getWorkPhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK) { // =
																							// 工作传真=
																							// Work
																							// Fax

				info.getWorkFax().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME) { // =
																							// 住宅传真=
																							// Home
																							// Fax
				info.getHomeFax().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_PAGER) { // =
																							// 寻呼机=
																							// Pager
				info.getPager().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER) { // =
																							// 其他=
																							// Other
				info.getOtherPhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK) { // =
																							// 回拨号码
				info.getCustomPhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CAR) { // =
																						// 车载电话
				info.getCustomPhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN) { // =
																								// 公司总机
				info.getWorkPhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_ISDN) { // =
																						// ISDN
				info.getCustomPhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MAIN) { // =
																							// 总机
				info.getHomePhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX) { // =
																								// 其他传真
				info.getOtherFax().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_RADIO) { // =
																							// 收音机
				info.getCustomPhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_TELEX) { // =
																							// Telex
				info.getCustomPhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD) { // =
																							// TTY
																							// 设备
				info.getCustomPhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE) { // =
																								// 工作手机
				info.getWorkCellPhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER) { // =
																								// 工作寻呼机=
																								// WorkPager
				info.getPager().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT) {
				info.getCustomPhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MMS) {
				info.getCustomPhone().add(mobilePhone);
			} else if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) { // =
																							// 自定义
				info.getCustomPhone().add(mobilePhone);
			}

		}

	}

	/**
	 * Files a non-empty address by Email.TYPE, with type 0 going to the customized list; any other
	 * type is dropped.
	 */
	private void setEmailByMimeType(Cursor c, VCardProtocol info) {
		int emailType = c
				.getInt(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Email.TYPE));
		String email = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Email.DATA));

		if (!StringUtil.isInvalid(email)) {
			if (ContactsContract.CommonDataKinds.Email.TYPE_WORK == emailType) {
				info.getWorkEmail().add(email);
			} else if (ContactsContract.CommonDataKinds.Email.TYPE_MOBILE == emailType) {
				info.getMobileEmail().add(email);
			} else if (ContactsContract.CommonDataKinds.Email.TYPE_HOME == emailType) {
				info.getHomeEmail().add(email);
			} else if (ContactsContract.CommonDataKinds.Email.TYPE_OTHER == emailType) {
				info.getOtherEmail().add(email);
			} else if (emailType == 0) {
				info.getCustomizedEmail().add(email);
			}
		}

	}

	/**
	 * Type 3 sets the single birthday, so a later birthday row replaces an earlier one, while type
	 * 1 is appended to the anniversary list. Other event types and empty dates are dropped.
	 */
	private void setEventByMimeType(Cursor c, VCardProtocol info) {
		int eventType = c
				.getInt(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Event.TYPE));
		String event = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Event.START_DATE));
		if (!StringUtil.isInvalid(event)) {
			if (3 == eventType) {
				info.setBirth(event);
			} else if (1 == eventType) {
				info.getAniversary().add(event);
			}
		}

	}

	/**
	 * Files an IM handle first by Im.TYPE (home, work, other or 0) and then by protocol, into the
	 * matching family of getters: unprefixed, W-prefixed, O-prefixed or C-prefixed. Protocol 0
	 * goes to getAIM and PROTOCOL_NETMEETING to the customized list of that family. Any other type
	 * or protocol, including PROTOCOL_CUSTOM, is dropped.
	 */
	private void setImByMimeType(Cursor c, VCardProtocol info) {
		int imType = c
				.getInt(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Im.TYPE));
		int protocalType = c
				.getInt(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Im.PROTOCOL));
		String im = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Im.DATA1));
		if (!StringUtil.isInvalid(im)) {
			if (ContactsContract.CommonDataKinds.Im.TYPE_HOME == imType) {
				if (ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ == protocalType) {
					info.getQQ().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK == protocalType) {
					info.getGoogleTalk().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE == protocalType) {
					info.getSkype().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO == protocalType) {
					info.getYahoo().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN == protocalType) {
					info.getWindowLive().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING == protocalType) {
					info.getCustomizedIM().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER == protocalType) {
					info.getJabber().add(im);
				} else if (protocalType == 0) {
					info.getAIM().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ == protocalType) {
					info.getICQ().add(im);
				}

			} else if (ContactsContract.CommonDataKinds.Im.TYPE_WORK == imType) {
				if (ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ == protocalType) {
					info.getWQQ().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK == protocalType) {
					info.getWGoogleTalk().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE == protocalType) {
					info.getWSkype().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO == protocalType) {
					info.getWYahoo().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN == protocalType) {
					info.getWWindowLive().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING == protocalType) {
					info.getWCustomized().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER == protocalType) {
					info.getWJabber().add(im);
				} else if (protocalType == 0) {
					info.getWAIM().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ == protocalType) {
					info.getWICQ().add(im);
				}
			} else if (ContactsContract.CommonDataKinds.Im.TYPE_OTHER == imType) {
				if (ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ == protocalType) {
					info.getOQQ().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK == protocalType) {
					info.getOGoogleTalk().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE == protocalType) {
					info.getOSkype().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO == protocalType) {
					info.getOYahoo().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN == protocalType) {
					info.getOWindowLive().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING == protocalType) {
					info.getOCustomized().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER == protocalType) {
					info.getOJabber().add(im);
				} else if (protocalType == 0) {
					info.getOAIM().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ == protocalType) {
					info.getOICQ().add(im);
				}
			} else if (imType == 0) {
				if (ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ == protocalType) {
					info.getCQQ().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK == protocalType) {
					info.getCGoogleTalk().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE == protocalType) {
					info.getCSkype().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_YAHOO == protocalType) {
					info.getCYahoo().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN == protocalType) {
					info.getCWindowLive().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_NETMEETING == protocalType) {
					info.getCCustomized().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER == protocalType) {
					info.getCJabber().add(im);
				} else if (protocalType == 0) {
					info.getCAIM().add(im);
				} else if (ContactsContract.CommonDataKinds.Im.PROTOCOL_ICQ == protocalType) {
					info.getCICQ().add(im);
				}
			}
		}

	}

	/**
	 * Stores the note as it is, null included; a later note row for the same contact replaces the
	 * earlier one.
	 */
	private void setNoteByMimeType(Cursor c, VCardProtocol info) {
		String note = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Note.NOTE));
		info.setNote(note);
	}

	/**
	 * As with notes, the last Nickname row for a contact wins.
	 */
	private void setNickNameByMimeType(Cursor c, VCardProtocol info) {
		String nickName = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Nickname.NAME));
		info.setNickName(nickName);
	}

	/**
	 * For work, other and type 0 rows, stores company and title as a pair, replacing invalid
	 * values with "". This keeps the two lists the same length, so index i of each belongs to the
	 * same row. Other organization types are dropped.
	 */
	private void setOrgnizationByMimeType(Cursor c, VCardProtocol info) {
		int organizationType = c
				.getInt(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Organization.TYPE));
		String company = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Organization.COMPANY));
		if (!StringUtil.isValid(company)) {
			company = "";
		}
		String title = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Organization.TITLE));
		if (!StringUtil.isValid(title)) {
			title = "";
		}

		if (ContactsContract.CommonDataKinds.Organization.TYPE_WORK == organizationType) {
			info.getCompany().add(company);
			info.getJTitle().add(title);
		} else if (ContactsContract.CommonDataKinds.Organization.TYPE_OTHER == organizationType) {
			info.getCompany().add(company);
			info.getJTitle().add(title);
		} else if (organizationType == 0) {
			info.getCompany().add(company);
			info.getJTitle().add(title);
		}

	}

	/**
	 * Home, homepage, work and other each have their own list, while blog, FTP, profile and type 0
	 * all go to the custom list. Empty URLs and any other types are dropped.
	 */
	private void setWebsiteByMimeType(Cursor c, VCardProtocol info) {
		int websiteType = c
				.getInt(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Website.TYPE));
		String webSite = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.Website.URL));

		if (!StringUtil.isInvalid(webSite)) {
			if (ContactsContract.CommonDataKinds.Website.TYPE_BLOG == websiteType) {
				info.getCustomWebsite().add(webSite);
			} else if (ContactsContract.CommonDataKinds.Website.TYPE_FTP == websiteType) {
				info.getCustomWebsite().add(webSite);
			} else if (ContactsContract.CommonDataKinds.Website.TYPE_HOME == websiteType) {
				info.getHomeWebsite().add(webSite);
			} else if (ContactsContract.CommonDataKinds.Website.TYPE_HOMEPAGE == websiteType) {
				info.getHomePageWebsite().add(webSite);
			} else if (ContactsContract.CommonDataKinds.Website.TYPE_WORK == websiteType) {
				info.getWorkWebsite().add(webSite);
			} else if (ContactsContract.CommonDataKinds.Website.TYPE_OTHER == websiteType) {
				info.getOtherWebsite().add(webSite);
			} else if (websiteType == 0) {
				info.getCustomWebsite().add(webSite);
			} else if (ContactsContract.CommonDataKinds.Website.TYPE_PROFILE == websiteType) {
				info.getCustomWebsite().add(webSite);
			}

		}

	}

	/**
	 * Returns without adding anything when the cursor has no TYPE column (a cached index of -1).
	 * Otherwise it files the address by type, with type 0 going to the customized list and unknown
	 * types dropped.
	 */
	private void setPostalAddressByMineType(Cursor c, VCardProtocol info) {
		int postalTypeColumn = getColumnIndex(c,
				ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
		ContactUtils.SysLog(TAG, "--------------------------("
				+ postalTypeColumn + ")--------------");
		if (postalTypeColumn == -1) {
			return;
		}

		int postalType = c.getInt(postalTypeColumn);

		if (ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME == postalType) {
			info.getHomeAddr().add(getPostalAddress(c));
		} else if (ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK == postalType) {
			info.getWorkAddr().add(getPostalAddress(c));
		} else if (ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER == postalType) {
			info.getOtherAddr().add(getPostalAddress(c));
		} else if (postalType == 0) {
			info.getCustomizedAddr().add(getPostalAddress(c));
		}

	}

	/**
	 * Builds the six-slot array that addPostalOperation reads back: slot 0 empty, then region,
	 * country, city, street and postcode, with null wherever the cursor holds no value.
	 */
	private String[] getPostalAddress(Cursor c) {

		String postalStreet = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredPostal.STREET));
		String postalRegion = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredPostal.REGION));
		String postalCity = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredPostal.CITY));
		String postalCountry = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
		String postalCode = c
				.getString(getColumnIndex(
						c,
						ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));

		return new String[] { "", postalRegion, postalCountry, postalCity,
				postalStreet, postalCode };

	}



}
