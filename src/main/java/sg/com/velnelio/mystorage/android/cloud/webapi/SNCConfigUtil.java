package sg.com.velnelio.mystorage.android.cloud.webapi;

import sg.com.velnelio.mystorage.android.APIConstants;

/**
 * Configuration of the web API client.
 */
public class SNCConfigUtil {

    /**
     * The cloud server's address: the setting APIConstants.SERVERS_URL.
     */
    public static String getServerUrl() {
        return APIConstants.SERVERS_URL;
    }
}
