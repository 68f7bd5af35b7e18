package sg.com.velnelio.mystorage.android.cloud.component.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import sg.com.velnelio.mystorage.android.StandIn;
import sg.com.velnelio.mystorage.android.cloud.CloudSession;
import sg.com.velnelio.mystorage.android.cloud.allfiles.contactlist.ContactTabListActivity.ContactItem;
import sg.com.velnelio.mystorage.android.cloud.manager.ClientManager;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.FileClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.LinkClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.client.ShareClient;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SharePermission;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareResponseType;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.ShareSortField;
import sg.com.velnelio.mystorage.android.cloud.webapi.constants.SortType;
import sg.com.velnelio.mystorage.android.cloud.webapi.exception.SNCClientException;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.FileResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.LinkResponse;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareMember;
import sg.com.velnelio.mystorage.android.cloud.webapi.model.ShareResponse;

/** J13 file actions, J18 private shares and J19 public links through the tasks the screens run. */
@RunWith(RobolectricTestRunner.class)
public class CloudFileTasksTest {

    private Activity activity;
    private FileClient files;
    private FileResponse documents;

    @Before
    public void signIn() throws Exception {
        activity = CloudSession.signIn();
        files = ClientManager.getInstance().getFileClient();
        FileResponse root = files.listRootFolders().get(0);
        documents = CloudSession.named(files.listFiles(root.getId(), null, null, -1, -1), "Documents");
    }

    @Test
    public void renameFavouriteAndDetails() throws Exception {
        FileResponse list = CloudSession.named(files.listFiles(documents.getParentFolderId(), null, null, -1, -1),
                "Shopping list.txt");
        final List<Boolean> done = new ArrayList<>();
        // "Documents" is taken in that folder: with auto-rename the file gets a free name
        new RenameFileTask(activity, list.getId(), "Documents", true, () -> done.add(true)).execute();
        new SetFavoriteTask(activity, new long[] {list.getId()}, count -> done.add(true), false).execute();
        StandIn.waitFor(() -> done.size() == 2);

        final List<FileResponse> info = new ArrayList<>();
        new GetFileInfoTask(activity, list.getId(), info::add).execute();
        StandIn.waitFor(() -> info.size() == 1);
        assertEquals("Documents (2)", info.get(0).getName());
        assertTrue(info.get(0).isFavorite());
        try {
            files.rename(list.getId(), "Documents", false);
            throw new AssertionError("a taken name was accepted");
        } catch (SNCClientException e) {
            assertEquals(100001, e.getStatusCode());
        }
    }

    @Test
    public void privateShareIsCreatedEditedListedAndDeleted() throws Exception {
        final List<Integer> results = new ArrayList<>();
        List<ShareMember> members = new ArrayList<>();
        members.add(new ShareMember("family@example.com", SharePermission.READ));
        new FilePrivateShareTask(activity, documents.getId(), "Our papers", members, results::add).execute();
        StandIn.waitFor(() -> results.size() == 1);
        assertEquals(Integer.valueOf(FilePrivateShareTask.PRIVATE_SHARE_SUCCESS), results.get(0));

        ShareClient shares = ClientManager.getInstance().getShareClient();
        ShareResponse<FileResponse, ShareMember> share = list(shares).get(0);
        members.add(new ShareMember("friend@mail.example", SharePermission.READ_WRITE));
        new FilePrivateShareEditTask(activity, share.getId(), "Family papers", members, results::add).execute();
        StandIn.waitFor(() -> results.size() == 2);

        share = list(shares).get(0);
        assertEquals("Family papers", share.getTitle());
        assertEquals("/My Cloud/Documents", share.getFile().getPath());
        assertEquals(SharePermission.READ_WRITE, share.getMemberList().get(1).getPermission());
        Map<String, List<ContactItem>> contacts = ClientManager.getInstance().getFileService().getShareContacts();
        assertEquals("family@example.com", contacts.get("recent").get(0).name);
        assertEquals(2, contacts.get("my_contacts").size());

        shares.deleteShare(new long[] {share.getId()});
        assertTrue(list(shares).isEmpty());
    }

    @Test
    public void publicLinkOpensItsFileForAnyone() throws Exception {
        final FileResponse welcome = CloudSession.named(files.listFiles(documents.getId(), null, null, -1, -1),
                "Welcome.txt");
        final List<String> keys = new ArrayList<>();
        PublicShareTask task = new PublicShareTask(activity);
        task.setSharedFileList(new long[] {welcome.getId()});
        task.setOnCompletedListener((url, key, error) -> keys.add(key));
        task.execute();
        StandIn.waitFor(() -> keys.size() == 1);
        assertNotNull(keys.get(0));

        LinkClient links = ClientManager.getInstance().getLinkClient();
        LinkResponse<FileResponse> link = links.listLinks(activity, ShareSortField.CREATED_TIME, SortType.DESC, 0, 500,
                ShareResponseType.WITH_FILES).get(0);
        assertEquals("Welcome.txt", link.getTitle());
        assertEquals(welcome.getId(), link.getFiles().get(0).getId());

        // another device, not signed in, opens the link
        final List<String> cached = new ArrayList<>();
        DownloadFilesTask download = new DownloadFilesTask(activity, Collections.singletonList(welcome),
                (type, path) -> cached.add(path));
        download.setAnonymous(true);
        download.setLinkCode(keys.get(0));
        download.execute();
        StandIn.waitFor(() -> cached.size() == 1);
        assertTrue(new String(Files.readAllBytes(new File(cached.get(0)).toPath()), StandardCharsets.UTF_8)
                .startsWith("Welcome, demo"));

        links.deleteLink(new long[] {link.getLinkId()});
        try {
            ClientManager.getInstance().getDownloadClient().anonyDownloadFile(keys.get(0), welcome.getId());
            throw new AssertionError("a deleted link still opens");
        } catch (SNCClientException e) {
            assertEquals(100001, e.getStatusCode());
        }
    }

    private List<ShareResponse<FileResponse, ShareMember>> list(ShareClient shares) {
        return shares.listShare(activity, ShareSortField.CREATED_TIME, SortType.DESC, 0, 500,
                ShareResponseType.WITH_FILES_MEMBERS);
    }
}
