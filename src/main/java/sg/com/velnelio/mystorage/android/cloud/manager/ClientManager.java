package sg.com.velnelio.mystorage.android.cloud.manager;

import android.app.Activity;
import android.preference.PreferenceManager;

import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCConfigUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.UserClient;

/**
 * Holds the web API clients of the signed-in account (token and name from the preferences).
 */
public class ClientManager {

    private static ClientManager sInstance;

    private Activity mActivity;
    private String mServerUrl;
    private String mUserAgent;
    private String mToken;
    private String mAccountName;

    private WebSSOClient mWebSSOClient;
    private UserClient mUserClient;

    private ClientManager(Activity activity) {
        load(activity);
    }

    /**
     * Makes the manager for the account saved in the preferences; a null activity leaves it as it is.
     */
    public static synchronized void init(Activity activity) {
        if (activity != null) {
            sInstance = new ClientManager(activity);
        }
    }

    /**
     * @return the manager, or null before init.
     */
    public static synchronized ClientManager getInstance() {
        return sInstance;
    }

    private void load(Activity activity) {
        AES256SharedPreferences prefs = new AES256SharedPreferences(
                PreferenceManager.getDefaultSharedPreferences(activity));
        mActivity = activity;
        mServerUrl = SNCConfigUtil.getServerUrl();
        mUserAgent = Utils.getUserAgent();
        mToken = prefs.getString("user_token", null);
        mAccountName = prefs.getString("user_name", null);
    }

    /**
     * Drops the clients and reads the account again, so that the next ones use the current token.
     */
    public synchronized void clear(Activity activity) {
        load(activity != null ? activity : mActivity);
        mWebSSOClient = null;
        mUserClient = null;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public synchronized WebSSOClient getWebSSOClient() {
        if (mWebSSOClient == null) {
            mWebSSOClient = new WebSSOClient(mServerUrl, mUserAgent);
        }
        return mWebSSOClient;
    }

    public synchronized UserClient getUserClient() {
        if (mUserClient == null) {
            mUserClient = SNCClient.getUserClient(mServerUrl, mUserAgent, mToken);
        }
        return mUserClient;
    }
}
