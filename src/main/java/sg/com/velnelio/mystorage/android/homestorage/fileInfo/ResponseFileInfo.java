package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

/**
 * Result of one HTTP request of the home storage tasks: the status code, the body and, when the
 * request failed, the exception message.
 */
public class ResponseFileInfo {
    private int code;
    private String jsonString;
    private String exceptionMessage;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }
}
