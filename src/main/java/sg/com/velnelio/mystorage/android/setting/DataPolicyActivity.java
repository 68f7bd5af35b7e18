/*
 * Shows the data-protection policy screen from its layout, sets the title in the screen's header,
 * hides the header's dropdown, and closes with a slide-out animation when back is pressed.
 */
package sg.com.velnelio.mystorage.android.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import sg.com.velnelio.mystorage.android.R;

public class DataPolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_policy);

        setupUI();
    }

    private void setupUI(){
        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(R.string.data_protection_policy_title);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the exit uses hs_out_from_left; 0 means the screen
                // underneath gets no enter animation.
                overridePendingTransition(0, R.anim.hs_out_from_left);
            }
        });

        // INVISIBLE keeps the view's space, so the header layout does not shift.
        findViewById(R.id.dropdown).setVisibility(View.INVISIBLE);
    }
}
