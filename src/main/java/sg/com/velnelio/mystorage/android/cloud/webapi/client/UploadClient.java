package sg.com.velnelio.mystorage.android.cloud.webapi.client;

import com.lannotro.storeshare.upgrade.http.HttpParams;
import com.lannotro.storeshare.upgrade.http.StreamListener;

import java.io.File;

import sg.com.velnelio.mystorage.android.cloud.util.HashUtil;
import sg.com.velnelio.mystorage.android.cloud.util.JSONUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SNCAPI;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpClientHandler;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpHeaders;
import sg.com.velnelio.mystorage.android.cloud.webapi.http.HttpMethod;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.UploadFileResponse;

/**
 * Uploads local files: a pre-upload with the file's SHA-512, size and name first; when the server already holds that
 * content the file is made at once, else the content follows as a multipart upload.
 */
public class UploadClient {

    private HttpClientHandler client;

    private HttpHeaders headers;

    public UploadClient(String serverUrl, String userAgent, String token) {
        this.client = new HttpClientHandler(serverUrl, token);
        this.headers = SNCClient.getHeaders(userAgent, token);
    }

    /**
     * Uploads the file into the folder; the listener hears the bytes sent and may cancel.
     */
    public UploadFileResponse uploadFile(long parentFolderId, File file, boolean autoRename,
                                         StreamListener streamListener) {
        return upload(SNCAPI.CLOUD_FILE_PREUPLOAD, SNCAPI.CLOUD_FILE_UPLOAD, parentFolderId, file, autoRename,
                streamListener);
    }

    /**
     * Uploads a photo or video of the device into the cloud's gallery folder; one it already holds is not sent again.
     */
    public UploadFileResponse uploadGalleryFile(File file, StreamListener streamListener) {
        return upload(SNCAPI.FILE_GALLERY_PRE_UPLOAD, SNCAPI.FILE_GALLERY_UPLOAD, -1, file, true, streamListener);
    }

    private UploadFileResponse upload(String prePath, String path, long parentFolderId, File file, boolean autoRename,
                                      StreamListener streamListener) {
        HttpParams preParams = params(parentFolderId, file, autoRename);
        preParams.putParam(SNCAPI.KEYS.KEY_SIZE, file.length());
        preParams.putParam(SNCAPI.KEYS.KEY_FILE_HASH, HashUtil.sha512Encode(file));
        UploadFileResponse response = JSONUtil.deSerialize(
                client.request(HttpMethod.POST, prePath, headers, preParams).getStream(), UploadFileResponse.class);
        if (response.isExist()) {
            return response;
        }
        HttpParams params = params(parentFolderId, file, autoRename);
        params.putFileParam(SNCAPI.KEYS.KEY_FILE_UPLOAD, file);
        return JSONUtil.deSerialize(client.postMultipart(path, headers, params, streamListener).getStream(),
                UploadFileResponse.class);
    }

    private static HttpParams params(long parentFolderId, File file, boolean autoRename) {
        HttpParams params = new HttpParams();
        params.putParam(SNCAPI.KEYS.KEY_PARENT_FOLDER_ID, parentFolderId);
        params.putParam(SNCAPI.KEYS.KEY_NAME, file.getName());
        params.putParam(SNCAPI.KEYS.KEY_AUTO_RENAME, autoRename ? SNCAPI.VALUES.FLAG_TRUE : SNCAPI.VALUES.FLAG_FALSE);
        return params;
    }
}
