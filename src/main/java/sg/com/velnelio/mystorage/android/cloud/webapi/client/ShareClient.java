package sg.com.velnelio.mystorage.android.cloud.webapi.client;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.lannotro.storeshare.upgrade.http.HttpParams;
import com.lannotro.storeshare.upgrade.http.HttpResponseData;

import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.util.JSONUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SNCAPI;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareResponseType;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpClientHandler;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpHeaders;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpMethod;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareMember;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareResponse;

/**
 * Private shares: a folder shared with named members, each with a SharePermission.
 */
public class ShareClient {

    private HttpClientHandler client;

    private HttpHeaders headers;

    public ShareClient(String serverUrl, String userAgent, String token) {
        this.client = new HttpClientHandler(serverUrl, token);
        this.headers = SNCClient.getHeaders(userAgent, token);
    }

    public void createShare(String title, long fileId, List<ShareMember> members) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_TITLE, title);
        params.putParam(SNCAPI.KEYS.KEY_FILE_ID, fileId);
        params.putParam(SNCAPI.KEYS.KEY_MEMBER, members(members));
        client.requestWithoutResponse(HttpMethod.POST, SNCAPI.SHARE_CREATE, headers, params);
    }

    /**
     * Sets the share's title and its whole member list.
     */
    public void editShare(long shareId, String title, List<ShareMember> members) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_SHARE_ID, shareId);
        params.putParam(SNCAPI.KEYS.KEY_TITLE, title);
        params.putParam(SNCAPI.KEYS.KEY_MEMBER, members(members));
        client.requestWithoutResponse(HttpMethod.POST, SNCAPI.SHARE_MODIFY, headers, params);
    }

    /**
     * A page of the shares the account made. With an activity a server error also goes through it (see
     * HttpClientHandler).
     */
    public List<ShareResponse<FileResponse, ShareMember>> listShare(Activity activity, ShareSortField sortField,
                                                                   SortType sortType, int offset, int count,
                                                                   ShareResponseType responseType) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_SORT_FIELD, ShareSortField.asString(sortField));
        params.putParam(SNCAPI.KEYS.KEY_SORT_TYPE, SortType.asString(sortType));
        params.putParam(SNCAPI.KEYS.KEY_OFFSET, offset);
        params.putParam(SNCAPI.KEYS.KEY_LENGTH, count);
        params.putParam(SNCAPI.KEYS.KEY_SHARE_RESPONSE_TYPE, ShareResponseType.asInt(responseType));
        HttpResponseData response = activity == null
                ? client.request(HttpMethod.GET, SNCAPI.SHARE_OWNER_LIST, headers, params)
                : client.request(activity, HttpMethod.GET, SNCAPI.SHARE_OWNER_LIST, headers, params, true);
        return JSONUtil.deSerialize(response.getStream(),
                new TypeToken<List<ShareResponse<FileResponse, ShareMember>>>() { }.getType());
    }

    public void deleteShare(long[] shareIds) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_SHARE_ID, shareIds);
        client.requestWithoutResponse(HttpMethod.POST, SNCAPI.SHARE_DELETE, headers, params);
    }

    /**
     * The members as the JSON array the server reads: [{"user_name": ..., "permission": 1|2}].
     */
    private static String members(List<ShareMember> members) {
        return JSONUtil.serialize(members, new TypeToken<List<ShareMember>>() { }.getType());
    }
}
