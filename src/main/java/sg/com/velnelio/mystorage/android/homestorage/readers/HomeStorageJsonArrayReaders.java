/*
 * Turns the text of a JSON array into lists of storage model objects. The constructor parses the
 * text once into a list of JSON objects. Each public list getter then maps every one of those
 * objects, in array order, through its own private per-object reader. Each reader creates an empty
 * model, checks each expected key with mFieldExist, copies the present values through setters and
 * logs any key that is absent, so a missing key never drops the item. JSON type errors are caught
 * and printed rather than thrown, which can leave a model partly filled. The parsed object list is
 * the only input the getters share; each getter stores its fresh result in a field of its own,
 * except the two file-list getters, which both write the same field.
 */
package sg.com.velnelio.mystorage.android.homestorage.readers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.cloud.adapter.TrashFilesInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDiskFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFamilyRGFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFilesFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFilesGroupFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStoragePartitionFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageRGAccessUserFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageUserInfo;

/**
 * Home Storage json array reader
 */
public class HomeStorageJsonArrayReaders {
    /**
     * Log tag for every error message in the class; it resolves to the simple class name.
     */
    private static String TAG = HomeStorageJsonArrayReaders.class.getSimpleName();


    /**
     * Raw text handed to the constructor; it is read only when getJsonObjects runs.
     */
    private String jsonString;
    /**
     * Parsed top-level objects, filled once in the constructor and read by every list getter; it
     * is never null, but it is empty when the text could not be parsed or held an empty array.
     */
    private List<JSONObject> jsonObjects;

    /**
     * Parsing happens eagerly here, so a malformed string gives a reader whose getters all return
     * empty lists instead of raising an error.
     */
    public HomeStorageJsonArrayReaders(String jsonString) {
        // Must be assigned before getJsonObjects runs on the next line, because that method reads
        // this field rather than taking a parameter.
        this.jsonString = jsonString;
        jsonObjects = getJsonObjects();
    }

    /**
     * @return get array from json string and add it to list
     */
    public List<JSONObject> getJsonObjects() {
        // Created before the parse so that a list, possibly empty, is returned on every path,
        // including the failure path.
        List<JSONObject> jsonObjectList = new ArrayList<>();
        JSONArray jsonArray;
        try {
            // The text must hold a JSON array at the top level; a single JSON object or malformed
            // text throws JSONException, which is caught below, so the returned list stays empty.
            jsonArray = new JSONArray(jsonString);
            // An empty array only logs; the result is then the same empty list as in the failure
            // case, so callers cannot tell the two apart from the return value.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array element is expected to be a JSON object, since it is cast
                    // directly rather than read with getJSONObject; an index below length never
                    // throws here.
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    jsonObjectList.add(jsonObject);
                }
            } else {
                Log.e(TAG, "JsonArray is not exist");
            }
        } catch (JSONException e) {
            // Only the parse on the line above can throw inside this block, so the list is still
            // empty whenever this runs.
            e.printStackTrace();
        }
        // Callers get a new list on every call; calling this again re-parses the text but does not
        // update the jsonObjects field.
        return jsonObjectList;
    }

    /*********************************************************************
     * ################ GET Home Storage DiskFile info(start) ############
     *********************************************************************
     */
    private List<HomeStorageDiskFileInfo> homeStorageDiskFileInfos;

    /**
     * @param jsonObject one array member object of HomeStorage DiskFile
     * @return get value and set it to (HomeStorageDiskFileInfo)
     */
    private HomeStorageDiskFileInfo getHomeStorageDiskFileInfo(JSONObject jsonObject) {
        // The disk-level fields are each read in their own try block, so a type error in one of
        // them, such as a non-numeric "used", is printed and the remaining fields and the
        // partition array are still read.
        HomeStorageDiskFileInfo info = new HomeStorageDiskFileInfo();

        //Home storage Partition
        List<HomeStoragePartitionFileInfo> homeStoragePartitionFileInfos = new ArrayList<>();

        //get id
        String id = null;
        // The id is read as a string; a missing key leaves id null, and the setter below is then
        // skipped, so the model keeps its own default.
        try {
            if (mFieldExist(jsonObject, "id")) {
                id = jsonObject.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (id != null)
            info.setDiskId(id);

        //get name
        String name = null;
        // Same pattern as the id: an absent "name" or one that fails to read leaves the model's
        // name untouched.
        try {
            if (mFieldExist(jsonObject, "name")) {
                name = jsonObject.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (name != null)
            info.setDiskName(name);

        //get disk used; 0 means not set
        long diskUsed = 0;
        // Zero doubles as the marker for "not read", so a disk reporting "used": 0 is handled the
        // same as one with no "used" key, and setDiskUsed is never called for it.
        try {
            if (mFieldExist(jsonObject, "used")) {
                diskUsed = jsonObject.getLong("used");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (diskUsed != 0)
            info.setDiskUsed(diskUsed);

        //get disk total size; 0 means not set
        long diskTotalSize = 0;
        // Same zero rule as the used value: {"size": 500} leads to setDiskTotalSize(500), while
        // {"size": 0} or a missing key leaves the total size unset.
        try {
            if (mFieldExist(jsonObject, "size")) {
                diskTotalSize = jsonObject.getLong("size");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (diskTotalSize != 0)
            info.setDiskTotalSize(diskTotalSize);


        // disk partition array
        try {
            // One try block covers the whole partition loop, so a JSONException in partition k,
            // for example a "size" that is not a number, ends the loop; partitions 0 to k-1 are
            // already in the list and are kept, partition k and later ones are dropped.
            if (mFieldExist(jsonObject, "partitions")) {
                JSONArray jsonArray = jsonObject.getJSONArray("partitions");
                // An empty "partitions" array only logs, leaving the list empty, so no partition
                // list is set on the model at all.
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HomeStoragePartitionFileInfo homeStoragePartitionFileInfo = new HomeStoragePartitionFileInfo();
                        // Each partition gets a fresh model; its keys are checked one by one and a
                        // missing key only logs with the partition index, so a partition object
                        // holding only "name" is still added with the other fields at their
                        // defaults.
                        JSONObject item = jsonArray.getJSONObject(i);

                        // disk partition file id
                        if (mFieldExist(item, "file_id")) {
                            homeStoragePartitionFileInfo.setPartitionFileId(item.getLong("file_id"));
                        } else {
                            Log.e(TAG, "Disk Partition " + i + " file_id field is not exist");
                        }
                        // disk partition name
                        if (mFieldExist(item, "name")) {
                            homeStoragePartitionFileInfo.setPartitionName(item.getString("name"));
                        } else {
                            Log.e(TAG, "Disk Partition " + i + " name field is not exist");
                        }
                        // disk partition status
                        if (mFieldExist(item, "status")) {
                            homeStoragePartitionFileInfo.setPartitionStatus(item.getString("status"));
                        } else {
                            Log.e(TAG, "Disk Partition " + i + " status field is not exist");
                        }
                        // disk partition size
                        if (mFieldExist(item, "size")) {
                            // Partition size and used size are read with getInt, while the
                            // disk-level used and size values above are read with getLong.
                            homeStoragePartitionFileInfo.setPartitionTotalSize(item.getInt("size"));
                        } else {
                            Log.e(TAG, "Disk Partition " + i + " size field is not exist");
                        }
                        // disk partition used size
                        if (mFieldExist(item, "used")) {
                            homeStoragePartitionFileInfo.setPartitionUsedSize(item.getInt("used"));
                        } else {
                            Log.e(TAG, "Disk Partition " + i + " used field is not exist");
                        }
                        // disk partition url
                        if (mFieldExist(item, "url")) {
                            homeStoragePartitionFileInfo.setPartitionUrl(item.getString("url"));
                        } else {
                            Log.e(TAG, "Disk Partition " + i + " url field is not exist");
                        }

                        // A partition is added only after all six of its keys were handled; if any
                        // getter threw for it, this line is not reached and the partition is lost.
                        homeStoragePartitionFileInfos.add(homeStoragePartitionFileInfo);

                    }
                } else {
                    Log.e(TAG, "Disk Partition " + " is not exist");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The partition list is handed over only when it is non-empty, so a disk without
        // partitions keeps whatever default the model holds for that list.
        if (homeStoragePartitionFileInfos.size() > 0)
            info.setHomeStoragePartitionFileInfos(homeStoragePartitionFileInfos);

        return info;
    }

    /**
     * @return list of HomeStorageDiskFileInfo
     * at each position from 0 to jsonObject size get item and add it to list
     */
    public List<HomeStorageDiskFileInfo> getHomeStorageDiskFileInfos() {
        // Each call builds a new list and also stores it in the field, replacing the previous
        // result; there is one entry per parsed object, in array order, including objects that
        // carry none of the expected keys.
        homeStorageDiskFileInfos = new ArrayList<>();
        for (int i = 0; i < jsonObjects.size(); i++) {
            HomeStorageDiskFileInfo homeStorageDiskFileInfo = getHomeStorageDiskFileInfo(jsonObjects.get(i));
            homeStorageDiskFileInfos.add(homeStorageDiskFileInfo);
        }
        return homeStorageDiskFileInfos;
    }
    /*********************************************************************
     * ################ GET Home Storage DiskFile info(end) ############
     *********************************************************************
     */

    /*********************************************************************
     * ################ GET Home Storage DocumentsGroup info(start) ############
     *********************************************************************
     */
    private List<HomeStorageDocumentsGroupFileInfo> homeStorageDocumentsGroupFileInfos;

    /**
     * @param jsonObject one array member object of HomeStorage DocumentsGroup
     * @return get value and set it to (HomeStorageDocumentsGroupFileInfo)
     */
    private HomeStorageDocumentsGroupFileInfo getHomeStorageDocumentsGroupFileInfo(JSONObject jsonObject) {
        // Unlike the disk reader, absent values are written explicitly as markers: null for id and
        // name, -1 for the total count.
        HomeStorageDocumentsGroupFileInfo info = new HomeStorageDocumentsGroupFileInfo();
        //get id
        String id = null;
        // The id is read in its own try block, so a failure here does not stop the name and count
        // from being read.
        try {
            if (mFieldExist(jsonObject, "id")) {
                id = jsonObject.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (id != null)
            info.setId(id);
        else {
            // The missing id is logged and then set to null explicitly rather than skipped, so the
            // model's id ends up null either way.
            Log.e(TAG, "File id field is not exist");
            info.setId(null);
        }

        //get name
        String name = null;
        try {
            if (mFieldExist(jsonObject, "name")) {
                name = jsonObject.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (name != null)
            info.setName(name);
        else {
            // Same as the id: a missing or unreadable name is logged and stored as null.
            Log.e(TAG, "File name field is not exist");
            info.setName(null);
        }


        //get total count; -1 is not a valid total_count
        int total_count = -1;
        // -1 marks that no count was read, so {"id":"7","name":"Docs"} logs a missing total_count
        // and stores -1, while {"total_count": 0} stores 0 without a log.
        try {
            if (mFieldExist(jsonObject, "total_count")) {
                total_count = jsonObject.getInt("total_count");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (total_count != -1)
            info.setTotalCount(total_count);
        else {
            // A count that fails to read as an int also lands here, because total_count is still
            // -1 after the caught exception.
            Log.e(TAG, "File total_count field is not exist");
            info.setTotalCount(-1);
        }


        return info;
    }

    /**
     * @return list of HomeStorageDocumentsGroupFileInfo
     * at each position from 0 to jsonObject size get item and add it to list
     */
    public List<HomeStorageDocumentsGroupFileInfo> getHomeStorageDocumentsGroupFileInfos() {
        // One model per parsed object, in array order; the result replaces the list stored in the
        // field by any earlier call.
        homeStorageDocumentsGroupFileInfos = new ArrayList<>();
        for (int i = 0; i < jsonObjects.size(); i++) {
            HomeStorageDocumentsGroupFileInfo homeStorageDocumentsGroupFileInfo = getHomeStorageDocumentsGroupFileInfo(jsonObjects.get(i));
            homeStorageDocumentsGroupFileInfos.add(homeStorageDocumentsGroupFileInfo);
        }
        return homeStorageDocumentsGroupFileInfos;
    }

    /*********************************************************************
     * ################ GET Home Storage DocumentsGroup info(end) ############
     *********************************************************************
     */

    /*********************************************************************
     * ################ GET Home Storage FilesGroup info(start) ############
     *********************************************************************
     */
    private List<HomeStorageFilesGroupFileInfo> homeStorageFilesGroupFileInfos;

    /**
     * @param jsonObject one array member object of HomeStorageFilesGroup
     * @return get value and set it to (HomeStorageFilesGroupFileInfo)
     */
    private HomeStorageFilesGroupFileInfo getHomeStorageFilesGroupFileInfo(JSONObject jsonObject) {
        // A group with no readable id gets the string "0" instead of null, while a missing name
        // simply leaves the name unset.
        HomeStorageFilesGroupFileInfo info = new HomeStorageFilesGroupFileInfo();
        //Home storage Files Group

        List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos = new ArrayList<>();

        //get id
        String id = null;
        // The id and name are each read in their own try block, so a failure in one does not stop
        // the other or the file array.
        try {
            if (mFieldExist(jsonObject, "id")) {
                id = jsonObject.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (id != null)
            info.setId(id);
        else {
            Log.e(TAG, "File id field is not exist");
            info.setId("0");
        }

        //get name
        String name = null;
        try {
            if (mFieldExist(jsonObject, "name")) {
                name = jsonObject.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (name != null)
            info.setName(name);


        // Files array
        try {
            // One try block covers the whole file loop, so a JSONException in file k ends the
            // loop; files 0 to k-1 are kept, file k and later ones are dropped.
            if (mFieldExist(jsonObject, "files")) {
                JSONArray jsonArray = jsonObject.getJSONArray("files");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HomeStorageFilesFileInfo homeStorageFilesFileInfo = new HomeStorageFilesFileInfo();
                        // Each file entry gets a fresh model; missing keys are logged with the
                        // file index and the entry is still added with the other fields set.
                        JSONObject item = jsonArray.getJSONObject(i);

                        // file id
                        if (mFieldExist(item, "id")) {
                            homeStorageFilesFileInfo.setId(item.getLong("id"));
                        } else {
                            Log.e(TAG, "File " + i + " id field is not exist");
                        }
                        // file name
                        if (mFieldExist(item, "name")) {
                            homeStorageFilesFileInfo.setName(item.getString("name"));
                        } else {
                            Log.e(TAG, "File " + i + " name field is not exist");
                        }
                        // file size
                        if (mFieldExist(item, "size")) {
                            homeStorageFilesFileInfo.setSize(item.getLong("size"));
                        } else {
                            Log.e(TAG, "File " + i + " size field is not exist");
                        }
                        // file extension
                        if (mFieldExist(item, "extension")) {
                            homeStorageFilesFileInfo.setExtension(item.getString("extension"));
                        } else {
                            // A missing extension becomes an empty string without a log, so every
                            // file added from this loop has a non-null extension.
                            homeStorageFilesFileInfo.setExtension("");
                        }
                        // file type
                        if (mFieldExist(item, "type")) {
                            homeStorageFilesFileInfo.setType(item.getInt("type"));
                        } else {
                            Log.e(TAG, "File " + i + " type field is not exist");
                        }
                        // file path
                        if (mFieldExist(item, "path")) {
                            homeStorageFilesFileInfo.setPath(item.getString("path"));
                        } else {
                            Log.e(TAG, "File " + i + " path field is not exist");
                        }
                        // file modified time
                        if (mFieldExist(item, "modified_time")) {
                            homeStorageFilesFileInfo.setModifiedTime(item.getString("modified_time"));
                        } else {
                            Log.e(TAG, "File " + i + " modified_time field is not exist");
                        }

                        // Reached only when every key of this file was read without an exception.
                        homeStorageFilesFileInfos.add(homeStorageFilesFileInfo);

                    }
                } else {
                    Log.e(TAG, "File " + " is not exist");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The file list is set only when non-empty, so an empty or absent "files" array leaves the
        // model's list at its default.
        if (homeStorageFilesFileInfos.size() > 0)
            info.setHomeStorageFilesFileInfos(homeStorageFilesFileInfos);

        return info;
    }

    /**
     * @return list of HomeStorageFilesGroupFileInfo
     * at each position from 0 to jsonObject size get item and add it to list
     */
    public List<HomeStorageFilesGroupFileInfo> getHomeStorageFilesGroupFileInfos() {
        // One group per parsed object, in array order; the new list replaces the one stored in the
        // field by an earlier call.
        homeStorageFilesGroupFileInfos = new ArrayList<>();
        for (int i = 0; i < jsonObjects.size(); i++) {
            HomeStorageFilesGroupFileInfo homeStorageFilesGroupFileInfo = getHomeStorageFilesGroupFileInfo(jsonObjects.get(i));
            homeStorageFilesGroupFileInfos.add(homeStorageFilesGroupFileInfo);
        }
        return homeStorageFilesGroupFileInfos;
    }
    /*********************************************************************
     * ################ GET Home Storage FilesGroup info(end) ############
     *********************************************************************
     */


    /*********************************************************************
     * ################ GET Home Storage FilesFile info(start) ############
     *********************************************************************
     */
    private List<HomeStorageFilesFileInfo> homeStorageFilesFileInfoList;

    /**
     * @param jsonObject one array member object of HomeStorageFilesFile
     * @return get value and set it to (HomeStorageFilesFileInfo)
     */
    private HomeStorageFilesFileInfo getHomeStorageFilesFileInfo(JSONObject jsonObject) {
        // A single try block wraps every field here, so the order of reads matters: if "size" is
        // present but not numeric, the exception skips extension, type, path, parent_id and
        // modified_time, while id and name stay set.
        HomeStorageFilesFileInfo info = new HomeStorageFilesFileInfo();

        try {
            // file id
            if (mFieldExist(jsonObject, "id")) {
                info.setId(jsonObject.getLong("id"));
            } else {
                Log.e(TAG, "File id field is not exist");
            }
            // file name
            if (mFieldExist(jsonObject, "name")) {
                info.setName(jsonObject.getString("name"));
            } else {
                Log.e(TAG, "File name field is not exist");
            }
            // file size
            if (mFieldExist(jsonObject, "size")) {
                info.setSize(jsonObject.getLong("size"));
            } else {
                Log.e(TAG, "File size field is not exist");
            }
            // file extension
            if (mFieldExist(jsonObject, "extension")) {
                // The extension is read as a string and replaced by an empty string when null,
                // matching the absent-key branch below.
                String extString = jsonObject.getString("extension");
                if (extString == null)
                    extString = "";
                info.setExtension(extString);
            } else {
                // An absent extension is stored as an empty string without a log, unlike the other
                // keys of this reader.
                info.setExtension("");
            }
            // file type
            if (mFieldExist(jsonObject, "type")) {
                info.setType(jsonObject.getInt("type"));
            } else {
                Log.e(TAG, "File type field is not exist");
            }
            // file path
            if (mFieldExist(jsonObject, "path")) {
                info.setPath(jsonObject.getString("path"));
            } else {
                Log.e(TAG, "File path field is not exist");
            }
            // file parent dir
            if (mFieldExist(jsonObject, "parent_id")) {
                // The parent directory id is read as a long from "parent_id"; the cloud reader
                // below reads the same slot from a different key.
                info.setParentId(jsonObject.getLong("parent_id"));
            } else {
                Log.e(TAG, "File parent_id field is not exist");
            }
            // file modified time
            if (mFieldExist(jsonObject, "modified_time")) {
                info.setModifiedTime(jsonObject.getString("modified_time"));
            } else {
                Log.e(TAG, "File modified_time field is not exist");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * @return list of HomeStorageFilesFileInfo
     * at each position from 0 to jsonObject size get item and add it to list
     */
    public List<HomeStorageFilesFileInfo> getHomeStorageFilesFileInfoList() {
        // Shares its field with getHomeStorageCloudFilesFileInfoList, so whichever of the two ran
        // last owns the stored list; lists already returned to callers are separate objects.
        homeStorageFilesFileInfoList = new ArrayList<>();
        for (int i = 0; i < jsonObjects.size(); i++) {
            HomeStorageFilesFileInfo homeStorageFilesFileInfo = getHomeStorageFilesFileInfo(jsonObjects.get(i));
            homeStorageFilesFileInfoList.add(homeStorageFilesFileInfo);
        }
        return homeStorageFilesFileInfoList;
    }
    /*********************************************************************
     * ################ GET Home Storage FilesFile info(end) ############
     *********************************************************************
     */

    /**
     * *********************************************************************
     * ################ GET Home Storage CloudFilesFile info(start) ############
     * *********************************************************************
     */
    private HomeStorageFilesFileInfo getHomeStorageCloudFilesFileInfo(JSONObject jsonObject) {
        // Fills the same model type as the reader above but from a smaller key set: only id, name,
        // parent_folder_id and modified_time are read, with parent_folder_id stored in the
        // parentId slot; size, type, path and extension keep the model defaults.
        HomeStorageFilesFileInfo info = new HomeStorageFilesFileInfo();

        // One try block for the four keys, so a non-numeric id skips name, parent folder and
        // modified time as well.
        try {
            // file id
            if (mFieldExist(jsonObject, "id")) {
                info.setId(jsonObject.getLong("id"));
            } else {
                Log.e(TAG, "File id field is not exist");
            }
            // file name
            if (mFieldExist(jsonObject, "name")) {
                info.setName(jsonObject.getString("name"));
            } else {
                Log.e(TAG, "File name field is not exist");
            }
            // file parent dir
            if (mFieldExist(jsonObject, "parent_folder_id")) {
                info.setParentId(jsonObject.getLong("parent_folder_id"));
            } else {
                Log.e(TAG, "File parent_folder_id field is not exist");
            }
            // file modified time
            if (mFieldExist(jsonObject, "modified_time")) {
                info.setModifiedTime(jsonObject.getString("modified_time"));
            } else {
                Log.e(TAG, "File modified_time field is not exist");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * @return list of HomeStorageFilesFileInfo
     * at each position from 0 to jsonObject size get item and add it to list
     */
    public List<HomeStorageFilesFileInfo> getHomeStorageCloudFilesFileInfoList() {
        // Writes the same field as getHomeStorageFilesFileInfoList, replacing the reference that
        // method stored there.
        homeStorageFilesFileInfoList = new ArrayList<>();
        for (int i = 0; i < jsonObjects.size(); i++) {
            HomeStorageFilesFileInfo homeStorageFilesFileInfo = getHomeStorageCloudFilesFileInfo(jsonObjects.get(i));
            homeStorageFilesFileInfoList.add(homeStorageFilesFileInfo);
        }
        return homeStorageFilesFileInfoList;
    }
    /*******************************************************************
     * ################ GET Home Storage CloudFilesFile info(end) ############
     * *********************************************************************
     */

    /**
     * *********************************************************************
     * ################ GET trash files info(start) ############
     * *********************************************************************
     */
    private List<TrashFilesInfo> trashFilesInfos;

    /**
     * @param jsonObject one array member object of trashFilesFile
     * @return get value and set it to (TrashFilesInfo)
     */
    private TrashFilesInfo getTrashFilesInfo(JSONObject jsonObject) {
        // One try block covers all keys, so an exception on any key stops reading at that point;
        // keys read earlier keep their values. The flag values shared_file, favorite and status
        // are read with getInt, the times and size with getLong.
        TrashFilesInfo info = new TrashFilesInfo();

        try {
            // file id
            if (mFieldExist(jsonObject, "id")) {
                info.setId(jsonObject.getLong("id"));
            } else {
                Log.e(TAG, "File id field is not exist");
            }
            // file name
            if (mFieldExist(jsonObject, "name")) {
                info.setName(jsonObject.getString("name"));
            } else {
                Log.e(TAG, "File name field is not exist");
            }
            // file type
            if (mFieldExist(jsonObject, "type")) {
                info.setType(jsonObject.getInt("type"));
            } else {
                Log.e(TAG, "File type field is not exist");
            }
            // file shared file
            if (mFieldExist(jsonObject, "shared_file")) {
                // shared_file is read as an int, not a boolean.
                info.setSharedFile(jsonObject.getInt("shared_file"));
            } else {
                Log.e(TAG, "File shared file field is not exist");
            }
            // file favorite
            if (mFieldExist(jsonObject, "favorite")) {
                info.setFavorite(jsonObject.getInt("favorite"));
            } else {
                Log.e(TAG, "File favorite field is not exist");
            }
            // file status
            if (mFieldExist(jsonObject, "status")) {
                info.setStatus(jsonObject.getInt("status"));
            } else {
                Log.e(TAG, "File status field is not exist");
            }
            // file parent dir
            if (mFieldExist(jsonObject, "parent_folder_id")) {
                info.setParentFolderId(jsonObject.getLong("parent_folder_id"));
            } else {
                Log.e(TAG, "File parent_folder_id field is not exist");
            }
            // file deleted_time
            if (mFieldExist(jsonObject, "deleted_time")) {
                // deleted_time is read as a long number, not as a text timestamp as modified_time
                // is in the file readers.
                info.setDeletedTime(jsonObject.getLong("deleted_time"));
            } else {
                Log.e(TAG, "File deleted_time field is not exist");
            }
            // file deleted_time
            if (mFieldExist(jsonObject, "deleted_time")) {
                info.setDeletedTime(jsonObject.getLong("deleted_time"));
            } else {
                Log.e(TAG, "File deleted_time field is not exist");
            }
            // file favorite_time
            if (mFieldExist(jsonObject, "favorite_time")) {
                info.setFavoriteTime(jsonObject.getLong("favorite_time"));
            } else {
                Log.e(TAG, "File favorite_time field is not exist");
            }
            // file creation_time
            if (mFieldExist(jsonObject, "creation_time")) {
                info.setCreationTime(jsonObject.getLong("creation_time"));
            } else {
                Log.e(TAG, "File creation_time field is not exist");
            }
            // file size
            if (mFieldExist(jsonObject, "size")) {
                info.setSize(jsonObject.getLong("size"));
            } else {
                Log.e(TAG, "File size field is not exist");
            }
            // file ext name
            if (mFieldExist(jsonObject, "ext_name")) {
                // The extension comes from "ext_name" here, and, unlike the file readers, an
                // absent one only logs and is not replaced by an empty string.
                info.setExtName(jsonObject.getString("ext_name"));
            } else {
                Log.e(TAG, "File ext name field is not exist");
            }
            // file ext name
            if (mFieldExist(jsonObject, "ext_name")) {
                info.setExtName(jsonObject.getString("ext_name"));
            } else {
                Log.e(TAG, "File ext name field is not exist");
            }
            // file mediatype
            if (mFieldExist(jsonObject, "media_type")) {
                // media_type, hash and category are all read as strings.
                info.setMediaType(jsonObject.getString("media_type"));
            } else {
                Log.e(TAG, "File media type field is not exist");
            }
            // file hash
            if (mFieldExist(jsonObject, "hash")) {
                info.setHash(jsonObject.getString("hash"));
            } else {
                Log.e(TAG, "File hash field is not exist");
            }
            // file category
            if (mFieldExist(jsonObject, "category")) {
                info.setCategory(jsonObject.getString("category"));
            } else {
                Log.e(TAG, "File category field is not exist");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public List<TrashFilesInfo> getTrashFilesInfos() {
        // One trash model per parsed object, in array order, stored in the field and returned.
        trashFilesInfos = new ArrayList<>();
        for (int i = 0; i < jsonObjects.size(); i++) {
            TrashFilesInfo trashFilesInfo = getTrashFilesInfo(jsonObjects.get(i));
            trashFilesInfos.add(trashFilesInfo);
        }
        return trashFilesInfos;
    }
    /*********************************************************************
     * ################ GET trash files info(end) ############
     * *********************************************************************
     */

    /*********************************************************************
     * ################ GET Home Storage RGAccessUserFile info(start) ############
     *********************************************************************
     */
    private List<HomeStorageRGAccessUserFileInfo> homeStorageRGAccessUserFileInfoList;

    /**
     * @param jsonObject one array member object of HomeStorageRGAccessUserFile
     * @return get value and set it to (HomeStorageRGAccessUserFileInfo)
     */
    private HomeStorageRGAccessUserFileInfo getHomeStorageRGAccessUserFileInfo(JSONObject jsonObject) {
        // Reads only user_id as a long and user_name as a string; both sit in one try block, so a
        // non-numeric user_id also skips user_name.
        HomeStorageRGAccessUserFileInfo info = new HomeStorageRGAccessUserFileInfo();
        try {
            // user id
            if (mFieldExist(jsonObject, "user_id")) {
                info.setUserId(jsonObject.getLong("user_id"));
            } else {
                Log.e(TAG, "user_id field is not exist");
            }
            // user name
            if (mFieldExist(jsonObject, "user_name")) {
                info.setUserName(jsonObject.getString("user_name"));
            } else {
                Log.e(TAG, "user_name field is not exist");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public List<HomeStorageRGAccessUserFileInfo> getHomeStorageRGAccessUserFileInfoList() {
        // One entry per parsed object, in array order; the new list replaces the field's previous
        // value.
        homeStorageRGAccessUserFileInfoList = new ArrayList<>();
        for (int i = 0; i < jsonObjects.size(); i++) {
            HomeStorageRGAccessUserFileInfo homeStorageRGAccessUserFileInfo = getHomeStorageRGAccessUserFileInfo(jsonObjects.get(i));
            homeStorageRGAccessUserFileInfoList.add(homeStorageRGAccessUserFileInfo);
        }
        return homeStorageRGAccessUserFileInfoList;
    }
    /*********************************************************************
     * ################ GET Home Storage RGAccessUserFile info(end) ############
     *********************************************************************
     */

    /*********************************************************************
     * ################ GET Home Storage FamilyRGFile info(start) ############
     *********************************************************************
     */
    private List<HomeStorageFamilyRGFileInfo> homeStorageFamilyRGFileInfoList;

    /**
     * @param jsonObject one array member object of HomeStorageFamilyRGFile
     * @return get value and set it to (HomeStorageFamilyRGFileInfo)
     */
    private HomeStorageFamilyRGFileInfo getHomeStorageFamilyRGFileInfo(JSONObject jsonObject) {
        // The id is read as a string here and stored as the RG id, unlike the numeric ids of file
        // entries; both server addresses are copied as given. One try block covers all four keys,
        // so an error on an earlier key skips the later ones.
        HomeStorageFamilyRGFileInfo info = new HomeStorageFamilyRGFileInfo();
        try {
            // id
            if (mFieldExist(jsonObject, "id")) {
                info.setRgId(jsonObject.getString("id"));
            } else {
                Log.e(TAG, "id field is not exist");
            }
            // owner name
            if (mFieldExist(jsonObject, "owner_name")) {
                info.setOwnerName(jsonObject.getString("owner_name"));
            } else {
                Log.e(TAG, "owner_name field is not exist");
            }
            // dms server url
            if (mFieldExist(jsonObject, "dms_server")) {
                info.setDmsServerUrl(jsonObject.getString("dms_server"));
            } else {
                Log.e(TAG, "dms_server field is not exist");
            }
            // file server url
            if (mFieldExist(jsonObject, "file_server")) {
                info.setFileServerUrl(jsonObject.getString("file_server"));
            } else {
                Log.e(TAG, "file_server field is not exist");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * @return list of HomeStorageFamilyRGFileInfo
     * at each position from 0 to jsonObject size get item and add it to list
     */
    public List<HomeStorageFamilyRGFileInfo> getHomeStorageFamilyRGFileInfoList() {
        // One entry per parsed object, in array order, stored in the field and returned.
        homeStorageFamilyRGFileInfoList = new ArrayList<>();
        for (int i = 0; i < jsonObjects.size(); i++) {
            HomeStorageFamilyRGFileInfo homeStorageFamilyRGFileInfo = getHomeStorageFamilyRGFileInfo(jsonObjects.get(i));
            homeStorageFamilyRGFileInfoList.add(homeStorageFamilyRGFileInfo);
        }
        return homeStorageFamilyRGFileInfoList;
    }
    /*********************************************************************
     * ################ GET Home Storage FamilyRGFile info(end) ############
     *********************************************************************
     */

    /*********************************************************************
     * ################ GET Home Storage UserInfo(start) ############
     *********************************************************************
     */
    private List<HomeStorageUserInfo> homeStorageUserInfos;

    /**
     * @param jsonObject one array member object of HomeStorage user
     * @return get value and set it to (HomeStorageUserInfo)
     */
    private HomeStorageUserInfo getHomeStorageUserInfo(JSONObject jsonObject) {
        // Same keys, types and read order as the RG access user reader, but the values fill a
        // HomeStorageUserInfo instead.
        HomeStorageUserInfo info = new HomeStorageUserInfo();
        try {
            // user id
            if (mFieldExist(jsonObject, "user_id")) {
                info.setUserId(jsonObject.getLong("user_id"));
            } else {
                Log.e(TAG, "user_id field is not exist");
            }
            // user name
            if (mFieldExist(jsonObject, "user_name")) {
                info.setUserName(jsonObject.getString("user_name"));
            } else {
                Log.e(TAG, "user_name field is not exist");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;

    }

    /**
     * @return list of HomeStorageUserInfo
     * at each position from 0 to jsonObject size get item and add it to list
     */
    public List<HomeStorageUserInfo> getHomeStorageUserInfos() {
        // One user per parsed object, in array order; each call replaces the stored list.
        homeStorageUserInfos = new ArrayList<>();
        for (int i = 0; i < jsonObjects.size(); i++) {
            HomeStorageUserInfo homeStorageUserInfo = getHomeStorageUserInfo(jsonObjects.get(i));
            homeStorageUserInfos.add(homeStorageUserInfo);
        }
        return homeStorageUserInfos;
    }
    /*********************************************************************
     * ################ GET Home Storage UserInfo(end) ############
     *********************************************************************
     */


    public Boolean mFieldExist(JSONObject jsonObject, String key) {
        // Walks the object's keys and compares each with equals, stopping at the first match; the
        // match is case-sensitive, so "Name" does not satisfy "name". A key whose value is JSON
        // null still counts as present, so presence alone does not make the value fit the type the
        // caller reads next.
        Boolean is_found = false;
        // The scan costs one comparison per key up to the match; for an absent key every key is
        // visited, so checking "url" on an object with five keys makes five comparisons.
        Iterator<String> iterator = jsonObject.keys();
        String name;
        while (iterator.hasNext()) {
            name = iterator.next().toString();
            if (name.equals(key)) {
                is_found = true;
                break;
            }
        }
        // Never null: the boxed result starts as false and only turns true on a match.
        return is_found;
    }

}
