package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.Expose;

/**
 * The answer of a pre-upload or an upload: the file made, or with exist 0 (pre-upload only) nothing yet, the content
 * has to be sent.
 */
public class UploadFileResponse extends FileResponse {

    @Expose
    private int exist;

    public boolean isExist() {
        return exist == 1;
    }
}
