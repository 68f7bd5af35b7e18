/*
 * Runs the contact-sync steps between the device address book and the server. preparSys reads
 * local contacts, marks changed ones against a saved id-to-version JSON file and groups them by
 * account. startConnectionUpload posts them under a fresh random device id and parses the server's
 * reply. startInsertContacts applies the reply's add, update and delete operations. sendMapping
 * PUTs the resulting id mapping with that same device id, so it must follow the upload, and
 * saveContactRes then rewrites the version file. The stop methods each cancel the matching step
 * through ContactService, FileService or the localCao flag.
 */
package com.lannotro.storeshare.contacts;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import sg.com.velnelio.mystorage.android.cloud.util.StreamUtil;

public class SysContactService {

	public ContactService contactService;
	public FileService fileService;
	public Context context;

	// 为false时停止插入联系人
	public boolean localCao = true;
	/**
	 * Set by startConnectionUpload and reused by sendMapping; before any upload it is null and
	 * goes out as an empty header.
	 */
	public String drivreId;

	public SharedPreferences sf;

	public SysContactService(Context context) {
		this.context = context;
		fileService = new FileService();
		contactService = new ContactService(context);

		// Private preferences file "sfbaseuser", opened once per instance.
		sf = context
				.getSharedPreferences("sfbaseuser", Context.MODE_PRIVATE);

	}

	/**
	 * 以账号来分别封装本地的联系人信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public HashMap<String, ArrayList<MContact>> preparSys() throws Exception {

		// Contact id to raw version from the previous successful sync; stays null when the file
		// does not exist yet.
		HashMap<Integer, Integer> oladVersion = null;
		HashMap<String, ArrayList<MContact>> resMap = new HashMap<String, ArrayList<MContact>>();
		ArrayList<MContact> mContacts = contactService.getContactInfo();
		Map<String, MContact> everyOneMap = new HashMap<String, MContact>();

		// The same file name is written by saveContactRes.
		File file = new File(context.getFilesDir(),
				"filenamecontactid_version");
	
		if (file.exists()) {
			BufferedReader str = new BufferedReader(new FileReader(file));
			try {
				oladVersion = new Gson().fromJson(str,
						new TypeToken<HashMap<Integer, Integer>>() {
						}.getType());
			} finally {
				str.close();
			}
		}

		boolean step1 = false;

		// oladId holds the saved ids and currId the current ones, compared at the end to find
		// added or removed contacts.
		String[] oladId = new String[(oladVersion == null
				|| oladVersion.size() <= 0) ? 0 : oladVersion.size()];
		String[] currId = new String[(mContacts == null || mContacts.size() <= 0) ? 0
				: mContacts.size()];
		int oladIdIndex = 0;
		if (mContacts.size() > 0) {
			for (int i = 0; i < mContacts.size(); i++) {
				MContact mContact = mContacts.get(i);

				currId[i] = String.valueOf(mContact.getLuid());
				if (oladVersion != null) {
					for (Entry<Integer, Integer> entry : oladVersion.entrySet()) {
						
						// Saved ids are copied only while handling the first contact, so each one
						// enters oladId once.
						if (i == 0) {
							oladId[oladIdIndex] = String.valueOf(entry.getKey());
							oladIdIndex++;
						}

						int oladRawID = entry.getKey();
						int oladVerson = entry.getValue();
						// A contact whose raw version went up since the last save is marked "U",
						// and step1 records that something changed.
						if (mContact.getLuid() == oladRawID) {
							if (mContact.getRawVersion() > oladVerson) {
								mContacts.get(i).setOp("U");
								step1 = true;
							}
						}
					}
				}

				// Contacts without an account are put under "Phone"; everyOneMap keeps one contact
				// per account, and only its keys are used below.
				if (mContact.getAccount() == null) {
					mContacts.get(i).setAccount("Phone");
					everyOneMap.put("Phone", mContact);
				} else {
					everyOneMap.put(mContact.getAccount(), mContact);
				}

			}

			// With no version change, identical id sets mean nothing to sync: saved {1,2} and
			// current {1,2} give an empty difference and null, while current {1,2,3} gives ["3"]
			// and goes on.
			if (!step1) {
				String[] minus = StringUtil.minus(oladId, currId);
				if (minus.length == 0) {
					resMap = null;
				}
			}

			// Builds account name to all contacts of that account.
			if (resMap != null && everyOneMap.size() > 0 && mContacts.size() > 0) {
				for (Entry<String, MContact> entry : everyOneMap.entrySet()) {
					ArrayList<MContact> tempArrayList = new ArrayList<MContact>();
					for (int i = 0; i < mContacts.size(); i++) {
						if (mContacts.get(i).getAccount()
								.equals(entry.getKey())) {
							tempArrayList.add(mContacts.get(i));
						}
					}
					resMap.put(entry.getKey(), tempArrayList);
				}
			}

		} else {
			resMap = null;
		}
		return resMap;
	}

	/**
	 * 封装完成后缓存以平backupID及其对应的version
	 * @throws Exception 
	 */
	public void saveContactRes() throws Exception {// backupID==rawid
		// The map is serialized as JSON; an empty map leaves the previous file untouched.
		HashMap<Integer, Integer> hashMap = contactService.getContactInfoRes();
		if(hashMap.size()>0){
			File file = new File(context.getFilesDir(),
					"filenamecontactid_version");
			if(hashMap.size()!=0){
				String gson = new Gson().toJson(hashMap);
				
				if(file.exists()){
					// The old file is deleted before the new content is streamed in.
					file.delete();
				}

				InputStream inputStream = new ByteArrayInputStream(gson.getBytes());
				try {
					StreamUtil.saveStream(inputStream, file);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
		Log.e("syncContact", "save done");
		
	}

	public void stopPreparSys() {
		contactService.cancelGetContact();
	}

	/**
	 * 上传所有联系人信息
	 * 
	 * @param loaclData
	 * @param sf
	 * @return
	 * @throws Exception
	 */
	public HashMap<String, ArrayList<MContact>> startConnectionUpload(
			HashMap<String, ArrayList<MContact>> loaclData, SharedPreferences sf)
			throws Exception {
		// Only fields with @Expose are written; a null map becomes "null", which the next call
		// replaces with "[]".
		String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
				.create().toJson(loaclData);

		// A new random id per upload, which sendMapping later sends again.
		drivreId = UUID.randomUUID().toString();

		String resout = fileService.sendSysContact(context, drivreId,
				json == null ? "[]" : (json.equals("null")) ? "[]" : json);
		HashMap<String, ArrayList<MContact>> map = null;
		// The reply is parsed as account name to contact list; a null reply gives a null map.
		if (resout != null) {
			map = new Gson().fromJson(resout,
					new TypeToken<HashMap<String, ArrayList<MContact>>>() {
					}.getType());
		}
		return map;
	}

	public void stopConnectionUpload() {
		fileService.canceSendSysContact();
	}

	/**
	 * 增量更新联系人
	 * 
	 * @param serverData
	 * @throws Exception
	 */
	public HashMap<String, Integer> startInsertContacts(
			HashMap<String, ArrayList<MContact>> serverData) throws Exception {

		HashMap<String, Integer> insertResMap = new HashMap<String, Integer>();
		ArrayList<MContact> allServerList = new ArrayList<MContact>();
		// Flattens the server map, stamping each contact with its map key as its account.
		for (Entry<String, ArrayList<MContact>> entry : serverData.entrySet()) {
			String aacoutName = entry.getKey();
			ArrayList<MContact> listMcontact = entry.getValue();

			for (int i = 0; i < listMcontact.size(); i++) {
				listMcontact.get(i).setAccount(aacoutName);
				allServerList.add(listMcontact.get(i));
			}
		}

		Account[] account = contactService.getAllAccount();

		for (int i = 0; i < allServerList.size(); i++) {
			// Checked before each contact, so stopInsertContacts stops between contacts and the
			// mappings gathered so far are returned.
			if (!localCao) {
				return insertResMap;
			}
			MContact mContact = allServerList.get(i);
			// Adds need a nonzero guid, while updates and deletes need a nonzero luid; any other
			// op is ignored.
			if (mContact.getOp().equals("A") && mContact.getGuid() != 0) {

				String accountName = mContact.getAccount();
				Account account2 = checkAccout(accountName, account);

				HashMap<String, Integer> tempMap = contactService.addContact(
						account2, mContact);
				// 存入旧的backupID，新的id那些
				insertResMap.putAll(tempMap);

			} else if (mContact.getOp().equals("U")) {
				if (mContact.getLuid() != 0) {
					contactService.updateContact(mContact);
				}
			} else if (mContact.getOp().equals("D")) {
				if (mContact.getLuid() != 0)
					contactService.deleteOneOnctact(String.valueOf(mContact
							.getLuid()));
			}

		}

		return insertResMap;
		
	}

	/**
	 * Returns the device account whose name equals the server's name, else the first device
	 * account, or null when the device has none.
	 */
	private Account checkAccout(String serverAccountName, Account[] account) {
		Account account2 = null;
		boolean hasAccount = false;
		for (int i = 0; i < account.length; i++) {
			if (serverAccountName.equals(account[i].name)) {
				account2 = account[i];
				return account2;
			} 
		}
		if (!hasAccount) {
			if (account.length > 0) {
				account2 = account[0];
			}
		}
		return account2;
	}

	public void stopInsertContacts() {
		localCao = false;
	}

	/**
	 * 联系人更新完，展示mapping关系给服务器
	 * 
	 * @param mHashMap
	 * @return
	 * @throws Exception
	 */
	public boolean sendMapping(HashMap<String, Integer> mHashMap)
			throws Exception {
		// The mapping is serialized as JSON and sent as the PUT body.
		String mapping = new Gson().toJson(mHashMap);
		Log.e("syncContact", "sendMap done");
		return fileService.sendSysContactMapping(context, drivreId, mapping);

	}

	public void stopsendMapping() {
		fileService.cancesendSysContactMapping();
	}

}
