/*
 * Displays the signed-in account's settings and manages how the user leaves or disconnects from
 * it. On creation, init loads account details from the application's StoreShareClient in the
 * background, and reads any saved Twitter or Facebook form value from the WebView's webview.db
 * into two static fields. The two disconnect handlers read those static fields, clear cookies for
 * one site while keeping the other site's cookies, and delete that site's rows from webview.db.
 * Unlink clears the stored token from the shared "config" preferences, restarts the file services,
 * and then opens either the plain login screen or the SSO login flow. The SSO flow ends by
 * finishing every activity in the shared list.
 */
package com.lannotro.storeshare.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.api.StoreShareSSOClient;
import com.lannotro.storeshare.db.DatabaseHelper;
import com.lannotro.storeshare.service.DownloadFileService;
import com.lannotro.storeshare.service.UploadFileService;
import com.lannotro.storeshare.util.ProgressDialogUtil;
import com.lannotro.storeshare.util.StoreShareUtil;
import com.landatro.android.task.AsyncTask;
import com.landatro.android.task.AsyncTaskResponse;
import com.landatro.android.util.TextViewUtil;
import com.landatro.android.util.ToastUtil;
import com.landatro.javase.http.HttpException;
import com.landatro.javase.lang.ArrayUtil;
import com.landatro.javase.lang.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.com.velnelio.mystorage.android.R;

public class SettingAccountActivity extends BaseActivity {
    /**
     * Taken from the application in init and used in the background account-info request; reLogin
     * also locks on it and copies its token.
     */
    StoreShareClient client;
    ImageView closeIcon;
    /**
     * Created and shown in startMssoLoginActivity's onPreExecute; dismissed in that task's
     * onPostExecute, or in onDestroy if it is still showing.
     */
    ProgressDialog dialog;
    boolean twitterFlag = true;
    boolean facebookFlag = true;
    private TextView txtFacebookEmail, txtTwitterEmail;
    /**
     * These are static, so their values outlive each activity instance. init fills them from
     * webview.db, where null means no row was found. Each disconnect handler touches webview.db
     * only when its field is valid, then resets the field to "".
     */
    private static String twitterEmail, facebookEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account);

        txtFacebookEmail = (TextView) findViewById(R.id.txt_account_facebook_email);
        txtTwitterEmail = (TextView) findViewById(R.id.txt_account_twitter_email);

        // Starts the background load that fills the account name, the email labels and the two
        // static SNS fields.
        init();
        System.gc();
    }

    /**
     * @方法描述:把cookie字符串转化为map对象，一个cookie对应一个键值对。
     */
    public static Map<String, String> stringToMap(String result) {
        // Parses a cookie header string into name/value pairs. For example, "a=1; b=x=y; c" gives
        // {a:"1", b:"x=y"}. The entry "c" is dropped because it has no "=". When
        // StringUtil.isValid rejects the input, the map stays empty.
        Map<String, String> resultMap = new HashMap<String, String>();
        if (StringUtil.isValid(result)) {
            String[] returnParams = result.split(";");
            for (String s : returnParams) {
                // The limit of 2 splits only at the first "=", so a value that itself contains "="
                // is kept whole.
                String[] kv = s.split("=", 2);
                if (ArrayUtil.isValid(kv) && kv.length > 1) {
                    resultMap.put(kv[0].trim(), kv[1].trim());
                }
            }
        }
        return resultMap;
    }

    /**
     * 断开twitter账号
     *
     * @param view
     */
    public void onDisconnectTwitterClicked(View view) {

        if (null != PublicShareAddSuccessActivity.adapter2){
            PublicShareAddSuccessActivity.adapter2.signOut("twitter");
        }

        // Facebook's cookies are saved before every cookie is removed and are written back
        // afterwards. The net effect is that only non-Facebook cookies, including Twitter's, stay
        // cleared.
        String facebooks = CookieManager.getInstance().getCookie(
                "facebook.com");
        CookieManager.getInstance().removeAllCookie();
        try {
            // Waits 100 ms between removing and restoring the cookies. If the thread is
            // interrupted, the exception is only printed and the restore still runs.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Map<String, String> values = stringToMap(facebooks);
        for (String key : values.keySet()) {
            String value = values.get(key);
            CookieManager.getInstance().setCookie("facebook.com",
                    key + "=" + value);
        }
        // The databases directory sits next to the cache directory, inside the app's data
        // directory. The cache database in it is deleted whenever it exists, whatever the email
        // state is.
        File file = new File(getCacheDir().getParentFile(), "databases");
        File crashFile = new File(file, "webviewCache.db");
        if (crashFile.exists()) {
            crashFile.delete();
        }

        // Only a valid Twitter value from init causes webview.db to be opened for writing.
        // Otherwise the login tip is shown and only the cookie changes above take effect.
        if (StringUtil.isValid(twitterEmail)) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(
                    file.getPath() + "/webview.db", null, SQLiteDatabase.OPEN_READWRITE);
            // The formdata rows are deleted first because their subquery finds the Twitter formurl
            // _id. If formurl were cleared first, that subquery would match nothing and the form
            // values would stay.
            db.execSQL("delete from formdata where  urlid =(select _id from formurl where url like '%twitter%')");
            db.execSQL("delete from password where host like '%twitter%'");
            db.execSQL("delete from formurl where  url like '%twitter%'");
            db.close();
            twitterEmail = "";
            // When the label already shows the null-account text, the login tip is shown instead
            // of the disconnect message, and the label is left unchanged.
            if (getResources().getString(R.string.nullAccount).equals(
                    TextViewUtil.getTextString(this,
                            R.id.txt_account_twitter_email))) {
                ToastUtil.show(this, getResources().getString(R.string.loginTips));
            } else {
                ToastUtil.show(this, getResources().getString(R.string.disconnectTwitter));
                txtTwitterEmail.setText(getResources().getString(R.string.nullAccount) );
            }
        } else {
            ToastUtil.show(this, getResources().getString(R.string.loginTips));
        }
        // Pushes the cookie removals and restorations made above to the WebView cookie store.
        CookieSyncManager.getInstance().sync();

    }

    /**
     * Only checks whether the webview.db file exists. It does not check for any table or row.
     */
    public boolean detectWhetherSNSAccountExist() {
        boolean sns = false;
        File file = new File(getCacheDir().getParentFile(), "databases/webview.db");
        if (file.exists()) {
            sns = true;
        }
        return sns;

    }

    public String getTwitterEmail() {
        String s = null;
        if (detectWhetherSNSAccountExist()) {
            // Opens the database read-only and returns the value column of the first formdata row
            // linked to a formurl whose url contains "twitter". It returns null when the file is
            // missing or no row matches.
            SQLiteDatabase viewdb = SQLiteDatabase.openDatabase(getCacheDir()
                    .getParent()
                    + "/databases/webview.db", null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = viewdb
                    .rawQuery(
                            "select value from formdata where urlid =(select _id from formurl where url like '%twitter%')",
                            null);
            if (cursor.moveToFirst()) {
                s = cursor.getString(0);
            }
            cursor.close();
            viewdb.close();
        }
        return s;

    }

    public String getFacebookEmail() {
        String s = null;
        if (detectWhetherSNSAccountExist()) {
            // Same lookup as getTwitterEmail, but the url must contain "facebook".
            SQLiteDatabase viewdb = SQLiteDatabase.openDatabase(getCacheDir()
                    .getParent()
                    + "/databases/webview.db", null, SQLiteDatabase.OPEN_READONLY);

            Cursor curssor = viewdb
                    .rawQuery(
                            "select value from formdata where urlid =(select _id from formurl where url like '%facebook%')",
                            null);
            if (curssor.moveToFirst()) {
                s = curssor.getString(0);
            }
            curssor.close();
            viewdb.close();
        }
        return s;

    }

    /**
     * facebook的断开
     *
     * @param view
     */

    public void onFacebookDisconnectedClicked(View view) {

        if (null != PublicShareAddSuccessActivity.adapter2){
            PublicShareAddSuccessActivity.adapter2.signOut("facebook");
        }

        // Mirrors the Twitter handler: Twitter's cookies are kept across the full wipe, so only
        // non-Twitter cookies end up removed.
        String twitters = CookieManager.getInstance().getCookie(
                "twitter.com");
        CookieManager.getInstance().removeAllCookie();
        Map<String, String> values = stringToMap(twitters);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        for (String key : values.keySet()) {
            String value = values.get(key);
            CookieManager.getInstance().setCookie("twitter.com",
                    key + "=" + value);
        }

        File file = new File(getCacheDir().getParentFile(), "databases");
        File crashFile = new File(file, "webviewCache.db");
        if (crashFile.exists()) {
            crashFile.delete();
        }
        // Facebook rows are removed only from formdata and formurl. Unlike the Twitter handler,
        // the password table is left untouched.
        if (StringUtil.isValid(facebookEmail)) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(
                    file.getPath() + "/webview.db", null, SQLiteDatabase.OPEN_READWRITE);
            db.execSQL("delete from formdata where  urlid =(select _id from formurl where url like '%facebook%')");
            db.execSQL("delete from formurl where  url like '%facebook%' ");
            db.close();
            facebookEmail = "";
            // Reads the label text and compares it with the null-account string. A match means
            // there is nothing to disconnect, so the login tip is shown.
            if (TextViewUtil.getText(this, R.id.txt_account_facebook_email).toString()
                    .equals(getResources().getString(R.string.nullAccount))) {
                ToastUtil.show(this, getResources().getString(R.string.loginTips));
            } else {

                ToastUtil.show(this, getResources().getString(R.string.disconnectFacebook));
                txtFacebookEmail.setText(getResources().getString(R.string.nullAccount));
            }

        } else {
            ToastUtil.show(this, getResources().getString(R.string.loginTips));
        }
        CookieSyncManager.getInstance().sync();
    }

    public void finishThisActivity() {
        finish();
    }

    @Override
    protected void onTaskPostExecute(AsyncTaskResponse o) {
        super.onTaskPostExecute(o);
    }

    /**
     * Builds a fresh client from the current client's token and installs it in the application. If
     * a username and password are stored in "config", it then logs in with them and opens a new
     * instance of this screen.
     */
    public void reLogin() {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                StoreShareClient newClient;
                // The lock is the old client object. After this block the application holds the
                // new client, even if the login below fails.
                synchronized (SettingAccountActivity.this.client) {
                    newClient = new StoreShareClient(
                            SettingAccountActivity.this.client.getToken());
                    StoreShareApplication application = (StoreShareApplication) SettingAccountActivity.this
                            .getApplication();
                    application.setClient(newClient);
                }
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "config", 0);
                String userName = sharedPreferences.getString(
                        "username", null);
                String password = sharedPreferences.getString(
                        "password", null);
                // When either credential is missing, the task returns true without logging in or
                // opening a new screen.
                if (StringUtil.isValid(userName)
                        && StringUtil.isValid(password)) {
                    try {
                        newClient.login(userName, password);
                        ((StoreShareApplication) SettingAccountActivity.this
                                .getApplication()).setClient(newClient);
                        startActivity(new Intent(SettingAccountActivity.this,
                                SettingAccountActivity.class));
                    } catch (HttpException e) {
                        e.printStackTrace();
                        return false;
                    }

                }
                return true;
            }
        }.execute();

    }

    public void onBack(View view) {
        // 清除图片缓存
        StoreShareUtil.clearStore(this);

        Intent intent = new Intent(
                "com.lannotro.storeshare.CLOSEDOWNLOADSERVER");
        sendBroadcast(intent);
        Intent intent2 = new Intent(
                "com.lannotro.storeshare.CLOSEUPLOADSERVICE");

        sendBroadcast(intent2);
        finish();
    }

    /*
     * Record a parameter in the config preferences
     */

    public void writeParameters(String name, String content) {
        // Writes one string into the "config" preferences that reLogin, unlink and the SSO flow
        // also use. commit writes synchronously, and its result is ignored.
        SharedPreferences sharedPreferences = getSharedPreferences(
                "config", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, content);
        editor.commit();
    }

    /*
     * Read a parameter from the config preferences
     */
    public String readParameters(String name) {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "config", 0);
        // Returns null when no value is stored under the name.
        return sharedPreferences.getString(name, null);

    }

    /**
     * 初始化方法
     */
    public void init() {
        StoreShareApplication application = (StoreShareApplication) getApplication();
        client = application.getClient();
        // Runs with the configured time_out integer. The progress dialog is shown before the
        // request and dismissed when the result arrives.
        new AsyncTask() {

            ProgressDialog progressDialog = ProgressDialogUtil
                    .initDialog(SettingAccountActivity.this);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                progressDialog.show();

            }

            @Override
            protected void onPostExecute(Object obj) {
                super.onPostExecute(obj);
                progressDialog.dismiss();

                // A null result means getAccountInfo threw or returned null. The SNS lookups
                // follow it inside the same try, so a failed request also leaves the static email
                // fields unrefreshed.
                if (null == obj) {
                    ToastUtil.show(SettingAccountActivity.this,
                            getResources().getString(R.string.exception));
                } else {

                    // The email labels are filled before the JSON is parsed, so they show even if
                    // the account fields below are missing.
                    if (null != twitterEmail)
                        txtTwitterEmail.setText(twitterEmail);
                    if (null != facebookEmail)
                        txtFacebookEmail.setText(facebookEmail);

                    JSONObject jsonObject = (JSONObject) obj;
                    try {
                        // getString throws when a key is absent. A missing identifier also skips
                        // setting the email, because both reads share this try.
                        String name = jsonObject.getString("identifier");
                        String email = jsonObject.getString("email");
                        // The "null" check filters the text that getString produces for a JSON
                        // null value, so the layout's default text is kept instead.
                        if (!TextUtils.isEmpty(name) && !"null".equals(name)) {
                            TextViewUtil.setText(SettingAccountActivity.this,
                                    R.id.txt_account_show_name, name);
                        }

                        if (!TextUtils.isEmpty(email) && !"null".equals(email)) {
                            TextViewUtil.setText(SettingAccountActivity.this,
                                    R.id.txt_account_show_email, email);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected Object doInBackground(Object... objects) {
                JSONObject jsonObject = null;
                try {
                    // The account request runs first. Both webview.db lookups run only if it does
                    // not throw.
                    jsonObject = client.getAccountInfo();
                    twitterEmail = getTwitterEmail();
                    facebookEmail = getFacebookEmail();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }

            @Override
            protected void onTimeout() {
                // On timeout, the network error toast is shown in addition to whatever the base
                // class does.
                super.onTimeout();
                ToastUtil.show(
                        SettingAccountActivity.this,
                        SettingAccountActivity.this
                                .getString(R.string.network_error_tip));
            }

        }.execute(getResources().getInteger(R.integer.time_out), true, null);

    }

    /*
     * Unlink account button click event
     * 删除保存的accessToken，来达到退出登陆的目的
     */
    public void onUnlinkClicked(View view) {

        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.unlinkTips))
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // This resource flag picks the SSO flow (true) or the plain login
                                // screen (false).
                                boolean isMSSO = getResources().getBoolean(R.bool.version_type);
                                SharedPreferences sharedPreferences = getSharedPreferences("config", 0);

                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // The token is always removed. Without SSO, clear also wipes the
                                // username and password that reLogin reads. With SSO, the
                                // cpRequestId, otac and applicationId values are kept for
                                // startMssoLoginActivity.
                                editor.remove("accessToken");

                                // 不是单点时，清空所有的配置
                                if (!isMSSO) {
                                    editor.clear();
                                }
                                editor.commit();
                                // 退出广播
                                Intent exiteIntent = new Intent("com.store.logout");
                                sendBroadcast(exiteIntent);

                                // Deletes the stored file-transfer records through DatabaseHelper
                                // before the services are restarted.
                                DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
                                helper.deleteAllFileLoadData();
                                helper.close();

                                // 清除图片缓存
                                StoreShareUtil.clearStore(SettingAccountActivity.this);
                                // Both services are stopped and then started again, in the same
                                // order, so they start fresh for the next session.
                                stopService(new Intent(SettingAccountActivity.this,
                                        DownloadFileService.class));
                                stopService(new Intent(SettingAccountActivity.this,
                                        UploadFileService.class));

                                startService(new Intent(SettingAccountActivity.this,
                                        DownloadFileService.class));
                                startService(new Intent(SettingAccountActivity.this,
                                        UploadFileService.class));
                                // In the SSO path this screen finishes in the task's
                                // onPostExecute. In the plain path it finishes right after the
                                // login screen opens.
                                if(isMSSO){

                                    // 登出, 并且获取loginPage
                                    startMssoLoginActivity();
                                }else{
                                    Intent intent = new Intent(
                                            SettingAccountActivity.this,
                                            LoginActivity.class);
                                    startActivity(intent);
                                    finish();

                                }
                            }
                        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
    }

    /**
     * Logs out with the stored SSO values, fetches a new login page, and stores its values for the
     * next logout. If the page has a url, LoginSSOActivity is opened with it. doInBackground
     * always returns null.
     */
    public void startMssoLoginActivity() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                // showDialog
                dialog = ProgressDialogUtil
                        .initDialog(SettingAccountActivity.this);
                dialog.show();
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {

                // 登出
                StoreShareApplication application = (StoreShareApplication) getApplicationContext();
                StoreShareClient client = application.getClient();
                try {
                    SharedPreferences dataRef = getSharedPreferences(
                            "config", 0);
                    // These values are read before the editor clears "config", because clear
                    // removes them too. Empty strings stand in when a key is absent.
                    String cpRequestId = dataRef.getString("cpRequestId", "");
                    String otac = dataRef.getString("otac", "");
                    String applicationId = dataRef.getString("applicationId",
                            "");

                    SharedPreferences.Editor editor = dataRef.edit();
                    editor.clear();
                    editor.commit();
                    Log.i("Logout parameters",
                            "cpRequestId = " + cpRequestId
                                    + ", applicationId = " + applicationId);
                    // A failed logout is only printed. The flow still goes on to request a new
                    // login page.
                    client.logout(cpRequestId, otac, applicationId);
                } catch (HttpException e) {
                    e.printStackTrace();
                }

                StoreShareSSOClient ssoClient = StoreShareApplication
                        .getSSOClient(SettingAccountActivity.this);

                try {
                    // 获得Login Page
                    Map<String, String> returnMap = ssoClient
                            .getLoginPage(SettingAccountActivity.this
                                    .getApplicationContext());
                    SharedPreferences dataRef = getSharedPreferences(
                            "config", 0);
                    SharedPreferences.Editor editor = dataRef.edit();
                    // These are written after the earlier clear, so "config" then holds only the
                    // new page's three values.
                    editor.putString("cpRequestId", returnMap.get("cpRequestId"));
                    editor.putString("otac", returnMap.get("otac"));
                    editor.putString("applicationId", returnMap.get("applicationId"));
                    editor.commit();
                    String url = returnMap.get("url");
                    // If the url is empty, no login screen is opened. onPostExecute still finishes
                    // this screen and every activity in the shared list.
                    if (!TextUtils.isEmpty(url)) {
                        // 跳转到Login的Activity
                        Intent intent = new Intent(
                                SettingAccountActivity.this,
                                LoginSSOActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Runs after the background work whether or not it succeeded. It dismisses the
                // dialog, then finishes this screen, then finishes all listed activities.
                dialog.dismiss();
                finishThisActivity();
                exitFromProgram();

            }

            @Override
            protected void onTimeout() {
                super.onTimeout();
                ToastUtil.show(
                        SettingAccountActivity.this,
                        SettingAccountActivity.this
                                .getString(R.string.network_error_tip));
            }

        }.execute(getResources().getInteger(
                R.integer.time_out), true);
    }

    public void  exitFromProgram(){
        // Finishes each activity held in the shared activity list.
        List<Activity> myList = app.activityList;
        for (Activity ac : myList) {
            ac.finish();
        }
    }


    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }



    /**
     * Runs only as a plain Java entry point. It percent-decodes a file name as UTF-8, turning
     * "%20" into a space, and prints the result.
     */
    public static void main(String[] args) throws UnsupportedEncodingException {
        String target = "20121225%20130143.jpg";
        System.out.println(""+URLDecoder.decode(
                target, "UTF-8"));
    }
}
