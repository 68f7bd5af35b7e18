package sg.com.velnelio.mystorage.android.cloud.allfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/** Test helper: the signed-in hub, the screens it starts, and the rows and popups of their lists. */
public final class Screens {

    private Screens() {
    }

    /** A fresh stand-in server, the demo account signed in, and the hub on screen. */
    public static MainActivity hub() throws Exception {
        CloudSession.signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the hub's menu entry of that name and starts the screen it opens. */
    public static <T extends Activity> ActivityController<T> fromHub(MainActivity hub, int name, Class<T> screen) {
        ListView menu = hub.findViewById(sg.com.velnelio.mystorage.android.R.id.main_menu_list);
        Adapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (hub.getString(name).equals(adapter.getItem(i))) {
                menu.performItemClick(null, i, i);
                return next(hub, screen);
            }
        }
        throw new AssertionError("no menu entry " + hub.getString(name));
    }

    /** Starts the activity that the screen started last, which must be of that class. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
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

    /** The row view on screen at that position (the list shows the first rows). */
    public static View row(ListView list, int position) throws InterruptedException {
        StandIn.waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the entry of that text in the popup shown last. */
    public static void popupEntry(Activity activity, int text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ArrayList<View> found = new ArrayList<>();
        popup.getContentView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        ((View) found.get(0).getParent()).performClick();
    }
}
