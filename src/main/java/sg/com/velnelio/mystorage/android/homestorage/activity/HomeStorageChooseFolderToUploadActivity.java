/*
 * Lets the user walk down a folder tree, pick a destination folder for an upload, then broadcast
 * the choice and close. The "from" intent extra picks the source: values 0 and 2 list home storage
 * folders by parent_id, and any other value lists cloud folders by parent_folder_id. Three
 * parallel lists act as a navigation stack of folder id, name and path, and their last entries are
 * mirrored in mParentId, mParentName and mParentPath. Tapping a row pushes onto the stack and
 * fetches that folder's children, Back pops and refetches or closes at the root, and OK sends the
 * current top.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.webapi.SNCConfigUtil;
import sg.com.velnelio.mystorage.android.homestorage.adapter.HomeStorageFilesListViewAdapter;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageFilesFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonArrayReaders;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpGetResponseCloudTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderGetResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageChooseFolderToUploadActivity extends FragmentActivity {

    private static String TAG = HomeStorageChooseFolderToUploadActivity.class
            .getSimpleName();

    /**
     * Source selector read from the "from" extra. The default -1 falls into the cloud branch,
     * because only 0 and 2 select home storage everywhere this value is tested.
     */
    private int mFrom = -1;

    /**
     * Passed as the last argument of the home storage request task and not used by cloud requests.
     */
    private String mRgId = "";
    private String mUserAgent = "";
    private String mUserToken = "";
    /**
     * Both base URLs are built once, when the activity instance is constructed, before onCreate
     * runs.
     */
    private String mUrlToListAllFolders = HomeStorageUtils.getBaseUrl(APIConstants.SERVERS_URL, "/2/home/folders/all/list");
    private String mUrlToListAllFoldersFromCloud = HomeStorageUtils.getBaseUrl(SNCConfigUtil.getServerUrl(), "2/file/list/folder");

    /**
     * Id of the folder now shown. Each response callback compares its own request id against this
     * field to decide whether the answer is still wanted.
     */
    private long mParentId = 0L;
    private String mParentName;
    private String mParentPath;

    private ImageView backView;
    private ImageView dropdownView;
    private TextView titleView;
    private ListView listAllFoldersView;
    private Button cancelBtn;
    private Button okBtn;
    private TextView mEmptyView;
    private ProgressBar progressBar;

    /**
     * Built only when it is null, by the first successful response for a folder. Every navigation
     * step clears it and sets it to null so that the next response builds a fresh adapter holding
     * the new folder's list.
     */
    private HomeStorageFilesListViewAdapter homeStorageFilesListViewAdapter;

    /**
     * Parallel stacks that are always pushed and popped together. Index 0 is the root entry and
     * the last index is the folder now shown.
     */
    private List<Long> mParentIdList;
    private List<String> mParentNameList;
    private List<String> mParentPathList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_list_all_folders);

        Intent intent = getIntent();
        mFrom = intent.getIntExtra("from", -1);
        Log.i(TAG, "mFrom: " + mFrom);
        mRgId = intent.getStringExtra("rg_id");

        // The user token and agent are read through the AES256SharedPreferences wrapper.
        SharedPreferences userDetails = PreferenceManager.getDefaultSharedPreferences(this);
        AES256SharedPreferences aes256SharedPreferences = new AES256SharedPreferences(userDetails);
        // Both values default to null when the key is absent and are handed unchanged to the
        // request tasks.
        mUserToken = aes256SharedPreferences.getString("user_token", null);
        mUserAgent = aes256SharedPreferences.getString("user_agent", null);

        // findView must run before initView, which attaches listeners and sets the title on these
        // views.
        findView();
        initView();

        // Sources 0 and 2 list home storage folders, everything else lists cloud folders
        if (mFrom != 0 && mFrom != 2) {
            // This uses the root id chosen in initView: -1 for cloud. The field initializer's 0
            // would be used if initView were skipped.
            getAllFoldersTaskFromCloud(HomeStorageChooseFolderToUploadActivity.this, mUrlToListAllFoldersFromCloud, mParentId);
        } else {
            getAllFoldersTask(HomeStorageChooseFolderToUploadActivity.this, mUrlToListAllFolders, mParentId);
        }

    }

    private void findView() {
        backView = findViewById(R.id.back_btn);
        dropdownView = findViewById(R.id.dropdown);
        titleView = findViewById(R.id.title);
        listAllFoldersView = findViewById(R.id.list_all_folders_view);
        cancelBtn = findViewById(R.id.cancel_choose);
        okBtn = findViewById(R.id.ok_choose);
        mEmptyView = findViewById(R.id.hs_empty_view);
        progressBar = findViewById(R.id.loading_progressbar);
    }

    private void initView() {
        dropdownView.setVisibility(View.INVISIBLE);
        backView.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
        okBtn.setOnClickListener(clickListener);

        mParentIdList = new ArrayList<Long>();
        mParentNameList = new ArrayList<String>();
        mParentPathList = new ArrayList<String>();

        // The root name and root path are both the default folder string, so confirming at the
        // root sends that string as name and path.
        mParentNameList.add(this.getResources().getString(R.string.hs_default_folder));

        // Root id depends on the source: -1 for cloud listings, 0 for home storage listings.
        if (mFrom != 0 && mFrom != 2) {
            mParentId = -1L;
        } else {
            mParentId = 0L;
        }
        mParentIdList.add(mParentId);

        mParentPathList.add(this.getResources().getString(R.string.hs_default_folder));

        // The stacks hold one entry here, so these reads only copy the root entry into the
        // mirrored fields.
        mParentId = mParentIdList.get(mParentIdList.size() - 1);
        mParentName = mParentNameList.get(mParentNameList.size() - 1);
        mParentPath = mParentPathList.get(mParentPathList.size() - 1);

        // At the root the title shows a source-specific heading, not the root entry's name.
        if (mFrom != 0 && mFrom != 2) {
            titleView.setText(this.getResources().getString(R.string.hs_choose_folder_upload_title_2));
        } else {
            titleView.setText(this.getResources().getString(R.string.hs_choose_folder_upload_title));
        }
    }

    /**
     * One listener is shared by the back, cancel and OK buttons and dispatches on the clicked
     * view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.back_btn:
                    back();
                    break;
                case R.id.cancel_choose:
                    cancel();
                    break;
                case R.id.ok_choose:
                    complete();
                    break;
            }
        }
    };


    /**
     * Click Event of Back
     */
    private void back() {
        // Pops one level when below the root. Example: stack [root, A, B]; Back gives [root, A]
        // with title A, a second Back gives [root] with the root heading, and a third Back closes
        // the screen.
        if (mParentIdList.size() > 1) {
            mParentIdList.remove(mParentIdList.size() - 1);
            mParentNameList.remove(mParentNameList.size() - 1);
            mParentPathList.remove(mParentPathList.size() - 1);

            mParentId = mParentIdList.get(mParentIdList.size() - 1);
            mParentName = mParentNameList.get(mParentNameList.size() - 1);
            mParentPath = mParentPathList.get(mParentPathList.size() - 1);


            // Once back at the root, the title returns to the source heading rather than the root
            // folder name.
            if (mParentNameList.size() == 1) {
                if (mFrom != 0 && mFrom != 2) {
                    titleView.setText(this.getResources().getString(R.string.hs_choose_folder_upload_title_2));
                } else {
                    titleView.setText(this.getResources().getString(R.string.hs_choose_folder_upload_title));
                }
            } else {
                titleView.setText(mParentName);
            }

            // Clearing and nulling the adapter is what lets the next response install the parent
            // folder's list, since the callbacks only create an adapter when none exists.
            if (homeStorageFilesListViewAdapter != null) {
                homeStorageFilesListViewAdapter.setContentClear();
                homeStorageFilesListViewAdapter = null;
            }

            // The spinner stays visible until the response callback hides it.
            progressBar.setVisibility(View.VISIBLE);
            if (mFrom != 0 && mFrom != 2) {
                getAllFoldersTaskFromCloud(HomeStorageChooseFolderToUploadActivity.this, mUrlToListAllFoldersFromCloud, mParentId);
            } else {
                getAllFoldersTask(HomeStorageChooseFolderToUploadActivity.this, mUrlToListAllFolders, mParentId);
            }
        } else {
            // At the root Back closes the screen without sending any broadcast.
            this.finish();
            overridePendingTransition(0, R.anim.hs_out_from_left);
        }
    }

    /**
     * Click Event of Cancel
     */
    private void cancel() {
        // Closes with the same exit animation as Back at the root and sends no broadcast.
        this.finish();
        overridePendingTransition(0, R.anim.hs_out_from_left);
    }


    /**
     * Click Event of OK
     */
    private void complete() {
        // Sends the top of the stack under this action. At the root that is the default folder
        // string as name and path, with id 0 or -1 depending on the source.
        Intent intent = new Intent("cn.com.broadcast.choose.upload.folder");
        intent.putExtra("choose_folder_name", mParentName);
        intent.putExtra("choose_folder_id", mParentId);
        intent.putExtra("choose_folder_path", mParentPath);
        sendBroadcast(intent);

        this.finish();
        overridePendingTransition(0, R.anim.hs_out_from_left);
    }


    /**
     * Get all folders request (For Cloud)
     */
    private void getAllFoldersTaskFromCloud(final Activity context, final String url, final long parentId) {
        // The query carries the folder id as parent_folder_id and "0" for recursive. parentId is
        // captured so the callback can compare it with the current folder.
        String urlTemp = HomeStorageUtils.appendUrl(url, "parent_folder_id", String.valueOf(parentId), "recursive", "0");
        HomeStorageHttpGetResponseCloudTask task = new HomeStorageHttpGetResponseCloudTask(context, urlTemp, mUserToken, mUserAgent, mUserAgent) {
            @Override
            protected void onPostExecute(ResponseFileInfo result) {
                // A response for a folder other than the one now shown is outdated.
                if (parentId != mParentId) {
                    // Example: tap folder 5, then press Back before it answers. mParentId is the
                    // root id again, so the late answer for 5 is dropped and only the root answer
                    // fills the list.
                    return;
                }
                if (result != null) {
                    int code = result.getCode();
                    String jsonString = result.getJsonString();
                    Log.i(TAG, "==== List All Folders of Cloud Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);
                    // A 200 with a body fills the list. A 200 without a body only shows a toast.
                    if (code == 200) {
                        Log.i(TAG, "List All Folders of Cloud  successfully!");
                        if (jsonString != null) {
                            progressBar.setVisibility(View.GONE);
                            HomeStorageJsonArrayReaders homeStorageJsonArrayReaders = new HomeStorageJsonArrayReaders(jsonString);
                            // Cloud responses are parsed with the cloud-specific list reader,
                            // while home storage uses getHomeStorageFilesFileInfoList.
                            List<HomeStorageFilesFileInfo> homeStorageCloudFilesFileInfoList = homeStorageJsonArrayReaders.getHomeStorageCloudFilesFileInfoList();
                            // If an adapter already exists, it is kept and this new list is not
                            // applied. Navigation therefore nulls the adapter before each fetch.
                            if (homeStorageFilesListViewAdapter == null) {
                                homeStorageFilesListViewAdapter = new HomeStorageFilesListViewAdapter(context, homeStorageCloudFilesFileInfoList, progressBar, false, true);
                                listAllFoldersView.setAdapter(homeStorageFilesListViewAdapter);
                            }

                            // The listener is replaced on every successful response. It looks up
                            // the tapped row by position in whichever adapter is current.
                            listAllFoldersView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    HomeStorageFilesFileInfo homeStorageFilesFileInfo = homeStorageFilesListViewAdapter.getHomeStorageFilesFileInfos().get(position);
                                    String title = homeStorageFilesFileInfo.getName();
                                    // Name, id and path are pushed together, so the three stacks
                                    // stay the same length and back() can pop them in step.
                                    mParentNameList.add(title);
                                    Log.i(TAG, "Parent Name List: " + title);
                                    mParentId = homeStorageFilesFileInfo.getId();
                                    mParentPath = homeStorageFilesFileInfo.getPath();

                                    mParentName = mParentNameList.get(mParentNameList.size() - 1);

                                    titleView.setText(mParentName);

                                    mParentIdList.add(mParentId);
                                    mParentPathList.add(mParentPath);

                                    // Nulling the adapter here makes the child folder's response
                                    // build a new adapter instead of keeping the parent's rows.
                                    if (homeStorageFilesListViewAdapter != null) {
                                        homeStorageFilesListViewAdapter.setContentClear();
                                        homeStorageFilesListViewAdapter = null;
                                    }

                                    progressBar.setVisibility(View.VISIBLE);
                                    // Recurses with the unqueried base URL and the new id. The
                                    // query is rebuilt from scratch, so parameters are not
                                    // appended twice.
                                    getAllFoldersTaskFromCloud(context, url, mParentId);
                                }
                            });
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, getResources().getString(R.string.hs_http_response_message_null), Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == 404) {
                        progressBar.setVisibility(View.GONE);
                        String message = getResources().getString(R.string.hs_http_error_message_404);
                        Toast.makeText(context, message + "", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: 404");
                        Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                    } else {
                        // For any other code the body is parsed as an error object. If the body is
                        // null, only the spinner is hidden and no toast is shown.
                        progressBar.setVisibility(View.GONE);
                        if (jsonString != null) {
                            HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(jsonString);
                            int errorCode = homeStorageJsonReaders.getErrorCode();
                            String errorMessage = homeStorageJsonReaders.getErrorMessage();

                            Toast.makeText(context, errorMessage + "", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }
                } else {
                    // A null result means no response object came back from the task, and a
                    // generic message is shown.
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                }

                // Runs after every response that was not dropped as outdated, including errors, so
                // the empty view reflects whatever adapter state remains.
                setEmptyView();
            }
        };
        task.execute();
    }


    /**
     * Get all folders request
     */
    private void getAllFoldersTask(final Activity context, final String url, final long parentId) {
        // Home storage uses a single parent_id parameter and sends mRgId with the user token and
        // agent.
        String urlTemp = HomeStorageUtils.appendUrl(url, "parent_id", String.valueOf(parentId));
        HomeStorageHttpHeaderGetResponseTask task = new HomeStorageHttpHeaderGetResponseTask(context, urlTemp, mUserToken, mUserAgent, mRgId) {
            @Override
            protected void onPostExecute(ResponseFileInfo result) {
                // A response for a folder other than the one now shown is outdated.
                if (parentId != mParentId) {
                    return;
                }
                if (result != null) {
                    int code = result.getCode();
                    String jsonString = result.getJsonString();
                    Log.i(TAG, "==== Get All Folders Response ====");
                    Log.i(TAG, "Code: " + code);
                    Log.i(TAG, "JsonString: " + jsonString);
                    if (code == 200) {
                        Log.i(TAG, "Get All Folders successfully");
                        if (jsonString != null) {
                            progressBar.setVisibility(View.GONE);
                            HomeStorageJsonArrayReaders homeStorageJsonArrayReaders = new HomeStorageJsonArrayReaders(jsonString);
                            List<HomeStorageFilesFileInfo> homeStorageFilesFileInfoList = homeStorageJsonArrayReaders.getHomeStorageFilesFileInfoList();
                            // At the root, id 0, each entry is renamed with a "Partition " prefix.
                            // For example, "Data" becomes "Partition Data", and that renamed text
                            // becomes the title and the broadcast name if the entry is tapped.
                            if (parentId == 0) {
                                for (HomeStorageFilesFileInfo homeStorageFilesFileInfo : homeStorageFilesFileInfoList) {
                                    String partitionName = "Partition " + homeStorageFilesFileInfo.getName();
                                    homeStorageFilesFileInfo.setName(partitionName);
                                }
                            }
                            // As in the cloud path, an existing adapter is kept, so the new list
                            // only appears if navigation cleared the adapter first.
                            if (homeStorageFilesListViewAdapter == null) {
                                homeStorageFilesListViewAdapter = new HomeStorageFilesListViewAdapter(context, homeStorageFilesFileInfoList, progressBar,  false, true);
                                listAllFoldersView.setAdapter(homeStorageFilesListViewAdapter);
                            }

                            listAllFoldersView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Reads the tapped entry from the current adapter's list by
                                    // position, then pushes its name, id and path onto the stacks.
                                    HomeStorageFilesFileInfo homeStorageFilesFileInfo = homeStorageFilesListViewAdapter.getHomeStorageFilesFileInfos().get(position);
                                    String title = homeStorageFilesFileInfo.getName();
                                    mParentNameList.add(title);
                                    Log.i(TAG, "Parent Name List: " + title);
                                    mParentId = homeStorageFilesFileInfo.getId();
                                    mParentPath = homeStorageFilesFileInfo.getPath();

                                    mParentName = mParentNameList.get(mParentNameList.size() - 1);

                                    titleView.setText(mParentName);

                                    mParentIdList.add(mParentId);
                                    mParentPathList.add(mParentPath);

                                    if (homeStorageFilesListViewAdapter != null) {
                                        homeStorageFilesListViewAdapter.setContentClear();
                                        homeStorageFilesListViewAdapter = null;
                                    }

                                    progressBar.setVisibility(View.VISIBLE);
                                    // Fetches the tapped folder's children with the base URL. The
                                    // callback drops the answer if the user has navigated away by
                                    // then.
                                    getAllFoldersTask(context, url, mParentId);
                                }
                            });
                        } else {
                            progressBar.setVisibility(View.GONE);
                            // A 200 without a body leaves no adapter, so setEmptyView below shows
                            // the empty view.
                            Toast.makeText(HomeStorageChooseFolderToUploadActivity.this, HomeStorageChooseFolderToUploadActivity.this.getResources().getString(R.string.hs_http_response_message_null), Toast.LENGTH_SHORT).show();
                        }
                    } else if (code == 404) {
                        progressBar.setVisibility(View.GONE);
                        String message = getResources().getString(R.string.hs_http_error_message_404);
                        Toast.makeText(HomeStorageChooseFolderToUploadActivity.this, message + "", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG, "Error Code: 404");
                        Log.e(TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                    } else {
                        progressBar.setVisibility(View.GONE);
                        if (jsonString != null) {
                            HomeStorageJsonReaders homeStorageJsonReaders = new HomeStorageJsonReaders(jsonString);
                            int errorCode = homeStorageJsonReaders.getErrorCode();
                            String errorMessage = homeStorageJsonReaders.getErrorMessage();

                            Toast.makeText(HomeStorageChooseFolderToUploadActivity.this, errorMessage + "", Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG, "Error Code: " + errorCode);
                            Log.e(TAG, "Message: " + errorMessage);
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT).show();
                }

                // Refreshes the empty view after both success and error branches.
                setEmptyView();
            }
        };
        task.execute();
    }


    /**
     * Set Empty View for List
     */
    private void setEmptyView() {
        // The empty view shows when no adapter exists, which is the case after an error or while
        // navigation has cleared it, and also when the adapter holds zero rows. It hides only when
        // there is at least one row.
        if (homeStorageFilesListViewAdapter != null) {
            if (homeStorageFilesListViewAdapter.getCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    protected void onResume() {
        // Only calls the superclass and keeps no extra resume behaviour.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Only calls the superclass. Requests still running when the screen is destroyed are not
        // cancelled here.
        super.onDestroy();
    }
}
