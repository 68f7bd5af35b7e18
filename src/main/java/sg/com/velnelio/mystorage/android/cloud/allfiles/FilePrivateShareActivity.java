/*
 * Lets the user choose people to share one file with privately, set each person's read or
 * read-write permission, and submit the share. The launching intent supplies the file name, path
 * and id. Contacts come back from ContactTabListActivity through onActivityResult and are filtered
 * into the inner adapter's member list. The screen has two modes, told apart only by whether the
 * save button is visible. Normal mode shows a permission toggle on each row and the save button;
 * selection mode, entered by a long press on a row, shows check marks and a bottom bar with
 * cancel, delete, select all and deselect all. Saving hands the adapter's member list to
 * FilePrivateShareTask and closes with RESULT_OK when the task reports code 0.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles;

import android.content.Context;
import android.content.Intent;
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
import sg.com.velnelio.mystorage.android.cloud.component.task.FilePrivateShareTask;
import sg.com.velnelio.mystorage.android.cloud.image.load.AsyncTask;
import sg.com.velnelio.mystorage.android.cloud.util.AES256SharedPreferences;
import sg.com.velnelio.mystorage.android.cloud.util.Utils;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SharePermission;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareMember;

public class FilePrivateShareActivity extends FragmentActivity {

    private static final String LOG_TAG = "FilePrivateShareActivity";
    /**
     * Intent extra.
     */
    public static final String SHARED_FILE_NAME = "shared_file_name";
    public static final String SHARED_FILE_PATH = "shared_file_path";
    public static final String SHARED_FILE_ID = "shared_file_id";

    private String mSharedFileName;
    private String mSharedFilePath;
    /**
     * Defaults to -1 when the intent carries no id; the value is passed to the share task as is.
     */
    private long mSharedFileId;
    /**
     * Read once in onCreate; addContacts rejects any contact whose name equals it.
     */
    private String MyLoginName;
    private View mContentDivider;
    private TextView mShareTitle;
    private View mAddContactHintView;
    private View mAddContactView;
    private ListView mListView;
    /**
     * Its height switches between the max dimension (no members, hint shown) and the min dimension
     * (at least one member, divider shown).
     */
    private FrameLayout mAddContactContainerView;
    private View mShareSaveButton;
    private View mBottomOperationBar;
    private ShareMemberAdapter mShareMemberAdapter;

    /**
     * Handles the four bottom-bar buttons, which are only visible in selection mode.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_cancel:
                    enterNormalMode();
                    break;
                case R.id.button_delete:
                    mShareMemberAdapter.deleteSelectedItems();
                    enterNormalMode();
                    // The count is taken after deletion and drives the title: 3 members with 1
                    // deleted gives 2 and the plural string, 1 left gives the singular string, and
                    // 0 left also uses the singular string.
                    int itemsCount = mShareMemberAdapter.getCount();
                    Object[] args = new Object[]{mSharedFileName, itemsCount};

                    String title = "";
                    // With no members left, the layout goes back to its empty state: tall
                    // container, hint visible, divider hidden, the reverse of what
                    // onActivityResult does on the first add.
                    if (itemsCount <= 0) {
                        title = String.format(getResources().getString(R.string.share_content_title_s), args[0], args[1]);
                        float height = getResources().getDimension(R.dimen.view_container_height_max);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) height);
                        mAddContactContainerView.setLayoutParams(params);
                        mAddContactHintView.setVisibility(View.VISIBLE);
                        mContentDivider.setVisibility(View.GONE);
                    } else if (itemsCount < 2) {
                        title = String.format(getResources().getString(R.string.share_content_title_s), args[0], args[1]);
                    } else {
                        title = String.format(getResources().getString(R.string.share_content_title_p), args[0], args[1]);
                    }
                    mShareTitle.setText(title);
                    break;
                case R.id.button_select_all:
                    mShareMemberAdapter.selectAll();
                    break;
                case R.id.button_deselect_all:
                    mShareMemberAdapter.disselectAll();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read before setContentView because setUI uses mSharedFileName to build
        // the first title.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        mSharedFileName = intent.getStringExtra(SHARED_FILE_NAME);
        mSharedFilePath = intent.getStringExtra(SHARED_FILE_PATH);
        mSharedFileId = intent.getLongExtra(SHARED_FILE_ID, -1);

        if(TextUtils.isEmpty(mSharedFileName) || TextUtils.isEmpty(mSharedFilePath)) {
            finish();
        }

        // Goes through the AES256SharedPreferences wrapper over the default preferences; an empty
        // string is used when no user name is stored.
        AES256SharedPreferences prefs = new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        MyLoginName = prefs.getString("user_name", "");

        setContentView(R.layout.private_share);
        setUI();
    }

    /**
     * Builds the screen in its empty state: the title shows a member count of 0 and the divider is
     * hidden until contacts are added.
     */
    public void setUI() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.private_share_title);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.dropdown).setVisibility(View.INVISIBLE);

        mShareTitle = (TextView) findViewById(R.id.share_title);
        Object[] args = new Object[]{mSharedFileName, 0};
        String titleText = String.format(getResources().getString(R.string.share_content_title_s), args[0], args[1]);
        mShareTitle.setText(titleText);

        mContentDivider = findViewById(R.id.horizontal_line);
        mContentDivider.setVisibility(View.GONE);

        mAddContactContainerView = (FrameLayout)findViewById(R.id.add_contact_container);
        mAddContactHintView = findViewById(R.id.add_context_hint);
        mAddContactView = findViewById(R.id.add_from_contact);
        mAddContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FilePrivateShareActivity.this, ContactTabListActivity.class);
                // Request code 1; onActivityResult does not check it and treats any RESULT_OK
                // result carrying data as a contact pick.
                FilePrivateShareActivity.this.startActivityForResult(intent, 1);
            }
        });

        mShareMemberAdapter = new ShareMemberAdapter(this);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mShareMemberAdapter);

        // The visibility of this button also marks the mode for isNormalMode.
        mShareSaveButton = findViewById(R.id.share_save);
        mShareSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AES256SharedPreferences prefs = new AES256SharedPreferences(PreferenceManager.getDefaultSharedPreferences(FilePrivateShareActivity.this));
                String userName = prefs.getString("user_name", "");
                String[] items = new String[]{mSharedFileName, Utils.getEmailName(userName)};
                // The share title sent to the task is the file name alone.
                String title = items[0];

                // An empty member list stops the save with a toast, and no task is started.
                if(mShareMemberAdapter.getShareMemberList().size() <= 0) {
                    Toast.makeText(FilePrivateShareActivity.this, R.string.share_member_list_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                FilePrivateShareTask.OnPrivateShareCompleted shareCompleted = new FilePrivateShareTask.OnPrivateShareCompleted() {
                    @Override
                    public void onPrivateShareCompleted(int resultCode) {
                        Log.i(LOG_TAG, "==== File Private Share Create ====");
                        Log.i(LOG_TAG, "result code: " + resultCode);
                        // Only code 0 closes the screen with RESULT_OK; any other code is logged
                        // and the screen stays open.
                        if (resultCode == 0) {
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    }
                };
                // The adapter's own list object is passed, so the permissions set through the row
                // toggles are what gets sent.
                FilePrivateShareTask task = new FilePrivateShareTask(FilePrivateShareActivity.this, mSharedFileId,
                        title, mShareMemberAdapter.getShareMemberList(), shareCompleted);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        mBottomOperationBar = findViewById(R.id.operation_bar);
        // The buttons are looked up inside the bar view and all share mClickListener.
        View cancelButton = mBottomOperationBar.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(mClickListener);
        View deleteButton = mBottomOperationBar.findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(mClickListener);
        View selectAllButton = mBottomOperationBar.findViewById(R.id.button_select_all);
        selectAllButton.setOnClickListener(mClickListener);
        View deselectAllButton  = mBottomOperationBar.findViewById(R.id.button_deselect_all);
        deselectAllButton.setOnClickListener(mClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the contact picker always leaves selection mode first, which also clears
        // every selection.
        if(!isNormalMode()) {
            enterNormalMode();
        }
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<ContactTabListActivity.ContactItem> contacts = data.getParcelableArrayListExtra("extra_selected_contacts");
            // Nothing changes when the picker returns an empty list.
            if (contacts.size() > 0) {
                int previousCount = mShareMemberAdapter.getCount();
                mShareMemberAdapter.addContacts(contacts);
                // Runs only on the change from no members to some members. Adding 2 contacts to an
                // empty list hides the hint, shows the divider and shrinks the container; adding
                // more later skips this block.
                if(previousCount <= 0 && mShareMemberAdapter.getCount() > 0) {
                    mAddContactHintView.setVisibility(View.GONE);
                    mContentDivider.setVisibility(View.VISIBLE);
                    float height = getResources().getDimension(R.dimen.view_container_height_min);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)height);
                    mAddContactContainerView.setLayoutParams(params);
                }
                int itemCount = mShareMemberAdapter.getCount();
                Object[] args = new Object[]{mSharedFileName, itemCount};
                String title = "";
                // A count of 1 uses the singular string and 2 or more use the plural one; the
                // count is after filtering, so it can be lower than the number of contacts picked.
                if (itemCount < 2) {
                    title = String.format(getResources().getString(R.string.share_content_title_s), args[0], args[1]);
                } else {
                    title = String.format(getResources().getString(R.string.share_content_title_p), args[0], args[1]);
                }
                mShareTitle.setText(title);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back only leaves selection mode and does not close the screen.
        if(isNormalMode()) {
            super.onBackPressed();
        } else {
            enterNormalMode();
        }
    }

    /**
     * No separate flag is kept; the mode is read from the save button's visibility, so
     * enterNormalMode and enterSelectionMode must both keep that visibility in step.
     */
    public boolean isNormalMode() {
        return mShareSaveButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Visibility is set before disselectAll because its notifyDataSetChanged rebinds rows, and
     * getView reads the mode from the save button.
     */
    public void enterNormalMode() {
        mBottomOperationBar.setVisibility(View.GONE);
        mShareSaveButton.setVisibility(View.VISIBLE);
        mShareMemberAdapter.disselectAll();
    }

    /**
     * Does not refresh the list itself; the long-press handler calls onItemClicked right after,
     * and its notifyDataSetChanged rebinds rows in selection mode.
     */
    public void enterSelectionMode() {
        mBottomOperationBar.setVisibility(View.VISIBLE);
        mShareSaveButton.setVisibility(View.GONE);
    }

    /**
     * Keeps selection in two places: the selected flag on each ShareMember, which getView draws,
     * and mSelectedDataList, which deleteSelectedItems removes. onItemClicked, selectAll and
     * disselectAll update both.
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
         * Rejects a second member with the same user name, with a toast.
         */
        public void addMember(ShareMember member) {
            for(ShareMember m : mShareMemberList) {
                if(m.getUserName().equals(member.getUserName())) {
                    Toast.makeText(FilePrivateShareActivity.this, R.string.share_user_duplicate, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            mShareMemberList.add(member);
            notifyDataSetChanged();
        }

        /**
         * Appends every member without the user-name check that addMember does; a null list is
         * ignored.
         */
        public void addMembers(List<ShareMember> memberList) {
            if(memberList == null) {
                return;
            }
            mShareMemberList.addAll(memberList);
            notifyDataSetChanged();
        }

        /**
         * The rules per contact are as follows. An empty name is skipped with a toast, and the
         * user's own login name is skipped with a toast. A name already in the list is skipped
         * silently. A name that is neither a phone number nor an email is skipped with a toast.
         * New members start with READ_WRITE.
         */
        public void addContacts(List<ContactTabListActivity.ContactItem> contactList) {
            if (contactList == null) {
                return;
            }

            for (ContactTabListActivity.ContactItem item : contactList) {
                if (TextUtils.isEmpty(item.name)) {
                    Toast.makeText(FilePrivateShareActivity.this, R.string.incorrect_user_name2, Toast.LENGTH_SHORT).show();
                    continue;
                }
                // The code checks in this order: empty name, then phone-or-email format, then own
                // login name, then the silent duplicate check.
                if (!Utils.isPhoneNumber(item.name) && !Utils.validateEmail(item.name)) {
                    Toast.makeText(FilePrivateShareActivity.this, R.string.incorrect_user_name2, Toast.LENGTH_SHORT).show();
                    continue;
                }
                // cannot share to yourself
                if (item.name.equals(FilePrivateShareActivity.this.MyLoginName)) {
                    Toast.makeText(FilePrivateShareActivity.this, R.string.share_to_yourselft, Toast.LENGTH_SHORT).show();
                    continue;
                }
                // The duplicate check also covers contacts added earlier in this same loop, since
                // those are already in mShareMemberList.
                boolean isUserExisted = false;
                for(ShareMember member : mShareMemberList) {
                    if(member.getUserName().equals(item.name)) {
                        isUserExisted = true;
                        break;
                    }
                }
                if(!isUserExisted) {
                    ShareMember member = new ShareMember(item.name, SharePermission.READ_WRITE);
                    mShareMemberList.add(member);
                }
            }
            // The list is refreshed once after the loop, even if every contact was skipped.
            notifyDataSetChanged();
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
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null) {
                // Inflated once per new row; recycled rows reuse the ViewHolder stored in the tag.
                view = mLayoutInflater.inflate(R.layout.item_share_member, null);
                holder = new ViewHolder();
                holder.mImageView = (ImageView)view.findViewById(R.id.button_checked);
                holder.mTextView = (TextView) view.findViewById(R.id.name);
                holder.mToggleButton = (ToggleButton)view.findViewById(R.id.togglebutton);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Reset on every bind because a recycled row may still have the gray background of a
            // selected member.
            view.setBackgroundResource(R.drawable.list_item_bg);
            final ShareMember member = mShareMemberList.get(position);
            holder.mTextView.setText(member.getUserName());
            // The listener is replaced before setChecked below, so that call on a recycled row
            // writes to this row's member and not to the member the row last showed.
            holder.mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharePermission permission = isChecked ? SharePermission.READ_WRITE : SharePermission.READ;
                    member.setPermission(SharePermission.asInt(permission));
                }
            });

            // In normal mode a tap does nothing and a long press starts selection. In selection
            // mode a tap toggles the row, and the check icon and background follow
            // member.selected.
            if(FilePrivateShareActivity.this.isNormalMode()) {
                holder.mToggleButton.setVisibility(View.VISIBLE);
                holder.mImageView.setVisibility(View.GONE);
                view.setOnClickListener(null);
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Selection mode is entered first so that the refresh from onItemClicked
                        // draws every row with check marks, and the pressed row starts out
                        // selected.
                        FilePrivateShareActivity.this.enterSelectionMode();
                        onItemClicked(v, position);
                        // Returning true consumes the long click.
                        return true;
                    }
                });
            } else {
                holder.mToggleButton.setVisibility(View.GONE);
                holder.mImageView.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClicked(v, position);
                    }
                });
                if (member.selected) {
                    holder.mImageView.setImageResource(R.drawable.ic_check_checked);
                    view.setBackgroundResource(R.color.light_gray);
                } else {
                    holder.mImageView.setImageResource(R.drawable.ic_check_unchecked);
                    view.setBackgroundResource(R.drawable.list_item_bg);
                }
            }
            // Sets the toggle from the stored permission; new members from addContacts start as
            // READ_WRITE, so their toggle starts on.
            if(member.getPermission() == SharePermission.READ_WRITE) {
                holder.mToggleButton.setChecked(true);
            } else {
                holder.mToggleButton.setChecked(false);
            }

            return view;
        }

        /**
         * Flips the member's flag and keeps mSelectedDataList in step. A null entry is ignored.
         */
        public void onItemClicked(View view, int position) {
            ShareMember member = mShareMemberList.get(position);
            if (member == null) {
                return;
            }

            member.selected = !member.selected;

            if (member.selected) {
                mSelectedDataList.add(member);
            }else {
                // Removal matches by equals, as does removeAll in deleteSelectedItems.
                mSelectedDataList.remove(member);
            }
            notifyDataSetChanged();
        }

        public void selectAll() {
            // Cleared first so that calling selectAll twice does not add members twice.
            mSelectedDataList.clear();
            for (ShareMember item : mShareMemberList) {
                item.selected = true;
                mSelectedDataList.add(item);
            }
            notifyDataSetChanged();
        }

        public void disselectAll() {
            mSelectedDataList.clear();
            for(ShareMember member : mShareMemberList) {
                member.selected = false;
            }
            notifyDataSetChanged();
        }

        public void deleteSelectedItems() {
            // With nothing selected, only a toast is shown; the delete button's handler still
            // leaves selection mode and updates the title afterwards.
            if (mSelectedDataList.size() <= 0) {
                Toast.makeText(mContext, R.string.select_none, Toast.LENGTH_SHORT).show();
                return;
            }
            // Removes every member found in mSelectedDataList, then clears it, so the flags and
            // the list agree again.
            mShareMemberList.removeAll(mSelectedDataList);
            mSelectedDataList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row views found once at inflation, so getView does not look them up again on
     * recycled rows.
     */
    public static class ViewHolder
    {
        public ImageView mImageView;
        public TextView mTextView;
        public ToggleButton mToggleButton;
    }
}
