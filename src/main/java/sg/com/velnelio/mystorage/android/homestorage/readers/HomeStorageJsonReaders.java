/*
 * Reads one JSON text held as a string and pulls single values or per-item lists out of it on
 * demand, turning every missing key, wrong shape or parse error into a logged default instead of
 * an exception. Each public getter builds a fresh tokener over the same stored text through
 * getJsonTokener, so the getters are independent and can be called in any order, any number of
 * times. Each getter parses the whole text again, finds its key with mFieldExist, stores the
 * result in the field of the same name and returns it. The list getters walk the "item" or
 * "parentList" array and add exactly one entry per element, so the lists from separate getters
 * line up by index.
 */
package sg.com.velnelio.mystorage.android.homestorage.readers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Holds the raw response text from construction onward and caches only the last result of each
 * getter. Every call reparses, so a caller that needs several values pays one parse per getter
 * call.
 */
public class HomeStorageJsonReaders {

    /**
     * Tag used for every Log call in this class; it is static but not final, so any code in the
     * class could reassign it.
     */
    private static String TAG = "HomeStorageJsonReaders";

    /**
     * Tracks only the most recently built tokener; getJsonTokener replaces it on each call, and
     * the getters never read this field directly.
     */
    private JSONTokener jsonTokener;

    /**
     * The JSON text given to the constructor. Nothing else assigns it, so every getter parses the
     * same input.
     */
    private String jsonString = null;

    /**
     * rgId and ownerId are filled by getRgId and getOwnerId; their starting values are overwritten
     * on every path by which those getters return.
     */
    private String rgId = null;
    private long ownerId = 0;

    /**
     * The three server addresses come from the top-level keys "dms_server", "file_server" and
     * "disk_server", and each falls back to null.
     */
    private String dmsUrl = null;
    private String fileServerUrl = null;
    private String diskServerUrl = null;

    /**
     * Set from the nested "state" object's "dms_enable" key by getDmsEnable; false is both the
     * fallback and a real value, so callers cannot tell the two apart.
     */
    private Boolean dmsEnable = false;

    /**
     * fileScanStatus falls back to -1 and fileScanStatusDesc to null; both read the same keys that
     * getStatus and getStatusDesc read.
     */
    private int fileScanStatus = -1;
    private String fileScanStatusDesc = null;

    /**
     * Opposite fallbacks: a failed read reports ordered as 0 and expired as 1, so a bad response
     * reads as "not ordered" and "expired".
     */
    private int ordered = 0;
    private int expired = 1;

    /**
     * errorCode falls back to 0 and errorMessage to null; errorMessage comes from the same
     * "message" key that getMessage reads.
     */
    private int errorCode = 0;
    private String errorMessage = null;

    /**
     * Filled by getState from the top-level "state" key read as an int, which is the same key
     * getDmsEnable reads as an object.
     */
    private int state = 0;

    private String name = null;

    /**
     * Each of these falls back to a sentinel (-1, 0, -1, null) whenever its key is absent or
     * cannot be read as the expected type.
     */
    private int rgScanStatus = -1;
    private int restDays = 0;
    private int status = -1;
    private String statusDesc = null;

    /**
     * Progress read as a double with getDouble; 0 is the fallback for any failure.
     */
    private double fileScanProgress = 0;

    /**
     * Read from "parent_folder_id" and "parent_folder_path"; both fall back to null.
     */
    private String parentFolderId = null;
    private String parentFolderPath = null;

    /**
     * Top-level values read from the root object. childCount is kept as a string, so callers must
     * parse it themselves.
     */
    private String id = null;
    private String childCount = null;
    private String title = null;
    private String url = null;
    /**
     * Per-item lists rebuilt by their getters on each call, with one entry per element of the
     * "item" array. Entries sit at the same index across lists as long as each getter reads the
     * same array without failing.
     */
    private List<String> itemTitle = null;
    private List<String> itemUrl = null;
    private List<String> itemIsLocalDevice= null;
    private List<String> itemChildCount = null;
    private List<String> itemUpnpClass = null;
    /**
     * One url per element of the top-level "parentList" array, not of "item".
     */
    private List<String> parentUrl = null;

    /**
     * More per-item lists read from each element's "meta" object; modification times are stored
     * after formatting, while duration and album art stay as the raw strings.
     */
    private List<String> itemMetaDcDate = null;
    private List<String> itemMetaPvModificationTime = null;
    private List<String> itemMetaPvDuration = null;
    private List<String> itemMetaUpnpAlbumArtURI = null;
    private List<String> itemBookmark = null;

    /**
     * Drawn from the meta "res" array: value from its first element, value from its second element
     * (or first if only one), and size from its first element.
     */
    private List<String> itemMetaResValue = null;
    private List<String> itemMetaResValueForPhoto = null;
    private List<String> itemMetaResSize = null;

    /**
     * success falls back to false, while message falls back to a fixed text rather than null.
     */
    private Boolean success = false;
    private String message = null;

    /**
     * Read from "access_token" and "expires_in"; the fallbacks are null and 0.
     */
    private String accessToken = null;
    private long expiresIn = 0;

    /**
     * Read from "token" and "timestamp"; the fallbacks are null and 0.
     */
    private String token = null;
    private long timestamp = 0;

    /**
     * Read from "user_name" and "user_type"; both fall back to null.
     */
    private String userName = null;
    private String userType = null;

    /**
     * Only stores the text; nothing is parsed here, so malformed JSON shows up later as logged
     * defaults from the getters, not as an error at construction.
     */
    public HomeStorageJsonReaders(String jsonString) {
        this.jsonString = jsonString;
    }

//    use the same method to get required items
    public JSONTokener getJsonTokener() {
        // A new tokener on each call is what lets every getter start at the first character.
        // Reusing one tokener would make a second nextValue read continue past the first value and
        // fail or return something else.
        jsonTokener = new JSONTokener(jsonString);
        return jsonTokener;
    }

    /**
     * Returns the root object's "id" as a string, or null when the text is not a JSON object, the
     * key is absent or parsing fails.
     */
    public String getId(){
        Object next;
        JSONObject object;
        // The check builds one tokener and the next line builds a second one. A constructor never
        // yields null, so the body always runs, and the value is read from the second, fresh
        // tokener.
        if(getJsonTokener() != null){
            try{
                // Parses the first complete JSON value in the text. Malformed input such as "{"
                // throws the JSONException handled at the outer catch.
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        // A root value that is not an object, such as the array "[1,2]" or a bare
                        // string, fails this cast and lands in the ClassCastException handler.
                        object = (JSONObject) next;
                        if(mFieldExist(object, "id")) {
                            // getString also coerces non-string values, so {"id":42} yields "42"
                            // rather than an error.
                            id = object.getString("id");
                        }else{
                            id = null;
                            Log.i(TAG, "id is Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        id = null;
                        e.printStackTrace();
                        Log.e(TAG, "getId() error message: " + e.getMessage());
                    }catch(Exception e){
                        id = null;
                        e.printStackTrace();
                        Log.e(TAG, "getId() error message: " + e.getMessage());
                    }
                }else{
                    // Covers a null result from nextValue, kept apart so the log can tell it from
                    // a parse error.
                    id = null;
                    Log.e(TAG, "getId() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                id = null;
                e.printStackTrace();
                Log.e(TAG, "getId() error message: " + e.getMessage());
            }
        }
        return id;
    }

    /**
     * Reads only the root object's "url". The per-item urls sit under each item's "enclosure" and
     * come from getItemUrl, and parent urls come from getParentUrl.
     */
    public String getUrl(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "url")) {
                            // A present key whose value is not a string is coerced by getString,
                            // for example {"url":1} gives "1".
                            url = object.getString("url");
                        }else{
                            url = null;
                            Log.i(TAG, "url is Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        url = null;
                        e.printStackTrace();
                        Log.e(TAG, "getUrl() error message: " + e.getMessage());
                    }catch(Exception e){
                        url = null;
                        e.printStackTrace();
                        Log.e(TAG, "getUrl() error message: " + e.getMessage());
                    }
                }else{
                    url = null;
                    Log.e(TAG, "getUrl() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                url = null;
                e.printStackTrace();
                Log.e(TAG, "getUrl() error message: " + e.getMessage());
            }
        }
        return url;
    }

    /**
     * Returns the root object's "title", unlike getItemTitle, which collects the title of every
     * element in "item".
     */
    public String getTitle(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "title")) {
                            // Any failure on this path leaves title null; none of the failures
                            // keep the previous call's value.
                            title = object.getString("title");
                        }else{
                            title = null;
                            Log.i(TAG, "title Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        title = null;
                        e.printStackTrace();
                        Log.e(TAG, "getTitle() error message: " + e.getMessage());
                    }catch(Exception e){
                        title = null;
                        e.printStackTrace();
                        Log.e(TAG, "getTitle() error message: " + e.getMessage());
                    }
                }else{
                    title = null;
                    Log.e(TAG, "getTitle() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                title = null;
                e.printStackTrace();
                Log.e(TAG, "getTitle() error message: " + e.getMessage());
            }
        }
        return title;
    }

    /**
     * Returns the root "childCount" as text, not a number. For {"childCount":7} the result is "7",
     * and a caller must parse it.
     */
    public String getChildCount(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "childCount")) {
                            // Reads the top-level key; the per-item counts under each "meta" come
                            // from getItemChildCount.
                            childCount = object.getString("childCount");
                        }else{
                            childCount = null;
                            Log.i(TAG, "servers childCount Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        childCount = null;
                        e.printStackTrace();
                        Log.e(TAG, "getChildCount() error message: " + e.getMessage());
                    }catch(Exception e){
                        childCount = null;
                        e.printStackTrace();
                        Log.e(TAG, "getChildCount() error message: " + e.getMessage());
                    }
                }else{
                    childCount = null;
                    Log.e(TAG, "getChildCount() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                childCount = null;
                e.printStackTrace();
                Log.e(TAG, "getChildCount() error message: " + e.getMessage());
            }
        }
        return childCount;
    }

    /**
     * Returns the root "success" flag, with false for a missing key, a non-boolean value or
     * unparseable text. A false result therefore does not prove that the server sent false.
     */
    public Boolean getSuccess(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "success")) {
                            // getBoolean accepts a JSON boolean or the strings "true" and "false";
                            // other values throw, and the catch below turns that into false.
                            success = object.getBoolean("success");
                        }else{
                            success = false;
                            Log.i(TAG, "Operation: success Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        success = false;
                        e.printStackTrace();
                        Log.e(TAG, "getSuccess() error message: " + e.getMessage());
                    }catch(Exception e){
                        success = false;
                        e.printStackTrace();
                        Log.e(TAG, "getSuccess() error message: " + e.getMessage());
                    }
                }else{
                    success = false;
                    Log.e(TAG, "getSuccess() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                success = false;
                e.printStackTrace();
                Log.e(TAG, "getSuccess() error message: " + e.getMessage());
            }
        }
        return success;
    }

    /**
     * Returns the root "message". Unlike getErrorMessage, which reads the same key, it falls back
     * to the fixed text "Can't get message" instead of null.
     */
    public String getMessage(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "message")) {
                            message = object.getString("message");
                        }else{
                            // The fallback text is returned as if it were a server message, so
                            // callers cannot tell it from a real message by null checks.
                            message = "Can't get message";
                            Log.i(TAG, "Operation: message Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        message = "Can't get message";
                        e.printStackTrace();
                        Log.e(TAG, "getMessage() error message: " + e.getMessage());
                    }catch(Exception e){
                        message = "Can't get message";
                        e.printStackTrace();
                        Log.e(TAG, "getMessage() error message: " + e.getMessage());
                    }
                }else{
                    message = "Can't get message";
                    Log.e(TAG, "getMessage() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                message = "Can't get message";
                e.printStackTrace();
                Log.e(TAG, "getMessage() error message: " + e.getMessage());
            }
        }
        return message;
    }

    /**
     * Builds a list holding each element's "title" from the root "item" array. For
     * {"item":[{"title":"a"},{}]} the result is ["a",""]; for {"item":[]} it is an empty list;
     * without an "item" key it is null.
     */
    public List<String> getItemTitle(){
        // A new list on every call, so repeated calls never append to an earlier result. It is
        // replaced by null on any failure below.
        itemTitle = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            // getJSONArray throws if "item" holds something other than an array,
                            // and the handler below then returns null for the whole list.
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    // Each element must be a JSON object. One string or number
                                    // element, as in {"item":["x"]}, throws ClassCastException and
                                    // discards the whole list, not just that entry.
                                    itemObject = (JSONObject) arrays.get(i);
                                    // An element without a title still adds "", which keeps this
                                    // list the same length as the "item" array and aligned with
                                    // the other item lists.
                                    String itemTitleValue = "";
                                    if(mFieldExist(itemObject, "title")) {
                                        itemTitleValue = itemObject.getString("title");
                                    }else{
                                        Log.i(TAG, "item title field does not exist.");
                                    }
                                    itemTitle.add(itemTitleValue);
                                }
                            }else{
                                // Null here versus an empty list above lets callers tell a missing
                                // "item" key from an array with no elements.
                                itemTitle = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemTitle = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemTitle = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemTitle() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemTitle = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemTitle() error message: " + e.getMessage());
                    }
                }else{
                    itemTitle = null;
                    Log.e(TAG, "getItemTitle() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemTitle = null;
                e.printStackTrace();
                Log.e(TAG, "getItemTitle() error message: " + e.getMessage());
            }
        }
        return itemTitle;
    }

    /**
     * Collects each element's "bookmark" from the "item" array, adding "" for elements that lack
     * it, so the result lines up by index with getItemTitle.
     */
    public List<String> getItemBookmark(){
        itemBookmark = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    itemObject = (JSONObject) arrays.get(i);
                                    String itemBookmarkValue = "";
                                    if(mFieldExist(itemObject, "bookmark")) {
                                        // Non-string bookmark values, such as a number, are
                                        // coerced to text by getString.
                                        itemBookmarkValue = itemObject.getString("bookmark");
                                    }else{
                                        Log.i(TAG, "item bookmark field does not exist.");
                                    }
                                    itemBookmark.add(itemBookmarkValue);
                                }
                            }else{
                                itemBookmark = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemBookmark = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemBookmark = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemBookmark() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemBookmark = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemBookmark() error message: " + e.getMessage());
                    }
                }else{
                    itemBookmark = null;
                    Log.e(TAG, "getItemBookmark() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemBookmark = null;
                e.printStackTrace();
                Log.e(TAG, "getItemBookmark() error message: " + e.getMessage());
            }
        }
        return itemBookmark;
    }

    /**
     * Collects each element's nested "enclosure"."url". For
     * [{"enclosure":{"url":"u"}},{"enclosure":{}},{}] the result is ["u","",""].
     */
    public List<String> getItemUrl(){
        itemUrl = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                JSONObject enclosureObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    itemObject = (JSONObject) arrays.get(i);
                                    String urlValue = "";
                                    if(mFieldExist(itemObject, "enclosure")){
                                        // If "enclosure" is present but not an object,
                                        // getJSONObject throws and the whole list becomes null,
                                        // not just this entry.
                                        enclosureObject = itemObject.getJSONObject("enclosure");
                                        if(mFieldExist(enclosureObject, "url")) {
                                            urlValue = enclosureObject.getString("url");
                                        }else{
                                            Log.i(TAG, "item url field does not exist.");
                                        }
                                    }else{
                                        Log.i(TAG, "item enclosure field does not exist.");
                                    }
                                    // One entry per element whatever the inner lookups found,
                                    // which keeps index alignment with the other item lists.
                                    itemUrl.add(urlValue);
                                }
                            }else{
                                itemUrl = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemUrl = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemUrl = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemUrl() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemUrl = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemUrl() error message: " + e.getMessage());
                    }
                }else{
                    itemUrl = null;
                    Log.e(TAG, "getItemUrl() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemUrl = null;
                e.printStackTrace();
                Log.e(TAG, "getItemUrl() error message: " + e.getMessage());
            }
        }
        return itemUrl;
    }

    /**
     * Collects each element's "server"."isLocalDevice" as text. Missing data gives the string
     * "false" rather than "", so every entry reads as a boolean string.
     */
    public List<String> getItemIsLocalDevice(){
        itemIsLocalDevice = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                JSONObject serverObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    itemObject = (JSONObject) arrays.get(i);
                                    // The default is the text "false", not a Boolean. A JSON true
                                    // value is coerced by getString to "true".
                                    String isLocalDeviceValue = "false";
                                    if(mFieldExist(itemObject, "server")){
                                        // A "server" value that is not an object throws here and
                                        // turns the whole result into null.
                                        serverObject = itemObject.getJSONObject("server");
                                        if(mFieldExist(serverObject, "isLocalDevice")) {
                                            isLocalDeviceValue = serverObject.getString("isLocalDevice");
                                        }else{
                                            Log.i(TAG, "item isLocalDevice field does not exist.");
                                        }
                                    }else{
                                        Log.i(TAG, "item server field does not exist.");
                                    }
                                    itemIsLocalDevice.add(isLocalDeviceValue);
                                }
                            }else{
                                itemIsLocalDevice = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemIsLocalDevice = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemIsLocalDevice = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemIsLocalDevice() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemIsLocalDevice = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemIsLocalDevice() error message: " + e.getMessage());
                    }
                }else{
                    itemIsLocalDevice = null;
                    Log.e(TAG, "getItemIsLocalDevice() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemIsLocalDevice = null;
                e.printStackTrace();
                Log.e(TAG, "getItemIsLocalDevice() error message: " + e.getMessage());
            }
        }
        return itemIsLocalDevice;
    }

    /**
     * Collects each element's "meta"."childCount" as text, using "" when meta or the key is
     * absent. For [{"meta":{"childCount":3}},{}] the result is ["3",""].
     */
    public List<String> getItemChildCount(){
        itemChildCount = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                JSONObject metaObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    itemObject = (JSONObject) arrays.get(i);
                                    String childCountValue = "";
                                    if(mFieldExist(itemObject, "meta")){
                                        // Every meta-based getter fetches "meta" the same way, so
                                        // an element whose "meta" is not an object makes each of
                                        // those getters return null for the whole list.
                                        metaObject = itemObject.getJSONObject("meta");
                                        if(mFieldExist(metaObject, "childCount")) {
                                            childCountValue = metaObject.getString("childCount");
                                        }else{
                                            Log.i(TAG, "item childCount field does not exist.");
                                        }
                                    }else{
                                        Log.i(TAG, "item meta field does not exist.");
                                    }
                                    itemChildCount.add(childCountValue);
                                }
                            }else{
                                itemChildCount = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemChildCount = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemChildCount = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemChildCount() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemChildCount = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemChildCount() error message: " + e.getMessage());
                    }
                }else{
                    itemChildCount = null;
                    Log.e(TAG, "getItemChildCount() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemChildCount = null;
                e.printStackTrace();
                Log.e(TAG, "getItemChildCount() error message: " + e.getMessage());
            }
        }
        return itemChildCount;
    }

    /**
     * Collects each element's "meta" value under the literal key "upnp:class". The colon is part
     * of the key name and is matched exactly by mFieldExist.
     */
    public List<String> getItemUpnpClass(){
        itemUpnpClass = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                JSONObject metaObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    itemObject = (JSONObject) arrays.get(i);
                                    String upnpClassValue = "";
                                    if(mFieldExist(itemObject, "meta")){
                                        metaObject = itemObject.getJSONObject("meta");
                                        if(mFieldExist(metaObject, "upnp:class")) {
                                            upnpClassValue = metaObject.getString("upnp:class");
                                        }else{
                                            Log.i(TAG, "item upnp:class field does not exist.");
                                        }
                                    }else{
                                        Log.i(TAG, "item meta field does not exist.");
                                    }
                                    // Entries stay "" when meta or the key is missing, so the list
                                    // length always equals the "item" array length on success.
                                    itemUpnpClass.add(upnpClassValue);
                                }
                            }else{
                                itemUpnpClass = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemUpnpClass = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemUpnpClass = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemUpnpClass() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemUpnpClass = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemUpnpClass() error message: " + e.getMessage());
                    }
                }else{
                    itemUpnpClass = null;
                    Log.e(TAG, "getItemUpnpClass() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemUpnpClass = null;
                e.printStackTrace();
                Log.e(TAG, "getItemUpnpClass() error message: " + e.getMessage());
            }
        }
        return itemUpnpClass;
    }

    /**
     * Collects, for each element, the "value" of the first object in its "meta"."res" array.
     * Missing meta or res gives "", but an empty res array gives a null entry, so callers must
     * handle both.
     */
    public List<String> getItemMetaResValue(){
        itemMetaResValue = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                JSONObject metaObject;
                                JSONArray metaArrays;
                                JSONObject metaArrayObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    itemObject = (JSONObject) arrays.get(i);
                                    String resValue = "";
                                    if(mFieldExist(itemObject, "meta")){
                                        metaObject = itemObject.getJSONObject("meta");
                                        if(mFieldExist(metaObject, "res")) {
                                            // getJSONArray throws when "res" is not an array,
                                            // which empties out the whole list to null via the
                                            // handler below.
                                            metaArrays = metaObject.getJSONArray("res");
                                            if(metaArrays != null){
                                                // Only the first res object is used, whatever the
                                                // array's length. For res
                                                // [{"value":"a"},{"value":"b"}] the entry is "a".
                                                if(metaArrays.length() > 0){
                                                    // A res element that is not an object throws
                                                    // ClassCastException, and the whole list is dropped.
                                                    metaArrayObject = (JSONObject) metaArrays.get(0);
                                                    if(mFieldExist(metaArrayObject, "value")) {
                                                        resValue = metaArrayObject.getString("value");
                                                    }else{
                                                        Log.i(TAG, "item res value field does not exist.");
                                                    }
                                                }else{
                                                    // A null entry, not "", marks an element whose res
                                                    // array exists but is empty. For
                                                    // {"item":[{"meta":{"res":[]}}]} the result is
                                                    // [null].
                                                    resValue = null;
                                                }
                                            }else{
                                                resValue = "";
                                                Log.i(TAG, "item res field data does not exist.");
                                            }
                                        }else{
                                            resValue = "";
                                            Log.i(TAG, "item res field does not exist.");
                                        }
                                    }else{
                                        resValue = "";
                                        Log.i(TAG, "item meta field does not exist.");
                                    }
                                    itemMetaResValue.add(resValue);
                                }
                            }else{
                                itemMetaResValue = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemMetaResValue = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemMetaResValue = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaResValue() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemMetaResValue = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaResValue() error message: " + e.getMessage());
                    }
                }else{
                    itemMetaResValue = null;
                    Log.i(TAG, "getItemMetaResValue() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemMetaResValue = null;
                e.printStackTrace();
                Log.e(TAG, "getItemMetaResValue() error message: " + e.getMessage());
            }
        }
        return itemMetaResValue;
    }

    /**
     * Like getItemMetaResValue, but it takes the "value" from the second res object when there is
     * one. An empty res array still gives a null entry.
     */
    public List<String> getItemMetaResValueForPhoto(){
        itemMetaResValueForPhoto = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                JSONObject metaObject;
                                JSONArray metaArrays;
                                JSONObject metaArrayObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    itemObject = (JSONObject) arrays.get(i);
                                    String resValue = "";
                                    if(mFieldExist(itemObject, "meta")){
                                        metaObject = itemObject.getJSONObject("meta");
                                        if(mFieldExist(metaObject, "res")) {
                                            metaArrays = metaObject.getJSONArray("res");
                                            if(metaArrays != null){
                                                if(metaArrays.length() > 0){
                                                    // Index choice by res length: length 3 reads index
                                                    // 1, length 2 reads index 1, and length 1 falls back
                                                    // to index 0. For [{"value":"a"},{"value":"b"}] the
                                                    // entry is "b"; for [{"value":"a"}] it is "a".
                                                    if(metaArrays.length() > 1){
                                                        metaArrayObject = (JSONObject) metaArrays.get(1);
                                                    }else{
                                                        metaArrayObject = (JSONObject) metaArrays.get(0);
                                                    }
                                                    if(mFieldExist(metaArrayObject, "value")) {
                                                        resValue = metaArrayObject.getString("value");
                                                    }else{
                                                        Log.i(TAG, "item res value field does not exist.");
                                                    }
                                                }else{
                                                    // Same rule as the non-photo variant: an empty res
                                                    // array gives null, while a missing res or meta
                                                    // gives "".
                                                    resValue = null;
                                                }
                                            }else{
                                                resValue = "";
                                                Log.i(TAG, "item res field data does not exist.");
                                            }
                                        }else{
                                            resValue = "";
                                            Log.i(TAG, "item res field does not exist.");
                                        }
                                    }else{
                                        resValue = "";
                                        Log.i(TAG, "item meta field does not exist.");
                                    }
                                    itemMetaResValueForPhoto.add(resValue);
                                }
                            }else{
                                itemMetaResValueForPhoto = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemMetaResValueForPhoto = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemMetaResValueForPhoto = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaResValueForPhoto() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemMetaResValueForPhoto = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaResValueForPhoto() error message: " + e.getMessage());
                    }
                }else{
                    itemMetaResValueForPhoto = null;
                    Log.i(TAG, "getItemMetaResValueForPhoto() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemMetaResValueForPhoto = null;
                e.printStackTrace();
                Log.e(TAG, "getItemMetaResValueForPhoto() error message: " + e.getMessage());
            }
        }
        return itemMetaResValueForPhoto;
    }

    /**
     * Collects each element's "meta"."dc:date" as the raw string, without reformatting, with ""
     * when either level is missing.
     */
    public List<String> getItemMetaDcDate(){
        itemMetaDcDate = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                JSONObject metaObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    itemObject = (JSONObject) arrays.get(i);
                                    String dcDateValue = "";
                                    if(mFieldExist(itemObject, "meta")){
                                        metaObject = itemObject.getJSONObject("meta");
                                        if(mFieldExist(metaObject, "dc:date")) {
                                            // The colon in "dc:date" is part of the key. The value
                                            // is stored as given, unlike the modification time,
                                            // which is reformatted.
                                            dcDateValue = metaObject.getString("dc:date");
                                        }else{
                                            Log.i(TAG, "item meta dc:date field does not exist.");
                                        }
                                    }else{
                                        Log.i(TAG, "item meta field does not exist.");
                                    }
                                    itemMetaDcDate.add(dcDateValue);
                                }
                            }else{
                                itemMetaDcDate = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemMetaDcDate = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemMetaDcDate = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaDcDate() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemMetaDcDate = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaDcDate() error message: " + e.getMessage());
                    }
                }else{
                    itemMetaDcDate = null;
                    Log.i(TAG, "getItemMetaDcDate() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemMetaDcDate = null;
                e.printStackTrace();
                Log.e(TAG, "getItemMetaDcDate() error message: " + e.getMessage());
            }
        }
        return itemMetaDcDate;
    }

    /**
     * Collects each element's "meta"."pv:modificationTime" after turning it into a long and
     * formatting it with HomeStorageUtils.getFormatDate. Elements without the key give "".
     */
    public List<String> getItemMetaPvModificationTime(){
        itemMetaPvModificationTime = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                JSONObject metaObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    itemObject = (JSONObject) arrays.get(i);
                                    String openedDateValue = "";
                                    if(mFieldExist(itemObject, "meta")){
                                        metaObject = itemObject.getJSONObject("meta");
                                        if(mFieldExist(metaObject, "pv:modificationTime")) {
                                            // The raw value is first read as text, so a JSON
                                            // number and a numeric string both reach the parse
                                            // step below.
                                            openedDateValue = metaObject.getString("pv:modificationTime");
                                            // Long.parseLong accepts only an optional sign and
                                            // digits. Text such as "12.5" or "abc" throws
                                            // NumberFormatException, which the general handler
                                            // catches, so one bad timestamp nulls the whole list.
                                            openedDateValue = HomeStorageUtils.getFormatDate(Long.parseLong(openedDateValue));
                                        }else{
                                            Log.i(TAG, "item meta pv:modificationTime field does not exist.");
                                        }
                                    }else{
                                        Log.i(TAG, "item meta field does not exist.");
                                    }
                                    itemMetaPvModificationTime.add(openedDateValue);
                                }
                            }else{
                                itemMetaPvModificationTime = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemMetaPvModificationTime = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemMetaPvModificationTime = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaPvModificationTime() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemMetaPvModificationTime = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaPvModificationTime() error message: " + e.getMessage());
                    }
                }else{
                    itemMetaPvModificationTime = null;
                    Log.i(TAG, "getItemMetaPvModificationTime() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemMetaPvModificationTime = null;
                e.printStackTrace();
                Log.e(TAG, "getItemMetaPvModificationTime() error message: " + e.getMessage());
            }
        }
        return itemMetaPvModificationTime;
    }

    /**
     * Collects each element's "meta"."pv:duration" as the raw string; no unit conversion is done
     * here, and missing data gives "".
     */
    public List<String> getItemMetaPvDuration(){
        itemMetaPvDuration = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                JSONObject metaObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    itemObject = (JSONObject) arrays.get(i);
                                    String pvDurationValue = "";
                                    if(mFieldExist(itemObject, "meta")){
                                        metaObject = itemObject.getJSONObject("meta");
                                        if(mFieldExist(metaObject, "pv:duration")) {
                                            pvDurationValue = metaObject.getString("pv:duration");
                                        }else{
                                            Log.i(TAG, "item meta pv:duration field does not exist.");
                                        }
                                    }else{
                                        Log.i(TAG, "item meta field does not exist.");
                                    }
                                    itemMetaPvDuration.add(pvDurationValue);
                                }
                            }else{
                                itemMetaPvDuration = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemMetaPvDuration = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemMetaPvDuration = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaPvDuration() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemMetaPvDuration = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaPvDuration() error message: " + e.getMessage());
                    }
                }else{
                    itemMetaPvDuration = null;
                    Log.i(TAG, "getItemMetaPvDuration() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemMetaPvDuration = null;
                e.printStackTrace();
                Log.e(TAG, "getItemMetaPvDuration() error message: " + e.getMessage());
            }
        }
        return itemMetaPvDuration;
    }

    /**
     * Collects each element's "meta"."upnp:albumArtURI" string, with "" when it is absent, aligned
     * by index with the other item lists.
     */
    public List<String> getItemMetaUpnpAlbumArtURI(){
        itemMetaUpnpAlbumArtURI = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                JSONObject metaObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    itemObject = (JSONObject) arrays.get(i);
                                    String imageValue = "";
                                    if(mFieldExist(itemObject, "meta")){
                                        metaObject = itemObject.getJSONObject("meta");
                                        if(mFieldExist(metaObject, "upnp:albumArtURI")) {
                                            // Stored exactly as the server sent it, with no check
                                            // that the text is a usable URI.
                                            imageValue = metaObject.getString("upnp:albumArtURI");
                                        }else{
                                            Log.i(TAG, "item meta upnp:albumArtURI field does not exist.");
                                        }
                                    }else{
                                        Log.i(TAG, "item meta field does not exist.");
                                    }
                                    itemMetaUpnpAlbumArtURI.add(imageValue);
                                }
                            }else{
                                itemMetaUpnpAlbumArtURI = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemMetaUpnpAlbumArtURI = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemMetaUpnpAlbumArtURI = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaUpnpAlbumArtURI() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemMetaUpnpAlbumArtURI = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaUpnpAlbumArtURI() error message: " + e.getMessage());
                    }
                }else{
                    itemMetaUpnpAlbumArtURI = null;
                    Log.i(TAG, "getItemMetaUpnpAlbumArtURI() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemMetaUpnpAlbumArtURI = null;
                e.printStackTrace();
                Log.e(TAG, "getItemMetaUpnpAlbumArtURI() error message: " + e.getMessage());
            }
        }
        return itemMetaUpnpAlbumArtURI;
    }

    /**
     * Collects the "size" of the first object in each element's "meta"."res" array. It always
     * reads index 0, even though getItemMetaResValueForPhoto may read index 1 for the value.
     */
    public List<String> getItemMetaResSize(){
        itemMetaResSize = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "item")) {
                            JSONArray arrays = object.getJSONArray("item");
                            if(arrays != null){
                                JSONObject itemObject;
                                JSONObject metaObject;
                                JSONArray metaArrays;
                                JSONObject metaArrayObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    itemObject = (JSONObject) arrays.get(i);
                                    String resValue = "";
                                    if(mFieldExist(itemObject, "meta")){
                                        metaObject = itemObject.getJSONObject("meta");
                                        if(mFieldExist(metaObject, "res")) {
                                            metaArrays = metaObject.getJSONArray("res");
                                            if(metaArrays != null){
                                                if(metaArrays.length() > 0){
                                                    // Index 0 only. For res
                                                    // [{"size":"10"},{"size":"20"}] the entry is "10".
                                                    metaArrayObject = (JSONObject) metaArrays.get(0);
                                                    if(mFieldExist(metaArrayObject, "size")) {
                                                        resValue = metaArrayObject.getString("size");
                                                    }else{
                                                        Log.i(TAG, "item res size field does not exist.");
                                                    }
                                                }else{
                                                    // An empty res array gives a null entry, while a
                                                    // missing res or meta gives "", the same split as
                                                    // the value getters.
                                                    resValue = null;
                                                }
                                            }else{
                                                resValue = "";
                                                Log.i(TAG, "item res field data does not exist.");
                                            }
                                        }else{
                                            resValue = "";
                                            Log.i(TAG, "item res field does not exist.");
                                        }
                                    }else{
                                        resValue = "";
                                        Log.i(TAG, "item meta field does not exist.");
                                    }
                                    itemMetaResSize.add(resValue);
                                }
                            }else{
                                itemMetaResSize = null;
                                Log.i(TAG, "item Data does not exist.");
                            }
                        }else{
                            itemMetaResSize = null;
                            Log.i(TAG, "item Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        itemMetaResSize = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaResSize() error message: " + e.getMessage());
                    }catch(Exception e){
                        itemMetaResSize = null;
                        e.printStackTrace();
                        Log.e(TAG, "getItemMetaResSize() error message: " + e.getMessage());
                    }
                }else{
                    itemMetaResSize = null;
                    Log.i(TAG, "getItemMetaResSize() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                itemMetaResSize = null;
                e.printStackTrace();
                Log.e(TAG, "getItemMetaResSize() error message: " + e.getMessage());
            }
        }
        return itemMetaResSize;
    }

    /**
     * Collects each "url" from the root "parentList" array, adding "" for elements that lack it.
     * It returns null when the key is missing or any element is not an object.
     */
    public List<String> getParentUrl(){
        parentUrl = new ArrayList<>();
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "parentList")) {
                            JSONArray arrays = object.getJSONArray("parentList");
                            if(arrays != null){
                                JSONObject itemObject;
                                for(int i = 0; i < arrays.length(); i++){
                                    // Elements must be objects; a plain string in "parentList"
                                    // throws ClassCastException and the result becomes null.
                                    itemObject = (JSONObject) arrays.get(i);
                                    String parentUrlValue = "";
                                    if(mFieldExist(itemObject, "url")) {
                                        parentUrlValue = itemObject.getString("url");
                                    }else{
                                        Log.i(TAG, "parentList url field does not exist.");
                                    }
                                    parentUrl.add(parentUrlValue);
                                }
                            }else{
                                parentUrl = null;
                                Log.i(TAG, "parentList Data does not exist.");
                            }
                        }else{
                            parentUrl = null;
                            Log.i(TAG, "parentList Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        parentUrl = null;
                        e.printStackTrace();
                        Log.e(TAG, "getParentUrl() error message: " + e.getMessage());
                    }catch(Exception e){
                        parentUrl = null;
                        e.printStackTrace();
                        Log.e(TAG, "getParentUrl() error message: " + e.getMessage());
                    }
                }else{
                    parentUrl = null;
                    Log.i(TAG, "getParentUrl() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                parentUrl = null;
                e.printStackTrace();
                Log.e(TAG, "getParentUrl() error message: " + e.getMessage());
            }
        }
        return parentUrl;
    }

    /**
     * Reports whether the object has a key exactly equal to fieldName, scanning every key in turn.
     * The match is case-sensitive, and a key whose value is JSON null still counts as present.
     */
    public Boolean mFieldExist(JSONObject jsonObject, String fieldName) {
        Iterator<String> iterator = jsonObject.keys();
        Boolean fieldExist = false;
        // Stops at the first match; the number of keys compared grows with the size of the object,
        // which every getter repeats per lookup.
        while(iterator.hasNext()) {
            if(iterator.next().toString().equals(fieldName)) {
                fieldExist = true;
                break;
            }
        }
        return fieldExist;
    }

    /**
     * Reads the same root "id" key as getId but caches it in rgId. The two fields can only differ
     * if the getters are called at different times, since both reparse the same text.
     */
    public String getRgId(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "id")) {
                            rgId = object.getString("id");
                        }else{
                            rgId = null;
                            Log.i(TAG, "RG id is Field does not exist.");
                        }

                    } catch(ClassCastException e) {
                        rgId = null;
                        e.printStackTrace();
                        Log.e(TAG, "getRgId() error message: " + e.getMessage());
                    }catch(Exception e){
                        rgId = null;
                        e.printStackTrace();
                        Log.e(TAG, "getRgId() error message: " + e.getMessage());
                    }
                }else{
                    rgId = null;
                    Log.e(TAG, "getRgId() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                rgId = null;
                e.printStackTrace();
                Log.e(TAG, "getRgId() error message: " + e.getMessage());
            }
        }
        return rgId;
    }

    /**
     * Returns the root "owner_id" as a long, with 0 when it is absent or unreadable. A real owner
     * id of 0 therefore looks the same as a failure.
     */
    public long getOwnerId(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "owner_id")) {
                            // getLong accepts a JSON number or a numeric string; a value such as
                            // "abc" throws and falls into the general handler.
                            ownerId = object.getLong("owner_id");
                        }else{
                            ownerId = 0;
                            Log.i(TAG, "Owner id is Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        ownerId = 0;
                        e.printStackTrace();
                        Log.e(TAG, "getOwnerId() error message: " + e.getMessage());
                    }catch(Exception e){
                        ownerId = 0;
                        e.printStackTrace();
                        Log.e(TAG, "getOwnerId() error message: " + e.getMessage());
                    }
                }else{
                    ownerId = 0;
                    Log.e(TAG, "getOwnerId() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                ownerId = 0;
                e.printStackTrace();
                Log.e(TAG, "getOwnerId() error message: " + e.getMessage());
            }
        }
        return ownerId;
    }

    /**
     * Reads the address under "dms_server"; the returned string is not checked for URL syntax.
     */
    public String getDmsUrl(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "dms_server")) {
                            dmsUrl = object.getString("dms_server");
                        }else{
                            dmsUrl = null;
                            Log.i(TAG, "dmsUrl is Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        dmsUrl = null;
                        e.printStackTrace();
                        Log.e(TAG, "getDmsUrl() error message: " + e.getMessage());
                    }catch(Exception e){
                        dmsUrl = null;
                        e.printStackTrace();
                        Log.e(TAG, "getDmsUrl() error message: " + e.getMessage());
                    }
                }else{
                    dmsUrl = null;
                    Log.e(TAG, "getDmsUrl() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                dmsUrl = null;
                e.printStackTrace();
                Log.e(TAG, "getDmsUrl() error message: " + e.getMessage());
            }
        }
        return dmsUrl;
    }

    /**
     * Reads the address under "file_server", with null for missing or unreadable data, following
     * the same pattern as the DMS and disk server getters.
     */
    public String getFileServerUrl(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "file_server")) {
                            fileServerUrl = object.getString("file_server");
                        }else{
                            fileServerUrl = null;
                            Log.i(TAG, "fileServerUrl is Field does not exist.");
                        }

                    } catch(ClassCastException e) {
                        fileServerUrl = null;
                        e.printStackTrace();
                        Log.e(TAG, "getFileServerUrl() error message: " + e.getMessage());
                    }catch(Exception e){
                        fileServerUrl = null;
                        e.printStackTrace();
                        Log.e(TAG, "getFileServerUrl() error message: " + e.getMessage());
                    }
                }else{
                    fileServerUrl = null;
                    Log.e(TAG, "getFileServerUrl() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                fileServerUrl = null;
                e.printStackTrace();
                Log.e(TAG, "getFileServerUrl() error message: " + e.getMessage());
            }
        }
        return fileServerUrl;
    }

    /**
     * Reads the address under "disk_server", and falls back to null in the same cases as the other
     * server getters.
     */
    public String getDiskServerUrl(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "disk_server")) {
                            diskServerUrl = object.getString("disk_server");
                        }else{
                            diskServerUrl = null;
                            Log.i(TAG, "diskServerUrl is Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        diskServerUrl = null;
                        e.printStackTrace();
                        Log.e(TAG, "getDiskServerUrl() error message: " + e.getMessage());
                    }catch(Exception e){
                        diskServerUrl = null;
                        e.printStackTrace();
                        Log.e(TAG, "getDiskServerUrl() error message: " + e.getMessage());
                    }
                }else{
                    diskServerUrl = null;
                    Log.e(TAG, "getDiskServerUrl() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                diskServerUrl = null;
                e.printStackTrace();
                Log.e(TAG, "getDiskServerUrl() error message: " + e.getMessage());
            }
        }
        return diskServerUrl;
    }

    /**
     * Reads a flag nested one level down, at "state"."dms_enable". It returns false if either key
     * is missing, if "state" is not an object or if the flag is not boolean.
     */
    public Boolean getDmsEnable(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "state")) {
                            // If "state" holds a number, which is the shape getState expects,
                            // getJSONObject throws and the result is false.
                            JSONObject stateObject = object.getJSONObject("state");
                            if(mFieldExist(stateObject, "dms_enable")) {
                                dmsEnable = stateObject.getBoolean("dms_enable");
                            }else{
                                dmsEnable = false;
                                Log.i(TAG, "dms_enable is Field does not exist.");
                            }
                        }else{
                            dmsEnable = false;
                            Log.i(TAG, "state is Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        dmsEnable = false;
                        e.printStackTrace();
                        Log.e(TAG, "getDmsEnable() error message: " + e.getMessage());
                    }catch(Exception e){
                        dmsEnable = false;
                        e.printStackTrace();
                        Log.e(TAG, "getDmsEnable() error message: " + e.getMessage());
                    }
                }else{
                    dmsEnable = false;
                    Log.e(TAG, "getDmsEnable() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                dmsEnable = false;
                e.printStackTrace();
                Log.e(TAG, "getDmsEnable() error message: " + e.getMessage());
            }
        }
        return dmsEnable;
    }

    /**
     * Reads the root "status" as an int, with -1 meaning the value was not available. It shares
     * its key with getStatus and differs only in logging.
     */
    public int getFileScanStatus(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "status")) {
                            // getInt accepts numeric strings as well as numbers; any other value
                            // throws, and -1 is returned with the "Never be scanned" log.
                            fileScanStatus = object.getInt("status");
                        }else{
                            fileScanStatus = -1;
                            // Every fallback here logs the same info message, so the log cannot
                            // separate a missing key from malformed JSON.
                            Log.i(TAG, "Never be scanned");
                        }
                    } catch(ClassCastException e) {
                        fileScanStatus = -1;
                        Log.i(TAG, "Never be scanned");
                        e.printStackTrace();
                    }catch(Exception e){
                        fileScanStatus = -1;
                        Log.i(TAG, "Never be scanned");
                        e.printStackTrace();
                    }
                }else{
                    fileScanStatus = -1;
                    Log.i(TAG, "Never be scanned");
                }
            }catch(JSONException e){
                fileScanStatus = -1;
                Log.i(TAG, "Never be scanned");
                e.printStackTrace();
            }
        }
        return fileScanStatus;
    }

    /**
     * Returns the root "progress" as a double, with 0 for any failure. A genuine 0 progress cannot
     * be told from a failed read.
     */
    public double getFileScanProgress(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "progress")) {
                            // getDouble accepts a JSON number or numeric text, for example "42.5"
                            // gives 42.5.
                            fileScanProgress = object.getDouble("progress");
                        }else{
                            fileScanProgress = 0;
                            Log.i(TAG, "Progress of scanning field is not exist");
                        }
                    } catch(ClassCastException e) {
                        fileScanProgress = 0;
                        Log.i(TAG, "Progress of scanning field is not exist");
                        e.printStackTrace();
                    }catch(Exception e){
                        fileScanProgress = 0;
                        Log.i(TAG, "Progress of scanning field is not exist");
                        e.printStackTrace();
                    }
                }else{
                    fileScanProgress = 0;
                    Log.i(TAG, "Progress of scanning field is not exist");
                }
            }catch(JSONException e){
                fileScanProgress = 0;
                Log.i(TAG, "Progress of scanning field is not exist");
                e.printStackTrace();
            }
        }
        return fileScanProgress;
    }

    /**
     * Returns the root "status_desc" text, the same key getStatusDesc reads, with null for any
     * failure and the shared "Never be scanned" log.
     */
    public String getFileScanStatusDesc(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "status_desc")) {
                            fileScanStatusDesc = object.getString("status_desc");
                        }else{
                            fileScanStatusDesc = null;
                            Log.i(TAG, "Never be scanned");
                        }

                    } catch(ClassCastException e) {
                        fileScanStatusDesc = null;
                        Log.i(TAG, "Never be scanned");
                        e.printStackTrace();
                    }catch(Exception e){
                        fileScanStatusDesc = null;
                        Log.i(TAG, "Never be scanned");
                        e.printStackTrace();
                    }
                }else{
                    fileScanStatusDesc = null;
                    Log.i(TAG, "Never be scanned");
                }
            }catch(JSONException e){
                fileScanStatusDesc = null;
                Log.i(TAG, "Never be scanned");
                e.printStackTrace();
            }
        }
        return fileScanStatusDesc;
    }

    /**
     * Reads "parent_folder_id" as text; a numeric id comes back as its string form through
     * getString's coercion.
     */
    public String getParentFolderId(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "parent_folder_id")) {
                            parentFolderId = object.getString("parent_folder_id");
                        }else{
                            parentFolderId = null;
                            Log.i(TAG, "parentFolderId is Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        parentFolderId = null;
                        e.printStackTrace();
                        Log.e(TAG, "getParentFolderId() error message: " + e.getMessage());
                    }catch(Exception e){
                        parentFolderId = null;
                        e.printStackTrace();
                        Log.e(TAG, "getParentFolderId() error message: " + e.getMessage());
                    }
                }else{
                    parentFolderId = null;
                    Log.e(TAG, "getParentFolderId() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                parentFolderId = null;
                e.printStackTrace();
                Log.e(TAG, "getParentFolderId() error message: " + e.getMessage());
            }
        }
        return parentFolderId;
    }

    /**
     * Reads "parent_folder_path" as text, with null when it is missing, not an object at the root
     * or unparseable.
     */
    public String getParentFolderPath(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "parent_folder_path")) {
                            parentFolderPath = object.getString("parent_folder_path");
                        }else{
                            parentFolderPath = null;
                            Log.i(TAG, "parentFolderPath is Field does not exist.");
                        }
                    } catch(ClassCastException e) {
                        parentFolderPath = null;
                        e.printStackTrace();
                        Log.e(TAG, "getParentFolderPath() error message: " + e.getMessage());
                    }catch(Exception e){
                        parentFolderPath = null;
                        e.printStackTrace();
                        Log.e(TAG, "getParentFolderPath() error message: " + e.getMessage());
                    }
                }else{
                    parentFolderPath = null;
                    Log.e(TAG, "getParentFolderPath() getJsonTokener().nextValue() is null");
                }
            }catch(JSONException e){
                parentFolderPath = null;
                e.printStackTrace();
                Log.e(TAG, "getParentFolderPath() error message: " + e.getMessage());
            }
        }
        return parentFolderPath;
    }

    /**
     * Returns the root "ordered" as an int, with 0 for any failure, which reads to a caller like a
     * service that was never ordered.
     */
    public int getOrdered(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "ordered")) {
                            ordered = object.getInt("ordered");
                        }else{
                            ordered = 0;
                            Log.i(TAG, "Never ordered HomeStorage service");
                        }
                    } catch(ClassCastException e) {
                        ordered = 0;
                        Log.i(TAG, "Never ordered HomeStorage service");
                        e.printStackTrace();
                    }catch(Exception e){
                        ordered = 0;
                        Log.i(TAG, "Never ordered HomeStorage service");
                        e.printStackTrace();
                    }
                }else{
                    ordered = 0;
                    Log.i(TAG, "Never ordered HomeStorage service");
                }
            }catch(JSONException e){
                ordered = 0;
                Log.i(TAG, "Never ordered HomeStorage service");
                e.printStackTrace();
            }
        }
        return ordered;
    }

    /**
     * Returns the root "expired" as an int. Any failure returns 1, so missing or malformed data
     * reads as expired rather than active.
     */
    public int getExpired(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "expired")) {
                            expired = object.getInt("expired");
                        }else{
                            expired = 1;
                            // The same "has expired" info log is written for a missing key as for
                            // a parse failure.
                            Log.i(TAG, "HomeStorage service has expired");
                        }
                    } catch(ClassCastException e) {
                        expired = 1;
                        Log.i(TAG, "HomeStorage service has expired");
                        e.printStackTrace();
                    }catch(Exception e){
                        expired = 1;
                        Log.i(TAG, "HomeStorage service has expired");
                        e.printStackTrace();
                    }
                }else{
                    expired = 1;
                    Log.i(TAG, "HomeStorage service has expired");
                }
            }catch(JSONException e){
                expired = 1;
                Log.i(TAG, "HomeStorage service has expired");
                e.printStackTrace();
            }
        }
        return expired;
    }

    /**
     * Returns "scanning_status" as an int, with -1 for any failure; it is a different key from the
     * "status" read by getFileScanStatus.
     */
    public int getRgScanStatus(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "scanning_status")) {
                            rgScanStatus = object.getInt("scanning_status");
                        }else{
                            rgScanStatus = -1;
                            Log.i(TAG, "Never be scanned");
                        }
                    } catch(ClassCastException e) {
                        rgScanStatus = -1;
                        Log.i(TAG, "Never be scanned");
                        e.printStackTrace();
                    }catch(Exception e){
                        rgScanStatus = -1;
                        Log.i(TAG, "Never be scanned");
                        e.printStackTrace();
                    }
                }else{
                    rgScanStatus = -1;
                    Log.i(TAG, "Never be scanned");
                }
            }catch(JSONException e){
                rgScanStatus = -1;
                Log.i(TAG, "Never be scanned");
                e.printStackTrace();
            }
        }
        return rgScanStatus;
    }

    /**
     * Returns "rest_days" as an int, with 0 for any failure, so zero remaining days is the same as
     * an unreadable response.
     */
    public int getRestDays(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "rest_days")) {
                            restDays = object.getInt("rest_days");
                        }else{
                            restDays = 0;
                            Log.i(TAG, "0 Free Days");
                        }
                    } catch(ClassCastException e) {
                        restDays = 0;
                        Log.i(TAG, "0 Free Days");
                        e.printStackTrace();
                    }catch(Exception e){
                        restDays = 0;
                        Log.i(TAG, "0 Free Days");
                        e.printStackTrace();
                    }
                }else{
                    restDays = 0;
                    Log.i(TAG, "0 Free Days");
                }
            }catch(JSONException e){
                restDays = 0;
                Log.i(TAG, "0 Free Days");
                e.printStackTrace();
            }
        }
        return restDays;
    }

    /**
     * Reads the same "status" key as getFileScanStatus with the same -1 fallback, but logs nothing
     * besides the stack trace.
     */
    public int getStatus(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "status")) {
                            status = object.getInt("status");
                        }else{
                            status = -1;
                        }
                    } catch(ClassCastException e) {
                        status = -1;
                        e.printStackTrace();
                    }catch(Exception e){
                        status = -1;
                        e.printStackTrace();
                    }
                }else{
                    status = -1;
                }
            }catch(JSONException e){
                status = -1;
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Same key and null fallback as getFileScanStatusDesc, without the info log.
     */
    public String getStatusDesc(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "status_desc")) {
                            statusDesc = object.getString("status_desc");
                        }else{
                            statusDesc = null;
                        }
                    } catch(ClassCastException e) {
                        statusDesc = null;
                        e.printStackTrace();
                    }catch(Exception e){
                        statusDesc = null;
                        e.printStackTrace();
                    }
                }else{
                    statusDesc = null;
                }
            }catch(JSONException e){
                statusDesc = null;
                e.printStackTrace();
            }
        }
        return statusDesc;
    }

    /**
     * Returns the root "name" as text, or null for a missing key or unreadable input.
     */
    public String getName(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "name")) {
                            name = object.getString("name");
                        }else{
                            name = null;
                        }
                    } catch(ClassCastException e) {
                        name = null;
                        e.printStackTrace();
                    }catch(Exception e){
                        name = null;
                        e.printStackTrace();
                    }
                }else{
                    name = null;
                }
            }catch(JSONException e){
                name = null;
                e.printStackTrace();
            }
        }
        return name;
    }

    /**
     * Returns "error_code" as an int. A missing key gives 0, so 0 stands for both "no error code"
     * and a failed read.
     */
    public int getErrorCode(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "error_code")) {
                            errorCode = object.getInt("error_code");
                        }else{
                            errorCode = 0;
                        }
                    } catch(ClassCastException e) {
                        errorCode = 0;
                        e.printStackTrace();
                    }catch(Exception e){
                        errorCode = 0;
                        e.printStackTrace();
                    }
                }else{
                    errorCode = 0;
                }
            }catch(JSONException e){
                errorCode = 0;
                e.printStackTrace();
            }
        }
        return errorCode;
    }

    /**
     * Reads the same "message" key as getMessage, but falls back to null instead of a placeholder
     * text.
     */
    public String getErrorMessage(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "message")) {
                            errorMessage = object.getString("message");
                        }else{
                            errorMessage = null;
                        }
                    } catch(ClassCastException e) {
                        errorMessage = null;
                        e.printStackTrace();
                    }catch(Exception e){
                        errorMessage = null;
                        e.printStackTrace();
                    }
                }else{
                    errorMessage = null;
                }
            }catch(JSONException e){
                errorMessage = null;
                e.printStackTrace();
            }
        }
        return errorMessage;
    }

    /**
     * Reads the root "state" as an int, with 0 as the fallback. If "state" holds an object, as
     * getDmsEnable expects, getInt throws and 0 is returned.
     */
    public int getState(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "state")) {
                            state = object.getInt("state");
                        }else{
                            state = 0;
                        }
                    } catch(ClassCastException e) {
                        state = 0;
                        e.printStackTrace();
                    }catch(Exception e){
                        state = 0;
                        e.printStackTrace();
                    }
                }else{
                    state = 0;
                }
            }catch(JSONException e){
                state = 0;
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * Returns "access_token" as text, with null when it is absent or unreadable; nothing about the
     * token is logged, only stack traces on errors.
     */
    public String getAccessToken(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "access_token")) {
                            accessToken = object.getString("access_token");
                        }else{
                            accessToken = null;
                        }
                    } catch(ClassCastException e) {
                        accessToken = null;
                        e.printStackTrace();
                    }catch(Exception e){
                        accessToken = null;
                        e.printStackTrace();
                    }
                }else{
                    accessToken = null;
                }
            }catch(JSONException e){
                accessToken = null;
                e.printStackTrace();
            }
        }
        return accessToken;
    }

    /**
     * Returns "expires_in" as a long, with 0 as the fallback. The number is passed through with no
     * unit conversion.
     */
    public long getExpiresIn(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "expires_in")) {
                            expiresIn = object.getLong("expires_in");
                        }else{
                            expiresIn = 0;
                        }
                    } catch(ClassCastException e) {
                        expiresIn = 0;
                        e.printStackTrace();
                    }catch(Exception e){
                        expiresIn = 0;
                        e.printStackTrace();
                    }
                }else{
                    expiresIn = 0;
                }
            }catch(JSONException e){
                expiresIn = 0;
                e.printStackTrace();
            }
        }
        return expiresIn;
    }

    /**
     * Returns the root "token" text, or null for a missing key or unreadable input; only stack
     * traces are printed on errors.
     */
    public String getToken(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "token")) {
                            token = object.getString("token");
                        }else{
                            token = null;
                        }
                    } catch(ClassCastException e) {
                        token = null;
                        e.printStackTrace();
                    }catch(Exception e){
                        token = null;
                        e.printStackTrace();
                    }
                }else{
                    token = null;
                }
            }catch(JSONException e){
                token = null;
                e.printStackTrace();
            }
        }
        return token;
    }

    /**
     * Returns "timestamp" as a long without reformatting, unlike the per-item modification times,
     * with 0 as the fallback.
     */
    public long getTimestamp(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "timestamp")) {
                            timestamp = object.getLong("timestamp");
                        }else{
                            timestamp = 0;
                        }
                    } catch(ClassCastException e) {
                        timestamp = 0;
                        e.printStackTrace();
                    }catch(Exception e){
                        timestamp = 0;
                        e.printStackTrace();
                    }
                }else{
                    timestamp = 0;
                }
            }catch(JSONException e){
                timestamp = 0;
                e.printStackTrace();
            }
        }
        return timestamp;
    }

    /**
     * Returns "user_name" as text, or null when it is absent or unreadable.
     */
    public String getUserName(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "user_name")) {
                            userName = object.getString("user_name");
                        }else{
                            userName = null;
                        }
                    } catch(ClassCastException e) {
                        userName = null;
                        e.printStackTrace();
                    }catch(Exception e){
                        userName = null;
                        e.printStackTrace();
                    }
                }else{
                    userName = null;
                }
            }catch(JSONException e){
                userName = null;
                e.printStackTrace();
            }
        }
        return userName;
    }

    /**
     * Returns "user_type" as text, or null; the value is not checked against any fixed set of
     * types.
     */
    public String getUserType(){
        Object next;
        JSONObject object;
        if(getJsonTokener() != null){
            try{
                next = getJsonTokener().nextValue();
                if(next != null){
                    try{
                        object = (JSONObject) next;
                        if(mFieldExist(object, "user_type")) {
                            userType = object.getString("user_type");
                        }else{
                            userType = null;
                        }
                    } catch(ClassCastException e) {
                        userType = null;
                        e.printStackTrace();
                    }catch(Exception e){
                        userType = null;
                        e.printStackTrace();
                    }
                }else{
                    userType = null;
                }
            }catch(JSONException e){
                userType = null;
                e.printStackTrace();
            }
        }
        return userType;
    }
}
