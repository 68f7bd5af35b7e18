package com.lannotro.storeshare.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lannotro.storeshare.Old;
import com.lannotro.storeshare.api.StoreShareClient;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import standin.OldApi;
import standin.StandInServer;

/** J46: a later start opens the home screen, which warns of a nearly full quota and searches the files. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeWarnsOfQuotaAndSearches() throws Exception {
        StandInServer server = StandIn.restart();
        StoreShareClient client = Old.signIn("demo@example.com", "demo1234");
        String home = Old.homedir(client);
        Old.upload(client, home, "report.txt", "quarterly figures");
        Old.upload(client, home, "notes.txt", "x");
        server.store.load("old", OldApi.State.class, OldApi.State::new).quota.put(1L, 20L);

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = Old.open(Old.next(launch));
        Old.toast(R.string.spaceUsageTips);

        EditText search = main.findViewById(R.id.search_edit);
        search.setText("rep");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = Old.next(main);
        assertEquals(5, results.getBundleExtra("LoadDataParamsTableStyle").getInt("LoadDataType"));
        Old.shows(Old.open(results), "report.txt");
    }
}
