package sg.com.velnelio.mystorage.android.cloud.allfiles;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A cloud folder's contents: extras directory_id (long), directory_name and parent_entry_type (the string resource
 * of the hub entry the folder was reached from), shown by a RootFileListFragment.
 */
public class FileListActivity extends FragmentActivity {

    /** A fragment that handles the back key itself: onBack returns true when it did, false to let the host go on. */
    public interface IBackPressedListener {
        boolean onBack();
    }

    private RootFileListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = new RootFileListFragment();
        mFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (!mFragment.onBack()) {
            super.onBackPressed();
        }
    }
}
