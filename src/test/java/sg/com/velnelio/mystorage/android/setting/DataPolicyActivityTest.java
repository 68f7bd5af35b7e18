/*
 * Builds the policy screen through its full start-up, checks the title view, checks that exactly
 * one view in the window shows the policy text, then taps back and expects the activity to be
 * finishing.
 */
package sg.com.velnelio.mystorage.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sg.com.velnelio.mystorage.android.R;

/** The data protection policy shows its title and text, and the back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class DataPolicyActivityTest {

    @Test
    public void showsPolicyAndGoesBack() {
        ActivityController<DataPolicyActivity> c = Robolectric.buildActivity(DataPolicyActivity.class).setup();
        DataPolicyActivity a = c.get();
        assertEquals(a.getString(R.string.data_protection_policy_title),
                ((TextView) a.findViewById(R.id.title)).getText().toString());
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches the content string case-insensitively as part of each view's
        // text. A count of exactly 1 fails both when the text is missing and when it appears
        // twice.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(R.string.data_protection_policy_content),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
