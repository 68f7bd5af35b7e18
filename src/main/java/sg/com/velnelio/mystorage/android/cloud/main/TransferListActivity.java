/*
 * Shows the transfer queues as two pages of a ViewPager, downloads at index 0 and uploads at index
 * 1, and keeps two tab views marked to match. The starting page comes from the SELECTED_ITEM
 * intent extra. Tab clicks move the pager, and each page change goes through
 * ViewPagerChangeListener, which marks the tab, records mSelectedItem and tells that page's
 * fragment if it implements onSelectedListener. TransferFragmentAdapter keeps its own list of page
 * fragments, so the activity can reach the current page's fragment for selection and back-press
 * handling.
 */
package sg.com.velnelio.mystorage.android.cloud.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.allfiles.FileListActivity;

/**
 * All uploading and downloading queue files
 */
public class TransferListActivity extends FragmentActivity {

    private static final String LOG_TAG = "TransferListActivity";
    /**
     * Intent extra key whose value is a page index, ITEM_DOWNLOADING or ITEM_UPLOADING.
     */
    public static final String SELECTED_ITEM = "selected_item";
    /**
     * These constants double as pager positions and adapter indices, so they must stay 0 and 1 to
     * fit getCount.
     */
    public static final int ITEM_DOWNLOADING = 0;
    public static final int ITEM_UPLOADING = 1;
    /**
     * Index of the page shown: set from the intent, by tab clicks and by onPageSelected, and
     * applied again in onResume.
     */
    private int mSelectedItem = ITEM_DOWNLOADING;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private View mDownloadingTabView;
    private View mUploadingTabView;
    private ViewPager mViewPager;
    private View mTitleBar;

    /**
     * Callback used by TransferListActivity when the selected transfer item is changed
     */
    public interface onSelectedListener {
        /**
         * position is the index of the page that just became current.
         */
        void onSelected(int position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // A missing extra opens the downloads page.
        mSelectedItem = intent.getIntExtra(SELECTED_ITEM, ITEM_DOWNLOADING);
        setContentView(R.layout.transfer_list);

        // setUI looks up views by id, so it has to come after setContentView.
        setUI();
    }

    protected void setUI() {
        //Custom Title Bar
        mTitleBar = findViewById(R.id.title_bar);
        View backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDownloadingTabView = findViewById(R.id.downloading);
        mUploadingTabView = findViewById(R.id.uploading);
        mDownloadingTabView.setOnClickListener(mOnClickListener);
        mUploadingTabView.setOnClickListener(mOnClickListener);

        /*Main Container*/
        mViewPager = (ViewPager) findViewById(R.id.main_container);
        mFragmentPagerAdapter = new TransferFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentPagerAdapter);
        ViewPagerChangeListener pageChangeListener = new ViewPagerChangeListener();
        mViewPager.setOnPageChangeListener(pageChangeListener);
        // The pager reports no change for the page it opens on: that tab is marked and told here.
        pageChangeListener.onPageSelected(mSelectedItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the stored page again each time the activity resumes; if it is already the
        // current page, the pager reports no change.
        mViewPager.setCurrentItem(mSelectedItem);
    }

    public View getTitleBar() {
        return mTitleBar;
    }

    @Override
    public void onBackPressed() {
        // The current page's fragment handles back first. The activity's own back behaviour runs
        // only when that fragment implements IBackPressedListener and its onBack returns false.
        Fragment fragment = mFragmentPagerAdapter.getItem(mSelectedItem);
        if (fragment instanceof FileListActivity.IBackPressedListener) {
            if (!((FileListActivity.IBackPressedListener) fragment).onBack()) {
                super.onBackPressed();
            }
        }
    }

    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Marks the tab at once, then moves the pager; if the page really changes,
            // onPageSelected marks it again and notifies the fragment.
            switch (view.getId()) {
                case R.id.downloading:
                    mDownloadingTabView.setSelected(true);
                    mUploadingTabView.setSelected(false);
                    mSelectedItem = ITEM_DOWNLOADING;
                    mViewPager.setCurrentItem(mSelectedItem);
                    break;
                case R.id.uploading:
                    mDownloadingTabView.setSelected(false);
                    mUploadingTabView.setSelected(true);
                    mSelectedItem = ITEM_UPLOADING;
                    mViewPager.setCurrentItem(mSelectedItem);
                    break;
                default:
                    break;
            }
        }
    };

    public class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Both swipes and tab clicks arrive here, which keeps mSelectedItem in step with the
            // page shown.
            switch (position) {
                case ITEM_DOWNLOADING:
                    mDownloadingTabView.setSelected(true);
                    mUploadingTabView.setSelected(false);
                    break;
                case ITEM_UPLOADING:
                    mDownloadingTabView.setSelected(false);
                    mUploadingTabView.setSelected(true);
                    break;
                default:
                    break;
            }
            mSelectedItem = position;

            // Returns the adapter's cached instance, or creates one if that slot is empty.
            Fragment fragment = mFragmentPagerAdapter.getItem(position);
            if (fragment != null && fragment instanceof onSelectedListener) {
                ((onSelectedListener) fragment).onSelected(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class TransferFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Indexed by page position; a null slot means no fragment is recorded for that page.
         */
        private List<Fragment> mFragmentList = new ArrayList<Fragment>(2);


        public TransferFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching ITEM_DOWNLOADING and ITEM_UPLOADING.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = (mFragmentList.size() > position) ? mFragmentList.get(position) : null;
            if (fragment != null) {
                return fragment;
            }

            // Padding with nulls lets set() work past the list's end. For example, getItem(1) on
            // an empty list pads it to [null, null] and stores a new UploadListFragment at index
            // 1; any other position stays null.
            while (mFragmentList.size() <= position) {
                mFragmentList.add(null);
            }
            if (position == ITEM_DOWNLOADING) {
                fragment = new DownloadListFragment();
                mFragmentList.set(position, fragment);
            } else if (position == ITEM_UPLOADING) {
                fragment = new UploadListFragment();
                mFragmentList.set(position, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager may reattach a restored fragment without calling getItem, so the cache
            // records whatever instance the pager actually shows.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            while (mFragmentList.size() <= position) {
                mFragmentList.add(null);
            }
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // FragmentPagerAdapter only detaches the fragment here. Clearing the slot means the
            // next instantiateItem records the reattached instance, while a getItem call from the
            // activity before that creates a new fragment.
            mFragmentList.set(position, null);
        }

    }
}
