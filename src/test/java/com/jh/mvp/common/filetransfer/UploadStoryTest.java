package com.jh.mvp.common.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.play.PlayTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Job 3 of the recording issue: publishing a draft from my recordings. */
@RunWith(RobolectricTestRunner.class)
public class UploadStoryTest {

    private Context app;
    private MySpeakStorysDBService db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
        app = RuntimeEnvironment.getApplication();
        // Only the organisation's account may publish (MyStoryFragment's publisher check): it signs in.
        app.getSharedPreferences("jh_login", Context.MODE_PRIVATE).edit()
                .putString("login_user_id", AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId")).commit();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ILoginService.LOGIN_BROADCAST)
                .putExtra(ILoginService.LOGIN_CONTENT, ILoginService.LOGIN_USER));
        AppTestSupport.idle();
        db = new MySpeakStorysDBService(app);
    }

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    /** A saved draft as the editor leaves it: a recording of the given size and a cover. */
    MyUploadStoryDTO draft(String id, int bytes) throws Exception {
        File audio = new File(app.getFilesDir(), id + ".mp3");
        File cover = new File(app.getFilesDir(), id + ".png");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[bytes]);
        }
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[5000]);
        }
        MyUploadStoryDTO story = new MyUploadStoryDTO();
        story.setId(id);
        story.setToldID(id);
        story.setName("The brave mouse");
        story.setCategoryId("a1000000-0000-4000-8000-000000000012");
        story.setCategoryName("New fairy tales");
        story.setCreatorId(BBStoryApplication.getInst().getUserId_2());
        story.setPublishTime("/Date(" + System.currentTimeMillis() + ")/");
        story.setSeconds(5);
        story.setMediaFileName(audio.getPath());
        story.setToldLocalAdudioUrl(audio.getPath());
        story.setToldLocalHealUrl(cover.getPath());
        db.insertUnUploadSpeakStory(BBStoryApplication.getInst().getUserId_2(), story);
        return story;
    }

    /** Runs the transfer service on the intents the app started it with. */
    static void runTransferService() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(TransferService.class.getName())) {
                Robolectric.buildService(TransferService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void publishButtonUploadsTheDraftAndCreatesTheStory() throws Exception {
        draft("ITold_1", 10000);
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        MyStoryActivity.startActivity(editor, "tab_my_story", "MySpeak_00000000-0000-0000-0000-000000000000",
                "My recordings", BBStoryMainActivity.ComeFromEnum.MyFragment);
        MyStoryActivity mine = Robolectric.buildActivity(MyStoryActivity.class, shadowOf(editor).getNextStartedActivity())
                .setup().get();
        ListView list = ((RefreshableListView) mine.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        AppTestSupport.idle();
        System.out.println("count " + list.getAdapter().getCount() + " children " + list.getChildCount() + " user " + BBStoryApplication.getInst().getUserId_2() + " drafts " + db.queryUnUploadSpeakStorys(BBStoryApplication.getInst().getUserId_2()).size());
        AppTestSupport.waitFor("the draft row", () -> list.getChildCount() > list.getHeaderViewsCount());
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.progress).performClick();
        runTransferService();
        AppTestSupport.waitFor("the upload", () -> db.queryUnUploadSpeakStorys(BBStoryApplication.getInst().getUserId_2()).isEmpty());
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        MyUploadStoryDTO published = db.queryUploadedSpeakStorys(BBStoryApplication.getInst().getUserId_2()).get(0);
        System.out.println("published " + published.getId() + " " + published.getMediaUrl() + " " + published.getCoverUrl());
        JsonObject onServer = PlayTestSupport.serverStory(published.getId());
        System.out.println(onServer);
    }
}
