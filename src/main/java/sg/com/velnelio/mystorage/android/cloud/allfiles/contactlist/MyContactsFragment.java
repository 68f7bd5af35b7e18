/*
 * Contacts page with a search bar that filters the list as the user types, plus a static list of
 * 30 contacts built once when the class loads. Display and selection come from
 * AbstractContactFragment; this class adds the search view. The activity sends it the loader data
 * under "my_contacts".
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist.ContactTabListActivity.ContactItem;

public class MyContactsFragment extends AbstractContactFragment<ContactItem> {
	

	
	/**
	 * Static, so one list is shared by every instance and outlives fragment recreation; entries
	 * keep insertion order.
	 */
	public static List<ContactItem> mContactList = new ArrayList<ContactItem>(50) ;
	static{
		// A fresh ContactItem is made before each add, so the list holds separate objects, each
		// with isChecked false. Some names also appear in the recent list.
		ContactItem c = new ContactItem();
		c.name = "a123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "b123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "c123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "cc23456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "d123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "user_one@mail.example";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "user_two@corp.example";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "e123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "f123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "g123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "h123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "i123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "j123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "kc23456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "l123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "m123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "n123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "o123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "p123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "qc23456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "r123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "s123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "t123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "u123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "v123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "wc23456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "x123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "y123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "zcc23456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "z123456789@gmail.com";
		mContactList.add(c);
	}

	/**
	 * Set in getSearchView; the clear button's listener relies on it being set before any click.
	 */
	EditText mEditText;
	View mClearView;
		@Override
		protected View getSearchView(LayoutInflater inflater) {
			// Returns null with no inflater, so the base class gets no search bar.
			if(inflater == null )
				return null;
			// Inflated with no parent, so the caller must attach the returned bar itself.
			View searchBar = inflater.inflate(R.layout.contact_search_bar, null);
			
			mClearView = searchBar.findViewById(R.id.clear);
			mClearView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing the text fires the watcher, which filters with "" and hides this
					// button.
					mEditText.setText("");
				}
			});
			mEditText = (EditText) searchBar.findViewById(R.id.search_edit);
			mEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
						System.out.println("Text ["+s+"]");
						// The adapter's Filter works in the background and publishes its results
						// later, so quick typing can start several filter passes.
						Filter filter = mContactAdapter.getFilter();
						if(filter != null){
							filter.filter(s.toString());
						}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Checking the current visibility avoids setting it again on every keystroke.
					// INVISIBLE keeps the button's space, so the edit field does not shift.
					String strText = mEditText.getText().toString();
					if(!TextUtils.isEmpty(strText) && mClearView.getVisibility() != View.VISIBLE)
						mClearView.setVisibility(View.VISIBLE);
					else if(TextUtils.isEmpty(strText) && mClearView.getVisibility() != View.INVISIBLE)
						mClearView.setVisibility(View.INVISIBLE);
					
				}
			});
			return searchBar;
		}
		
		@Override
		protected void setPublicViews() {
		}
}
