package com.lannotro.storeshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.lannotro.storeshare.Old;
import com.lannotro.storeshare.api.StoreShareClient;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import standin.OldApi;
import standin.StandInServer;

/**
 * The older generation's launcher entry signs in on the first start; a later start opens the home screen,
 * which warns of a nearly full quota, searches the files and opens the shared-by-me screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Starts the launcher entry as the host does, and returns the screen it starts after its pause. */
    private static Intent launch(Intent entry) throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, entry).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Old.next(launch);
    }

    @Test
    public void homeWarnsOfQuotaAndSearches() throws Exception {
        StandInServer server = StandIn.restart();
        StoreShareClient client = new StoreShareClient(); // files put there from elsewhere
        client.login("demo@example.com", "demo1234");
        String home = Old.homedir(client);
        Old.upload(client, home, "report.txt", "quarterly figures");
        Old.upload(client, home, "notes.txt", "x");
        server.store.load("old", OldApi.State.class, OldApi.State::new).quota.put(1L, 20L);

        // the host's launcher lists the older generation's entry beside the app's
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Intent entry = null;
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(LaunchActivity.class.getName())) {
                entry = new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        assertNotNull(entry);

        // not signed in: the older generation's SSO sign-in
        Intent sso = launch(entry);
        LoginSSOActivity login = Old.open(sso);
        WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(web).getWebViewClient().onPageStarted(web,
            Old.submit(sso.getStringExtra("url"), "demo@example.com", "demo1234"), null);
        Old.next(login);

        MainActivity main = Old.open(launch(entry));
        Old.toast(R.string.spaceUsageTips);

        EditText search = main.findViewById(R.id.search_edit);
        search.setText("rep");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = Old.next(main);
        assertEquals(5, results.getBundleExtra("LoadDataParamsTableStyle").getInt("LoadDataType"));
        Old.shows(Old.open(results), "report.txt");

        // the shared-by-me screen's toggle switches from its grid to its list
        main.onSharedByMe(null);
        FileTrashActivity shared = Old.open(Old.next(main));
        shared.findViewById(R.id.img_photos_showAsGridView).performClick();
        assertEquals(View.VISIBLE, shared.findViewById(R.id.layout_listView).getVisibility());
        assertEquals(View.GONE, shared.findViewById(R.id.layout_gridView).getVisibility());
    }
}
