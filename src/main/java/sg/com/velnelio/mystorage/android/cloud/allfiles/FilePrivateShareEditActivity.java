/*
 * Lets the user edit the member list of an existing private share. It reads the share id, subject,
 * file name and members from the launching intent and lists the members, each with a read/write
 * toggle; Save hands the edited list to FilePrivateShareEditTask on a thread pool. Whether the
 * screen is in normal or selection mode is read from the Save button's visibility. That mode
 * decides how rows draw, what Back does and whether the delete bar shows. Contacts picked in
 * ContactTabListActivity are filtered and appended by the adapter, and the title is rebuilt from
 * the member count after every change.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist.ContactTabListActivity;
import sg.com.velnelio.mystorage.android.cloud.component.task.FilePrivateShareEditTask;
import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SharePermission;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareMember;

public class FilePrivateShareEditActivity extends FragmentActivity {
    private static final String LOG_TAG = "FilePrivateShareActivity";
    /**
     * Intent extra keys the caller fills. onCreate finishes at once if SHARED_ID is missing or
     * negative or SHARED_TITLE is empty.
     */
    public static final String SHARED_FILE_PATH = "shared_file_path";
    public static final String SHARED_FILE_NAME = "shared_file_name";
    public static final String SHARED_TITLE = "shared_title";
    public static final String SHARED_ID = "shared_id";
    public static final String SHARED_MEMBER_LIST = "shared_member_list";

    private TextView mShareTitle;
    private FrameLayout mAddContactContainerView;
    private View mAddContactView;
    private View mAddContactHintView;
    private View mContentDivider;
    private ListView mListView;
    private ShareMemberAdapter mShareMemberAdapter;

    private View mBottomOperationBar;
    private View mShareSaveButton;
    /**
     * Login name read in onCreate (default empty string); addContacts rejects a contact equal to
     * it so the user cannot share with themselves.
     */
    private String MyLoginName;

    /**
     * Member list as received from the intent; the adapter copies its elements into its own list,
     * and all later edits and the save use the adapter's list.
     */
    private List<ShareMember> mShareMemberList;
    private String mSharedFileName;
    private String mSharedFilePath;
    private String mShareSubject;
    /**
     * Becomes -1 when the extra is absent, which onCreate treats as invalid.
     */
    private long mShareId;
    private ProgressDialog progressDialog;

    /**
     * Shared by the four buttons of the bottom operation bar, which only shows in selection mode.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_cancel:
                    enterNormalMode();
                    break;
                case R.id.button_delete:
                    // deleteSelectedItems shows a toast and changes nothing when no row is
                    // selected; normal mode is entered either way, which also clears every
                    // selection flag.
                    mShareMemberAdapter.deleteSelectedItems();
                    enterNormalMode();
                    int count = mShareMemberAdapter.getCount();
                    Object[] objectArray = new Object[] {mSharedFileName, count};
                    String format = null;
                    // With no members left, the container grows to its maximum height, the
                    // add-contact hint shows and the divider hides, undoing what onActivityResult
                    // does when the first members arrive. The singular title is used, e.g. (name,
                    // 0).
                    if (count <= 0) {
                        format = String.format(getResources().getString(R.string.share_content_title_s), objectArray);
                        float height = getResources().getDimension(R.dimen.view_container_height_max);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)height);
                        mAddContactContainerView.setLayoutParams(layoutParams);
                        mAddContactHintView.setVisibility(View.VISIBLE);
                        mContentDivider.setVisibility(View.GONE);
                    } else if (count < 2) {
                        format = String.format(getResources().getString(R.string.share_content_title_s), objectArray);
                    } else {
                        format = String.format(getResources().getString(R.string.share_content_title_p), objectArray);
                    }
                    mShareTitle.setText(format);
                    break;
                case R.id.button_select_all:
                    mShareMemberAdapter.selectAll();
                    break;
                case R.id.button_deselect_all:
                    mShareMemberAdapter.disselectAll();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The return keeps the rest of setup from running on a finishing activity.
        if (intent == null) {
            finish();
            return;
        }

        mSharedFileName = intent.getStringExtra(SHARED_FILE_NAME);
        mShareSubject = intent.getStringExtra(SHARED_TITLE);
        mShareMemberList = (List<ShareMember>)intent.getSerializableExtra(SHARED_MEMBER_LIST);
        mShareId = intent.getLongExtra(SHARED_ID, -1);
        mSharedFilePath = intent.getStringExtra(SHARED_FILE_PATH);

        // Checked before any layout is inflated, so an invalid launch closes without building the
        // UI.
        if (mShareId < 0 || TextUtils.isEmpty(mShareSubject)) {
            finish();
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        MyLoginName = new AES256SharedPreferences(sharedPreferences).getString("user_name", "");

        // Must come before setUI, which looks up every view in this layout.
        setContentView(R.layout.private_share_edit);

        setUI();
    }

    public  void setUI() {
        // INVISIBLE rather than GONE keeps the dropdown's space in the title bar.
        findViewById(R.id.dropdown).setVisibility(View.INVISIBLE);
        View view = findViewById(R.id.back_btn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = (TextView)findViewById(R.id.title);
        textView.setText(R.string.private_share_title);

        // The initial title uses the count received from the intent: 0 or 1 gives the singular
        // format, 2 or more the plural.
        int count = mShareMemberList.size();
        mShareTitle = (TextView)findViewById(R.id.share_title);
        Object[] objectArray = new Object[] {mSharedFileName, count};
        String format = null;
        if (count < 2) {
            format = String.format(getResources().getString(R.string.share_content_title_s), objectArray);
        } else {
            format = String.format(getResources().getString(R.string.share_content_title_p), objectArray);
        }
        mShareTitle.setText(format);

        mContentDivider = findViewById(R.id.horizontal_line);
        mAddContactContainerView = (FrameLayout)findViewById(R.id.add_contact_container);
        mAddContactView = findViewById(R.id.add_from_contact);
        mAddContactHintView = findViewById(R.id.add_context_hint);
        mAddContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FilePrivateShareEditActivity.this, ContactTabListActivity.class);
                // onActivityResult does not check this request code; any RESULT_OK with data is
                // treated as picked contacts.
                startActivityForResult(intent, 1);
            }
        });

        // setShareMemberList copies the elements, so the list and toggles edit the adapter's own
        // list.
        mShareMemberAdapter = new ShareMemberAdapter(this);
        mShareMemberAdapter.setShareMemberList(mShareMemberList);

        ListView listview = (ListView)findViewById(R.id.listview);
        listview.setAdapter(mShareMemberAdapter);

        mShareSaveButton = findViewById(R.id.share_save);
        mShareSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list is refused with a toast and no task is started.
                if (mShareMemberAdapter.getShareMemberList().size() <= 0) {
                    Toast.makeText(FilePrivateShareEditActivity.this, R.string.share_member_list_empty, Toast.LENGTH_SHORT).show();
                } else {
                    FilePrivateShareEditTask.OnPrivateShareCompleted privateShareCompletedCallback = new FilePrivateShareEditTask.OnPrivateShareCompleted() {
                        @Override
                        public void onPrivateShareCompleted(int code) {
                            Log.i(LOG_TAG, "==== File Private Share Edit ====");
                            Log.i(LOG_TAG, "result code: " + code);
                            // Only code 0 returns RESULT_OK and closes the screen; any other code
                            // is only logged and the user stays here with the edits intact.
                            if (code == 0) {
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    };

                    // The adapter's live list is passed, so permission changes made with the row
                    // toggles are part of the saved data.
                    FilePrivateShareEditTask task = new FilePrivateShareEditTask(FilePrivateShareEditActivity.this,
                        mShareId,
                        mShareSubject,
                        mShareMemberAdapter.getShareMemberList(),
                        privateShareCompletedCallback);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        mBottomOperationBar = findViewById(R.id.operation_bar);
        mBottomOperationBar.findViewById(R.id.button_cancel).setOnClickListener(mClickListener);
        mBottomOperationBar.findViewById(R.id.button_delete).setOnClickListener(mClickListener);
        mBottomOperationBar.findViewById(R.id.button_select_all).setOnClickListener(mClickListener);
        mBottomOperationBar.findViewById(R.id.button_deselect_all).setOnClickListener(mClickListener);
    }

    /**
     * true creates and shows a new indeterminate dialog the user cannot cancel; false dismisses
     * the current one, if any, and drops the reference.
     */
    private void showProgress(boolean visible) {
        if (visible) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the contact picker always leaves selection mode and clears selections,
        // even when the picker was cancelled.
        if (!isNormalMode()) {
            enterNormalMode();
        }
        if (resultCode == RESULT_OK) {
            if (data != null) {
                ArrayList<ContactTabListActivity.ContactItem> list = data.getParcelableArrayListExtra("extra_selected_contacts");
                if (list.size() > 0) {
                    // Checked before the contacts are added: the first members to arrive shrink
                    // the container to its minimum height, hide the hint and show the divider.
                    if (mShareMemberAdapter.getCount() <= 0) {
                        mAddContactHintView.setVisibility(View.GONE);
                        mContentDivider.setVisibility(View.VISIBLE);
                        float height = getResources().getDimension(R.dimen.view_container_height_min);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)height);
                        mAddContactContainerView.setLayoutParams(layoutParams);
                    }
                    mShareMemberAdapter.addContacts(list);

                    // Counted after addContacts, so rejected or duplicate contacts do not raise
                    // the title's number.
                    int count = mShareMemberAdapter.getCount();
                    Object[] objectArray = new Object[] {mSharedFileName, count};
                    String format = null;
                    if (count < 2) {
                        format = String.format(getResources().getString(R.string.share_content_title_s), objectArray);
                    } else {
                        format = String.format(getResources().getString(R.string.share_content_title_p), objectArray);
                    }
                    mShareTitle.setText(format);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode, Back leaves that mode instead of closing the screen.
        if (isNormalMode()) {
            super.onBackPressed();
        } else {
            enterNormalMode();
        }
    }

    public boolean isNormalMode() {
        // Save shows only in normal mode, since enterNormalMode and enterSelectionMode are the
        // only places that change its visibility.
        return mShareSaveButton.getVisibility() == View.VISIBLE;
    }

    public void enterNormalMode() {
        mBottomOperationBar.setVisibility(View.GONE);
        mShareSaveButton.setVisibility(View.VISIBLE);
        // disselectAll notifies the adapter, so rows redraw with toggles instead of check marks.
        mShareMemberAdapter.disselectAll();
    }

    public void enterSelectionMode() {
        // Rows do not redraw here; the long-press path calls onItemClicked right after this, and
        // that call notifies the adapter.
        mBottomOperationBar.setVisibility(View.VISIBLE);
        mShareSaveButton.setVisibility(View.GONE);
    }

    /**
     * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public ImageView mImageView;
        public TextView mTextView;
        public ToggleButton mToggleButton;
    }

    /**
     * Keeps its own copy of the members plus a list of the selected ones. Selection is also stored
     * in each member's selected flag, which getView reads; the two must be changed together.
     */
    private class ShareMemberAdapter extends BaseAdapter {
        private Context mContext;
        LayoutInflater mLayoutInflater;
        private List<ShareMember> mShareMemberList;
        private List<ShareMember> mSelectedDataList;

        public ShareMemberAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(mContext);
            mShareMemberList = new ArrayList<>();
            mSelectedDataList = new ArrayList<>();
        }

        /**
         * Clears first, so a null argument leaves the list empty; only a non-null list triggers a
         * redraw.
         */
        public void setShareMemberList(List<ShareMember> shareMemberList) {
            mShareMemberList.clear();
            if (shareMemberList != null) {
                mShareMemberList.addAll(shareMemberList);
                notifyDataSetChanged();
            }
        }

        /**
         * Rejects a member whose user name already exists, using exact string equality, and shows
         * a toast.
         */
        public void addMember(ShareMember member) {
            for(ShareMember mem : mShareMemberList) {
                if (mem.getUserName().equals(member.getUserName())) {
                    Toast.makeText(FilePrivateShareEditActivity.this, R.string.share_user_duplicate, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            mShareMemberList.add(member);
            notifyDataSetChanged();
        }

        /**
         * Appends without any duplicate check, unlike addMember and addContacts.
         */
        public void addMembers(List<ShareMember> members) {
            if (members != null) {
                mShareMemberList.addAll(members);
                notifyDataSetChanged();
            }
        }

        /**
         * Each picked contact is skipped, with a toast, when its name is empty, is neither a phone
         * number nor an email, or equals the login name. It is dropped silently when the name is
         * already listed. Survivors join as READ_WRITE, and the list redraws once after the whole
         * batch. Example: three picks, one empty, one already listed and one new, give one toast
         * and one added member.
         */
        public void addContacts(List<ContactTabListActivity.ContactItem> list) {
            if (list != null) {
                for (ContactTabListActivity.ContactItem item : list) {
                    if (TextUtils.isEmpty(item.name)) {
                        Toast.makeText(FilePrivateShareEditActivity.this, R.string.incorrect_user_name2, Toast.LENGTH_SHORT).show();
                        continue;
                    }

                    // An entry that is neither a phone number nor an email is skipped: later
                    // entries in the same batch are still looked at.
                    if (!Utils.isPhoneNumber(item.name) && !Utils.validateEmail(item.name)) {
                        Toast.makeText(FilePrivateShareEditActivity.this, R.string.incorrect_user_name2, Toast.LENGTH_SHORT).show();
                        continue;
                    } else if (item.name.equals(MyLoginName)) {
                        Toast.makeText(FilePrivateShareEditActivity.this, R.string.share_to_yourselft, Toast.LENGTH_SHORT).show();;
                        continue;
                    }

                    // Added members join the list at once, so this check also catches the same
                    // name picked twice in one batch.
                    boolean duplicated = false;
                    for (ShareMember mem : mShareMemberList) {
                        if (mem.getUserName().equals(item.name)) {
                            duplicated = true;
                            break;
                        }
                    }

                    if (!duplicated) {
                        ShareMember member = new ShareMember(item.name, SharePermission.READ_WRITE);
                        mShareMemberList.add(member);
                    }
                }

                notifyDataSetChanged();
            }
        }

        public List<ShareMember> getShareMemberList() {
            return mShareMemberList;
        }

        @Override
        public int getCount() {
            return mShareMemberList.size();
        }

        @Override
        public Object getItem(int position) {
            return mShareMemberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across deletions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_share_member, null);
                holder = new ViewHolder();
                holder.mImageView =  (ImageView)convertView.findViewById(R.id.button_checked);
                holder.mTextView = (TextView)convertView.findViewById(R.id.name);
                holder.mToggleButton = (ToggleButton)convertView.findViewById(R.id.togglebutton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Reset first because a recycled row may still carry the gray background of a selected
            // row.
            convertView.setBackgroundResource(R.drawable.list_item_bg);

            final ShareMember member = mShareMemberList.get(position);
            holder.mTextView.setText(member.getUserName());

            // The listener is replaced before setChecked runs below. The state change then updates
            // this row's member and not the member the recycled row last showed. Since the checked
            // state is taken from the same member's permission, a READ_WRITE member is left
            // unchanged.
            holder.mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharePermission permission = isChecked ? SharePermission.READ_WRITE : SharePermission.READ;
                    member.setPermission(SharePermission.asInt(permission));
                }
            });

            // In normal mode rows show the permission toggle and ignore plain clicks; a long press
            // switches to selection mode and selects the pressed row.
            if (isNormalMode()) {
                holder.mToggleButton.setVisibility(View.VISIBLE);
                holder.mImageView.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        enterSelectionMode();
                        // onItemClicked flips the selection and notifies the adapter, so every
                        // visible row redraws in selection mode.
                        onItemClicked(v, position);
                        return true;
                    }
                });
            } else {
                // In selection mode the toggle hides and a plain click flips the row's selection.
                holder.mToggleButton.setVisibility(View.GONE);
                holder.mImageView.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClicked(v, position);
                    }
                });

                // Selected rows get the checked icon and a gray background; unselected rows get
                // the normal background back.
                if (member.selected) {
                    holder.mImageView.setImageResource(R.drawable.ic_check_checked);
                    convertView.setBackgroundResource(R.color.light_gray);
                } else {
                    holder.mImageView.setImageResource(R.drawable.ic_check_unchecked);
                    convertView.setBackgroundResource(R.drawable.list_item_bg);
                }
            }

            // Only READ_WRITE shows as checked; every other permission shows unchecked, and
            // turning the toggle on or off sets READ_WRITE or READ.
            if (member.getPermission() == SharePermission.READ_WRITE) {
                holder.mToggleButton.setChecked(true);
            } else {
                holder.mToggleButton.setChecked(false);
            }

            return convertView;
        }

        /**
         * Flips the member's flag and keeps mSelectedDataList in step: added when it becomes
         * selected, removed when it is cleared.
         */
        public void onItemClicked(View v, int position) {
            ShareMember data = mShareMemberList.get(position);
            if (data == null)
                return;

            data.selected = !data.selected;
            if (data.selected) {
                mSelectedDataList.add(data);
            } else {
                mSelectedDataList.remove(data);
            }

            notifyDataSetChanged();
        }

        public void selectAll() {
            // Cleared first so members already selected are not added twice.
            mSelectedDataList.clear();
            for(ShareMember data : mShareMemberList) {
                data.selected = true;
                mSelectedDataList.add(data);
            }

            notifyDataSetChanged();
        }

        public void disselectAll() {
            // Clears both the list and every member's flag, keeping the two in step.
            mSelectedDataList.clear();
            for(ShareMember data : mShareMemberList) {
                data.selected = false;
            }

            notifyDataSetChanged();
        }

        public void deleteSelectedItems() {
            // With nothing selected this is a no-op apart from the toast, so the caller still goes
            // on to rebuild the title.
            if (mSelectedDataList.size() <= 0) {
                Toast.makeText(mContext, R.string.select_none, Toast.LENGTH_SHORT).show();
                return;
            }

            // removeAll drops every member that equals a selected one; the selected list is then
            // emptied so it cannot point at removed members.
            mShareMemberList.removeAll(mSelectedDataList);
            mSelectedDataList.clear();

            notifyDataSetChanged();
        }
    }
}
