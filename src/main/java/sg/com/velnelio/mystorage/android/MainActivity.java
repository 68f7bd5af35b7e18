package sg.com.velnelio.mystorage.android;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenuActivity;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.allfiles.FileListActivity;
import sg.com.velnelio.mystorage.android.cloud.component.PopupItem;
import sg.com.velnelio.mystorage.android.cloud.contact.activity.RestoreActivity;
import sg.com.velnelio.mystorage.android.cloud.gallerysync.GalleryUploadActivity;
import sg.com.velnelio.mystorage.android.cloud.main.LaunchActivity;
import sg.com.velnelio.mystorage.android.cloud.main.LoginActivity;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.setting.DataPolicyActivity;

/**
 * The hub, opened after login. Its sliding menu shows the account (name and profile picture) and one entry per
 * section (a support fragment, switched with show/hide so that it reloads in onHiddenChanged) and per screen. It
 * starts the push and device token services, and sends the user back to the login screen on flag_relogin.
 */
public class MainActivity extends SlidingMenuActivity implements AdapterView.OnItemClickListener {

    /** Menu entries: a section (Fragment class) or a screen (Activity class) as tag, or an action. */
    private final List<PopupItem<Class<?>>> mMenuItems = new ArrayList<PopupItem<Class<?>>>();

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
        initMenu();
        showAccount();

        // The first section shows; without one the menu does.
        for (PopupItem<Class<?>> item : mMenuItems) {
            if (item.mTag != null && Fragment.class.isAssignableFrom(item.mTag)) {
                showSection(item.mTag);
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

    private void initMenu() {
        // Sections and screens, in menu order
        addMenuItem(R.string.galley_upload_title, GalleryUploadActivity.class);
        addMenuItem(R.string.contact_backup_title, RestoreActivity.class);
        addMenuItem(R.string.data_protection_policy_title, DataPolicyActivity.class);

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
            showSection(item.mTag);
        } else {
            startActivity(new Intent(this, item.mTag));
            overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
        }
    }

    /** Shows the section's fragment (added on first use) and hides the others. */
    private void showSection(Class<?> section) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(section.getName());
        for (Fragment f : fm.getFragments()) {
            if (f != fragment && !f.isHidden()) {
                ft.hide(f);
            }
        }
        if (fragment == null) {
            ft.add(R.id.main_container, Fragment.instantiate(this, section.getName()), section.getName());
        } else {
            ft.show(fragment);
        }
        ft.commit();
    }

    private Fragment getShownFragment() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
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
        super.onBackPressed();
    }

    /** The account's name and profile picture at the top of the menu; tapping the picture replaces it. */
    private void showAccount() {
        AES256SharedPreferences prefs = new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        ((TextView) findViewById(R.id.main_menu_account)).setText(prefs.getString("user_name", ""));
    }
}
