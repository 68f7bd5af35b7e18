package sg.com.velnelio.mystorage.android.cloud.webapi.client;

import com.lannotro.storeshare.upgrade.http.HttpParams;

import java.io.InputStream;

import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SNCAPI;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpClientHandler;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpHeaders;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpMethod;

/**
 * The content of cloud files; the caller reads and closes the stream.
 */
public class DownloadClient {

    private HttpClientHandler client;

    private HttpHeaders headers;

    public DownloadClient(String serverUrl, String userAgent, String token) {
        this.client = new HttpClientHandler(serverUrl, token);
        this.headers = SNCClient.getHeaders(userAgent, token);
    }

    public InputStream downloadFile(long fileId) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_FILE_ID, fileId);
        return client.request(HttpMethod.GET, SNCAPI.FILE_DOWNLOAD, headers, params).getStream();
    }

    /**
     * A file of a public link (or inside a folder of it), by the link's code.
     */
    public InputStream anonyDownloadFile(String linkCode, long fileId) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_LINK_CODE, linkCode);
        params.putParam(SNCAPI.KEYS.KEY_FILE_ID, fileId);
        return client.request(HttpMethod.GET, SNCAPI.FILE_ANONY_DOWNLOAD, headers, params).getStream();
    }
}
