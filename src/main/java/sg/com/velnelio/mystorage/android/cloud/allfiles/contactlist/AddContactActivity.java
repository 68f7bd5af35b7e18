/*
 * Lets the user type a phone number or email address for a new contact and returns it to the
 * calling activity. The save view, the keyboard's done action and the back button share click
 * handling. addContact accepts the text only if it is non-empty, is a phone number or an email,
 * and differs from the signed-in user name. On success it finishes with RESULT_OK and the text in
 * the data_contact extra. A text watcher shows the clear button only while there is text.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;

public class AddContactActivity extends FragmentActivity {
    public static final String TAG = "AddContactActivity";

    private TextView mDoneView;
    private EditText mEditText;
    private View mClearView;
    /**
     * Signed-in user name, or empty when none is stored; addContact uses it to stop users adding
     * themselves.
     */
    private String MyLoginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact);
        setUI();

        // The user name is read through the AES256SharedPreferences wrapper over the default
        // preferences, under the key user_name.
        AES256SharedPreferences enCryptSharedPreferences = new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        MyLoginName = enCryptSharedPreferences.getString("user_name", "");


    }

    public void setUI() {
        ((TextView) findViewById(R.id.title)).setText(R.string.new_contact);
        // The title bar's dropdown view is used here as the save button.
        mDoneView = (TextView) findViewById(R.id.dropdown);
        mDoneView.setTextColor(getResources().getColor(R.color.blue_light));
        mDoneView.setText(R.string.confirm_save);
        mDoneView.setOnClickListener(mClickListener);

        findViewById(R.id.back_btn).setOnClickListener(mClickListener);
        mClearView = findViewById(R.id.clear);
        mClearView.setOnClickListener(mClickListener);

        mEditText = (EditText) findViewById(R.id.edit_text);
        mEditText.setOnEditorActionListener(onEditorActionListener);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = mEditText.getText().toString();
                // Visibility is set only when it differs, so the clear button flips only as the
                // text goes between empty and non-empty.
                if (!TextUtils.isEmpty(input) && mClearView.getVisibility() != View.VISIBLE) {
                    mClearView.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(input) && mClearView.getVisibility() != View.INVISIBLE) {
                    mClearView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    private View.OnClickListener mClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.dropdown:
                    addContact();
                    break;
                case R.id.clear:
                    mEditText.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            if (id == EditorInfo.IME_ACTION_DONE) {
                addContact();
            }
            return true;
        }
    };

    public void addContact() {
        String input = mEditText.getText().toString();
        if (TextUtils.isEmpty(input)) {
            Toast.makeText(this, R.string.incorrect_user_name, Toast.LENGTH_SHORT).show();
            return;
        }

        // Input passes if either check accepts it, so an email address need not also look like a
        // phone number, and the other way round.
        if (!Utils.isPhoneNumber(input) && !Utils.validateEmail(input)) {
            Toast.makeText(this, R.string.incorrect_user_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // An exact, case-sensitive match against the stored name is rejected.
        if(input.equals(MyLoginName)){
            Toast.makeText(this, R.string.share_to_yourselft, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        // The entered text goes back under the data_contact extra with RESULT_OK; leaving through
        // back finishes without setting a result.
        data.putExtra("data_contact",mEditText.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }


}
