package sg.com.velnelio.mystorage.android.cloud.webapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's account information (/2/user/info).
 */
public class UserResponse {

    /**
     * The account's e-mail or phone number.
     */
    @SerializedName("identifier")
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }
}
