/*
 * Moves contact data between the Android contacts provider and MContact objects, and reads and
 * edits contact groups. getContactInfo walks every Data row in raw-contact order and folds each
 * row into one MContact per raw contact. addContact and updateContact turn an MContact back into
 * one applyBatch of provider operations. Addresses travel as four pieces joined by single spaces
 * when read and are split on spaces again when written. getContactInfo and cancelGetContact share
 * the volatile getContactsFlag, so a scan running on one thread can be stopped from another.
 */
package com.lannotro.storeshare.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each method gets its own ContentResolver from the stored context and closes the cursors it opens
 * itself, except the one returned by getRawContactById, which its callers close.
 */
public class ContactService { 
     
	/**
	 * Supplies the ContentResolver and AccountManager for every call; it is set once by the
	 * constructor.
	 */
	private Context context;
	
	/**
	 * Cleared by cancelGetContact and re-checked after each Data row in getContactInfo; volatile
	 * so that a write from another thread reaches the scanning loop.
	 */
	private volatile boolean getContactsFlag = true;

	public ContactService(Context context) { 
		this.context = context;
	}
	
	/**
	 * Returns a cursor over all columns of the one raw contact whose _id matches, already moved to
	 * its first row; the caller owns it and must close it. With no match the cursor is empty and
	 * moveToFirst returns false.
	 */
	public Cursor getRawContactById(String id) {
		
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(RawContacts.CONTENT_URI, null, "_id =  ?", new String[]{id}, null);
		// Callers still call moveToFirst again before reading, and that call is harmless on an
		// already positioned cursor.
		c.moveToFirst();
		
		return c;
	}
	
	/**
	 * Returns every account AccountManager.getAccounts reports; addContact takes one of these, or
	 * null, to choose the owner of a new raw contact.
	 */
	public Account[] getAllAccount() {		
		AccountManager accountManager = AccountManager.get(context); 
		Account account [] = accountManager.getAccounts();		
		return account;
	}
	
	/**
	 * Builds a map from raw contact id to its RawContacts.VERSION for every raw contact that owns
	 * at least one Data row. For example, Data rows with raw ids 3, 3, 8 cause two lookups and
	 * yield {3: version of 3, 8: version of 8}. Raw contacts with no Data rows never appear.
	 */
	public HashMap<Integer, Integer> getContactInfoRes() throws Exception {
		
		HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
		
		// Resets the flag even though this loop never reads it, so a cancel issued earlier is
		// dropped here too.
		getContactsFlag = true;
		
		ContentResolver resolver = context.getContentResolver();
		
		// All Data rows are sorted by RAW_CONTACT_ID, so the rows of one raw contact arrive
		// together.
		Cursor dataCursor = resolver.query(
				android.provider.ContactsContract.Data.CONTENT_URI, null, null,
				null, android.provider.ContactsContract.Data.RAW_CONTACT_ID);
		
		if (dataCursor.moveToFirst()) {
			do {
								
				int contactId = dataCursor.getInt(dataCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
				
				// Skips the RawContacts lookup for ids already recorded. An id whose lookup finds
				// no row stays out of the map and is looked up again on each of its Data rows.
				if(hashMap.get(contactId) == null) {
					Cursor rawContentCusor = getRawContactById(String.valueOf(contactId));						
					// The version is read and the cursor closed only when the raw contact row
					// exists.
					if(rawContentCusor.moveToFirst()) {
						int version = rawContentCusor.getInt(rawContentCusor.getColumnIndex(ContactsContract.RawContacts.VERSION));
						hashMap.put(contactId, version);
						rawContentCusor.close();
					} 
				}
				
			} while (dataCursor.moveToNext());
		}
		dataCursor.close();
		return hashMap;
	}
 
	/**
	 * Turns every Data row into fields of MContact objects and returns one MContact per raw
	 * contact, in ascending raw id order. Rows of the same raw id update the same object, and
	 * later rows of the same kind overwrite earlier values. A cancelGetContact call stops the loop
	 * after the current row, and the contacts built so far are returned.
	 */
	public ArrayList<MContact> getContactInfo() throws Exception {

		// Resetting here means only a cancel made while this scan runs can stop it; a cancel made
		// before the call is lost.
		getContactsFlag = true;
		
		ArrayList<MContact> mContactsList = new ArrayList<MContact>();
		
		ContentResolver resolver = context.getContentResolver();
		
		MContact mContact = null;
		
		// Ordering by RAW_CONTACT_ID is what lets the loop below treat a change of id as the start
		// of a new contact.
		Cursor dataCursor = resolver.query(
				android.provider.ContactsContract.Data.CONTENT_URI, null, null,
				null, android.provider.ContactsContract.Data.RAW_CONTACT_ID);
		
		int i = 0;
		
		Cursor rawContentCusor = null;
		
		// Raw id of the previous row; -1 only until the first row sets it.
		int oldrid = -1;
		
		if (dataCursor.moveToFirst()) {
			do {
								
				int contactId = dataCursor.getInt(dataCursor.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
				
				// Prints a running row count to standard output for every Data row.
				System.out.println(i++);
				// mark 2 means this row starts a new contact, which is appended at the bottom of
				// the loop; mark 1 means it adds to the last contact in the list. Trace for raw
				// ids 5, 5, 7: the first row makes A (mark 2, appended), the second reuses A (mark
				// 1), and the third makes B (mark 2), giving [A, B].
				int mark = -1;
				if(mContactsList.size() > 0) {
					// Because a new contact is appended at the end of its first row, the last list
					// entry is always the contact whose id equals oldrid.
					if(oldrid != contactId) {
						mark = 2;
						oldrid = contactId;
						mContact = new MContact();
					} else {
						mark = 1;
						mContact = mContactsList.get(mContactsList.size() - 1);
					}
				} else {
					// On the very first row the list is empty, so a new contact is started
					// whatever its id is.
					oldrid = contactId;		
					mark = 2;
					mContact = new MContact();
				}				
				
				//获得联系人id
				mContact.setLuid(contactId); 
				
				// The RawContacts row is fetched once per contact, on its first Data row; later
				// rows of the same contact skip this block because the cursor variable is no
				// longer null.
				if(rawContentCusor == null || mark == 2) {
					rawContentCusor = getRawContactById(String.valueOf(contactId));		
										
					// Reads the version only while the contact still reports 0, so a value already
					// set is kept.
					if (mContact.getRawVersion() == 0 && rawContentCusor.moveToFirst()) {
						mContact.setRawVersion(rawContentCusor.getInt(rawContentCusor.getColumnIndex(ContactsContract.RawContacts.VERSION)));
					}
					
					// The account name comes from RawContacts.ACCOUNT_NAME. The cursor is closed
					// only inside this branch, after the account has been set.
					if(mContact.getAccount() == null) {
						if(rawContentCusor.moveToFirst()) {
							String account = rawContentCusor.getString(rawContentCusor.getColumnIndex(RawContacts.ACCOUNT_NAME));
							mContact.setAccount(account);
						} 
						rawContentCusor.close();
					}
					
				}
								
				// 获取data表字段数据
				String mimetype = dataCursor.getString(dataCursor.getColumnIndex(android.provider.ContactsContract.Data.MIMETYPE)); 
				
				// Name rows give the family name from data3 and the given name from data2; a null
				// column leaves the existing value in place.
				if ("vnd.android.cursor.item/name".equals(mimetype)) {
							
					// 获得联系人姓名
										
					String last_name = dataCursor.getString(dataCursor
							.getColumnIndex("data3"));
					if (last_name != null) {
						mContact.setLast_name(last_name);
					}
					
					String first_name = dataCursor.getString(dataCursor
							.getColumnIndex("data2"));
					if (first_name != null) {
						mContact.setFirst_name(first_name);		
					}
				}
				
				// Phone rows are sorted by their data2 value: 0 and 2 both go to setMobile, 1 to
				// setPrivate_tel, 3 to setWork_tel, 4 to setWork_fax, and any other value is
				// ignored. The number always comes from data1.
				if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
					
					int phonetype = dataCursor.getInt(dataCursor
							.getColumnIndex("data2")); // 获取phone表下data2字段对应的数据
															// 1->电话，2->手机		
					
					//移动电话类型	
					String mobile_phone = null;
					String other_phone = null;
					
					// A single row has only one data2 value, so at most one of mobile_phone and
					// other_phone is set; between rows, whichever qualifying row comes last
					// decides the mobile value.
					if (phonetype == 2) {					
						String mobilePhoneStr = dataCursor
						.getString(dataCursor.getColumnIndex("data1")); // 获取phone表下data1字段对应的数据
						if(mobilePhoneStr != null) {
							mobile_phone = mobilePhoneStr;
						}
					} 
							
					if (phonetype == 0) {					
						String otherPhoneStr = dataCursor
						.getString(dataCursor.getColumnIndex("data1")); // 获取phone表下data1字段对应的数据
						if(otherPhoneStr != null) {
							other_phone = otherPhoneStr;
						}
					} 
					
					// When both were set, the data2 == 2 number would win because it is applied
					// second.
					if(other_phone != null) {
						mContact.setMobile(other_phone);
					}				
					
					if(mobile_phone != null) {					
						mContact.setMobile(mobile_phone);			
					}
					
					//家庭电话
					
					if (phonetype == 1) {
						
						String privartTel = dataCursor
								.getString(dataCursor.getColumnIndex("data1")); // 获取phone表下data1字段对应的数据
						if(privartTel != null) {
							mContact.setPrivate_tel(privartTel);
						}
						
					}
					
					//单位电话
					
					if (phonetype == 3) {
						String workTel = dataCursor
								.getString(dataCursor.getColumnIndex("data1")); // 获取phone表下data1字段对应的数据
						if(workTel != null) {
							mContact.setWork_tel(workTel);
						}
						
					}
					
					//单位传真
					
					if (phonetype == 4) {
						String workFax = dataCursor
								.getString(dataCursor.getColumnIndex("data1")); // 获取phone表下data1字段对应的数据
						if(workFax != null) {
							mContact.setWork_fax(workFax);
						}						
					}
					
				}
				
				// Email rows with data2 of 0, 1, 2 or 4 all end up in the single email field, and
				// other values are skipped. For data2 == 0 the three blocks below each assign the
				// same data1 string, so the result matches the other accepted types.
				if ("vnd.android.cursor.item/email_v2".equals(mimetype)) {
					
					// The data2 value chooses whether the row is taken at all; it is not kept on
					// the contact.
					int emailType=dataCursor.getInt(dataCursor       
                            .getColumnIndex("data2"));
					//个人邮箱类型	
					String email = null;
					
					if (emailType == 0) {
						String privateEmail = dataCursor
								.getString(dataCursor.getColumnIndex("data1"));
						if(privateEmail != null) {
							email = privateEmail;
						}						
					} else if(emailType == 1) {
						String privateEmail = dataCursor
								.getString(dataCursor.getColumnIndex("data1"));
						if(privateEmail != null) {
							email = privateEmail;
						}		
					}
					
					//工作邮箱
					if (emailType == 0) {
						String workEmail = dataCursor
								.getString(dataCursor.getColumnIndex("data1"));
						if(workEmail != null) {
							email = workEmail;
						}						
					} else if(emailType == 2) {
						String workEmail = dataCursor
								.getString(dataCursor.getColumnIndex("data1"));
						if(workEmail != null) {
							email = workEmail;
						}		
					}
							
					//移动邮箱
							
					if (emailType == 0) {
						String mobileEmail = dataCursor
								.getString(dataCursor.getColumnIndex("data1"));
						if(mobileEmail != null) {
							email = mobileEmail;
						}						
					} else if(emailType == 4) {
						String mobileEmail = dataCursor
								.getString(dataCursor.getColumnIndex("data1"));
						if(mobileEmail != null) {
							email = mobileEmail;
						}		
					}
					
					// A later accepted email row replaces an earlier one, so the last such row in
					// provider order is kept.
					if(email != null) {
						mContact.setEmail(email);
					}
					
				}
				
				//生日
				
				if ("vnd.android.cursor.item/contact_event".equals(mimetype)) {
					
					// Only event rows whose data2 equals 3 are copied, with data1 used as the
					// birthday text as stored.
					int type=dataCursor.getInt(dataCursor       
                            .getColumnIndex("data2"));
					
					if(type == 3) {
						String birthday = dataCursor
								.getString(dataCursor.getColumnIndex("data1"));
						if(birthday != null) {
							mContact.setBirthday(birthday);
						}							
					}
					
				}
						
				
				//即时消息
				if("vnd.android.cursor.item/im".equals(mimetype)) {
								
					// IM rows are sorted by data5: 1 goes to setMsn, 3 to setSkype, 4 to setQq,
					// and other values are ignored; the handle is data1.
					int type = dataCursor.getInt(dataCursor
							.getColumnIndex("data5"));
					
					if(1 == type) {
						String workMsn = dataCursor.getString(dataCursor
								.getColumnIndex("data1"));
						
						if(workMsn != null) {
							mContact.setMsn(workMsn);
						}
						
					} 
					
					if(3 == type) {
						String workSkype = dataCursor.getString(dataCursor
								.getColumnIndex("data1"));
						
						if(workSkype != null) {
							mContact.setSkype(workSkype);
						}
					}
					
					if(4 == type) {
						String instantsMsg = dataCursor.getString(dataCursor
								.getColumnIndex("data1"));
						
						if(instantsMsg != null) {
							mContact.setQq(instantsMsg);
						}
					}
				}
				
				//备注信息
				if("vnd.android.cursor.item/note".equals(mimetype)) {
								
					// Only the note's data1 text is kept, and a later note row overwrites an
					// earlier one.
					String remark = dataCursor.getString(dataCursor
							.getColumnIndex("data1"));
					
					if(remark != null) {
						mContact.setNote(remark);
					}
				}
				
				//昵称
				if("vnd.android.cursor.item/nickname".equals(mimetype)) {
					
					// Copies the nickname row's data1 into the nick name field.
					String company = dataCursor.getString(dataCursor
							.getColumnIndex("data1"));
						
					if(company != null) {
						mContact.setNick_name(company);
					}
			
				}
				
				//公司
				if("vnd.android.cursor.item/organization".equals(mimetype)) {
								
					// Company is taken from organization rows whose data2 is 0 or
					// Organization.TYPE_WORK, which is the type addContact writes.
					int type = dataCursor.getInt(dataCursor
							.getColumnIndex("data2"));							
					
					if(type == 0 || type == Organization.TYPE_WORK) {
						String company = dataCursor.getString(dataCursor
								.getColumnIndex("data1"));
						
						if(company != null) {
							mContact.setCompany_name(company);
						}
					}				
			
				}
				
				//主页
				if("vnd.android.cursor.item/website".equals(mimetype)) {
								
					// Website rows with data2 of 4 or 1 both feed the private URL, and 5 feeds the
					// work URL; data1 holds the address.
					int iprivate = dataCursor.getInt(dataCursor
							.getColumnIndex("data2"));
					
					if(iprivate == 4) {
						String iprivateStr = dataCursor.getString(dataCursor
								.getColumnIndex("data1"));
						if(iprivateStr != null) {
							mContact.setPrivate_url(iprivateStr);
						}
					}
					
					if(iprivate == 1) {
						String privateHome = dataCursor.getString(dataCursor
								.getColumnIndex("data1"));
						
						if(privateHome != null) {
							mContact.setPrivate_url(privateHome);
						}
					}
					
					if(iprivate == 5) {
						String workpageStr = dataCursor.getString(dataCursor
								.getColumnIndex("data1"));
						
						if(workpageStr != null) {					
							mContact.setWork_url(workpageStr);
						}
					}
				}
				
				//地址				
				if("vnd.android.cursor.item/postal-address_v2".equals(mimetype)) {
					
					// Postal rows with data2 == 2 fill the work address and work postcode, data2
					// == 1 fill the home ones; other types are ignored.
					int iprivat = dataCursor.getInt(dataCursor
							.getColumnIndex("data2"));
					
					if(iprivat == 2) {
						
						// The work address is built from data4, data7, data8 and data10 in that
						// order, and the postcode from data9 is kept separately.
						String work_poBox = dataCursor.getString(dataCursor
								.getColumnIndex("data4"));
						
						//城市
						
						String workPrivate = dataCursor.getString(dataCursor
								.getColumnIndex("data7"));
						
						//省	
						
						String workState = dataCursor.getString(dataCursor
								.getColumnIndex("data8"));
						
						//国家
						String workCountry = dataCursor.getString(dataCursor
								.getColumnIndex("data10"));
						
						//邮编
						
						String work_postal_code = dataCursor.getString(dataCursor
								.getColumnIndex("data9"));
						
						// String concatenation turns a null column into the text "null", which the
						// next check relies on. For example, street "Main", city null, region
						// "Kent", country "UK" gives "Main null Kent UK".
						String workAddress = work_poBox + " " + workPrivate + " " + workState + " " + workCountry;
						
						// Stores the address only when all four parts are present. An address
						// whose own text contains "null" is skipped as well.
						if(!workAddress.contains("null")) {
							mContact.setWork_addr(workAddress);		
						}
						
						// The postcode is stored even when the address itself was skipped.
						if(work_postal_code != null) {
							mContact.setWork_postal_code(work_postal_code);
						}
												
					} 
					
					if(iprivat == 1) {
						
						String privateAdd = dataCursor.getString(dataCursor
								.getColumnIndex("data4"));
						//城市
						
						String privatePrivate = dataCursor.getString(dataCursor
								.getColumnIndex("data7"));
						
						//省	
						
						String privateState = dataCursor.getString(dataCursor
								.getColumnIndex("data8"));
						
						//邮编
						
						String postal_code = dataCursor.getString(dataCursor
								.getColumnIndex("data9"));
						
						//国家
						String privateCountry = dataCursor.getString(dataCursor
								.getColumnIndex("data10"));
						
						// Same four-part, space-joined form as the work address; addContact and
						// updateContact split it on spaces and use the first four pieces as
						// street, city, region and country.
						String homeAddress = privateAdd + " " + privatePrivate + " " + privateState + " " + privateCountry;
						
						if(!homeAddress.contains("null")) {
							mContact.setHome_addr(homeAddress);		
						}	
						
						if(postal_code != null) {
							mContact.setPostal_code(postal_code);
						}
						
					}
				}
								
				// Appends only on a contact's first row, so each raw contact enters the list once.
				if(mark == 2) {
					mContactsList.add(mContact);
				}
									
			} while (dataCursor.moveToNext() && getContactsFlag);
		}
		dataCursor.close();
		return mContactsList;
	}
	
	/**
	 * Stops a running getContactInfo after the row it is on; it has no effect on
	 * getContactInfoRes.
	 */
	public void cancelGetContact() {
		getContactsFlag = false;
	}
		
	/**
	 * Returns the titles of the groups the raw contact belongs to, one slot per membership row in
	 * query order. Returns null when there is no membership; a slot stays null when its group id
	 * has no Groups row.
	 */
	public String[] getAllGroupByRawId(String rawId) {
		
		ContentResolver resolver = context.getContentResolver();
		
		// Selects GROUP_ROW_ID from group-membership Data rows of this raw contact. The mimetype
		// is written into the selection as a quoted literal, and only the raw id is bound.
		Cursor dataCursor = resolver.query(
				android.provider.ContactsContract.Data.CONTENT_URI, 
				new String[]{GroupMembership.GROUP_ROW_ID},
				GroupMembership.MIMETYPE + "=\'" + GroupMembership.CONTENT_ITEM_TYPE
				+ "\' AND " + GroupMembership.RAW_CONTACT_ID + " = ?", new String[]{String.valueOf(rawId)}, null);
		
		String[] arr = null;
		
		if (dataCursor.moveToFirst()) {
			
			// The array is sized by the membership count up front, and j moves on every row, so
			// slots line up with memberships even when a title lookup fails.
			arr = new String[dataCursor.getCount()];
			int j = 0;
			
			do {
				int id = dataCursor.getInt(0);
				// One extra Groups query per membership; the numeric id goes into the selection
				// directly.
				Cursor rawContentCusor = resolver.query(Groups.CONTENT_URI, new String[]{Groups.TITLE}, Groups._ID + "=" + id, null, null);
				
				if(rawContentCusor.moveToNext()) {
					arr[j] = rawContentCusor.getString(0);
				}
				rawContentCusor.close();
				j++;
			} while(dataCursor.moveToNext());
		}
		dataCursor.close();
		
		return arr;
	}
	
	/**
	 * Inserts a Groups row with only TITLE set; no account columns are written, and the new row's
	 * URI is dropped.
	 */
	public void addGroup(String title) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, title);
		context.getContentResolver().insert(Groups.CONTENT_URI, values);
	}
	
	/**
	 * Lists the TITLE of every row in Groups in provider order, including duplicate titles; ids
	 * are not returned, so callers cannot tell apart groups with the same title.
	 */
	public ArrayList<String> getAllGroup() {

		ContentResolver resolver = context.getContentResolver();
		
		Cursor dataCursor = resolver.query(Groups.CONTENT_URI, new String[]{Groups.TITLE, Groups._ID}, null, null, null);		
		ArrayList<String> groups = new ArrayList<String>();
		
		if (dataCursor.moveToFirst()) {
			do {
				String title = dataCursor.getString(dataCursor.getColumnIndex(Groups.TITLE));
				groups.add(title);
			} while (dataCursor.moveToNext());
		}
		dataCursor.close();
		
		return groups;
	}
	
	/**
	 * Adds a raw contact to a group by inserting a group-membership Data row. groupId must be the
	 * group's row id, not its title.
	 */
	public void addRowIdToGroup(String rowId, String groupId) {
		ContentValues values = new ContentValues();
		
		values.put(GroupMembership.RAW_CONTACT_ID, rowId); 
		values.put(GroupMembership.GROUP_ROW_ID, groupId); 
		values.put(GroupMembership.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE); 
		// The returned URI is only printed to standard output, not returned.
		Uri uri = context.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values); 
		System.out.println("怎加一个到现有分组" + uri);
	}
	
	/**
	 * Deletes the group-membership Data rows matching this raw id. The second argument is bound
	 * against GROUP_ROW_ID, so it has to hold the group's row id.
	 */
	public void deleteRowIdToGroup(String rowId, String groupName)
	{
		context.getContentResolver().delete(android.provider.ContactsContract.Data.CONTENT_URI,
	      android.provider.ContactsContract.Data.RAW_CONTACT_ID
	      + "=? and " + GroupMembership.GROUP_ROW_ID
	      + "=? and " + android.provider.ContactsContract.Data.MIMETYPE + "= ?",
	      new String[]{("" + rowId),("" + groupName),
	      GroupMembership.CONTENT_ITEM_TYPE});
	}
	
	/**
	 * Deletes the raw contact rawId, as long as it has at least one Data row; a raw contact with
	 * no Data rows is left alone.
	 */
	public void deleteOneOnctact(String rawId)
	{
	  ContentResolver cjzResolver = context.getContentResolver();
	  Cursor cursor = cjzResolver.query(android.provider.ContactsContract.Data.CONTENT_URI, 
	      new String[] { android.provider.ContactsContract.Data.RAW_CONTACT_ID }, 
	      android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{rawId}, null);
	  
	  // ops is not cleared between loop passes, so each applyBatch call carries every delete added
	  // so far. All of them target the same raw contact, because the query filters on rawId.
	  ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
	  if(cursor.moveToFirst()) {
	    do {
	      long Id = cursor.getLong(cursor.getColumnIndex(android.provider.ContactsContract.Data.RAW_CONTACT_ID));
	      ops.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(android.provider.ContactsContract.RawContacts.CONTENT_URI, Id)).build());
	      try {
	        // Failures from the batch are swallowed, so the caller gets no signal whether anything
	        // was deleted.
	        this.context.getContentResolver().applyBatch("com.android.contacts", ops);
	      }
	      catch(Exception e) {}      
	    }while (cursor.moveToNext());
	    
	  }
	  cursor.close();
	}
	
	/**
	 * Updates existing Data rows of the raw contact whose id is contact.getLuid(), one update
	 * operation per non-null field, all sent in one applyBatch. Only rows already matching the
	 * selection change; a field with no matching row is not created. Returns the raw id as a
	 * string, or null when the raw contact has no Data rows.
	 */
	public String updateContact(MContact contact) throws Exception {
		
		//根据contactId查询出rawContactId
		
		ContentResolver resolver = context.getContentResolver();
		
		// Serves as a check that the raw contact has at least one Data row; the id read back is
		// the same luid that was bound.
		Cursor c = resolver.query(android.provider.ContactsContract.Data.CONTENT_URI, 
				new String[] {android.provider.ContactsContract.Data.RAW_CONTACT_ID}, android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=?", 
				new String[] {String.valueOf(contact.getLuid())}, null);
				
		if (c.moveToFirst()) {
			String rawId = String.valueOf(c.getInt(c.getColumnIndex(android.provider.ContactsContract.Data.RAW_CONTACT_ID)));
			c.close();
			
			if(rawId==null)
				return null;
		
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// 更新姓名
			if(contact.getFirst_name() != null) {
				// Given and family names go in separate updates on the same name row, so setting
				// one leaves the other untouched.
				ops.add(ContentProviderOperation
						.newUpdate(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
								new String[] { rawId,
										StructuredName.CONTENT_ITEM_TYPE })
						.withValue(StructuredName.GIVEN_NAME,
								contact.getFirst_name())
						.build());
			}
			
			if(contact.getLast_name() != null) {
				ops.add(ContentProviderOperation
						.newUpdate(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
								new String[] { rawId,
										StructuredName.CONTENT_ITEM_TYPE })
						.withValue(StructuredName.FAMILY_NAME,
								contact.getLast_name())
						.build());
			}
			
			// StructuredName.DATA2 is the shared data2 column, so this selects organization rows
			// typed Organization.TYPE_WORK.
			if(contact.getCompany_name() != null) {
				ops.add(ContentProviderOperation
						.newUpdate(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + StructuredName.DATA2 + "=?",
								new String[] { rawId,
										Organization.CONTENT_ITEM_TYPE, String.valueOf(Organization.TYPE_WORK)})
						.withValue(Organization.COMPANY,
								contact.getCompany_name())
						.build());				
			}
			
			// Each phone field updates only the rows whose data2 holds the matching Phone type, so
			// a number stored under another type is not changed.
			if(contact.getPrivate_tel() != null) {
				ops.add(ContentProviderOperation
						.newUpdate(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.DATA2 + "=?",
								new String[] { rawId,
										Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_HOME) })
						.withValue(Phone.NUMBER, contact.getPrivate_tel())
						.build());		
			}
			
			if(contact.getWork_tel() != null) {
				ops.add(ContentProviderOperation
						.newUpdate(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.DATA2 + "=?",
								new String[] { rawId,
										Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_WORK) })
						.withValue(Phone.NUMBER, contact.getWork_tel())
						.build());		
			}
			
			if(contact.getMobile() != null) {
				ops.add(ContentProviderOperation
						.newUpdate(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.DATA2 + "=?",
								new String[] { rawId,
										Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_MOBILE) })
						.withValue(Phone.NUMBER, contact.getMobile())
						.build());		
			}
			
			if(contact.getWork_fax() != null) {
				ops.add(ContentProviderOperation
						.newUpdate(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.DATA2 + "=?",
								new String[] { rawId,
										Phone.CONTENT_ITEM_TYPE, String.valueOf(Phone.TYPE_FAX_WORK) })
						.withValue(Phone.NUMBER, contact.getWork_fax())
						.build());				
			}
			
			// Only email rows typed Email.TYPE_WORK are changed. An email that getContactInfo read
			// from a row of another type finds no match here.
			if(contact.getEmail() != null) {
				ops.add(ContentProviderOperation
						.newUpdate(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.DATA2 + "=?",
								new String[] { rawId,
										Email.CONTENT_ITEM_TYPE, String.valueOf(Email.TYPE_WORK) })
						.withValue(Email.DATA, contact.getEmail())
						.build());	
			}
			
			// The stored address is split on single spaces, and pieces 0 to 3 become street, city,
			// region and country. It needs more than three pieces, and any piece past the fourth
			// is dropped. A street like "12 High" would split into two pieces and shift every
			// later field.
			if(contact.getWork_addr() != null) {
				
				String[] arr = contact.getWork_addr().split(" ");
				
				// With three or fewer pieces, no address update is queued.
				if(arr.length > 3) {
					
					ops.add(ContentProviderOperation
							.newUpdate(
									android.provider.ContactsContract.Data.CONTENT_URI)
							.withSelection(
									Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.DATA2 + "=?",
									new String[] { rawId,
											StructuredPostal.CONTENT_ITEM_TYPE, String.valueOf(StructuredPostal.TYPE_WORK) })
							.withValue(StructuredPostal.STREET, arr[0])
							.withValue(StructuredPostal.CITY, arr[1])
							.withValue(StructuredPostal.REGION, arr[2])
							.withValue(StructuredPostal.COUNTRY, arr[3])
							.build());							
				}	
			}	
			
			if(contact.getHome_addr() != null) {
				
				String[] arr = contact.getHome_addr().split(" ");
				
				if(arr.length > 3) {
					
					ops.add(ContentProviderOperation
							.newUpdate(
									android.provider.ContactsContract.Data.CONTENT_URI)
							.withSelection(
									Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.DATA2 + "=?",
									new String[] { rawId,
											StructuredPostal.CONTENT_ITEM_TYPE, String.valueOf(StructuredPostal.TYPE_HOME) })
							.withValue(StructuredPostal.STREET, arr[0])
							.withValue(StructuredPostal.CITY, arr[1])
							.withValue(StructuredPostal.REGION, arr[2])
							.withValue(StructuredPostal.COUNTRY, arr[3])
							.build());							
				}	
			}	
			
			// Postcodes are a separate update on the same typed postal rows, so they change even
			// when the address string fails the split check.
			if(contact.getPostal_code() != null) {
				
				ops.add(ContentProviderOperation
						.newUpdate(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.DATA2 + "=?",
								new String[] { rawId,
										StructuredPostal.CONTENT_ITEM_TYPE, String.valueOf(StructuredPostal.TYPE_HOME) })
						.withValue(StructuredPostal.POSTCODE, contact.getPostal_code())
						.build());							
			}	
			
			if(contact.getWork_postal_code() != null) {
				
				ops.add(ContentProviderOperation
						.newUpdate(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.DATA2 + "=?",
								new String[] { rawId,
										StructuredPostal.CONTENT_ITEM_TYPE, String.valueOf(StructuredPostal.TYPE_WORK) })
						.withValue(StructuredPostal.POSTCODE, contact.getWork_postal_code())
						.build());	
			}	
			
			// Updates only the start date of event rows typed Event.TYPE_BIRTHDAY; the birthday
			// text is written unchanged.
			if(contact.getBirthday() != null) {
				
				ops.add(ContentProviderOperation
						.newUpdate(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Phone.DATA2 + "=?",
								new String[] { rawId,
										Event.CONTENT_ITEM_TYPE, String.valueOf(Event.TYPE_BIRTHDAY )})
						.withValue(Event.START_DATE, contact.getBirthday())
						.build());	
			}
			
			// IM updates match on Im.PROTOCOL, so each handle only changes the row whose protocol
			// constant matches.
			if(contact.getQq() != null) {
				
				ops.add(ContentProviderOperation
						.newUpdate(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=? AND " + Im.PROTOCOL + "=?",
								new String[] { rawId,
										Im.CONTENT_ITEM_TYPE, String.valueOf( Im.PROTOCOL_QQ) })
						.withValue(Im.DATA, contact.getQq())
						.build());
			}
			
			if(contact.getMsn() != null) {					
				
				ops.add(ContentProviderOperation  
						.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Im.RAW_CONTACT_ID + "=? AND "+  android.provider.ContactsContract.Data.MIMETYPE + " = ? AND " + Im.PROTOCOL  + "=?",
								new String[] { String.valueOf(rawId),
										Im.CONTENT_ITEM_TYPE, String.valueOf( Im.PROTOCOL_MSN)})
						.withValue(Im.DATA, contact.getMsn())  
						.build());				
			}	
			
			if(contact.getSkype() != null) {
		
				ops.add(ContentProviderOperation  
						.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Im.RAW_CONTACT_ID + "=? AND "+  android.provider.ContactsContract.Data.MIMETYPE + " = ? AND " + Im.PROTOCOL  + "=?",
								new String[] {  String.valueOf(rawId),
										Im.CONTENT_ITEM_TYPE, String.valueOf( Im.PROTOCOL_SKYPE ) })
						.withValue(Im.DATA, contact.getSkype())  
						.build());				
			}
			
			if(contact.getWork_url() != null) {
				
				ops.add(ContentProviderOperation  
						.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Website.RAW_CONTACT_ID + "=? AND "+  android.provider.ContactsContract.Data.MIMETYPE + " = ? AND " + Website.TYPE + "=?",
								new String[] { String.valueOf(rawId),
										Website.CONTENT_ITEM_TYPE ,String.valueOf(Website.TYPE_WORK)  })
						.withValue(Website.URL, contact.getWork_url())  
						.build());				
			}

			if(contact.getPrivate_url() != null) {
			
				ops.add(ContentProviderOperation  
						.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Website.RAW_CONTACT_ID + "=? AND "+  android.provider.ContactsContract.Data.MIMETYPE + " = ? AND " + Website.TYPE + "=?",
								new String[] { String.valueOf(rawId),
										Website.CONTENT_ITEM_TYPE ,String.valueOf(Website.TYPE_HOME) })
						.withValue(Website.URL, contact.getPrivate_url())  
						.build());		
			}

			// Note and nickname updates match on mimetype alone, so every such row of the raw
			// contact receives the same value.
			if(contact.getNote() != null) {
			
				ops.add(ContentProviderOperation  
						.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Im.RAW_CONTACT_ID + "=? AND "+  android.provider.ContactsContract.Data.MIMETYPE + " = ?",
								new String[] { String.valueOf(rawId),
										Note.CONTENT_ITEM_TYPE  })
						.withValue(Note.NOTE, contact.getNote())  
						.build());	
			}
			
			if(contact.getNick_name() != null) {
				
				ops.add(ContentProviderOperation  
						.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI)
						.withSelection(
								Im.RAW_CONTACT_ID + "=? AND "+  android.provider.ContactsContract.Data.MIMETYPE + " = ?" ,
								new String[] { String.valueOf(rawId),
										Nickname.CONTENT_ITEM_TYPE  })
						.withValue(Nickname.NAME, contact.getNick_name())  
						.build());	
			}

			// Exceptions from the batch propagate to the caller. The method returns only after the
			// batch call comes back.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			
			return String.valueOf(rawId);
		}
		// Reached only when no Data row matched the luid.
		c.close();
		
		return null;
	}	
	
	/**
	 * Creates a new raw contact under the given account, or with null account columns when account
	 * is null. Each non-null MContact field adds one Data row in the same batch. Returns a
	 * one-entry map from String.valueOf(contact.getGuid()) to the new raw contact id.
	 */
	public HashMap<String, Integer> addContact(Account account, MContact contact) throws Exception {
		
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		HashMap<String, Integer> hMap = new HashMap<String, Integer>();
		
		// Always 0, because ops is still empty; every later insert back-references result 0 to get
		// the new raw contact id.
		int rawContactInsertIndex = ops.size();
		String name = null;
		String type =null;
		
		if(account != null) {
			name = account.name;
			type = account.type;
		}
		
		// Must be the first operation so that results[0] below is the raw contact insert that the
		// back-references point to.
		ops.add(ContentProviderOperation   
                .newInsert(RawContacts.CONTENT_URI)  
                .withValue(RawContacts.ACCOUNT_TYPE, type)  
                .withValue(RawContacts.ACCOUNT_NAME, name) 
                .build());

		// 添加姓名
		if(contact.getFirst_name() != null) {
			// With a given name, one name row gets both data2 and data3; the family name may be
			// null there.
			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DATA2,
							contact.getFirst_name())
					.withValue(StructuredName.DATA3,
							contact.getLast_name()).build());
		}	
		
		// With only a family name, a name row holding just data3 is added. With neither name, no
		// name row is created.
		if(contact.getLast_name() != null && contact.getFirst_name() == null) {
			
			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DATA3,
							contact.getLast_name()).build());
		}

		
		// Written with Organization.TYPE_WORK, the type getContactInfo and updateContact both look
		// for.
		if(contact.getCompany_name() != null) {
			
			ops.add(ContentProviderOperation   
				                .newInsert(android.provider.ContactsContract.Data.CONTENT_URI)   
				                .withValueBackReference(  
				                        android.provider.ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,  
				                        rawContactInsertIndex)  
				                .withValue(Data.MIMETYPE,    
			                            Organization.CONTENT_ITEM_TYPE)  
			                            .withValue(Organization.COMPANY, contact.getCompany_name())//组织名  
			                            .withValue(Organization.TYPE, Organization.TYPE_WORK)   //工作类型
				                .build());
			
		}

		// Each phone field becomes its own Phone row typed with the matching constant, which is
		// the type updateContact later selects on.
		if(contact.getPrivate_tel() != null) {
			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER,
							contact.getPrivate_tel())
					.withValue(Data.DATA2, Phone.TYPE_HOME)
					.build());
		}

		if(contact.getWork_tel() != null) {
			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER,
							contact.getWork_tel())
					.withValue(Data.DATA2, Phone.TYPE_WORK)
					.build());
		}
		
		if(contact.getMobile() != null) {
			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER,
							contact.getMobile())
					.withValue(Data.DATA2, Phone.TYPE_MOBILE)
					.build());
		}
				
		if(contact.getWork_fax() != null) {
			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER,
							contact.getWork_fax())
					.withValue(Data.DATA2, Phone.TYPE_FAX_WORK)
					.build());
		}

		// The email is always stored with Email.TYPE_WORK, whatever type it was read from.
		if(contact.getEmail() != null) {
			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, contact.getEmail())
					.withValue(Data.DATA2, Email.TYPE_WORK)
					.build());
		}
		
		// The work address needs more than three space-separated pieces; the first four become
		// street, city, region and country, and the work postcode goes into the same row.
		if(contact.getWork_addr() != null) {

			String[] arr = contact.getWork_addr().split(" ");
			
			if(arr.length > 3) {
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Data.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								StructuredPostal.CONTENT_ITEM_TYPE)
						.withValue(StructuredPostal.STREET,
								arr[0])
						.withValue(StructuredPostal.CITY, arr[1])
						.withValue(StructuredPostal.REGION, arr[2])
						.withValue(StructuredPostal.COUNTRY, arr[3])						
						.withValue(StructuredPostal.POSTCODE, contact.getWork_postal_code())
						.withValue(Data.DATA2, StructuredPostal.TYPE_WORK)
						.build());				
			}
		}
		
		// Mirrors the check above: the work postcode gets its own postal row only when it could
		// not be stored with a work address. For example, a work address "A B C" plus postcode
		// "123" gives a postcode-only row.
		if(contact.getWork_postal_code() != null && (contact.getWork_addr() == null || contact.getWork_addr().split(" ").length <= 3)) {
			
			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.POSTCODE,
							contact.getWork_postal_code())					
					.withValue(Data.DATA2, StructuredPostal.TYPE_WORK)
					.build());
		}

		// The home address row never carries a postcode, unlike the work row.
		if(contact.getHome_addr() != null) {

			String[] arr = contact.getHome_addr().split(" ");
					
			if(arr.length > 3) {
				
				ops.add(ContentProviderOperation
						.newInsert(
								android.provider.ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(Data.RAW_CONTACT_ID,
								rawContactInsertIndex)
						.withValue(Data.MIMETYPE,
								StructuredPostal.CONTENT_ITEM_TYPE)
						.withValue(StructuredPostal.STREET,
								arr[0])
						.withValue(StructuredPostal.CITY, arr[1])
						.withValue(StructuredPostal.REGION, arr[2])
						.withValue(StructuredPostal.COUNTRY, arr[3])						
						.withValue(Data.DATA2, StructuredPostal.TYPE_HOME)
						.build());				
			}
		}
		
		// So any home postcode becomes its own home postal row, separate from the home address
		// row.
		if(contact.getPostal_code() != null) {

			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(StructuredPostal.POSTCODE,
							contact.getPostal_code())					
					.withValue(Data.DATA2, StructuredPostal.TYPE_HOME)
					.build());
		}
		
		// The birthday string is stored as Event.START_DATE with no reformatting.
		if(contact.getBirthday() != null) {
			
			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Event.CONTENT_ITEM_TYPE)
					.withValue(Event.START_DATE,						
							contact.getBirthday())					
					.withValue(Data.DATA2, Event.TYPE_BIRTHDAY )
					.build());
		}
		
		// Each IM handle is its own row marked by its Im.PROTOCOL constant, which updateContact
		// matches on.
		if(contact.getQq() != null) {

			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Im.CONTENT_ITEM_TYPE)
					.withValue(Im.DATA,						
							contact.getQq())					
					.withValue(Im.PROTOCOL, Im.PROTOCOL_QQ)
					.build());
		}

		if(contact.getMsn() != null) {

			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Im.CONTENT_ITEM_TYPE)
					.withValue(Im.DATA,						
							contact.getMsn())					
					.withValue(Im.PROTOCOL, Im.PROTOCOL_MSN)
					.build());
		}
		
		if(contact.getSkype() != null) {

			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Im.CONTENT_ITEM_TYPE)
					.withValue(Im.DATA,						
							contact.getSkype())					
					.withValue(Im.PROTOCOL, Im.PROTOCOL_SKYPE)
					.build());
		}
		
		// Website rows use TYPE_HOME for the private URL and TYPE_WORK for the work URL.
		if(contact.getPrivate_url() != null) {

			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Website.CONTENT_ITEM_TYPE)
					.withValue(Website.URL,						
							contact.getPrivate_url())					
					.withValue(Website.TYPE, Website.TYPE_HOME)
					.build());
		}
		
		if(contact.getWork_url() != null) {

			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Website.CONTENT_ITEM_TYPE)
					.withValue(Website.URL,						
							contact.getWork_url())					
					.withValue(Website.TYPE, Website.TYPE_WORK)
					.build());
		}			
		
		// Note and nickname rows carry no type column, matching the mimetype-only selection in
		// updateContact.
		if(contact.getNote() != null) {

			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Note.CONTENT_ITEM_TYPE)
					.withValue(Note.NOTE,						
							contact.getNote())					
					.build());
		}			

		if(contact.getNick_name() != null) {

			ops.add(ContentProviderOperation
					.newInsert(
							android.provider.ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID,
							rawContactInsertIndex)
					.withValue(Data.MIMETYPE,
							Nickname.CONTENT_ITEM_TYPE)
					.withValue(Nickname.NAME,						
							contact.getNick_name())					
					.build());
		}	
				
		ContentResolver contentResolver = context.getContentResolver();
			
		// Exceptions from the batch propagate out of the method, and in that case no map is
		// returned.
		ContentProviderResult[] results = contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
			
		// Result 0 belongs to the RawContacts insert, because that operation was queued first.
		ContentProviderResult result = results[0];   
		Uri rawContactUri = result.uri;   
		// parseId reads the trailing id from the raw contact URI, and the long is narrowed to int.
		int rawContactId = (int) ContentUris.parseId(rawContactUri); 	
			
		// The returned map links the caller's guid to the provider's raw id; that raw id is the
		// value updateContact expects from getLuid.
		hMap.put(String.valueOf(contact.getGuid()), rawContactId);
		
		return hMap;
	}
	
}
