package sg.com.velnelio.mystorage.android.cloud.allfiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/** Test helper: the screens the hub and the file lists start, and the rows of the file lists. */
public final class Screens {

    private Screens() {
    }

    /** Taps the hub's menu entry of that name and starts the screen it opens. */
    public static <T extends Activity> ActivityController<T> fromHub(MainActivity hub, int name, Class<T> screen) {
        ListView menu = hub.findViewById(R.id.main_menu_list);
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
}
