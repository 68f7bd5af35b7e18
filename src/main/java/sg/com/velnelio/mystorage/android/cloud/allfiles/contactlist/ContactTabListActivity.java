/*
 * Runs a contact picker. Contact pages sit in a swipeable pager, a loader fills them with data,
 * and the activity returns the chosen contacts to its caller. onCreate builds the views and the
 * fragment list, then starts loader 0. Loaded data is split by the keys "recent" and "my_contacts"
 * and passed to the matching fragment type. Each fragment reports its selection through one shared
 * listener, which keeps a per-fragment count and updates the title. The add button gathers every
 * fragment's selection into the result intent and finishes.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;

public class ContactTabListActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Map<String,List<ContactTabListActivity.ContactItem>>> {

	private static final String TAG = "ContactTabListActivity";

    /**
     * Passed to startActivityForResult for AddContactActivity and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_ADD_CONTACT = 1;
    /**
     * Key under which the returned intent carries the new contact's name as a String.
     */
    public static final String DATA_CONTACT = "data_contact";
	/**
	 * Key of the ParcelableArrayList of selected ContactItems put into the RESULT_OK intent.
	 */
	public static final String EXTRA_SELECTED_CONTACTS = "extra_selected_contacts";
    
    
	/**
	 * Index of the page shown last, so onPageSelected can tell that fragment it is now hidden.
	 */
	private int currIndex = 0;// to check which tab was select
	private TextView mRecentTabView; 
	
	private ViewPager mPager;// view to swipe the pager
	private ContactPagerAdapter mContactPagerAdapter;
	private List<AbstractContactFragment<ContactItem>> mFragments;
	/**
	 * Number of selected items per fragment instance, summed for the title. Keys are instances, so
	 * a restored fragment must replace its old key (see instantiateItem).
	 */
	private Map<Fragment, Integer> mSelectedDataCountMap;
	
	private LinearLayout layoutIndexContainer;// the lineaere layout for a to z 
	private TextView mSelectionTextView;
	private int mStartIndex = 0;
	private View mAddContactView;
	private View mProgressBar;
	/**
	 * Last non-null loader result, kept so a fragment the pager restores later can get the same
	 * lists; cleared on reset.
	 */
	private Map<String, List<ContactItem>> mLoadedData;
	
	/**
	 * One index label is made for each of these 26 letters in setIndexView.
	 */
	public static String[] ALPHABET = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };  
	

	@Override
	public Loader<Map<String, List<ContactItem>>> onCreateLoader(int id,
			Bundle args) {
		// The bar stays visible until onLoadFinished hides it. args is passed through unchanged
		// (null from onCreate).
		showProgress(true);
		return new ShareContactListLoader(this,args);
	}


	@Override
	public void onLoadFinished(Loader<Map<String, List<ContactItem>>> loader,
			Map<String, List<ContactItem>> data) {
		showProgress(false);
		// A null result leaves the fragments and mLoadedData as they were.
		if(data == null )
			return;
		mLoadedData = data;
		// A key missing from the map gives null from get, and that null is passed to the fragment.
		for(AbstractContactFragment<ContactItem> fragment : mFragments){
			if(fragment instanceof RecentContactsFragment){
				fragment.onDataLoaded(data.get("recent"));
			}else if(fragment instanceof MyContactsFragment){
				fragment.onDataLoaded(data.get("my_contacts"));
			}
		}
		
	}


	@Override
	public void onLoaderReset(Loader<Map<String, List<ContactItem>>> loader) {
		// Every fragment gets null so it stops holding the lists of the reset loader.
		mLoadedData = null;
		for(AbstractContactFragment<ContactItem> fragment : mFragments){
			fragment.onDataLoaded(null);
		}
	}




	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The layout must be set before the findViewById calls in the init methods below.
		setContentView(R.layout.contact_tab_list);
		ClientManager.init(this);
		// setUI must come first because showProgress and the selection listener use mProgressBar
		// and mSelectionTextView. InitViewPager must run before initLoader, because a loader kept
		// across recreation can deliver its data at once, and onLoadFinished walks mFragments.
		setUI();
		InitTabView();
		InitViewPager();
		setIndexView();
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	protected void setUI(){
		// initial view relate
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSelectionTextView = (TextView) findViewById(R.id.selection_text);
		// The title starts at zero selected, using the singular string.
		mSelectionTextView.setText(getResources().getString(R.string.contact_selection_title_s, 0));
		mAddContactView = findViewById(R.id.button_add);
		mProgressBar = findViewById(R.id.loading_bar);
		
		((ImageView) findViewById(R.id.add_contact)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactTabListActivity.this,AddContactActivity.class);
				startActivityForResult(intent, REQUEST_CODE_ADD_CONTACT);
			}
		});
		
		mAddContactView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selections are joined in pager order with no check for repeats, so a contact
				// picked on two pages is returned twice.
				ArrayList<ContactItem> selected = new ArrayList<ContactItem>();
				for(AbstractContactFragment<ContactItem> fragment : mFragments){
					List<ContactItem> contacList = fragment.getSelectedContacts();
					if(contacList != null){
						selected.addAll(contacList);
					}
				}
				//hand our selected contacts
				Intent i = new Intent();
			    i.putParcelableArrayListExtra(EXTRA_SELECTED_CONTACTS, selected);
			    setResult(RESULT_OK, i);
			    finish();
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An empty result with no intent is ignored before the request code is looked at.
		if(data == null)
			return;
		switch(requestCode){
			case REQUEST_CODE_ADD_CONTACT:
				String newItem = data.getStringExtra(DATA_CONTACT);
				if(TextUtils.isEmpty(newItem))
					return;
				// The new contact is added already checked, and only to recent-contacts fragments.
				ContactItem item = new ContactItem();
				item.name = newItem;
				item.isChecked = true;
				for(AbstractContactFragment<ContactItem> fragment : mFragments){
					if(fragment instanceof RecentContactsFragment){
						fragment.addContact(item);
					}
				}
		}
	}


	private void showProgress(boolean isShow){
		if(isShow)
			mProgressBar.setVisibility(View.VISIBLE);
		else
			mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * initial the recent contacts tab
	 */
	private void InitTabView() {
		mRecentTabView = (TextView) findViewById(R.id.tab_recent);
		// Starts highlighted to match page 0, where the pager opens.
		mRecentTabView.setSelected(true);
		mRecentTabView.setOnClickListener(new MyOnClickListener(0));
	}

	/**
	 * init view pager
	 */
	private void InitViewPager() {
		// The pager shows these fragments in list order. Here the list holds one recent-contacts
		// page.
		mFragments = new ArrayList<AbstractContactFragment<ContactItem>>(3);
		mFragments.add(new RecentContactsFragment());
		// The adapter copies the list; instantiateItem keeps both copies in step.
		mContactPagerAdapter = new ContactPagerAdapter(mFragments,getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.vPager);
		mPager.setAdapter(mContactPagerAdapter);
		// Keeps up to two pages on each side alive, so their views and selections survive swiping.
		mPager.setOffscreenPageLimit(2);
		mPager.setOnPageChangeListener(new MyMediaOnPageChangeListener());
		mSelectedDataCountMap = new HashMap<Fragment, Integer> (mFragments.size()+1);
		
		// Each fragment starts with a count of 0 and reports changes through the one shared
		// listener.
		for(AbstractContactFragment<ContactItem> fragment : mFragments){
			fragment.setOnItemSelectChangeListener(mOnItemSelectChangeListener);
			mSelectedDataCountMap.put(fragment, 0);
		}
		
	}

	

	/**
	 * the adapter for the Pager, based on FragmentStatePagerAdapter
	 *
	 */
	private class ContactPagerAdapter extends FragmentStatePagerAdapter {
		private List<AbstractContactFragment<ContactItem>> mFragments = new ArrayList<AbstractContactFragment<ContactItem>>(3);

		public ContactPagerAdapter(List<AbstractContactFragment<ContactItem>> aFragments ,FragmentManager fm) {
			super(fm);
			if(aFragments != null){
				mFragments.addAll(aFragments);
			}
		}

		@Override
		public Fragment getItem(int position) {
			// Gives back the ready-made instance instead of making a new one.
			return mFragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the FragmentManager can return a fragment restored from saved
			// state. That instance differs from the one held in the list.
			Object item = super.instantiateItem(container, position);
			AbstractContactFragment<ContactItem> old = mFragments.get(position);
			if(item != old){
				// A fragment restored by the pager takes the place of the instance made in InitViewPager.
				@SuppressWarnings("unchecked")
				AbstractContactFragment<ContactItem> restored = (AbstractContactFragment<ContactItem>) item;
				mFragments.set(position, restored);
				ContactTabListActivity.this.mFragments.set(position, restored);
				mSelectedDataCountMap.remove(old);
				// The restored fragment's count starts at 0, and the title stays as it was until
				// that fragment next reports a change.
				mSelectedDataCountMap.put(restored, 0);
				restored.setOnItemSelectChangeListener(mOnItemSelectChangeListener);
				// If the loader has already finished, the restored fragment gets the cached lists
				// now. Otherwise onLoadFinished reaches it through the updated list.
				if(mLoadedData != null){
					if(restored instanceof RecentContactsFragment){
						restored.onDataLoaded(mLoadedData.get("recent"));
					}else if(restored instanceof MyContactsFragment){
						restored.onDataLoaded(mLoadedData.get("my_contacts"));
					}
				}
			}
			return item;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	/**
	 * for tab click listener
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Moving the pager fires onPageSelected, which updates the tab highlight.
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * The listener for viewpage scroll
	 */
	public class MyMediaOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int index) {
			//call back function 
			AbstractContactFragment<ContactItem> contactFragment =  mFragments.get(index);
			if(contactFragment != null){
				contactFragment.onVisible(index, true);
			}
			
			//call back function 
			contactFragment =  mFragments.get(currIndex);
			if(contactFragment != null){
				contactFragment.onVisible(index, false);
			}
			
			// The recent tab is highlighted only on page 0. Page 1 clears it, and other pages
			// leave it as it is.
			switch (index) {
				case 0:
					mRecentTabView.setSelected(true);
					break;
                case 1:
                    mRecentTabView.setSelected(false);
                    break;
			}
			currIndex = index;
		}
	}


	public  View getDisselectAllView(){
		return null;
	}
	
	public  View getSelectAllView(){
		return null;
	}
	
	
	public LinearLayout getIndexContainerView(){
		return layoutIndexContainer;
	}
	/**
	 * init the index layout for A -Z
	 */
    public void setIndexView() {
		layoutIndexContainer = (LinearLayout) findViewById(R.id.index_layout);
		// Every label shares these params: MATCH_PARENT with weight 1 gives each of the 26 letters
		// an equal share of the container.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		for (int i = 0; i < ALPHABET.length; i++) {
			TextView txtvAlphabet = new TextView(this);// txtvAlphabet is each view
			txtvAlphabet.setLayoutParams(lp);
			txtvAlphabet.setText(ALPHABET[i]);
			txtvAlphabet.setTextColor(Color.parseColor("#606060"));
			txtvAlphabet.setTextSize(13);
			txtvAlphabet.setGravity(Gravity.CENTER);
			// add txtvAlphabet to Layout_Index
			layoutIndexContainer.addView(txtvAlphabet);
		}
	}
	
	
	/**
	 * T1 is the source of the change and T2 the item type. The list is that source's current
	 * selection.
	 */
	public static interface OnItemSelectChangeListener<T1,T2>{
		public void onItemSelectChange(T1 obj,List<T2> selectedList);
	}
	
	private OnItemSelectChangeListener<Fragment,ContactItem> mOnItemSelectChangeListener = new OnItemSelectChangeListener<Fragment,ContactItem>() {

		@Override
		public void onItemSelectChange(Fragment key,List<ContactItem> data) {
			// A null list keeps the previous count for that fragment, but the total is still
			// recomputed.
			if(data != null){
				mSelectedDataCountMap.put(key, data.size());
			}
			
			int total = 0;
			for(Integer selectedSize : mSelectedDataCountMap.values()){
				total += selectedSize.intValue();
			}
			// Example: counts of 2 and 1 give 3, which uses the plural string; totals of 0 and 1
			// use the singular one.
			if(total < 2)
				mSelectionTextView.setText(getResources().getString(R.string.contact_selection_title_s, total));
			else
				mSelectionTextView.setText(getResources().getString(R.string.contact_selection_title_p, total));
		}
	};
	
	
	/**
	 * A contact identified by its name; isChecked marks it as selected.
	 */
	public static class ContactItem implements Parcelable,Comparable<ContactItem> {
	
		public String name;
		boolean isChecked = false;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only the name is written, so an item rebuilt from a parcel has isChecked false.
			dest.writeString(name);
		}

		/**
		 * Used by Parcel to rebuild the items of the EXTRA_SELECTED_CONTACTS list.
		 */
		public static final Parcelable.Creator<ContactItem> CREATOR = new Parcelable.Creator<ContactItem>() {

			@Override
			public ContactItem createFromParcel(Parcel source) {
				ContactItem item = new ContactItem();
				item.name = source.readString();
				return item;
			}

			@Override
			public ContactItem[] newArray(int size) {
				return new ContactItem[size];
			}
			
		};
		
		@Override
		public int compareTo(ContactItem another) {
			// Returns 0 when another is null. Otherwise String.compareTo orders names by character
			// code, so "Zed" sorts before "amy".
			if(another == null)
				return 0;
			return this.name.compareTo(another.name);
		}
		
		
	}
}
