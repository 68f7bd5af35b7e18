/*
 * Runs the home storage settings screens end to end under Robolectric, starting from the hub's
 * menu and clicking into each sub-screen in turn. Each sub-screen is built from the intent
 * Hub.next returns for its class, so every build has to follow the click that opened it.
 * deviceSettings reads the plan text, switches the media server off and on, ejects one of two
 * disks, and runs an indexing scan whose progress it reaches by advancing the main looper's clock.
 * familySharingAndAutoUpload grants and revokes access for a second account, then writes a photo
 * into the camera folder, reports Wi-Fi as connected, and runs the auto-upload service by hand
 * until the photo is on the device.
 */
package sg.com.velnelio.mystorage.android.homestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageAutoUploadActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFamilySharingActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageHardDriverInfoActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageSettingInfoActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageStorageIndexationActivity;
import sg.com.velnelio.mystorage.android.homestorage.service.HomeStorageAutoUploadService;

/** Device settings: plan, media server off and on, disks and eject, indexing with its progress. */
@RunWith(RobolectricTestRunner.class)
public class HsSettingsTest {

    /**
     * Picks the home storage title in the hub's menu and builds the settings screen from the
     * intent Hub.next gives back for it. The screen has been through setup, so its views exist,
     * but callers still wait for the loaded values to appear.
     */
    static HomeStorageSettingInfoActivity settings(MainActivity hub) throws Exception {
        Hub.menu(hub, hub.getString(R.string.home_storage_title));
        return Robolectric.buildActivity(HomeStorageSettingInfoActivity.class,
                Hub.next(HomeStorageSettingInfoActivity.class)).setup().get();
    }

    @Test
    public void deviceSettings() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        HomeStorageSettingInfoActivity settings = settings(hub);
        TextView plan = (TextView) settings.findViewById(R.id.home_storage_free_days);
        ToggleButton dms = (ToggleButton) settings.findViewById(R.id.toggle_button);
        // Both parts must hold before going on: the plan text has arrived and the toggle shows the
        // media server as on, which is the state the later clicks start from.
        StandIn.waitFor(() -> plan.getText().length() > 0 && dms.isChecked());
        assertEquals("Home Storage free trial: 30 days left", plan.getText().toString());
        dms.performClick(); // the media server off: the button flips at once; the device's answer sets it
        // Putting the local flip back means the wait below can only pass once the device's own
        // answer unchecks the button. Without this line it would pass at once.
        dms.setChecked(true);
        StandIn.waitFor(() -> !dms.isChecked());
        // The server's own list confirms the switch took effect on the device, not only on the
        // screen.
        assertTrue(HsSession.dms("/servers").contains("the media server is off"));
        dms.performClick();
        // Same undo in reverse, so the wait below depends on the device reporting the server on
        // again.
        dms.setChecked(false);
        StandIn.waitFor(dms::isChecked);
        assertTrue(HsSession.dms("/servers").contains("Fennofen Router"));

        settings.findViewById(R.id.home_storage_info_hard_drivers_layout).performClick();
        HomeStorageHardDriverInfoActivity drives = Robolectric.buildActivity(HomeStorageHardDriverInfoActivity.class,
                Hub.next(HomeStorageHardDriverInfoActivity.class)).setup().get();
        ListView disks = (ListView) drives.findViewById(R.id.hs_disk_listview);
        // Two disks must be listed before one is picked by name. After the eject, only one should
        // remain.
        StandIn.waitFor(() -> disks.getAdapter() != null && disks.getAdapter().getCount() == 2);
        HsSession.row(disks, "USB Disk").findViewById(R.id.hs_file_checkbox_area).performClick();
        // null confirms the eject dialog without typing anything; the family sharing test passes a
        // name here instead.
        Hub.dialogOk(null);
        StandIn.waitFor(() -> drives.getString(R.string.hs_eject_disk_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // A successful eject closes the disk screen, and the account's disk list on the server no
        // longer names that disk.
        assertTrue(drives.isFinishing());
        assertFalse(HsSession.as("demo@example.com", "GET", "/2/home/disks").contains("USB Disk"));

        settings.findViewById(R.id.home_storage_hard_drive_info_2_layout).performClick();
        HomeStorageStorageIndexationActivity index = Robolectric.buildActivity(HomeStorageStorageIndexationActivity.class,
                Hub.next(HomeStorageStorageIndexationActivity.class)).setup().get();
        index.findViewById(R.id.scan_files_btn).performClick();
        // A second click while the first scan runs must only show the scanning-now toast, not
        // start another scan.
        index.findViewById(R.id.scan_files_btn).performClick(); // while it scans
        assertEquals(index.getString(R.string.hs_scanning_now), ShadowToast.getTextOfLatestToast());
        TextView prompt = (TextView) index.findViewById(R.id.scan_progress_prompt);
        StandIn.waitFor(() -> {
            // The screen's delayed requests only run when the test moves the main looper's clock
            // forward, so each check advances it by one polling interval.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the screen asks every 3 s
            return prompt.getText().toString().startsWith("Indexing done");
        });
        // Once the prompt reads done, the success toast must be the latest one shown.
        assertEquals(index.getString(R.string.hs_scanning_success), ShadowToast.getTextOfLatestToast());
    }

    /** Family sharing: grant (and a name no account has), revoke; auto upload of the camera folder. */
    @Test
    public void familySharingAndAutoUpload() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        HomeStorageSettingInfoActivity settings = settings(hub);
        settings.findViewById(R.id.home_storage_info_family_sharing_layout).performClick();
        HomeStorageFamilySharingActivity family = Robolectric.buildActivity(HomeStorageFamilySharingActivity.class,
                Hub.next(HomeStorageFamilySharingActivity.class)).setup().get();
        TextView shared = (TextView) family.findViewById(R.id.hs_family_sharing_title_prompt);
        ListView members = (ListView) family.findViewById(R.id.hs_sharing_member_listview);
        // The screen starts with no members, so the counts below move 0 to 1 to 0.
        StandIn.waitFor(() -> "Family members with access: 0".contentEquals(shared.getText()));
        family.findViewById(R.id.hs_add_member_view).performClick();
        // A name that no account has is refused with a toast, and the count stays at 0.
        Hub.dialogOk("nobody@example.com");
        StandIn.waitFor(() -> "no user of this name".equals(ShadowToast.getTextOfLatestToast()));
        family.findViewById(R.id.hs_add_member_view).performClick();
        Hub.dialogOk("family@example.com");
        StandIn.waitFor(() -> "Family members with access: 1".contentEquals(shared.getText()));
        // The one member granted is the first row of the list.
        assertEquals(0, HsSession.position(members, "family@example.com"));
        HsSession.row(members, "family@example.com").findViewById(R.id.hs_file_checkbox_area).performClick();
        StandIn.waitFor(() -> "Family members with access: 0".contentEquals(shared.getText()));
        // The server's list of users with access is an empty JSON array after the revoke.
        assertEquals("[]", HsSession.as("demo@example.com", "GET", "/2/rg/access/users"));

        // switched on, on Wi-Fi, the service uploads the camera folder's photo to the first partition
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // Three bytes, which the final length check on the device's copy expects.
        Files.write(new File(camera, "IMG_0001.jpg").toPath(), new byte[] {1, 2, 3});
        ConnectivityManager cm = (ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network, the condition under which the service uploads, per
        // the comment above.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        settings.findViewById(R.id.home_storage_info_auto_upload_layout).performClick();
        HomeStorageAutoUploadActivity auto = Robolectric.buildActivity(HomeStorageAutoUploadActivity.class,
                Hub.next(HomeStorageAutoUploadActivity.class)).setup().get();
        ToggleButton on = (ToggleButton) auto.findViewById(R.id.toggle_button);
        on.performClick();
        // Robolectric records services that are started instead of running them, so the test
        // checks the intent's target and then creates and starts the service itself.
        Intent started = shadowOf(auto).getNextStartedService();
        assertEquals(HomeStorageAutoUploadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(HomeStorageAutoUploadService.class, started).create().startCommand(0, 1);
        // Gives posted work two seconds of looper time before the progress text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView progress = (TextView) auto.findViewById(R.id.hs_auto_upload_progress_info);
        // A progress text ending in "1/1" marks one of one file done.
        StandIn.waitFor(() -> progress.getText().toString().endsWith("1/1"));
        // sda1 is the partition the test treats as first; the copy sits in the store under the
        // device folder and HsSession.rgId().
        File onDevice = new File(HsSession.server.store.dir, "device/" + HsSession.rgId() + "/sda1/IMG_0001.jpg");
        assertEquals(3, onDevice.length());
    }
}
