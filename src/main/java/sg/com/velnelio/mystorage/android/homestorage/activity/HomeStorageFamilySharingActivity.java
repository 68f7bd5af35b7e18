/*
 * Shows and edits the list of users a home-storage group is shared with; the group is identified
 * by the rg_id preference. onCreate loads credentials from preferences, wires the views, fetches
 * the member list and registers a receiver for delete requests. The fetch handler writes the
 * member count into the title prompt and attaches a member adapter. Adding a member goes from an
 * input dialog to a grant request, and deleting starts from a broadcast carrying a user name; both
 * call refreshMemberList on HTTP 200, which drops the adapter and fetches again. When started with
 * the quick_setup extra, the screen shows Previous and Done buttons, and Done broadcasts a
 * completion action before closing.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageSharingMemberAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageRGAccessUserFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonArrayReaders;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderPutBooleanResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageFamilySharingActivity extends FragmentActivity {
    /**
     * Log tag shared by every log call here, including those inside the anonymous task subclasses
     * and the inner receiver.
     */
    private static String TAG = HomeStorageFamilySharingActivity.class
            .getSimpleName();

    /**
     * View references are null until findView runs. initView and all the response handlers write
     * to them, so onCreate must call findView before either.
     */
    private ImageView backBtn;
    private TextView titleView;
    private ImageView editBtn;
    private TextView skipBtn;
    private TextView nextBtn;
    private TextView sharedFamilyTitleView;
    private ListView sharedFamilyMemberListView;
    private ImageView addMemberBtn;

    /**
     * Read once in onCreate and handed to every HTTP task. Token, agent and user name come through
     * the AES256SharedPreferences wrapper, while rg_id is read from the plain default preferences.
     */
    private String mUserToken;
    private String mUserAgent;
    private String mUserName;
    private String mRgId;

    /**
     * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private GetDeleteSharingMemberBroadcast getDeleteSharingMemberBroadcast;

    /**
     * Created only by a successful non-empty fetch when it is still null. refreshMemberList sets
     * it back to null, so the next fetch builds a fresh adapter from the new list instead of
     * keeping the old one.
     */
    private HomeStorageSharingMemberAdapter homeStorageSharingMemberAdapter;

    /**
     * Fixed base endpoint for listing access users; the per-group URL is derived from it below.
     */
    private String mUrlToGetRGAccessUser = HomeStorageUtils
            .getBaseUrl(APIConstants.SERVERS_URL, "/2/rg/access/users");
    /**
     * Built once in onCreate from the base URL and rg_id, then reused by every refreshMemberList
     * call. It must be set before any refresh runs.
     */
    private String urlToGetRGAccessUser;

    /**
     * Base endpoint for granting the group to a user. doAddUser combines it with rg_id and the
     * typed name on every add.
     */
    private String mUrlToGrantRGToUser = HomeStorageUtils
            .getBaseUrl(APIConstants.SERVERS_URL, "/2/rg/access/grant");
    private String urlToGrantRGToUser;

    /**
     * Base endpoint for cancelling access. Each delete overload rebuilds urlToDeleteSharingMember
     * from it with rg_id plus either user_id or user_name.
     */
    private String mUrlToDeleteSharingMember = HomeStorageUtils
            .getBaseUrl(APIConstants.SERVERS_URL, "/2/rg/access/cancel");
    private String urlToDeleteSharingMember;

    /**
     * Set to the number of users returned by a fetch; it is assigned only in the branch where the
     * list is non-empty.
     */
    private int sharedToUserCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set first, because findView looks up ids inside it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_family_sharing);
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(this);
        AES256SharedPreferences sharedPreferences = new
                AES256SharedPreferences(settings);
        // Get UserToken, UserAgent
        mUserToken = sharedPreferences.getString(
                "user_token", null);
        mUserAgent = sharedPreferences.getString("user_agent",
                null);
        mUserName = sharedPreferences.getString("user_name",
                null);
        mRgId = settings.getString("rg_id", null);

        // findView, then initView, then the fetch: initView needs the views, and the fetch's
        // result handler writes to sharedFamilyTitleView.
        findView();
        initView();

        // The rg_id query value comes from preferences; if it is absent, mRgId is null and is
        // passed to appendUrl as is.
        urlToGetRGAccessUser = HomeStorageUtils.appendUrl(mUrlToGetRGAccessUser,
                "rg_id", mRgId);
        getRGAccessUserTask(this, urlToGetRGAccessUser);

        // add receiver for getDeleteSharingMemberBroadcast
        IntentFilter deleteSharingMemberFilter = new IntentFilter(
                "cn.com.broadcast.delete.sharing.member");
        getDeleteSharingMemberBroadcast = new GetDeleteSharingMemberBroadcast();
        // On API 33 and later, a runtime receiver must declare its export state, and
        // RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(getDeleteSharingMemberBroadcast,
                    deleteSharingMemberFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older versions use the four-argument overload instead, where only senders holding
            // the app-specific permission can reach the receiver; the null scheduler runs
            // onReceive on the main thread.
            registerReceiver(getDeleteSharingMemberBroadcast,
                    deleteSharingMemberFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void findView() {
        // Each result is cast to the widget type the layout is expected to hold; a mismatched
        // layout id fails here with a ClassCastException.
        backBtn = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        editBtn = (ImageView) findViewById(R.id.dropdown);
        skipBtn = (TextView) findViewById(R.id.skip_btn);
        nextBtn = (TextView) findViewById(R.id.next_btn);
        addMemberBtn = (ImageView) findViewById(R.id.hs_add_member_view);
        sharedFamilyTitleView = (TextView) findViewById(R.id.hs_family_sharing_title_prompt);
        sharedFamilyMemberListView = (ListView) findViewById(R.id.hs_sharing_member_listview);
    }

    private void initView() {
        // The dropdown is reused as an edit button on other screens and is hidden here.
        editBtn.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.home_storage_info_family_sharing);
        backBtn.setOnClickListener(clickListener);
        addMemberBtn.setOnClickListener(clickListener);
        /* Quick Setup */
        Boolean quickSetup = getIntent().getBooleanExtra("quick_setup", false);
        // Quick-setup mode swaps the back arrow for a Previous/Done pair. Their listeners are
        // attached only in this mode, so the two buttons do nothing in normal mode.
        if (quickSetup) {
            backBtn.setVisibility(View.INVISIBLE);
            editBtn.setVisibility(View.INVISIBLE);
            skipBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.VISIBLE);
            skipBtn.setText(getResources().getString(R.string.hs_quick_setup_previous));
            nextBtn.setText(getResources().getString(R.string.hs_quick_setup_done));
            skipBtn.setOnClickListener(clickListener);
            nextBtn.setOnClickListener(clickListener);
        }
    }

    /**
     * One listener serves all four buttons and dispatches on view id. Any other id falls through
     * the switch and is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.next_btn:
                    done();
                    break;

                // In quick setup, the skip button is labelled Previous and simply closes this
                // screen, like the back arrow.
                case R.id.skip_btn:
                    back();
                    break;

                case R.id.back_btn:
                    back();
                    break;

                case R.id.hs_add_member_view:
                    // The activity itself is passed, because the dialog builder needs an Activity
                    // context rather than the application context.
                    Activity context = HomeStorageFamilySharingActivity.this;
                    addMember(context);
                    break;
            }
        }
    };

    private void back() {
        // finish() comes first, then overridePendingTransition with no enter animation and the
        // hs_out_from_left exit animation for this screen.
        finish();
        overridePendingTransition(0, R.anim.hs_out_from_left);
    }

    /* Quick Setup  -- Done */
    private void done() {
        // Broadcasts the quick-setup completion action with quick_setup_done=true before closing,
        // so a listening screen can react as this one finishes.
        Intent doneIntent = new Intent();
        doneIntent.setAction("cn.com.broadcast.quick.setup.done");
        doneIntent.putExtra("quick_setup_done", true);
        sendBroadcast(doneIntent);
        back();
    }

    private void addMember(final Activity context) {
        // Builds an input dialog; only the positive button acts, passing the typed text to
        // doAddUser.
        PureDialog.Builder builder = new PureDialog.Builder(context);
        builder.setTitle(R.string.hs_dialog_new_user_title);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, because the dialog builder attaches the view itself.
        final View editView = inflater.inflate(R.layout.show_input_dialog, null,
                false);
        builder.setView(editView);
        builder.setOnCancelListener(null);
        final EditText input = (EditText) editView
                .findViewById(R.id.input_message);
        input.setHint(R.string.hs_dialog_new_user_hint_message);
        builder.setPositiveButton(R.string.dialog_new_folder_ok_left_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is sent exactly as typed. Blank input is not checked here and
                        // still produces a grant request.
                        String userName = input.getText().toString();
                        doAddUser(context, userName);
                    }
                });
        builder.setNegativeButton(R.string.dialog_new_folder_cancel_right_btn,
                null);
        builder.create().show();
    }

    private void doAddUser(final Activity context, String userName) {
        // The grant URL carries both rg_id and user_name and is overwritten on each add, so a
        // second add replaces the previous URL.
        urlToGrantRGToUser = HomeStorageUtils.appendUrl(mUrlToGrantRGToUser,
                "rg_id", mRgId, "user_name", userName);

        new HomeStorageHttpHeaderPutBooleanResponseTask(context,
                urlToGrantRGToUser, mUserToken, mUserAgent, mRgId) {
            // Outcomes: 200 refreshes the list. Any other code shows the server's error message
            // when a JSON body exists, or the hs_sharing_member_over_five string when there is
            // none. A null response shows hs_http_response_null.
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                if (null != responseFileInfo) {
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();
                    Log.i(TAG, "==== Grant RG To Users Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);
                    if (code == 200) {
                        Log.i(TAG, "Grant RG To Users successfully");
                        // Only a 200 triggers a refetch, so the displayed list and count change
                        // only after the server confirms the grant.
                        refreshMemberList();
                    } else {
                        if (null != jsonString) {
                            HomeStorageJsonReaders jsonReader = new HomeStorageJsonReaders(jsonString);
                            int errorCode = jsonReader.getErrorCode();
                            String errorMessage = jsonReader.getErrorMessage();
                            // Prefixing "" turns a null message into the text "null", so makeText
                            // always gets a non-null string.
                            Toast.makeText(context, "" + errorMessage,
                                    Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        } else {
                            Toast.makeText(
                                    HomeStorageFamilySharingActivity.this,
                                    getResources().getString(R.string.hs_sharing_member_over_five),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(
                            context,
                            HomeStorageFamilySharingActivity.this
                                    .getResources().getString(
                                            R.string.hs_http_response_null),
                            Toast.LENGTH_SHORT).show();
                }
            }

            ;
        }.execute();
    }

    /**
     * Fetches the access-user list for the group and shows the result in two places. The title
     * prompt always gets a count, which falls back to 0 on every failure path. The list view gets
     * an adapter only on a non-empty success.
     */
    private void getRGAccessUserTask(final Activity context, String url) {
        new HomeStorageHttpHeaderGetResponseTask(context, url, mUserToken,
                mUserAgent, mRgId) {
            @Override
            protected void onPostExecute(ResponseFileInfo result) {
                // A null result means no response object was produced, so the count is shown as 0
                // and the hs_http_response_null toast appears.
                if (null != result) {
                    int code = result.getCode();
                    String jsonString = result.getJsonString();
                    Log.i(TAG, "==== Get RG Access User Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);
                    if (code == 200) {
                        Log.i(TAG, "Get RG Access User successfully");

                        // A 200 with no body still resets the prompt to 0 and tells the user the
                        // message was empty.
                        if (null != jsonString) {
                            HomeStorageJsonArrayReaders jsonFreader = new HomeStorageJsonArrayReaders(jsonString);
                            List<HomeStorageRGAccessUserFileInfo> homeStorageRGAccessUserFileInfoList = jsonFreader
                                    .getHomeStorageRGAccessUserFileInfoList();
                            // A null list and an empty list are handled the same way, both showing
                            // a count of 0.
                            if (null != homeStorageRGAccessUserFileInfoList
                                    && homeStorageRGAccessUserFileInfoList.size() > 0) {
                                // The count goes in an Object[] because getString(int, Object...)
                                // formats the prompt with it; for example, three returned users
                                // fill the prompt's placeholder with 3.
                                Object[] numbers = {homeStorageRGAccessUserFileInfoList
                                        .size()};
                                sharedToUserCount = homeStorageRGAccessUserFileInfoList.size();
                                String msgString = getResources()
                                        .getString(
                                                R.string.hs_default_family_sharing_prompt,
                                                numbers);
                                sharedFamilyTitleView.setText(msgString);
                                Log.i(TAG, "RG ACCESS USER COUNT: " + numbers[0]);
                                // If an adapter already exists, it is kept and the new list is not
                                // applied. The list changes only after refreshMemberList has
                                // nulled it.
                                if (null == homeStorageSharingMemberAdapter) {
                                    homeStorageSharingMemberAdapter = new HomeStorageSharingMemberAdapter(
                                            context,
                                            homeStorageRGAccessUserFileInfoList);
                                    sharedFamilyMemberListView
                                            .setAdapter(homeStorageSharingMemberAdapter);
                                }
                            } else {
                                // With no users, no adapter is created. After a refresh, the old
                                // adapter has already had setContentClear called on it.
                                Object[] numbers = {0};
                                String msgString = getResources()
                                        .getString(
                                                R.string.hs_default_family_sharing_prompt,
                                                numbers);
                                sharedFamilyTitleView.setText(msgString);
                                Log.i(TAG, "RG ACCESS USER COUNT: " + 0);
                            }
                        } else {
                            Object[] numbers = {0};
                            String msgString = getResources()
                                    .getString(
                                            R.string.hs_default_family_sharing_prompt,
                                            numbers);
                            sharedFamilyTitleView.setText(msgString);
                            Toast.makeText(
                                    context,
                                    HomeStorageFamilySharingActivity.this
                                            .getResources()
                                            .getString(
                                                    R.string.hs_http_response_message_null),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else if (code == 404) {
                        // For 404, the local hs_http_error_message_404 string is shown instead of
                        // parsing the body.
                        Object[] numbers = {0};
                        String msgString = getResources()
                                .getString(
                                        R.string.hs_default_family_sharing_prompt,
                                        numbers);
                        sharedFamilyTitleView.setText(msgString);
                        String errorMessage = getResources().getString(
                                R.string.hs_http_error_message_404);
                        Toast.makeText(context, "" + errorMessage,
                                Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: " + code);
                        Log.e(TAG, "Message: "
                                + getResources().getString(
                                R.string.hs_http_error_message_404));
                    } else {
                        // For any other status, the prompt resets to 0. The server's error is
                        // shown only if a JSON body came back; otherwise nothing is toasted.
                        Object[] numbers = {0};
                        String msgString = getResources()
                                .getString(
                                        R.string.hs_default_family_sharing_prompt,
                                        numbers);
                        sharedFamilyTitleView.setText(msgString);
                        if (null != jsonString) {
                            HomeStorageJsonReaders jsonReader = new HomeStorageJsonReaders(jsonString);
                            int errorCode = jsonReader.getErrorCode();
                            String errorMessage = jsonReader.getErrorMessage();
                            Toast.makeText(context, "" + errorMessage,
                                    Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }
                } else {
                    Object[] numbers = {0};
                    String msgString = getResources().getString(
                            R.string.hs_default_family_sharing_prompt, numbers);
                    sharedFamilyTitleView.setText(msgString);
                    Toast.makeText(
                            context,
                            HomeStorageFamilySharingActivity.this
                                    .getResources().getString(
                                            R.string.hs_http_response_null),
                            Toast.LENGTH_SHORT).show();
                }
            }

            ;
        }.execute();
    }

    /**
     * Both branches fetch again. When an adapter exists, it is first cleared and released so the
     * fetch handler's null check lets it build a new one.
     */
    private void refreshMemberList() {
        if (null != homeStorageSharingMemberAdapter) {
            homeStorageSharingMemberAdapter.setContentClear();
            homeStorageSharingMemberAdapter = null;
            getRGAccessUserTask(HomeStorageFamilySharingActivity.this,
                    urlToGetRGAccessUser);
        } else {
            getRGAccessUserTask(HomeStorageFamilySharingActivity.this,
                    urlToGetRGAccessUser);
        }
    }

    /**
     * Deletes by numeric user id, sent as its decimal string under user_id; otherwise it behaves
     * like the name overload below.
     */
    private void doDeleteSharingMember(final Activity context, long userId) {
        urlToDeleteSharingMember = HomeStorageUtils.appendUrl(
                mUrlToDeleteSharingMember, "rg_id", mRgId,
                "user_id", String.valueOf(userId));
        Log.i(TAG, "urlToDeleteSharingMember: " + urlToDeleteSharingMember);
        new HomeStorageHttpHeaderPutBooleanResponseTask(context,
                urlToDeleteSharingMember, mUserToken, mUserAgent, mRgId) {
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                if (null != responseFileInfo) {
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();
                    Log.i(TAG, "==== Delete Sharing Member Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);
                    // As with granting, only a 200 refreshes the list. A 404 uses the local
                    // message, and other codes show the server's message when a body exists.
                    if (code == 200) {
                        Log.i(TAG, "Delete Sharing Member successfully!");
                        refreshMemberList();
                    } else if (code == 404) {
                        String errorMessage = getResources().getString(
                                R.string.hs_http_error_message_404);
                        Toast.makeText(context, "" + errorMessage,
                                Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: " + code);
                        Log.e(TAG, "Message: "
                                + getResources().getString(
                                R.string.hs_http_error_message_404));
                    } else {
                        if (null != jsonString) {
                            HomeStorageJsonReaders jsonReader = new HomeStorageJsonReaders(jsonString);
                            int errorCode = jsonReader.getErrorCode();
                            String errorMessage = jsonReader.getErrorMessage();
                            Toast.makeText(context, "" + errorMessage,
                                    Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }
                } else {
                    Toast.makeText(
                            context,
                            HomeStorageFamilySharingActivity.this
                                    .getResources().getString(
                                            R.string.hs_http_response_null),
                            Toast.LENGTH_SHORT).show();
                }
            }

            ;
        }.execute();
    }

    /**
     * Deletes by user name and is the overload the broadcast receiver calls. It rebuilds the
     * shared delete URL on each call, so overlapping deletes each use the URL built at their own
     * start.
     */
    private void doDeleteSharingMember(final Activity context,
                                       String userName) {
        urlToDeleteSharingMember = HomeStorageUtils.appendUrl(
                mUrlToDeleteSharingMember, "rg_id", mRgId,
                "user_name", userName);
        Log.i(TAG, "urlToDeleteSharingMember: " + urlToDeleteSharingMember);
        new HomeStorageHttpHeaderPutBooleanResponseTask(context,
                urlToDeleteSharingMember, mUserToken, mUserAgent, mRgId) {
            protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                if (null != responseFileInfo) {
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();
                    Log.i(TAG, "==== Delete Sharing Member Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);
                    // On success the whole list is refetched rather than one row being removed, so
                    // the count in the prompt is recomputed from the server.
                    if (code == 200) {
                        Log.i(TAG, "Delete Sharing Member successfully!");
                        refreshMemberList();
                    } else if (code == 404) {
                        String errorMessage = getResources().getString(
                                R.string.hs_http_error_message_404);
                        Toast.makeText(context, "" + errorMessage,
                                Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: " + code);
                        Log.e(TAG, "Message: "
                                + getResources().getString(
                                R.string.hs_http_error_message_404));
                    } else {
                        if (null != jsonString) {
                            HomeStorageJsonReaders jsonReader = new HomeStorageJsonReaders(jsonString);
                            int errorCode = jsonReader.getErrorCode();
                            String errorMessage = jsonReader.getErrorMessage();
                            Toast.makeText(context, "" + errorMessage,
                                    Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }
                } else {
                    Toast.makeText(
                            context,
                            HomeStorageFamilySharingActivity.this
                                    .getResources().getString(
                                            R.string.hs_http_response_null),
                            Toast.LENGTH_SHORT).show();
                }
            }

            ;
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; skipping this would leak it past the
        // activity's lifetime.
        super.unregisterReceiver(this.getDeleteSharingMemberBroadcast);
    }

    /**
     * Inner (non-static) receiver, so it can call the activity's delete method directly on this
     * instance.
     */
    public class GetDeleteSharingMemberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is checked again even though the filter only matches this one action.
            if ("cn.com.broadcast.delete.sharing.member".equals(action)) {
                String deleteSharingMemberName = intent
                        .getStringExtra("sharing_user_name");
                Log.i(TAG, "deleteSharingMemberName: "
                        + deleteSharingMemberName);
                // Broadcasts without sharing_user_name are logged and ignored, so no delete
                // request is sent.
                if (null != deleteSharingMemberName) {
                    doDeleteSharingMember(HomeStorageFamilySharingActivity.this,
                            deleteSharingMemberName);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first event of a back press closes the screen; repeats from a held key
                // (repeat count above 0) are skipped so finish is not called again.
                if (event.getRepeatCount() == 0) {
                    finish();
                    overridePendingTransition(0, R.anim.hs_out_from_left);
                }
                break;
            default:
                break;
        }
        // The event is still passed to the superclass after this screen's own handling.
        return super.onKeyDown(keyCode, event);
    }

} // end class HomeStorageFamilySharingActivity
