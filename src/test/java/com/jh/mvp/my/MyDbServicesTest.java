/*
 * Tests the local database services behind the My tab directly, with no screens: play lists,
 * stories in custom lists, spoken recordings, downloads and recent plays. Each test writes rows
 * for the application's current user id through one service and reads them back through it or a
 * related one. The counts kept on the play lists are checked as stories are added, downloaded or
 * deleted. The list and story helpers build minimal entities with only the fields these services
 * need here.
 */
package com.jh.mvp.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.my.db.DownloadDBService;
import com.jh.mvp.my.db.DownloadDataObserver;
import com.jh.mvp.my.db.MyCustomStorysDBService;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.ExtPlayList;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.my.entity.UpdateStoryEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the "my" tables' services: which rows each query gives, in what order, what each update moves. */
@RunWith(RobolectricTestRunner.class)
public class MyDbServicesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read when the test instance is created. Every row is keyed by this id, and rows written for
     * another user must stay out of its queries.
     */
    private final String user = BBStoryApplication.getInst().getUserId_2();

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    @Test
    public void playListsComeBuiltInFirstAndLocalOnesOutliveARefresh() {
        MyDbService db = new MyDbService(context);
        // Insertion order is not read order: built-in lists (isSystem 1) come back first, then the
        // others. A row stored for another user never appears.
        db.insertMyStoryType(list("MyCreate1", "Zoo", 0, 0), user);
        db.insertMyStoryTypes(Arrays.asList(list("MySpeak_0", "Speak", 1, 1), list("MyCollect_0", "Collect", 1, 1),
                list("s1", "Bed", 0, 1)), user);
        db.insertMyStoryType(list("other", "Other", 0, 1), "someone else");
        assertEquals(Arrays.asList("MySpeak_0", "MyCollect_0", "MyCreate1", "s1"), listIds(db.getMyStoryTypes(user)));

        // Deleting uploaded lists keeps only the row with isUpload 0, the one never sent, and
        // leaves other users' rows alone.
        db.deleteUploadMyStoryTypes(user);
        assertEquals(Arrays.asList("MyCreate1"), listIds(db.getMyStoryTypes(user)));
        assertFalse(db.checkPlayListIsUpload(user, "MyCreate1"));
        // Once uploaded, the local list takes the server's id and upload flag, and the
        // three-argument call then renames it by that new id.
        db.updateMyStoryType(user, "MyCreate1", "s2", 1);
        db.updateMyStoryType(user, "s2", "Zoo trip");
        assertEquals("s2", db.getTypeIdByTypeName(user, "Zoo trip"));
        assertTrue(db.checkPlayListIsUpload(user, "s2"));
        assertEquals(Arrays.asList("other"), listIds(db.getMyStoryTypes("someone else")));
    }

    @Test
    public void customListStoriesWaitForTheServerAndMoveToItsId() {
        MyDbService lists = new MyDbService(context);
        lists.insertMyStoryType(list("MyCreate1", "Zoo", 0, 0), user);
        MyCustomStorysDBService db = new MyCustomStorysDBService(context);
        db.insertMyCustomStory(user, "MyCreate1", story("b", "Bear"), false);
        db.insertMyCustomStory(user, "MyCreate1", story("a", "Ant"), false);
        // Stories added to a list that is not yet uploaded wait as pending updates in the order
        // they were added, so the second one gets order 1.
        List<UpdateStoryEntity> pending = lists.getUpdateStoryEntities(user, "MyCreate1");
        assertEquals("b", pending.get(0).getStoryId());
        assertEquals(1.0, pending.get(1).getOrder(), 0);
        // The custom list's count follows the two stories added to it.
        assertEquals(2, lists.getCustomTypes(user).get(0).getCount());

        lists.updateMyStoryType(user, "MyCreate1", "s1", 1);
        // Moving the stories to the server id empties the pending set under that id, and the list
        // reads back a then b.
        db.updateStoryPlayListId(user, "MyCreate1", "s1");
        assertEquals(Arrays.asList("a", "b"), MyTestSteps.ids(db.queryMyCustomStorys(user, "s1")));
        assertTrue(lists.getUpdateStoryEntities(user, "s1").isEmpty());
        // Deleting one story drops the list's count to 1.
        db.deleteUploadCustomStory(user, "s1", "a");
        assertEquals(Arrays.asList("b"), MyTestSteps.ids(db.queryMyCustomStorys(user, "s1")));
        assertEquals(1, lists.getCustomTypes(user).get(0).getCount());
    }

    @Test
    public void draftsAndUploadedRecordingsStayApartUntilADraftIsPublished() {
        MyDbService lists = new MyDbService(context);
        lists.insertMyStoryType(list("MySpeak_00000000-0000-0000-0000-000000000000", "Speak", 1, 1), user);
        MySpeakStorysDBService db = new MySpeakStorysDBService(context);
        MyUploadStoryDTO draft = new MyUploadStoryDTO();
        draft.setId("ITold_1");
        draft.setToldID("ITold_1");
        draft.setName("Draft");
        // The draft's status 11 must come back unchanged through getStatus.
        draft.setToldStatus(11);
        db.insertUnUploadSpeakStory(user, draft);
        db.insertUploadedSpeakStorys(user, Arrays.asList(story("s1", "Song")));
        assertEquals(Arrays.asList("ITold_1"), MyTestSteps.ids(db.queryUnUploadSpeakStorys(user)));
        assertEquals(11, db.queryUnUploadSpeakStorys(user).get(0).getStatus());
        assertEquals(Arrays.asList("s1"), MyTestSteps.ids(db.queryUploadedSpeakStorys(user)));

        // Clearing the uploaded recordings leaves the draft, so the spoken list's count is 1.
        db.deleteUploadedSpeakStorys(user);
        assertEquals(Arrays.asList("ITold_1"), MyTestSteps.ids(db.queryMySpeakStorys(user)));
        assertEquals(1, lists.getMyStoryTypes(user).get(0).getCount());
        // Publishing moves the draft into the uploaded set under the server id s2 and keeps its
        // name.
        db.uploadStorySucess("ITold_1", "s2");
        assertTrue(db.queryUnUploadSpeakStorys(user).isEmpty());
        assertEquals("Draft", db.queryUploadedSpeakStory(user, "s2").getName());
    }

    @Test
    public void downloadsMoveToFinishedAndFollowPauseAndResume() {
        MyDbService lists = new MyDbService(context);
        lists.insertMyStoryType(list("MyDownload_00000000-0000-0000-0000-000000000000", "Download", 1, 1), user);
        DownloadDBService db = new DownloadDBService(context);
        MyDowloadStoryDTO download = new MyDowloadStoryDTO(story("s1", "Song"));
        // The running status, as the resume check below shows; the observer then counts the story
        // as downloading but not yet downloaded.
        download.setDownloadStatus(192);
        db.insertUnDownloadStory(user, download);
        DownloadDataObserver observer = DownloadDataObserver.getInst(context);
        assertTrue(observer.isDownLoad("s1") && !observer.hasDownLoaded("s1"));
        assertEquals(1, lists.getMyStoryTypes(user).get(0).getCount());

        // The progress of 512 of 2048 bytes survives a pause, which sets 193; resume sets 192
        // again.
        db.updateProgress(user, "s1", 2048, 512);
        db.pause(user, "s1");
        MyDowloadStoryDTO paused = db.queryUnDownloadStory(user, "s1");
        assertEquals(193, paused.getDownloadStatus());
        assertEquals(512, paused.getDownloadCurrentSize());
        db.resume(user, "s1");
        assertEquals(192, db.queryUnDownloadStory(user, "s1").getDownloadStatus());
        // Success moves the row from the unfinished table to the finished one, along with the
        // local path.
        db.success(user, "s1", "/sdcard/s1");
        assertNull(db.queryUnDownloadStory(user, "s1"));
        assertEquals("/sdcard/s1", db.queryDownloadedStory(user, "s1").getDownloadLocalURI());
        assertTrue(observer.hasDownLoaded("s1"));
        // Deleting the finished download clears it from the observer and drops the list's count to
        // 0.
        db.deleteDownloadedStory(user, "s1");
        assertFalse(observer.isDownLoad("s1"));
        assertEquals(0, lists.getMyStoryTypes(user).get(0).getCount());
    }

    @Test
    public void recentPlaysPutTheLatestFirstAndServerPagesAfterThem() {
        MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(context);
        db.insertMyRecentPlayStorys(user, Arrays.asList(story("a", "Ant"), story("b", "Bear")));
        // Playing b once moves it to the front. The server page inserted next appends c after the
        // local rows and leaves a where it was, which gives b, a, c.
        db.insertMyRecentPlayStory(user, story("b", "Bear"));
        db.insertMyRecentPlayStorys(user, Arrays.asList(story("c", "Cat"), story("a", "Ant")));
        assertEquals(Arrays.asList("b", "a", "c"), MyTestSteps.ids(db.queryMyRecentPlayStorys(user)));
        db.deleteMyRecentPlayStory(user, "a");
        assertEquals(Arrays.asList("b", "c"), MyTestSteps.ids(db.queryMyRecentPlayStorys(user)));
    }

    private static ExtPlayList list(String id, String name, int isSystem, int isUpload) {
        ExtPlayList list = new ExtPlayList();
        list.setId(id);
        list.setName(name);
        list.setIsSystem(isSystem);
        list.setIsUpload(isUpload);
        return list;
    }

    private static StoryExpandDTO story(String id, String name) {
        StoryExpandDTO story = new StoryExpandDTO();
        story.setId(id);
        story.setName(name);
        story.setPublishTime("/Date(1700000000000)/");
        return story;
    }

    private static List<String> listIds(List<ExtPlayList> lists) {
        List<String> ids = new ArrayList<String>();
        for (ExtPlayList list : lists) {
            ids.add(list.getId());
        }
        return ids;
    }

}
