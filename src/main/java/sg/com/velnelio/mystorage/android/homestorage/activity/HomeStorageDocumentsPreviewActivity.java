/*
 * Shows one remote document's name, size and type icon, and lets the user download it into an app
 * cache folder and open it in another app. onCreate reads the file details from the launching
 * intent's extras. It takes the group id and file server either from default preferences or from
 * those extras, depending on the is_from_my_rg flag. It then builds the remote URL and the local
 * cache path. The preview button opens a cached copy whose length matches the expected size, or
 * else starts a download that opens the file on success; the clean-up button deletes the cached
 * copy.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.view.ImageTextView;
import sg.com.velnelio.mystorage.android.homestorage.commons.URLEncoderUtil;
import sg.com.velnelio.mystorage.android.homestorage.fileInfo.ResponseFileInfo;
import sg.com.velnelio.mystorage.android.homestorage.readers.HomeStorageJsonReaders;
import sg.com.velnelio.mystorage.android.homestorage.task.HomeStorageFileDownloadTask;
import sg.com.velnelio.mystorage.android.homestorage.utils.HomeStorageUtils;

public class HomeStorageDocumentsPreviewActivity extends FragmentActivity{

    private static String TAG = "HomeStorageDocumentsPreviewActivity";
    /**
     * Both cache paths are set at the start of onCreate; the preview folder is the app cache path
     * plus "hsPreview".
     */
    private String CACHE_PATH_APP;
    private String CACHE_PATH_HOME_STORAGE_DOCUMENTS_PREVIEW;
	private long mFileId = 0;
    private String mFileName;
    /**
     * Expected byte count from the extras; a cached file counts as complete only when its length
     * equals this value.
     */
    private long mFileSize = 0;
    private String mFileExtension;
    private String mFilePath;
    private String mRgId;
    /**
     * Set only when the activity is not opened from My RG; here it is only logged.
     */
    private String mDmsServer = null;
    private String mFileServerUrl;
    private String mUserToken;
    private String mUserAgent;

    private Boolean isFromMyRG = false;

    /**
     * Full remote URL passed to the download task.
     */
    private String downloadFilePathInDMS;
    /**
     * Target file inside the preview cache folder, also read by the preview, clean-up and cache
     * checks.
     */
    private String downloadFilePathToLocal;

    private ProgressBar progressBar;
    private ImageView backBtn;
    private TextView titleView;
    private ImageView editBtn;
    private ImageView thumbnail;
    private TextView fileSizeView;
    private ImageView displayImageView;
    private ImageView sortImageView;
    private ImageView transferImageView;
    private ImageTextView previewImageTextView;
    private static final int MEDIA_TYPE_IMAGE = -1;
    public static final int MEDIA_TYPE_VIDEO = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hs_documents_preview);
        CACHE_PATH_APP = Utils.getCachePath(this);
        CACHE_PATH_HOME_STORAGE_DOCUMENTS_PREVIEW = CACHE_PATH_APP + File.separator + "hsPreview";
        Bundle bundle = getIntent().getExtras();
        // If reading the extras throws, the trace is printed and the fields keep their defaults of
        // 0, null and false.
        try {
            mFileId = bundle.getLong("file_id");
            mFileName = bundle.getString("file_name");
            mFilePath = bundle.getString("file_path");
            mFileExtension = bundle.getString("file_extension");
            mFileSize = bundle.getLong("file_size");
            isFromMyRG = bundle.getBoolean("is_from_my_rg", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "mFileId: " + mFileId);
        Log.i(TAG, "mFileName: " + mFileName);
        Log.i(TAG, "mFilePath: " + mFilePath);
        Log.i(TAG, "mFileExtension: " + mFileExtension);
        Log.i(TAG, "mFileSize: " + mFileSize);
        Log.i(TAG, "is_from_my_rg: " + isFromMyRG);

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The user token and user agent are read through the AES256SharedPreferences wrapper,
        // while rg_id and file_server below are read straight from the default preferences.
        AES256SharedPreferences securitySharedPreferences = new AES256SharedPreferences(defaultPreferences);

        mUserToken = securitySharedPreferences.getString("user_token", null);
        mUserAgent = securitySharedPreferences.getString("user_agent", null);

        if (isFromMyRG) {
        	mRgId = defaultPreferences.getString("rg_id", null);
            mFileServerUrl = defaultPreferences.getString("file_server", null);
        } else {
        	mRgId = bundle.getString("rg_id");
            mFileServerUrl = bundle.getString("file_server");
            mDmsServer = bundle.getString("dms_server");
        }

        Log.i(TAG,"RG ID: " + mRgId);
        Log.i(TAG,"FILE SERVER: " + mFileServerUrl);
        Log.i(TAG,"DMS SERVER: " + mDmsServer);

        // A path that already starts with "http" is used as the URL unchanged; any other path is
        // UTF-8 encoded and joined to the file server base by HomeStorageUtils.getBaseUrl.
        if (mFilePath.startsWith("http")) {
            downloadFilePathInDMS = mFilePath;
        } else {
            downloadFilePathInDMS = HomeStorageUtils.getBaseUrl(mFileServerUrl, URLEncoderUtil.encodeUFT8(mFilePath));
        }

        Log.i(TAG,"downloadFilePathInDMS(ESC): " + downloadFilePathInDMS);

        // A failed mkdirs is only logged; onCreate carries on.
        File dir = new File(CACHE_PATH_HOME_STORAGE_DOCUMENTS_PREVIEW);
        if (!dir.exists()) {
            synchronized (Utils.class) {
                if (!dir.mkdirs()) {
                    Log.v(TAG, "Make cache dir failed: " + CACHE_PATH_HOME_STORAGE_DOCUMENTS_PREVIEW);
                }
            }
        }

        downloadFilePathToLocal = CACHE_PATH_HOME_STORAGE_DOCUMENTS_PREVIEW + File.separator + mFileName;
        Log.i(TAG,"downloadFilePathToLocal: " + downloadFilePathToLocal);

        // The name comes from the intent, so the joined path is checked against the cache folder.
        // A name such as "../x" resolves to the parent folder and ends the activity before any
        // view is bound.
        if (!isInsideDir(dir, new File(downloadFilePathToLocal))) {
            Log.e(TAG, "Invalid file name: " + mFileName);
            finish();
            return;
        }

        // findView must run before initView, which uses every field it assigns.
        findView();
        initView();
    }

    private void findView() {
        backBtn = findViewById(R.id.back_btn);
        titleView = findViewById(R.id.title);
        editBtn = findViewById(R.id.dropdown);
        thumbnail = findViewById(R.id.thumbnail);
        fileSizeView = findViewById(R.id.hs_file_size_tv);
        displayImageView = findViewById(R.id.home_storage_tab_display_imageview);
        sortImageView = findViewById(R.id.home_storage_tab_sort_imageview);
        transferImageView = findViewById(R.id.home_storage_tab_transfer_imageview);
        previewImageTextView = findViewById(R.id.home_storage_tab_preview_imageview);
        progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
    }

    private void initView() {
        backBtn.setOnClickListener(clickListener);
        titleView.setText(mFileName);
        editBtn.setImageResource(R.drawable.hs_cleanup);
        editBtn.setOnClickListener(clickListener);
        // The icon is picked from the lower-cased extension, so "PDF" and "pdf" give the same
        // thumbnail.
        Utils.setThumbnail(thumbnail, 1, mFileExtension.toLowerCase());
        fileSizeView.setText(HomeStorageUtils.getDisplaySize(mFileSize));
        // Hides the tab controls in this shared layout and shows only the preview button.
        displayImageView.setVisibility(View.GONE);
        sortImageView.setVisibility(View.GONE);
        transferImageView.setVisibility(View.GONE);
        previewImageTextView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        previewImageTextView.setOnClickListener(clickListener);
        // Overrides the icon set above, enabling clean-up only when a complete cached copy exists.
        initCleanUpView();
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first. The separator is
     * appended so that a sibling such as "hsPreviewX/a" is not accepted for "hsPreview". The
     * folder itself also fails the test, and an IOException counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * For example, an interrupted download that wrote 500 of 1000 bytes fails this check and is
     * treated as not cached.
     */
    private Boolean checkFileCacheExist() {
        File checkFile = new File(downloadFilePathToLocal);
        return checkFile.exists() && checkFile.length() == mFileSize;
    }

    private void initCleanUpView(){
        if (checkFileCacheExist()){
            editBtn.setEnabled(true);
            editBtn.setImageResource(R.drawable.hs_cleanup);
        } else {
            editBtn.setEnabled(false);
            editBtn.setImageResource(R.drawable.hs_cleanup_g);
        }
    }

    /**
     * Closes the screen with the slide-out animation and no enter animation.
     */
    private void back() {
        finish();
        overridePendingTransition(0, R.anim.hs_out_from_left);
    }

    /**
     * Does nothing when no cached file exists. Otherwise it deletes the file, greys out the
     * clean-up button and shows a success toast.
     */
    private void cleanUp(){
        File file = new File(downloadFilePathToLocal);
        if (file.exists()) {
            file.delete();
            editBtn.setEnabled(false);
            editBtn.setImageResource(R.drawable.hs_cleanup_g);
            Toast.makeText(this, getResources().getString(R.string.hs_clean_up_successful), Toast.LENGTH_SHORT).show();
        }

    }

   /**
    * Shows the progress bar and passes the device token from default preferences, prefixed with
    * "Bearer ", to the download task as its authorization value.
    */
   private void doDownload(final Activity act, String pathToSave, String urlRemote) {
    	progressBar.setVisibility(View.VISIBLE);
		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(act);
		String _mDeviceToken = defaultPreferences.getString("device_token", null);
        String _mDeviceTokenTemp = "Bearer " + _mDeviceToken;
        Log.i(TAG, "==== Authorization ====");
		new HomeStorageFileDownloadTask(act, pathToSave, urlRemote, _mDeviceTokenTemp) {
	        // Receives the task's result. Every branch hides the progress bar and reports the
	        // outcome with a toast.
	        protected void onPostExecute(ResponseFileInfo responseFileInfo) {
                if (null != responseFileInfo) {
                    int code = responseFileInfo.getCode();
                    String jsonString = responseFileInfo.getJsonString();

                    Log.i(TAG, "==== File Download Response ====");
                    Log.i(TAG,"Code: "+ code);
                    Log.i(TAG,"JsonString: "+ jsonString);

                    // Even on 200 the file must pass the length check before it counts as
                    // downloaded; only then is clean-up re-enabled and the file opened.
                    if (code == 200) {
                    	progressBar.setVisibility(View.GONE);
                        if (checkFileCacheExist()) {
                        	Log.i(TAG, "File Download successfully");
                            Toast toast = Toast.makeText(act, getResources().getString(R.string.hs_download_file_successfully), Toast.LENGTH_SHORT);
                            toast.show();
                            editBtn.setEnabled(true);
                            editBtn.setImageResource(R.drawable.hs_cleanup);
                            previewFile(act);
                        } else {
                            // When the length check fails, a toast appears only if
                            // Utils.detectNetwork returns -1. Otherwise nothing is shown, and the
                            // return value is ignored.
                            checkNetworkAvailable();
                        }

                    } else if (code == 404) {
                    	// The 404 message depends on whether the path was a full URL or a file
                    	// server path.
                    	progressBar.setVisibility(View.GONE);
                    	StringBuilder sb = new StringBuilder();
                        if (mFilePath.startsWith("http")) {
                            sb.append(getResources().getString(R.string.hs_dms_download_error_404));
                        } else {
                            sb.append(getResources().getString(R.string.hs_documents_download_error_404));
                        }
                        Toast toast = Toast.makeText(act, sb.toString(), Toast.LENGTH_SHORT);
                        toast.show();

                        Log.e(TAG, "==== Exception ====");
                        Log.e(TAG,"Error Code: 404");
                        Log.e(TAG,"Message: " + getResources().getString(R.string.hs_http_error_message_404));
                    } else {
                    	progressBar.setVisibility(View.GONE);
                    	// For other codes, a JSON body is parsed for an error code and message.
                    	// Prefixing "" lets a null message still be shown as text, and with no
                    	// body a generic error toast is used.
                    	if (jsonString != null) {
                            HomeStorageJsonReaders reader = new HomeStorageJsonReaders(jsonString);
                            int errorCode = reader.getErrorCode();
                            String errorMessage = reader.getErrorMessage();

                            Toast toast = Toast.makeText(act, "" + errorMessage, Toast.LENGTH_SHORT);
                            toast.show();
                            Log.e(TAG, "==== Exception ====");
                            Log.e(TAG,"Error Code: " + errorCode);
                            Log.e(TAG,"Message: " + errorMessage);
                        } else {
                            Toast toast = Toast.makeText(act, getResources().getString(R.string.hs_download_file_error), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                } else {
                	// A null result means the task produced no response at all.
                	progressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(act, getResources().getString(R.string.hs_http_response_null), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }.execute();
    }

    /**
     * Builds an ACTION_VIEW intent for the cached file. Despite its name, extension holds the MIME
     * type that MimeTypeMap gives for the file suffix, for example "application/pdf" for a "pdf"
     * suffix.
     */
    private void previewFile(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(downloadFilePathToLocal));

        String suffixName = Utils.getSuffixName(downloadFilePathToLocal);
        String extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffixName);
        // With no known MIME type, no app is asked to open the file.
        if (TextUtils.isEmpty(extension)) {
            Toast.makeText(activity, R.string.not_support_file_type, Toast.LENGTH_SHORT).show();
            return;
        }
        intent.setDataAndType(uri, extension);
        // Checking for a matching app first means startActivity is called only when one exists;
        // otherwise the unsupported-type toast is shown.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.not_support_file_type, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not auto-repeats, finishes with the exit animation; the event
        // is still passed to the superclass in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(0, R.anim.hs_out_from_left);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns false after showing the no-network toast when Utils.detectNetwork reports -1; any
     * other value counts as connected.
     */
    private Boolean checkNetworkAvailable() {
    	if (Utils.detectNetwork(this) == -1){
            Toast.makeText(this,R.string.no_network, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * One listener shared by the back, clean-up and preview buttons, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back_btn) {
                back();
            } else if (id == R.id.dropdown) {
                cleanUp();
            } else if(id == R.id.home_storage_tab_preview_imageview){
                // A complete cached copy opens at once without contacting the server.
                if (checkFileCacheExist()) {
                    previewFile(HomeStorageDocumentsPreviewActivity.this);
                } else {
                    // A leftover partial file is deleted so the download starts from an empty
                    // target.
                    File file = new File(downloadFilePathToLocal);
                    if (file.exists()) {
                        file.delete();
                    }
                    doDownload(HomeStorageDocumentsPreviewActivity.this,downloadFilePathToLocal,downloadFilePathInDMS);
                }
            }

        }
    };
}
