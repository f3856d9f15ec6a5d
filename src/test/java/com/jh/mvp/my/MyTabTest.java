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
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.Mode;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.activity.InformationActivity;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.record.activity.LocalAudiosActivity;
import com.jh.mvp.record.activity.StoryRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The My tab: its lists from the table and the server, and making, renaming and deleting a list. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    @Test
    public void showsTheListsAndSendsAListMadeOffline() throws Exception {
        MyDbService db = new MyDbService(RuntimeEnvironment.getApplication());
        ExtPlayList offline = new ExtPlayList();
        offline.setId("MyCreate1");
        offline.setName("Bedtime");
        offline.setIsUpload(0);
        db.insertMyStoryType(offline, userId());

        BBStoryMainActivity main = openMyTab();
        ListView lists = lists(main);
        RefreshableListView pull = (RefreshableListView) main.findViewById(R.id.tab_my_listview);
        AppTestSupport.waitFor("the list made offline on the server", () -> db.getUnUploadCustomTypes(userId()).isEmpty() && !pull.isRefreshing());
        pull.onPullReleased(Mode.PULL_DOWN_TO_REFRESH);
        AppTestSupport.waitFor("the lists again", () -> !pull.isRefreshing());

        assertEquals(Arrays.asList("My recordings", "My favourites", "My downloads", "Recently played", "Bedtime", "New play list"),
                rows(lists, R.id.tab_my_item_name));
        assertTrue(db.getCustomTypes(userId()).get(0).getId().matches("[0-9a-f-]{36}"));
        tapRow(lists, 4);
        Intent opened = nextStarted();
        assertEquals(MyStoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("tab_my_custom_list", opened.getStringExtra("typeId"));
        assertEquals(db.getCustomTypes(userId()).get(0).getId(), opened.getStringExtra("playlistId"));
    }

    @Test
    public void createsRenamesAndDeletesAList() throws Exception {
        BBStoryMainActivity main = openMyTab();
        ListView lists = lists(main);
        tapRow(lists, 4);
        Dialog create = ShadowDialog.getLatestDialog();
        name(create, "  ");
        assertEquals(main.getString(R.string.create_extplaylist_name_empty), ShadowToast.getTextOfLatestToast());
        name(create, "My favourites");
        assertEquals(main.getString(R.string.create_extplaylist_exist), ShadowToast.getTextOfLatestToast());
        name(create, "Bedtime");
        AppTestSupport.waitFor("the new list", () -> rows(lists, R.id.tab_my_item_name).contains("Bedtime")
                && new MyDbService(main).getUnUploadCustomTypes(userId()).isEmpty());

        longPressRow(lists, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.mystory_edit_update).performClick();
        AppTestSupport.idle();
        name(ShadowDialog.getLatestDialog(), "Lullabies");
        AppTestSupport.waitFor("the new name", () -> rows(lists, R.id.tab_my_item_name).contains("Lullabies"));

        longPressRow(lists, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.mystory_edit_delete).performClick();
        AppTestSupport.idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor("the list gone", () -> rows(lists, R.id.tab_my_item_name).size() == 5);
        assertEquals("New play list", rows(lists, R.id.tab_my_item_name).get(4));
    }

    @Test
    public void photoAndRecordButtonOpenTheirScreens() throws Exception {
        BBStoryMainActivity main = openMyTab();
        main.findViewById(R.id.my_fragment_heandphoto).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        ILoginService.getIntance().login(main, "rose");
        main.findViewById(R.id.my_fragment_heandphoto).performClick();
        assertEquals(InformationActivity.class.getName(), nextStarted().getComponent().getClassName());

        main.findViewById(R.id.my_fragment_record).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_record).performClick();
        assertEquals(main.getString(R.string.record_check), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 60000, 60000);
        main.findViewById(R.id.my_fragment_record).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_record).performClick();
        assertEquals(StoryRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.my_fragment_record).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_upload_record).performClick();
        assertEquals(LocalAudiosActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static void name(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.mystory_create_dialog_content)).setText(name);
        dialog.findViewById(R.id.mystory_create_dialog_ok).performClick();
        AppTestSupport.idle();
    }
}
