package sg.com.velnelio.mystorage.android.homestorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFilesListActivity;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageDocumentsDiskListViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageFilesListViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fragment.HomeStorageDocumentsRootFragment;

/** J24 device token, J25 documents: groups, disks, a partition's folders, paging and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class HsDocumentsTest {

    static StickyGridHeadersBaseAdapter shown(StickyGridHeadersGridView grid) {
        return grid.getAdapter() == null ? null : ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void documents() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        assertNotNull(HsSession.deviceToken());
        Fragment docs = hub.getSupportFragmentManager().findFragmentByTag(HomeStorageDocumentsRootFragment.class.getName());
        View v = docs.getView();
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) v.findViewById(R.id.headers_gridview);
        StandIn.waitFor(() -> shown(grid) != null);
        StickyGridHeadersBaseAdapter groups = shown(grid);
        assertEquals(1, groups.getNumHeaders());
        assertEquals(2, groups.getCountForHeader(0));

        v.findViewById(R.id.home_storage_tab_display_imageview).performClick();
        StandIn.waitFor(() -> shown(grid) instanceof HomeStorageDocumentsDiskListViewAdapter);
        StickyGridHeadersBaseAdapter disks = shown(grid);
        assertEquals(2, disks.getNumHeaders());
        ((HomeStorageDocumentsDiskListViewAdapter) disks).getView(0, null, grid).performClick();
        Intent open = HsSession.next(HomeStorageFilesListActivity.class);

        HomeStorageFilesListActivity files = Robolectric.buildActivity(HomeStorageFilesListActivity.class, open).setup().get();
        ListView list = (ListView) files.findViewById(R.id.file_list);
        StandIn.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Documents", ((HomeStorageFilesListViewAdapter) list.getAdapter()).getItem(0).getName());
    }
}
