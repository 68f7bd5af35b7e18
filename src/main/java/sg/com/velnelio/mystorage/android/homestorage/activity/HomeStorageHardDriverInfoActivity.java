/*
 * Shows the home storage's disks in a list. On creation it builds the disks endpoint URL, sets up
 * the header, reads the credentials from preferences and starts one GET request. The token, agent
 * and user name are read through AES256SharedPreferences, while the group id and file server are
 * read directly. The request's result callback either fills the list through
 * HomeStorageDiskAdapter or shows a toast, depending on the status code and the body. The
 * on-screen back button and the hardware back key both finish the activity with the same exit
 * animation.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageDiskAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDiskFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonArrayReaders;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageHardDriverInfoActivity extends FragmentActivity {
  private static String TAG = "HomeStorageHardDriverInfoActivity";
  private ListView diskListView;
  private HomeStorageDiskAdapter homeStorageDiskAdapter;
  /**
   * The token, agent and group id are handed both to the request task and to the disk adapter, so
   * they must be loaded before either is built.
   */
  private String mUserToken;
  private String mUserAgent;
  private String mRgId;
  private String mFileServerUrl;
  private String mUrlToGetDiskPartitionInDMS;
  private String mUserName;
  private ProgressBar progressBar;

  private View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View v) {
      if (v.getId() == R.id.back_btn) {
        back();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.hs_setting_hard_driver_info);

    // This must run before initView, because initView starts the request with this URL; otherwise
    // the task would receive null.
    mUrlToGetDiskPartitionInDMS = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/disks");

    initView();
  }

  private void initView() {
    ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
    backBtn.setOnClickListener(clickListener);

    TextView titleView = (TextView) findViewById(R.id.title);
    titleView.setText(R.string.home_storage_hard_drive_title);

    ImageView dropDownBtn = (ImageView) findViewById(R.id.dropdown);
    dropDownBtn.setVisibility(View.INVISIBLE);

    progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
    progressBar.setVisibility(View.GONE);
    diskListView = (ListView) findViewById(R.id.hs_disk_listview);

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    AES256SharedPreferences mySharedPreferences = new AES256SharedPreferences(sharedPreferences);
    mUserToken = mySharedPreferences.getString("user_token", null);
    mUserAgent = mySharedPreferences.getString("user_agent", null);
    mUserName = mySharedPreferences.getString("user_name", null);

    mRgId = sharedPreferences.getString("rg_id", null);
    mFileServerUrl = sharedPreferences.getString("file_server", null);

    // This call stays after the preference reads because the task constructor captures mUserToken,
    // mUserAgent and mRgId by value at construction time.
    getDiskPartitionFileInfoTask(this, mUrlToGetDiskPartitionInDMS);
  }

  /**
   * Does the same as the hardware back branch in onKeyDown: finish with no enter animation and the
   * hs_out_from_left exit animation.
   */
  private void back() {
    finish();
    overridePendingTransition(0, R.anim.hs_out_from_left);
  }

  private void getDiskPartitionFileInfoTask(final Activity activity, String urlString) {
    // The anonymous subclass overrides onPostExecute so the response handler can reach this
    // activity's fields, such as progressBar, diskListView and the credentials.
    final HomeStorageHttpHeaderGetResponseTask getRequestTask = new HomeStorageHttpHeaderGetResponseTask(activity, urlString, mUserToken, mUserAgent, mRgId) {
      @Override
      protected void onPostExecute(ResponseFileInfo result) {
        if (result != null) {
          int resultCode = result.getCode();
          String jsonString = result.getJsonString();

          Log.i(TAG, "==== Get Disks Response ====");
          Log.i(TAG, "Code: " + resultCode);
          Log.i(TAG, "JsonString: " + jsonString);

          if (resultCode == 200) {
            Log.i(TAG, "Get Disks successfully");
            if (jsonString != null) {
              progressBar.setVisibility(View.GONE);
              HomeStorageJsonArrayReaders homeStorageJsonArrayReaders = new HomeStorageJsonArrayReaders(jsonString);
              List<HomeStorageDiskFileInfo> diskFileInfoList = homeStorageJsonArrayReaders.getHomeStorageDiskFileInfos();
              // A null or empty list builds no adapter and shows no toast, so the screen is left
              // with an empty list.
              if (diskFileInfoList != null && diskFileInfoList.size() > 0) {
                // The adapter is created only once; if it already exists, a later successful
                // response's list is not shown.
                if (homeStorageDiskAdapter == null) {
                  // The adapter receives progressBar and the credentials, so it can issue its own
                  // requests and toggle the same spinner.
                  homeStorageDiskAdapter = new HomeStorageDiskAdapter(HomeStorageHardDriverInfoActivity.this, diskFileInfoList, mUserToken, mUserAgent, mRgId, progressBar);
                  diskListView.setAdapter(homeStorageDiskAdapter);
                }
              }
            } else {
              // A 200 with a null body is reported with the hs_http_response_message_null text
              // instead of an empty list.
              progressBar.setVisibility(View.GONE);
              Resources resources = getResources();
              String errorMessage = resources.getString(R.string.hs_http_response_message_null);
              Toast.makeText(activity, "" + errorMessage, Toast.LENGTH_SHORT).show();
            }

          } else if (resultCode == 404) {
            progressBar.setVisibility(View.GONE);
            Resources resources = getResources();
            String errorMessage = resources.getString(R.string.hs_http_error_message_404);
            Toast.makeText(activity, "" + errorMessage, Toast.LENGTH_SHORT).show();

            Log.e(TAG, "==== Exception ====");
            Log.e(TAG, "Error Code: " + 404);
            Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
          } else {
            progressBar.setVisibility(View.GONE);
            if (jsonString != null) {
              HomeStorageJsonReaders homeStorageJsonReader = new HomeStorageJsonReaders(jsonString);
              int errorCode = homeStorageJsonReader.getErrorCode();
              String errorMessage = homeStorageJsonReader.getErrorMessage();
              Toast.makeText(activity, "" + errorMessage, Toast.LENGTH_SHORT).show();

              Log.e(TAG, "==== Exception ====");
              Log.e(TAG, "Error Code: " + errorCode);
              Log.e(TAG, "Message: " + errorMessage);
            }
          }
        } else {
          // A null result means the task produced no response object, which is reported with
          // hs_http_response_null.
          progressBar.setVisibility(View.GONE);
          Resources resources = getResources();
          String errorMessage = resources.getString(R.string.hs_http_response_null);
          Toast.makeText(activity, "" + errorMessage, Toast.LENGTH_SHORT).show();
        }
      }
    };
    getRequestTask.execute();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Checking for a repeat count of 0 makes a held back key finish only once, on the first press;
    // the event is still passed to super afterwards.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      finish();
      overridePendingTransition(0, R.anim.hs_out_from_left);
    }

    return super.onKeyDown(keyCode, event);
  }
}
