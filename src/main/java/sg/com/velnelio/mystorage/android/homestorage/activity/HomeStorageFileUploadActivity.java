/*
 * Lets the user browse local storage under /mnt, tick files, and hand their paths, names and sizes
 * to another component by broadcast. onCreate lists the storage roots through readLocal(null).
 * Tapping a folder calls readLocal again for that folder, and readLocal pushes each newly entered
 * parent path onto folderStack so the up button can pop back. The adapter holds one MFileBean per
 * visible entry, and its isSelect flags are the shared selection state. The select-all box and the
 * row checkboxes both write those flags and enable or disable the upload button, which gathers the
 * ticked beans, broadcasts them and finishes.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.component.FileFolderStack;
import sg.com.velnelio.mystorage.android.cloud.image.load.LocalImageWorker;
import sg.com.velnelio.mystorage.android.cloud.manager.LocalCacheManager;
import sg.com.velnelio.mystorage.android.cloud.manager.UploadFileManager;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;

/**
 * Acts as its own click listener for the up, select-all, cancel and upload buttons, and as the
 * list's item listener for opening folders.
 */
public class HomeStorageFileUploadActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "HomeStorageFileUploadActivity";

    private ImageView up_btn;
    private TextView title_path;
    private CheckBox multi_select;
    private ListView fileList;
    private LinearLayout mEmptyLayout;
    private TextView empty_text;
    private Button cancel_upload;
    private Button upload_upload;
    private LayoutAnimationController listAnimationController;

    private Boolean set_multi_select_status = false;
    private Boolean get_multi_select_status = false;

    private String theServerFolderId;

    private FileReaderAdapter adapter;
    /**
     * Holds parent-folder paths, one pushed each time readLocal enters a new folder, so the up
     * button can return along the same path.
     */
    private FileFolderStack<String> folderStack;
    private LocalFileComparator localFileComparator;
    private SelectLocalFileListener localListener;
    private SelectServerFileListener serverListener;
    private SelectServerFolderListener serverFolderListener;
    private UploadFileManager mUploadFileManager;
    /**
     * A single holder field shared by every getView call, reassigned from the row's tag on each
     * bind, so it only points at the row being bound at that moment.
     */
    private ViewHolder viewHolder = null;
    private LocalImageWorker mLocalImageWorker;
    private ArrayList<FileResponse> mHistory = new ArrayList<FileResponse>();
    /**
     * Read from the launching intent, with 0 when the extra is absent.
     */
    private long parentFolderId = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.body_file_upload);
        initView();

        mUploadFileManager = UploadFileManager.getInstance();

        final Intent intent = getIntent();
        // Views are already bound by initView, but the adapter and listeners are never set up when
        // there is no intent.
        if (intent == null) {
            finish();
            return;
        }

        parentFolderId = intent.getLongExtra("current_directory_id", 0);

        adapter = new FileReaderAdapter(this);
        mLocalImageWorker = LocalCacheManager.getInstance().getLocalImageWorker();

        folderStack = new FileFolderStack<String>();

        // The pop animation is attached to the list before the adapter, so the first listing from
        // readLocal(null) uses it.
        listAnimationController = AnimationUtils.loadLayoutAnimation(this, R.anim.animated_layout_pop);
        fileList.setLayoutAnimation(listAnimationController);

        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(this);

        // Select-all ticks or clears only file rows, because folder rows hide their checkbox and
        // can't be uploaded. Upload is enabled exactly when the box becomes checked.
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

        up_btn.setOnClickListener(this);
        multi_select.setOnClickListener(this);
        cancel_upload.setOnClickListener(this);
        upload_upload.setOnClickListener(this);

        // Starts disabled because nothing is selected yet; the row and select-all listeners enable
        // it later.
        upload_upload.setEnabled(false);
        // Null starts at the storage roots under /mnt.
        readLocal(null);
    }


    /**
     * Must run before any listener is attached, since onCreate uses these fields right after.
     */
    void initView() {
        up_btn = (ImageView) findViewById(R.id.up_btn);
        title_path = (TextView) findViewById(R.id.title_path);
        multi_select = (CheckBox) findViewById(R.id.multi_select);

        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_page);

        fileList = (ListView) findViewById(R.id.list_upload_files);
        cancel_upload = (Button) findViewById(R.id.cancel_upload);
        upload_upload = (Button) findViewById(R.id.upload_upload);
    }

    /**
     * Returns the text after the last dot, or an empty string when there is none or the dot is
     * last. For example "photo.JPG" gives "JPG", while "archive." and "README" both give "".
     */
    private String getSuffixName(String file_name) {
        if (file_name != null && file_name.length() > 0) {
            int index = file_name.lastIndexOf('.');
            if (index > -1 && index < (file_name.length() - 1)) {
                return file_name.substring(index + 1);
            }
        }
        return "";
    }

    /**
     * Opens the clicked folder and lists its contents.
     */
    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // Unchecking select-all fires its listener when it was checked, clearing the selection in
        // the list being left. Upload is disabled before the new folder is shown.
        multi_select.setChecked(false);
        upload_upload.setEnabled(false);
        // Only folder rows are clickable, because the adapter's isEnabled returns false for files,
        // so this bean is a folder.
        MFileBean fileBean = adapter.getItem(position);
        if (fileBean != null && fileBean.isLocal) { // local file
            readLocal(new File(fileBean.filePath));
        }
    }

    // Lists the given folder; null or /mnt lists the storage roots under /mnt
    public boolean readLocal(File theFile) {
        File[] fileArray = null;

        // Both null and "/mnt" take the root path; any other folder is listed directly in the else
        // branch.
        if (theFile == null || theFile.equals(new File("/mnt"))) {
            theFile = new File("/mnt/");

            // Collects only root entries that are readable, visible and writable, the same test
            // checkRootFolder uses to count them.
            List<File> list = new ArrayList<File>();
            if (theFile.exists()) {
                int fileNumbers = 0;
                File[] files = theFile.listFiles();
                if (files == null) {
                    files = new File[0];
                }
                for (File f : files) {
                    if (f.canRead() && !f.isHidden() && f.canWrite()) {
                        if (!f.isDirectory()) {
                            fileNumbers++;
                        }
                        list.add(f);
                    }
                }
                // Counts only plain files among the roots, so select-all is hidden and the empty
                // page shown when the roots are all folders. The checks after the loop may change
                // both views again.
                if (fileNumbers <= 0) {
                    multi_select.setVisibility(View.INVISIBLE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                } else {
                    multi_select.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                }
            }
            // With exactly one usable root, its contents are shown directly and theFile becomes
            // that root. For example, a lone /mnt/sdcard is opened at once, and its parent /mnt
            // makes the title ">sdcard".
            if (list.size() == 1) {
                theFile = list.get(0);
                try {
                    fileArray = list.get(0).listFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With zero or several usable roots, the roots themselves are shown as entries.
                fileArray = list.toArray(new File[list.size()]);
            }
            if (fileArray == null) {
                fileArray = new File[0];
            }
            if (fileArray.length != 0) {
                mEmptyLayout.setVisibility(View.GONE);
            }
            // An empty root listing clears the adapter and returns false before the bean-building
            // code runs.
            if (fileArray.length == 0) { // this folder has no files
                multi_select.setVisibility(View.INVISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
                adapter.swapData(new ArrayList<MFileBean>());
                return false;
            }
        } else {
            // list all files under this folder
            fileArray = theFile.listFiles();
            // listFiles returns null for unreadable folders or on I/O error; an empty array keeps
            // the loops below working.
            if (fileArray == null) {
                fileArray = new File[0];
            }

            // Counts non-hidden entries only to decide between the empty page and the list.
            // Select-all visibility is set again below from the file count.
            int visiableNumbers = 0;
            for (File visiafile : fileArray) {
                if (!visiafile.isHidden()) {
                    visiableNumbers++;
                }
            }

            if (visiableNumbers == 0) {
                multi_select.setVisibility(View.INVISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                multi_select.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }

        List<MFileBean> fileArrayList = null;
        if (fileArray != null) { // build beans for the readable, visible entries
            fileArrayList = new ArrayList<MFileBean>();
            // The title and the back stack both depend on the parent of the folder being shown,
            // not the folder itself.
            File parentFolder = theFile.getParentFile(); // father folder, also called up folder
            // With at most one usable root, the top level is /mnt itself. With several roots, a
            // folder whose parent is "/" is treated as the top.
            String previousFile = checkRootFolder() <= 1 ? "/mnt" : "/";
            // At the top level the title is the fixed ">sdcard" and nothing is pushed, so the up
            // button has nowhere further to go.
            if (parentFolder.getAbsolutePath().equals(previousFile)) {
                title_path.setText(">sdcard");
            } else if (!folderStack.exist(parentFolder.getPath())) {
                folderStack.push(parentFolder.getPath());
                // drop the first 4 characters (the leading ">mnt")
                String path = theFile.getPath().replace('/', '>').substring(4);
                // The path is turned into a breadcrumb, for example "/mnt/sdcard/DCIM" becomes
                // ">mnt>sdcard>DCIM" and then ">sdcard>DCIM".
                title_path.setText(path);
                Log.d("demo", "folderStack push " + parentFolder.getPath());
            }

            // items is reset for every folder and ends as that folder's visible child count;
            // filesNumber counts plain files for select-all visibility.
            int items = 0;
            int filesNumber = 0;
            for (File currentFile : fileArray) {
                if (currentFile.canRead()) {
                    if (currentFile.isHidden()) {
                        continue;
                    }
                    if (currentFile.isDirectory()) { // is folder
                        File[] currentListFiles = currentFile.listFiles(); // get all files in this folder
                        items = 0;
                        if (currentListFiles != null) {
                            for (File itemFile : currentListFiles) {
                                if (!itemFile.isHidden()) {
                                    items++;
                                }
                            }
                        }

                        // The folder bean stores the visible child count in flength, which getView
                        // turns into "Empty folder", "1 item" or "N items". The id is the File
                        // hash code as a string, which getItemId parses back.
                        fileArrayList.add(new MFileBean(
                                String.valueOf(currentFile.hashCode()),
                                currentFile.getName(),
                                currentFile.getPath(),
                                currentFile.lastModified(),
                                currentFile.length(),
                                items,
                                true, true));
                    } else { // is file
                        filesNumber++;
                        // File beans use flength 0 and keep the byte size for display and for the
                        // upload broadcast.
                        fileArrayList.add(new MFileBean(
                                String.valueOf(currentFile.hashCode()),
                                currentFile.getName(),
                                currentFile.getPath(),
                                currentFile.lastModified(),
                                currentFile.length(),
                                0, false, true));
                    }
                }
            }
            // Select-all is offered only when the listing holds at least one plain file, since
            // folders can't be selected.
            if (filesNumber <= 0) {
                multi_select.setVisibility(View.INVISIBLE);
            } else {
                multi_select.setVisibility(View.VISIBLE);
            }
        }

        // Sorting uses MFileBean.compareTo, so folders come first and names are compared ignoring
        // case.
        if (fileArrayList != null) {
            Collections.sort(fileArrayList); // sort all file, firstly folder, then file by name
            adapter.swapData(fileArrayList); // notify the ListView to fresh data
            return true;
        }

        return false;
    }

    /**
     * Counts entries under /mnt that are readable, visible and writable. Returns 0 when /mnt is
     * missing or can't be listed.
     */
    public int checkRootFolder() {
        File theFile = new File("/mnt/");
        int rootSize = 0, len = 0;
        File[] file;
        if (theFile.exists()) {
            file = theFile.listFiles(); // 该文件夹下的所有文件也都获取到
            if (file == null) {
                file = new File[0];
            }
            len = file.length;
            for (int i = 0; i < len; i++) {
                File f = file[i];
                if (f.canRead() && !f.isHidden() && f.canWrite()) {
                    rootSize++;
                }
            }
        }
        return rootSize;
    }

    /**
     * Backs the ListView with the current folder's beans. Its getters tolerate a null list, but
     * the selection helpers and isEnabled expect swapData to have run.
     */
    private class FileReaderAdapter extends BaseAdapter {

        Activity activity;

        /**
         * Replaced, not copied, on every swapData; the select-all listener and the row checkboxes
         * write isSelect directly into these beans.
         */
        private List<MFileBean> theBeans;

        private FileReaderAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Replaces the list data and refreshes the ListView.
         *
         * @param theBeans the new list data
         */
        public void swapData(List<MFileBean> theBeans) {
            this.theBeans = theBeans;
            notifyDataSetChanged();
        }

        /**
         * Keeps list order, so the upload arrays follow the sorted display order.
         */
        public List<MFileBean> getSelectedData() {
            List<MFileBean> theSelectBeans = new ArrayList<MFileBean>();
            for (MFileBean bean : this.theBeans) {
                if (bean.isSelect) {
                    theSelectBeans.add(bean);
                }
            }
            return theSelectBeans;
        }

        /**
         * Returns true when no bean is ticked, including when the list is empty.
         */
        public boolean isSelectEmpty() {
            for (MFileBean bean : this.theBeans) {
                if (bean.isSelect) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Disabling file rows means only folders trigger onItemClick; files are chosen through
         * their checkbox instead.
         */
        @Override
        public boolean isEnabled(int position) {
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
        public MFileBean getItem(int pos) {
            if (theBeans == null) {
                return null;
            }
            return theBeans.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            if (theBeans == null) {
                return 0;
            }
            // fileId is a decimal int hash string, possibly negative, which Long.valueOf parses.
            return Long.valueOf(theBeans.get(pos).fileId);
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            // The checkbox listener is attached once per inflated row. It finds its bean through
            // the position tag, which is refreshed on every bind, so a recycled row writes to its
            // current item.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_local_file_list_upload, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) view.findViewById(R.id.file_icon);
                viewHolder.name = (TextView) view.findViewById(R.id.file_name);
                viewHolder.size = (TextView) view.findViewById(R.id.file_size);
                viewHolder.select = (CheckBox) view.findViewById(R.id.select);

                viewHolder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unticking the last selected row also unticks select-all, and any tick
                        // re-enables upload.
                        int position = (Integer) buttonView.getTag();
                        theBeans.get(position).isSelect = isChecked;
                        if (!isChecked && isSelectEmpty()) {
                            upload_upload.setEnabled(false);
                            multi_select.setChecked(false);
                        } else {
                            upload_upload.setEnabled(true);
                        }
                    }
                });

                view.setTag(viewHolder);
            }
            // Reads the holder back from the row, so fresh and recycled views are handled the same
            // way.
            viewHolder = (ViewHolder) view.getTag();
            MFileBean theBean = theBeans.get(position);

            // Reset before branching because recycled rows may have been a folder, with a hidden
            // checkbox, or a file.
            viewHolder.select.setVisibility(View.VISIBLE);
            viewHolder.size.setText("");
            if (theBean.isDirectory) {
                viewHolder.icon.setImageResource(R.drawable.folder);
                viewHolder.select.setVisibility(View.GONE);
                String[] times = new String[2];
                times[0] = Utils.getFormatTimeEng(theBean.ftime);
                // For example flength 0 gives "Empty folder", 1 gives "1 item" and 3 gives "3
                // items".
                if (theBean.flength <= 0) {
                    times[1] = "Empty folder";
                } else if (theBean.flength == 1) {
                    times[1] = String.valueOf(theBean.flength) + " item";
                } else {
                    times[1] = String.valueOf(theBean.flength) + " items";
                }
                String format = getResources().getString(R.string.file_info_time_size_items);
                String text = String.format(format, times[0], times[1]);
                viewHolder.size.setText(text);
            } else {
                // The suffix is lower-cased before lookup, so "PHOTO.JPG" and "photo.jpg" map
                // alike.
                int iconResId = Utils.getIconResId(getSuffixName(theBean.fileName).toLowerCase());
                // The two negative codes both mark the icon view with a value under R.id.thumbnail
                // and let the image worker load a preview from the file path. Any other code is
                // used directly as a drawable resource.
                if (iconResId == -1) {
                    viewHolder.icon.setTag(R.id.thumbnail, 0x01);
                    mLocalImageWorker.loadImage(theBean.filePath, viewHolder.icon);
                } else if (iconResId == -2) {
                    viewHolder.icon.setTag(R.id.thumbnail, 0x02);
                    mLocalImageWorker.loadImage(theBean.filePath, viewHolder.icon);
                } else {
                    viewHolder.icon.setImageResource(iconResId);
                }

                // The tag must be set before setChecked, because setChecked fires the listener,
                // which reads the tag to pick the bean.
                viewHolder.select.setTag(position);
                viewHolder.select.setChecked(theBean.isSelect);

                String[] times = new String[2];
                times[0] = Utils.getFormatTimeEng(theBean.ftime);
                // Formatter gives a size string suited to the device locale, for example "1.20
                // MB".
                times[1] = Formatter.formatFileSize(activity, theBean.fileSize);
                String format = getResources().getString(R.string.file_info_time_size_items);
                String text = String.format(format, times[0], times[1]);
                viewHolder.size.setText(text);
            }
            viewHolder.name.setText(theBean.fileName);
            return view;
        }
    }

    /**
     * mtime is declared but never set in getView; the size view carries both time and size.
     */
    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        TextView mtime;
        CheckBox select;
    }

    /**
     * One row of the listing, built only by readLocal, with isLocal always true there. isSelect
     * starts false and is the only field changed after construction.
     */
    private class MFileBean implements Comparable<MFileBean> {
        String fileId;
        String fileName;
        String filePath;
        String fileType;
        long ftime;
        long fileSize;
        /**
         * For folders, the count of visible children; for files, 0.
         */
        int flength;
        boolean isDirectory;
        boolean isLocal;
        boolean isSelect;

        public MFileBean() {
        }

        public MFileBean(String fileId, String fileName,
                         String filePath, long ftime, Long fileSize,
                         int flength, boolean isDirectory, boolean isLocal) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.filePath = filePath;
            this.ftime = ftime;
            this.fileSize = fileSize;
            // fileSize arrives boxed as Long and is unboxed here, so a null argument would throw.
            this.flength = flength;
            this.isDirectory = isDirectory;
            this.isLocal = isLocal;
        }

        /**
         * Folders sort before files, and within each group by name ignoring case. For example
         * "b.txt", "A.txt" and "docs" sort as docs, A.txt, b.txt.
         */
        @Override
        public int compareTo(MFileBean another) {
            //文件夹在普通文件前面，相同属性的以名字排序
            if (isDirectory && !another.isDirectory) {
                return -1;
            }
            if (!isDirectory && another.isDirectory) {
                return 1;
            }
            // This branch always holds after the two checks above, so the final return 0 is not
            // reached.
            if ((isDirectory && another.isDirectory) || (!isDirectory && !another.isDirectory)) {
                return fileName.toLowerCase().compareTo(another.fileName.toLowerCase());
            }
            return 0;
        }
    }

    @Override
    public void onClick(View v) {

        // Sends the selected files as three parallel arrays under one broadcast action, where
        // index i in each array describes the same file, and then closes the screen.
        if (v.getId() == R.id.upload_upload) {
            List<MFileBean> data = adapter.getSelectedData();
            // Sized from the selection, so nothing selected yields empty arrays.
            String[] mSelectifePaths = new String[data.size()];
            String[] fileName = new String[data.size()];
            long[] fileSize = new long[data.size()];

            int index = 0;
            for (MFileBean bean : data) {
                mSelectifePaths[index] = bean.filePath;
                fileName[index] = bean.fileName;
                fileSize[index] = bean.fileSize;
                index++;
            }
            // The receiver must register for this action string and read the three extras by the
            // keys below.
            Intent intent = new Intent("cn.com.broadcast.upload.file.path");

            intent.putExtra("upload_file_path", mSelectifePaths);
            intent.putExtra("upload_file_name", fileName);
            intent.putExtra("upload_file_size", fileSize);

            sendBroadcast(intent);
            finish();
        } else if (v.getId() == R.id.up_btn) {
            // Pops the stored parent and shows it, using the same breadcrumb trim as readLocal.
            // readLocal skips the push when the stack already has that path.
            if (!folderStack.isEmpty()) {
                File theFile = new File(folderStack.pop());
                if (theFile.exists()) {
                    multi_select.setChecked(false);
                    // For example "/mnt/sdcard" becomes ">mnt>sdcard" and then ">sdcard".
                    String format = theFile.getPath().replace('/', '>').substring(4);
                    title_path.setText(format);
                    readLocal(theFile);
                    return;
                }
            }

            // When the stack is empty or the popped folder is gone, the image cache is cleared and
            // the screen stays on the current folder.
            mLocalImageWorker.getImageCache().clearCache();

        } else if (v.getId() == R.id.cancel_upload) {
            finish();
        }
    }

    /**
     * Clears the server-file listener; the server-folder listener is left as it is.
     */
    public void setSelectLocalFileListener(SelectLocalFileListener localListener) {
        this.localListener = localListener;
        this.serverListener = null;
    }

    public void setSelectServerFileListener(SelectServerFileListener serverListener) {
        this.serverListener = serverListener;
        this.localListener = null;
    }

    /**
     * Clears both other listeners, so only the folder listener remains set.
     */
    public void setSelectServerFolderListener(SelectServerFolderListener serverFolderListener) {
        this.serverFolderListener = serverFolderListener;
        this.localListener = null;
        this.serverListener = null;
    }

    /**
     * Each of the three listener interfaces reports either a successful pick or a cancel.
     */
    public interface SelectLocalFileListener {
        void onSussess(String[] mSelectifePaths);

        void onCancel();
    }

    public interface SelectServerFileListener {
        void onSussess(String[] result, String[] mSelectifePaths);

        void onCancel();
    }

    public interface SelectServerFolderListener {
        void onSussess(String result);

        void onCancel();
    }

    /**
     * Local file sorted inner class, all the file in one folder, show file under folder and show folder first, then sort by the name of file or folder
     */
    private class LocalFileComparator implements Comparator<MFileBean> {
        /**
         * Folders first, then names compared case-sensitively, so "B" sorts before "a". This
         * differs from MFileBean.compareTo, which ignores case.
         */
        @Override
        public int compare(MFileBean f1, MFileBean f2) {

            //文件夹在普通文件前面,相同属性的以名字排序
            if (f1.isDirectory && !f2.isDirectory) {
                return -1;
            }
            if (!f1.isDirectory && f2.isDirectory) {
                return 1;
            }
            // Always true after the two checks above, so return 0 is never reached.
            if ((f1.isDirectory && f2.isDirectory)
                    || (!f1.isDirectory && !f2.isDirectory)) {
                return f1.fileName.compareTo(f2.fileName);
            }
            return 0;
        }
    }
}
