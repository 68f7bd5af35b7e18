/*
 * Recent-contacts page of the picker. Display and selection come from AbstractContactFragment;
 * this class adds only a static list of 30 contacts built when the class loads. The activity sends
 * this type the "recent" loader data and any contact returned from the add screen.
 */
package sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist;

import java.util.ArrayList;
import java.util.List;

import sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist.ContactTabListActivity.ContactItem;

public class RecentContactsFragment extends AbstractContactFragment<ContactItem> {
	

	
	/**
	 * Static, so all instances share it and it outlives fragment recreation. It starts with room
	 * for 50 entries and grows like any ArrayList.
	 */
	public static List<ContactItem> mContactList = new ArrayList<ContactItem>(50) ;
	static{
		ContactItem c = new ContactItem();
		c.name = "aa123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "bb123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "cc123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "ccd23456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "dd123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "user_one@mail.example";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "user_two@corp.example";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "ee123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "ff123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "gg123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "hh123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "ii123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "jj123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "kkc23456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "ll123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "mm123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "nn123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "oo123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "pp123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "qqc23456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "rr123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "ss123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "tt123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "uu123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "vvw123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "wwc23456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "xx123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "yy123456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "zzcc23456789@gmail.com";
		mContactList.add(c);
		c = new ContactItem();
		c.name = "z123456789@gmail.com";
		mContactList.add(c);
	}
		

}
