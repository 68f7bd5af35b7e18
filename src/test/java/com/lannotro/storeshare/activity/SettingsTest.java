/*
 * Checks SettingActivity and the screens it opens against the StoreShare server. It covers the
 * storage and cache figures, the version dialog driven by version.json in the server's store dir,
 * unlinking the account, and the device options that request SyncFileService and FlowCount.
 * Robolectric only records started services, so started() drains those records, and the test then
 * builds or drives the service itself. Most results appear after background work, so they are
 * polled with StandIn.waitFor.
 */
package com.lannotro.storeshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannotro.storeshare.Old;
import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.service.FlowCount;
import com.lannotro.storeshare.service.SyncFileService;
import com.lannotro.storeshare.util.StoreShareUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import standin.StandInServer;

/** The storage bar, clearing the cache, the version check (none, optional, forced), the account (unlink),
 *  and the device options (auto sync of camera files, the traffic warning at the server's value). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Whether the service was started (since the last look). */
    static boolean started(Class<?> service) {
        // Each getNextStartedService call removes the intent it returns. The method returns at the
        // first match and leaves later requests queued; with no match, it drains the whole queue
        // and returns false.
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (service.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsStorageClearsCacheAndChecksVersion() throws Exception {
        StandInServer server = StandIn.restart();
        StoreShareClient client = Old.signIn("demo@example.com", "demo1234");
        Old.upload(client, Old.homedir(client), "report.txt", "quarterly figures");
        // A 10-byte file is written under the .files store dir, so that clearing the cache below
        // has something to delete.
        File cached = new File(StoreShareUtil.getStoreDir(RuntimeEnvironment.getApplication(), ".files"), "7/old.txt");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[10]);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ProgressBar bar = settings.findViewById(R.id.pro_free_size);
        // The bar's max is polled until the quota has loaded. "17 B" comes from the one upload:
        // "quarterly figures" is 17 characters.
        StandIn.waitFor(() -> bar.getMax() == 5 * 1024);
        assertEquals("17 B", ((TextView) settings.findViewById(R.id.txt_setting_files)).getText().toString().trim());

        settings.onCleanCacheClicked(null);
        Old.toast(R.string.SettingActivity_2);
        assertFalse(cached.exists());

        // With no version.json the check reports no update. Writing latest_version 1.1 then yields
        // a cancelable dialog titled "New version 1.1".
        settings.onVersionClicked(null);
        Old.toast(R.string.no_app_update);
        File releases = new File(server.store.dir, "version.json");
        Files.write(releases.toPath(), "{\"latest_version\": \"1.1\"}".getBytes("UTF-8"));
        // The reset clears the recorded dialog, so waitFor only passes on the dialog opened by the
        // next check.
        ShadowAlertDialog.reset();
        settings.onVersionClicked(null);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog optional = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version 1.1", shadowOf(optional).getTitle().toString());
        assertTrue(shadowOf(optional).isCancelable());
        ShadowAlertDialog.reset();
        // Adding minimum_version 1.1 makes the update forced, so the dialog can no longer be
        // cancelled.
        Files.write(releases.toPath(), "{\"latest_version\": \"1.1\", \"minimum_version\": \"1.1\"}".getBytes("UTF-8"));
        settings.onVersionClicked(null);
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
    }

    @Test
    public void unlinksTheAccount() throws Exception {
        StandIn.restart();
        Old.signIn("demo@example.com", "demo1234");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The account screen fills in the email after loading it, so its text is polled.
        settings.onAccount(null);
        SettingAccountActivity account = Old.open(Old.next(settings));
        TextView email = account.findViewById(R.id.txt_account_show_email);
        StandIn.waitFor(() -> "demo@example.com".equals(email.getText().toString()));

        // Confirming the unlink dialog starts LoginSSOActivity on the SSO login URL and removes
        // accessToken from the config preferences.
        account.onUnlinkClicked(null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = Old.next(account);
        assertEquals(LoginSSOActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getStringExtra("url").contains("/sso/IdeasLogin.jsp"));
        assertNull(account.getSharedPreferences("config", 0).getString("accessToken", null));
    }

    @Test
    public void syncsCameraFilesAndWarnsOfTraffic() throws Exception {
        StandIn.restart();
        StoreShareClient client = Old.signIn("demo@example.com", "demo1234");
        Application app = RuntimeEnvironment.getApplication();
        // The photo sits at <temp>/DCIM/Camera/IMG_1.jpg, so three getParentFile calls below give
        // the temp root that syncMediaPath scans.
        final File photo = new File(Files.createTempDirectory("sd").toFile(), "DCIM/Camera/IMG_1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), Old.jpeg(32, 32));
        Old.media(photo);
        // External storage is marked mounted before the device screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.onDeviceSetting(null);
        SettingDeviceActivity device = Old.open(Old.next(settings));
        SharedPreferences config = app.getSharedPreferences("config", 0);
        // warnValue is written from the server's value; the test waits until it reads 100 before
        // changing any option.
        StandIn.waitFor(() -> config.getInt("warnValue", 0) == 100);

        ((RadioButton) device.findViewById(R.id.rb_sync)).setChecked(true);
        // Checking the sync radio button stores autoSync and requests SyncFileService. started()
        // proves only the request, so the sync is then run directly through the upload client.
        assertTrue(config.getBoolean("autoSync", false));
        assertTrue(started(SyncFileService.class));
        File root = photo.getParentFile().getParentFile().getParentFile();
        ((StoreShareApplication) app).getUploadClient().syncMediaPath(app, root);
        // The radio button's text reports progress and reads "1 of 1" once the single photo is
        // done; a server search then finds IMG_1.jpg.
        StandIn.waitFor(() -> ((TextView) device.findViewById(R.id.rb_sync)).getText().toString().contains("1 of 1"));
        assertTrue(client.searchFilesFormatText("IMG_1", "name", "asc", 0, 10).contains("IMG_1.jpg"));

        // After the warning is switched on and dataStartAt is set to 150, LaunchActivity must
        // request FlowCount. The service is created by hand and must post exactly one
        // notification.
        device.onOpenClicked(null);
        config.edit().putFloat("dataStartAt", 150f).commit();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(started(FlowCount.class));
        Robolectric.buildService(FlowCount.class).create();
        NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        StandIn.waitFor(() -> shadowOf(notifications).size() == 1);
    }
}
