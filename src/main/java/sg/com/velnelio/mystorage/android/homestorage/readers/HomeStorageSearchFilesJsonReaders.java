/*
 * Turns a JSON search response into a list of file-info objects and a matching list of parent
 * paths. The constructor parses the string once and keeps the entries of its "list" array in
 * jsonObjects. Both public list getters then map those entries in order, so index i of one list
 * and index i of the other describe the same entry. A missing field is logged and left unset, and
 * a parse error is printed rather than thrown, so callers get empty lists or partly filled objects
 * instead of an exception.
 */
package sg.com.velnelio.mystorage.android.homestorage.readers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFilesFileInfo;

public class HomeStorageSearchFilesJsonReaders {

	private static String TAG = HomeStorageSearchFilesJsonReaders.class.getSimpleName();

	private String jsonString;
	/**
	 * Filled once by the constructor and only read afterwards. Both list getters depend on it and
	 * return empty lists when it is empty.
	 */
	private List<JSONObject> jsonObjects;
	private List<HomeStorageFilesFileInfo> homeStorageFilesFileInfoList;
	private List<String> parentPathList;

	public HomeStorageSearchFilesJsonReaders(String jsonString){

		this.jsonString = jsonString;
		jsonObjects = getJsonObjects();
		
	}

	public List<JSONObject> getJsonObjects() {

		List<JSONObject> jsonObjectList = new ArrayList<JSONObject>();

		try {
			// If the string is not a JSON object, the JSONException is caught below and an empty
			// list is returned. If an error happens partway through the array, the entries already
			// added are kept.
			JSONObject jsonObject = new JSONObject(jsonString);
			if(mFieldExist(jsonObject, "list")){
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				// An empty "list" array is logged the same way as a missing one, and the result
				// stays empty.
				if(jsonArray != null && jsonArray.length() > 0){
					for(int i=0; i< jsonArray.length(); i++){
						jsonObjectList.add((JSONObject) jsonArray.get(i));
					}
				}else{
					Log.e(TAG, "JsonArray is not exist");
				}
			}else{
				Log.e(TAG, "Json list field is not exist");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObjectList;
	}

	/**
	 * Fields are read one after another into a fresh object. If a present field has the wrong
	 * type, for example a non-numeric "id", the JSONException skips every later field, and the
	 * partly filled object is still returned.
	 */
	private HomeStorageFilesFileInfo getHomeStorageFilesFileInfo(JSONObject jsonObject){

		HomeStorageFilesFileInfo homeStorageFilesFileInfo = new HomeStorageFilesFileInfo();

		try {
			if(mFieldExist(jsonObject, "id")){
				homeStorageFilesFileInfo.setId(jsonObject.getLong("id"));
			}else{
				Log.e(TAG, "File id field is not exist");
			}
			if(mFieldExist(jsonObject, "name")){
				homeStorageFilesFileInfo.setName(jsonObject.getString("name"));
			}else{
				Log.e(TAG, "File name field is not exist");
			}
			if(mFieldExist(jsonObject, "size")){
				homeStorageFilesFileInfo.setSize(jsonObject.getLong("size"));
			}else{
				Log.e(TAG, "File size field is not exist");
			}
			if(mFieldExist(jsonObject, "extension")){
				homeStorageFilesFileInfo.setExtension(jsonObject.getString("extension"));
			}else{
				Log.e(TAG, "File extension field is not exist");
			}
			if(mFieldExist(jsonObject, "type")){
				homeStorageFilesFileInfo.setType(jsonObject.getInt("type"));
			}else{
				Log.e(TAG, "File type field is not exist");
			}
			if(mFieldExist(jsonObject, "path")){
				homeStorageFilesFileInfo.setPath(jsonObject.getString("path"));
			}else{
				Log.e(TAG, "File path field is not exist");
			}
			if(mFieldExist(jsonObject, "parent_id")){
				homeStorageFilesFileInfo.setParentId(jsonObject.getLong("parent_id"));
			}else{
				Log.e(TAG, "File parent_id field is not exist");
			}
			if(mFieldExist(jsonObject, "modified_time")){
				homeStorageFilesFileInfo.setModifiedTime(jsonObject.getString("modified_time"));
			}else{
				Log.e(TAG, "File modified_time field is not exist");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}


		return homeStorageFilesFileInfo;

	}

	/**
	 * Builds a new list on every call and overwrites the field. The order follows jsonObjects, so
	 * it lines up with getParentPathList.
	 */
	public List<HomeStorageFilesFileInfo> getHomeStorageFilesFileInfoList(){

		homeStorageFilesFileInfoList = new ArrayList<HomeStorageFilesFileInfo>();
		HomeStorageFilesFileInfo homeStorageFilesFileInfo;

		for(int i=0; i<jsonObjects.size();i++){
			homeStorageFilesFileInfo = getHomeStorageFilesFileInfo(jsonObjects.get(i));
			homeStorageFilesFileInfoList.add(homeStorageFilesFileInfo);
		}

		return homeStorageFilesFileInfoList;
	}

	/**
	 * Returns null when "parent_path" is absent or unreadable. That null still takes a slot in the
	 * list, which keeps the indexes aligned.
	 */
	private String getParentPath(JSONObject jsonObject){

		String parentPath = null;

		try {
			if(mFieldExist(jsonObject, "parent_path")){
				parentPath = jsonObject.getString("parent_path");
			}else{
				Log.e(TAG, "File parent_path field is not exist");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}


		return parentPath;

	}

	public List<String> getParentPathList(){

		parentPathList = new ArrayList<String>();
		String parentPath = null;

		for(int i=0; i<jsonObjects.size();i++){
			parentPath = getParentPath(jsonObjects.get(i));
			parentPathList.add(parentPath);
		}

		return parentPathList;
	}

	/**
	 * Walks every key of the object and compares it for an exact, case-sensitive match. The cost
	 * is linear in the number of keys, and the result is false for an object with no keys.
	 */
	public Boolean mFieldExist(JSONObject jsonObject, String jsonField){

		Boolean isFieldExist = false;
		Iterator<String> iterator = jsonObject.keys();

		while (iterator.hasNext()) {
			if(iterator.next().toString().equals(jsonField)){
				isFieldExist = true;
				break;
			}
		}

		return isFieldExist;
	}

}
