/*
 * Types a query into the hub's music section, checks that the search screen is started with
 * search_type musicItem, and builds that screen from the intent. Its single hit, A440.wav, opens
 * the media player with an audio type. A second query typed on the results screen itself finds
 * nothing, and the empty view must become visible.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.homestorage.HsSession;

/** A media search from the hub's music section, its result played; a search without hits. */
@RunWith(RobolectricTestRunner.class)
public class HomeStorageSearchResultActivityTest {

    @Test
    public void musicSearch() throws Exception {
        // a44 is only part of the title A440.wav, so the search matches on partial text.
        View music = HsSession.section(HsSession.hub("demo@example.com"), R.string.my_home_storage_music);
        ((EditText) music.findViewById(R.id.search_edit)).setText("a44");
        music.findViewById(R.id.search_start).performClick();
        Intent search = Hub.next(HomeStorageSearchResultActivity.class);
        assertEquals("musicItem", search.getStringExtra("search_type"));
        HomeStorageSearchResultActivity results = Robolectric.buildActivity(HomeStorageSearchResultActivity.class, search).setup().get();
        ListView list = (ListView) results.findViewById(R.id.search_result_list);
        // The adapter is set only once the device answers; a count of 1 means A440.wav alone
        // matched.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("A440.wav", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        row.performClick();
        // Hub.next reads the intent the row click started; its MIME type marks the track as audio.
        assertEquals("audio/*", Hub.next(HomeStorageMediaPlayerActivity.class).getType());

        ((EditText) results.findViewById(R.id.search_edit)).setText("Sunset");
        // Sunset names no track in the music section, so the results stay empty.
        results.findViewById(R.id.search_start).performClick();
        StandIn.waitFor(() -> results.findViewById(R.id.hs_empty_view).getVisibility() == View.VISIBLE);
    }
}
