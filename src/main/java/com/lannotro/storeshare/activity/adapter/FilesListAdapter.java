/*
 * Feeds an Android list that shows files grouped under headings, either as a flat table of rows or
 * as one gallery block per group. initData flattens the group list into imgFileBeans and puts a
 * made-up header bean of type Group before each group's files. Table mode reads that flat list,
 * while gallery mode reads groupList directly and nests a FilesGalleryAdapter grid inside each
 * row. Both modes share the selection state (selectedFileBean, the checkbox flags and
 * isSelectStatus), and tapping a gallery tile opens a detail or download screen. A letter index
 * for fast scrolling is offered through SectionIndexer, but it only gives real positions in table
 * mode.
 */
package com.lannotro.storeshare.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.activity.FileDetailActivity;
import com.lannotro.storeshare.activity.FileDownloadActivity;
import com.lannotro.storeshare.activity.FileReadActivity;
import com.lannotro.storeshare.activity.PrivateShareInViewActivity;
import com.lannotro.storeshare.api.StoreShareClient;
import com.lannotro.storeshare.datamodel.FileBean;
import com.lannotro.storeshare.datamodel.GroupBean;
import com.lannotro.storeshare.util.FileIconDownloader;
import com.lannotro.storeshare.util.IconUtl;
import com.lannotro.storeshare.util.LocalIconCache;
import com.lannotro.storeshare.view.FileIconView;
import com.lannotro.storeshare.view.IndexableListView;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;

public class FilesListAdapter extends BaseAdapter implements SectionIndexer {

    public static final int SHOW_TYPE_TABLE = 0;

    public static final int SHOW_TYPE_GALLERY = 1;

    public static final String TYPE_FILE = "File";

    public static final String TYPE_DIRECTORY = "Directory";

    /**
     * Type given to the header beans that initData builds; table mode uses it to pick the title
     * layout and to disable those rows.
     */
    public static final String TYPE_GROUP = "Group";

    /**
     * Index 0 ('A') is reused by getPositionForSection to match names that start with a digit, so
     * the letter A itself is never searched.
     */
    private String sSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"; // 定义快速滚动条的字母表


    /**
     * ListView recycles views per type, so this must equal the number of distinct values
     * getItemViewType returns (TYPE_1, TYPE_2 and TYPE_3).
     */
    private final int VIEW_TYPE_COUNT = 3;

    private final int TYPE_1 = 0;

    private final int TYPE_2 = 1;

    private final int TYPE_3 = 2;

    /**
     * Flat rows for table mode; for groups [X: f1, f2] and [Y: f3] it holds [header X, f1, f2,
     * header Y, f3], so table getCount is 5 while gallery getCount is 2.
     */
    public ArrayList<FileBean> imgFileBeans;// 上面的list结构集合对应的List数据，这份数据对应Listview中的每一个item

    private List<GroupBean> groupList;// 数据分组集合

    private Activity mActivity;

    private LayoutInflater layoutInflater;

    private boolean isSelectStatus = false;

    /**
     * When true, taps on gallery tiles open nothing.
     */
    private boolean mTrashPageFlag;

    /**
     * 显示类型，SHOW_TYPE_TABLE为表格显示，SHOW_TYPE_GALLERY为图片显示
     */
    private int theShowStyle = SHOW_TYPE_GALLERY;

    private float density;

    /**
     * Pixel height of one line of gallery tiles, 74dp scaled by density; at density 2.0 it is 148.
     */
    private int gridHeight;

    // 表格显示是否显示CheckBox
    private boolean showTableCheckBox = false;

    // 图片显示是否显示CheckBox
    private boolean showGridCheckBox = false;

    // 记录选择的数据
    private List<FileBean> selectedFileBean;

    private FileIconDownloader fileIconDownloader;

    private LocalIconCache localIconCache;

    private StoreShareClient client;

    /**
     * 所有图片文件的集合
     */
    public static ArrayList<FileBean> imgFileShowBeans;

    /**
     * Lazily built cache for getImageFileBeans; initData sets it back to null so it is rebuilt
     * from new data.
     */
    private ArrayList<FileBean> imageFileBeans;

    /**
     * The activity's Application must be a StoreShareApplication, or the cast when fetching the
     * client throws ClassCastException.
     */
    public FilesListAdapter(List<GroupBean> groupList, IndexableListView list, Activity activity) {
        // 加载数据
        this.groupList = groupList;
        mActivity = activity;
        layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        density = mActivity.getResources().getDisplayMetrics().density;
        gridHeight = (int) (74 * density);
        selectedFileBean = new ArrayList<FileBean>();
        fileIconDownloader = FileIconDownloader.getInstance();
        localIconCache = LocalIconCache.getInstance();
        client = ((StoreShareApplication) mActivity.getApplication()).getClient();
        // Builds imgFileBeans before the first getCount, because getCount returns 0 while that
        // list is null.
        initData(groupList);
    }

    public void setTrashPageFlag(boolean trashPageFlag) {
        this.mTrashPageFlag = trashPageFlag;
    }

    /**
     * 清除缓存的Icon图标
     */
    public void clearCache() {
        localIconCache.clearCache();
        fileIconDownloader.clearCache();
    }

    /**
     * 返回当前是否处于选择状态
     */
    public boolean isSelectStatus() {
        return isSelectStatus;
    }

    /**
     * 设置为ListView显示形式
     */
    public void setToItemShowStyle() {
        // Only the field changes; with no notify call, rows already shown keep their old layout
        // until the next refresh.
        theShowStyle = SHOW_TYPE_TABLE;
    }

    /**
     * 返回当前ListView的显示类型
     * 
     * @return SHOW_TYPE_TABLE:列表显示 SHOW_TYPE_GALLERY：图片显示
     */
    public int getTheShowStyle() {
        return theShowStyle;
    }

    /**
     * 返回当前的ListView数据集合
     * 
     * @return The ListView数据集合
     */
    public List<GroupBean> getGroupList() {
        return groupList;
    }

    /**
     * 替换ListView中的数据集合
     * 
     * @param data ListView需要显示的数据
     */
    public void swapData(List<GroupBean> data) {
        // A null argument is ignored, so the old groups and rows stay in place.
        if (data != null) {
            groupList = data;
            initData(data);
            // Invalidated rather than changed, because the whole row list has been rebuilt.
            notifyDataSetInvalidated();
        }
    }

    /**
     * 交换ListView显示类型
     */
    public void swapShowType(int showType) {
        // Unlike the no-argument version, this switches even while checkboxes are shown.
        theShowStyle = showType;
        notifyDataSetChanged();
    }

    /**
     * 交换显示类型
     * 
     * @return 返回值为-1为没有做交换操作 返回值为SHOW_TYPE_TABLE时，需要对TextView状态改变 返回值为SHOW_TYPE_GALLERY时，需要对TextView状态改变
     */
    public int swapShowType() {
        // Returns -1 and leaves the style alone during selection, so the checkbox flag set for one
        // style is never left active under the other; otherwise it returns the new style.
        int showType = -1;
        if (!isSelectStatus) {
            if (theShowStyle == SHOW_TYPE_TABLE) {
                swapShowType(SHOW_TYPE_GALLERY);
            } else {
                swapShowType(SHOW_TYPE_TABLE);
            }
            notifyDataSetChanged();
            showType = theShowStyle;
        }
        return showType;
    }

    /**
     * 显示CheckBox
     */
    public void showCheckBox() {
        // Each new selection session starts empty; only the flag for the current style is turned
        // on.
        selectedFileBean.clear();
        if (theShowStyle == SHOW_TYPE_TABLE) {
            showTableCheckBox = true;
        } else {
            showGridCheckBox = true;
        }
        isSelectStatus = true;
        notifyDataSetChanged();
    }

    public void hideCheckBox() {
        // The selection list is kept, so getSelectedData still returns the ticks after the boxes
        // are hidden, until the next showCheckBox.
        if (theShowStyle == SHOW_TYPE_TABLE) {
            showTableCheckBox = false;
        } else {
            showGridCheckBox = false;
        }
        isSelectStatus = false;
        notifyDataSetChanged();
    }

    public ArrayList<FileBean> getImageFileBeans() {
        // Built once and then reused even if the style changes later; table mode walks the flat
        // rows, skipping header beans through the File type check, and gallery mode walks each
        // group's data.
        if (imageFileBeans == null) {
            imageFileBeans = new ArrayList<FileBean>();

            if (theShowStyle == SHOW_TYPE_TABLE) {
                for (FileBean bean : imgFileBeans) {
                    if (TYPE_FILE.equals(bean.getType())) {
                        // IconUtl returning -1 marks the files that are also drawn with the image
                        // placeholder, and only these go into the list handed to the detail
                        // screen.
                        if (IconUtl.getIconResId(bean.getSuffix_name()) == -1) {
                            imageFileBeans.add(bean);
                        }
                    }
                }
            } else {
                for (GroupBean gb : groupList) {
                    List<FileBean> fileList = gb.getGroup_data();
                    for (FileBean bean : fileList) {
                        if (TYPE_FILE.equals(bean.getType())) {
                            if (IconUtl.getIconResId(bean.getSuffix_name()) == -1) {
                                imageFileBeans.add(bean);
                            }
                        }
                    }
                }
            }
        }

        return imageFileBeans;
    }

    /**
     * 返回选中的文件集合
     * 
     * @return The selected files collection
     */
    public List<FileBean> getSelectedData() {
        return selectedFileBean;
    }

    private void initData(List<GroupBean> groupList) {
        // With null input the earlier imgFileBeans is kept.
        if (groupList != null) {
            imgFileBeans = new ArrayList<FileBean>();
            int size = groupList.size();
            for (int i = 0; i < size; i++) {
                // Synthetic header row holding only the group's title and the Group type; it
                // precedes that group's files in the flat list.
                FileBean fb = new FileBean();
                fb.setName(groupList.get(i).getGroup_value());
                fb.setType(TYPE_GROUP);
                imgFileBeans.add(fb);
                // Drops the cached image list so that it matches the new groups.
                imageFileBeans = null;
                List<FileBean> fileList = groupList.get(i).getGroup_data();
                // A group with null data still gets its header row, just with no files under it.
                if (fileList != null) {
                    imgFileBeans.addAll(fileList);
                }
            }
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Gallery rows are never clickable as list items, since taps are handled by the inner
        // GridView; in table mode the header rows are disabled.
        if (theShowStyle == SHOW_TYPE_GALLERY) {
            return false;
        } else {
            if (TYPE_GROUP.equals(imgFileBeans.get(position).getType())) {
                return false;
            } else {
                return super.isEnabled(position);
            }
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        if ((imgFileBeans != null) && (groupList != null)) {
            // Table mode counts header and file rows together; gallery mode counts one row per
            // group.
            if (theShowStyle == SHOW_TYPE_TABLE) {
                count = imgFileBeans.size();
            } else {
                count = groupList.size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows use the title layout, file rows the table layout, and every gallery row the
        // grid layout.
        if (theShowStyle == SHOW_TYPE_TABLE) {
            if (TYPE_GROUP.equals(imgFileBeans.get(position).getType())) {
                return TYPE_1;
            }
            return TYPE_2;
        } else {
            return TYPE_3;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public FileBean getItem(int position) {
        FileBean fileBean = null;
        // Gallery rows stand for whole groups, not single files, so there is no item and getItemId
        // returns 0.
        if (theShowStyle == SHOW_TYPE_TABLE) {
            fileBean = imgFileBeans.get(position);
        } else {
            fileBean = null;
        }
        return fileBean;
    }

    @Override
    public long getItemId(int position) {
        long fileId = 0;
        if (theShowStyle == SHOW_TYPE_TABLE) {
            fileId = getItem(position).getId();
        } else {
            fileId = 0;
        }
        return fileId;
    }

    /**
     * Ceiling division: 9 files at 4 per line gives 9/4 = 2 plus 1 for the remainder, so 3 lines;
     * 8 gives 2 and 0 gives 0. A countPerLine of 0 would throw ArithmeticException.
     */
    private int getLinesForFilesNum(int fileNum, int countPerLine) {
        int offset = (fileNum % countPerLine) > 0 ? 1 : 0;
        return (fileNum / countPerLine) + offset;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is read before inflating, so a recycled convertView always has the holder class
        // that the switch below casts to.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
            case TYPE_1:
                convertView = layoutInflater.inflate(R.layout.file_list_item_title, null);
                ViewHolder_Title viewHolder1 = new ViewHolder_Title();
                viewHolder1.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
                convertView.setTag(viewHolder1);
                break;
            case TYPE_2:
                convertView = layoutInflater.inflate(R.layout.file_list_item_table, null);
                ViewHolder_Table viewHolder2 = new ViewHolder_Table();
                viewHolder2.fileCheckBox = (CheckBox) convertView.findViewById(R.id.file_check_box);
                viewHolder2.fileIcon = (FileIconView) convertView.findViewById(R.id.file_icon);
                viewHolder2.fileName = (TextView) convertView.findViewById(R.id.file_name);
                viewHolder2.fileModifiedTime = (TextView) convertView.findViewById(R.id.modified_time);
                convertView.setTag(viewHolder2);
                break;
            case TYPE_3:
                convertView = layoutInflater.inflate(R.layout.file_list_item_gallery, null);
                ViewHolder_Grid viewHolder3 = new ViewHolder_Grid();
                viewHolder3.groupTitle = (TextView) convertView.findViewById(R.id.group_title);
                viewHolder3.fileBodyGallery = (GridView) convertView.findViewById(R.id.file_body_gallery);
                // A transparent selector, so tapped tiles show no highlight.
                viewHolder3.fileBodyGallery.setSelector(new ColorDrawable(0));
                convertView.setTag(viewHolder3);
                break;
            }
        }
        switch (type) {
        case TYPE_1:
            ViewHolder_Title vht1 = (ViewHolder_Title) convertView.getTag();
            FileBean fileBean = imgFileBeans.get(position);
            vht1.groupTitle.setText(fileBean.getName());
            break;
        case TYPE_2:
            FileBean fb = imgFileBeans.get(position);
            ViewHolder_Table vht2 = (ViewHolder_Table) convertView.getTag();
            // init file icon

            vht2.fileIcon.setIcon(localIconCache.setupIcon(R.drawable.fic_default));
            if (TYPE_DIRECTORY.equals(fb.getType())) {
                vht2.fileIcon.setIcon(localIconCache.setupIcon(R.drawable.fic_folder), false);
            } else {
                int param = IconUtl.getIconResId(fb.getSuffix_name());
                if (param > 0) {
                    vht2.fileIcon.setIcon(localIconCache.setupIcon(param));
                } else if (param == -1) {
                    vht2.fileIcon.setIcon(localIconCache.setupIcon(R.drawable.fic_image));
                    // The image placeholder is set first, then the file id is passed to the icon
                    // view; the video branch below works the same way.
                    vht2.fileIcon.setIcon(fb.getId());
                } else if (param == -2) {
                    vht2.fileIcon.setIcon(localIconCache.setupIcon(R.drawable.fic_video));
                    vht2.fileIcon.setIcon(fb.getId());
                }
            }

            /**
             * 加载刷新显示star
             */
            int i = 0;
            if (mActivity instanceof FileReadActivity) {
                i = ((FileReadActivity) mActivity).getLoadDataType();
            }
            if (fb.getFavourite() == 1 && i != 4) {
                vht2.fileIcon.setLeftBottomTip(localIconCache.setupIcon(R.drawable.icon_star_selected));
            } else {
                vht2.fileIcon.hideLeftBottomTip();
            }
            vht2.fileName.setText(fb.getName());
            // Missing times are cleared explicitly, so a recycled row does not show another file's
            // time.
            if (fb.getMtime() != null) {
                vht2.fileModifiedTime.setText(fb.getMtime().toLocaleString());
            } else {
                vht2.fileModifiedTime.setText("");
            }
            if (showTableCheckBox) {
                vht2.fileCheckBox.setVisibility(View.VISIBLE);
                vht2.fileCheckBox.setTag(fb);
                // A new listener is attached on every bind, and it reads the bean from the
                // checkbox tag, not from fb, so a recycled box always updates the bean it now
                // shows.
                vht2.fileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // temp is 0 only while the bind below restores the checked state. Without
                        // this guard, reusing a box that was ticked for another file would call
                        // add again and put a duplicate bean into the selection.
                        if (temp == 0) {
                            return;
                        }
                        FileBean fileBean = (FileBean) buttonView.getTag();
                        if (isChecked == true) {
                            selectedFileBean.add(fileBean);
                        } else {
                            selectedFileBean.remove(fileBean);
                        }
                    }

                });
                temp = 0;
                // Restores the tick from the shared selection, because the recycled box may still
                // show the state of a different file.
                vht2.fileCheckBox.setChecked(selectedFileBean.contains(fb));
                temp = 1;
            } else {
                vht2.fileCheckBox.setVisibility(View.GONE);
            }
            break;
        case TYPE_3:
            // In gallery mode the position indexes groupList directly, not the flat rows.
            GroupBean groupBean = groupList.get(position);
            ViewHolder_Grid vht3 = (ViewHolder_Grid) convertView.getTag();
            vht3.groupTitle.setText(groupBean.getGroup_value());

            List<FileBean> fileBeans = groupBean.getGroup_data();

            // Each bind gives the inner grid a new adapter over this group's own file list, so the
            // grid always matches the group at this position.
            vht3.fileBodyGallery.setAdapter(new FilesGalleryAdapter(fileBeans));
            // Assumes four tiles per line. For 9 files at density 2.0: 3 lines, so the height is
            // (int)(148 * 3 + 20) = 464 pixels.
            int lines = getLinesForFilesNum(fileBeans.size(), 4);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (gridHeight * lines + 10 * density));
            params.addRule(RelativeLayout.BELOW, R.id.group_body);
            vht3.fileBodyGallery.setLayoutParams(params);
            // The host Activity serves as the grid's context-menu listener, which works because
            // Activity implements View.OnCreateContextMenuListener.
            vht3.fileBodyGallery.setOnCreateContextMenuListener(mActivity);
            vht3.fileBodyGallery.setScrollingCacheEnabled(false);
            vht3.fileBodyGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item comes from FilesGalleryAdapter, so it is this group's FileBean, or
                    // null if the group has no list.
                    FileBean fileBean = (FileBean) parent.getAdapter().getItem(position);
                    if (fileBean != null) {
                        if (TYPE_FILE.equals(fileBean.getType())) {
                            if (!mTrashPageFlag) {
                                if (IconUtl.getIconResId(fileBean.getSuffix_name()) == -1) {
                                    Intent intent = new Intent(mActivity, FileDetailActivity.class);
                                    intent.putExtra("FileBean", fileBean);
                                    // The image list is published before the launch, and the
                                    // result comes back to the host under the FileDetail request
                                    // code.
                                    imgFileShowBeans = getImageFileBeans();
                                    mActivity.startActivityForResult(intent, PrivateShareInViewActivity.REQUEST_CODE_FOR_FILEDETAIL);
                                } else {
                                    Intent intent = new Intent(mActivity, FileDownloadActivity.class);
                                    intent.putExtra("FileBean", fileBean);
                                    mActivity.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
            break;
        }

        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // 如果拖动到首项时返回0
        if (theShowStyle != SHOW_TYPE_TABLE) {
            return 0;
        }
        // Walks from the requested section back toward 0, returning the first row whose name
        // starts with that letter. For example, if no name starts with 'C' (section 2) but row 7
        // starts with 'B', it returns 7. Header rows are matched by group name too, and every
        // row's name must be non-empty because charAt(0) is read.
        for (int i = section; i >= 0; i--) {
            // getCount()ListView总共显示的条目数目
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    // 首个分区匹配以数字开头的名称
                    for (int k = 0; k <= 9; k++) {
                        // Section 0 matches any of the digits 0 to 9, checked in order for each
                        // row.
                        if (match(String.valueOf((getItem(j).getName()).charAt(0)), String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    // Names are upper-cased first, so lower-case names land under their letter.
                    if (match(String.valueOf(Character.toUpperCase((getItem(j).getName()).charAt(0))),
                            String.valueOf(sSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * 判断value中是否能连续匹配到pattern
     * 
     * @param value 被匹配的字符串
     * @param pattern 匹配的关键字
     * @return true 匹配，false 不匹配
     */
    private boolean match(String value, String pattern) {
        // Skips leading characters until the first pattern character matches, then needs the rest
        // of the pattern to follow directly, with no retry after a broken run: "xab" with "ab" is
        // true, "aab" with "ab" is false. Here both strings are single characters, so it acts as
        // equality.
        if (value == null || pattern == null) {
            return false;
        }
        if (pattern.length() > value.length()) {
            return false;
        }
        int i = 0;
        int p = 0;
        do {
            if (pattern.charAt(p) != value.charAt(i)) {
                if (p > 0) {
                    break;
                }
                i++;
            } else {
                i++;
                p++;
            }
        } while ((i < value.length()) && (p < pattern.length()));
        return (p == pattern.length()) ? true : false;
    }

    @Override
    public Object[] getSections() {
        // A new array of 26 one-letter strings is built on each call.
        Object[] sections = new String[sSections.length()];
        for (int i = 0; i < sSections.length(); i++) {
            sections[i] = String.valueOf(sSections.charAt(i));
        }
        return sections;
    }

    private static class ViewHolder_Title {
        public TextView groupTitle;
    }

    private static class ViewHolder_Grid {
        public TextView groupTitle;

        public GridView fileBodyGallery;
    }

    private static class ViewHolder_Table {
        public FileIconView fileIcon;

        public TextView fileName;

        public TextView fileModifiedTime;

        public CheckBox fileCheckBox;
    }

    /**
     * Adapter for the tile grid inside one gallery row; it holds that group's list by reference,
     * and it shares the outer adapter's selection list and icon cache.
     */
    private class FilesGalleryAdapter extends BaseAdapter {

        private List<FileBean> fileList;

        public FilesGalleryAdapter(List<FileBean> fileBeans) {
            fileList = fileBeans;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (fileList != null) {
                count = fileList.size();
            }
            return count;
        }

        @Override
        public FileBean getItem(int position) {
            // getView below reads fileList without this null check, which is fine because getCount
            // returns 0 for a null list and so getView is never asked for a tile.
            return fileList == null ? null : fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            long fileId = 0;
            if (fileList != null) {
                fileId = getItem(position).getId();
            }
            return fileId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.file_list_item_gallery_item, null);
                GalleryViewHolder galleryViewHolder = new GalleryViewHolder();
                galleryViewHolder.fileCheckBox = (CheckBox) convertView.findViewById(R.id.file_check_box);
                galleryViewHolder.fileIcon = (FileIconView) convertView.findViewById(R.id.file_icon);
                convertView.setTag(galleryViewHolder);
            }

            FileBean fileBean = fileList.get(position);
            GalleryViewHolder vht = (GalleryViewHolder) convertView.getTag();
            // Reset to the default icon so a recycled tile does not show the previous icon; items
            // that are neither Directory nor File keep this default.
            vht.fileIcon.setResIcon(R.drawable.fic_default);
            if (TYPE_DIRECTORY.equals(fileBean.getType())) {
                vht.fileIcon.setResIcon(R.drawable.fic_folder);
            } else if (TYPE_FILE.equals(fileBean.getType())) {
                int param = IconUtl.getIconResId(fileBean.getSuffix_name());
                if (param > 0) {
                    vht.fileIcon.setIcon(localIconCache.setupIcon(param));
                } else if (param == -1) {
                    vht.fileIcon.setIcon(localIconCache.setupIcon(R.drawable.fic_image));
                    vht.fileIcon.setIcon(fileBean.getId());
                } else if (param == -2) {
                    vht.fileIcon.setIcon(localIconCache.setupIcon(R.drawable.fic_video));
                    vht.fileIcon.setIcon(fileBean.getId());
                }
            }

            if (fileBean.getFavourite() == 1) {
                // The host is cast to FileReadActivity here without a type check, so a favourite
                // tile needs that host; load type 4 hides the star, as in the table row.
                if (((FileReadActivity) mActivity).getLoadDataType() != 4) {
                    vht.fileIcon.setLeftBottomTip(localIconCache.setupIcon(R.drawable.icon_star_selected));
                } else {
                    vht.fileIcon.hideLeftBottomTip();
                }
            } else {
                vht.fileIcon.hideLeftBottomTip();
            }

            if (showGridCheckBox) {
                vht.fileCheckBox.setVisibility(View.VISIBLE);
                // Removing the old listener first is needed because that listener would otherwise
                // fire from the setChecked call below and add or remove the bean from the tile's
                // previous binding, whose tag is still set at that point.
                vht.fileCheckBox.setOnCheckedChangeListener(null);
                vht.fileCheckBox.setChecked(selectedFileBean.contains(fileBean));
                vht.fileCheckBox.setTag(fileBean);
                vht.fileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        FileBean fileBean = (FileBean) buttonView.getTag();
                        if (isChecked == true) {
                            selectedFileBean.add(fileBean);
                        } else {
                            selectedFileBean.remove(fileBean);
                        }
                    }

                });
            } else {
                vht.fileCheckBox.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class GalleryViewHolder {
            public FileIconView fileIcon;

            public CheckBox fileCheckBox;
        }

    }

    // 取消 checkbox 事件的影响
    int temp = 1;
}
