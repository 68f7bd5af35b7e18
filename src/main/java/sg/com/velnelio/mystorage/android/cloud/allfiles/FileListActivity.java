package sg.com.velnelio.mystorage.android.cloud.allfiles;

import android.support.v4.app.FragmentActivity;

/**
 * A cloud folder's contents (extras directory_id, directory_name, parent_entry_type). For now it holds only the
 * back-key contract that the screens hosting file fragments use.
 */
public class FileListActivity extends FragmentActivity {

    /** A fragment that handles the back key itself: onBack returns true when it did, false to let the host go on. */
    public interface IBackPressedListener {
        boolean onBack();
    }
}
