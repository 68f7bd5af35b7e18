package sg.com.velnelio.mystorage.android.cloud.manager;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCConfigUtil;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.ContactClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.DownloadClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.FileClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.LinkClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.ShareClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.UploadClient;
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

    public FileClient getFileClient() {
        return new FileClient(mServerUrl, mUserAgent, mToken);
    }

    public DownloadClient getDownloadClient() {
        return new DownloadClient(mServerUrl, mUserAgent, mToken);
    }

    public UploadClient getUploadClient() {
        return new UploadClient(mServerUrl, mUserAgent, mToken);
    }

    public ShareClient getShareClient() {
        return new ShareClient(mServerUrl, mUserAgent, mToken);
    }

    public LinkClient getLinkClient() {
        return new LinkClient(mServerUrl, mUserAgent, mToken);
    }

    public ContactClient getContactClient() {
        return new ContactClient(mServerUrl, mUserAgent, mToken);
    }

    public FileService getFileService() {
        return new FileService(getShareClient());
    }

    /**
     * The application's context, for the managers of the transfers and the cache.
     */
    Context getContext() {
        return mActivity.getApplicationContext();
    }
}
