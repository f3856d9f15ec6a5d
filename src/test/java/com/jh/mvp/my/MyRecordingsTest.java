/*
 * Tests the recordings list that row 0 of the My tab opens. Drafts put into the local table show
 * as soon as the screen opens. A pull adds the user's server stories after the drafts, and a
 * long-press delete removes a draft from the table or a story from the server. The other tests
 * check three things: destroying the list screen turns a draft with status 7 into status 8, a
 * draft saved right after an offline sign-in still shows, and the publisher account's click on a
 * draft's progress view sets its status to 1. Each test starts with openMyTab.
 */
package com.jh.mvp.my;

import static com.jh.mvp.my.MyTestSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryVersionsGetDTO;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.my.entity.StoryCreateDTO;
import com.jh.mvp.my.net.CreateStoryAPI;
import com.jh.mvp.my.net.GetStoryListAPI.GetStoryListResponse;
import com.jh.mvp.my.net.GetStoryListAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** My recordings: drafts from the table and the user's stories from the server, deleted from the list. */
@RunWith(RobolectricTestRunner.class)
public class MyRecordingsTest {

    /**
     * Category id shared by the server story made in the first test and by every draft that draft
     * builds.
     */
    private static final String FABLES = "a1000000-0000-4000-8000-000000000002";

    @After
    public void reset() throws InterruptedException {
        AppTestSupport.resetApp();
    }

    @Test
    public void showsDraftsAndUploadedStoriesAndDeletesThem() throws Exception {
        // openMyTab comes first because it calls freshServer and wifi, so the story created next
        // lands on the server state the test later reads back.
        BBStoryMainActivity main = openMyTab();
        StoryCreateDTO create = new StoryCreateDTO();
        create.setName("Grandma's song");
        create.setCategoryId(FABLES);
        create.setCreatorId(userId());
        create.setMediaUrl("seed/song.mp3");
        // call blocks until the reply arrives, so the story exists on the server before the list
        // screen opens.
        call(new CreateStoryAPI(create));
        MySpeakStorysDBService db = new MySpeakStorysDBService(main);
        // The draft gets id "ITold_1", the key that the table lookups further down use.
        db.insertUnUploadSpeakStory(userId(), draft("Record_1", 0));

        ListView stories = list(openList(main, 0), R.id.pull_refresh_list);
        // Before any pull, only the draft shows; the server story appears only after the refresh.
        assertEquals(Arrays.asList("Record_1"), rows(stories, R.id.title));
        pull(stories);
        // The server story arrives asynchronously, so the test waits for two rows before checking
        // the order: drafts first, then server stories.
        AppTestSupport.waitFor("the uploaded story", () -> rows(stories, R.id.title).size() == 2);
        assertEquals(Arrays.asList("Record_1", "Grandma's song"), rows(stories, R.id.title));

        // Row 0 is the draft. Deleting it removes both the row and the table entry, which the null
        // lookup by "ITold_1" confirms.
        delete(stories, 0);
        assertEquals(Arrays.asList("Grandma's song"), rows(stories, R.id.title));
        assertNull(db.queryUnUploadSpeakStory(userId(), "ITold_1"));
        // The server story is now row 0. Its removal goes through the server, hence the wait on
        // the rows.
        delete(stories, 0);
        AppTestSupport.waitFor("the story gone", () -> rows(stories, R.id.title).isEmpty());
        // Asks the server directly for this user's stories (up to 20). This proves the delete
        // reached the server and did not just drop the row.
        assertTrue(((GetStoryListResponse) call(new GetStoryListAPI(APP, StoryVersionsGetDTO.SORT_BY_SUBMITTIME, false, 20, null, null,
                Collections.singletonList(userId())))).getStoryList().isEmpty());
    }

    @Test
    public void leavingTheListTurnsStoriesBeingCreatedIntoErrors() throws Exception {
        BBStoryMainActivity main = openMyTab();
        MySpeakStorysDBService db = new MySpeakStorysDBService(main);
        db.insertUnUploadSpeakStory(userId(), draft("Night walk", 7));
        // Row 0 of the My tab is the recordings list. tapRow only records the intent, and the next
        // line builds the screen from it.
        tapRow(lists(main), 0);
        // The screen is built by hand here, not with openList, so the test keeps the controller it
        // needs to pause, stop and destroy the screen.
        ActivityController<MyStoryActivity> screen = Robolectric.buildActivity(MyStoryActivity.class, nextStarted()).setup();
        ListView stories = list(screen.get(), R.id.pull_refresh_list);
        assertEquals(Arrays.asList("Night walk"), rows(stories, R.id.title));
        screen.pause().stop().destroy();
        // After destroy, the stored draft's status has moved from the 7 it was inserted with to 8.
        assertEquals(8, db.queryUnUploadSpeakStory(userId(), "ITold_1").getStatus());
    }

    @Test
    public void showsDraftsRecordedBeforeTheSignInIsConfirmed() throws Exception {
        BBStoryMainActivity main = openMyTab();
        // With the network off, the sign-in below cannot reach the server. idle runs the
        // main-thread work it posted before the draft is stored under whatever userId() returns at
        // that moment.
        AppTestSupport.offline();
        ILoginService.getIntance().login(main, "rose");
        AppTestSupport.idle();
        new MySpeakStorysDBService(main).insertUnUploadSpeakStory(userId(), draft("Night walk", 0));
        assertEquals(Arrays.asList("Night walk"), rows(list(openList(main, 0), R.id.pull_refresh_list), R.id.title));
    }

    @Test
    public void thePublisherAccountPublishesADraft() throws Exception {
        BBStoryMainActivity main = openMyTab();
        ILoginService.getIntance().login(main, "publisher");
        String org = AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId");
        // The sign-in counts as done only once the app's user id equals the orgId entry of the
        // appId.xml asset.
        AppTestSupport.waitFor("the publisher signed in", () -> org.equals(userId()));
        MySpeakStorysDBService db = new MySpeakStorysDBService(main);
        db.insertUnUploadSpeakStory(userId(), draft("Night walk", 0));
        ListView stories = list(openList(main, 0), R.id.pull_refresh_list);
        // The click goes to the row's progress view, not the row itself. The status is read with
        // no idle or wait in between, so the change to 1 happens within the click's own handling.
        row(stories, 0).findViewById(R.id.progress).performClick();
        assertEquals(1, db.queryUnUploadSpeakStory(userId(), "ITold_1").getStatus());
    }

    /** A draft as the recorder saves it. */
    private static MyUploadStoryDTO draft(String name, int status) {
        MyUploadStoryDTO story = new MyUploadStoryDTO();
        // Every draft shares the id and told id "ITold_1", so each test inserts only one draft and
        // finds it by that key.
        story.setId("ITold_1");
        story.setToldID("ITold_1");
        story.setName(name);
        story.setCategoryId(FABLES);
        story.setCreatorId(userId());
        story.setToldStatus(status);
        // The publish time is written as "/Date(millis)/" built from the current clock.
        story.setPublishTime("/Date(" + System.currentTimeMillis() + ")/");
        return story;
    }

    /**
     * Long-press opens the row's operation dialog, then delete is clicked and the confirmation
     * answered with OK; each step idles the main thread.
     */
    private static void delete(ListView stories, int i) {
        longPressRow(stories, i);
        click(R.id.story_operate_delete);
        confirm();
    }
}
