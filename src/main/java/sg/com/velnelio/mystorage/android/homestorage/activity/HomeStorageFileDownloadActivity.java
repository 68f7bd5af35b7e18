/*
 * Lets the user pick a local folder under /mnt as the destination for a download whose details
 * arrive in the launching intent, then broadcasts the chosen local path together with those
 * details. readLocal lists one folder level at a time and feeds only readable, non-hidden
 * subfolders to FileReaderAdapter. Tapping a folder records it in selectBean and descends into it.
 * The up button pops parent paths from folderstack, which readLocal pushed on the way down. The
 * complete button needs selectBean set by an earlier item click, because it builds the target path
 * from it.
 */
package sg.com.velnelio.mystorage.android.homestorage.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.lannotro.storeshare.util.LocalIconCache;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;

public class HomeStorageFileDownloadActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private FileReaderAdapter adapter;
    private LayoutAnimationController listAnimationController;

    private ImageView up_btn; // "返回上一层"的按钮
    private TextView title_path; // 用于显示当前位置的文本框
    private ListView fileList;
    private TextView empty_text;
    private LocalIconCache localIconCache; // 本地图标缓存
    private FileFolderStack<String> folderstack;
    private LocalFileComparator localFileComparator;
    private LinearLayout mEmptyLayout;
    private Button cancel_download;
    private Button complete_download;
    private MFileBean selectBean;

    /**
     * Tag used for logging under this class's simple name.
     */
    private static String TAG = HomeStorageFileDownloadActivity.class.getSimpleName();
    /**
     * Chooses both the set of intent extras read in onCreate and the broadcast action sent on
     * completion; any value other than 0 or 1 leaves the download fields null or zero.
     */
    private int enterMethod = 0;

    private String downloadFilePath;
    private String downloadFileName;
    private long downloadFileSize;
    private String downloadFileExtension;
    private String downloadFileModifiedTime;

    /**
     * initView must run before the listeners are attached, because it assigns the views they are
     * set on. readLocal(null) then opens the /mnt root.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.body_file_download);
        initView();
        Intent intent = getIntent();
        enterMethod = intent.getIntExtra("enter_method", 0);
        if (enterMethod == 0) {
            downloadFileName = intent.getStringExtra("current_file_name");
            downloadFilePath = intent.getStringExtra("current_file_path");
            downloadFileSize = intent.getLongExtra("current_file_size", 0L);
            downloadFileExtension = intent.getStringExtra("current_file_extension");
            downloadFileModifiedTime = intent.getStringExtra("current_file_modified_time");
        } else if (enterMethod == 1) {
            downloadFileName = intent.getStringExtra("image_name");
            downloadFilePath = intent.getStringExtra("image_url");
            // Image sizes arrive as a string, so a missing or non-numeric extra makes
            // Long.parseLong throw NumberFormatException and ends onCreate here.
            downloadFileSize = Long.parseLong(intent.getStringExtra("image_size"));
            downloadFileExtension = intent.getStringExtra("image_extension");
            downloadFileModifiedTime = intent.getStringExtra("image_date");
        }

        adapter = new FileReaderAdapter(HomeStorageFileDownloadActivity.this);
        folderstack = new FileFolderStack<String>();
        listAnimationController = AnimationUtils.loadLayoutAnimation(HomeStorageFileDownloadActivity.this, R.anim.animated_layout_pop);
        fileList.setLayoutAnimation(listAnimationController);
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(this);
        up_btn.setOnClickListener(this);
        cancel_download.setOnClickListener(this);
        complete_download.setOnClickListener(this);
        localIconCache = LocalIconCache.getInstance();
        readLocal(null);
    }

    void initView() {
        up_btn = (ImageView) findViewById(R.id.up_btn);
        title_path = (TextView) findViewById(R.id.title_path);
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_page);
        fileList = (ListView) findViewById(R.id.list_download_files);
        cancel_download = (Button) findViewById(R.id.cancel_download);
        complete_download = (Button) findViewById(R.id.complete_download);
    }

    /**
     * Only directory rows reach here, since the adapter's isEnabled returns false for other rows.
     * The tapped folder becomes the download target and is also opened, so selectBean always names
     * the last folder entered by a tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        complete_download.setEnabled(true);
        MFileBean bean = adapter.getItem(position);
        if (bean != null) {
            selectBean = bean;
            readLocal(new File(bean.filePath));
            return;
        }
    }

    /**
     * The broadcast target path is the selected folder plus the download's own name. For example,
     * "/mnt/sdcard/Music" and "a.mp3" give "/mnt/sdcard/Music/a.mp3".
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.complete_download) {
            StringBuilder stringBuilder = new StringBuilder(selectBean.filePath);
            stringBuilder.append(File.separator).append(downloadFileName);

            // The two branches put identical extras and differ only in the action string, which
            // lets receivers tell the two entry modes apart.
            if (enterMethod == 0) {
                Intent intent = new Intent("cn.com.broadcast.download.file.path");
                intent.putExtra("download_file_path_to_local", stringBuilder.toString());
                intent.putExtra("download_file_path_in_dms", downloadFilePath);
                intent.putExtra("download_file_name", downloadFileName);
                intent.putExtra("download_file_size", downloadFileSize);
                intent.putExtra("download_file_extension", downloadFileExtension);
                intent.putExtra("download_file_modified_time", downloadFileModifiedTime);
                sendBroadcast(intent);
            } else {
                Intent intent = new Intent("cn.com.broadcast.download.file.path.in.dms");
                intent.putExtra("download_file_path_to_local", stringBuilder.toString());
                intent.putExtra("download_file_path_in_dms", downloadFilePath);
                intent.putExtra("download_file_name", downloadFileName);
                intent.putExtra("download_file_size", downloadFileSize);
                intent.putExtra("download_file_extension", downloadFileExtension);
                intent.putExtra("download_file_modified_time", downloadFileModifiedTime);
                sendBroadcast(intent);
            }

            finish();
        } else if (v.getId() == R.id.cancel_download) {
            finish();
        } else if (v.getId() == R.id.up_btn) {
            if (!folderstack.isEmpty()) {
                File fileUp = new File(folderstack.pop());
                if (fileUp.exists()) {
                    String path = fileUp.getPath().replace('/', '>').substring(4);
                    title_path.setText(path);
                    readLocal(fileUp);
                    return;
                }
            }
            // Reached when the stack is empty or the popped folder no longer exists; the list
            // stays as it is and only the icon cache is cleared.
            localIconCache.clearCache();
        }
    }

    /**
     * Counts the entries directly under /mnt that are readable, writable and not hidden. readLocal
     * uses this count to decide which parent path counts as the top of the tree. Returns 0 when
     * /mnt is missing or cannot be listed.
     */
    public int checkRootFolder() {
        File root = new File("/mnt/");
        int num = 0;
        if(root.exists()) {
            File[] files = root.listFiles();
            if (files == null) {
                files = new File[0];
            }
            int length = files.length;
            for(int index = 0; index < length; index++) {
                File file = files[index];
                if(file.canRead() && !file.isHidden() && file.canWrite()){
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * Lists theFile's subfolders into the adapter and returns true on success. A null argument or
     * /mnt means the storage root. At the root, and at /mnt/sdcard, the complete button is
     * disabled so a root cannot be chosen as the target. Returns false when the root has no usable
     * entries or the folder cannot be listed.
     */
    public boolean readLocal(File theFile) {
        File[] theFiles = null;
        File folderFile = theFile;
        if (theFile == null || theFile.equals(new File("/mnt"))) {
            complete_download.setEnabled(false);
            folderFile = new File("/mnt/");
            List<File> fileList = new ArrayList<File>();
            int folderNum = 0;
            if (folderFile.exists()) {
                File[] files = folderFile.listFiles();
                if (files == null) {
                    files = new File[0];
                }
                for (File file : files) {
                    if (file.canRead() && !file.isHidden() && file.canWrite()) {
                        if(file.isDirectory()){
                            folderNum++;
                        }
                        fileList.add(file);
                    }
                }
                if(folderNum <= 0) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }else {
                    mEmptyLayout.setVisibility(View.GONE);
                }
            }
            // With exactly one usable root entry the view skips straight into it, so folderFile
            // becomes that entry (for example /mnt/sdcard) and its children are listed instead of
            // the root itself.
            if(fileList.size() == 1) {
                folderFile = fileList.get(0);
                theFiles = fileList.get(0).listFiles();
            } else {
                theFiles = fileList.toArray(new File[fileList.size()]);
            }

            // These checks override the empty-page visibility chosen from folderNum above, so
            // visibility ends up depending only on whether anything is listed.
            if(theFiles != null && theFiles.length != 0) {
                mEmptyLayout.setVisibility(View.GONE);
            }
            if(theFiles == null || theFiles.length == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                return false;
            }
        } else if (theFile.equals(new File("/mnt/sdcard/"))) {
            complete_download.setEnabled(false);
            theFiles = theFile.listFiles();
        } else {
            theFiles = theFile.listFiles();
        }

        List<MFileBean> beans = null;

        if (theFiles != null) {
            beans = new ArrayList<MFileBean>();
            // With at most one writable root entry the filter is "/mnt", otherwise "/". Either way
            // the folder shown at the top level gets the fixed title ">sdcard" and is not pushed.
            // Deeper folders push their parent once; the exist check stops duplicates when the
            // same level is reopened.
            File parent = folderFile.getParentFile();
            String filter = (1 >= checkRootFolder()) ? "/mnt" : "/";
            if(parent.getAbsolutePath().equals(filter)) {
                title_path.setText(">sdcard");
            } else if (!folderstack.exist(parent.getPath())) {
                folderstack.push(parent.getPath());
                String path = folderFile.getPath().replace('/', '>').substring(4);
                title_path.setText(path);
                Log.d("demo", "folderStack push " + parent.getPath());
            }

            int folders = 0;
            int files = 0;
            // Unreadable and hidden entries are skipped. Only directories become beans, so plain
            // files never appear in the list.
            for (File theFileOfFiles : theFiles) {
                if(theFileOfFiles.canRead()) {
                    if(theFileOfFiles.isHidden()){
                        continue;
                    }
                } else{
                    continue;
                }
                if (theFileOfFiles.isDirectory()) {
                    folders++;
                    // Each folder's count is reset first, so a folder that cannot be listed shows
                    // 0 children rather than the previous folder's count.
                    files = 0;
                    File[] nextFiles =  theFileOfFiles.listFiles();
                    if(nextFiles != null){
                        int num = 0;
                        for(File nextFile : nextFiles){
                            if(!nextFile.isHidden()){
                                num++;
                            }
                        }
                        files = num;
                    }
                    // The id is the File's hash code as a string, which getItemId parses back into
                    // a long. The last argument marks every bean as local.
                    beans.add(new MFileBean(String.valueOf(theFileOfFiles.hashCode()), theFileOfFiles
                            .getName(), theFileOfFiles.getPath(), theFileOfFiles.lastModified(), Long
                            .valueOf(theFileOfFiles.length()), files, theFileOfFiles.isDirectory(), true));
                }
            }
            // The empty page tracks whether at least one visible subfolder was found.
            if (folders <= 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
        // Sorting uses MFileBean.compareTo, so folders come first, ordered by case-insensitive
        // name.
        if (beans != null) {
            Collections.sort(beans);
            adapter.swapData(beans);
            return true;
        }
        return false;
    }

    /**
     * Holds the beans for the current folder. theBeans stays null until the first swapData, and
     * getCount, getItem and getItemId guard that case by reporting nothing.
     */
    private class FileReaderAdapter extends BaseAdapter {

        Activity activity;

        private List<MFileBean> theBeans;
        private int what = -1;

        private MFileBean selectBean;

        private FileReaderAdapter(Activity activity) {
            this.activity = activity;
        }

        /**
         * Replaces the whole list by reference rather than copying it, then triggers a redraw.
         */
        public void swapData(List<MFileBean> beansFromSwap) {
            theBeans = beansFromSwap;
            notifyDataSetChanged();
        }

        public MFileBean getSelectBean() {
            return selectBean;
        }

        /**
         * Collects the beans whose isSelect flag is set, in list order.
         */
        public List<MFileBean> getSelectedData() {
            List<MFileBean> list = new ArrayList<MFileBean>();
            for (MFileBean bean : theBeans) {
                if (bean.isSelect) {
                    list.add(bean);
                }
            }
            return list;
        }

        /**
         * True when no bean in the current list has isSelect set.
         */
        public boolean isSelectEmpty() {
            for (MFileBean bean : theBeans) {
                if (bean.isSelect) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Disabling non-directory rows keeps them from firing onItemClick.
         */
        @Override
        public boolean isEnabled(int position) {
            if (!theBeans.get(position).isDirectory) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public int getCount() {
            if (theBeans == null) {
                return 0;
            } else {
                return theBeans.size();
            }
        }

        @Override
        public MFileBean getItem(int position) {
            if (theBeans == null) {
                return null;
            } else {
                return theBeans.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            if (theBeans == null) {
                return 0;
            } else {
                // Reverses the String.valueOf used when building the bean, so a fileId of "-12345"
                // gives -12345.
                return Long.valueOf(theBeans.get(position).fileId);
            }
        }

        /**
         * Rows are recycled through a ViewHolder stored as the view's tag. Every field is reset on
         * each call, so a reused row never shows stale text or checkbox state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_local_file_list_download, null);
                ViewHolder holder = new ViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.file_icon_download);
                holder.name = (TextView) convertView.findViewById(R.id.file_name_download);
                holder.size = (TextView) convertView.findViewById(R.id.file_size_download);
                holder.select = (CheckBox) convertView.findViewById(R.id.select_download);
                // A focusable CheckBox inside a list row would take focus and stop the row's own
                // item clicks, so it is made non-focusable.
                holder.select.setFocusable(false);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            MFileBean theBean = theBeans.get(position);
            holder.select.setVisibility(View.INVISIBLE);
            holder.size.setText("");
            if (theBean.isDirectory) {
                holder.icon.setImageResource(R.drawable.folder);
                holder.select.setVisibility(View.GONE);

                String time = Utils.getFormatTimeEng(theBean.ftime);
                String size = "";
                // flength holds the child count here. For example, 0 shows "Empty folder", 1 shows
                // "1 item" and 3 shows "3 items", combined with the formatted time through a
                // string resource.
                if (theBean.flength <= 0) {
                    size = "Empty folder";
                } else if (theBean.flength == 1) {
                    size = String.valueOf(theBean.flength) + " item";
                } else {
                    size = String.valueOf(theBean.flength) + " items";
                }
                String textSize = String.format(getResources().getString(
                        R.string.file_info_time_size_items), time, size);
                holder.size.setText(textSize);
            }
            holder.name.setText(theBean.fileName);
            return convertView;
        }

        private class ViewHolder {
            ImageView icon;
            TextView name;
            TextView size;
            CheckBox select;
        }
    }

    /**
     * Orders directories before files, then compares names case-sensitively, so "B" sorts before
     * "a".
     */
    private class LocalFileComparator implements Comparator<MFileBean> {
        private LocalFileComparator() {
        }

        public int compare(MFileBean lhs, MFileBean rhs) {
            if (lhs.isDirectory && !rhs.isDirectory) {
                return -1;
            }
            if (!lhs.isDirectory && rhs.isDirectory) {
                return 1;
            }
            if ((lhs.isDirectory && rhs.isDirectory)
                    || (!lhs.isDirectory && !rhs.isDirectory)) {
                // return [the difference of the name of two files]
                return lhs.fileName.compareTo(rhs.fileName);
            }
            return 0;
        }
    }

    /**
     * One list row. flength is the number of non-hidden children for directories, and fileId is a
     * hash code in string form. compareTo gives the folders-first, case-insensitive order used by
     * readLocal.
     */
    private class MFileBean implements Comparable<MFileBean> {
        String fileId;
        String fileName;
        String fileType;
        String filePath;
        long ftime;
        long fileSize;
        int flength;
        boolean isDirectory;
        boolean isSelect;
        boolean isLocal;

        public MFileBean() {

        }

        /**
         * The boxed fileSize is unboxed on assignment, and isSelect keeps its default of false.
         */
        public MFileBean(String fileId, String fileName, String filePath, long ftime, Long fileSize,
                         int flength, boolean isDirectory, boolean isLocal) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.filePath = filePath;
            this.ftime = ftime;
            this.fileSize = fileSize;
            this.flength = flength;

            this.isDirectory = isDirectory;
            this.isLocal = isLocal;
        }

        /**
         * Directories sort before non-directories. Entries of the same kind are compared by
         * lower-cased name, so "Music" and "music" compare equal.
         */
        public int compareTo(MFileBean another) {
            if (isDirectory && !another.isDirectory) {
                return -1;
            }
            if (!isDirectory && another.isDirectory) {
                return 1;
            }
            if ((isDirectory && another.isDirectory)
                    || (!isDirectory && !another.isDirectory)) {
                // return [the difference of the name of two files]
                return fileName.toLowerCase().compareTo(
                        another.fileName.toLowerCase());
            }
            return 0;
        }
    }
}
