package sg.com.velnelio.mystorage.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.allfiles.FileListActivity;
import sg.com.velnelio.mystorage.android.cloud.allfiles.PublicShareDialogFragment;
import sg.com.velnelio.mystorage.android.cloud.allfiles.RootFileListActivity;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/**
 * Test helper: the hub of the signed-in session, its menu, the sections and screens it opens, the screens they start,
 * and the popups and dialogs they show.
 */
public final class Hub {

    private Hub() {
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the hub's menu entry of this name (once it is there). */
    public static void menu(MainActivity hub, String name) throws InterruptedException {
        ListView menu = (ListView) hub.findViewById(R.id.main_menu_list);
        int[] at = {-1};
        StandIn.waitFor(() -> {
            for (int i = 0; i < menu.getCount(); i++) {
                at[0] = name.equals(menu.getItemAtPosition(i)) ? i : at[0];
            }
            return at[0] >= 0;
        });
        menu.performItemClick(null, at[0], at[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the section of that name in the hub's menu; returns its fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(MainActivity hub, int name, Class<T> section) throws InterruptedException {
        menu(hub, hub.getString(name));
        return (T) hub.getSupportFragmentManager().findFragmentByTag(section.getName());
    }

    /** The hub's "My cloud": the root folders, then "My Cloud" opened in a folder screen. */
    public static FileListActivity myCloud(MainActivity hub) throws InterruptedException {
        RootFileListActivity roots = fromHub(hub, R.string.main_itme_all_files, RootFileListActivity.class).get();
        ListView rootList = roots.findViewById(R.id.filelist);
        int at = position(rootList, "My Cloud");
        rootList.performItemClick(null, at, at);
        return next(roots, FileListActivity.class).get();
    }

    /** Taps the hub's menu entry of that name and starts the screen it opens. */
    public static <T extends Activity> ActivityController<T> fromHub(MainActivity hub, int name, Class<T> screen)
            throws InterruptedException {
        menu(hub, hub.getString(name));
        return next(hub, screen);
    }

    /** Starts the activity that the screen started last, which must be of that class. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Waits for the next screen started (of the class, when given: others before it are passed over). */
    public static Intent next(final Class<?> target) throws InterruptedException {
        final Intent[] found = new Intent[1];
        StandIn.waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (target == null || i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The position of the row that shows that file, once the list holds it. */
    public static int position(ListView list, String name) throws InterruptedException {
        int[] found = {-1};
        StandIn.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((FileResponse) list.getAdapter().getItem(i)).getName().equals(name)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The row at that position of a list, as the list draws it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the entry with that text in the popup shown last. */
    public static void popup(int text) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String label = content.getContext().getString(text);
        for (View item : content.getTouchables()) {
            TextView name = (TextView) item.findViewById(R.id.path_name);
            if (name != null && label.contentEquals(name.getText())) {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no popup entry " + label);
    }

    /** Opens the post dialog of the public link on that row of the hub's public links; returns the dialog. */
    public static PublicShareDialogFragment postDialog(MainActivity hub, ListView links, int position) {
        row(links, position).findViewById(R.id.file_checkbox_area).performClick();
        popup(R.string.operation_post_link_2);
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof PublicShareDialogFragment) {
                return (PublicShareDialogFragment) f;
            }
        }
        throw new AssertionError("no post dialog");
    }

    /** Types the text (when given) into the dialog shown last and presses its positive button. */
    public static void dialogOk(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.input_message)).setText(text);
        }
        dialog.findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
