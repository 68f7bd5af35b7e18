package sg.com.velnelio.mystorage.android.cloud.allfiles;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.audio.AudioPlayerActivity;
import sg.com.velnelio.mystorage.android.cloud.component.PopupItem;
import sg.com.velnelio.mystorage.android.cloud.component.task.DownloadFilesTask;
import sg.com.velnelio.mystorage.android.cloud.component.task.GetFileInfoTask;
import sg.com.velnelio.mystorage.android.cloud.component.task.PublicShareTask;
import sg.com.velnelio.mystorage.android.cloud.component.task.RenameFileTask;
import sg.com.velnelio.mystorage.android.cloud.component.task.SetFavoriteTask;
import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.main.MediaPlayerActivity;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.manager.CommonManager;
import sg.com.velnelio.mystorage.android.cloud.manager.DownloadFileManager;
import sg.com.velnelio.mystorage.android.cloud.util.NetConfs;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.view.PopupArrowWindow;
import sg.com.velnelio.mystorage.android.cloud.view.PureDialog;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.FileClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.FileMediaType;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.FileSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/**
 * A list of cloud folders and files: the root folders (no arguments), or one folder's contents page by page
 * (arguments directory_id, directory_name, parent_entry_type, as FileListActivity is started with). A folder opens in
 * a FileListActivity, a file opens in its player or viewer, and each row's "more" button offers the file actions.
 */
public class RootFileListFragment extends Fragment implements FileListActivity.IBackPressedListener,
        RootFileListAdapter.IFileViewListener, AdapterView.OnItemClickListener {

    private static final String TAG = "RootFileListFragment";

    /** Rows asked of the server per page. */
    private static final int PAGE_COUNT = 30;

    private Activity mActivity;
    private RootFileListAdapter mAdapter;
    private View mProgressBar;
    private TextView mEmptyText;
    private PopupWindow mPopupWindow;

    /** The folder shown; 0 is the top level of root folders. */
    private long mDirectoryId;
    private int mParentEntryType;

    private LoadFilesTask mLoadTask;
    private boolean mBottomReached;

    /** RootFileListActivity hands on its EXTRA_DATA and EXTRA_OPERATION; nothing starts it with them. */
    public void setExtraFileInfoList(ArrayList fileInfoList) {
    }

    public void setExtraOperation(int operation) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mDirectoryId = args.getLong("directory_id", 0);
        mParentEntryType = args.getInt("parent_entry_type", R.string.main_itme_all_files);

        View rootView = inflater.inflate(R.layout.file_list, container, false);
        ((TextView) rootView.findViewById(R.id.title)).setText(
                mDirectoryId == 0 ? getString(R.string.main_itme_all_files) : args.getString("directory_name"));
        ((TextView) rootView.findViewById(R.id.title_path)).setText(mDirectoryId == 0 ? "" : getString(mParentEntryType));
        rootView.findViewById(R.id.back_btn).setOnClickListener(this);
        // Files are uploaded into a folder, not among the root folders.
        View uploadButton = rootView.findViewById(R.id.menu_btn);
        uploadButton.setVisibility(mDirectoryId == 0 ? View.GONE : View.VISIBLE);
        uploadButton.setOnClickListener(this);

        mProgressBar = rootView.findViewById(R.id.loading_bar);
        mEmptyText = (TextView) rootView.findViewById(R.id.empty_text);
        ListView listView = (ListView) rootView.findViewById(R.id.filelist);
        mAdapter = new RootFileListAdapter(mActivity, this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    /** The list is read again each time it shows, so that uploads, renames and shares made meanwhile appear. */
    @Override
    public void onResume() {
        super.onResume();
        load(0);
    }

    private void load(int offset) {
        mProgressBar.setVisibility(View.VISIBLE);
        mLoadTask = new LoadFilesTask(offset);
        mLoadTask.execute();
    }

    @Override
    public void onLoadMore() {
        if (mLoadTask == null && !mBottomReached) {
            load(mAdapter.getCount());
        }
    }

    @Override
    public boolean isInSelectState() {
        return false;
    }

    @Override
    public boolean onBack() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                mActivity.finish();
                break;
            case R.id.menu_btn:
                Intent intent = new Intent(mActivity, FileUploadActivity.class);
                intent.putExtra("current_directory_id", mDirectoryId);
                startActivity(intent);
                break;
            case R.id.file_checkbox_area:
                showPopup(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileResponse file = (FileResponse) mAdapter.getItem(position);
        if (file.isDirectory()) {
            Intent intent = new Intent(mActivity, FileListActivity.class);
            intent.putExtra("directory_id", file.getId());
            intent.putExtra("directory_name", file.getName());
            intent.putExtra("parent_entry_type", mParentEntryType);
            startActivity(intent);
        } else {
            open(file);
        }
    }

    /** Downloads the file into the cache and opens it: audio and video in the app's players, others in a viewer. */
    private void open(final FileResponse file) {
        new DownloadFilesTask(mActivity, Collections.singletonList(file), new DownloadFilesTask.OnDownloadCompleted() {
            @Override
            public void onCompleted(int type, String filePath) {
                Uri uri = Uri.fromFile(new File(filePath));
                FileMediaType mediaType = FileMediaType.getFileMediaType(file.getMediaType());
                Intent intent;
                if (mediaType == FileMediaType.AUDIO) {
                    intent = new Intent(mActivity, AudioPlayerActivity.class).setData(uri);
                } else if (mediaType == FileMediaType.VIDEO) {
                    intent = new Intent(mActivity, MediaPlayerActivity.class).setDataAndType(uri, "video/*");
                } else {
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            Utils.getSuffixName(filePath).toLowerCase());
                    intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType);
                    if (mimeType == null || intent.resolveActivity(mActivity.getPackageManager()) == null) {
                        Toast.makeText(mActivity, R.string.not_support_file_type, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                mActivity.startActivity(intent);
            }
        }).execute();
    }

    /** The file actions of a row, next to its "more" button. */
    private void showPopup(View anchor) {
        final FileResponse file = (FileResponse) anchor.getTag();
        List<PopupItem<FileResponse>> items = new ArrayList<PopupItem<FileResponse>>();
        if (!file.isDirectory()) {
            items.add(new PopupItem<FileResponse>(R.string.hs_operation_preview, R.drawable.play_video, file));
            items.add(new PopupItem<FileResponse>(R.string.hs_operation_download, R.drawable.hs_download, file));
        }
        items.add(new PopupItem<FileResponse>(R.string.hs_operation_rename, R.drawable.rename, file));
        items.add(new PopupItem<FileResponse>(file.isFavorite() ? R.string.operation_unfavorite
                : R.string.operation_favorite, R.drawable.icon_star_selected, file));
        items.add(new PopupItem<FileResponse>(R.string.operation_details, R.drawable.document_icon, file));
        items.add(new PopupItem<FileResponse>(R.string.operation_private_share, R.drawable.private_share_normal, file));
        items.add(new PopupItem<FileResponse>(R.string.operation_public_link, R.drawable.link, file));

        LayoutInflater inflater = LayoutInflater.from(mActivity);
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.popup_window, null);
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                contentView.addView(inflater.inflate(R.layout.view_separator, null));
            }
            final PopupItem<FileResponse> item = items.get(i);
            View itemView = inflater.inflate(R.layout.popup_list_item, null);
            ((TextView) itemView.findViewById(R.id.path_name)).setText(item.mIntItemName);
            ((ImageView) itemView.findViewById(R.id.item_icon)).setImageResource(item.mIconRes);
            itemView.setBackgroundResource(i == 0 ? R.drawable.popup_top_item_bg
                    : i == items.size() - 1 ? R.drawable.popup_bottom_item_bg : R.drawable.list_item_bg);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                    onOperation(item.mIntItemName, item.mTag);
                }
            });
            contentView.addView(itemView);
        }

        // Kept below the title bar, within the screen.
        Rect frame = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = (int) (frame.top + getResources().getDimension(R.dimen.main_title_height));
        mPopupWindow = new PopupArrowWindow(mActivity, contentView, anchor, PopupArrowWindow.RIGHT_ARROW, 0, top, 0,
                getResources().getDisplayMetrics().heightPixels).show();
    }

    private void onOperation(int operation, final FileResponse file) {
        switch (operation) {
            case R.string.hs_operation_preview:
                open(file);
                break;
            case R.string.hs_operation_download:
                File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        file.getName());
                DownloadFileManager.getInstance().downloadFile(file, target.getPath(), null);
                Toast.makeText(mActivity, R.string.download_queued, Toast.LENGTH_SHORT).show();
                break;
            case R.string.hs_operation_rename:
                rename(file);
                break;
            case R.string.operation_favorite:
            case R.string.operation_unfavorite:
                new SetFavoriteTask(mActivity, new long[] {file.getId()}, new SetFavoriteTask.OnSetFavoriteListener() {
                    @Override
                    public void onCompleted(int newTotalCount) {
                        load(0);
                    }
                }, file.isFavorite()).execute();
                break;
            case R.string.operation_details:
                new GetFileInfoTask(mActivity, file.getId(), new GetFileInfoTask.OnGetFileInfoCompleted() {
                    @Override
                    public void onCompleted(FileResponse info) {
                        if (info != null) {
                            showDetails(info);
                        }
                    }
                }).execute();
                break;
            case R.string.operation_private_share:
                Intent intent = new Intent(mActivity, FilePrivateShareActivity.class);
                intent.putExtra("shared_file_name", file.getName());
                intent.putExtra("shared_file_path", file.getPath());
                intent.putExtra("shared_file_id", file.getId());
                startActivity(intent);
                break;
            case R.string.operation_public_link:
                PublicShareTask task = new PublicShareTask(mActivity);
                task.setSharedFileList(new long[] {file.getId()});
                task.setSharedTitle(file.getName());
                task.setOnCompletedListener(new PublicShareTask.OnCompletedListener() {
                    @Override
                    public void onComplete(String linkUrl, String linkKey, int errorCode) {
                        if (linkUrl == null) {
                            Toast.makeText(mActivity, R.string.server_not_connected, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText(file.getName(), linkUrl));
                        Toast.makeText(mActivity, R.string.share_link_copied, Toast.LENGTH_SHORT).show();
                    }
                });
                task.execute();
                break;
            default:
                break;
        }
    }

    /** Asks for the new name; a name taken in the folder becomes "name (2)"... */
    private void rename(final FileResponse file) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.show_input_dialog, null, false);
        final EditText input = (EditText) view.findViewById(R.id.input_message);
        input.setText(file.getName());
        new PureDialog.Builder(mActivity)
                .setTitle(R.string.dialog_rename_title)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (name.isEmpty() || !Utils.validateFileName(name)) {
                            Toast.makeText(mActivity, R.string.file_name_invalid, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        new RenameFileTask(mActivity, file.getId(), name, true, new RenameFileTask.OnRenameCompleted() {
                            @Override
                            public void onRenameCompleted() {
                                load(0);
                            }
                        }).execute();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void showDetails(FileResponse info) {
        String time = Utils.getFormatTime(Long.parseLong(info.getModifiedTime()) * 1000);
        String text = info.isDirectory() ? time
                : mActivity.getString(R.string.file_detail_text, Utils.getDisplaySize(info.getSize()), time);
        new PureDialog.Builder(mActivity)
                .setTitle(info.getName())
                .setMessage(info.getPath() + "\n" + text)
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }

    /** One page of the folder (the root folders come in one). */
    private class LoadFilesTask extends AsyncTask<Void, Void, List<FileResponse>> {
        private final int mOffset;

        LoadFilesTask(int offset) {
            mOffset = offset;
        }

        @Override
        protected List<FileResponse> doInBackground(Void... params) {
            ClientManager clientManager = ClientManager.getInstance();
            if (clientManager == null) {
                return null;
            }
            try {
                FileClient client = clientManager.getFileClient();
                if (mDirectoryId == 0) {
                    return client.listRootFolders();
                }
                return client.listFiles(mDirectoryId, FileSortField.NAME, SortType.ASC, mOffset, PAGE_COUNT);
            } catch (SNCClientException e) {
                Log.e(TAG, "access error : " + e + " error code:" + e.getStatusCode());
                if (e.getStatusCode() == NetConfs.INVALID_USER_TOKEN || e.getStatusCode() == NetConfs.AUTH_USER_FAILED) {
                    CommonManager.relogin(mActivity, e.getMessage());
                } else {
                    Utils.toastErrorMessage(mActivity, e);
                }
            } catch (Exception e) {
                Log.e(TAG, "list files error:" + e);
                Utils.toastErrorMessage(mActivity, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<FileResponse> files) {
            // A newer load (e.g. after a rename) replaced this one.
            if (mLoadTask != this || !isAdded()) {
                return;
            }
            mLoadTask = null;
            mProgressBar.setVisibility(View.GONE);
            mBottomReached = files == null || mDirectoryId == 0 || files.size() < PAGE_COUNT;
            if (mOffset == 0) {
                mAdapter.setDataSet(files);
            } else {
                mAdapter.addData(files);
            }
            mEmptyText.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
