/*
 * Static prompt screen. It inflates hs_prompt, looks up the title, back button, dropdown and
 * prompt views, then sets the title text, applies the HomeStorageUtils typeface to the prompt text
 * and hides the dropdown. The back button finishes with the hs_out_from_left exit animation.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStoragePromptPageActivity extends FragmentActivity {
    private static String TAG = "HomeStoragePromptPageActivity";
    private TextView titleView;
    private ImageView backBtn, dropDownBtn;
    private TextView promptView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_prompt);

        // findView must run first, because initView dereferences the fields it fills; in the
        // reverse order backBtn would be null and throw.
        findView();
        initView();
    }

    private void findView() {
        titleView = (TextView) findViewById(R.id.title);
        backBtn = (ImageView) findViewById(R.id.back_btn);
        dropDownBtn = (ImageView) findViewById(R.id.dropdown);
        promptView = (TextView) findViewById(R.id.prompt_view);
    }

    private void initView() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.hs_out_from_left);
            }
        });

        titleView.setText(R.string.hs_prompt_page_title);

        HomeStorageUtils.setTextViewTypeface(this, promptView);

        // hide DropDown button
        dropDownBtn.setVisibility(View.INVISIBLE);
    }

}
