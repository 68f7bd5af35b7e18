package sg.com.velnelio.mystorage.android.cloud.webapi.client;

import com.google.gson.reflect.TypeToken;
import com.lannotro.storeshare.upgrade.http.HttpParams;

import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.util.JSONUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.FileSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SNCAPI;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpClientHandler;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpHeaders;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpMethod;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/**
 * The cloud's folders and files: listing, details, rename, favourites and delete (into the trash).
 */
public class FileClient {

    private HttpClientHandler client;

    private HttpHeaders headers;

    public FileClient(String serverUrl, String userAgent, String token) {
        this.client = new HttpClientHandler(serverUrl, token);
        this.headers = SNCClient.getHeaders(userAgent, token);
    }

    /**
     * The root folders, the top level of the cloud.
     */
    public List<FileResponse> listRootFolders() {
        return list(SNCAPI.FILE_ROOT_LIST, null);
    }

    /**
     * A page of a folder's files, folders first; offset and length -1 give the whole folder.
     */
    public List<FileResponse> listFiles(long folderId, FileSortField sortField, SortType sortType, int offset,
                                        int length) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_PARENT_FOLDER_ID, folderId);
        params.putParam(SNCAPI.KEYS.KEY_SORT_FIELD, FileSortField.asString(sortField));
        params.putParam(SNCAPI.KEYS.KEY_SORT_TYPE, SortType.asString(sortType));
        params.putParam(SNCAPI.KEYS.KEY_OFFSET, offset);
        params.putParam(SNCAPI.KEYS.KEY_LENGTH, length);
        return list(SNCAPI.FILE_LIST_IN_FOLDER, params);
    }

    public FileResponse getFileInfo(long fileId) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_FILE_ID, fileId);
        return JSONUtil.deSerialize(client.request(HttpMethod.GET, SNCAPI.FILE_INFO_GET, headers, params).getStream(),
                FileResponse.class);
    }

    /**
     * With autoRename a name already taken in the folder becomes "name (2)"..., else the server refuses it.
     */
    public FileResponse rename(long fileId, String newName, boolean autoRename) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_FILE_ID, fileId);
        params.putParam(SNCAPI.KEYS.KEY_NEW_FILE_NAME, newName);
        params.putParam(SNCAPI.KEYS.KEY_AUTO_RENAME, autoRename ? SNCAPI.VALUES.FLAG_TRUE : SNCAPI.VALUES.FLAG_FALSE);
        return JSONUtil.deSerialize(client.request(HttpMethod.POST, SNCAPI.FILE_RENAME, headers, params).getStream(),
                FileResponse.class);
    }

    public void favorite(long[] fileIds) {
        send(SNCAPI.CLOUD_MARK_FAVORITE, fileIds);
    }

    public void removeFavorite(long[] fileIds) {
        send(SNCAPI.CLOUD_REMOVE_FAVORITE, fileIds);
    }

    /**
     * Moves the files to the trash.
     */
    public void deleteFiles(long[] fileIds) {
        send(SNCAPI.FILE_DELETE, fileIds);
    }

    private void send(String path, long[] fileIds) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_FILE_IDS, fileIds);
        client.requestWithoutResponse(HttpMethod.POST, path, headers, params);
    }

    private List<FileResponse> list(String path, HttpParams params) {
        return JSONUtil.deSerialize(client.request(HttpMethod.GET, path, headers, params).getStream(),
                new TypeToken<List<FileResponse>>() { }.getType());
    }
}
