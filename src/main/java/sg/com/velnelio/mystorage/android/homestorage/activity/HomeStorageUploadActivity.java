/*
 * Lets the user browse local storage, tick files and send them to a folder picked in
 * HomeStorageChooseFolderToUploadActivity, whose choice comes back through a broadcast that fills
 * mChooseFolderId, mChooseFolderPath and the path button text. readLocal lists a folder into
 * FileReaderAdapter and pushes parent paths onto folderStack, which the back button pops to walk
 * upward. When "from" is 0 or 2, each selected file runs a chain of three asynchronous requests:
 * pre-upload, transfer to the file server, then a final call to the upload endpoint. Every end of
 * that chain saves an upload record; other "from" values hand the paths to UploadFileManager.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import sg.com.velnelio.mystorage.android.APIConstants;
import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.component.FileFolderStack;
import sg.com.velnelio.mystorage.android.cloud.image.load.LocalImageWorker;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.LocalCacheManager;
import sg.com.velnelio.mystorage.android.cloud.manager.UploadFileManager;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.UploadClient;
import com.lannotro.storeshare.upgrade.http.StreamListener;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.UploadFileResponse;
import sg.com.velnelio.mystorage.android.homestorage.commons.URLEncoderUtil;
import sg.com.velnelio.mystorage.android.homestorage.db.task.HomeStorageSaveUploadTask;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.HomeStorageDocumentsUploadFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderGetBooleanResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderPostResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageHttpHeaderPutResponseTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageUploadActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "HomeStorageUploadActivity";

    /**
     * External storage root, joined with SYNC_FOLDER to form the start folder when "from" is 2;
     * for example a root of /storage/emulated/0 gives /storage/emulated/0/DCIM/Camera.
     */
    private String SDCARD_ROOT_FOLDER = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    private String SYNC_FOLDER = "/DCIM/Camera";

    private ListView fileList;// 本地文件列表
    private ImageView backBtn;
    private CheckBox multi_select;// 多选
    private LinearLayout mEmptyLayout;
    private Boolean set_multi_select_status = false;
    private Boolean get_multi_select_status = false;
    private Button uploadPathBtn;
    private Button upload_upload;
    private TextView uploadTitle;
    private TextView empty_text;
    private ProgressBar progressBar;

    private LayoutAnimationController listAnimationController;

    private FileReaderAdapter adapter;
    private ViewHolder viewHolder = null;
    /**
     * Parent folder paths pushed by readLocal as the user goes deeper; the back button pops one
     * per press, and readLocal skips a push when folderStack.exist reports the path.
     */
    private FileFolderStack<String> folderStack;
    private LocalFileComparator localFileComparator;

    private ArrayList<FileResponse> mHistory = new ArrayList<FileResponse>();
    /**
     * Launch mode from the "from" extra. Modes 0 and 2 upload through the pre-upload request
     * chain, and 2 also starts in the camera folder and closes on back. Any other value, including
     * the -1 default, uses UploadFileManager.
     */
    private int mFrom = -1;


    private long parentFolderId = 0;

    private String mChooseFolderPath;

    private String mChooseFolderName;
    private String mRgId = "";
    /**
     * Destination folder id set by the chooser broadcast; the upload click refuses both -1
     * (nothing chosen) and 0.
     */
    private long mChooseFolderId = -1;
    /**
     * Endpoint bases built in onCreate from APIConstants.SERVERS_URL; per-file query parameters
     * are added later with HomeStorageUtils.appendUrl.
     */
    private String mUrlToFilePreUpload;
    private String mUrlToFileUpload;
    private String mUserToken = "";
    private String mUserAgent = "";
    private GetChooseFolderBroadcast getChooseFolderInfoBroadcast;

    private SelectLocalFileListener localListener;
    private SelectServerFileListener serverListener;
    private SelectServerFolderListener serverFolderListener;
    private LocalImageWorker mLocalImageWorker;

    private UploadFileManager mUploadFileManager;
    private String urlToFilePreUpload;
    private String urlToFileUpload;
    /**
     * Tells doUpload whether the current file is the last selected one; doUpload copies it into a
     * final local so that only the last file's successful final step shows the success toast.
     */
    private Boolean uploadLastOne = false;

    private UploadFileResponse mResponse;

    private String mUserName = "";

    /**
     * File server base from the "file_server" extra; the transfer request URL is this plus the
     * escaped destination path.
     */
    private String mFileServerUrl = "";
    private String theServerFolderId;


    /**
     *
     *
     * set content view
     *
     */
    @Override
    public void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);

        setContentView(R.layout.hs_file_upload_from_dms);

        initView();

        // Only logged; creation continues even without a ClientManager.
        if (ClientManager.getInstance() == null) {
            Log.v(LOG_TAG, "client manager is not inited");
        }

        mUploadFileManager = UploadFileManager.getInstance();


        // A missing intent ends the screen, because the launch mode, group id and file server all
        // come from its extras.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        mFrom = intent.getIntExtra("from", -1);

        mRgId = intent.getStringExtra("rg_id");
        mFileServerUrl = intent.getStringExtra("file_server");

        // Credentials are read through AES256SharedPreferences over the default preferences, with
        // empty strings when a key is absent; the same values go as-is to every request task in
        // the upload chain.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        AES256SharedPreferences aesSharedPreferences = new AES256SharedPreferences(sharedPreferences);
        mUserToken = aesSharedPreferences.getString("user_token", "");
        mUserAgent = aesSharedPreferences.getString("user_agent", "");
        mUserName = aesSharedPreferences.getString("user_name", "");

        parentFolderId = intent.getLongExtra("current_directory_id", 0);

        adapter = new FileReaderAdapter(this);

        // Without a LocalCacheManager the method returns before the list, the click listeners, the
        // first listing and the receiver are set up, which leaves the screen inert; the null check
        // in onDestroy covers this case.
        LocalCacheManager cm = LocalCacheManager.getInstance();
        if (cm != null) {
            mLocalImageWorker = cm.getLocalImageWorker();
        }
        else {
            return;
        }

        folderStack = new FileFolderStack<String>();

        listAnimationController = AnimationUtils.loadLayoutAnimation(this,
                R.anim.animated_layout_pop);
        fileList.setLayoutAnimation(listAnimationController);

        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(this);

        // "Select all" ticks or clears only files, because folders have no checkbox; it iterates
        // adapter.theBeans, which readLocal fills further down before any touch can arrive.
        multi_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (MFileBean bean : adapter.theBeans) {
                        if (!bean.isDirectory) {
                            bean.isSelect = true;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    upload_upload.setEnabled(true);
                } else {
                    for (MFileBean bean : adapter.theBeans) {
                        if (!bean.isDirectory) {
                            bean.isSelect = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    upload_upload.setEnabled(false);
                }
            }
        });

        backBtn.setOnClickListener(this);
        multi_select.setOnClickListener(this);
        uploadPathBtn.setOnClickListener(this);
        upload_upload.setOnClickListener(this);

        // Upload stays disabled until at least one file is ticked.
        upload_upload.setEnabled(false);

        // Mode 2 opens the camera folder and creates it first if missing, so the listing has a
        // directory to read; other modes start at the storage list through readLocal(null).
        if (mFrom != 2) {
            readLocal(null);
        } else {
            String path = SDCARD_ROOT_FOLDER + SYNC_FOLDER;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            readLocal(file);
        }

        mUrlToFilePreUpload = HomeStorageUtils.getBaseUrl(
                APIConstants.SERVERS_URL, "/2/home/file/preupload");
        mUrlToFileUpload = HomeStorageUtils.getBaseUrl(
                APIConstants.SERVERS_URL, "/2/home/file/upload");

        // The chooser activity reports its pick with this action; onReceive checks the same
        // string.
        IntentFilter filter_dynamic = new IntentFilter(
                "cn.com.broadcast.choose.upload.folder");
        getChooseFolderInfoBroadcast = new GetChooseFolderBroadcast();
        // From Android 13 the receiver is registered as not exported; on older versions senders
        // must hold the package-specific permission named here, which limits who can deliver a
        // folder choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(getChooseFolderInfoBroadcast, filter_dynamic, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(getChooseFolderInfoBroadcast, filter_dynamic, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    void initView() {
        backBtn = (ImageView) findViewById(R.id.back_btn);
        uploadTitle = (TextView) findViewById(R.id.title_upload);
        multi_select = (CheckBox) findViewById(R.id.multi_select);
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_page);
        fileList = (ListView) findViewById(R.id.list_upload_files);
        uploadPathBtn = (Button) findViewById(R.id.upload_path);
        upload_upload = (Button) findViewById(R.id.upload_upload);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot or the dot ends the name:
     * "photo.JPG" gives "JPG" (the caller lowercases it), while "archive." and "README" give "".
     */
    private String getSuffixName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }

    // list item click
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Opening a folder drops the current selection; unchecking "select all" fires its listener
        // only if it was checked, and that listener clears the ticks.
        multi_select.setChecked(false);
        upload_upload.setEnabled(false);
        // Only directories get here, because isEnabled blocks file rows; bean is null only when
        // the adapter holds no data.
        MFileBean bean = adapter.getItem(position);
        if (bean == null || bean.isLocal != true) {
            return;
        }
        readLocal(new File(bean.filePath));
    }

    /**
     *
     * read local files in target fold
     */
    public boolean readLocal(File parentFolder) {
        // Fills the adapter with the readable, visible entries of parentFolder, updates the empty
        // page and the "select all" visibility, and returns true when a list was shown; it returns
        // false only when the storage list under /mnt is empty.
        File[] Files = null;
        // no folder given, or /mnt itself: list the mounted storages
        if (parentFolder == null || parentFolder.equals(new File("/mnt"))) {
            parentFolder = new File("/mnt/");

            ArrayList<File> files = new ArrayList<File>();

            if (parentFolder.exists()) {
                File[] allFiles = parentFolder.listFiles();
                if (allFiles == null) {
                    allFiles = new File[0];
                }
                int num = 0;
                for (File file : allFiles) {
                    // The storage list keeps only entries that are readable, writable and not
                    // hidden; num counts plain files among them, because only files can be ticked.
                    if (file.canRead() && !file.isHidden() && file.canWrite()) {
                        files.add(file);
                        if (!file.isDirectory()) {
                            num++;
                        }
                    }
                }

                if (num <= 0) {
                    multi_select.setVisibility(View.INVISIBLE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                } else {
                    multi_select.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                }
            }
            // a single storage is opened directly
            if (files.size() == 1) {
                // parentFolder moves to the single storage, so the back-stack step below treats
                // that storage as the folder being shown.
                parentFolder = files.get(0);
                try {
                    Files = files.get(0).listFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // With zero or several storages, the storages themselves become the rows and
                // parentFolder stays /mnt.
                Files = files.toArray(new File[files.size()]);
            }
            if (Files == null) {
                Files = new File[0];
            }

            if (Files.length != 0) {
                mEmptyLayout.setVisibility(View.GONE);
            }

            // Returns before the back-stack step, so an empty storage list pushes nothing.
            if (Files.length == 0) {
                multi_select.setVisibility(View.INVISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                adapter.swapData(new ArrayList<MFileBean>());

                return false;
            }
        } else {
            // listFiles yields null for a path it cannot list; treating that as empty shows the
            // empty page.
            Files = parentFolder.listFiles();
            if (Files == null) {
                Files = new File[0];
            }
            // Only non-hidden entries count toward the empty page here; the loop below also drops
            // unreadable ones.
            int visibleCount = 0;
            for (File file : Files) {
                if (!file.isHidden()) {
                    visibleCount++;
                }
            }

            if (visibleCount == 0) {
                multi_select.setVisibility(View.INVISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                multi_select.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
        List<MFileBean> mFiles = null;
        if (Files != null) {
            mFiles = new ArrayList<MFileBean>();
            File parentFile = parentFolder.getParentFile();
            String root;
            // Sets where the back stack stops. With at most one usable storage, the list under
            // /mnt is skipped and /mnt is the top. With several storages, "/" is the top, so /mnt
            // can be pushed and back returns to the storage list.
            if (checkRootFolder() <= 1) {
                root = "/mnt";
            } else {
                root = "/";
            }

            // Pushes the parent of the folder being opened unless it is the top or already
            // stacked. With two storages, opening /mnt/sdcard pushes /mnt and opening
            // /mnt/sdcard/DCIM then pushes /mnt/sdcard. Popping /mnt/sdcard lists it again without
            // a second /mnt push, and popping /mnt shows the storage list.
            if (!parentFile.getAbsolutePath().equals(root)
                    && !folderStack.exist(parentFile.getPath())) {
                folderStack.push(parentFile.getPath());

                String path = parentFolder.getPath().replace('/', '>')
                        .substring(4);
                Log.d("demo", "folderStack push " + parentFile.getPath());
            }

            int num = 0;
            int length = 0;
            // Unreadable and hidden entries are skipped. Folders record their count of non-hidden
            // children for the "n items" text, and files record their byte length.
            for (File cFile : Files) {
                if (!cFile.canRead()) {
                    continue;
                }

                if (cFile.isHidden()) {
                    continue;
                }

                if (cFile.isDirectory()) {
                    File[] files = cFile.listFiles();

                    length = 0;
                    if (files != null) {
                        for (File f : files) {
                            if (!f.isHidden()) {
                                length++;
                            }
                        }
                    }

                    boolean type = true;
                    // The id is the File's hash code as text; getItemId parses it back to a long.
                    mFiles.add(new MFileBean(String.valueOf(cFile.hashCode()),
                            cFile.getName(), cFile.getPath(),
                            cFile.lastModified(), cFile.length(), length, type,
                            true));
                } else {
                    num++;
                    boolean type = false;
                    mFiles.add(new MFileBean(String.valueOf(cFile.hashCode()),
                            cFile.getName(), cFile.getPath(),
                            cFile.lastModified(), cFile.length(), 0, type,
                            true));
                }
            }

            // "Select all" is offered only when this folder has at least one selectable file.
            if (num <= 0) {
                multi_select.setVisibility(View.INVISIBLE);
            } else {
                multi_select.setVisibility(View.VISIBLE);
            }
        }

        if (mFiles != null) {
            // Sorted with MFileBean.compareTo, which puts folders first and then orders names
            // ignoring case.
            Collections.sort(mFiles);
            adapter.swapData(mFiles);
            return true;
        }
        return false;
    }

    //Determine the number of readable, writable, visible entries in mnt
    public int checkRootFolder() {
        // Counts the same entries that readLocal lists for /mnt (readable, writable, not hidden),
        // so both decide the storage-list case alike; the result is 0 when /mnt is missing or
        // cannot be listed.
        int sum = 0;
        File parentFolder = new File("/mnt/");
        if (parentFolder.exists()) {
            File[] allFiles = parentFolder.listFiles();
            if (allFiles == null) {
                allFiles = new File[0];
            }

            for (File file : allFiles) {
                if (file.canRead() && !file.isHidden() && file.canWrite()) {
                    sum++;
                }
            }
        }
        return sum;
    }

    /**
     *
     * Click Event handler
     */
    @Override
    public void onClick(View v) {
        // Collects the selected rows into three parallel arrays with the same index for a file's
        // path, name and byte size.
        if (v.getId() == R.id.upload_upload) {
            List<MFileBean> selectedlist = adapter.getSelectedData();
            String[] filePaths = new String[selectedlist.size()];
            String[] fileNames = new String[selectedlist.size()];
            long[] fileLengths = new long[selectedlist.size()];
            int i = 0;
            for (MFileBean filetemp : selectedlist) {
                filePaths[i] = filetemp.filePath;
                fileNames[i] = filetemp.fileName;

                Log.i(LOG_TAG, "File Path: " + filePaths[i]);
                Log.i(LOG_TAG, "File Name: " + fileNames[i]);

                fileLengths[i] = filetemp.fileSize;
                i++;
            }

            // When nothing is ticked, this is only logged and the screen stays open.
            if (filePaths.length <= 0) {
                Log.e(LOG_TAG, getResources().getString(R.string.fail_to_select_local_file));
                return;
            }

            // -1 is the default when no choice was broadcast, and 0 is refused too, so the user is
            // asked to pick a folder.
            if (mChooseFolderId == -1 || mChooseFolderId == 0) {
                Toast.makeText(this,
                        getResources().getString(R.string.hs_choose_folder_to_upload_prompt),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (mFrom == 0 || mFrom == 2) {
                // This URL covers only the first file; doPreUpload builds its own URL for each
                // file from mUrlToFilePreUpload.
                urlToFilePreUpload = HomeStorageUtils.appendUrl(
                        mUrlToFilePreUpload,
                        "parent_id", String.valueOf(mChooseFolderId),
                        "file_name", URLEncoderUtil.encodeUFT8(fileNames[0]),
                        "file_size", String.valueOf(fileLengths[0])
                );
                Log.i(LOG_TAG, "urlToFilePreUpload(ESC): " + urlToFilePreUpload);

                uploadLastOne = false;

                doPreUpload(HomeStorageUploadActivity.this, urlToFilePreUpload, mUserToken, mUserAgent, mRgId,
                        fileNames, fileLengths, filePaths);
            } else {
                Log.i(LOG_TAG, "==== Upload Files ====");
                // Other modes pass the paths to UploadFileManager with null as the third argument.
                mUploadFileManager.uploadFile(mChooseFolderId, filePaths, null);
            }


            // The screen closes right after the requests start; their callbacks still run later
            // and use this activity's progress bar, resources and context.
            finish();
            // Out Animation
            overridePendingTransition(0, R.anim.hs_out_from_left);
        } else if (v.getId() == R.id.back_btn) {
            // Mode 2 has no folder history to walk back through, so back closes the screen.
            if (mFrom == 2) {
                finish();
                // Out Animation
                overridePendingTransition(0, R.anim.hs_out_from_left);
            } else {
                if (!folderStack.isEmpty()) {
                    // The popped path is the parent of the folder shown. If it still exists, it is
                    // listed and the method returns before the cache clear. If it is gone, the
                    // entry is just dropped and the listing stays as it is.
                    File lastFile = new File(folderStack.pop());
                    if (lastFile.exists()) {
                        multi_select.setChecked(false);

                        String path = lastFile.getPath().replace('/', '>')
                                .substring(4);

                        readLocal(lastFile);
                        return;
                    }
                } else {
                    finish();

                    // Out Animation
                    overridePendingTransition(0, R.anim.hs_out_from_left);
                }
            }
            // Reached when the screen closes or when the popped folder no longer exists; it drops
            // thumbnails cached by the local image worker.
            mLocalImageWorker.getImageCache().clearCache();
        } else if (v.getId() == R.id.upload_path) {
            // The chooser gets the same launch mode and group id, and its answer comes back
            // through GetChooseFolderBroadcast rather than an activity result.
            Intent intent = new Intent(HomeStorageUploadActivity.this, HomeStorageChooseFolderToUploadActivity.class);
            intent.putExtra("from", mFrom);
            intent.putExtra("rg_id", mRgId);

            startActivity(intent);

            overridePendingTransition(R.anim.hs_in_from_right, android.R.anim.fade_out);
        }
    }

    /**
     * The local and server-file setters each clear the other's field, and the folder setter clears
     * both; neither of the first two touches serverFolderListener.
     */
    public void setSelectLocalFileListener(SelectLocalFileListener listener) {
        this.localListener = listener;
        serverListener = null;
    }

    public void setSelectServerFileListener(SelectServerFileListener listener) {
        this.serverListener = listener;
        localListener = null;
    }

    public void setSelectServerFolderListener(SelectServerFolderListener listener) {
        this.serverFolderListener = listener;
        localListener = null;
        serverListener = null;
    }

    public interface SelectLocalFileListener {
        void onSussess(String[] filePaths);

        void onCancel();
    }

    public interface SelectServerFileListener {
        void onSussess(String[] uuids, String[] fileNames);

        void onCancel();
    }

    public interface SelectServerFolderListener {
        void onSussess(String path);

        void onCancel();
    }

    /**
     *
     * Start the pre-upload processing
     *
     * Pre Upload the file to HOME STORAGE server.
     */
    private void doPreUpload(Activity context,
                             final String urlToFilePreUpload, final String userToken,
                             final String userAgent, final String rgId, final String[] fileNames,
                             final long[] fileLengths, final String[] filePaths) {
        // Starts one request chain per selected file in a single pass. Each callback recomputes
        // uploadLastOne from its own captured position before calling doUpload, so the value
        // written in this loop does not carry into that call.
        for (int i = 0; i < fileNames.length; i++) {
            final int position = i;

            progressBar.setVisibility(View.VISIBLE);

            if (position == fileNames.length - 1) {
                uploadLastOne = true;
            } else {
                uploadLastOne = false;
            }

            final String fileName = fileNames[i];
            final long fileLength = fileLengths[i];
            final String filePath = filePaths[i];
            final String fileSuffix = Utils
                    .getFileNameSuffix(fileName);
            // The record's time is the moment the request is prepared, not the file's modification
            // time.
            final long fileLastModified = System.currentTimeMillis();

            // One record object per file is shared by every later step of that file's chain and
            // saved at whichever step the chain ends; its upload status is set to 1 only after the
            // final step succeeds.
            final HomeStorageDocumentsUploadFileInfo uploadFileInfo = new HomeStorageDocumentsUploadFileInfo(
                    fileName, filePath, fileLength,
                    fileSuffix, fileLastModified, 0);

            // The query carries parent_id, the UTF-8 encoded file name and the byte size of this
            // file only.
            final String preUploadUrl = HomeStorageUtils.appendUrl(
                    mUrlToFilePreUpload,
                    "parent_id", String.valueOf(mChooseFolderId),
                    "file_name", URLEncoderUtil.encodeUFT8(fileName),
                    "file_size", String.valueOf(fileLength)
            );

            new HomeStorageHttpHeaderGetBooleanResponseTask(context, preUploadUrl, userToken, userAgent, rgId) {

                @Override
                protected void onPostExecute(ResponseFileInfo resultFileInfo) {
                    if (resultFileInfo != null) {
                        int code = resultFileInfo.getCode();
                        String jsonString = resultFileInfo.getJsonString();

                        Log.i(LOG_TAG, "==== Pre Upload Response ====");
                        Log.i(LOG_TAG, "Code: " + code);
                        Log.i(LOG_TAG, "JsonString: " + jsonString);

                        // On 200 the chain continues, and the transfer URL is built from the
                        // chosen folder path plus this file's name.
                        if (code == 200) {
                            Log.i(LOG_TAG, "Pre upload successfully!");
                            Log.i(LOG_TAG, "File " + position + " Pre upload successfully!");

                            StringBuilder sb = new StringBuilder();
                            sb.append(mChooseFolderPath);
                            sb.append("/").append(fileNames[position]);

                            Log.i(LOG_TAG, "==== Original URL ====");
                            Log.i(LOG_TAG, sb.toString());

                            String uploadFileUrlEsc = null;
                            try {
                                // URLEncoder turns spaces into "+" and slashes into "%2F"; the
                                // replacements restore "%20" and "/" so the path keeps its
                                // segments. For example, "/Photos/My Trip" with "a b.jpg" becomes
                                // "/Photos/My%20Trip/a%20b.jpg".
                                uploadFileUrlEsc = URLEncoder.encode(sb.toString(), "UTF-8");
                                uploadFileUrlEsc = StringUtils.replace(uploadFileUrlEsc, "+", "%20");
                                uploadFileUrlEsc = StringUtils.replace(uploadFileUrlEsc, "%2F", "/");
                                uploadFileUrlEsc = StringUtils.replace(uploadFileUrlEsc, "%2f", "/");

                                Log.i(LOG_TAG, "==== Parse URL ====");
                                Log.i(LOG_TAG, uploadFileUrlEsc);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            final String uploadUrl = HomeStorageUtils
                                    .getBaseUrl(mFileServerUrl,
                                            uploadFileUrlEsc);
                            Log.i(LOG_TAG, "uploadUrl(ESC): " + uploadUrl);

                            // Only the chain for the last array index shows the success toast;
                            // with three files, position 2 sets true while positions 0 and 1 set
                            // false.
                            uploadLastOne = position == fileNames.length - 1;
                            doUpload(context, uploadUrl, userToken, userAgent, rgId,
                                    filePaths[position], fileNames[position],
                                    fileLengths[position],
                                    mChooseFolderId, uploadFileInfo);
                        } else if (code == 404) {
                            // On 404 the chain ends here, and the record is saved without the
                            // success status.
                            progressBar.setVisibility(View.GONE);
                            saveUploadRecord(context, mUserName, uploadFileInfo);

                            String responseMessage = getResources()
                                    .getString(R.string.hs_http_error_message_404);
                            Toast.makeText(context, responseMessage + "",
                                    Toast.LENGTH_SHORT).show();
                            Log.e(LOG_TAG, "==== Exception ====");
                            Log.e(LOG_TAG, "Error Code: " + 404);
                            Log.e(LOG_TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                        } else {
                            progressBar.setVisibility(View.GONE);

                            Log.e(LOG_TAG, "Failed to Pre Upload...");

                            // Save upload record.
                            saveUploadRecord(context, mUserName,
                                    uploadFileInfo);

                            // An error body is parsed for the server's message; with no body, a
                            // generic pre-upload error is shown instead.
                            if (jsonString != null) {
                                HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(
                                        jsonString);
                                int errorCode = jsonReaders.getErrorCode();
                                String errorMessage = jsonReaders.getErrorMessage();
                                String prefixMessage = getResources().getString(R.string.hs_pre_upload_error);
                                Toast.makeText(context,
                                        prefixMessage + "\n" + errorMessage,
                                        Toast.LENGTH_SHORT).show();
                                Log.e(LOG_TAG, "==== Exception ====");
                                Log.e(LOG_TAG, "Error Code: " + errorCode);
                                Log.e(LOG_TAG, "Message: " + errorMessage);
                            } else {
                                Toast.makeText(HomeStorageUploadActivity.this,
                                        getResources().getString(
                                                R.string.hs_pre_upload_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // A null result means no response was obtained; the record is still saved
                        // so the attempt appears in the history.
                        progressBar.setVisibility(View.GONE);

                        Log.e(LOG_TAG, "Failed to Pre Upload...");

                        // Save upload record.
                        saveUploadRecord(context, mUserName, uploadFileInfo);

                        Toast.makeText(
                                context,
                                getResources().getString(
                                        R.string.hs_http_response_null),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }
    }


    /**
     *
     * Start the upload processing.
     *
     * Upload the file to HOME STORAGE server.
     */
    private void doUpload(Activity context, String urlToFileUpload,
                          String userToken, String userAgent, String rgId,
                          String localFilePath, String localFileName,
                          long localFileSize, long parentFileId,
                          final HomeStorageDocumentsUploadFileInfo uploadFileInfo) {
        // Captured now because uploadLastOne is shared by all chains and may be rewritten by
        // another file's callback before this chain's final callback runs.
        final boolean lastOne = uploadLastOne;
        new HomeStorageHttpHeaderPutResponseTask(context, urlToFileUpload, userToken,
                userAgent, rgId, localFilePath) {
            @Override
            protected void onPostExecute(ResponseFileInfo resultFileInfo) {
                if (resultFileInfo != null) {
                    int code = resultFileInfo.getCode();
                    String jsonString = resultFileInfo.getJsonString();
                    Log.i(LOG_TAG, "==== Upload(Step 2) Response ====");
                    Log.i(LOG_TAG, "Code: " + code);
                    Log.i(LOG_TAG, "JsonString: " + jsonString);

                    // A 201 from the transfer step leads to the final call, whose URL uses the
                    // "size" key where pre-upload used "file_size".
                    if (code == 201) {
                        Log.i(LOG_TAG, "Upload(Step 2) successfully!");

                        // Written to the activity field, so each chain overwrites it; the
                        // final-step task receives the string when it is constructed, so a later
                        // overwrite does not change a task already created.
                        HomeStorageUploadActivity.this.urlToFileUpload = HomeStorageUtils
                                .appendUrl(
                                        mUrlToFileUpload,
                                        "parent_id",
                                        String.valueOf(parentFileId),
                                        "file_name",
                                        URLEncoderUtil
                                                .encodeUFT8(localFileName),
                                        "size", String.valueOf(localFileSize));
                        Log.i(LOG_TAG, "urlToFileUpload(ESC): " + HomeStorageUploadActivity.this.urlToFileUpload);

                        new HomeStorageHttpHeaderPostResponseTask(
                                HomeStorageUploadActivity.this, HomeStorageUploadActivity.this.urlToFileUpload,
                                userToken, userAgent, rgId) {
                            @Override
                            protected void onPostExecute(
                                    ResponseFileInfo resultFileInfo) {
                                if (resultFileInfo != null) {
                                    int code = resultFileInfo.getCode();
                                    String jsonString = resultFileInfo
                                            .getJsonString();

                                    Log.i(LOG_TAG, "==== Upload File (Step 3) Response ====");
                                    Log.i(LOG_TAG, "Code: " + code);
                                    Log.i(LOG_TAG, "JsonString: " + jsonString);

                                    if (code == 200) {
                                        Log.i(LOG_TAG, "Upload File (Step 3) successfully");
                                        progressBar.setVisibility(View.GONE);
                                        // Only this path sets status 1 before saving; the toast
                                        // appears only in the chain of the last selected file.
                                        uploadFileInfo.setUploadStatus(1);
                                        // Save upload record.
                                        saveUploadRecord(context, mUserName,
                                                uploadFileInfo);

                                        if (lastOne) {
                                            Toast.makeText(
                                                    HomeStorageUploadActivity.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.hs_upload_file_successfully),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else if (code == 404) {
                                        progressBar.setVisibility(View.GONE);
                                        // Save upload record.
                                        saveUploadRecord(context, mUserName,
                                                uploadFileInfo);

                                        String responseMessage = getResources()
                                                .getString(
                                                        R.string.hs_http_error_message_404);
                                        Toast.makeText(context,
                                                responseMessage + "",
                                                Toast.LENGTH_SHORT).show();
                                        Log.e(LOG_TAG, "==== Exception ====");
                                        Log.e(LOG_TAG, "Error Code: " + 404);
                                        Log.e(LOG_TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                                    } else {
                                        progressBar.setVisibility(View.GONE);
                                        // Save upload record.
                                        saveUploadRecord(context, mUserName,
                                                uploadFileInfo);

                                        if (jsonString != null) {
                                            HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(
                                                    jsonString);
                                            int errorCode = jsonReaders
                                                    .getErrorCode();
                                            String errorMessage = jsonReaders
                                                    .getErrorMessage();
                                            Toast.makeText(context,
                                                    errorMessage + "",
                                                    Toast.LENGTH_SHORT).show();
                                            Log.e(LOG_TAG, "==== Exception ====");
                                            Log.e(LOG_TAG, "Error Code: " + errorCode);
                                            Log.e(LOG_TAG, "Message: " + errorMessage);
                                        } else {
                                            Toast.makeText(
                                                    HomeStorageUploadActivity.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.hs_upload_file_error),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    // Save upload record.
                                    saveUploadRecord(context, mUserName,
                                            uploadFileInfo);

                                    Toast.makeText(
                                            context,
                                            getResources()
                                                    .getString(
                                                            R.string.hs_http_response_null),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute();
                    } else if (code == 404) {
                        progressBar.setVisibility(View.GONE);
                        // Save upload record.
                        saveUploadRecord(context, mUserName, uploadFileInfo);

                        String responseMessage = getResources().getString(R.string.hs_http_error_message_404);
                        Toast.makeText(context, responseMessage + "", Toast
                                .LENGTH_SHORT).show();
                        Log.e(LOG_TAG, "==== Exception ====");
                        Log.e(LOG_TAG, "Error Code: " + 404);
                        Log.e(LOG_TAG, "Message: " + getResources().getString(R.string.hs_http_error_message_404));
                    } else if (code == 409) {
                        progressBar.setVisibility(View.GONE);
                        // Save upload record.
                        saveUploadRecord(context, mUserName, uploadFileInfo);

                        String responseMessage = getResources().getString(R.string.hs_error_upload_to_rg_409);
                        Toast.makeText(context, responseMessage + "", Toast
                                .LENGTH_SHORT).show();
                        Log.e(LOG_TAG, "==== Exception ====");
                        Log.e(LOG_TAG, "Error Code: " + 409);
                        Log.e(LOG_TAG, "Message: " + getResources().getString(R.string.hs_error_upload_to_rg_409));
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // Save upload record.
                        saveUploadRecord(context, mUserName, uploadFileInfo);

                        if (jsonString != null) {
                            HomeStorageJsonReaders jsonReaders = new HomeStorageJsonReaders(
                                    jsonString);
                            int errorCode = jsonReaders.getErrorCode();
                            String errorMessage = jsonReaders.getErrorMessage();
                            Toast.makeText(context, errorMessage + "",
                                    Toast.LENGTH_SHORT).show();
                            Log.e(LOG_TAG, "==== Exception ====");
                            Log.e(LOG_TAG, "Error Code: " + errorCode);
                            Log.e(LOG_TAG, "Message: " + errorMessage);
                        } else {
                            Toast.makeText(
                                    HomeStorageUploadActivity.this,
                                    getResources().getString(
                                            R.string.hs_upload_file_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // Save upload record.
                    saveUploadRecord(context, mUserName, uploadFileInfo);

                    Toast.makeText(
                            context,
                            getResources().getString(
                                    R.string.hs_http_response_null),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     *
     * Save upload history
     */
    private void saveUploadRecord(
            Activity context,
            String userName,
            final HomeStorageDocumentsUploadFileInfo uploadFileInfo) {
        // Runs HomeStorageSaveUploadTask for this user and record; its Boolean result only goes to
        // the log, so a failed save is never shown to the user.
        new HomeStorageSaveUploadTask(context, userName, uploadFileInfo) {

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    Log.i(LOG_TAG, "Upload Record Saved");
                } else {
                    Log.e(LOG_TAG, "Failed to Save Upload Record!");
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when onCreate returned early, and unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if (getChooseFolderInfoBroadcast != null) {
            unregisterReceiver(getChooseFolderInfoBroadcast);
        }
    }

    public class GetChooseFolderBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the picked folder's name, id and path. The id defaults to -1 when the extra
            // is missing, which the upload click treats as no choice, and doPreUpload appends file
            // names to the path.
            if ("cn.com.broadcast.choose.upload.folder".equals(intent
                    .getAction())) {
                mChooseFolderName = intent.getStringExtra("choose_folder_name");
                mChooseFolderId = intent.getLongExtra("choose_folder_id", -1);
                mChooseFolderPath = intent.getStringExtra("choose_folder_path");

                uploadPathBtn.setText(mChooseFolderName);


            }
        }
    }

    /**
     * Uploads a set of paths under one parent id through an UploadClient in doInBackground,
     * logging progress for each file.
     */
    public class HomeStorageUploadToCloudTask extends AsyncTask<Object, Void, Void> {

        private String[] mPaths;
        private UploadClient mUploadClient;
        private long mParentId;
        private String TAG = "HomeStorageUploadToCloudTask";

        public HomeStorageUploadToCloudTask(String[] filePaths, UploadClient uploadClient,
                                            long parentId) {
            mPaths = filePaths;
            mUploadClient = uploadClient;
            mParentId = parentId;
        }

        @Override
        protected Void doInBackground(Object[] params) {
            try {
                // One try block wraps the whole loop, so an exception from any file stops the
                // files after it, and the error is only printed.
                doUploadToCloud(mPaths, mUploadClient, mParentId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        private void doUploadToCloud(String[] mPaths, UploadClient mUploadClient, long mParentId) {
            for (int i = 0; i < mPaths.length; i++) {
                // For each file the listener stores the total from total() and turns each
                // transfer() count into a fraction: 500 of 2000 bytes logs 0.25, and before a
                // positive total arrives it logs 0.
                mUploadClient.uploadFile(mParentId, new File(mPaths[i]), true, new StreamListener() {

                            private long totalSize;

                            @Override
                            public void total(long total) {
                                totalSize = total;
                            }

                            @Override
                            public void transfer(long current) {
                                float progress = 0;
                                if (totalSize > 0) {
                                    progress = ((float) current / totalSize);
                                }
                                Log.i(TAG, "file_progress_uploading :" + String.valueOf(progress));
                            }


                            @Override
                            public void cancel() {

                            }

                            // Always false, so the listener never asks the upload to stop;
                            // cancel() does nothing.
                            @Override
                            public boolean isCancel() {
                                return false;
                            }
                        }
                );

            }
        }
    }

    /**
     * One list row. flength is the count of visible children for folders (0 for files), fileSize
     * is the byte length, ftime is the last modification in milliseconds, and isSelect is the tick
     * state that survives row recycling.
     */
    private class MFileBean implements Comparable<MFileBean> {
        String fileId;
        String fileName;
        String filePath;
        String fileType;
        boolean isDirectory;
        boolean isLocal;
        boolean isSelect;
        long ftime;
        long fileSize;
        int flength;

        public MFileBean() {

        }

        public MFileBean(String fileId, String fileName, String filePath,
                         long ftime, Long fileSize, int flength,
                         boolean isDirectory, boolean isLocal) {

            this.fileId = fileId;
            this.fileName = fileName;
            this.filePath = filePath;
            this.ftime = ftime;
            // fileSize arrives as a Long and is unboxed here, so a null value would throw.
            this.fileSize = fileSize;
            this.flength = flength;
            this.isDirectory = isDirectory;
            this.isLocal = isLocal;

        }

        @Override
        public int compareTo(MFileBean o) {
            // Folders sort before files; within each group, names compare after lowercasing, so
            // "apple" comes before "Banana".
            if (this.isDirectory && !o.isDirectory) {
                return -1;
            } else if (!this.isDirectory && o.isDirectory) {
                return 1;
            } else if ((this.isDirectory && o.isDirectory)
                    || (!this.isDirectory && !o.isDirectory)) {
                return this.fileName.toLowerCase().compareTo(
                        o.fileName.toLowerCase());
            }
            return 0;
        }
    }

    /**
     * Row views are found once per inflated row and reused through the row's tag.
     */
    private class ViewHolder {
        TextView name;
        TextView size;
        TextView mtime;
        ImageView icon;
        CheckBox select;
    }

    /**
     * Same folder-first order as compareTo, but names compare case-sensitively, so "Banana" comes
     * before "apple".
     */
    private class LocalFileComparator implements Comparator<MFileBean> {

        @Override
        public int compare(MFileBean o1, MFileBean o2) {
            if (o1.isDirectory && !o2.isDirectory) {
                return -1;
            } else if (!o1.isDirectory && o2.isDirectory) {
                return 1;
            } else if ((o1.isDirectory && o2.isDirectory)
                    || (!o1.isDirectory && !o2.isDirectory)) {
                return o1.fileName.compareTo(o2.fileName);
            }

            return 0;
        }
    }

    private class FileReaderAdapter extends BaseAdapter {
        /**
         * Null until the first swapData. getCount, getItem and getItemId allow that, but the
         * selection helpers and isEnabled expect data to be set, which readLocal does in onCreate.
         */
        private List<MFileBean> theBeans;
        Activity activity;

        private FileReaderAdapter(Activity activity) {
            super();
            this.activity = activity;
        }

        /**
         * Replaces the list reference and redraws; beans built by readLocal start unselected, so
         * ticks do not carry over from the previous folder.
         */
        public void swapData(List<MFileBean> bean) {
            this.theBeans = bean;
            notifyDataSetChanged();
        }

        /**
         * Selected beans in list order, which sets the order of the upload arrays in onClick.
         */
        public List<MFileBean> getSelectedData() {
            List<MFileBean> selectedlist = new ArrayList<MFileBean>();
            for (MFileBean bean : theBeans) {
                if (bean.isSelect) {
                    selectedlist.add(bean);
                }
            }
            return selectedlist;
        }

        public boolean isSelectEmpty() {
            for (MFileBean bean : theBeans) {
                if (bean.isSelect) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            // only folders react to item clicks
            if (!theBeans.get(position).isDirectory) {
                return false;
            }
            return true;
        }

        @Override
        public int getCount() {
            if (theBeans == null) {
                return 0;
            }
            return theBeans.size();
        }

        @Override
        public MFileBean getItem(int position) {
            if (theBeans == null) {
                return null;
            }
            return theBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (theBeans == null) {
                return 0;
            }
            // Parses the hash-code text stored in fileId; an int value always fits in a long.
            return Long.valueOf(theBeans.get(position).fileId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MFileBean bean;
            // A row is inflated and wired only when no recycled view is given; its checkbox
            // listener is bound once and finds its bean through the position tag set further down.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(
                        R.layout.item_local_file_list_upload, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView
                        .findViewById(R.id.file_icon);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.file_name);
                viewHolder.size = (TextView) convertView
                        .findViewById(R.id.file_size);
                viewHolder.select = (CheckBox) convertView
                        .findViewById(R.id.select);
                viewHolder.select
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                // The position comes from the tag, so it follows whichever bean
                                // the recycled row currently shows.
                                int pos = (Integer) buttonView.getTag();
                                theBeans.get(pos).isSelect = isChecked;
                                // Unticking the last selected file disables upload and unchecks
                                // "select all"; any tick enables upload.
                                if (!isChecked && isSelectEmpty()) {
                                    upload_upload.setEnabled(false);
                                    multi_select.setChecked(false);
                                } else {
                                    upload_upload.setEnabled(true);
                                }
                            }
                        });
                convertView.setTag(viewHolder);
            }
            // viewHolder is a single activity field overwritten on every call, so it refers only
            // to the row being bound now.
            viewHolder = (ViewHolder) convertView.getTag();
            bean = theBeans.get(position);
            // Reset first, because a recycled row may have shown a folder or a file before.
            viewHolder.select.setVisibility(View.VISIBLE);
            viewHolder.size.setText("");
            // Folders hide the checkbox and show time plus a count: flength 0 gives "Empty
            // folder", 1 gives "1 item" and 5 gives "5 items".
            if (bean.isDirectory) {
                viewHolder.icon.setImageResource(R.drawable.folder);
                viewHolder.select.setVisibility(View.GONE);
                String[] mParam = new String[2];
                mParam[0] = Utils.getFormatTimeEng(bean.ftime);
                if (bean.flength <= 0) {
                    mParam[1] = "Empty folder";
                } else if (bean.flength == 1) {
                    mParam[1] = String.valueOf(bean.flength) + " item";
                } else {
                    mParam[1] = String.valueOf(bean.flength) + " items";
                }

                String mTemText = String
                        .format(getResources().getString(
                                R.string.file_info_time_size_items), mParam);
                viewHolder.size.setText(mTemText);

            } else {
                // Utils.getIconResId maps the lowercased extension to a drawable; the values -1
                // and -2 instead mark files whose icon the local image worker loads from the file,
                // tagged 1 or 2 under R.id.thumbnail.
                int resid = Utils.getIconResId(getSuffixName(bean.fileName)
                        .toLowerCase());
                if (resid == -1) {
                    viewHolder.icon.setTag(R.id.thumbnail, 1);
                    mLocalImageWorker.loadImage(bean.filePath,
                            viewHolder.icon);
                } else if (resid == -2) {
                    viewHolder.icon.setTag(R.id.thumbnail, 2);
                    mLocalImageWorker.loadImage(bean.filePath,
                            viewHolder.icon);
                } else {
                    viewHolder.icon.setImageResource(resid);
                }
                // The tag must be set before setChecked. setChecked on a recycled row fires the
                // listener, which then writes this bean's own state back instead of changing the
                // bean the row showed before.
                viewHolder.select.setTag(position);
                viewHolder.select.setChecked(bean.isSelect);
                String[] mParam = new String[2];
                mParam[0] = Utils.getFormatTimeEng(bean.ftime);
                // The byte count is shown as a short size string by Android's Formatter, next to
                // the formatted modification time.
                mParam[1] = Formatter.formatFileSize(activity, bean.fileSize);
                String mTemText = String
                        .format(getResources().getString(
                                R.string.file_info_time_size_items), mParam);
                viewHolder.size.setText(mTemText);
            }
            viewHolder.name.setText(bean.fileName);
            return convertView;
        }
    }
}
