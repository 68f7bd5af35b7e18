/*
 * Application subclass that, at startup, records the device model under "os_name" and the OS
 * release under "os_version" in a map handed out by getPhoneIm.
 */
package sg.com.velnelio.mystorage.android.cloud.contact.service;

import android.app.Application;
import android.os.Build;

import java.util.HashMap;

public class SSApplication extends Application {

    public HashMap<String, String> mPhoneIm = new HashMap<String, String>();

    @Override
    public void onCreate() {
        super.onCreate();
        initPhoneIm();
    }

    private void initPhoneIm() {
        String model = Build.MODEL;
        String systemVersion = Build.VERSION.RELEASE;

        mPhoneIm.put("os_name", model);
        mPhoneIm.put("os_version", systemVersion);
    }

    /**
     * Returns the field itself, so changes a caller makes are seen by every other user of the map.
     */
    public HashMap<String, String> getPhoneIm(){
        return mPhoneIm;
    }
}
