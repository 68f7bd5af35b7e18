/*
 * Lets the user browse local storage under /mnt and pick files to upload into the server folder
 * given by the launching intent. onCreate wires the views and adapter, then calls readLocal(null)
 * to list the storage root. Tapping a folder row calls readLocal with that folder, and the up
 * button pops folderStack to return to a parent. readLocal turns directory entries into MFileBean
 * rows, sorts them and hands them to FileReaderAdapter, whose checkboxes, together with the
 * select-all box, set isSelect on the beans and enable the upload button. Upload collects the
 * selected paths, passes them with parentFolderId to UploadFileManager and finishes.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles;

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

public class FileUploadActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "FileUploadActivity";

    private String theServerFolderId;// server

    /**
     * Holds parent paths pushed by readLocal as the user descends into folders; the up button pops
     * one per press, and exist() keeps a parent that is already stored from being pushed twice.
     */
    private FileFolderStack<String> folderStack;

    private FileReaderAdapter adapter;

    private ListView fileList;

    private ImageView up_btn;// 向上返回
    private TextView title_path;//返回按扭后的当前文件名
    private TextView empty_text;//空文件夹
    private Button cancel_upload;
    private Button upload_upload;

    private CheckBox multi_select;
    private Boolean set_multi_select_status = false;
    private Boolean get_multi_select_status = false;

    private SelectLocalFileListener localListener;// callback1

    private SelectServerFileListener serverListener;// callback2

    private SelectServerFolderListener serverFolderListener;// callback

    private LayoutAnimationController listAnimationController;// list动画

    private LinearLayout mEmptyLayout;

    private LocalFileComparator localFileComparator;
    /**
     * Reassigned by getView for each row it binds; the row checkbox listener does not use it and
     * reads its position from the checkbox tag.
     */
    private ViewHolder viewHolder = null;
    private ArrayList<FileResponse> mHistory = new ArrayList<>();
    /**
     * Server folder id the chosen files are uploaded into; it stays 0 when the intent lacks
     * "current_directory_id".
     */
    private long parentFolderId = 0;

    /*接口*/
    public interface SelectLocalFileListener {
        public void onSussess(String[] filePaths);

        public void onCancel();
    }

    public interface SelectServerFileListener {
        public void onSussess(String[] server_ids, String[] server_names);

        public void onCancel();
    }

    public interface SelectServerFolderListener {
        public void onSussess(String server_id);

        public void onCancel();
    }

    private UploadFileManager mUploadFileManager;
    private LocalImageWorker mLocalImageWorker;

    /**
     * initView must run first because every later step uses the views it looks up. The activity
     * closes if there is no intent, and setup stops early if LocalCacheManager has no instance.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.body_file_upload);

        initView();
        mUploadFileManager = UploadFileManager.getInstance();
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        parentFolderId = intent.getLongExtra("current_directory_id", 0);
        adapter = new FileReaderAdapter(this);//这个类里写getView,得到每一个item

        final LocalCacheManager localCacheManager = LocalCacheManager.getInstance();
        if (localCacheManager == null) {
            return;
        }
        mLocalImageWorker = localCacheManager.getLocalImageWorker();
        folderStack = new FileFolderStack<>();//装已经走过的文件夹的地址
        // 加载动画
        listAnimationController = AnimationUtils.loadLayoutAnimation(this,
                R.anim.animated_layout_pop);
        fileList.setLayoutAnimation(listAnimationController);
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(this);

        // Select-all only ever marks non-directory beans, since folders have no checkbox; when a
        // row checkbox clears this box after its last selection goes, this listener runs again and
        // deselects every file.
        multi_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    //选中全部内容
                    for (MFileBean bean : adapter.theBeans) {
                        if (!bean.isDirectory) {
                            bean.isSelect = true;
                        }
                    }
                    FileUploadActivity.this.adapter.notifyDataSetChanged();
                    FileUploadActivity.this.upload_upload.setEnabled(true);
                } else {
                    for (MFileBean bean : adapter.theBeans) {
                        if (!bean.isDirectory) {
                            bean.isSelect = false;
                        }
                    }
                    FileUploadActivity.this.adapter.notifyDataSetChanged();
                    FileUploadActivity.this.upload_upload.setEnabled(false);
                }
            }
        });


        up_btn.setOnClickListener(this);
        multi_select.setOnClickListener(this);
        cancel_upload.setOnClickListener(this);
        upload_upload.setOnClickListener(this);
        // The button stays disabled until a file is checked, so an empty selection cannot be
        // uploaded.
        upload_upload.setEnabled(false);
        // A null argument makes readLocal list the default storage root.
        readLocal(null);
    }

    void initView() {
        up_btn = (ImageView) findViewById(R.id.up_btn);
        title_path = (TextView) findViewById(R.id.title_path);
        multi_select = (CheckBox) findViewById(R.id.multi_select);
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_page);
        fileList = (ListView) findViewById(R.id.list_upload_files);
        cancel_upload = (Button) findViewById(R.id.cancel_upload);
        upload_upload = (Button) findViewById(R.id.upload_upload);
    }

    // 根据title最后一个点截取后缀名
    private String getSuffixName(String name) {
        if (name != null && name.length() > 0) {
            int dotIdx = name.lastIndexOf('.');
            // A dot that is the last character gives no suffix: "photo.JPG" yields "JPG", while
            // "archive." and "README" yield "". The caller lowercases the result.
            if (dotIdx > -1 && dotIdx < (name.length() - 1)) {
                return name.substring(dotIdx + 1);
            }
        }
        return "";
    }

    // 每个条目的点击事件
    public void onItemClick(AdapterView<?> parent, View view, final int position,
                            long id) {
        // Clearing select-all before navigating also runs its listener, which deselects the files
        // of the folder being left.
        multi_select.setChecked(false);
        MFileBean fileBean = adapter.getItem(position);
        // isEnabled lets only directory rows take clicks, so this branch opens folders; a file
        // path would make listFiles return null and readLocal return false.
        if (fileBean != null && fileBean.isLocal)
            readLocal(new File(fileBean.filePath));
    }

    /**
     * Lists curFile (or the storage root when it is null or /mnt) into the adapter and updates the
     * title, the empty layout and select-all visibility. It returns true when new rows were
     * swapped in and false when nothing was listed, in which case the adapter keeps its previous
     * rows.
     */
    public boolean readLocal(File curFile) {

        File[] curFiles = null;


        // 如果没选择本地文件夹，就默认读取外部SD卡
        if (curFile == null || curFile.equals(new File("/mnt"))) {
            // The root listing keeps only readable, writable, non-hidden entries of /mnt. If
            // exactly one qualifies, the view goes straight into it: an /mnt holding only sdcard
            // shows the contents of /mnt/sdcard.
            curFile = new File("/mnt/");

            ArrayList<File> files = new ArrayList<>();
            int fileCount = 0;
            if (curFile.exists()) {
                File[] listFiles = curFile.listFiles();
                if (listFiles == null) {
                    listFiles = new File[0];
                }
                for (File file : listFiles) {
                    if (file.canRead() && !file.isHidden() && file.canWrite()) {
                        if (!file.isDirectory()) {
                            fileCount++;
                        }
                        files.add(file);
                    }
                }

                // fileCount counts non-directories only, so a root holding only folders shows the
                // empty layout and hides select-all even though folder rows are listed.
                if (fileCount <= 0) {
                    multi_select.setVisibility(View.INVISIBLE);
                    mEmptyLayout.setVisibility(View.VISIBLE);

                } else {
                    multi_select.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                }


            }
            if (files.size() == 1) {
                curFile = files.get(0);
                try {
                    curFiles = curFile.listFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }



            } else {
                File[] listFiles = files.toArray(new File[files.size()]);
                curFiles = listFiles;
            }
            if (curFiles.length != 0) {

                mEmptyLayout.setVisibility(View.GONE);
            }

            // An empty listing returns before the adapter is touched.
            if (curFiles.length == 0) {
                multi_select.setVisibility(View.INVISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
                return false;
            }
        } else {
            // 读取子目录列表
            curFiles = curFile.listFiles();
            // File.listFiles gives null when the path is not a readable directory.
            if (curFiles == null) {
                return false;
            }
            // Only non-hidden entries count towards deciding whether the folder looks empty.
            int count = 0;
            for (File f : curFiles) {
                if (!f.isHidden()) {
                    count++;
                }
            }
            if (count == 0) {
                multi_select.setVisibility(View.INVISIBLE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                multi_select.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }

        List<MFileBean> fileList = null;
        if (curFiles != null) {
            fileList = new ArrayList<>();
            File pFile = curFile.getParentFile();
            File rootFile = null;
            // With several usable entries under /mnt, the root view lists /mnt itself, whose
            // parent is "/". With one, the root view is that entry, whose parent is /mnt. Either
            // way, a parent equal to rootFile means the top-level view, titled ">sdcard".
            int rootFolderCount = checkRootFolder();
            if (rootFolderCount > 1) {
                rootFile = new File("/");
            } else {
                rootFile = new File("/mnt");
            }

            if (pFile.getAbsolutePath().equals(rootFile.getAbsolutePath())) {
                title_path.setText(">sdcard");
            } else if (!folderStack.exist(pFile.getPath())) {
                folderStack.push(pFile.getPath());
                String path1 = curFile.getPath().replace('/', '>');
                String cutPath = path1.substring(4);
                title_path.setText(cutPath);
                Log.d("demo", "folderStack push " + pFile.getPath());
            }
            int fileCount = 0;
            int length = 0;

            // Unreadable and hidden entries are skipped. Folders store their count of non-hidden
            // children in flength for the "N items" text, and fileId is the File hashCode as a
            // string, which getItemId parses back.
            for (File f : curFiles) {
                if (!f.canRead()) {
                    //文件不可读
                    continue;
                }
                if (f.isHidden()) {
                    // 隐藏文件不显示
                    continue;
                }
                if (f.isDirectory()) {
                    File[] files = f.listFiles(); // for directory
                    length = 0;
                    if (files != null) {
                        for (File file : files) {
                            if (!file.isHidden()) {
                                length++;
                            }
                        }
                    }
                    MFileBean folderBean = new MFileBean(String.valueOf(f.hashCode()),
                            f.getName(), f.getPath(), f.lastModified(), f.length(), length, true,
                            true);
                    fileList.add(folderBean);
                } else {
                    fileCount++;
                    fileList.add(new MFileBean(String.valueOf(f.hashCode()), f.getName(),
                            f.getPath(), f.lastModified(), f.length(), 0, false,
                            true));
                }
            }

            // Select-all is shown only when at least one file is listed, since it selects nothing
            // else.
            if (fileCount <= 0) {
                multi_select.setVisibility(View.INVISIBLE);
            } else {
                multi_select.setVisibility(View.VISIBLE);
            }
        }

        if (fileList != null) {
            // 对列表进行排序
            Collections.sort(fileList);
            adapter.swapData(fileList);
            return true;
        }
        return false;
    }

    /**
     * Counts the /mnt entries that pass the same readable, writable, non-hidden filter as the root
     * listing; readLocal uses the count to decide which directory is the top level.
     */
    public int checkRootFolder() {
        File curFile = new File("/mnt/");
        int fileCount = 0;
        if (curFile.exists()) {
            File[] listFiles = curFile.listFiles();
            if (listFiles == null) {
                listFiles = new File[0];
            }
            for (File file : listFiles) {
                if (file.canRead() && !file.isHidden() && file.canWrite()) {
                    fileCount++;
                }
            }
        }
        return fileCount;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.upload_upload) {
                // Paths follow the adapter's sorted order.
                List<MFileBean> uploadFileList = adapter.getSelectedData();
                String[] paths = new String[uploadFileList.size()];
                int index = 0;
                for (MFileBean uploadFile : uploadFileList) {
                    paths[index] = uploadFile.filePath;
                    index++;
                }
                Log.i(LOG_TAG, "==== Upload Files ====");
                mUploadFileManager.uploadFile(parentFolderId, paths, null);
                // The activity closes right after handing the paths to UploadFileManager and does
                // not wait for the uploads.
                finish();
        } else if (v.getId() == R.id.up_btn) {
            // Tracing: from the root, opening DCIM then Camera pushes /mnt/sdcard and
            // /mnt/sdcard/DCIM; the first up press pops DCIM and lists it, and since its parent is
            // already stacked nothing is pushed. The next press returns to the root view.
            if (!folderStack.isEmpty()) {
                File dir = new File(folderStack.pop());//点一次退出
                if (dir.exists()) {
                    multi_select.setChecked(false);
                    String path1 = dir.getPath().replace('/', '>');
                    final String cutPath = path1.substring(4);
                    title_path.setText(cutPath);
                    readLocal(dir);
                    return;
                }
            }
            // Reached when there is no stacked or existing parent to go to; the local image cache
            // is cleared instead.
            mLocalImageWorker.getImageCache().clearCache();
        } else if (v.getId() == R.id.cancel_upload) {
            finish();
        }
    }

    // 比较类
    private class LocalFileComparator implements Comparator<MFileBean> {
        /**
         * Same order as MFileBean.compareTo, but file names compare case-sensitively.
         */
        public int compare(MFileBean object1, MFileBean object2) {
            if (object1.isDirectory && !object2.isDirectory) {
                return -1;
            } else if (!object1.isDirectory && object2.isDirectory) {
                return 1;
            } else if ((object1.isDirectory && object2.isDirectory)
                    || (!object1.isDirectory && !object2.isDirectory)) {
                // 同为文件或同为目录时按文件名排序
                return object1.fileName.compareTo(object2.fileName);
            }
            return 0;
        }
    }

    /**
     * Caches a row's child views in the convertView tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView icon;
        TextView size;
        TextView name;
        TextView mtime;
        CheckBox select;
    }

    /**
     * FileReader Listview适配器
     *
     */
    private class FileReaderAdapter extends BaseAdapter {
        /**
         * Replaced wholesale by swapData, while select-all and the row checkboxes change the
         * beans' isSelect in place.
         */
        private List<MFileBean> theBeans;
        Activity activity;

        private FileReaderAdapter(Activity activity) {
            this.activity = activity;
        }

        public void swapData(List<MFileBean> data) {
            theBeans = data;
            FileUploadActivity.FileReaderAdapter.this.notifyDataSetChanged();
        }

        public List<MFileBean> getSelectedData() {
            List<MFileBean> result = new ArrayList<>();
            for (MFileBean data : theBeans) {
                if (data.isSelect)
                    result.add(data);
            }
            return result;
        }

        /**
         * Lets the row checkbox listener disable upload once the last checked file is unchecked.
         */
        public boolean isSelectEmpty() {
            for (MFileBean data : theBeans) {
                if (data.isSelect)
                    return false;
            }
            return true;
        }

        // 只有文件夹条目可以点击
        public boolean isEnabled(int position) {
            // ListView does not deliver clicks on disabled rows, so only folders navigate; files
            // are picked through their checkbox.
            if (theBeans.get(position).isDirectory)
                return true;
            else
                return false;
        }

        public int getCount() {
            if (theBeans == null) {
                return 0;
            }
            return theBeans.size();
        }

        public MFileBean getItem(int position) {
            if (theBeans == null) {
                return null;
            }
            return theBeans.get(position);
        }

        public long getItemId(int position) {
            if (theBeans == null) {
                return 0;
            }
            // Parses the hashCode string stored as fileId, so the id can be negative.
            return Long.valueOf(theBeans.get(position).fileId);
        }

        /**
         * One checkbox listener is made per inflated view and finds its bean through the checkbox
         * tag. The tag is rebound to the current position before setChecked, so when setChecked
         * fires the listener on a recycled row, the change lands on the bean now shown.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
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
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                int itemPosition = (Integer) buttonView.getTag();
                                theBeans.get(itemPosition).isSelect = isChecked;
                                // After the last file is unchecked, upload turns off and
                                // select-all is cleared; checking any file turns upload on.
                                if (!isChecked && isSelectEmpty()) {
                                    upload_upload.setEnabled(false);
                                    multi_select.setChecked(false);
                                } else {
                                    upload_upload.setEnabled(true);
                                }
                            }
                        });
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final MFileBean data = theBeans.get(position);
            // 重置条目布局
            viewHolder.select.setVisibility(View.VISIBLE);
            viewHolder.size.setText("");

            if (data.isDirectory) {
                viewHolder.icon.setImageResource(R.drawable.folder);
                viewHolder.select.setVisibility(View.GONE);
                String[] value = new String[2];
                value[0] = Utils.getFormatTimeEng(data.ftime);
                // For example, flength 0 gives "Empty folder", 1 gives "1 item" and 3 gives "3
                // items".
                if (data.flength <= 0) {
                    value[1] = "Empty folder";
                } else if (data.flength == 1) {
                    value[1] = String.valueOf(data.flength) + " item";
                } else {
                    value[1] = String.valueOf(data.flength) + " items";
                }
                String text = String.format(getResources().getString(

                        R.string.file_info_time_size_items), value[0], value[1]);

                viewHolder.size.setText(text);

            } else {
                int id = Utils
                        .getIconResId(getSuffixName(data.fileName).toLowerCase());
                // The codes -1 and -2 tag the icon with 1 or 2 under R.id.thumbnail and pass the
                // file path to mLocalImageWorker.loadImage. Any other value is used directly as a
                // drawable resource.
                if (id == -1) {
                    viewHolder.icon.setTag(R.id.thumbnail, 1);
                    mLocalImageWorker.loadImage(data.filePath, viewHolder.icon);
                } else if (id == -2) {
                    viewHolder.icon.setTag(R.id.thumbnail, 2);
                    mLocalImageWorker.loadImage(data.filePath, viewHolder.icon);
                } else {
                    viewHolder.icon.setImageResource(id);
                }


                viewHolder.select.setTag(position);
                viewHolder.select.setChecked(data.isSelect);
                String values[] = new String[2];
                values[0] = Utils.getFormatTimeEng(data.ftime);
                // Formatter.formatFileSize turns the byte count into a readable size string for
                // the activity's locale.
                values[1] = Formatter.formatFileSize(activity, data.fileSize);
                String text = String.format(getResources().getString(

                        R.string.file_info_time_size_items), values[0], values[1]);
                viewHolder.size.setText(text);
            }
            viewHolder.name.setText(data.fileName);
            return convertView;
        }

    }

    /**
     * One list row, built by readLocal; isSelect is the only field changed after construction.
     */
    private class MFileBean implements Comparable<MFileBean> {
        String fileId; // 文件ID
        String fileName; // 文件名
        String filePath; // 本地路径或是server路径
        long ftime; // 本地修改时间或是server创建时间
        String fileType;
        long fileSize;
        int flength; // 本地文件夹文件长度或是server文件夹文件长度
        boolean isDirectory; // 是否是目录
        boolean isLocal; // 标志是本地路径还是server路径
        boolean isSelect;

        public MFileBean() {
        }

        /**
         * @param id          文件ID
         * @param name        文件名称
         * @param path        文件路径
         * @param isLocal     是否是本地文件
         */
        public MFileBean(String id, String name, String path, long time,
                         Long size, int length, boolean isDirectory, boolean isLocal) {
            this.fileId = id;
            this.fileName = name;
            this.filePath = path;

            this.ftime = time;
            this.fileSize = size;
            this.flength = length;

            this.isDirectory = isDirectory;
            this.isLocal = isLocal;
        }

        /**
         * Folders sort before files, and within each group names compare lowercased: folders
         * "music" and "DCIM" sort as "DCIM", "music", followed by all files.
         */
        public int compareTo(MFileBean another) {
            if (isDirectory && !another.isDirectory) {
                return -1;
            } else if (!isDirectory && another.isDirectory) {
                return 1;
            } else if ((isDirectory && another.isDirectory)
                    || (!isDirectory && !another.isDirectory)) {
                // 同为文件或同为目录时按文件名排序（忽略大小写）
                return fileName.toLowerCase().compareTo(
                        another.fileName.toLowerCase());
            }
            return 0;
        }
    }

    /**
     * Each setter clears the file listeners it does not set; the folder setter clears both, while
     * the file setters leave serverFolderListener unchanged.
     */
    public void setSelectLocalFileListener(SelectLocalFileListener listener) {
        localListener = listener;
        serverListener = null;
    }

    public void setSelectServerFileListener(SelectServerFileListener listener) {
        serverListener = listener;
        localListener = null;
    }

    public void setSelectServerFolderListener(
            SelectServerFolderListener listener) {
        serverFolderListener = listener;
        serverListener = null;
        localListener = null;
    }

}
