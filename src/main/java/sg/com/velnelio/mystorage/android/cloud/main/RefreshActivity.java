package sg.com.velnelio.mystorage.android.cloud.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;

/**
 * Shown by LaunchActivity when there is no network or the sign-in service can't be reached.
 * Refresh starts the app over (its launcher, LaunchActivity) once a network is back.
 */
public class RefreshActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh);

        findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.detectNetwork(RefreshActivity.this) == -1) {
                    Toast toast = Toast.makeText(RefreshActivity.this, R.string.net_unavailable, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                    finish();
                }
            }
        });
    }
}
