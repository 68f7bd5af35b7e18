/*
 * Shows a dialog that lets the user browse local folders under /mnt and tick files, then reports
 * the choice to whichever selection listener is registered. readLocal lists one folder into the
 * adapter, sorted with folders first. It records the parent path on a folder stack, so the cancel
 * button steps back one level until the stack is empty and only then cancels. The complete button
 * stays disabled until a checkbox selects something. On completion it passes the selected paths,
 * or the ids and types, to the listener and closes.
 */
package sg.com.velnelio.mystorage.android.cloud.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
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
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.component.FileFolderStack;
import sg.com.velnelio.mystorage.android.cloud.image.load.LocalImageWorker;
import sg.com.velnelio.mystorage.android.cloud.manager.LocalCacheManager;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;

public class FoldReader extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private FileReaderAdapter adapter;
    /**
     * Holds parent paths that readLocal pushed while the user descended; the cancel button pops
     * them to go back one level at a time.
     */
    private FileFolderStack<String> folderstack;
    private ListView fileList;
    private Activity mActivity;
    private Button completeBtn, cancelBtn;

    /**
     * Only one of these is consulted on a button press, checked in the order local, server file,
     * server folder, so the first non-null one wins.
     */
    private SelectLocalFileListener localListener;
    private SelectServerFileListener serverListener;
    private SelectServerFolderListener serverFolderListener;

    /**
     * Passed unchanged to the folder listener on completion; nothing in this class assigns it.
     */
    private String theServerFolderId;
    private LocalFileComparator localFileComparator;
    private LayoutAnimationController listAnimationController;

    private Handler mainHandler = new Handler();

    private LocalImageWorker mLocalImageWorker;
    private DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Uses the platform's full-screen theme and records the activity as owner; the themed
     * constructor below does not set an owner.
     */
    public FoldReader(Activity activity) {
        super(activity, android.R.style.Theme);
        setOwnerActivity(activity);
        init(activity);

    }

    public FoldReader(Activity activity, int theme) {
        super(activity, theme);
        init(activity);
    }

    /**
     * Must run before any other method, since it creates the adapter, the folder stack and the
     * button references the rest of the class uses.
     */
    private void init(Activity activity) {
        this.mActivity = activity;
        this.setTitle("Upload file(s)...");
        this.setContentView(R.layout.dialog_filereader_list);
        fileList = (ListView) findViewById(R.id.list);
        adapter = new FileReaderAdapter(activity);
        folderstack = new FileFolderStack<String>();
        localFileComparator = new LocalFileComparator();
        listAnimationController = AnimationUtils.loadLayoutAnimation(mActivity,
                R.anim.animated_layout_pop);
        fileList.setLayoutAnimation(listAnimationController);
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(this);

        completeBtn = (Button) findViewById(R.id.complete);
        cancelBtn = (Button) findViewById(R.id.cancel);
        completeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // Starts disabled because nothing is selected yet; the checkbox listener in the adapter
        // turns it on and off from then on.
        completeBtn.setEnabled(false);
        // The image worker comes from a shared cache manager, so clearing its cache on cancel
        // affects that shared cache and not just this dialog.
        mLocalImageWorker = LocalCacheManager.getInstance().getLocalImageWorker();
    }

    public void setButtonTitle(String complete, String cancel) {
        completeBtn.setText(complete);
        cancelBtn.setText(cancel);
    }

    /**
     * Replaces a server file listener but leaves any folder listener set; because onClick checks
     * the local listener first, the local one still takes precedence.
     */
    public void setSelectLocalFileListener(SelectLocalFileListener listener) {
        this.localListener = listener;
        this.serverListener = null;
    }

    public void setSelectServerFileListener(SelectServerFileListener listener){
        this.serverListener = listener;
        this.localListener = null;
    }

    /**
     * Clears both other listeners, so after this call only the folder id is reported on
     * completion.
     */
    public void setSelectServerFolderListener(SelectServerFolderListener listener) {
        this.serverFolderListener = listener;
        this.localListener = null;
        this.serverListener = null;
    }

    /**
     * Only folder rows reach here, because the adapter's isEnabled returns false for file rows;
     * files are chosen with their checkbox instead.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position,
            long id) {
        MFileBean bean = adapter.getItem(position);
        if (bean != null && bean.isLocal) {
            readLocal(new File(bean.filePath));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.complete) {
            // The result arrays keep the adapter's sorted order, so index i of each array refers
            // to the same bean.
            List<MFileBean> selectList = adapter.getSelectedData();
            if (localListener != null) {
                int i = 0;
                String[] filepaths = new String[selectList.size()];
                for (MFileBean fileBean : selectList) {
                    filepaths[i] = fileBean.filePath;
                    i++;
                }
                localListener.onSussess(filepaths);
            } else if (serverListener != null) {
                int i = 0;
                String[] fileIds = new String[selectList.size()];
                String[] fileTypes = new String[selectList.size()];
                for (MFileBean fileBean : selectList) {
                    fileIds[i] = fileBean.fileId;
                    fileTypes[i] = fileBean.fileType;
                    i++;
                }
                serverListener.onSussess(fileIds, fileTypes);
            } else if (serverFolderListener != null){
                serverFolderListener.onSussess(theServerFolderId);
            }
            this.dismiss();
        } else if (v.getId() == R.id.cancel) {
            // Back navigation: pop the last pushed parent and relist it, keeping the dialog open.
            // The listener is told to cancel only when the stack is empty or the popped folder no
            // longer exists.
            if (!folderstack.isEmpty()) {
                File file = new File(folderstack.pop());
                if (file.exists()) {
                    readLocal(file);
                    return;
                }
            }
            if (localListener != null) {
                localListener.onCancel();
            } else if (serverListener != null) {
                serverListener.onCancel();
            } else if (serverFolderListener != null) {
                serverFolderListener.onCancel();
            }

            //clear the image cache to free memory
            mLocalImageWorker.getImageCache().clearCache();
            this.dismiss();
        }
    }

    /**
     * Backs the list with MFileBean items. theBeans is null until the first swapData call, and
     * getCount and getItem treat that as an empty list.
     */
    private class FileReaderAdapter extends BaseAdapter {

        private List<MFileBean> theBeans;
        Activity activity;

        private FileReaderAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Replaces the list outright, so selections made in the previous folder are dropped along
         * with their beans.
         */
        public void swapData(List<MFileBean> theBeans) {
            this.theBeans = theBeans;
            notifyDataSetChanged();
        }

        public List<MFileBean> getSelectedData() {
            List<MFileBean> selectList = new ArrayList<MFileBean>();
            for (MFileBean bean : theBeans) {
                if (bean.isSelect) {
                    selectList.add(bean);
                }
            }
            return selectList;
        }

        /**
         * Stops at the first selected bean. The checkbox listener uses the result to decide
         * whether the complete button may stay enabled.
         */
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
            MFileBean bean = theBeans.get(position);
            if (!bean.isDirectory) {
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
            // The id is parsed from fileId, which readLocal fills with the file's hash code as a
            // decimal string.
            return Long.valueOf(theBeans.get(position).fileId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.filereader_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.file_name);
                viewHolder.size = (TextView) convertView.findViewById(R.id.file_size);
                viewHolder.mtime = (TextView) convertView.findViewById(R.id.file_mtime);
                viewHolder.select = (CheckBox) convertView.findViewById(R.id.select);
                // One listener is created per inflated row. It finds its bean through the checkbox
                // tag, so recycled rows always update the bean currently shown.
                viewHolder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        int pos = (Integer) buttonView.getTag();
                        MFileBean bean = theBeans.get(pos);
                        bean.isSelect = isChecked;
                        // For example, with two files ticked, unticking one leaves one selected
                        // and the button stays enabled; unticking the last makes isSelectEmpty
                        // true and disables it.
                        if (!isChecked && adapter.isSelectEmpty()) {
                            completeBtn.setEnabled(false);
                        } else {
                            completeBtn.setEnabled(true);
                        }
                    }
                });
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            MFileBean bean = theBeans.get(position);
            viewHolder.select.setVisibility(View.VISIBLE);

            // Recycled rows may carry a previous file's size or time, so both are cleared before
            // filling. Folder rows then keep them empty.
            viewHolder.size.setText("");
            viewHolder.mtime.setText("");
            if (bean.isDirectory) {
                viewHolder.icon.setImageResource(R.drawable.folder);
                // Folder rows hide the checkbox and never get a tag, so a folder cannot be
                // selected.
                viewHolder.select.setVisibility(View.GONE);
            } else {
                int resid = Utils.getIconResId(Utils.getSuffixName(bean.fileName));

                //files without a fixed icon get a thumbnail loaded by the image worker;
                //the thumbnail tag tells the worker which kind of thumbnail to set

                if (resid == -1) {
                    viewHolder.icon.setTag(R.id.thumbnail, 1);
                    mLocalImageWorker.loadImage(bean.filePath, viewHolder.icon);
                } else if (resid == -2) {
                    viewHolder.icon.setTag(R.id.thumbnail, 2);
                    mLocalImageWorker.loadImage(bean.filePath, viewHolder.icon);
                } else {
                    viewHolder.icon.setImageResource(resid);
                }
                // The tag must be set before setChecked, because setChecked on a recycled row
                // fires the listener, which reads the tag to find the bean to update.
                viewHolder.select.setTag(position);
                viewHolder.select.setChecked(bean.isSelect);
                viewHolder.size.setText(Formatter.formatFileSize(activity, bean.fileSize));
            }
            viewHolder.name.setText(bean.fileName);
            return convertView;
        }

        private class ViewHolder {

            ImageView icon;
            TextView name;
            TextView size;
            TextView mtime;
            CheckBox select;
        }
    }

    /**
     * Lists the given local folder in the dialog.
     * 
     * @param newFile
     *            the folder to show, or null or /mnt for the storage root
     * @return whether the list was filled
     */
    public boolean readLocal(File newFile) {
        File file = newFile;
        File[] files = null;
        if (file == null || file.equals(new File("/mnt"))) {
            file = new File("/mnt/");
            List<File> folderlist = new ArrayList<File>();
            File[] mntList = file.exists() ? file.listFiles() : null;
            if (mntList != null) {
                for (File cFile : mntList) {
                    if (cFile.canRead() && !cFile.isHidden() && cFile.canWrite()) {
                        folderlist.add(cFile);
                    }
                }
            }
            // With a single mount such as /mnt/sdcard, the dialog opens inside it; with two or
            // more, the user picks a mount first.
            if (folderlist.size() == 1) {
                file = folderlist.get(0);
                files = folderlist.get(0).listFiles();
            } else {
                files = folderlist.toArray(new File[folderlist.size()]);
            }
            if (files.length == 0) return false;
        } else {
            files = file.listFiles();
        }

        List<MFileBean> theBeans = null;
        if (files != null) {
            theBeans = new ArrayList<MFileBean>();
            File parentFile = file.getParentFile();
            String parentPath = "";
            // The root's parent is / when several mounts are listed (file is /mnt/) and /mnt when
            // one mount was entered, so reaching it means Cancel rather than Back.
            if (checkRootFolder() > 1) {
                parentPath = "/";
            } else {
                parentPath = "/mnt";
            }
            // Example: open /mnt/sdcard (one mount), then DCIM, then Camera; the stack gets
            // /mnt/sdcard then /mnt/sdcard/DCIM. Back pops DCIM and relists it; its parent is
            // already stacked, so nothing is pushed. Back again pops /mnt/sdcard, whose parent is
            // /mnt, so the label returns to Cancel with the stack empty.
            if (parentFile.getAbsolutePath().equals(parentPath)) {
                cancelBtn.setText("Cancel");
            } else if (!folderstack.exist(parentFile.getPath())) {
                folderstack.push(parentFile.getPath());
                cancelBtn.setText("Back");
                Log.d("demo", "folderStack push " + parentFile.getPath());
            }
            for (File cFile : files) {
                if (cFile.canRead() && !cFile.isHidden()) {
                    // Every listed bean is marked local, so clicks on its folder rows navigate
                    // through onItemClick.
                    theBeans.add(new MFileBean(String.valueOf(cFile.hashCode()), cFile
                            .getName(), cFile.getPath(), cFile.length(), cFile
                                    .isDirectory(), true));
                }
            }
        }

        if (theBeans != null) {
            Collections.sort(theBeans, localFileComparator);
            adapter.swapData(theBeans);
            // The new beans are all unselected, so the complete button is disabled again after
            // every listing.
            completeBtn.setEnabled(false);
            return true;
        }

        return false;
    }

    /**
     * Puts folders before files and orders each group by name with String.compareTo. That order is
     * case-sensitive, so "Zeta" sorts before "alpha".
     */
    private class LocalFileComparator implements Comparator<MFileBean> {

        @Override
        public int compare(MFileBean lhs, MFileBean rhs) {
            if (lhs.isDirectory && !rhs.isDirectory) {
                return -1;

            } else if (!lhs.isDirectory && rhs.isDirectory) {
                return 1;
            } else if (lhs.isDirectory && rhs.isDirectory
                    || !lhs.isDirectory && !rhs.isDirectory) {
                return lhs.fileName.compareTo(rhs.fileName);
            } else {
                return 0;
            }
        }
    }

    private String getSuffixName(String filePath) {
        if (filePath == null || filePath.length() <= 0) {
            return "";
        }
        int k = filePath.lastIndexOf('.');
        if (k > -1 && k < filePath.length() - 1) {
            return filePath.substring(k + 1);
        } else return "";
    }

    private class NetFolderBean {

        public String type;
        public int id;
        public String path;
        public String name;
        public int favorite_time;
        public int favourite;
    }

    private class MFileBean {

        String fileId;
        String fileName;
        String filePath;
        long fileSize;
        boolean isDirectory;
        boolean isSelect;
        boolean isLocal;
        String fileType;

        public MFileBean() {
        }

        public MFileBean(String fileId, String fileName, String filePath,
                Long fileSize, boolean isDirectory, boolean isLocal) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.filePath = filePath;
            this.fileSize = fileSize;
            this.isDirectory = isDirectory;
            this.isLocal = isLocal;
        }
    }

    public interface NetWorkListener {

        public void onSuccess(String jsonData);

        public void onFail(int error);
    }

    public interface SelectLocalFileListener {

        public void onSussess(String[] filePaths);

        public void onCancel();
    }

    public interface SelectServerFileListener {

        public void onSussess(String[] fileids, String[] filetypes);

        public void onCancel();
    }

    public interface SelectServerFolderListener{
        public void onSussess(String folderid);

        public void onCancel();
    }

    /**
     * Counts the readable, visible, writable entries of /mnt, with the same filter readLocal uses
     * at the root. It returns 0 if /mnt is missing or cannot be listed.
     */
    public int checkRootFolder() {
        int nums = 0;
        File mntFiles = new File("/mnt/");
        File[] mntList = mntFiles.exists() ? mntFiles.listFiles() : null;
        if (mntList != null) {
            for (File file : mntList) {
                if (file.canRead() && !file.isHidden() && file.canWrite()) {
                    nums++;
                }
            }
        }
        return nums;
    }
}
