/*
 * Runs the launch gate: the user must first accept the terms, then grant the runtime permissions,
 * and is then sent to a login screen or to a retry screen. The terms dialog shows only while the
 * flag "agree_terms" is unset; onResume starts the permission check once the flag is set.
 * isRequireCheck lets exactly one onResume pass without re-checking after a permission denial.
 * When online, the boolean resource sso_login picks the route: GetWebSSOInfoTask fetches an SSO
 * login page and the result opens LoginSSOActivity, or RefreshActivity on any failure. Otherwise
 * it opens LoginActivity directly.
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Map;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.WebContentActivity;
import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.WebSSOClient;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.L;
import sg.com.velnelio.mystorage.android.cloud.util.PermissionsChecker;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;

public class LaunchActivity extends AppCompatActivity {
    /**
     * Result codes passed to setResult; REQUEST_CODE equals PERMISSIONS_GRANTED, so both are 0.
     */
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED  = 1;
    public static final int REQUEST_CODE        = PERMISSIONS_GRANTED;

    /**
     * Passed to ActivityCompat.requestPermissions and compared in onRequestPermissionsResult; any
     * other code counts as a denial.
     */
    private static final int    PERMISSION_REQUEST_CODE = 0;
    private static final String LOG_TAG                 = "LaunchActivity";
    private static final String PACKAGE_URL_SCHEME      = "package:";

    /**
     * Matched in onActivityResult to know that the terms screen, started from the privacy dialog,
     * has returned.
     */
    private static final int    TERMS_REQUEST_CODE                    = 103;

    // runtime permission
    private PermissionsChecker mPermissionsChecker;
    /**
     * When false, the next checkPermissions call only resets it to true. This keeps onResume from
     * asking again right after a denial while the missing-permission dialog is up.
     */
    private boolean            isRequireCheck;
    /**
     * Holds whichever dialog was shown last (privacy or missing permission), so other methods can
     * dismiss it or show it again.
     */
    private MaterialDialog     materialDialog                        = null;

    /**
     * Checked all at once; if any one is missing on API 23 and up, the whole array is requested
     * again.
     */
    static final String[] PERMISSIONS          = new String[] {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Both wrap the default shared preferences; flags and SSO values are read and written through
     * them rather than through the plain editor.
     */
    private AES256SharedPreferences      aes256SharedPreferences;
    private AES256SharedPreferences.AES256Editor aes256Editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor normalEditor = sharedPreferences.edit();
        aes256SharedPreferences = new AES256SharedPreferences(sharedPreferences);
        aes256Editor = new AES256SharedPreferences.AES256Editor(normalEditor);
        mPermissionsChecker = new PermissionsChecker(this);
        // Starts true so the first onResume after the terms are accepted runs a full check.
        isRequireCheck = true;
        // show Privacy
        boolean isAgreeTerms = aes256SharedPreferences.getBoolean("agree_terms", false);
        // Once the terms were accepted, onResume runs the permission checks and routing.
        if(!isAgreeTerms) {
            showPrivacyDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so a user who agreed in an earlier session goes straight
        // to the permission check.
        boolean isAgreeTerms = aes256SharedPreferences.getBoolean("agree_terms", false);
        if(isAgreeTerms) {
            checkPermissions();
        }
    }

    private void checkPermissions() {
        if (isRequireCheck) {
            // Below API 23 the lack check is skipped, because permissions are granted at install
            // time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                // The privacy or help dialog is closed so it does not stay behind the system
                // permission prompt.
                if(materialDialog != null && materialDialog.isShowing()){
                    materialDialog.dismiss();
                }
                requestPermissions(PERMISSIONS);
            } else {
                // Reached only when nothing is missing. It sets the GRANTED result and closes any
                // open dialog before routing.
                allPermissionsGranted();
                
                // A value of -1 from detectNetwork means no connection; the user is sent to
                // RefreshActivity instead of a login screen.
                if(Utils.detectNetwork(this) == -1){
                	Toast toast = Toast.makeText(this, R.string.net_unavailable, Toast.LENGTH_SHORT);
                	toast.setGravity(Gravity.CENTER, 0, 0);
                	toast.show();
                	Intent intent = new Intent(this, RefreshActivity.class);
                	startActivity(intent);
                	finish();
                }
                else {
                	// Resource flag choosing between the SSO login page and the local
                	// username/password screen.
                	if (getResources().getBoolean(R.bool.sso_login)) {
                        new GetWebSSOInfoTask(LaunchActivity.this) {
                            @Override
                            protected void onPostExecute(Map<String, String> resultMap) {
                                // doInBackground returns null on every failure (no client manager,
                                // no SSO client, or an exception), and each of these ends on
                                // RefreshActivity.
                                if(resultMap == null){
                                    Intent intent = new Intent(LaunchActivity.this, RefreshActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                else {
                                    String ssoLoginUrl = resultMap.get("web_sso_login_url");
                                    // A map without a usable web_sso_login_url (missing or empty)
                                    // is treated like a failed fetch.
                                    if(TextUtils.isEmpty(ssoLoginUrl)){
                                        Intent intent = new Intent(LaunchActivity.this, RefreshActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                    else {
                                        // The three SSO values are saved through the AES256 editor
                                        // wrapper around a fresh default-preferences editor. They
                                        // are written before LoginSSOActivity starts so that they
                                        // are already stored when it opens.
                                        SharedPreferences.Editor normalEditor = PreferenceManager.getDefaultSharedPreferences(LaunchActivity.this).edit();
                                        normalEditor.apply();
                                        AES256SharedPreferences.AES256Editor aes256Editor = new AES256SharedPreferences.AES256Editor(normalEditor);
                                        aes256Editor.putString("cpRequestId", resultMap.get("cpRequestId"));
                                        aes256Editor.putString("applicationId", resultMap.get("applicationId"));
                                        aes256Editor.putString("otac", resultMap.get("otac"));
                                        aes256Editor.apply();
                                        	
                                        Intent intent = new Intent(LaunchActivity.this, LoginSSOActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        // The login page URL goes to LoginSSOActivity as an extra
                                        // rather than through preferences.
                                        intent.putExtra("web_sso_login_url", ssoLoginUrl);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        }.execute();
                	}
                	else {
                        // Without SSO, login goes to the local form in LoginActivity; the network
                        // was already found available.
                        Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                	}
                }
            }
        } else {
            // The skipped pass happens on the onResume that follows a denial. The next one, for
            // example on return from app settings, checks again.
            isRequireCheck = true;
        }
    }

    private void requestPermissions(String... permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        if (null != materialDialog) {
            if (materialDialog.isShowing()) {
                materialDialog.dismiss();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        L.i("LaunchActivity onRequestPermissionsResult");
        // On a full grant, isRequireCheck stays true, so the next onResume calls checkPermissions
        // again, finds nothing missing and moves on to routing.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            // A denial, or a result for another request code, blocks the check on the coming
            // onResume and shows the help dialog.
            isRequireCheck = false;
            showMissingPermissionDialog();
        }
    }

    /**
     * Any single DENIED entry fails the check; an empty array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * This dialog cannot be cancelled. Settings opens the app's details to grant the permissions;
     * quit closes with PERMISSIONS_DENIED.
     */
    private void showMissingPermissionDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(getString(R.string.help))
                .content(R.string.string_help_text)
                .positiveText(R.string.dialog_permission_settings)
                .negativeText(R.string.quit)
                .negativeColor(getResources().getColor(R.color.blue_dark))
                .callback(new MaterialDialog.ButtonCallback() {
			        // Leaves this activity open. The app settings screen returns to it, and
			        // onResume then checks again.
			        @Override public void onPositive(MaterialDialog dialog) {
			        	startAppSettings();
			        }
			        @Override  public void onNegative(MaterialDialog dialog) {
                        setResult(PERMISSIONS_DENIED);
                        finish();
                    }
			        @Override  public void onNeutral(MaterialDialog dialog) {
			        }
                });
        builder.cancelable(false);
        // Stored so that a later check can dismiss it before asking for permissions again.
        materialDialog = builder.show();
    }

    // start app details systemUI
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a "package:" URI with this app's package name, so the settings screen opens this
        // app's detail page.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    private void showPrivacyDialog(){
        // Not cancelable. Positive records agreement and starts the checks, negative opens the
        // terms text, and neutral closes the app.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(getString(R.string.dialog_terms_title))
                .content(R.string.dialog_terms_content)
                .positiveText(R.string.dialog_terms_positive)
                .negativeText(R.string.dialog_terms_negative)
                .neutralText(R.string.dialog_terms_cancel)
                .negativeColor(getResources().getColor(R.color.blue_dark))
                .positiveColor(getResources().getColor(R.color.blue_dark))
                .neutralColor(getResources().getColor(R.color.blue_dark))

                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Opens the full terms for reading. onActivityResult shows this dialog
                        // again on return if it is no longer showing.
                        Intent intent = new Intent(LaunchActivity.this, WebContentActivity.class);
                        startActivityForResult(intent, TERMS_REQUEST_CODE);
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        // Saved before checkPermissions, so the next onResume also takes the
                        // agreed path and this dialog is not shown again.
                        aes256Editor.putBoolean("agree_terms", true);
                        aes256Editor.apply();

                        dialog.dismiss();
                        // Called directly because the activity is already resumed, and no onResume
                        // will follow this click.
                        checkPermissions();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Leaving without agreeing finishes this activity and sets no permission
                        // result.
                        finish();
                    }
                });
        builder.cancelable(false);
        materialDialog = builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == TERMS_REQUEST_CODE){
            // Only a dialog that has already been built is shown again. If none exists, nothing
            // happens on return.
            if(materialDialog != null && !materialDialog.isShowing()){
                materialDialog.show();
            }
        }
    }
    
    /**
     * Static, so it keeps only the Activity it was given. It returns either the login page map
     * from the SSO client or null, and checkPermissions's anonymous subclass handles that in
     * onPostExecute.
     */
    public static class GetWebSSOInfoTask extends AsyncTask<Void, Void, Map<String, String>> {
        private Activity mActivity;

        public GetWebSSOInfoTask(Activity activity) {
            this.mActivity = activity;
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            // init runs before getInstance on every execution, so the singleton is set up even
            // when this is the first use.
            ClientManager.init(mActivity);
            ClientManager clientManager = ClientManager.getInstance();
            if(clientManager == null) {
                return null;
            }
            
            WebSSOClient client = clientManager.getWebSSOClient();        
            if(client == null) {
            	return null;
            }

            Map<String, String> resultMap = null;
            try{
                // An exception is logged and shown to the user as a toast, and null is returned,
                // which the caller sends to RefreshActivity.
                resultMap = client.getLoginPage(mActivity);
            }
            catch (Exception e) {
                e.printStackTrace();
                Utils.toastErrorMessage(mActivity, e);
            }
            return resultMap;
        }
    }
}
