package sg.com.velnelio.mystorage.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenuActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.CloudTrashFragment;
import sg.com.velnelio.mystorage.android.cloud.allfiles.FileListActivity;
import sg.com.velnelio.mystorage.android.cloud.allfiles.RootFileListActivity;
import sg.com.velnelio.mystorage.android.cloud.component.PopupItem;
import sg.com.velnelio.mystorage.android.cloud.component.task.DownloadPortraitTask;
import sg.com.velnelio.mystorage.android.cloud.component.task.UploadPortraitTask;
import sg.com.velnelio.mystorage.android.cloud.contact.activity.RestoreActivity;
import sg.com.velnelio.mystorage.android.cloud.gallerysync.GalleryUploadActivity;
import sg.com.velnelio.mystorage.android.cloud.main.LaunchActivity;
import sg.com.velnelio.mystorage.android.cloud.main.LoginActivity;
import sg.com.velnelio.mystorage.android.cloud.main.TransferListActivity;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.shares.PrivateShareListFragment;
import sg.com.velnelio.mystorage.android.cloud.shares.PublicShareListFragment;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.util.StreamUtil;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStoragePromptPageActivity;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageSettingInfoActivity;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFamilyRGFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fragment.HomeStorageDocumentsRootFragment;
import sg.com.velnelio.mystorage.android.homestorage.fragment.HomeStorageImagesGroupFragment;
import sg.com.velnelio.mystorage.android.homestorage.fragment.HomeStorageMusicGroupFragment;
import sg.com.velnelio.mystorage.android.homestorage.fragment.HomeStorageVideosGroupFragment;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonArrayReaders;
import sg.com.velnelio.mystorage.android.homestorage.service.HomeStorageGetDeviceInfoService;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderWithoutRgIdGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;
import sg.com.velnelio.mystorage.android.notification.push.MQTTService;
import sg.com.velnelio.mystorage.android.setting.DataPolicyActivity;
import sg.com.velnelio.mystorage.android.setting.SettingAccountActivity;

/**
 * The hub, opened after login. Its sliding menu shows the account (name and profile picture) and one entry per
 * section (a support fragment, switched with show/hide so that it reloads in onHiddenChanged) and per screen. It
 * starts the push and device token services, and sends the user back to the login screen on flag_relogin.
 */
public class MainActivity extends SlidingMenuActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "MainActivity";

    private static final int REQUEST_PICK_PORTRAIT = 1;

    /** Menu entries: a section (Fragment class) or a screen (Activity class) as tag, or an action. */
    private final List<PopupItem<Class<?>>> mMenuItems = new ArrayList<PopupItem<Class<?>>>();

    private ImageView mPortraitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (relogin(getIntent())) {
            return;
        }
        setContentView(R.layout.main);
        setBehindContentView(R.layout.main_menu);

        CommonManager.init(this);
        ClientManager.init(this);
        startServices();
        initMenu();
        showAccount();
        showFamilyDevices();

        // The first section shows; without one the menu does.
        for (PopupItem<Class<?>> item : mMenuItems) {
            if (item.mTag != null && Fragment.class.isAssignableFrom(item.mTag)) {
                showSection(item.mTag, null);
                return;
            }
        }
        toggle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        relogin(intent);
    }

    /** flag_relogin 1 (signed out, or the server refused the token): back to the start, which opens the login. */
    private boolean relogin(Intent intent) {
        if (intent.getIntExtra(LoginActivity.FLAG_RELOGIN, 0) != LoginActivity.LOGIN_TYPE_RELOGIN) {
            return false;
        }
        startActivity(new Intent(this, LaunchActivity.class));
        finish();
        return true;
    }

    private void startServices() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!HomeStorageUtils.serviceIsRunning(this)) {
            Intent push = new Intent(this, MQTTService.class);
            push.putExtra("owner_id", prefs.getLong("owner_id", 0));
            startService(push);
        }
        String rgId = prefs.getString("rg_id", null);
        if (rgId != null) {
            Intent deviceInfo = new Intent(this, HomeStorageGetDeviceInfoService.class);
            deviceInfo.putExtra("rg_id", rgId);
            startService(deviceInfo);
        }
    }

    private void initMenu() {
        // Sections (Fragment classes) and screens (Activity classes), in menu order
        addMenuItem(R.string.main_itme_all_files, RootFileListActivity.class);
        addMenuItem(R.string.main_itme_private_shares, PrivateShareListFragment.class);
        addMenuItem(R.string.main_itme_pulic_shares, PublicShareListFragment.class);
        addMenuItem(R.string.cloud_trash, CloudTrashFragment.class);
        addMenuItem(R.string.main_itme_transfers, TransferListActivity.class);
        addMenuItem(R.string.my_home_storage_document, HomeStorageDocumentsRootFragment.class);
        addMenuItem(R.string.my_home_storage_photo, HomeStorageImagesGroupFragment.class);
        addMenuItem(R.string.my_home_storage_music, HomeStorageMusicGroupFragment.class);
        addMenuItem(R.string.my_home_storage_video, HomeStorageVideosGroupFragment.class);
        addMenuItem(R.string.galley_upload_title, GalleryUploadActivity.class);
        addMenuItem(R.string.contact_backup_title, RestoreActivity.class);
        addMenuItem(R.string.home_storage_title, HomeStorageSettingInfoActivity.class);
        addMenuItem(R.string.myAccount, SettingAccountActivity.class);
        addMenuItem(R.string.data_protection_policy_title, DataPolicyActivity.class);
        addMenuItem(R.string.hs_sign_out_dialog_title, null).action = new Runnable() {
            @Override
            public void run() {
                HomeStorageUtils.dialogSignOut(MainActivity.this);
            }
        };

        List<String> names = new ArrayList<String>();
        for (PopupItem<Class<?>> item : mMenuItems) {
            names.add(getString(item.mIntItemName));
        }
        ListView list = (ListView) findViewById(R.id.main_menu_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    private PopupItem<Class<?>> addMenuItem(int name, Class<?> target) {
        PopupItem<Class<?>> item = new PopupItem<Class<?>>(name, 0, target);
        mMenuItems.add(item);
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PopupItem<Class<?>> item = mMenuItems.get(position);
        toggle();
        if (item.action != null) {
            item.action.run();
        } else if (Fragment.class.isAssignableFrom(item.mTag)) {
            showSection(item.mTag, null);
        } else {
            startActivity(new Intent(this, item.mTag));
            overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
        }
    }

    /**
     * Shows the section's fragment (added on first use) and hides the other sections (not headless fragments); the
     * section already shown is hidden and shown again, so that it reloads. device: another user's shared device
     * (rg_id, dms_server, file_server), null for the user's own. The first home storage section shown opens the
     * first-visit prompt once.
     */
    private void showSection(Class<?> section, Bundle device) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String tag = section.getName() + (device == null ? "" : ":" + device.getString("rg_id"));
        Fragment fragment = fm.findFragmentByTag(tag);
        for (Fragment f : fm.getFragments()) {
            if (f.getId() == R.id.main_container && !f.isHidden()) {
                ft.hide(f);
            }
        }
        if (fragment == null) {
            ft.add(R.id.main_container, Fragment.instantiate(this, section.getName(), device), tag);
        } else {
            ft.show(fragment);
        }
        ft.commit();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (section.getPackage() == HomeStorageDocumentsRootFragment.class.getPackage()
                && !prefs.getBoolean(NetConfs.FIRST_OPEN_MY_HOME_STORAGE_FLAG, false)) {
            prefs.edit().putBoolean(NetConfs.FIRST_OPEN_MY_HOME_STORAGE_FLAG, true).apply();
            startActivity(new Intent(this, HomeStoragePromptPageActivity.class));
        }
    }

    /** The devices other users share with this one (family sharing): an entry per device and section. */
    private void showFamilyDevices() {
        AES256SharedPreferences prefs = new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        new HomeStorageHttpHeaderWithoutRgIdGetResponseTask(this, HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL,
                "/2/rg/family/list"), prefs.getString("user_token", null), prefs.getString("user_agent", null)) {
            @Override
            protected void onPostExecute(ResponseFileInfo result) {
                if (result.getCode() != 200 || result.getJsonString() == null) {
                    return;
                }
                @SuppressWarnings("unchecked")
                ArrayAdapter<String> names = (ArrayAdapter<String>) ((ListView) findViewById(R.id.main_menu_list)).getAdapter();
                List<PopupItem<Class<?>>> sections = new ArrayList<PopupItem<Class<?>>>();
                for (PopupItem<Class<?>> item : mMenuItems) {
                    if (item.mTag != null && item.mTag.getPackage() == HomeStorageDocumentsRootFragment.class.getPackage()) {
                        sections.add(item);
                    }
                }
                int at = mMenuItems.indexOf(sections.get(sections.size() - 1)) + 1;
                for (HomeStorageFamilyRGFileInfo family : new HomeStorageJsonArrayReaders(result.getJsonString())
                        .getHomeStorageFamilyRGFileInfoList()) {
                    final Bundle device = new Bundle();
                    device.putString("rg_id", family.getRgId());
                    device.putString("dms_server", family.getDmsServerUrl());
                    device.putString("file_server", family.getFileServerUrl());
                    for (final PopupItem<Class<?>> section : sections) {
                        PopupItem<Class<?>> item = new PopupItem<Class<?>>(getString(R.string.hs_family_section,
                                family.getOwnerName(), getString(section.mIntItemName)), 0, section.mTag);
                        item.action = new Runnable() {
                            @Override
                            public void run() {
                                showSection(section.mTag, device);
                            }
                        };
                        mMenuItems.add(at, item);
                        names.insert(item.mStrItemName, at++);
                    }
                }
            }
        }.execute();
    }

    private Fragment getShownFragment() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.main_container && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        if (isBehindShowing()) {
            toggle();
            return;
        }
        Fragment shown = getShownFragment();
        if (shown instanceof FileListActivity.IBackPressedListener
                && ((FileListActivity.IBackPressedListener) shown).onBack()) {
            return;
        }
        HomeStorageUtils.dialogExit(this);
    }

    /** The account's name and profile picture at the top of the menu; tapping the picture replaces it. */
    private void showAccount() {
        AES256SharedPreferences prefs = new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        ((TextView) findViewById(R.id.main_menu_account)).setText(prefs.getString("user_name", ""));
        mPortraitView = (ImageView) findViewById(R.id.main_menu_portrait);
        mPortraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_PORTRAIT);
            }
        });
        new DownloadPortraitTask(this, mPortraitView).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_PORTRAIT || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The upload task takes a file: the picked picture is copied into the cache first.
        File file = new File(getCacheDir(), "portrait");
        try {
            StreamUtil.saveStream(getContentResolver().openInputStream(data.getData()), file);
        } catch (IOException e) {
            Log.e(TAG, "picked picture not readable: " + e);
            return;
        }
        new UploadPortraitTask(this) {
            @Override
            protected void onPostExecute(String result) {
                new DownloadPortraitTask(MainActivity.this, mPortraitView).execute();
            }
        }.execute(file.getPath());
    }
}
