/*
 * Settings screen for the signed-in account: it loads the stored session values, fetches the user
 * record in the background and shows the account identifier next to the linked Twitter and
 * Facebook names. Each disconnect button signs out of its provider, rebuilds WebView cookies from
 * that provider's own cookie string, deletes a WebView cache database and clears the saved
 * provider entry. Tapping the account-switch row asks the server for associated accounts, lists
 * them as radio buttons, and on a pick posts a switch request. A successful switch tears down the
 * old session and services, stores the new token and name, and restarts MainActivity in a fresh
 * task. The static twitterEmail and facebookEmail fields are shared: the background task fills
 * them, the disconnect handlers check and blank them, and onPostExecute displays them.
 */
package sg.com.velnelio.mystorage.android.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.landatro.android.util.TextViewUtil;
import com.landatro.android.util.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brickred.socialauth.SocialAuthConfig;
import org.brickred.socialauth.SocialAuthManager;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.util.OAuthConfig;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.allfiles.PublicShareDialogFragment;
import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.L;
import sg.com.velnelio.mystorage.android.cloud.util.StringUtil;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.UserClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.UserResponse;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageUserInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonArrayReaders;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.service.HomeStorageAutoUploadService;
import sg.com.velnelio.mystorage.android.homestorage.service.HomeStorageGetDeviceInfoService;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpFormDataTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderPostResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;
import sg.com.velnelio.mystorage.android.notification.push.MQTTService;

public class SettingAccountActivity extends Activity
{
    public static final String DATA_BASE_PATH = "databases/webview.db";
    public static final String FACEBOOK_URL = "https://www.facebook.com";
    public static final String TWITTER_URL = "https://www.twitter.com";
    /**
     * Both queries select usernames from a password table whose host contains the provider name.
     */
    public static final String QUERY_FACEBOOK_ACCOUNT = "select username from password where host like '%facebook%'";
    public static final String QUERY_TWITTER_ACCOUNT = "select username from password where host like '%twitter%'";
    /**
     * Created lazily by signOuTwitter only when PublicShareDialogFragment holds no adapter;
     * loadConfig then gives it its configuration.
     */
    private SocialAuthManager socialAuthManager;
    /**
     * Provider configs that loadConfig copies into the SocialAuth config when the
     * oauth_consumer.properties asset cannot be opened.
     */
    private final Map<String, OAuthConfig> authMap = new HashMap<String, OAuthConfig>();
    /**
     * Static, so the value survives across instances; written by AccountInfoTask and
     * getTwitterEmail, blanked by onDisconnectTwitterClicked.
     */
    private static String twitterEmail;
    private static String facebookEmail;
    private TextView txtFacebookEmail;
    private TextView txtTwitterEmail;

    private final static String TAG = "SettingAccountActivity";
    private LinearLayout accountSwitchLayout;
    private LinearLayout mAccountSwitchLayout;

    private String mUserName;
    private String mUserToken;
    private String mUserAgent;
    private String mRgId;
    private String ssoToken;
    private String cpRequestId;
    private String otac;
    private String applicationId;

    /**
     * Both URLs are built once per instance from APIConstants.SERVERS_URL plus a fixed path; query
     * parameters are added per request.
     */
    private String mUrlToGetAssociationAccount = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL,
            "/2/msso/list/association/account");
    private String mUrlToSwitchAccount = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/msso/account/switch");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the Facebook SDK before any of its classes are used; getFacebookEmail and
        // the Facebook logout read AccessToken, Profile and LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.settings_account);

        // Creates the CookieSyncManager singleton; both disconnect handlers call
        // CookieSyncManager.getInstance(), which throws if no instance was created.
        CookieSyncManager.createInstance(this);

        // Views are looked up before init, which attaches a listener to accountSwitchLayout and
        // hides mAccountSwitchLayout; running init first would dereference null.
        accountSwitchLayout = (LinearLayout) findViewById(R.id.hs_account_switch_layout);
        txtFacebookEmail = (TextView)findViewById(R.id.txt_account_facebook_email);
        txtTwitterEmail =(TextView)findViewById(R.id.txt_account_twitter_email);
        mAccountSwitchLayout = (LinearLayout) findViewById(R.id.account_switch_layout);

        init();

        Log.i(TAG, "--------- url to get association account --------");
        Log.i(TAG, mUrlToGetAssociationAccount);
        Log.i(TAG, "switch account url: " + mUrlToSwitchAccount);
    }

    /**
     * Parses a "k1=v1; k2=v2" cookie header into a map. Null or empty input gives an empty map.
     * Pairs without a value are dropped, a repeated key keeps its last value, and everything after
     * the first "=" is kept as the value. Example: "a=1; b=2; c; d=x=y" gives {a=1, b=2,
     * d=x=y}.
     */
    public static Map<String, String> stringToMap(String cookieHeader) {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(cookieHeader)) {
            String[] pairs = cookieHeader.split(";");
            for (String keyvalue : pairs) {
                String[] keyAndValue = keyvalue.split("=", 2);
                if (keyAndValue != null && keyAndValue.length > 1) {
                    map.put(keyAndValue[0].trim(), keyAndValue[1].trim());
                }
            }
        }
        return map;
    }

    /**
     * Signs out of Twitter and clears the stored Twitter account.
     */
    public void onDisconnectTwitterClicked( View view) {
        // Prefers the adapter held statically by PublicShareDialogFragment; without one, falls
        // back to this class's own SocialAuthManager path.
        boolean isOK;
        if (PublicShareDialogFragment.mSocialAuthAdapter != null) {
            isOK = PublicShareDialogFragment.mSocialAuthAdapter.signOut(this, SocialAuthAdapter.Provider.TWITTER.toString());
        } else {
            isOK = signOuTwitter(this, SocialAuthAdapter.Provider.TWITTER.toString());
        }
        // On failure, a label still showing the nullAccount placeholder means nothing was linked,
        // so only the login tip is shown and the method stops; otherwise the error is logged and
        // the stored Twitter key is removed anyway before the cookie cleanup.
        if (!isOK) {
            if (this.getResources().getString(R.string.nullAccount).equals(TextViewUtil.getTextString(this, R.id.txt_account_twitter_email))) {
                String error = this.getResources().getString(R.string.loginTips);
                ToastUtil.show(this, error);
                return;
            } else {
                L.e(TAG + " " + this.getResources().getString(R.string.disconnectTwitterError));
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.remove(SocialAuthAdapter.Provider.TWITTER.toString() + " key");
            edit.commit();
        }
        // Clear all cookies, then put back the ones read for twitter.com
        String cookieStr = CookieManager.getInstance().getCookie("twitter.com");
        CookieManager.getInstance().removeAllCookie();

        try {
            // An interrupt during the 100 ms pause is only printed; the cleanup goes on.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Example: a cookie string "auth=abc; lang=en" becomes two setCookie calls, "auth=abc" and
        // "lang=en", both for twitter.com; a null string gives an empty map and no calls.
        Map<String, String> map = stringToMap(cookieStr);
        for(String key : map.keySet())
        {
            String val = map.get(key);
            CookieManager.getInstance().setCookie("twitter.com", key+"="+val);
        }

        // The parent of the cache dir is the app's data directory, so this targets
        // databases/webviewCache.db there; the delete result is ignored.
        File dataDir = getCacheDir().getParentFile();
        File dbPath = new File(dataDir, "databases");
        File crashFile = new File(dbPath, "webviewCache.db");
        if (crashFile.exists())
        {
            crashFile.delete();
        }

        // The static name, filled by AccountInfoTask, gates the clearing: only when
        // StringUtil.isValid accepts it is the "twitter" entry of curSocial reset; otherwise only
        // the login tip is shown.
        if (StringUtil.isValid(twitterEmail))
        {
            SharedPreferences pref = this.getSharedPreferences("curSocial", 0);
            SharedPreferences.Editor spe = pref.edit();
            spe.putString("twitter", null);
            spe.commit();
            twitterEmail = "";

            // After clearing, the label text still decides the message: the placeholder gives the
            // login tip, any other text gives the success toast and resets the label to the
            // placeholder.
            if (this.getResources().getString(R.string.nullAccount).equals(TextViewUtil.getTextString(this, R.id.txt_account_twitter_email)))
            {
                String error = this.getResources().getString(R.string.loginTips);
                ToastUtil.show(this, error);
            } else
            {
                ToastUtil.show(this, getResources().getString(R.string.disconnectTwitter));
                txtTwitterEmail.setText(this.getResources().getString(R.string.nullAccount));
            }
        }else
        {
            String error = this.getResources().getString(R.string.loginTips);
            ToastUtil.show(this, error);
        }

        // Flushes the cookie removals and re-added cookies; relies on createInstance having run in
        // onCreate.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Returns true only when providerName is non-null, the manager lists it among connected
     * providers and disconnectProvider does not throw; only then is the "<provider> key" default
     * preference removed. All cookies are removed first, whatever the outcome, including a null
     * provider.
     */
    public boolean signOuTwitter(Context ctx, String providerName)
    {
        L.i("SettingAccountActivity signOuTwitter");

        boolean result;

        Context appContext = ctx.getApplicationContext();

        CookieSyncManager.createInstance(appContext);
        CookieManager.getInstance().removeAllCookie();

        if (providerName != null) {

            // A config load failure is only logged; the new manager is used either way.
            if (socialAuthManager == null) {
                socialAuthManager = new SocialAuthManager();
                try {
                    loadConfig(ctx);
                    Log.d("SocialAuthAdapter", "loadConfig(ctx)");
                } catch (Exception e) {
                    Log.d("SocialAuthAdapter", "Could not load configuration");

                }
            }
            try {
                @SuppressWarnings("unchecked")
                List<String> providersIds = socialAuthManager
                        .getConnectedProvidersIds();
                // A null list, or a list without this provider, returns false and leaves
                // preferences untouched.
                if (providersIds != null && providersIds.contains(providerName)) {
                    socialAuthManager.disconnectProvider(providerName);
                    Log.i("SocialAuthAdapter", ">> sign out " + providersIds.toString());

                } else {
                    Log.e("SocialAuthAdapter", ">> Sign out error, providersIds IS NULL");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("SocialAuthAdapter", ">> Sign out error");
                return false;
            }

            result = true;
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.remove(providerName + " key");
            edit.commit();

            Log.d("SocialAuthAdapter", "Disconnecting Provider");
        } else {
            result = false;
            Log.d("SocialAuthAdapter", "The provider name should be same");
        }

        return result;
    }

    /**
     * Prefers the oauth_consumer.properties asset; if opening it throws, prop stays null, isExist
     * stays false and the config is built from authMap entries instead. The stream is closed in
     * finally even when load throws, and that exception goes on to the caller.
     */
    private void loadConfig(Context ctx) throws Exception
    {
        L.i("Twitter  loadConfig");
        boolean isExist = false;
        SocialAuthConfig oauthConfig = new SocialAuthConfig();
        AssetManager assetManager = ctx.getResources().getAssets();
        InputStream prop = null;
        try {

            prop = assetManager.open("oauth_consumer.properties");
            isExist = true;

        } catch (Exception e) {
            Log.d("SocialAuthAdapter", "oauth_consumer.properties not found");
        }
        if (isExist) {
            try {
                oauthConfig.load(prop);
            } finally {
                prop.close();
            }
            socialAuthManager.setSocialAuthConfig(oauthConfig);
        } else {
            for (String providerName : authMap.keySet()) {
                oauthConfig.addProviderConfig(providerName,
                        authMap.get(providerName));
            }
            socialAuthManager.setSocialAuthConfig(oauthConfig);
        }
    }

    /**
     * Reads the "twitter" entry of the curSocial preferences (mode 0) and stores it in the static
     * field as a side effect; returns null when the entry is unset or reading throws.
     */
    public String getTwitterEmail()
    {
        try
        {
            SharedPreferences pref = this.getSharedPreferences("curSocial", 0);

            twitterEmail = pref.getString("twitter", null);
            System.out.println("getTwitterEmail=="+ twitterEmail);
            return twitterEmail;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the Facebook profile's display name, not an address, and only when a current access
     * token and a cached profile both exist; otherwise null.
     */
    public String getFacebookEmail()
    {
        Log.d("Profile", "getFacebookEmail");
        boolean isLogin = AccessToken.getCurrentAccessToken()!=null;

        Profile profile = Profile.getCurrentProfile();
        if (isLogin && profile != null)
        {
            String acctName = profile.getName();
            Log.d("Profile", acctName);
            return acctName;
        }

        return null;
    }

    public void onFacebookDisconnectedClicked(View view) {
        Log.d("onFacebookDisconnected", "1");
        // Logs out of the Facebook session first and without checking a result, unlike the Twitter
        // handler, which branches on the sign-out outcome.
        LoginManager.getInstance().logOut();
        // Clear all cookies, then put back the ones read for facebook.com
        String cookieStr = CookieManager.getInstance().getCookie("facebook.com");
        CookieManager.getInstance().removeAllCookie();

        // Parsed before the pause here, after it in the Twitter handler; the result is the same
        // since cookieStr was read before the cookies were removed.
        Map<String, String> map = stringToMap(cookieStr);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for(String key : map.keySet())
        {
            String val = map.get(key);
            CookieManager.getInstance().setCookie("facebook.com", key+"="+val);
            Log.d("onFacebookDisconnected", key+"="+val);
        }

        File dataDir = getCacheDir().getParentFile();
        File dbPath = new File(dataDir, "databases");
        File crashFile = new File(dbPath, "webviewCache.db");
        if (crashFile.exists())
        {
            crashFile.delete();
            Log.d("onFacebookDisconnected", "crashFile.delete");
        }

        // Same gating as the Twitter handler, on the static facebookEmail and the "facebook" entry
        // of curSocial.
        if (StringUtil.isValid(facebookEmail))
        {
            SharedPreferences pref = this.getSharedPreferences("curSocial", 0);
            SharedPreferences.Editor spe = pref.edit();
            spe.putString("facebook", null);
            spe.commit();

            facebookEmail = "";
            // The label text is compared with the placeholder to choose between the login tip and
            // the success toast plus label reset.
            String account = TextViewUtil.getText(this, R.id.txt_account_facebook_email).toString();
            if (account.equals(this.getResources().getString(
                    R.string.nullAccount)))
            {
                String error = this.getResources().getString(
                        R.string.loginTips);
                ToastUtil.show(this, error);
            } else
            {
                ToastUtil.show(this, getResources().getString(R.string.disconnectFacebook));
                txtFacebookEmail.setText(this.getResources().getString(R.string.nullAccount));
            }
        }else
        {
            String error = this.getResources().getString(R.string.loginTips);
            ToastUtil.show(this, error);
        }

        CookieSyncManager.getInstance().sync();
    }

    /**
     * Most values go through the AES256SharedPreferences wrapper, while rg_id is read from the raw
     * preferences. Name, token and sso_token default to "", the others to null. These fields feed
     * the URLs and request headers of both server tasks, so this runs first in init.
     */
    private void getUserInfo()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        AES256SharedPreferences aes256SharedPreferences = new AES256SharedPreferences(prefs);

        mUserName = aes256SharedPreferences.getString("user_name", "");
        mUserToken = aes256SharedPreferences.getString("user_token", "");
        mUserAgent = aes256SharedPreferences.getString("user_agent", null);
        mRgId = prefs.getString("rg_id", null);

        ssoToken = aes256SharedPreferences.getString("sso_token", "");
        cpRequestId = aes256SharedPreferences.getString("cpRequestId", null);
        otac = aes256SharedPreferences.getString("otac", otac);
        applicationId = aes256SharedPreferences.getString("applicationId", null);
    }

    public void init()
    {
        getUserInfo();

        ((TextView) findViewById(R.id.title)).setText(R.string.myAccount);
        ((TextView) findViewById(R.id.title)).setText(mUserName);
        // Back finishes the activity with no enter animation and hs_out_from_left as the exit
        // animation.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                SettingAccountActivity.this.finish();
                SettingAccountActivity.this.overridePendingTransition(0,R.anim.hs_out_from_left);
            }
        });
        findViewById(R.id.dropdown).setVisibility(View.INVISIBLE);
        // Only the hs_account_switch_layout row opens the account list; mAccountSwitchLayout is a
        // separate view and is hidden.
        accountSwitchLayout.setOnClickListener(clickListener);
        mAccountSwitchLayout.setVisibility(View.GONE);

        findViewById(R.id.btn_logout_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebookDisconnectedClicked(v);
            }
        });

        findViewById(R.id.btn_logout_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisconnectTwitterClicked(v);
            }
        });

        // Started last, after the views it writes to are found and wired.
        new AccountInfoTask().execute();
    }

    /**
     * A field initializer runs during construction, before onCreate, so this listener already
     * exists when init attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.hs_account_switch_layout)
            {
                showAllAccountsDialog(SettingAccountActivity.this);
            }
        }
    };

    /**
     * Fetches the user record and both social names, then shows them. A non-cancelable spinner
     * covers the screen from onPreExecute until onPostExecute dismisses it, which also happens on
     * a null result.
     */
    private class AccountInfoTask extends AsyncTask<Void, Void, UserResponse> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(SettingAccountActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(UserResponse userResponse) {
            super.onPostExecute(userResponse);

            progressDialog.dismiss();

            // A null response, from no network, no ClientManager or an exception in getUserInfo,
            // skips every label, including social names already read.
            if (userResponse == null)
            {
                return;
            }
            // A null name leaves the layout's text; an empty string, as set by a disconnect,
            // blanks the label.
            if (twitterEmail != null) {
                txtTwitterEmail.setText(twitterEmail);
                Log.i(TAG, "======= Twitter Email ----> " + twitterEmail);
            }
            if (facebookEmail != null) {
                txtFacebookEmail.setText(facebookEmail);
            }
            // The identifier fills the email label only when it is non-empty.
            String email = userResponse.getIdentifier();
            Log.i(TAG, "========= Identifier ----> " + email);
            if (!TextUtils.isEmpty(email)) {
                setTextViewContent(R.id.txt_account_email, email);
            }
        }

        @Override
        protected UserResponse doInBackground(Void... args) {
            UserResponse response = null;

            int netType = Utils.detectNetwork(SettingAccountActivity.this);
            // -1 means no network is available
            if (netType == -1) {
                ToastUtil.postShow(SettingAccountActivity.this, R.string.net_unavailable_2);
                return null;
            }

            ClientManager clientManager = ClientManager.getInstance();
            // Without a ClientManager the screen is closed and null returned; onPostExecute still
            // dismisses the spinner.
            if (clientManager == null) {
                SettingAccountActivity.this.finish();
                return null;
            }
            UserClient userClient = clientManager.getUserClient();

            // One try covers all three reads: if getUserInfo throws, the names are not refreshed;
            // if a name read throws after it, the user response is still returned.
            try {
                response = userClient.getUserInfo();
                twitterEmail = getTwitterEmail();
                facebookEmail = getFacebookEmail();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }
    }

    /**
     * Returns whether a view with resId was found; the found view is cast to TextView without a
     * type check.
     */
    private boolean setTextViewContent(int resId, String text)
    {
        View view = findViewById(resId);

        if (view != null) {
            ((TextView) view).setText(text);
            return true;
        }
        return false;
    }

    /**
     * Requests the accounts associated with the current session and opens the chooser for a
     * non-empty list. The query parameters go into a local copy, so the log line below prints the
     * base URL without them.
     */
    private void showAllAccountsDialog(final Activity context)
    {
        String url = mUrlToGetAssociationAccount;
        url = HomeStorageUtils.appendUrl(url, "sso_token", ssoToken,
                "cp_request_id", cpRequestId, "otac", otac);

        Log.i(TAG, "==== List All Association Accounts ====");
        Log.i(TAG, mUrlToGetAssociationAccount);

        HomeStorageHttpFormDataTask listAssociationAccountsTask = new HomeStorageHttpFormDataTask(context, url, mUserToken,
                mUserAgent, mRgId, ssoToken, cpRequestId, otac)
        {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo)
            {
                // Outcome by case: a null response gives a generic toast; 200 with a non-empty
                // parsed list opens the chooser; 200 with an empty list or null body gives its own
                // toast; 404 gives a fixed message; any other code shows the server's error
                // message only when a body exists, and nothing otherwise.
                if (responseFileInfo != null)
                {
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();

                    Log.i(TAG, "==== List All Association Accounts Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);

                    if (code == HttpURLConnection.HTTP_OK)
                    {
                        Log.i(TAG, "List All Association Accounts successfully!");
                        if (jsonString != null)
                        {
                            // parse jsonString
                            HomeStorageJsonArrayReaders jsonArrayReader = new HomeStorageJsonArrayReaders(jsonString);
                            List<HomeStorageUserInfo> infoList = jsonArrayReader.getHomeStorageUserInfos();
                            if (infoList != null && infoList.size() > 0)
                            {
                                doChooseAccountToSwitchDialog(context, infoList);
                            } else
                            {
                                Toast.makeText(context, getResources().getString(R.string.hs_association_account_empty), Toast.LENGTH_SHORT).show();
                            }
                        } else
                        {
                            Toast.makeText(context, getResources().getString(R.string.hs_http_response_message_null), Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == HttpURLConnection.HTTP_NOT_FOUND)
                    {
                        String message = getResources().getString(R.string.hs_http_error_message_404);

                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();

                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: " + HttpURLConnection.HTTP_NOT_FOUND);
                        Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                    } else
                    {
                        if (jsonString != null) {
                            // parse jsonString
                            HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
                            int errorCode = jsonReaders.getErrorCode();
                            String errorMessage = jsonReaders.getErrorMessage();

                            Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();

                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }
                } else
                {
                    Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                }
            }
        };
        listAssociationAccountsTask.execute();
    }

    /**
     * Builds one radio button per account in list order; three accounts give three buttons in a
     * vertical group. Tapping one dismisses the dialog and switches to that account's user id. The
     * buttons are added after create, and they still appear because they go into itemView, the
     * view already set on the builder.
     */
    private void doChooseAccountToSwitchDialog(final Activity context, final List<HomeStorageUserInfo> userInfoList)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View itemView = inflater.inflate(R.layout.hs_dialog_choose_renderer, null);

        RadioGroup radioGroup = (RadioGroup) itemView.findViewById(R.id.choose_renderer_radio_group);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        builder.setTitle(getResources().getString(R.string.hs_choose_account_to_switch));
        builder.setView(itemView);
        final AlertDialog dialog = builder.create();
        if (userInfoList.size() != 0)
        {
            RadioButton[] radioButtons = new RadioButton[userInfoList.size()];
            for (int i = 0; i < userInfoList.size(); i++)
            {
                // Held as a final local per iteration so each listener switches to its own
                // account.
                final HomeStorageUserInfo userInfo = userInfoList.get(i);
                radioButtons[i] = new RadioButton(context);
                radioButtons[i].setText(userInfo.getUserName());
                radioButtons[i].setTextColor(context.getResources().getColor(R.color.hs_white));
                radioButtons[i].setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        doSwitchAccountTask(context, userInfo.getUserId());
                    }
                });
                radioGroup.addView(radioButtons[i]);
            }
        }
        dialog.show();
    }

    /**
     * Posts a switch to userId, with the session's sso values in the query and the token, agent
     * and rg id passed to the task; the error cases are handled as in showAllAccountsDialog.
     */
    private void doSwitchAccountTask(final Activity context, long userId)
    {
        String url = mUrlToSwitchAccount;
        url = HomeStorageUtils.appendUrl(url, "login_user_id", String.valueOf(userId),
                "sso_token", ssoToken, "cp_request_id", cpRequestId,
                "otac", otac);

        HomeStorageHttpHeaderPostResponseTask switchAccountTask = new HomeStorageHttpHeaderPostResponseTask(context, url,
                mUserToken, mUserAgent, mRgId) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo)
            {
                if (responseFileInfo != null)
                {
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();

                    Log.i(TAG, "==== Switch Account Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString received: " + (jsonString != null));

                    if (code == HttpURLConnection.HTTP_OK)
                    {
                        Log.i(TAG, "Switch Account successfully!");
                        if (jsonString != null)
                        {
                            // parse jsonString
                            HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
                            String token = jsonReaders.getToken();
                            String userName = jsonReaders.getUserName();
                            String userType = jsonReaders.getUserType();

                            // Both token and user name are required; otherwise only an error is
                            // logged and the screen stays as it is.
                            if (token != null && userName != null)
                            {
                                // switchAccount must run before the new values are written: it
                                // reads the old token for the sign-out and then wipes the session
                                // keys, which would erase the new ones if they were written first.
                                switchAccount(context);
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                                SharedPreferences.Editor editor = prefs.edit();
                                AES256SharedPreferences.AES256Editor aes256Editor = new AES256SharedPreferences.AES256Editor(editor);

                                editor.commit();

                                aes256Editor.putString("user_token", token);
                                aes256Editor.putString("user_name", userName);
                                aes256Editor.putString("user_type", userType);
                                aes256Editor.apply();

                                // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a
                                // fresh task, dropping this activity and everything below it;
                                // finish is still called on this one.
                                Intent i = new Intent(SettingAccountActivity.this,MainActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                SettingAccountActivity.this.finish();

                            } else
                            {
                                Log.e(TAG, "Failed to Get Token of New Account");
                            }

                        } else
                        {
                            Toast.makeText(context, getResources().getString(R.string.hs_http_response_message_null), Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == HttpURLConnection.HTTP_NOT_FOUND)
                    {
                        String message = getResources().getString(R.string.hs_http_error_message_404);

                        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();

                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: " + HttpURLConnection.HTTP_NOT_FOUND);
                        Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                    } else
                    {
                        if (jsonString != null)
                        {
                            // parse jsonString
                            HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(jsonString);
                            int errorCode = jsonReaders.getErrorCode();
                            String errorMessage = jsonReaders.getErrorMessage();

                            Toast.makeText(context, "" + errorMessage, Toast.LENGTH_SHORT).show();

                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }
                } else
                {
                    Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                }
            }
        };

        switchAccountTask.execute();
    }

    /**
     * Ends the current session: it sends a sign-out with the stored token and agent, stops each of
     * the three background services only if it is running, drops the session and device keys from
     * the default preferences, and passes the cache directory to HomeStorageUtils.deleteFile.
     */
    private void switchAccount(Activity context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AES256SharedPreferences aes256SharedPreferences = new AES256SharedPreferences(prefs);

        String accessToken = aes256SharedPreferences.getString("user_token", "");
        String userAgent = aes256SharedPreferences.getString("user_agent", null);

        HomeStorageUtils.doSignOutTask(context, accessToken, userAgent);

        if (HomeStorageUtils.getDeviceInfoServiceIsRunning(context)) {
            Log.i("Log out", "==== Stop GetDeviceInfoService ====");
            context.stopService(new Intent(context, HomeStorageGetDeviceInfoService.class));
        }
        if (HomeStorageUtils.serviceIsRunning(context)) {
            Log.i("Log out", "==== Stop MQTTService ====");
            context.stopService(new Intent(context, MQTTService.class));
        }
        if (HomeStorageUtils.autoUploadServiceIsRunning(context)) {
            Log.i("Log out", "==== Stop AutoUploadService ====");
            context.stopService(new Intent(context, HomeStorageAutoUploadService.class));
        }

        SharedPreferences.Editor editor = prefs.edit();
        AES256SharedPreferences.AES256Editor aes256Editor = new AES256SharedPreferences.AES256Editor(editor);
        // user_token is set to "" rather than removed, the other listed keys are removed, and
        // commit writes them synchronously before the wrapper editor's clear and apply run.
        editor.putString("user_token", "").remove("user_password").remove("user_name")
                .remove("rg_id").remove("dms_url").remove("file_server")
                .remove("switch_status_on").remove("auto_upload_complete").remove("device_token")
                .remove("user_type").remove("expired").remove("ordered").commit();
        aes256Editor.clear();
        aes256Editor.apply();

        HomeStorageUtils.deleteFile(context.getCacheDir());
    }

}
