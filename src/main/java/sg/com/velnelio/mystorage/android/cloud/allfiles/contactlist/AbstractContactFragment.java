/*
 * Shows one tab of a selectable, letter-indexed contact list inside ContactTabListActivity.
 * Contacts can arrive through onDataLoaded before the view exists; they are held and handed to a
 * new ContactAdapter when setUI runs from onCreateView. The index strip and the select-all and
 * deselect-all views belong to the activity and are shared by the tabs, so each fragment binds its
 * own listeners to them on creation and again in onVisible. This makes those views act on
 * whichever tab bound them last. Selection changes flow from the adapter back through
 * onDataChanged to the registered OnItemSelectChangeListener, together with this fragment.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist;

import static sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist.ContactTabListActivity.ALPHABET;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist.ContactTabListActivity.ContactItem;
import sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist.ContactTabListActivity.OnItemSelectChangeListener;

public abstract class AbstractContactFragment <T>extends Fragment
        implements ContactAdapter.OnDataChangedListener<ContactItem>{
    private static final String TAG = "AbstractContactFragment";
    private Activity mActivity;
    private View mRootView;
    private TextView mIndexView;
    private LinearLayout layoutIndexContainer;
    private View mSelectAllView;
    private View mDisselectAllView;
    private View mSearchView;
    private ListView mListView;
    private List<ContactItem> mContactsList = null;
    private IndexOnTouchListener mIndexOnTouchListener;
    protected ContactAdapter mContactAdapter;
    private int mIndexHeight = 0; //height of one index letter, computed on the first touch
    /**
     * Number of list headers, such as the search view; item click positions are reduced by it to
     * get adapter positions.
     */
    private int mHeaderViewCount = 0;
    private OnItemSelectChangeListener mOnItemSelectChangeListener;

    /**
     * Returns the adapter's own selected list rather than a copy, so the caller sees later
     * selection changes.
     */
    public List<ContactItem> getSelectedContacts() {
        if (mContactAdapter == null) {
            //Should not happen, when the fragment visible, mContactAdapter != null.
            return null;
        }
        return mContactAdapter.getSelectedDataList();
    }

    /**
     * Before onCreateView there is no adapter, so the list is kept in mContactsList and applied in
     * setUI; afterwards it replaces the adapter's data directly.
     */
    public void onDataLoaded(List<ContactItem> list) {

        if (mContactAdapter == null) {
            //Now the data saved, will be used when the mContactAdapater created.
            mContactsList = list;
        } else {
            mContactAdapter.setData(list);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        mRootView = inflater.inflate(R.layout.contact_selection_list, null);
        setUI(inflater);

        return mRootView;
    }

    /**
     * Re-attaches the shared index and select views to this fragment when it becomes visible.
     */
    public void onVisible(int position, boolean visible) {
        if (visible) {
            if (layoutIndexContainer != null) {
                layoutIndexContainer.setOnTouchListener(mIndexOnTouchListener);
            }

            if (mSelectAllView != null) {
                mSelectAllView.setOnClickListener(mOnClickListener);
            }

            if (mDisselectAllView != null) {
                mDisselectAllView.setOnClickListener(mOnClickListener);
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both shared select views use this listener; any view other than the select-all view
            // is treated as deselect.
            if (v == mSelectAllView) {
                mContactAdapter.selectAll();
            } else {
                mContactAdapter.disselectAll();
            }
        }
    };


    private AdapterView.OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // ListView positions count header views, so a tap on the search header gives a
            // negative value and is ignored; with one header, position 3 is adapter item 2.
            int pos = position - mHeaderViewCount;
            if (pos < 0) {
                return;
            }
            mContactAdapter.onItemClicked(view,pos);
        }
    };

    private class IndexOnTouchListener implements OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {

            if (mIndexHeight <= 0) {
                // Each index entry gets an equal band of the root view's height. For example, a
                // 1000 px root over 20 entries gives 50 px bands, so a touch at y = 120 picks
                // entry 2. While the root is unmeasured the value stays zero and is computed again
                // on the next touch.
                mIndexHeight = mRootView.getMeasuredHeight() / ALPHABET.length;
            }


            int currentPosition = (int) (event.getY() / mIndexHeight);


            Log.v(TAG, "onTouch index:" + currentPosition);
            // A touch beyond either end of the strip hides the floating letter, clears the strip
            // background and still consumes the event.
            if (currentPosition >= ALPHABET.length || currentPosition < 0) {
                layoutIndexContainer.setBackgroundResource(R.drawable.transparent);
                mIndexView.setVisibility(View.INVISIBLE);
                return true;
            }
            String currentKey = ALPHABET[currentPosition];
            // The selector gives the first adapter position whose name starts with the letter; the
            // header count is added so the jump lands on that contact and not on the search
            // header.
            if (mContactAdapter.getSelector().containsKey(currentKey)) {

                int selector = mContactAdapter.getSelector().get(currentKey);
                if (mListView.getHeaderViewsCount() > 0) {
                    mListView.setSelectionFromTop(selector+mListView.getHeaderViewsCount(), 0);
                } else {
                    mListView.setSelectionFromTop(selector, 0);
                }
                mIndexView.setVisibility(View.VISIBLE);
                mIndexView.setText(ALPHABET[currentPosition]);

            } else {
                //Show the touched letter even when no contact starts with it.
                mIndexView.setVisibility(View.VISIBLE);
                mIndexView.setText(ALPHABET[currentPosition]);
            }

            // Only ACTION_DOWN and ACTION_MOVE leave the floating letter showing; ACTION_UP and
            // any other action, such as cancel, hide it and clear the strip background.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    layoutIndexContainer.setBackgroundResource(R.drawable.swiftsync4_d);

                    break;
                case MotionEvent.ACTION_MOVE:

                    break;
                case MotionEvent.ACTION_UP:
                    layoutIndexContainer.setBackgroundResource(R.drawable.transparent);
                    mIndexView.setVisibility(View.INVISIBLE);

                default:
                    layoutIndexContainer.setBackgroundResource(R.drawable.transparent);
                    mIndexView.setVisibility(View.INVISIBLE);
                    break;
            }
            return true;
        }
    }

    @Override
    public void onDataChanged(List<ContactItem> data) {

        if (mOnItemSelectChangeListener == null) {
            return;
        }

        // The fragment passes itself so the listener can tell which tab's selection changed.
        mOnItemSelectChangeListener.onItemSelectChange(this,data);

    }

    /**
     * Works only after onCreateView, because the adapter is created in setUI.
     */
    public void addContact(ContactTabListActivity.ContactItem contact) {
        mContactAdapter.addData(contact);
    }

    public void setOnItemSelectChangeListener(OnItemSelectChangeListener lis) {
        mOnItemSelectChangeListener = lis;
    }

    /**
     * The search header is added before the adapter is set, and mHeaderViewCount is read last so
     * it includes that header. The hosting activity is cast to ContactTabListActivity to fetch the
     * shared index and select views.
     */
    public void setUI(LayoutInflater inflater) {
        mIndexView = (TextView) mRootView.findViewById(R.id.tv);

        mListView = (ListView) mRootView.findViewById(R.id.contact_list);


        mSearchView = getSearchView(inflater);
        if (mSearchView != null) {
            mListView.addHeaderView(mSearchView);
        }

        mContactAdapter = new ContactAdapter(mActivity, ALPHABET);
        mContactAdapter.setOnDataChangedListener(this);

        mListView.setAdapter(mContactAdapter);

        if (mContactsList != null) {
            mContactAdapter.setData(mContactsList);
        }

        mListView.setOnItemClickListener(mOnItemClickListener);

        mIndexOnTouchListener = new IndexOnTouchListener();
        layoutIndexContainer = ((ContactTabListActivity) mActivity).getIndexContainerView();
        mSelectAllView = ((ContactTabListActivity) mActivity).getSelectAllView();
        mDisselectAllView = ((ContactTabListActivity) mActivity).getDisselectAllView();

        setPublicViews();
        mHeaderViewCount = mListView.getHeaderViewsCount();
    }

    protected void setPublicViews() {
        if (layoutIndexContainer != null) {
            layoutIndexContainer.setOnTouchListener(mIndexOnTouchListener);
        }

        if (mSelectAllView != null) {
            mSelectAllView.setOnClickListener(mOnClickListener);
        }

        if (mDisselectAllView != null) {
            mDisselectAllView.setOnClickListener(mOnClickListener);
        }
    }


    /**
     * Subclasses may return a view to place above the contacts as a list header; null adds no
     * header.
     */
    protected View getSearchView(LayoutInflater inflater) {


        return null;

    }


}
