/*
 * Walks one FileReadActivity through the file actions in order, and each step relies on the state
 * the step before left. A folder is created and a file renamed. Then a file is copied into Docs,
 * moved into Archive and deleted, found by search and favourited, and finally brought back from,
 * and then removed from, the Trash view. Dialog answers go through Old.answer, and each outcome is
 * checked both by its toast string and by the names listed afterwards.
 */
package com.lannotro.storeshare.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lannotro.storeshare.Old;
import com.lannotro.storeshare.api.StoreShareClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.com.velnelio.mystorage.android.R;
import sg.com.velnelio.mystorage.android.StandIn;

/** New folder, rename, copy, move, favourite, delete, restore and delete for good; a name already taken is
 *  refused. */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    @Test
    public void actsOnFilesAndFolders() throws Exception {
        StandIn.restart();
        StoreShareClient client = Old.signIn("demo@example.com", "demo1234");
        String home = Old.homedir(client);
        client.createFolder(home, "Docs", 0);
        Old.upload(client, home, "report.txt", "quarterly figures");
        Old.upload(client, home, "notes.txt", "to do");
        FileReadActivity browser = Old.open(BrowseTest.browser("All Files", 0, home));
        Old.shows(browser, "Docs", "notes.txt", "report.txt");

        browser.onCreateFolder(null);
        Old.answer("Archive");
        Old.toast(R.string.PrivateShareInViewActivity_3);
        Old.shows(browser, "Archive", "Docs", "notes.txt", "report.txt");
        // "archive" differs from the existing Archive only in case, and it draws a different toast
        // from the first creation.
        browser.onCreateFolder(null);
        Old.answer("archive");
        Old.toast(R.string.PrivateShareInViewActivity_4);

        // Action 4 with the answer "notes" clashes with the existing notes.txt and draws its own
        // toast. With "summary" the file becomes summary.txt, so the typed name gets its .txt
        // extension back.
        Old.act(browser, "report.txt", 4);
        Old.answer("notes");
        Old.toast(R.string.FileReadActivity_36);
        Old.act(browser, "report.txt", 4);
        Old.answer("summary");
        Old.toast(R.string.FileReadActivity_35);
        Old.shows(browser, "Archive", "Docs", "notes.txt", "summary.txt");

        // Action 2 on notes.txt, then a paste inside Docs, leaves notes.txt both in Docs and at
        // home.
        Old.act(browser, "notes.txt", 2);
        BrowseTest.click(browser, "Docs");
        Old.shows(browser);
        browser.onPaste(null);
        Old.toast(R.string.PrivateShareInViewActivity_22);
        Old.shows(browser, "notes.txt");
        browser.onBack(null);
        Old.shows(browser, "Archive", "Docs", "notes.txt", "summary.txt");

        // Action 3, then onMoveToHere inside Archive, takes summary.txt out of the home listing,
        // unlike the copy above.
        Old.act(browser, "summary.txt", 3);
        BrowseTest.click(browser, "Archive");
        Old.shows(browser);
        browser.onMoveToHere(null);
        Old.toast(R.string.PrivateShareInViewActivity_24);
        Old.shows(browser, "summary.txt");
        browser.onBack(null);
        Old.shows(browser, "Archive", "Docs", "notes.txt");

        // Action 5, once confirmed, takes notes.txt out of the listing, and the Trash view below
        // lists it.
        Old.act(browser, "notes.txt", 5);
        Old.answer(null);
        Old.toast(R.string.PrivateShareInViewActivity_40);
        Old.shows(browser, "Archive", "Docs");

        // Load type 5 searches by name. The term "summ" added to the table-style bundle finds
        // summary.txt inside Archive.
        Intent search = BrowseTest.browser("Search Result", 5, home);
        search.getBundleExtra("LoadDataParamsTableStyle").putString("SearchFileName", "summ");
        FileReadActivity found = Old.open(search);
        Old.shows(found, "summary.txt");
        Old.act(found, "summary.txt", 6);
        Old.toast(R.string.PrivateShareInViewActivity_31);
        // The favourite flag is polled after the toast rather than asserted once, since it is set
        // after the toast appears.
        StandIn.waitFor(() -> Old.bean(found, "summary.txt").getFavourite() == 1);

        FileReadActivity trash = Old.open(BrowseTest.browser("Trash", 4, home));
        Old.shows(trash, "notes.txt");
        // Action 9 empties the trash, and the refreshed home view shows notes.txt again. It is
        // then deleted a second time, so that action 8 can clear it out of the trash.
        Old.act(trash, "notes.txt", 9);
        Old.toast(R.string.PrivateShareInViewActivity_35);
        Old.shows(trash);
        browser.onRefresh(null);
        Old.shows(browser, "Archive", "Docs", "notes.txt");
        Old.act(browser, "notes.txt", 5);
        Old.answer(null);
        Old.shows(browser, "Archive", "Docs");
        trash.onRefresh(null);
        Old.shows(trash, "notes.txt");
        Old.act(trash, "notes.txt", 8);
        Old.answer(null);
        Old.shows(trash);
        // With the trash emptied by action 8, the server reports "0" for the space the trash uses.
        assertEquals("0", client.getSpaceUsage().getString("space_used_trash"));
    }
}
