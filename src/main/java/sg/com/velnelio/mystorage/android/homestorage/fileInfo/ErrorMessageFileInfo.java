package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

/**
 * Status code of a request with the error code and message the server sent back.
 */
public class ErrorMessageFileInfo {
    private int code;
    private int errorCode;
    private String errorMessage;

    public void setCode(int code) {
        this.code = code;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
