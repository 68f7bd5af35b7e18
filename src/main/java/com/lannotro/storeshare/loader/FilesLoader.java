/*
 * Loads one page of grouped file listings from the server on a background thread. The constructor
 * reads every request parameter from the Bundle and the page size from resources, and fixes the
 * sort direction from the sort name. loadInBackground switches on the load type to one of four
 * server calls. Each call holds the client's lock, fetches JSON text and, if that text is
 * non-empty, parses it into a List<GroupBean> with a Gson that reads dates as epoch seconds. An
 * HTTP or parse failure, an empty response or an unknown load type all return null.
 */
package com.lannotro.storeshare.loader;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.datamodel.GroupBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.landatro.javase.http.HttpException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;

public class FilesLoader extends AsyncTaskLoader<List<GroupBean>> {
	/**
	 * These six values are the "LoadDataType" bundle values that loadInBackground switches on; any
	 * other value makes it return null.
	 */
	public static final int LOAD_DATA_TYPE_ALLFILE_TABLE = 0;
	public static final int LOAD_DATA_TYPE_ALLFILE_GALLERY = 1;
	public static final int LOAD_DATA_TYPE_PHOTOANDVEDIO = 2;
	public static final int LOAD_DATA_TYPE_DOCUMENTS = 3;
	public static final int LOAD_DATA_TYPE_TRASHFILE = 4;
	public static final int LOAD_DATA_TYPE_SEARCHFILE = 5;
	
	private StoreShareClient client;
	private Gson gson;
	/**
	 * Overwritten in the constructor; Bundle.getInt returns 0 for a missing key, so an absent
	 * "LoadDataType" selects the table mode.
	 */
	private int loadDataType = -1 ;
	private int offset = -1;
	/**
	 * Replaced in the constructor by the R.integer.page_size resource, so this 10 is never sent.
	 */
	private int length = 10;
	private String rootDirId = null;
	
	// init sortName and sortType 
	private String sortName = null;
	private String searchFileName =  null;
	private String sortType =  null;
	
	public FilesLoader(Activity activity, Bundle bundle) {
		super(activity);
		if(client == null){
			// Uses the application-wide client; every fetch below synchronizes on it, so requests
			// made through it from this loader run one at a time.
			client = ((StoreShareApplication)activity.getApplication()).getClient();
		}
		
		if(gson == null){
			GsonBuilder gsonb = new GsonBuilder();
			DateDeserializer ds = new DateDeserializer();
			gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
			// Date fields in the response are read by DateDeserializer below, as epoch seconds.
			gsonb.registerTypeAdapter(Date.class, ds);
			gson = gsonb.create();
		}
		
		rootDirId = bundle.getString("RootDirId");
		loadDataType = bundle.getInt("LoadDataType");
		sortName = bundle.getString("SortName");
		// A missing or empty "SortName" falls back to "name".
		if(sortName == null || sortName.length() == 0){
			sortName = "name";// default set sort name type to name mode 
		}
		// Only the "name" sort goes ascending; any other sort name is sent with "desc".
		if("name".equals(sortName)){
			sortType = "asc";
		} else {
			sortType = "desc";
		}
		
		searchFileName = bundle.getString("SearchFileName");
		
		// The offset comes from the Bundle and is 0 when absent, so a caller that passes no offset
		// gets the first page of page_size entries.
		length = activity.getResources().getInteger(R.integer.page_size);
		offset = bundle.getInt("offset");
	}

	@Override
	protected void onStartLoading() {
		// Forces a fresh load on every start instead of delivering a cached result, so each start
		// makes a new server request.
		forceLoad();
		Log.d("demo", "onStartLoading");
	}

	@Override
	protected void onStopLoading() {
		Log.d("demo", "onStopLoading");
	}

	@Override
	public List<GroupBean> loadInBackground(){
		List<GroupBean> beanList = null;
		switch(loadDataType){
			case LOAD_DATA_TYPE_ALLFILE_TABLE:			  						 
						  beanList = loadDataForAllFileToTable(rootDirId,sortName);
						  break;	
			case LOAD_DATA_TYPE_ALLFILE_GALLERY: 
						  beanList = loadDataForAllFileToGallery(sortName);
						  break;
			case LOAD_DATA_TYPE_PHOTOANDVEDIO: 
						  beanList = loadDataForPhotoAndVideo(sortName);
						  break;
			case LOAD_DATA_TYPE_DOCUMENTS: 
						  beanList = loadDataForDocument(sortName);
						  break;
			case LOAD_DATA_TYPE_TRASHFILE: 
						  beanList = loadDataForTrashFile(sortName);
						  break;	
			case LOAD_DATA_TYPE_SEARCHFILE: 
						  beanList = loadDataForSearchFile(searchFileName,sortName);
						  break;	
				
		}
		return beanList;
	}
	
	
	private List<GroupBean> loadDataForAllFileToTable(String rootdirid,String sortname){
		return getFolderFileByGroupAndSortFromServer(rootdirid,sortname);
	}
	
	private List<GroupBean> loadDataForAllFileToGallery(String sortname){
		// Passes a one-element media type array to the same grouped-listing request that the photo
		// and document modes use.
		return getSpecifiedTypeFileByGroupAndSortFromServer(new String [] {""},sortname);
	}
	
	private List<GroupBean> loadDataForPhotoAndVideo(String sortname){
		// Asks for both photo and video types in a single request.
		return getSpecifiedTypeFileByGroupAndSortFromServer(new String [] {"P","V"},sortname);
	}
	
	private List<GroupBean> loadDataForDocument(String sortname){
		return getSpecifiedTypeFileByGroupAndSortFromServer(new String [] {"D"},sortname);
	}
	
	private List<GroupBean> loadDataForTrashFile(String sortname){
		// The trash request is sent with an empty filename argument.
		return getTrashFileByGroupAndSortFromServer("",sortname);
	}
	
	private List<GroupBean> loadDataForSearchFile(String filename,String sortname){
		return searchFileByGroupAndSortFromServer(filename,sortname);
	}
	
	/**
	 * get all file by group and sort mode from the server 
	 * @param rootdirid root dir id
	 * @param sortname by file name ,extension,date, size
	 * @return  return the list collection about file abstracts
	 */
	private List<GroupBean> getFolderFileByGroupAndSortFromServer(String rootdirid,String sortname){
		List<GroupBean> beanList = null;
		String folderFileList;
		try {
			// Holding the client's monitor serializes this request with any other code that locks
			// the same client instance.
			synchronized (client) {
				folderFileList = client.listFilesFormatText(rootdirid, sortname, sortType, offset, length);
			}
			// A null or empty body skips parsing and returns null, the same result as a failure,
			// so callers cannot tell the two apart.
			if(!TextUtils.isEmpty(folderFileList)){
				// An anonymous TypeToken subclass keeps the generic List<GroupBean> type, which a
				// plain class literal loses to erasure.
				Type groupBeanListType = new TypeToken<List<GroupBean>>(){}.getType(); 
				beanList = gson.fromJson(folderFileList, groupBeanListType);
			}
		} catch (HttpException e) {
			e.printStackTrace();
			Log.d("demo","statusCode:" + e.getStatusCode());
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return beanList;
	}
	
	/**
	 * get specified type file by group and sort mode from the server such as 
	 * @param mediatype , P means Photo and V means video, D means document
	 * @param sortname by file name ,extension,date, size
	 * @return return the list collection about file abstracts
	 */
	private List<GroupBean> getSpecifiedTypeFileByGroupAndSortFromServer(String [] mediatype,String sortname){
		List<GroupBean> beanList = null;
		String specifiedTypeFileList;
		try {
			synchronized (client) {
				specifiedTypeFileList = client.listFilesByGroupFormatText(mediatype,sortname, sortType, offset, length);
			}
			if(!TextUtils.isEmpty(specifiedTypeFileList)){
				Type groupBeanListType = new TypeToken<List<GroupBean>>(){}.getType(); 
				beanList = gson.fromJson(specifiedTypeFileList,groupBeanListType);
			}
		} catch (HttpException e) {
			e.printStackTrace();
			Log.d("demo","statusCode:" + e.getStatusCode());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return beanList;
	}
	
	private List<GroupBean> getTrashFileByGroupAndSortFromServer(String filename,String sortname){
		List<GroupBean> beanList = null;
		String trashFileList;
		try {
			synchronized (client) {
				trashFileList = client.listTrashFilesFormat(filename,sortname, sortType, offset, length);
			}
			
			if(!TextUtils.isEmpty(trashFileList)){
				Type groupBeanListType = new TypeToken<List<GroupBean>>(){}.getType(); 
				beanList = gson.fromJson(trashFileList,groupBeanListType);
			}
		} catch (HttpException e) {
			e.printStackTrace();
			Log.d("demo","statusCode:" + e.getStatusCode());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		return beanList;
	}
	
	
	private List<GroupBean> searchFileByGroupAndSortFromServer(String filename,String sortname){
		List<GroupBean> beanList = null;
		String searchFileList;
		try {
			synchronized (client) {
				searchFileList = client.searchFilesFormatText(filename, sortname, sortType, offset, length);
			}
			if(!TextUtils.isEmpty(searchFileList)){
				Type groupBeanListType = new TypeToken<List<GroupBean>>(){}.getType(); 
				beanList = gson.fromJson(searchFileList, groupBeanListType);
			}
		} catch (HttpException e) {
			e.printStackTrace();
			Log.d("demo","statusCode:" + e.getStatusCode());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		return beanList;
	}
	
	/**
	 * Turns a numeric JSON value in seconds into a Date. For example, 1500 becomes new
	 * Date(1500000), 25 minutes after the epoch.
	 */
	private class DateDeserializer implements JsonDeserializer<Date>{

		@Override
		public Date deserialize(JsonElement elem, Type returnType,
				JsonDeserializationContext jsonDeserializationContext)
				throws JsonParseException {
			// change seconds into milliseconds
				return new Date(elem.getAsJsonPrimitive().getAsLong()*1000);
		}
		
	};
}
