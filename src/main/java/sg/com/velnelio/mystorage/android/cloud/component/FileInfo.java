package sg.com.velnelio.mystorage.android.cloud.component;

import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/**
 * A cloud file together with the local path it is downloaded to.
 */
public class FileInfo extends FileResponse {

    private String mTargetPath;

    public void setTargetPath(String targetPath) {
        mTargetPath = targetPath;
    }

    public String getTargetPath() {
        return mTargetPath;
    }
}
