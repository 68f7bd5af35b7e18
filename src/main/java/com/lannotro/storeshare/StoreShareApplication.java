/*
 * Sets up process-wide state when the app starts: the context service, the cookie sync manager,
 * the database helper, and an API client pointed at the production or test server according to the
 * version_type boolean resource. It then starts the download and upload services. Activities reach
 * the clients through static getters that cast their Application to this class, so this class has
 * to be the app's declared Application. The getClient, getUploadClient and getDLClient methods
 * each build a fresh StoreShareClient, using the access token saved in the "config" preferences
 * and a base URL picked by the same flag.
 */
package com.lannotro.storeshare;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.api.StoreShareSSOClient;
import com.lannotro.storeshare.contacts.UrlMatchUtil;
import com.lannotro.storeshare.db.DatabaseHelper;
import com.lannotro.storeshare.service.DownloadFileService;
import com.lannotro.storeshare.service.UploadFileService;
import com.lannotro.storeshare.util.ContextService;
import com.lannotro.storeshare.util.FileIconDownloader;
import com.lannotro.storeshare.util.StoreShareUtil;
import com.landatro.javase.lang.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;

public class StoreShareApplication extends Application {
    private StoreShareClient client;
    private StoreShareSSOClient ssoClient = new StoreShareSSOClient();
    private DatabaseHelper databaseHelper;

    /**
     * BaseActivity adds each screen here in onCreate and removes it in onDestroy, so the list
     * holds the screens that have not yet been destroyed.
     */
    public List<Activity> activityList = new ArrayList<Activity>();

    /**
     * Filled by initPhoneIm during onCreate with the "os_name" and "os_version" keys.
     */
    public HashMap<String, String> mPhoneIm = new HashMap<String, String>();
    
    /**
     * Stays null until onCreate builds it, so getNetHeaderParamter returns null if it is called
     * before that.
     */
    private HashMap<String, String> mNetHeaderParameter;

    @Override
    public void onCreate() {
        super.onCreate();
        ContextService.getInstance().setContextService(getApplicationContext());
        CookieSyncManager.createInstance(this);
        databaseHelper = new DatabaseHelper(getApplicationContext());
        // version_type chooses between the url_base and url_base_test servers
        boolean level = getResources().getBoolean(R.bool.version_type);
        String URL_BASE = getResources().getString(level ? R.string.url_base : R.string.url_base_test);

        client = new StoreShareClient();
        client.setURL(URL_BASE);

        // UrlMatchUtil gets the same base URL as the client, so both follow the version_type
        // switch.
        UrlMatchUtil.baseServerDemo = URL_BASE;

        FileIconDownloader.getInstance().initInstance(this);

        // start DownloadFileService to download
        Log.i("StoreShareApplication", "onCreate startService UploadFileService");
        // Both services are started once, when the process is created, and do not depend on any
        // activity being open.
        startService(new Intent(this, DownloadFileService.class));
        // start UploadFileService to upload
        startService(new Intent(this, UploadFileService.class));

        initPhoneIm();
        
        mNetHeaderParameter = new HashMap<String, String>();
        // These headers are built once, so a user agent computed here does not change for the life
        // of the process.
        mNetHeaderParameter.put("User-Agent", StoreShareUtil.getUserAgent()); 
        mNetHeaderParameter.put("Connection", "close");
    }

    @Override
    public void onLowMemory() {
        java.lang.System.gc();
        super.onLowMemory();
    }

    public DatabaseHelper getDataBaseHelper() {
        return databaseHelper;
    }

    @Override
    public void onTerminate() {
        Log.i("StoreShareApplication", "onTerminate stopService UploadFileService");
        // Android does not call onTerminate on production devices, so in practice these stops do
        // not run there.
        stopService(new Intent(this, DownloadFileService.class));
        stopService(new Intent(this, UploadFileService.class));
    }

    /**
     * This replaces the shared field on every call, so the static getClient(Activity) and
     * getClient(Context) then return this newest instance. The saved token is applied only when
     * the new client reports no valid token of its own.
     */
    public StoreShareClient getClient() {
        client = new StoreShareClient();
        if (StringUtil.isInvalid(client.getToken())) {
            client.setToken(getToken());
        }

        boolean level = getResources().getBoolean(R.bool.version_type);
        String URL_BASE = getResources().getString(level ? R.string.url_base : R.string.url_base_test);
        client.setURL(URL_BASE);
        return client;
    }

    /**
     * The upload and download clients are never stored. They always take the token from
     * preferences and differ only in which upload or download base URL the flag selects.
     */
    public StoreShareClient getUploadClient() {
        StoreShareClient client = new StoreShareClient();
        client.setToken(getToken());

        boolean level = getResources().getBoolean(R.bool.version_type);
        String URL_BASE_UPLOAD = getResources().getString(
                level ? R.string.url_base_upload : R.string.url_base_test_upload);
        client.setURL(URL_BASE_UPLOAD);
        return client;
    }

    public StoreShareClient getDLClient() {
        StoreShareClient client = new StoreShareClient();
        client.setToken(getToken());
        boolean level = getResources().getBoolean(R.bool.version_type);
        String URL_BASE_UPLOAD = getResources()
                .getString(level ? R.string.url_base_dl : R.string.url_base_test_dl);
        client.setURL(URL_BASE_UPLOAD);
        return client;
    }

    /**
     * Returns null when no "accessToken" has been saved yet.
     */
    private String getToken() {
        SharedPreferences settings = getSharedPreferences("config", MODE_PRIVATE);
        return settings.getString("accessToken", null);
    }

    public void setClient(StoreShareClient client) {
        this.client = client;
    }

    /**
     * The cast throws ClassCastException if the activity's Application is not this class.
     */
    public static StoreShareSSOClient getSSOClient(Activity activity) {
        return ((StoreShareApplication) activity.getApplication()).ssoClient;
    }

    public static StoreShareClient getClient(Activity activity) {
        return ((StoreShareApplication) activity.getApplication()).client;
    }

    public static StoreShareClient getClient(Context context) {
        return ((StoreShareApplication) context.getApplicationContext()).client;
    }

    private void initPhoneIm() {
        String os_name = Build.MODEL;
        String os_version = Build.VERSION.RELEASE;

        mPhoneIm.put("os_name", os_name);
        mPhoneIm.put("os_version", os_version);
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller show up for every other
     * reader.
     */
    public HashMap<String, String> getPhoneIm() {
        return mPhoneIm;
    }
    
    public HashMap<String, String> getNetHeaderParamter(){
        return mNetHeaderParameter;
    }
}
