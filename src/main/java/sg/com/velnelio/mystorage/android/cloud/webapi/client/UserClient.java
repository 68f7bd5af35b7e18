package sg.com.velnelio.mystorage.android.cloud.webapi.client;

import java.io.File;
import java.io.InputStream;

import com.lannotro.storeshare.upgrade.http.HttpParams;

import sg.com.velnelio.mystorage.android.cloud.util.JSONUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SNCAPI;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpClientHandler;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpHeaders;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpMethod;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.UserResponse;

/**
 * The signed-in user: account information and profile picture.
 */
public class UserClient {

    private HttpClientHandler client;

    private HttpHeaders headers;

    public UserClient(String serverUrl, String userAgent, String token) {
        this.client = new HttpClientHandler(serverUrl, token);
        this.headers = SNCClient.getHeaders(userAgent, token);
    }

    public UserResponse getUserInfo() {
        return JSONUtil.deSerialize(client.request(HttpMethod.GET, SNCAPI.USER_INFO, headers, null).getStream(),
                UserResponse.class);
    }

    /**
     * The profile picture for a view of width x height pixels; the caller closes the stream.
     */
    public InputStream downloadUserProfile(int width, int height) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_WIDTH, width);
        params.putParam(SNCAPI.KEYS.KEY_HEIGHT, height);
        return client.request(HttpMethod.GET, SNCAPI.USER_DOWNLOAD_PROFILE, headers, params).getStream();
    }

    public void uploadUserProfile(File file) {
        HttpParams params = new HttpParams();
        params.putFileParam(SNCAPI.KEYS.KEY_FILE_UPLOAD, file);
        client.postMultipartWithoutResponse(SNCAPI.USER_UPLOAD_PROFILE, headers, params);
    }
}
