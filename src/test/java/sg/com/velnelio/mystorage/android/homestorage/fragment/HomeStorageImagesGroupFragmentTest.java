/*
 * Exercises the hub's photo section: the list ordered by year, and a slideshow opened at the
 * second photo. The slideshow is zoomed by a double tap, and a download into a temporary folder is
 * compared byte for byte with the file in the server store. The shown photo is then beamed to a
 * renderer. Two further tests check that a delete answered after the section fragment is removed
 * still leaves one photo, and that a second pull during a reload does not repeat photos. Each test
 * starts its own hub session and finds the fragment by its class name used as tag.
 */
package sg.com.velnelio.mystorage.android.homestorage.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.Hub;
import sg.com.velnelio.mystorage.android.homestorage.HsSession;
import sg.com.velnelio.mystorage.android.homestorage.activity.HomeStorageFileDownloadActivity;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageImageFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.slideshow.HomeStorageImageViewTouch;
import sg.com.velnelio.mystorage.android.homestorage.slideshow.HomeStorageSlideshowActivity;
import sg.com.velnelio.mystorage.android.homestorage.slideshow.HomeStorageViewPager;

/** The hub's photos by date, a photo in the slideshow: zoom, download, show on a renderer. */
@RunWith(RobolectricTestRunner.class)
public class HomeStorageImagesGroupFragmentTest {

    /**
     * The pager has one child view per loaded page, and child order need not match page order,
     * which is why the zoom check looks at both children.
     */
    private static HomeStorageImageViewTouch image(View pager, int i) {
        return (HomeStorageImageViewTouch) ((android.view.ViewGroup) pager).getChildAt(i).findViewById(R.id.imageView);
    }

    private static void touch(View v, long time, int action) {
        // Builds one event at the view's centre, with down time equal to event time.
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    @Test
    public void photosByDate() throws Exception {
        View photos = HsSession.photoSection(HsSession.hub("demo@example.com"));
        List<HomeStorageImageFileInfo> all = HsSession.photos(photos).getAllImageFileInfoList();
        assertEquals("Garden", all.get(0).getImageTitle()); // the newest year first
        // Later steps rely on these positions: index 1 is Beach.
        assertEquals("Beach", all.get(1).getImageTitle());

        // Outside select mode a row click opens the slideshow at that photo; index 1 gives Beach
        // shown as page 2/2.
        HsSession.photos(photos).getView(1, null, null).performClick();
        HomeStorageSlideshowActivity show = Robolectric.buildActivity(HomeStorageSlideshowActivity.class,
                Hub.next(HomeStorageSlideshowActivity.class)).setup().get();
        assertEquals("Beach", ((TextView) show.findViewById(R.id.tv_pic_name)).getText().toString());
        assertEquals("2/2", ((TextView) show.findViewById(R.id.page_index_info)).getText().toString());

        // zoom: a double tap on the shown photo
        HomeStorageViewPager pager = (HomeStorageViewPager) show.findViewById(R.id.viewPager);
        // Both loaded pages need their bitmaps before the taps; otherwise there is nothing to
        // scale.
        StandIn.waitFor(() -> image(pager, 0).mDisplayedBitmap != null && image(pager, 1).mDisplayedBitmap != null);
        // Two down/up pairs 100 ms apart at the same point form a double tap.
        for (long t = SystemClock.uptimeMillis(), i = 0; i < 2; i++, t += 100) {
            touch(pager, t, MotionEvent.ACTION_DOWN);
            touch(pager, t, MotionEvent.ACTION_UP);
        }
        // Either child may be the page on screen, so a scale above 1 on either one passes.
        assertTrue(image(pager, 0).getScale() > 1 || image(pager, 1).getScale() > 1);

        // download into a folder picked on the phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        show.findViewById(R.id.home_storage_tab_download_imageview).performClick();
        // The download button starts a folder picker, built here from the intent the slideshow
        // started.
        HomeStorageFileDownloadActivity picker = Robolectric.buildActivity(HomeStorageFileDownloadActivity.class,
                Hub.next(HomeStorageFileDownloadActivity.class)).setup().get();
        // A fresh temporary directory holds only the Download folder, so clicking position 0 after
        // readLocal selects it.
        File folder = new File(Files.createTempDirectory("phone").toFile(), "Download");
        folder.mkdirs();
        picker.readLocal(folder.getParentFile());
        ListView folders = (ListView) picker.findViewById(R.id.list_download_files);
        folders.performItemClick(null, 0, 0);
        picker.findViewById(R.id.complete_download).performClick();
        // The file is saved under the photo's title and extension in the chosen folder.
        File saved = new File(folder, "Beach.png");
        StandIn.waitFor(() -> show.getString(R.string.hs_download_file_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The source sits in the server store's device folder, under the account's rg-prefixed id,
        // at sda1/Photos.
        assertArrayEquals(Files.readAllBytes(new File(HsSession.server.store.folder("device"),
                "rg" + HsSession.server.store.account("demo@example.com").id + "/sda1/Photos/Beach.png").toPath()),
                Files.readAllBytes(saved.toPath()));

        // show it on the renderer that shows photos
        show.findViewById(R.id.home_storage_tab_air_beam_imageview).performClick();
        HsSession.chooseRenderer("Living Room TV");
        // A single photo beamed from the slideshow leaves the renderer PAUSED, unlike a selection
        // sent from the list, which starts PLAYING.
        StandIn.waitFor(() -> HsSession.dms("/renderer/state?renderer=renderer-1").startsWith("PAUSED"));
        assertTrue(HsSession.dms("/renderer/playlist/renderer-1?fmt=json").contains("\"Beach\""));
    }

    @Test
    public void deleteAnsweredAfterTheSectionIsGone() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        View photos = HsSession.photoSection(hub);
        // The fragment is looked up by its class-name tag so it can be removed by hand.
        HomeStorageImagesGroupFragment section = (HomeStorageImagesGroupFragment) hub.getSupportFragmentManager()
                .findFragmentByTag(HomeStorageImagesGroupFragment.class.getName());
        photos.findViewById(R.id.menu_btn).performClick();
        Hub.popup(R.string.hs_operation_select);
        // In select mode this click marks Beach for deletion.
        HsSession.photos(photos).getView(1, null, null).performClick();
        photos.findViewById(R.id.home_storage_tab_discard_imageview).performClick();

        // confirmed, then the section is gone before the device answers
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        // commitNow removes the fragment synchronously, so it is gone before the device answers
        // the delete.
        hub.getSupportFragmentManager().beginTransaction().remove(section).commitNow();
        StandIn.waitFor(() -> ShadowToast.showedToast(hub.getString(R.string.hs_delete_files_successfully)));
        // The list is read from the original view after its fragment is gone; one remaining photo,
        // Garden, shows the delete's result was still applied.
        StandIn.waitFor(() -> HsSession.photos(photos) != null && HsSession.photos(photos).getCount() == 1);
        assertEquals("Garden", HsSession.photos(photos).getAllImageFileInfoList().get(0).getImageTitle());
    }

    /** A second pull while the first reload is still running shows each photo once. */
    @Test
    public void pullingAgainDuringReloadShowsEachPhotoOnce() throws Exception {
        MainActivity hub = HsSession.hub("demo@example.com");
        View photos = HsSession.photoSection(hub);
        HomeStorageImagesGroupFragment section = (HomeStorageImagesGroupFragment) hub.getSupportFragmentManager()
                .findFragmentByTag(HomeStorageImagesGroupFragment.class.getName());
        // pullTwice pulls again while the first reload runs; its result is compared with the two
        // photos the section holds.
        assertEquals(2, HsSession.pullTwice(section, photos, 2));
        assertEquals("Garden", HsSession.photos(photos).getAllImageFileInfoList().get(0).getImageTitle());
    }
}
