package sg.com.velnelio.mystorage.android.cloud.webapi.client;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.lannotro.storeshare.upgrade.http.HttpParams;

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
import sg.com.velnelio.mystorage.android.cloud.webapi.model.CreateLinkResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.LinkResponse;

/**
 * Public links: a key that lets anyone download the linked files.
 */
public class LinkClient {

    private HttpClientHandler client;

    private HttpHeaders headers;

    public LinkClient(String serverUrl, String userAgent, String token) {
        this.client = new HttpClientHandler(serverUrl, token);
        this.headers = SNCClient.getHeaders(userAgent, token);
    }

    /**
     * @param discoverable whether the link may be listed in the link hub
     */
    public CreateLinkResponse createLink(long[] fileIds, String title, boolean discoverable) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_FILE_IDS, fileIds);
        params.putParam(SNCAPI.KEYS.KEY_TITLE, title);
        params.putParam(SNCAPI.KEYS.KEY_IS_LINK_HUB, discoverable ? SNCAPI.VALUES.FLAG_TRUE : SNCAPI.VALUES.FLAG_FALSE);
        return JSONUtil.deSerialize(client.request(HttpMethod.POST, SNCAPI.LINK_CREATE, headers, params).getStream(),
                CreateLinkResponse.class);
    }

    /**
     * A page of the account's links; a server error also goes through the activity (see HttpClientHandler).
     */
    public List<LinkResponse<FileResponse>> listLinks(Activity activity, ShareSortField sortField, SortType sortType,
                                                      int offset, int count, ShareResponseType responseType) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_SORT_FIELD, ShareSortField.asString(sortField));
        params.putParam(SNCAPI.KEYS.KEY_SORT_TYPE, SortType.asString(sortType));
        params.putParam(SNCAPI.KEYS.KEY_OFFSET, offset);
        params.putParam(SNCAPI.KEYS.KEY_LENGTH, count);
        params.putParam(SNCAPI.KEYS.KEY_SHARE_RESPONSE_TYPE, ShareResponseType.asInt(responseType));
        return JSONUtil.deSerialize(
                client.request(activity, HttpMethod.GET, SNCAPI.LINK_LIST, headers, params, true).getStream(),
                new TypeToken<List<LinkResponse<FileResponse>>>() { }.getType());
    }

    /**
     * The files of one of the account's links.
     */
    public List<FileResponse> listLinkFiles(long linkId) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_LINK_ID, linkId);
        return JSONUtil.deSerialize(client.request(HttpMethod.GET, SNCAPI.LINK_LIST_FILE, headers, params).getStream(),
                new TypeToken<List<FileResponse>>() { }.getType());
    }

    public void deleteLink(long[] linkIds) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_LINK_ID, linkIds);
        client.requestWithoutResponse(HttpMethod.POST, SNCAPI.LINK_DELETE, headers, params);
    }
}
