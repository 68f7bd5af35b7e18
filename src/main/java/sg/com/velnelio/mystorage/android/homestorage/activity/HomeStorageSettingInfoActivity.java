/*
 * Runs a home storage settings screen. It reads a disk server address, an RG id and credentials
 * from the default shared preferences and builds its endpoint URLs from them. It then starts two
 * background requests: one fills a free trial line from order info, and the other sets the toggle
 * from the DMS/DLNA state. Tapping the toggle sends a change request whose reply updates both the
 * toggle and the homeMediaState field, which toggle() reads to choose the next request. Other rows
 * open further settings screens with a slide-in animation. onCreate must fill the URL and
 * credential fields before findView and initView, because both tasks read them when they are
 * built.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageChangeDmsStateTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageGetDmsDlnaStateTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderWithoutRgIdGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStoragePutHomeMediaStateTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

/**
 * Its fields hold the URLs and credentials set in onCreate, plus the one piece of state that the
 * request callbacks and the click handler share.
 */
public class HomeStorageSettingInfoActivity extends FragmentActivity {

    private static String TAG = "HomeStorageSettingInfoActivity";

    private TextView freeDaysView;

    private ToggleButton toggleButton;

    /**
     * The endpoint URLs are built once in onCreate. Only mGetHomeMediaStateUrl is based on the
     * stored disk server address; the other three are based on APIConstants.SERVERS_URL.
     */
    private String mDiskServerUrl;
    private String mGetOrderInfoUrl;
    private String mGetHomeMediaStateUrl;
    private String mGetDmsDlnaStateUrl;
    private String mChangeDmsStateUrl;
    /**
     * The token and user agent are read through the AES256SharedPreferences wrapper, while the RG
     * id is read from the plain preferences and is sent only with the change-state request.
     */
    private String mUserToken;
    private String mRgId;
    private String mUserAgent;

    /**
     * Holds the last known on/off state. It is written by the request callbacks and read by
     * toggle(), and it starts as false until a state reply arrives.
     */
    private Boolean homeMediaState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hs_setting_home_storage_info);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Wraps the same preference store. Any missing key yields null, and that null is passed on
        // unchanged into the URL builder and the tasks below.
        AES256SharedPreferences settings = new AES256SharedPreferences(sp);

        //Disk Server
        mDiskServerUrl = sp.getString("disk_server", null);

        //User Token
        mUserToken = settings.getString("user_token", null);
        //User Agent
        mUserAgent = settings.getString("user_agent", null);
        //RG ID
        mRgId = sp.getString("rg_id", null);


        //Get Order Info
        mGetOrderInfoUrl = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/order/info");
        Log.i(TAG, "mGetOrderInfoUrl: " + mGetOrderInfoUrl);
        //Get Home Media State
        mGetHomeMediaStateUrl = HomeStorageUtils.getBaseUrl(mDiskServerUrl, "/home_media/state");
        Log.i(TAG, "mGetHomeMediaStateUrl: " + mGetHomeMediaStateUrl);
        //Get DMS DLNA State
        mGetDmsDlnaStateUrl = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/rg/dms/state");
        Log.i(TAG, "mGetDmsDlnaStateUrl: " + mGetDmsDlnaStateUrl);
        //Change DMS State
        mChangeDmsStateUrl = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/rg/dms/change/state");
        Log.i(TAG, "mChangeDmsStateUrl: " + mChangeDmsStateUrl);

        // findView must run first, because initView uses toggleButton and freeDaysView, which
        // findView looks up.
        findView();
        initView();
    }

    /**
     * One listener serves the back button, the toggle and every row, and it dispatches on view id.
     * Any id without a case falls to default and does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            switch (id) {

                case R.id.back_btn:
                    back();
                    break;

                // By the time this listener runs, the ToggleButton has already flipped its own
                // checked state. toggle() then asks the server for the opposite of homeMediaState,
                // and the reply callback sets the button again.
                case R.id.toggle_button:
                    toggle();
                    break;

                case R.id.home_storage_info_hard_drivers_layout:
                    startActivity(new Intent(HomeStorageSettingInfoActivity.this, HomeStorageHardDriverInfoActivity.class));
                    // Sets the enter animation for the activity just started. It must follow
                    // startActivity to apply to that transition.
                    overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
                    break;

                case R.id.home_storage_info_auto_upload_layout:
                    startActivity(new Intent(HomeStorageSettingInfoActivity.this, HomeStorageAutoUploadActivity.class));
                    overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
                    break;

                case R.id.home_storage_info_family_sharing_layout:
                    startActivity(new Intent(HomeStorageSettingInfoActivity.this, HomeStorageFamilySharingActivity.class));
                    overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
                    break;

                case R.id.home_storage_hard_drive_info_2_layout:
                    startActivity(new Intent(HomeStorageSettingInfoActivity.this, HomeStorageStorageIndexationActivity.class));
                    overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
                    break;

                default:
                    break;
            }

        }
    };

    private void findView() {
        ImageView btnBack = (ImageView)findViewById(R.id.back_btn);
        btnBack.setOnClickListener(clickListener);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(R.string.home_storage_title);
        ImageView dropDown = (ImageView)findViewById(R.id.dropdown);
        // INVISIBLE rather than GONE keeps the arrow's space, so the rest of the header does not
        // shift.
        dropDown.setVisibility(View.INVISIBLE);

        freeDaysView = (TextView)findViewById(R.id.home_storage_free_days);

        LinearLayout hardDriverLayout = (LinearLayout)findViewById(R.id.home_storage_info_hard_drivers_layout);
        hardDriverLayout.setOnClickListener(clickListener);

        LinearLayout autoUploadLayout = (LinearLayout)findViewById(R.id.home_storage_info_auto_upload_layout);
        autoUploadLayout.setOnClickListener(clickListener);

        LinearLayout familySharingLayout = (LinearLayout)findViewById(R.id.home_storage_info_family_sharing_layout);
        familySharingLayout.setOnClickListener(clickListener);

        LinearLayout hardDriver2ayout = (LinearLayout)findViewById(R.id.home_storage_hard_drive_info_2_layout);
        hardDriver2ayout.setOnClickListener(clickListener);

        LinearLayout dlnaLayout = (LinearLayout)findViewById(R.id.home_storage_info_dlna_layout);
        dlnaLayout.setOnClickListener(clickListener);

        // The toggle's click listener is attached later, in initView, not here.
        toggleButton = (ToggleButton)findViewById(R.id.toggle_button);
    }

    /**
     * Starts two independent requests. Their callbacks touch different views and fields, so they
     * may finish in either order.
     */
    private void initView() {
        toggleButton.setOnClickListener(clickListener);

        initFreeDays(freeDaysView);

        // Maps the server's state code onto homeMediaState and the toggle. A null response changes
        // nothing, leaving the toggle at its layout default.
        HomeStorageGetDmsDlnaStateTask getDmsDlnaStateTask= new HomeStorageGetDmsDlnaStateTask(this, mGetDmsDlnaStateUrl, mUserToken, mUserAgent) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                if (responseFileInfo != null) {
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();

                    Log.i(TAG, "==== Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);

                    // Stays 0 on every path except a 200 reply with a body, so a failure unchecks
                    // the toggle through onSwitchState(0) below.
                    int stateCode = 0;

                    if (code == 200) {//200 成功

                        if (jsonString != null) {
                            HomeStorageJsonReaders reader = new HomeStorageJsonReaders(jsonString);
                            stateCode = reader.getState();

                            Log.i(TAG, "==== State Code ====");
                            Log.i(TAG, "State Code: " + stateCode);

                            // Codes other than 0 and 1 leave homeMediaState as it was, and
                            // onSwitchState leaves the button alone too; for example, a state of 2
                            // changes neither.
                            if (stateCode == 0) {//关
                                homeMediaState = false;
                            } else if (stateCode == 1) {//开
                                homeMediaState = true;
                            }

                        } else {
                            homeMediaState = false;

                            Log.e(TAG, "JsonString is null");
                        }
                    } else {

                        // Any non-200 reply forces the cached state off, even when the body cannot
                        // be read.
                        homeMediaState = false;

                        if (jsonString != null) {
                            HomeStorageJsonReaders reader = new HomeStorageJsonReaders(jsonString);
                            int errorCode = reader.getErrorCode();
                            String errorMessage = reader.getErrorMessage();

                            //errorHint
                            String eHint = "" + errorMessage;
                            Toast.makeText(HomeStorageSettingInfoActivity.this, eHint, Toast.LENGTH_SHORT).show();

                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }

                    onSwitchState(stateCode);

                    Log.i(TAG, "homeMediaState: " + String.valueOf(homeMediaState));

                }
            }
        };
        getDmsDlnaStateTask.execute();
    }


    /**
     * Fetches order info with a task built without mRgId and writes a free trial line into
     * textView. Every failure path writes the same fallback text, the default service name with 0
     * days. A toast follows on every failure path except a non-200, non-404 reply with no body.
     */
    private void initFreeDays(final TextView textView) {

        //Get Order Info Task
        HomeStorageHttpHeaderWithoutRgIdGetResponseTask getOrderInfoTask = new HomeStorageHttpHeaderWithoutRgIdGetResponseTask(this, mGetOrderInfoUrl, mUserToken, mUserAgent) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {

                if (responseFileInfo != null) {

                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();

                    Log.i(TAG, "==== Get Order Info Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);

                    //code == 200 , OK
                    if (code == 200) {

                        Log.i(TAG, "Get Order Info successfully!");

                        if (jsonString != null) {
                            // The reader supplies the service name and the remaining days, which
                            // fill the two format arguments of the trial string.
                            HomeStorageJsonReaders reader = new HomeStorageJsonReaders(jsonString);
                            String name = reader.getName();
                            int rest = reader.getRestDays();

                            // Negative days are clamped, so an expired trial reporting -3 shows as
                            // 0.
                            if (rest < 0) {
                                rest = 0;
                            }

                            // 0 or 1 day uses the info2 string and 2 or more uses the other one.
                            // For example, 5 days picks home_storage_free_trial_info, while -3,
                            // clamped to 0, picks info2.
                            if (rest <= 1) {
                                textView.setText(getResources().getString(R.string.home_storage_free_trial_info2, name, String.valueOf(rest)));
                            } else {
                                textView.setText(getResources().getString(R.string.home_storage_free_trial_info, name, String.valueOf(rest)));
                            }

                        } else {
                            textView.setText(getResources().getString(R.string.home_storage_free_trial_info2, getResources().getString(R.string.home_storage_order_service_name_default), String.valueOf(0)));

                            Toast.makeText(HomeStorageSettingInfoActivity.this, getResources().getString(R.string.hs_http_response_message_null), Toast.LENGTH_SHORT).show();
                        }

                    } else if (code == 404) {//404

                        // A 404 shows a fixed local message rather than anything read from the
                        // body.
                        textView.setText(getResources().getString(R.string.home_storage_free_trial_info2, getResources().getString(R.string.home_storage_order_service_name_default), String.valueOf(0)));

                        String errorMessage = getResources().getString(R.string.hs_http_error_message_404);

                        //errorHint
                        String eHint = "" + errorMessage;
                        Toast.makeText(HomeStorageSettingInfoActivity.this, eHint, Toast.LENGTH_SHORT).show();

                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: 404");
                        Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));

                    } else {//Other Error

                        textView.setText(getResources().getString(R.string.home_storage_free_trial_info2, getResources().getString(R.string.home_storage_order_service_name_default), String.valueOf(0)));

                        if (jsonString != null) {
                            HomeStorageJsonReaders reader = new HomeStorageJsonReaders(jsonString);
                            int errorCode = reader.getErrorCode();
                            String errorMessage = reader.getErrorMessage();

                            //errorHint
                            String eHint = "" + errorMessage;
                            Toast.makeText(HomeStorageSettingInfoActivity.this, eHint, Toast.LENGTH_SHORT).show();

                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }

                } else {//responseFileInfo is null

                    // A null response gets the same fallback text, with a toast carrying its own
                    // message.
                    textView.setText(getResources().getString(R.string.home_storage_free_trial_info2, getResources().getString(R.string.home_storage_order_service_name_default), String.valueOf(0)));

                    Toast.makeText(HomeStorageSettingInfoActivity.this, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                }
            }
        };
        getOrderInfoTask.execute();
    }

    /**
     * Boolean overload, used after a home media reply; it copies the value onto the button
     * unchanged.
     */
    private void onSwitchState(Boolean state) {

        if (state) {
            toggleButton.setChecked(true);
        } else {
            toggleButton.setChecked(false);
        }
    }

    /**
     * Int overload for server state codes: 0 unchecks and 1 checks, while any other value leaves
     * the button as it is.
     */
    private void onSwitchState(int stateCode) {

        if (stateCode == 0) {//关
            toggleButton.setChecked(false);
        } else if (stateCode == 1) {//开
            toggleButton.setChecked(true);
        }
    }

    /**
     * Closes this screen with a slide-out animation; onKeyDown repeats the same two steps for the
     * hardware back key.
     */
    private void back() {
        finish();
        overridePendingTransition(0, R.anim.hs_out_from_left);
    }

    /**
     * Requests the opposite of the cached state. The int literals select the int overload of
     * onSwitchStateTask, because an exact primitive match is preferred over boxing to Boolean, so
     * this path goes through the DMS change request.
     */
    private void toggle() {

        if (homeMediaState) {
            onSwitchStateTask(0);
        } else {
            onSwitchStateTask(1);
        }
    }

    //Put Home Media State Task
    private void onSwitchStateTask(Boolean state) {

        // Sends the state to the disk server's home media URL without a token or user agent. On a
        // reply, the dms-enable flag read from the body replaces homeMediaState; on a null body,
        // the current value is reapplied to the button.
        HomeStoragePutHomeMediaStateTask putHomeMediaStateTask = new HomeStoragePutHomeMediaStateTask(this, mGetHomeMediaStateUrl, state) {
            @Override
            protected void onPostExecute(String jsonString) {
                if (jsonString != null) {
                    Log.i(TAG, "Get Home Media State JSON STRING: " + jsonString);
                    HomeStorageJsonReaders reader = new HomeStorageJsonReaders(jsonString);
                    homeMediaState = reader.getDmsEnable();

                } else {
                    Log.e(TAG, "JSON STRING IS NULL");
                }

                onSwitchState(homeMediaState);
            }
        };

        putHomeMediaStateTask.execute();
    }


    //Change DMS State Task
    private void onSwitchStateTask(final int stateCode) {

        // stateCode is final so the anonymous callback can read it. On success, the callback
        // applies the requested code instead of parsing a state from the reply.
        HomeStorageChangeDmsStateTask changeDmsStateTask = new HomeStorageChangeDmsStateTask(this, mChangeDmsStateUrl, stateCode, mUserToken, mUserAgent, mRgId) {
            @Override
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {

                // A null response changes neither the field nor the button.
                if (responseFileInfo != null) {
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();

                    Log.i(TAG, "==== Logout Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);

                    // Only a 200 commits the requested state to homeMediaState and the button. For
                    // example, toggling from off sends 1, and a 200 then sets the field true and
                    // checks the button.
                    if (code == 200) {//200 , OK
                        if (stateCode == 0) {//关
                            homeMediaState = false;
                        } else if (stateCode == 1) {//开
                            homeMediaState = true;
                        }

                        onSwitchState(stateCode);

                    } else if (code == 404) {//404

                        // A 404 shows a fixed message and leaves both homeMediaState and the
                        // button as they are.
                        String errorMessage = getResources().getString(R.string.hs_http_error_message_404);

                        //errorHint
                        String eHint = "" + errorMessage;
                        Toast.makeText(HomeStorageSettingInfoActivity.this, eHint, Toast.LENGTH_SHORT).show();

                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: 404");
                        Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));

                    } else {//Other Error

                        if (jsonString != null) {
                            HomeStorageJsonReaders reader = new HomeStorageJsonReaders(jsonString);
                            int errorCode = reader.getErrorCode();
                            String errorMessage = reader.getErrorMessage();

                            //errorHint
                            String eHint = "" + errorMessage;
                            Toast.makeText(HomeStorageSettingInfoActivity.this, eHint, Toast.LENGTH_SHORT).show();

                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }

                        // Any other error code sets the cached state to off, whether or not the
                        // body could be read, without calling onSwitchState.
                        homeMediaState = false;
                    }

                }
            }
        };

        changeDmsStateTask.execute();
    }


    /**
     * The hardware back key finishes the screen with the same exit animation as back(). The
     * repeat-count check skips repeats from a held key, and every key is still passed to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if (event.getRepeatCount() == 0) {
                    finish();
                    overridePendingTransition(0, R.anim.hs_out_from_left);
                }
                break;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
