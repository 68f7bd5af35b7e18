/*
 * Shows a full-screen dialog for browsing either the device storage under /mnt or a folder tree
 * fetched from the StoreShare server, ticking files, and handing the choice back through one of
 * three listener interfaces. Tapping a folder row opens it. Local folders go through readLocal,
 * which pushes each parent path onto folderstack so the cancel button can step back. Server
 * folders go through readServer, which fetches the listing asynchronously and posts it to the
 * dialog's thread. The inner adapter holds the current rows and their tick state and keeps the
 * complete button in step with the selection. Building the dialog also starts the upload service.
 */
package com.lannotro.storeshare.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.text.TextUtils;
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
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.datamodel.RootFolderBean;
import com.lannotro.storeshare.service.UploadFileService;
import com.lannotro.storeshare.util.FileFolderStack;
import com.lannotro.storeshare.util.IconUtl;
import com.lannotro.storeshare.util.LocalIconCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;

public class FoldReader extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LayoutAnimationController listAnimationController;
    private Button completeBtn;
    private Button cancelBtn;
    private FileReaderAdapter adapter;

    private LocalFileComparator localFileComparator;

    /**
     * Parent paths of the local folders opened so far, most recent on top. While it has entries
     * the cancel button acts as Back; readServer never pushes, so while browsing the server,
     * cancel closes the dialog once this is empty.
     */
    private FileFolderStack<String> folderstack;
    /**
     * onClick checks the listeners in the order local, server file, server folder, and reports to
     * the first one that is set. The setters below clear only some of the others, so setting a
     * local or server file listener leaves an earlier folder listener in place.
     */
    private SelectLocalFileListener localListener;
    private SelectServerFileListener serverListener;
    private SelectServerFolderListener serverFolderListener;
    private StoreShareClient client;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, and
     * readServer posts its adapter updates through it.
     */
    private Handler mainHandler = new Handler();

    /**
     * Set by readServer before its request is sent, so on complete the folder listener gets the
     * last folder requested even if that listing failed.
     */
    private String theServerFolderId;

    private LocalIconCache localIconCache;

    private ListView fileList;

    private Activity mActivity;

    /**
     * Uses the platform's full-screen theme and registers the activity as owner; the themed
     * constructor below does not set an owner.
     */
    public FoldReader(Activity context) {
        super(context, android.R.style.Theme);
        setOwnerActivity(context);
        init(context);
    }

    public FoldReader(Activity context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * setContentView must run before the findViewById calls below, which return the views from
     * that layout.
     */
    private void init(Activity context) {
        mActivity = context;
        this.setTitle("Upload file(s)...");
        this.setContentView(R.layout.dialog_filereader_list);
        fileList = (ListView) findViewById(R.id.list);
        adapter = new FileReaderAdapter(context);

        folderstack = new FileFolderStack<String>();

        localFileComparator = new LocalFileComparator();

        // The cast needs the activity's application object to be a StoreShareApplication.
        client = ((StoreShareApplication) context.getApplication()).getClient();

        listAnimationController = AnimationUtils.loadLayoutAnimation(mActivity, R.anim.animated_layout_pop);
        fileList.setLayoutAnimation(listAnimationController);
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(this);

        completeBtn = (Button) findViewById(R.id.complete);
        cancelBtn = (Button) findViewById(R.id.cancel);

        completeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Stays disabled until swapData or a checkbox change enables it.
        completeBtn.setEnabled(false);

        localIconCache = LocalIconCache.getInstance();

        context.startService(new Intent(context, UploadFileService.class));
    }

    /**
     * readLocal can later overwrite the cancel label with "Cancel" or "Back", so a custom cancel
     * title lasts only until that happens.
     */
    public void setButtonTitle(String complete, String cancel) {
        completeBtn.setText(complete);
        cancelBtn.setText(cancel);
    }

    public void setSelectLocalFileListener(SelectLocalFileListener listener) {
        localListener = listener;
        serverListener = null;
    }

    public void setSelectServerFileListener(SelectServerFileListener listener) {
        serverListener = listener;
        localListener = null;
    }

    /**
     * With this listener set, swapData enables complete for any listing, since picking the current
     * folder needs no tick.
     */
    public void setSelectServerFolderListener(SelectServerFolderListener serverFolder) {
        serverFolderListener = serverFolder;
        localListener = null;
        serverListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Rows reach this handler only when adapter.isEnabled is true, which holds only for
        // directories. Local rows reopen by path and server rows by id.
        MFileBean bean = adapter.getItem(i);
        if (bean != null) {
            if (bean.isLocal) {
                File file = new File(bean.filePath);
                readLocal(file);
            } else {
                readServer(bean.fileId);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Local listeners receive the ticked paths. Server file listeners receive two parallel
        // arrays, where types[k] belongs to files[k]. Folder listeners receive the current server
        // folder id. The dialog is dismissed after whichever branch runs, even if no listener is
        // set.
        if (view.getId() == R.id.complete) {
            List<MFileBean> list = adapter.getSelectedData();

            if (localListener != null) {
                String[] files = new String[list.size()];
                int i = 0;
                for (MFileBean bean : list) {
                    files[i] = bean.filePath;
                    i++;
                }
                localListener.onSussess(files);
            } else if (serverListener != null) {
                String[] files = new String[list.size()];
                String[] types = new String[list.size()];
                int i = 0;
                for (MFileBean bean : list) {
                    files[i] = bean.fileId;
                    types[i] = bean.fileType;
                    i++;
                }
                serverListener.onSussess(files, types);
            }  else if (serverFolderListener != null) {
                serverFolderListener.onSussess(theServerFolderId);
            }
            dismiss();
        } else if (view.getId() == R.id.cancel) {
            // Back: the popped parent is listed again. If that path no longer exists, the entry is
            // still dropped and the click falls through to closing the dialog as a cancel.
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
            // Drops the icons LocalIconCache holds when the dialog is cancelled.
            localIconCache.clearCache();
            dismiss();
        }
    }

    /**
     * Counts the entries directly under /mnt that are readable, writable and not hidden, or
     * returns 0 when /mnt is absent or cannot be listed. The filter is the same one readLocal uses
     * to build the mount list, so both agree on whether there is a single mount.
     */
    public int checkRootFolder() {
        int folderCount = 0;
        File file = new File("/mnt/");
        if (file.exists()) {
            File[] fs = file.listFiles();
            if (fs != null) {
                for (File f : fs) {
                    if (f.canRead() && !f.isHidden() && f.canWrite()) {
                        folderCount++;
                    }
                }
            }
        }
        return folderCount;
    }

    /**
     * A null path or /mnt means the storage root. Returns false, leaving the list unchanged, when
     * the root yields no entries or a folder cannot be listed. Otherwise it swaps in the new
     * sorted rows and returns true.
     */
    public boolean readLocal(File path) {
        List<MFileBean> beans = null;

        File[] files = null;
        if (path == null || path.equals(new File("/mnt"))) {
            File file = new File("/mnt/");
            path = file;
            List<File> mntFs = new ArrayList<File>();
            int folderCount = 0;
            if (file.exists()) {
                File[] fs = file.listFiles();
                if (fs != null) {
                    for (File f : fs) {
                        if (f.canRead() && !f.isHidden() && f.canWrite()) {
                            mntFs.add(f);
                            folderCount++;
                        }
                    }
                }
            }
            // a single writable mount is opened directly
            if (folderCount == 1) {
                path = mntFs.get(0);
                files = mntFs.get(0).listFiles();
            } else {
                // With zero or several usable mounts, path stays /mnt and the mounts themselves
                // become the rows.
                files = mntFs.toArray(new File[mntFs.size()]);
            }
            // An array from toArray is never null, so at the root a zero length means there is no
            // usable mount, or the single mount lists empty.
            if (files != null && files.length == 0) {
                return false;
            }
        } else {
            // listFiles returns null when path is not a readable directory; beans then stays null
            // and the method returns false.
            files = path.listFiles();
        }

        if (files != null) {
            beans = new ArrayList<MFileBean>();
            boolean bRoot = false;
            File parentF = path.getParentFile();
            // Decides whether the listing is the top level. With at most one mount, the top is the
            // mount itself, whose parent is /mnt. With several mounts, the top is /mnt, whose
            // parent is "/". Example with only /mnt/sdcard: opening DCIM pushes /mnt/sdcard and
            // shows Back; Back lists /mnt/sdcard again, whose parent /mnt restores Cancel.
            if (checkRootFolder() <= 1) {
                bRoot = parentF.getAbsolutePath().equals("/mnt");
            } else {
                bRoot = parentF.getAbsolutePath().equals("/");
            }
            if (bRoot) {
                cancelBtn.setText("Cancel");
            } else {
                // The exist check keeps a parent from being pushed twice. Example: after opening
                // /mnt/sdcard/DCIM/Camera the stack holds /mnt/sdcard and /mnt/sdcard/DCIM; Back
                // pops DCIM, and relisting it finds /mnt/sdcard already present.
                if (!folderstack.exist(parentF.getPath())) {
                    folderstack.push(parentF.getPath());
                    cancelBtn.setText("Back");
                    Log.d("demo", "folderStack push " + parentF.getPath());
                }
            }

            // Hidden or unreadable entries are skipped. The id is the File's hashCode as text. New
            // rows start unticked, so any ticks are lost when the folder changes.
            for (File f : files) {
                if (f.canRead() && !f.isHidden()) {
                    beans.add(new MFileBean(String.valueOf(f.hashCode()), f.getName(), f.getPath(), f.length(), f.isDirectory(), true));
                }

            }
        }

        if (beans != null) {
            // Sorted with folders first, then by name (see LocalFileComparator).
            Collections.sort(beans, localFileComparator);
            adapter.swapData(beans);
            return true;
        }
        return false;
    }

    /**
     * A null id means the server root from RootFolderBean; if that is empty, nothing is requested.
     * The JSON reply becomes one directory row per entry, so server rows never show a checkbox.
     * onFail does nothing, and a null parse result also leaves the current list in place.
     */
    public void readServer(String folderId) {
        if (folderId == null) {
            String rootDir = RootFolderBean.getInstance().getRootDirId();
            if (!TextUtils.isEmpty(rootDir)) {
                folderId = rootDir;
            } else {
                return;
            }
        }
        theServerFolderId = folderId;
        client.listFoldersDirectory(folderId, new NetWorkListener() {
            @Override
            public void onSuccess(String str) {
                Gson gson = new Gson();
                List<NetFolderBean> beans = gson.fromJson(str, new TypeToken<List<NetFolderBean>>() {
                }.getType());
                final List<MFileBean> folder = new ArrayList<MFileBean>();
                if (beans != null) {
                    MFileBean mFileBean;
                    for (NetFolderBean b : beans) {
                        mFileBean = new MFileBean();
                        mFileBean.fileId = String.valueOf(b.id);
                        mFileBean.fileName = b.name;
                        mFileBean.isDirectory = true;
                        mFileBean.fileType = b.type;
                        folder.add(mFileBean);
                    }
                    // The swap is posted through mainHandler so that the adapter and views change
                    // on the dialog's thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.swapData(folder);
                        }
                    });
                }
            }

            @Override
            public void onFail(int statusCode) {
            }
        });
    }

    /**
     * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz". A name with no dot, or
     * ending in a dot such as "notes.", gives "".
     */
    private String getSuffixName(String filename) {
        if (filename != null && filename.length() > 0) {
            int i = filename.lastIndexOf('.');
            if (i > -1 && i < (filename.length() - 1)) {
                return filename.substring(i + 1);
            }
        }
        return "";
    }

    /**
     * theBeans is null until the first swapData. getCount and getItem allow for that, but
     * getSelectedData and isSelectEmpty expect a list to have been swapped in.
     */
    private class FileReaderAdapter extends BaseAdapter {

        private List<MFileBean> theBeans;

        Activity activity;

        private FileReaderAdapter(Activity activity) {
            this.activity = activity;
        }

        public void swapData(List<MFileBean> data) {
            theBeans = data;
            // The button is enabled for a folder listener, or when the new rows already hold a
            // tick.
            completeBtn.setEnabled(serverFolderListener != null || !isSelectEmpty());
            notifyDataSetChanged();
        }

        public List<MFileBean> getSelectedData() {
            List<MFileBean> selectedData = new ArrayList<MFileBean>();
            for (MFileBean bean : theBeans) {
                if (bean.isSelect) {
                    selectedData.add(bean);
                }
            }
            return selectedData;
        }

        public boolean isSelectEmpty() {
            for (MFileBean bean : theBeans) {
                if (bean.isSelect) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Only folder rows are clickable; file rows are chosen through their checkbox instead.
         */
        @Override
        public boolean isEnabled(int i) {
            MFileBean bean = theBeans.get(i);
            return bean.isDirectory;
        }

        @Override
        public int getCount() {
            return theBeans == null ? 0 : theBeans.size();
        }

        @Override
        public MFileBean getItem(int i) {
            return theBeans == null ? null : theBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Parses the id as a long. Local ids are hashCode strings and server ids come from an
            // int, so both parse.
            return theBeans == null ? 0 : Long.valueOf(theBeans.get(i).fileId);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The checkbox listener is attached once per inflated view. It reads the row index
            // from the checkbox tag when it fires, so a recycled view updates the row it currently
            // shows.
            if (view == null) {
                view = mActivity.getLayoutInflater().inflate(R.layout.filereader_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.icon = (LocalImageView) view.findViewById(R.id.file_icon);
                holder.name = (TextView) view.findViewById(R.id.file_name);
                holder.size = (TextView) view.findViewById(R.id.file_size);
                holder.mtime = (TextView) view.findViewById(R.id.file_mtime);
                holder.select = (CheckBox) view.findViewById(R.id.select);
                holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The tag is set before setChecked in getView, so the listener call that
                        // setChecked can trigger writes the same value back to the correct row.
                        int i = (Integer) compoundButton.getTag();
                        theBeans.get(i).isSelect = b;
                        if (!b && isSelectEmpty()) {
                            completeBtn.setEnabled(false);
                        } else {
                            completeBtn.setEnabled(true);
                        }
                    }
                });

                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            MFileBean bean = theBeans.get(i);

            // Views are recycled, so every row resets the checkbox and the text fields before
            // showing folder or file details.
            holder.select.setVisibility(View.VISIBLE);
            holder.size.setText("");
            holder.mtime.setText("");
            if (bean.isDirectory) {
                holder.icon.setImageResource(R.drawable.fic_folder);
                holder.select.setVisibility(View.GONE);
            } else {

                // IconUtl returns -1 for a generic file, which shows a placeholder while
                // LocalImageView loads the icon from the path. It returns -2 for a video, which
                // gets a thumbnail made here or the default icon. Any other value is used directly
                // as a drawable id.
                int iconResId = IconUtl.getIconResId(getSuffixName(bean.fileName));
                if (iconResId == -1) {
                    holder.icon.setupIcon(R.drawable.fic_default, bean.filePath);
                } else if (iconResId == -2) {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(bean.filePath, 3);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        holder.icon.setImageBitmap(bitmap);
                    } else {
                        holder.icon.setImageResource(R.drawable.fic_default);
                    }
                } else {
                    holder.icon.setImageResource(iconResId);
                }
                holder.select.setTag(i);
                holder.select.setChecked(bean.isSelect);

                // The modification-time field is always left blank.
                holder.size.setText(Formatter.formatFileSize(activity, bean.fileSize));
            }
            holder.name.setText(bean.fileName);
            return view;
        }

        private class ViewHolder {
            LocalImageView icon;
            TextView name;
            TextView size;
            TextView mtime;
            CheckBox select;
        }
    }

    /**
     * Puts folders before files. Within the same kind, names are ordered by String.compareTo,
     * which is case-sensitive, so "Zeta" sorts before "alpha".
     */
    private class LocalFileComparator implements Comparator<MFileBean> {
        @Override
        public int compare(MFileBean itemBean, MFileBean itemBean1) {
            if (itemBean.isDirectory && !itemBean1.isDirectory) {
                return -1;
            } else if (!itemBean.isDirectory && itemBean1.isDirectory) {
                return 1;
            } else if ((itemBean.isDirectory && itemBean1.isDirectory) || (!itemBean.isDirectory && !itemBean1.isDirectory)) {
                return itemBean.fileName.compareTo(itemBean1.fileName);
            } else {
                return 0;
            }
        }
    }

    /**
     * Row model shared by both sources. Local rows fill the path, size and hashCode id with
     * isLocal true. Server rows fill only id, name and type and leave isLocal false.
     */
    private class MFileBean {

        String fileId;

        String fileName;

        String filePath;

        long fileSize;

        boolean isDirectory;

        String fileType;

        boolean isSelect;

        boolean isLocal;

        public MFileBean() {

        }

        public MFileBean(String fileId, String fileName, String filePath, Long fileSize, boolean isDirectory, boolean isLocal) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.filePath = filePath;
            this.fileSize = fileSize;
            this.isDirectory = isDirectory;
            this.isLocal = isLocal;
        }
    }

    /**
     * The onSussess methods of these interfaces are called just before the dialog dismisses
     * itself; onCancel is called only when there is no Back step left.
     */
    public interface SelectLocalFileListener {
        public void onSussess(String[] paths);

        public void onCancel();
    }

    public interface SelectServerFileListener {
        public void onSussess(String[] fileids, String[] fileTypes);

        public void onCancel();
    }

    public interface SelectServerFolderListener {
        public void onSussess(String fileid);

        public void onCancel();
    }

    /**
     * Gson fills these fields by name from the server's JSON; readServer reads only id, name and
     * type.
     */
    private class NetFolderBean {
        public int favorite_time;
        public int favourite;
        public int id;
        public String name;
        public String path;
        public String type;
    }


    /**
     * Passed to client.listFoldersDirectory. onSuccess receives the raw JSON text that readServer
     * parses.
     */
    public interface NetWorkListener {
        public void onSuccess(String result);

        public void onFail(int statusCode);
    }

    private DecimalFormat df = new DecimalFormat("#.00");
}
