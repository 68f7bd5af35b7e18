/*
 * A dialog for picking a local folder by browsing directories. readLocal fills the adapter with
 * the readable, visible subdirectories of a folder, sorted by name, and pushes that folder's
 * parent onto folderstack unless it is top level or already stacked. The list stays empty until
 * readLocal is first called from outside. Clicking a row records it as the selection and opens it.
 * The complete button hands that path to ChooseDirectoryListener; cancel pops folderstack to go up
 * a level, or reports a cancel and closes once the stack is empty or the popped folder is gone.
 */
package sg.com.velnelio.mystorage.android.cloud.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.lannotro.storeshare.util.LocalIconCache;

@SuppressLint("UseSparseArrays")
public class DirectoryChoose extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {
    private Button completeBtn;
    private Button cancelBtn;
    private ListView fileList;
    private FileReaderAdapter adapter;
    private LayoutAnimationController listAnimationController;
    private Activity mActivity;
    private String theServerFolderId;
    private LocalIconCache localIconCache;
    private FileFolderStack<String> folderstack;
    private LocalFileComparator localFileComparator;
    private ChooseDirectoryListener chooseDirectoryListener;
    /**
     * Row most recently clicked. The complete button stays disabled until a click sets this, so it
     * is non-null whenever that button can fire.
     */
    private MFileBean selectBean;
    private Handler mainHandler = new Handler();
    private DecimalFormat df = new DecimalFormat("#.00");

    /**
     * Uses the full-screen platform theme; unlike the themed constructor, it also sets the owner
     * activity.
     */
    public DirectoryChoose(Activity a) {
        super(a, android.R.style.Theme);
        setOwnerActivity(a);
        init(a);
    }

    @SuppressLint("ResourceAsColor")
    public DirectoryChoose(Activity a, int theme) {
        super(a, theme);
        init(a);
    }

    /**
     * Builds views and helpers only; the list stays empty and complete disabled until readLocal
     * runs and a row is clicked.
     */
    private void init(Activity a) {
        mActivity = a;
        setTitle("Select directory...");
        setContentView(R.layout.dialog_filereader_list);
        fileList = findViewById(R.id.list);
        adapter = new FileReaderAdapter();
        folderstack = new FileFolderStack();
        localFileComparator = new LocalFileComparator();
        listAnimationController = AnimationUtils.loadLayoutAnimation(mActivity, R.anim.animated_layout_pop);
        fileList.setLayoutAnimation(listAnimationController);
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(this);
        completeBtn = findViewById(R.id.complete);
        cancelBtn = findViewById(R.id.cancel);
        completeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        completeBtn.setEnabled(false);
        localIconCache = LocalIconCache.getInstance();
    }

    public void setButtonTitle(String yes, String no) {
        completeBtn.setText(yes);
        cancelBtn.setText(no);
    }

    /**
     * Enables completion, remembers the row and opens it, so the selection is the last folder
     * entered by a click.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        completeBtn.setEnabled(true);
        MFileBean bean = adapter.getItem(position);
        if (bean != null) {
            selectBean = bean;
            File file = new File(bean.filePath);
            readLocal(file);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.complete) {
            System.out.println("select Bean path:" + selectBean.filePath);
            if (chooseDirectoryListener != null) {
                chooseDirectoryListener.onSussess(selectBean.filePath);
            }
            dismiss();
        } else if (view.getId() == R.id.cancel) {
            // The popped path is a parent that readLocal pushed. If it no longer exists, or
            // nothing is stacked, the dialog reports a cancel, clears the icon cache and closes.
            if (!folderstack.isEmpty()) {
                String path = folderstack.pop();
                File backPath = new File(path);
                if (backPath.exists()) {
                    readLocal(backPath);
                } else {
                    if (chooseDirectoryListener != null) {
                        chooseDirectoryListener.onCancel();
                    }
                    localIconCache.clearCache();
                    dismiss();
                }
            } else {
                if (chooseDirectoryListener != null) {
                    chooseDirectoryListener.onCancel();
                }
                localIconCache.clearCache();
                dismiss();
            }

        }

    }

    /**
     * Holds the current folder's rows; swapData replaces the whole list on each readLocal.
     * getCount and getItem allow a null list before the first load.
     */
    private class FileReaderAdapter extends BaseAdapter {
        private List<MFileBean> theBeans;
        private int what = -1;
        private MFileBean selectBean;

        public void swapData(List<MFileBean> beans) {
            theBeans = beans;
            notifyDataSetChanged();
        }

        public MFileBean getSelectBean() {
            return selectBean;
        }

        public List<MFileBean> getSelectedData() {
            List<MFileBean> beans = new ArrayList<MFileBean>();
            for (MFileBean bean : theBeans) {
                if (bean.isSelect) {
                    beans.add(bean);
                }
            }
            return beans;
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
         * Only directory rows are clickable, and readLocal adds only directories, so in practice
         * every row is enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            MFileBean bean = theBeans.get(position);
            if (bean.isDirectory) {
                return true;
            }
            return false;
        }

        @Override
        public int getCount() {
            return theBeans == null ? 0 : theBeans.size();
        }

        @Override
        public MFileBean getItem(int position) {
            return theBeans == null ? null : theBeans.get(position);
        }

        /**
         * fileId is a File hashCode as decimal text, so Long.valueOf parses it, negative values
         * included.
         */
        @Override
        public long getItemId(int position) {
            return theBeans == null ? 0 : Long.valueOf(theBeans.get(position).fileId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Child views are looked up once per inflated row and reused through the tag when the
            // list recycles convertView.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.filereader_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
                holder.name = (TextView) convertView.findViewById(R.id.file_name);
                holder.size = (TextView) convertView.findViewById(R.id.file_size);
                holder.mtime = (TextView) convertView.findViewById(R.id.file_mtime);
                holder.select = (CheckBox) convertView.findViewById(R.id.select);
                holder.select.setFocusable(false);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            MFileBean bean = theBeans.get(position);
            // The checkbox is hidden and size and time cleared on every bind, so recycled rows
            // show no stale values.
            holder.select.setVisibility(View.INVISIBLE);

            holder.size.setText("");
            holder.mtime.setText("");
            if (bean.isDirectory) {
                holder.icon.setImageResource(R.drawable.folder);
            }
            holder.name.setText(bean.fileName);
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
     * Counts entries directly under /mnt that are readable, writable and not hidden, the same test
     * readLocal applies to mounts. Returns 0 when /mnt is missing or cannot be listed.
     */
    public int checkRootFolder() {
        File f = new File("/mnt/");
        int num = 0;
        if (!f.exists()) {
            return num;
        }
        File[] files = f.listFiles();
        if (files == null) {
            return num;
        }

        for (File file : files) {
            if (file.canRead() && !file.isHidden() && file.canWrite()) {
                num++;
            }
        }
        return num;
    }

    /**
     * Returns true and swaps in the new rows when the folder could be listed; returns false
     * otherwise and keeps the previous rows. A null file or /mnt means the mount root.
     */
    public boolean readLocal(File file) {
        File[] files = null;
        File theFile = null;
        if (file == null || file.equals(new File("/mnt"))) {
            completeBtn.setEnabled(false);
            // At the root, list the accessible mounts; a single mount is opened directly
            theFile = new File("/mnt/");
            List<File> fileList = new ArrayList<File>();
            File[] mounts = theFile.listFiles();
            if (theFile.exists() && mounts != null) {
                for (File file2 : mounts) {
                    if (file2.canRead() && !file2.isHidden() && file2.canWrite()) {
                        fileList.add(file2);
                    }

                }
            }
            // With exactly one mount, theFile moves to it, so the parent and Back handling below
            // treat that mount as the current folder; with several, theFile stays /mnt.
            if (fileList.size() == 1) {
                theFile = fileList.get(0);
                files = fileList.get(0).listFiles();
            } else {
                files = fileList.toArray(new File[fileList.size()]);
            }
            if (files == null || files.length == 0) {
                return false;
            }
        } else {
            if (file.equals(new File("/mnt/sdcard/"))) {
                completeBtn.setEnabled(false);
            }
            files = (theFile = file).listFiles();
        }

        List<MFileBean> beans = null;
        if (files != null) {
            beans = new ArrayList<MFileBean>();
            File parent = theFile.getParentFile();
            int num = checkRootFolder();
            // Sets which parent counts as top level: "/" when several mounts exist, "/mnt" when
            // there is at most one. Example: with only /mnt/sdcard accessible, listing it gives
            // parent /mnt, which matches, so the button reads Cancel and nothing is pushed.
            String rootPath = "/";
            if (num <= 1) {
                rootPath = "/mnt";
            }
            if (parent.getAbsolutePath().equals(rootPath)) {
                cancelBtn.setText("Cancel");
            } else {
                // A parent is pushed only when folderstack.exist reports it absent, and only then
                // does the label change to Back.
                if (!folderstack.exist(parent.getPath())) {
                    folderstack.push(parent.getPath());
                    cancelBtn.setText("Back");
                    Log.d("demo", "folderStack push " + parent.getPath());
                }
            }
            for (File f : files) {
                // Only readable, non-hidden directories become rows; plain files are never listed.
                if (f.canRead() && !f.isHidden() && f.isDirectory()) {
                    beans.add(new MFileBean(String.valueOf(f.hashCode()), f.getName(), f.getPath(), f.length(), f.isDirectory(), true));
                }
            }
        }
        if (beans != null) {
            Collections.sort(beans, localFileComparator);
            adapter.swapData(beans);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Directories sort before files, then by String.compareTo, which is case-sensitive, so "Zeta"
     * comes before "alpha".
     */
    private class LocalFileComparator implements Comparator<MFileBean> {
        @Override
        public int compare(MFileBean lhs, MFileBean rhs) {
            if (lhs.isDirectory && !rhs.isDirectory) {
                return -1;
            } else if (!lhs.isDirectory && rhs.isDirectory) {
                return 1;
            } else if (lhs.isDirectory && rhs.isDirectory || !lhs.isDirectory && !rhs.isDirectory) {
                return lhs.fileName.compareTo(rhs.fileName);
            } else {
                return 0;
            }
        }
    }

    private class MFileBean {
        String fileId;
        String fileName;
        String filePath;
        String fileType;
        long fileSize;
        boolean isDirectory;
        boolean isSelect;
        boolean isLocal;

        public MFileBean(String id, String name, String path, Long size, boolean isDir, boolean isLocal) {
            this.fileId = id;
            this.fileName = name;
            this.filePath = path;
            this.fileSize = size;
            this.isDirectory = isDir;
            this.isLocal = isLocal;
        }

        public MFileBean() {
        }
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz". A name with no dot, or ending in
     * a dot like "notes.", gives an empty string.
     */
    private String getSuffixName(String name) {
        String type = "";
        if (name != null && name.length() > 0) {
            int index = name.lastIndexOf('.');
            if (index > -1 && index < name.length() - 1) {
                type = name.substring(index + 1);
            }

        }
        return type;

    }

    /**
     * onSussess receives the chosen folder path; onCancel fires when the dialog closes through the
     * cancel button.
     */
    public interface ChooseDirectoryListener {
        public void onSussess(String path);

        public void onCancel();
    }

    public void setChooseDirectoryListener(ChooseDirectoryListener chooseDirectoryListener) {
        this.chooseDirectoryListener = chooseDirectoryListener;
    }
}
