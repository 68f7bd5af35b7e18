package sg.com.velnelio.mystorage.android.cloud.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist.ContactTabListActivity.ContactItem;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.ShareClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareResponseType;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareMember;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareResponse;

/**
 * What the screens ask of several clients at once.
 */
public class FileService {

    private ShareClient mShareClient;

    public FileService(ShareClient shareClient) {
        mShareClient = shareClient;
    }

    /**
     * The people the account shares with, from the members of its private shares: "recent" in the order of the
     * shares last changed, "my_contacts" by name.
     */
    public Map<String, List<ContactItem>> getShareContacts() {
        List<ShareResponse<FileResponse, ShareMember>> shares = mShareClient.listShare(null,
                ShareSortField.SHARED_TIME, SortType.DESC, 0, -1, ShareResponseType.WITH_FILES_MEMBERS);
        Set<String> recent = new LinkedHashSet<String>();
        for (ShareResponse<FileResponse, ShareMember> share : shares) {
            if (share.getMemberList() != null) {
                for (ShareMember member : share.getMemberList()) {
                    recent.add(member.getUserName());
                }
            }
        }
        Map<String, List<ContactItem>> contacts = new HashMap<String, List<ContactItem>>();
        contacts.put("recent", items(recent));
        contacts.put("my_contacts", items(new TreeSet<String>(recent)));
        return contacts;
    }

    private static List<ContactItem> items(Set<String> names) {
        List<ContactItem> items = new ArrayList<ContactItem>(names.size());
        for (String name : names) {
            ContactItem item = new ContactItem();
            item.name = name;
            items.add(item);
        }
        return items;
    }
}
