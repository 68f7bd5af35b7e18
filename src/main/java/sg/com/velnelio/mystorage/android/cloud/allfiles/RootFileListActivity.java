/*
 * Shows a RootFileListFragment as the whole screen, passing it the parcelable list and the
 * operation code from the launching intent. Back presses go to the fragment first, and activity
 * results are only logged.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.ArrayList;

public class RootFileListActivity extends FragmentActivity {
    public static final String EXTRA_OPERATION = "extra_operation";
    public static final String EXTRA_DATA = "extra_file_info";
    Fragment mFragment;
    private static String TAG = RootFileListActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int operationCode = -1;
        // Without an intent, the fragment receives a null list and operation code -1.
        ArrayList fileInfoList = null;
        if (intent != null) {
            fileInfoList = intent.getParcelableArrayListExtra(EXTRA_DATA);
            operationCode = intent.getIntExtra(EXTRA_OPERATION, -1);
        }
        RootFileListFragment fragment = new RootFileListFragment();
        fragment.setExtraFileInfoList(fileInfoList);
        fragment.setExtraOperation(operationCode);
        mFragment = fragment;
        // Replacing android.R.id.content makes the fragment fill the activity with no layout of
        // its own.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment handles the press when onBack returns true; on false, the default back
        // behaviour finishes the activity.
        if (!((FileListActivity.IBackPressedListener) mFragment).onBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "REQUEST CODE: " + requestCode);
        Log.i(TAG, "RESULT CODE: " + resultCode);
    }
}
