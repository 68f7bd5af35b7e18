/*
 * Feeds a list view from a list of groups of files, in one of two show styles. initData flattens
 * the groups into imgFileBeans and puts a synthetic Group-typed header bean before each group's
 * files. The table style binds that flat list row by row, with header rows and file rows using
 * separate recycled layouts, while the gallery style counts one row per group. A selection mode
 * shows check boxes and collects checked beans in selectedFileBean. The SectionIndexer methods map
 * the letters A to Z onto the first row whose name starts with that letter.
 */
package com.lannotro.storeshare.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lannotro.storeshare.StoreShareApplication;
import com.lannotro.storeshare.activity.FileReadActivity;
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

public class FilesListUploadAdapter extends BaseAdapter implements
        SectionIndexer {
    private Activity mActivity;
    private LayoutInflater layoutInflater;
    /**
     * Holder for a header row's title view, stored as the row's tag so a recycled view skips
     * findViewById.
     */
    private static class ViewHolder_Title {
        public TextView  groupTitle;
    }
    /**
     * Holder for a file row's views, kept in the row's tag in the same way.
     */
    private static class ViewHolder_Table {
        public CheckBox fileCheckBox;
        public FileIconView fileIcon;
        public TextView fileName;
        public TextView fileModifiedTime;
    }
    public static final String TYPE_GROUP = "Group";
    public static final String TYPE_FILE = "File";
    public static final String TYPE_DIRECTORY = "Directory";
    public static final int SHOW_TYPE_TABLE = 0; //详细模式
    public static final int SHOW_TYPE_GALLERY = 1;
    public static ArrayList<FileBean> imgFileShowBeans;
    public ArrayList<FileBean> imgFileBeans;
    private List<FileBean> fileBeans;
    /**
     * The index of a letter here is the section number passed to getPositionForSection, and
     * getSections returns these letters one per element.
     */
    private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private List<GroupBean> groupList;
    /**
     * Must cover every value getItemViewType returns, 0 to 2, or the list view would be handed a
     * type outside its range.
     */
    private final int VIEW_TYPE_COUNT = 3;
    private final int TYPE_1 = 0;// group title
    private final int TYPE_2 = 1;// table item
    /**
     * Gallery row type, returned for every position when the style is not table.
     */
    private final int TYPE_3 = 2;
    private boolean isSelectStatus = false; // check box show or not
    private int theShowStyle = SHOW_TYPE_GALLERY;
    /**
     * Beans ticked in selection mode; showCheckBox clears it, but hideCheckBox keeps it so callers
     * can still read it through getSelectedData.
     */
    private List<FileBean> selectedFileBean;
    private LocalIconCache localIconCache;
    private FileIconDownloader fileIconDownloader;
    private boolean showTableCheckBox = false;// show or hide checkBox of table
    private boolean showGridCheckBox = false;// show or hide checkBox of grid
    private StoreShareClient client;
    private float density;
    private int gridHeight;

    private boolean mTrashPageFlag;
    public void setTrashPageFlag(boolean flag){
    	mTrashPageFlag = flag;
    }
    /**
     * Clears both icon caches that the constructor took from getInstance.
     */
    public void clearCache() {
        localIconCache.clearCache();
        fileIconDownloader.clearCache();
    }
    public boolean isSelectStatus() {
        return isSelectStatus;
    }

    /**
     * Sets table style without notifying, so the list redraws only on the next data change.
     */
    public void setToItemShowStyle() {
        this.theShowStyle = SHOW_TYPE_TABLE;
    }
    public int getTheShowStyle() {
        return theShowStyle;
    }

    public FilesListUploadAdapter(List<GroupBean> groupList,
            IndexableListView listView, Activity activity) {
        this.groupList = groupList;
        this.mActivity = activity;
        this.layoutInflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        density = mActivity.getResources().getDisplayMetrics().density;
        // 74 dp converted to pixels, e.g. 148 px at density 2.0.
        gridHeight = (int) (74 * density);

        selectedFileBean = new ArrayList<FileBean>();
        fileIconDownloader = FileIconDownloader.getInstance();
        localIconCache = LocalIconCache.getInstance();

        client = ((StoreShareApplication) mActivity.getApplication())
                .getClient();

        // Builds imgFileBeans before the list view first asks for the count.
        initData(groupList);
    }
    public List<GroupBean> getGroupList() {
        return groupList;
    }

    /**
     * A null list is ignored and the old data stays shown; otherwise the flat list is rebuilt and
     * the views are invalidated, not just refreshed.
     */
    public void swapData(List<GroupBean> groupList) {
        if (groupList != null) {
            this.groupList = groupList;
            initData(groupList);
            notifyDataSetInvalidated();
        }
    }
    /**
     * Sets any style value directly, even during selection mode, and redraws.
     */
    public void swapShowType(int showType) {
        this.theShowStyle = showType;
        notifyDataSetChanged();
    }

    /**
     * Toggles between table and gallery and returns the new style, or returns -1 and changes
     * nothing while selection mode is on, since the check box flags belong to the style active
     * when they were shown.
     */
    public int swapShowType() {
        int showType = -1;
        if (isSelectStatus) {
            return showType;
        }
        if (theShowStyle == SHOW_TYPE_TABLE) {
            swapShowType(SHOW_TYPE_GALLERY);
        } else {
            swapShowType(SHOW_TYPE_TABLE);
        }
        notifyDataSetChanged();
        return theShowStyle;
    }
    /**
     * Starts selection mode with an empty selection; only the flag for the current style is set,
     * so table rows show boxes only if this ran in table style.
     */
    public void showCheckBox() {
        selectedFileBean.clear();
        if (theShowStyle == SHOW_TYPE_TABLE) {
            showTableCheckBox = true;
        } else {
            showGridCheckBox = true;
        }
        isSelectStatus = true;
        notifyDataSetChanged();
    }

    /**
     * Clears only the flag for the current style and keeps the selection; the style must be the
     * one showCheckBox ran under, or the other style's flag stays set.
     */
    public void hideCheckBox() {
        if (theShowStyle == SHOW_TYPE_TABLE) {
            showTableCheckBox = false;
        } else {
            showGridCheckBox = false;
        }
        isSelectStatus = false;
        notifyDataSetChanged();
    }
    /**
     * Lazily built list for getImageFileBeans; initData sets it back to null so it is rebuilt from
     * new data.
     */
    private ArrayList<FileBean> imageFileBeans;

    /**
     * Collects File-typed beans whose suffix maps to icon id -1, the case getView draws with the
     * image icon. In table style it scans the flat list, where the type check skips header beans;
     * in gallery style it walks the groups directly. The list is built once and reused until
     * initData resets it, so a later style change alone does not rebuild it.
     */
    public ArrayList<FileBean> getImageFileBeans() {
        if (imageFileBeans == null) {
            imageFileBeans = new ArrayList<FileBean>();
            int iconResId;
            if (theShowStyle == SHOW_TYPE_TABLE) {
                for (FileBean fileBean : imgFileBeans) {
                    if (TYPE_FILE.equals(fileBean.getType())) {
                        iconResId = IconUtl.getIconResId(fileBean
                                .getSuffix_name());
                        if (iconResId == -1) {
                            imageFileBeans.add(fileBean);
                        }
                    }
                }
            } else {
                for (GroupBean groupBean : groupList) {
                    List<FileBean> beans = groupBean.getGroup_data();
                    for (FileBean fileBean : beans) {
                        if (TYPE_FILE.equals(fileBean.getType())) {
                            iconResId = IconUtl.getIconResId(fileBean
                                    .getSuffix_name());
                            if (iconResId == -1) {
                                imageFileBeans.add(fileBean);
                            }
                        }
                    }
                }
            }
        }
        return imageFileBeans;
    }
    public List<FileBean> getSelectedData() {
        return selectedFileBean;
    }

    /**
     * Flattens the groups: e.g. group X with files a, b and group Y with file c give [header X, a,
     * b, header Y, c]. A group with null data adds only its header, and a null list leaves the
     * previous flat list in place.
     */
    private void initData(List<GroupBean> groupList) {
        if (groupList != null) {
            imgFileBeans = new ArrayList<FileBean>();
            for (int i = 0, size = groupList.size(); i < size; i++) {
                FileBean groupBean = new FileBean();
                groupBean.setName(groupList.get(i).getGroup_value());
                groupBean.setType(TYPE_GROUP);
                imgFileBeans.add(groupBean);
                // Drops the cached image list so the next getImageFileBeans call reads the new
                // data.
                imageFileBeans = null;
                List<FileBean> beans = groupList.get(i).getGroup_data();

                if (beans != null) {
                    imgFileBeans.addAll(beans);
                }
            }
        }
    }

    /**
     * Gallery rows and header rows are not clickable; only table file rows fall through to the
     * default, which enables them.
     */
    @Override
    public boolean isEnabled(int position) {
        if (theShowStyle == SHOW_TYPE_GALLERY) {
            return false;
        }
        FileBean fileBean = imgFileBeans.get(position);
        if (TYPE_GROUP.equals(fileBean.getType())) {
            return false;
        }
        return super.isEnabled(position);
    }

    /**
     * Table style counts headers plus files, gallery style one row per group; e.g. two groups of 3
     * and 1 files give 6 and 2. Before data is set either list may be null, and the count is then
     * 0.
     */
    @Override
    public int getCount() {
        int cnt = 0;
        if (imgFileBeans != null && groupList != null) {
            if (theShowStyle == SHOW_TYPE_TABLE) {
                cnt = imgFileBeans.size();
            } else {
                cnt = groupList.size();
            }
        }
        return cnt;
    }

    /**
     * Table positions index the flat list, so a header bean gets the title layout and any other
     * bean the file row layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (theShowStyle == SHOW_TYPE_TABLE) {
            FileBean fileBean = imgFileBeans.get(position);
            if (TYPE_GROUP.equals(fileBean.getType())) {
                return TYPE_1;
            } else {
                return TYPE_2;
            }

        }
        return TYPE_3;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Gallery rows have no single bean, so null is returned there and callers must check the style
     * first.
     */
    @Override
    public FileBean getItem(int position) {
        if (theShowStyle == SHOW_TYPE_TABLE) {
            return imgFileBeans.get(position);
        }
        return null;
    }

    /**
     * Only meaningful in table style, where getItem returns a bean; header beans are fresh
     * FileBean objects, so their id is whatever FileBean holds by default.
     */
    @Override
    public long getItemId(int position) {
        if (theShowStyle == SHOW_TYPE_TABLE) {
            return getItem(position).getId();
        }
        return 0l;
    }

    /**
     * Ceiling division: 7 files at 3 per line give 7 / 3 = 2 plus 1 for the remainder, so 3 lines;
     * an itemsPerLine of 0 throws ArithmeticException.
     */
    private int getLinesForFilesNum(int filesNum, int itemsPerLine) {
        int lines = 0;
        lines = filesNum / itemsPerLine + (filesNum % itemsPerLine > 0 ? 1 : 0);
        return lines;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);
        // Views are inflated only when none is recycled; getItemViewType makes the list view hand
        // back a view of the same type, so the tag casts below match.
        if (convertView == null) {
            switch (type) {
            case TYPE_1:
                convertView = layoutInflater.inflate(
                        R.layout.file_list_item_title, null);
                ViewHolder_Title holdertype11 = new ViewHolder_Title();
                holdertype11.groupTitle = (TextView) convertView
                        .findViewById(R.id.group_title);
                convertView.setTag(holdertype11);
                break;
            case TYPE_2:
                convertView = layoutInflater.inflate(
                        R.layout.file_list_item_table, null);
                ViewHolder_Table holdertype22 = new ViewHolder_Table();
                holdertype22.fileCheckBox = (CheckBox) convertView
                        .findViewById(R.id.file_check_box);
                holdertype22.fileIcon = (FileIconView) convertView
                        .findViewById(R.id.file_icon);
                holdertype22.fileName = (TextView) convertView
                        .findViewById(R.id.file_name);
                holdertype22.fileModifiedTime = (TextView) convertView
                        .findViewById(R.id.modified_time);
                convertView.setTag(holdertype22);
                break;
            // The gallery type inflates nothing here, and the view passed in is returned as it is.
            default:
                break;
            }
        }
        switch (type) {
        case TYPE_1:
            ViewHolder_Title holdertype111 = (ViewHolder_Title) convertView
                    .getTag();
            FileBean groupBean = imgFileBeans.get(position);
            holdertype111.groupTitle.setText(groupBean.getName());
            break;

        case TYPE_2:
            FileBean fileBean = imgFileBeans.get(position);
            ViewHolder_Table holderType22 = (ViewHolder_Table) convertView
                    .getTag();
            // Resets the icon first because a recycled row may still show the previous file's
            // icon.
            holderType22.fileIcon
                    .setIcon(localIconCache.setupIcon(R.drawable.fic_default));

            // Folders get the folder icon with false as the second argument. Other files get the
            // icon for their suffix: a positive resource id is used directly, -1 shows the image
            // icon and -2 the video icon, each followed by the file's id passed to the icon view,
            // and any other value keeps the default icon.
            if (TYPE_DIRECTORY.equals(fileBean.getType())) {
                holderType22.fileIcon.setIcon(localIconCache
                        .setupIcon(R.drawable.fic_folder), false);
            } else {
                int iconResId = IconUtl.getIconResId(fileBean.getSuffix_name());
                if (iconResId > 0) {
                    holderType22.fileIcon.setIcon(localIconCache
                            .setupIcon(iconResId));
                } else if (iconResId == -1) {
                    holderType22.fileIcon.setIcon(localIconCache
                            .setupIcon(R.drawable.fic_image));

                    holderType22.fileIcon.setIcon(fileBean.getId());
                } else if (iconResId == -2) {
                    holderType22.fileIcon.setIcon(localIconCache
                            .setupIcon(R.drawable.fic_video));
                    holderType22.fileIcon.setIcon(fileBean.getId());
                }
            }
            // Favourites get a star tip, except when the activity is a FileReadActivity whose load
            // data type is 4; any other activity counts as type 0, so the star shows.
            int loadDataType = 0;
            if(mActivity instanceof FileReadActivity){
            	loadDataType = ((FileReadActivity)mActivity).getLoadDataType();
            }
            if (fileBean.getFavourite() == 1
                    && loadDataType != 4) {
                holderType22
                        .fileIcon.setLeftBottomTip(localIconCache
                                .setupIcon(R.drawable.icon_star_selected));
            } else {
                holderType22.fileIcon.hideLeftBottomTip();
            }
            holderType22.fileName.setText(fileBean.getName());
            // Clearing the text is needed because a recycled row would otherwise keep the previous
            // file's time.
            if (fileBean.getMtime() != null) {
                holderType22.fileModifiedTime.setText(fileBean.getMtime()
                        .toLocaleString());
            } else {
                holderType22.fileModifiedTime.setText("");
            }
            if (showTableCheckBox) {
                holderType22.fileCheckBox.setVisibility(View.VISIBLE);
                // The bean is stored on the check box and read back in the listener, so a recycled
                // box always updates the bean it is bound to now.
                holderType22.fileCheckBox.setTag(fileBean);
                holderType22.fileCheckBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                // ignore changes made while binding the view
                                if (temp == 0) {
                                    return;
                                }
                                FileBean fileBeans = (FileBean) buttonView
                                        .getTag();

                                if (isChecked) {
                                    selectedFileBean.add(fileBeans);
                                } else {
                                    selectedFileBean.remove(fileBeans);
                                }

                            }
                        });
                // temp is 0 only while setChecked restores the stored state, so the listener skips
                // that change; user taps happen with temp at 1 and add or remove the bean.
                temp = 0;
                holderType22.fileCheckBox.setChecked(selectedFileBean
                        .contains(fileBean));
                temp = 1;
            } else {
                holderType22.fileCheckBox.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
        return convertView;
    }
    /**
     * Guard flag shared by every row's listener; see the check box binding in getView.
     */
    int temp = 1;

    /**
     * Walks from the requested section back towards A and returns the first row whose name starts
     * with that letter, compared case-sensitively; section 0 also accepts a leading digit 0 to 9.
     * E.g. for section 2, with no name starting with C but one starting with B at row 4, the
     * result is 4. If nothing matches, 0 is returned. In table style header beans are rows too, so
     * group names can match, and every name must be non-empty or charAt(0) throws.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (match(
                                String.valueOf(getNameAt(j).charAt(0)),
                                String.valueOf(k))) {
                            return j;
                        }
                    }
                    if (match(
                            String.valueOf(getNameAt(j).charAt(0)),
                            String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                } else {
                    if (match(
                            String.valueOf(getNameAt(j).charAt(0)),
                            String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Always reports section 0, so a position is never mapped back to its letter.
     */
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Row name in the current style: the bean's name in table style, the group value in gallery
     * style, matching the positions getCount reports.
     */
    private String getNameAt(int position) {
        if (theShowStyle == SHOW_TYPE_TABLE) {
            return getItem(position).getName();
        }
        return groupList.get(position).getGroup_value();
    }

    /**
     * Looks for target in str, starting at the first character of str equal to target's first
     * character; once a partial match fails it stops rather than trying a later start. E.g. str
     * "abac" with target "ac" matches a, fails on b, and returns false. For the single-character
     * strings getPositionForSection passes it is plain equality, and an empty target throws on
     * charAt(0).
     */
    private boolean match(String str, String target) {
        if (str == null || target == null) {
            return false;
        }

        int i = 0;// str
        int j = 0;// target

        if (target.length() > str.length()) {
            return false;
        }

        do {
            if (target.charAt(j) == str.charAt(i)) {
                i++;
                j++;
            } else if (j > 0) {
                break;
            } else {
                i++;
            }
        } while (i < str.length() && j < target.length());
        return (j == target.length()) ? true : false;

    }

    /**
     * Returns 26 one-letter strings built from mSections, in the same order as the section
     * numbers.
     */
    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }
}
