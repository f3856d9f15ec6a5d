/*
 * Tests the My tab's own list. It has fixed rows ending in "New play list", and custom lists are
 * inserted before that last row, starting at row 4. The tests also cover the dialog that creates,
 * renames and deletes a custom list, online and offline. A list made offline sits in the table as
 * not uploaded until the tab sends it; the first test checks it is sent when the tab opens. Two
 * tests destroy the main screen before a reply arrives and check the reply is still written to
 * MyDbService. The last test checks that the photo button routes by sign-in state and that the
 * record button checks free storage first.
 */
package com.jh.mvp.my;

import static com.jh.mvp.my.MyTestSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.record.activity.LocalAudiosActivity;
import com.jh.mvp.record.activity.StoryRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The My tab: its lists from the table and the server, making, renaming and deleting a list, the photo and record buttons. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    @After
    public void reset() throws InterruptedException {
        AppTestSupport.resetApp();
    }

    @Test
    public void showsTheListsAndSendsAListMadeOffline() throws Exception {
        // The list is stored before the tab opens, with upload flag 0 and a local id, so the tab
        // finds it waiting to be sent.
        MyDbService db = new MyDbService(RuntimeEnvironment.getApplication());
        ExtPlayList offline = new ExtPlayList();
        offline.setId("MyCreate1");
        offline.setName("Bedtime");
        offline.setIsUpload(0);
        db.insertMyStoryType(offline, userId());

        ListView lists = lists(openMyTab());
        RefreshableListView pull = (RefreshableListView) lists.getParent();
        // Both conditions matter: the table has no un-uploaded list left, and the first refresh
        // has ended, so the next pull starts cleanly.
        AppTestSupport.waitFor("the list made offline on the server", () -> db.getUnUploadCustomTypes(userId()).isEmpty() && !pull.isRefreshing());
        pull(lists);
        AppTestSupport.waitFor("the lists again", () -> !pull.isRefreshing());
        // Four fixed rows come first, the custom list comes next, and "New play list" stays last.
        assertEquals(Arrays.asList("My recordings", "My favourites", "My downloads", "Recently played", "Bedtime", "New play list"),
                rows(lists, R.id.tab_my_item_name));
        String listId = db.getCustomTypes(userId()).get(0).getId();
        // After the upload, the stored id is the server's 36-character id made of lowercase hex
        // digits and dashes, no longer "MyCreate1".
        assertTrue(listId.matches("[0-9a-f-]{36}"));
        tapRow(lists, 4);
        Intent opened = nextStarted();
        assertEquals(MyStoryActivity.class.getName(), opened.getComponent().getClassName());
        // Opening a custom list passes typeId "tab_my_custom_list" and the list's id as
        // playlistId.
        assertEquals("tab_my_custom_list", opened.getStringExtra("typeId"));
        assertEquals(listId, opened.getStringExtra("playlistId"));
    }

    @Test
    public void createsRenamesAndDeletesAList() throws Exception {
        BBStoryMainActivity main = openMyTab();
        ListView lists = lists(main);
        // With no custom list yet, row 4 is "New play list", and tapping it opens the create
        // dialog.
        tapRow(lists, 4);
        Dialog create = ShadowDialog.getLatestDialog();
        // A name of only spaces is rejected with a toast, and so is a fixed row's name such as "My
        // favourites". The same dialog then accepts "Bedtime", so it stays open after a rejection.
        name(create, "  ");
        assertEquals(main.getString(R.string.create_extplaylist_name_empty), ShadowToast.getTextOfLatestToast());
        name(create, "My favourites");
        assertEquals(main.getString(R.string.create_extplaylist_exist), ShadowToast.getTextOfLatestToast());
        name(create, "Bedtime");
        // The wait also needs the table to hold no un-uploaded list, which shows the new list
        // reached the server.
        AppTestSupport.waitFor("the new list", () -> rows(lists, R.id.tab_my_item_name).contains("Bedtime")
                && new MyDbService(main).getUnUploadCustomTypes(userId()).isEmpty());

        longPressRow(lists, 4);
        // No screen was started, which shows the long-press was handled; otherwise longPressRow
        // would have fallen back to a tap and opened the list.
        assertNull(nextStarted());
        click(R.id.mystory_edit_update);
        name(ShadowDialog.getLatestDialog(), "Lullabies");
        AppTestSupport.waitFor("the new name", () -> rows(lists, R.id.tab_my_item_name).contains("Lullabies"));
        longPressRow(lists, 4);
        click(R.id.mystory_edit_delete);
        confirm();
        // Deleting the only custom list brings the tab back to its five fixed rows.
        AppTestSupport.waitFor("the list gone", () -> rows(lists, R.id.tab_my_item_name).size() == 5);
    }

    @Test
    public void listsThatArriveAfterTheScreenClosedAreStored() throws Exception {
        // The test builds the controller itself so it can destroy the screen while the pull's
        // reply is still on its way.
        ActivityController<BBStoryMainActivity> screen = Robolectric.buildActivity(BBStoryMainActivity.class);
        ListView lists = lists(openMyTab(screen));
        call(new CreateExtPlaylistAPI(APP, "Bedtime", null, null));
        pull(lists);
        screen.pause().stop().destroy();
        MyDbService db = new MyDbService(RuntimeEnvironment.getApplication());
        // Even with the screen gone, the reply to the pull must still be written to the table.
        AppTestSupport.waitFor("the new list stored", () -> db.getCustomTypes(userId()).size() == 1);
    }

    @Test
    public void aNewNameThatArrivesAfterTheScreenClosedIsStored() throws Exception {
        ActivityController<BBStoryMainActivity> screen = Robolectric.buildActivity(BBStoryMainActivity.class);
        ListView lists = lists(openMyTab(screen));
        call(new CreateExtPlaylistAPI(APP, "Bedtime", null, null));
        pull(lists);
        AppTestSupport.waitFor("the new list", () -> rows(lists, R.id.tab_my_item_name).contains("Bedtime"));
        longPressRow(lists, 4);
        click(R.id.mystory_edit_update);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.mystory_create_dialog_content)).setText("Lullabies");
        // OK is clicked without name()'s idle, so no queued main-thread work runs between the
        // click and the destroy; the new name must be stored after the screen is gone.
        rename.findViewById(R.id.mystory_create_dialog_ok).performClick();
        screen.pause().stop().destroy();
        MyDbService db = new MyDbService(RuntimeEnvironment.getApplication());
        AppTestSupport.waitFor("the new name stored", () -> db.getCustomTypes(userId()).get(0).getName().equals("Lullabies"));
    }

    @Test
    public void aListMadeOfflineIsKeptAndDeletedLocally() throws Exception {
        BBStoryMainActivity main = openMyTab();
        ListView lists = lists(main);
        AppTestSupport.offline();
        tapRow(lists, 4);
        name(ShadowDialog.getLatestDialog(), "Zoo");
        // Offline, the new list shows at row 4 at once and is stored as not uploaded.
        assertEquals("Zoo", rows(lists, R.id.tab_my_item_name).get(4));
        assertEquals("Zoo", new MyDbService(main).getUnUploadCustomTypes(userId()).get(0).getName());

        longPressRow(lists, 4);
        click(R.id.mystory_edit_update);
        name(ShadowDialog.getLatestDialog(), "Zoo trip");
        // Renaming needs the network: offline it only shows the network error toast.
        assertEquals(main.getString(R.string.errcode_network_unavailable), ShadowToast.getTextOfLatestToast());
        longPressRow(lists, 4);
        click(R.id.mystory_edit_delete);
        confirm();
        // Deleting a list that was never uploaded works offline: the delete_success toast shows
        // and the tab is back to five rows.
        assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(5, rows(lists, R.id.tab_my_item_name).size());
    }

    @Test
    public void photoAndRecordButtonOpenTheirScreens() throws Exception {
        BBStoryMainActivity main = openMyTab();
        main.findViewById(R.id.my_fragment_heandphoto).performClick();
        // Signed out, the photo button opens LoginActivity; after signing in as rose, the same
        // button opens InformationActivity.
        assertEquals(LoginActivity.class.getName(), started());
        ILoginService.getIntance().login(main, "rose");
        main.findViewById(R.id.my_fragment_heandphoto).performClick();
        assertEquals(InformationActivity.class.getName(), started());

        main.findViewById(R.id.my_fragment_record).performClick();
        click(R.id.ll_record);
        // With no storage stats registered, the record option only shows record_check and starts
        // nothing.
        assertEquals(main.getString(R.string.record_check), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // This registers 100000 blocks for external storage, 60000 of them free and available.
        // After that, the same click opens StoryRecordActivity.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 60000, 60000);
        main.findViewById(R.id.my_fragment_record).performClick();
        click(R.id.ll_record);
        assertEquals(StoryRecordActivity.class.getName(), started());
        main.findViewById(R.id.my_fragment_record).performClick();
        click(R.id.ll_upload_record);
        assertEquals(LocalAudiosActivity.class.getName(), started());
    }

    private static void name(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.mystory_create_dialog_content)).setText(name);
        dialog.findViewById(R.id.mystory_create_dialog_ok).performClick();
        // idle lets the dialog's OK handling, and any toast it posts, finish before the caller
        // asserts.
        AppTestSupport.idle();
    }
}
