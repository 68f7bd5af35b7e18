package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

/**
 * Status code of a request with the error code and message the server sent back.
 */
public class ErrorMessageFileInfo {
    private int code;
    private int errorCode;
    private String errorMessage;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
