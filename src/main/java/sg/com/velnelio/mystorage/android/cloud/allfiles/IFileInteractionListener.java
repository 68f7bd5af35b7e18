/*
 * Contract a file-list screen implements so other code can read its items and views, reach its
 * activity, navigate by folder id, sort, refresh or extend the list and run tasks on the UI
 * thread. OPERATION_EXIT is the only operation code defined here for onOperation.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles;

import android.app.Activity;
import android.view.View;

import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/**
 * Handles user action.
 */
public interface IFileInteractionListener {
    static final int OPERATION_EXIT = 0x0000;

    public Activity getContext();

    public FileResponse getItem(int position);

    public int getItemCount();

    public View getViewById(int id);

    public void onDataChanged();

    public boolean onNavigation(String id);

    public void sortCurrentList(FileResponse sortedFile, String mListOrderMode);

    public boolean onOperation(int operation);

    public boolean onRefreshFileList(FileResponse fileResponse, String updatedFolderId);

    public List<FileResponse> getAllFiles();

    public void runOnUiThread(Runnable task);

    public void onLoadMore(FileResponse fileResponse, String userName);

}
