/*
 * Runs a single sign-on login page inside a WebView and turns its outcome into stored credentials
 * before opening MainActivity. onCreate takes the login URL from the launching intent, derives the
 * login and success page paths from it, and loads the page. Each page start is checked against the
 * success path; a match runs GetApplicationTokenTask, which exchanges the URL's accessToken
 * parameter for an application token. The token callback saves user type, token, agent and name,
 * then initRG fetches the home storage device info, stores it in default preferences, and in every
 * branch opens MainActivity and finishes. Separately, onResume requests the runtime permissions,
 * and isRequireCheck stops a denied request from being asked again straight away.
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.APIConstants;
import com.lannotro.storeshare.upgrade.UpdateCheckTask;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.WebSSOClient;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.L;
import sg.com.velnelio.mystorage.android.cloud.util.MyWebViewClient;
import sg.com.velnelio.mystorage.android.cloud.util.PermissionsChecker;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderWithoutRgIdGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class LoginSSOActivity extends Activity {
    private static final String TAG = "LoginSSOActivity";
    public final static int REQUEST_CODE = 0;
    /**
     * Result codes passed to setResult: GRANTED once every permission is held, DENIED when the
     * user picks quit in the missing-permission dialog.
     */
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    /**
     * Checked only on API 23 and above, where PermissionsChecker reports whether any of these is
     * still missing.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * onRequestPermissionsResult compares against this code; a result with any other code is
     * handled as a denial.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String PACKAGE_URL_SCHEME = "package:";
    WebView webView;
    ProgressDialog dialog;
    /**
     * Both paths are defaults; onCreate replaces them with paths derived from the intent's login
     * URL.
     */
    String ssoURL = "/ssobrt/login.jsp";
    String ssoSuccessURL = "/ssobrt/response.jsp";
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Set to false after a denied request, so the next onResume, which follows the system
     * permission dialog closing, skips the check once and sets it back to true; the check then
     * runs again on the following resume.
     */
    private boolean isRequireCheck;
    /**
     * Held so a later resume or a grant can dismiss a dialog that is still showing.
     */
    private MaterialDialog materialDialog = null;
    /**
     * Written by the token callback and by MyJavaScriptInterface, and read again when initRG
     * stores the credentials.
     */
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionsChecker = new PermissionsChecker(LoginSSOActivity.this);
        isRequireCheck = true;

        // The WebView is built in code and becomes the whole content view.
        webView = new WebView(this);
        webView.setWebChromeClient(new WebChromeClient());

        // No cache and no saved form data, so pages and typed values are not kept by the WebView;
        // JavaScript stays on for the login page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSaveFormData(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Page events drive the whole login flow: a finished page dismisses any showing progress
        // dialog, and a started page may trigger the token exchange.
        webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("LoginSSOActivity ", "onPageStarted" + Uri.parse(url).getPath());
                webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementById('username').value);");
                try {
                    URL _url = new URL(url);
                    String path = _url.getPath();
                    if (path.startsWith(ssoSuccessURL)) {
                        // The full URL is passed so doInBackground can read accessToken from its
                        // query string.
                        new GetApplicationTokenTask(LoginSSOActivity.this) {
                            @Override
                            protected void onPostExecute(String data) {
                                // A null or empty result (no client, or a failed exchange) ends
                                // the flow here; nothing is stored and the user stays on the
                                // current page.
                                if (TextUtils.isEmpty(data)) {
                                    return;
                                }
                                try {
                                    Log.i(TAG, "==== Validate Access Token And Get StoreShare Token ====");
                                    JSONObject jsonObject = new JSONObject(data);
                                    // getString throws JSONException when a key is missing, so a
                                    // reply lacking user_type, token or user_name stores nothing
                                    // and never reaches initRG.
                                    String userType = jsonObject.getString("user_type");
                                    String userToken = jsonObject.getString("token");
                                    String userAgent = HomeStorageUtils.getUserAgent();
                                    userName = jsonObject.getString("user_name");
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginSSOActivity.this);
                                    SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                                    preferencesEditor.apply();
                                    // The values go through the AES256Editor wrapper around the
                                    // default preferences editor rather than straight into it.
                                    AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(preferencesEditor);
                                    editor.putString("user_type", userType);
                                    editor.putString("user_agent", userAgent);
                                    editor.putString("user_token", userToken);
                                    editor.putString("user_name", userName);
                                    editor.apply();
                                    // The home storage device's settings come next: initRG stores
                                    // them and then opens MainActivity. Its finish() keeps Back
                                    // from returning to the SSO page.
                                    initRG(userToken);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.execute(url);
                    } else if (path.startsWith(ssoURL)) {

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            // Any certificate error cancels the load, so a page with a certificate problem is
            // never shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        // Plugins, file access and content access are all off, leaving the WebView to network
        // pages only.
        webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowContentAccess(false);

        // The caller must put the login URL in the "web_sso_login_url" extra.
        String url = this.getIntent().getStringExtra("web_sso_login_url");
        Log.i(TAG, "url: " + url);

        URL _url = null;
        try {
            _url = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ssoURL = _url.getPath();
        // The success page sits in the same directory as the login page
        int index = ssoURL.lastIndexOf(File.separator);
        // For the default path "/ssobrt/login.jsp" the last separator is at index 7, giving
        // "/ssobrt" + "/response.jsp" = "/ssobrt/response.jsp".
        if (index >= 0 && index < ssoURL.length()) {
            ssoSuccessURL = ssoURL.substring(0, index) + "/response.jsp";
        }

        L.i("LoginSSOActivity ssoURL " + ssoURL);
        L.i("LoginSSOActivity ssoSuccessURL " + ssoSuccessURL);

        webView.loadUrl(url);
        setContentView(webView);

        // An update check starts in the background each time the activity is created.
        new UpdateCheckTask(LoginSSOActivity.this, false).execute();
    }

    /**
     * processHTML stores whatever username string it receives in userName, the same field the
     * token callback later overwrites from the server reply.
     */
    private class MyJavaScriptInterface {
        public void processHTML(String username) {
            Log.d("LoginSSOActivity ", "processHTML" + username);
            userName = username;
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; the activity it needs is passed
     * in explicitly, and callers override onPostExecute to handle the token.
     */
    public static class GetApplicationTokenTask extends AsyncTask<String, Void, String> {
        private Activity mActivity;

        public GetApplicationTokenTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        protected String doInBackground(String... params) {
            // ClientManager is initialised on every run before getInstance; a null manager or a
            // null SSO client ends the task with a null result.
            ClientManager.init(mActivity);
            ClientManager clientManager = ClientManager.getInstance();
            if (clientManager == null) {
                return null;
            }
            WebSSOClient ssoClient = clientManager.getWebSSOClient();
            if (ssoClient == null) {
                return null;
            }
            try {
                // accessToken stays "" when the URL has no '?'; with
                // "…/response.jsp?accessToken=abc&x=1" the text after '?' is
                // "accessToken=abc&x=1", and the value mapped to accessToken is used, which is
                // null if that key is absent.
                String accessToken = "";

                int index = params[0].indexOf('?');
                if (index > 0) {
                    Map<String, ?> map = Utils.urlToMap(params[0].substring(index + 1));
                    accessToken = (String) map.get("accessToken");
                    Log.i(TAG, "==== Access Token ====");
                }

                // Any exception during parsing or the exchange is logged and turned into a null
                // result.
                return ssoClient.getApplicationToken(mActivity, accessToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Fetches the device info from the "/2/rg/info" endpoint using the user token, saves what the
     * response allows, and always moves on to MainActivity.
     */
    public void initRG(final String userToken) {
        String url = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/rg/info");
        Log.i(TAG, "==== Get RG Info ====");
        Log.i(TAG, "Url: " + url);
        new HomeStorageHttpHeaderWithoutRgIdGetResponseTask(LoginSSOActivity.this, url, userToken, HomeStorageUtils.getUserAgent()) {
            @Override
            protected void onPostExecute(ResponseFileInfo result) {
                if (result != null) {
                    int code = result.getCode();
                    String jsonString = result.getJsonString();
                    Log.i(TAG, "==== Get RG Info Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);
                    String userAgent = HomeStorageUtils.getUserAgent();
                    // Only a 200 response with a body yields device data: its id, owner, server
                    // URLs and the ordered and expired values go into plain preferences, while the
                    // token, agent and name go through the AES256 wrapper.
                    if (code == 200) {
                        Log.i(TAG, "Get RG Info successfully!");
                        if (jsonString != null) {
                            HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(
                                    jsonString);
                            String rgId = homeStorageJsonReaders.getRgId();
                            long ownerId = homeStorageJsonReaders.getOwnerId();
                            String dmsUrl = homeStorageJsonReaders.getDmsUrl();
                            String fileServerUrl = homeStorageJsonReaders.getFileServerUrl();
                            String diskServerUrl = homeStorageJsonReaders.getDiskServerUrl();
                            int ordered = homeStorageJsonReaders.getOrdered();
                            int expired = homeStorageJsonReaders.getExpired();

                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginSSOActivity.this);
                            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                            AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(preferencesEditor);
                            editor.putString("user_token", userToken);
                            editor.putString("user_agent", userAgent);
                            editor.putString("user_name", userName);
                            preferencesEditor.putString("rg_id", rgId);
                            preferencesEditor.putLong("owner_id", ownerId);
                            preferencesEditor.putString("dms_url", dmsUrl);
                            preferencesEditor.putString("file_server", fileServerUrl);
                            preferencesEditor.putString("disk_server", diskServerUrl);
                            preferencesEditor.putInt("ordered", ordered);
                            preferencesEditor.putInt("expired", expired);
                            preferencesEditor.commit();
                            editor.apply();
                            Log.i(TAG, "User Agent: " + userAgent);
                            Log.i(TAG, "User Name: " + userName);
                            Log.i(TAG, "RG ID: " + rgId);
                            Log.i(TAG, "Owner ID: " + ownerId);
                            Log.i(TAG, "DMS Url: " + dmsUrl);
                            Log.i(TAG, "File Server: " + fileServerUrl);
                            Log.i(TAG, "Disk Server: " + diskServerUrl);
                            Log.i(TAG, "Ordered: " + ordered);
                            Log.i(TAG, "Expired: " + expired);
                        } else {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginSSOActivity.this);
                            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                            AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(preferencesEditor);
                            editor.putString("user_token", userToken);
                            editor.putString("user_agent", userAgent);
                            editor.putString("user_name", userName);
                            preferencesEditor.commit();
                            editor.apply();
                        }
                    } else if (code == 404) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginSSOActivity.this);
                        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                        AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(preferencesEditor);
                        editor.putString("user_token", userToken);
                        editor.putString("user_agent", userAgent);
                        editor.putString("user_name", userName);
                        preferencesEditor.commit();
                        editor.apply();

                        String message = getResources().getString(R.string.hs_http_error_message_404);
                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: 404");
                        Log.e(TAG, "Message: " + message);
                    } else {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginSSOActivity.this);
                        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
                        AES256SharedPreferences.AES256Editor editor = new AES256SharedPreferences.AES256Editor(preferencesEditor);
                        editor.putString("user_token", userToken);
                        editor.putString("user_agent", userAgent);
                        editor.putString("user_name", userName);
                        preferencesEditor.commit();
                        editor.apply();

                        if (jsonString != null) {
                            HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(
                                    jsonString);
                            int errorCode = homeStorageJsonReaders.getErrorCode();
                            String errorMessage = homeStorageJsonReaders.getErrorMessage();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }
                } else {
                    Log.e(TAG, "==== Init RG Exception ====");
                    Log.e(TAG, "Response is null");
                }

                // Reached from every branch, so the login screen is left even when the device info
                // could not be read.
                Intent intent = new Intent(LoginSSOActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i("onResume");
        // A missing permission on API 23 and above closes any old dialog and asks again; older
        // versions, or a full set, go straight to the granted path.
        if (isRequireCheck) {
            L.i("isRequireCheck " + isRequireCheck);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                if (null != materialDialog && materialDialog.isShowing()) {
                    materialDialog.dismiss();
                }
                requestPermissions(PERMISSIONS);
            } else {
                allPermissionsGranted();
            }
        } else {
            L.i("isRequireCheck " + isRequireCheck);
            // This resume followed a denied request, so the check is skipped once and rearmed for
            // the next resume.
            isRequireCheck = true;
        }
    }

    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * Records the granted result for the caller and closes the missing-permission dialog if it is
     * still up.
     */
    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);

        if (null != materialDialog && materialDialog.isShowing()) {
            materialDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // hasAllPermissionsGranted treats an empty grantResults array as all granted, since its
        // loop finds no denial.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            isRequireCheck = false;
            showMissingPermissionDialog();
        }
    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The dialog cannot be cancelled, so the user must either open the app settings or quit.
     */
    private void showMissingPermissionDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(LoginSSOActivity.this)
                .title(getString(R.string.help))
                .content(R.string.string_help_text)
                .positiveText(R.string.dialog_permission_settings)
                .negativeText(R.string.quit)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // After returning from settings the activity resumes with isRequireCheck
                        // true, so the permissions are checked again.
                        startAppSettings();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Quitting reports PERMISSIONS_DENIED to the caller and closes the login
                        // screen.
                        setResult(PERMISSIONS_DENIED);
                        finish();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                    }
                });
        builder.cancelable(false);
        materialDialog = builder.show();
    }

    private void startAppSettings() {
        // Opens this app's details page in system settings, addressed by "package:" followed by
        // the package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Clears the WebView cache, disk files included, and all stored form data when the
            // activity is destroyed.
            webView.clearCache(true);
            WebViewDatabase.getInstance(this).clearFormData();
        }
    }
}
