package sg.com.velnelio.mystorage.android.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sg.com.velnelio.mystorage.android.MainActivity;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;

/** Test helper: the hub of the signed-in session, its sections, and the popups and dialogs they open. */
public final class Hub {

    private Hub() {
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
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

    /** Picks the section of that name in the hub's menu; returns its fragment. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(MainActivity hub, int name, Class<T> section) {
        ListView menu = (ListView) hub.findViewById(R.id.main_menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (hub.getString(name).equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return (T) hub.getSupportFragmentManager().findFragmentByTag(section.getName());
    }

    /** The row at that position of a list, as the list draws it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the entry with that text in the popup shown last. */
    public static void popup(int text) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((View) find(content, RuntimeEnvironment.getApplication().getString(text)).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the dialog shown last. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
