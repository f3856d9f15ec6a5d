/*
 * Drives the upload of recorded drafts end to end under Robolectric: each test signs in as the
 * publishing account, writes a draft's audio and cover files and its database row, triggers an
 * upload from the screen or through TransferManager, and then checks the draft table and the
 * server's story list and files. Started services are not run by Robolectric, so
 * runTransferService must be called after anything that starts TransferService. The draft helpers
 * and queries all key rows by BBStoryApplication's getUserId_2, so they only see drafts once setUp
 * has finished signing in.
 */
package com.jh.mvp.common.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/** Publishing a draft from my recordings. */
@RunWith(RobolectricTestRunner.class)
public class UploadStoryTest {

    private Context app;
    /**
     * Draft store shared by the helpers; queries go through the signed-in user's id, so rows
     * written under another id stay invisible here.
     */
    private MySpeakStorysDBService db;

    /**
     * Order matters: the server and network state are set before sign-in, and the draft store is
     * only opened once the sign-in and the follow-up thread work have ended.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
        app = RuntimeEnvironment.getApplication();
        // Only the organisation's account, "publisher", may publish (MyStoryFragment's publisher check): it signs in.
        String org = AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId");
        // Sign-in finishes asynchronously; its completion is observed through the broadcast
        // registered below.
        ILoginService.getIntance().login(app, "publisher");
        // One-element array so the anonymous receiver can set a flag that the lambda passed to
        // waitFor can read.
        final boolean[] signedIn = {false};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                signedIn[0] = true;
            }
        }, new IntentFilter("Login_save_userinfo"));
        // Both checks are needed: the broadcast alone does not prove the user id has already
        // switched to the organisation's id read from appId.xml.
        AppTestSupport.waitFor("the sign-in", () -> signedIn[0] && org.equals(BBStoryApplication.getInst().getUserId_2()));
        // Waits until AppTestSupport.noThreadIn reports nothing for StoryOperateUtils' nested
        // classes, so the move that follows sign-in cannot write drafts while a test is inserting
        // its own.
        AppTestSupport.waitFor("the anonymous data moved over",
                () -> AppTestSupport.noThreadIn(StoryOperateUtils.class.getName() + "$"));
        db = new MySpeakStorysDBService(app);
    }

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    /** A saved draft as the editor leaves it: its recording of the given size under the record folder, and a cover. */
    MyUploadStoryDTO draft(String id, int bytes) throws Exception {
        // Drafts live under com.jh.mvp/record on external storage; mkdirs is harmless when the
        // folder already exists.
        File folder = new File(Environment.getExternalStorageDirectory(), "com.jh.mvp/record");
        folder.mkdirs();
        File audio = new File(folder, id);
        File cover = new File(folder, id + ".png");
        // With a size of zero no files are written, so the row points at an audio file and a cover
        // that do not exist.
        if (bytes > 0) {
            Files.write(audio.toPath(), new byte[bytes]);
            // The cover is always 5000 bytes, which is the length
            // publishButtonUploadsTheDraftAndCreatesTheStory expects back from the server.
            Files.write(cover.toPath(), new byte[5000]);
        }
        MyUploadStoryDTO story = new MyUploadStoryDTO();
        story.setId(id);
        story.setToldID(id);
        story.setName("Story " + id);
        story.setCategoryId("a1000000-0000-4000-8000-000000000012");
        story.setCategoryName("New fairy tales");
        story.setCreatorId(BBStoryApplication.getInst().getUserId_2());
        // The nanoTime value keeps publish times distinct between drafts written in the same test.
        story.setPublishTime("/Date(" + System.nanoTime() + ")/");
        story.setSeconds(5);
        story.setMediaFileName(audio.getPath());
        story.setToldLocalAdudioUrl(audio.getPath());
        story.setToldLocalHealUrl(cover.getPath());
        // The row is stored under the current user's id, which is the same id drafts() queries
        // with.
        db.insertUnUploadSpeakStory(BBStoryApplication.getInst().getUserId_2(), story);
        return story;
    }

    /** Runs the transfer service on the intents the app started it with, then waits for its pass. */
    static void runTransferService() {
        Intent intent;
        // Drains the whole queue of started services; intents for any other service are consumed
        // and dropped.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(TransferService.class.getName())) {
                // Each matching intent gets its own service instance, created and then started
                // with flags 0 and start id 1.
                Robolectric.buildService(TransferService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    List<MyUploadStoryDTO> drafts() {
        return db.queryUnUploadSpeakStorys(BBStoryApplication.getInst().getUserId_2());
    }

    /** The stories as the server stand-in has them now. */
    static JsonArray serverStories() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(com.jh.mvp.Constants.HTTP_BASE
                + "/Jinher.AMP.MVP.SV.StorySV.svc/GetStoryList").openConnection();
        // Enabling output makes HttpURLConnection send a POST, whose body is the JSON argument
        // written next.
        c.setDoOutput(true);
        c.getOutputStream().write("{\"arg\":{\"SortBy\":4,\"Count\":0}}".getBytes("UTF-8"));
        String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
        // The reply's "Data" array holds one object per story, each with Id, Name, MediaUrl and
        // CoverUrl.
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("Data");
    }

    /** The story as the server stand-in has it now. */
    public static JsonObject serverStory(String id) throws Exception {
        for (JsonElement e : serverStories()) {
            if (id.equals(e.getAsJsonObject().get("Id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Failing with an AssertionError makes a missing story show up as a test failure that
        // names its id.
        throw new AssertionError("no story " + id + " on the server");
    }

    static byte[] serverFile(String path) throws Exception {
        // MediaUrl and CoverUrl hold paths relative to the download prefix, so the bytes come back
        // as they were stored.
        return new URL(Constants.MVP_DOWNLOAD_SERVER_PREFIX + path).openStream().readAllBytes();
    }

    /** Opens my recordings as the editor does and taps the first row's progress control. */
    static ActivityController<MyStoryActivity> tapTheFirstRowsProgress() {
        // A bare activity serves only as the caller, so MyStoryActivity is reached through its own
        // startActivity and extras.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        MyStoryActivity.startActivity(editor, "tab_my_story", "MySpeak_00000000-0000-0000-0000-000000000000",
                "My recordings", BBStoryMainActivity.ComeFromEnum.MyFragment);
        // The intent that startActivity recorded on the caller's shadow is the one the screen is
        // built with.
        ActivityController<MyStoryActivity> screen = Robolectric.buildActivity(MyStoryActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup();
        MyStoryActivity mine = screen.get();
        ListView list = ((RefreshableListView) mine.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Rows load asynchronously; a child past the headers means the first draft row is on
        // screen.
        AppTestSupport.waitFor("the draft row", () -> list.getChildCount() > list.getHeaderViewsCount());
        // Index getHeaderViewsCount is the first draft row, because the header views come first
        // among the list's children.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.progress).performClick();
        return screen;
    }

    @Test
    public void publishButtonUploadsTheDraftAndCreatesTheStory() throws Exception {
        // 10000 bytes is small enough for the upload to finish within waitFor.
        draft("ITold_1", 10000);
        tapTheFirstRowsProgress();
        runTransferService();
        AppTestSupport.waitFor("the upload", () -> drafts().isEmpty());
        AppTestSupport.waitFor("the toast", () -> "Published in New fairy tales".equals(ShadowToast.getTextOfLatestToast()));
        // Once uploaded, the draft leaves the draft table and appears among the uploaded stories,
        // carrying the id the server assigned.
        MyUploadStoryDTO published = db.queryUploadedSpeakStorys(BBStoryApplication.getInst().getUserId_2()).get(0);
        JsonObject onServer = serverStory(published.getId());
        assertEquals("Story ITold_1", onServer.get("Name").getAsString());
        // The stored media length has to match the 10000 bytes written by draft.
        assertEquals(10000, serverFile(onServer.get("MediaUrl").getAsString()).length);
        assertEquals(5000, serverFile(onServer.get("CoverUrl").getAsString()).length);
    }

    @Test
    public void uploadWaitsForWifiAndWhilePausedAndKeepsTheCoverSentBefore() throws Exception {
        MyUploadStoryDTO story = draft("ITold_1", 10000);
        ContentValues cover = new ContentValues();
        cover.put("CoverUrl", "seed/earlier.png");
        // A CoverUrl on the Story row marks the cover as already sent, so the upload should reuse
        // that path and not send a new cover.
        app.openOrCreateDatabase("BBStory.db", Context.MODE_PRIVATE, null).update("Story", cover, "StoryId=?", new String[] {"ITold_1"});
        TransferManager transfers = TransferManager.getInstance(app);
        AppTestSupport.offline();
        // While offline, resumeUpload returns false and nothing is queued.
        assertFalse(transfers.resumeUpload("ITold_1"));
        AppTestSupport.wifi();
        // Pausing before the service runs means its pass must leave this draft alone.
        transfers.pauseUpload("ITold_1");
        transfers.startTransferService(TransferManager.UPLOAD_STORY);
        runTransferService();
        Thread.sleep(500);
        // After half a second the draft is still there with status 2, the value
        // aPausedUploadShowsAsPausedNotFailed expects for a paused draft.
        assertEquals(2, drafts().get(0).getToldStatus());
        assertTrue(transfers.resumeUpload("ITold_1"));
        runTransferService();
        AppTestSupport.waitFor("the upload", () -> drafts().isEmpty());
        String id = db.queryUploadedSpeakStorys(BBStoryApplication.getInst().getUserId_2()).get(0).getId();
        // The server keeps the cover path seeded above, which shows the cover was not uploaded a
        // second time.
        assertEquals("seed/earlier.png", serverStory(id).get("CoverUrl").getAsString());
    }

    @Test
    public void cancelledDraftIsRemovedAndTheOthersGoOn() throws Exception {
        draft("ITold_1", 10000);
        // The path is kept before cancelling so the test can check afterwards that the recording
        // was deleted.
        File cancelled = new File(draft("ITold_2", 10000).getMediaFileName());
        TransferManager transfers = TransferManager.getInstance(app);
        transfers.cancelUpload("ITold_2");
        // Resuming the other draft shows that cancelling one draft leaves the rest of the queue
        // running.
        assertTrue(transfers.resumeUpload("ITold_1"));
        runTransferService();
        AppTestSupport.waitFor("the pass", () -> drafts().isEmpty());
        assertFalse(cancelled.exists());
        // Only ITold_1 becomes a story; the cancelled draft is neither uploaded nor left among the
        // drafts.
        assertEquals(1, db.queryUploadedSpeakStorys(BBStoryApplication.getInst().getUserId_2()).size());
    }

    /** A draft whose file reached the server but whose story creation failed (status 8). */
    private void draftWhoseCreationFailed() throws Exception {
        draft("ITold_1", 10000);
        ContentValues failed = new ContentValues();
        // Status 8 marks the draft as uploaded but not yet created.
        failed.put("Status", 8);
        db.updateUnUploadSpeakStory(failed, "IToldId=?", new String[] {"ITold_1"});
        ContentValues sent = new ContentValues();
        // A MediaUrl on the Story row stands for the audio already sent, so a retry only has to
        // create the story.
        sent.put("MediaUrl", "seed/earlier.mp3");
        app.openOrCreateDatabase("BBStory.db", Context.MODE_PRIVATE, null).update("Story", sent, "StoryId=?", new String[] {"ITold_1"});
    }

    @Test
    public void aStoryWhoseCreationFailedIsCreatedOnceWhenTappedAgain() throws Exception {
        draftWhoseCreationFailed();
        tapTheFirstRowsProgress();
        // Waiting for the rest client's threads to end as well as for the toast means any second
        // creation request would already be on the server before the count.
        AppTestSupport.waitFor("the creation", () -> app.getString(R.string.encourage_coin).equals(ShadowToast.getTextOfLatestToast())
                && AppTestSupport.noThreadIn(BBStoryRestClient.class.getName()));
        int created = 0;
        for (JsonElement e : serverStories()) {
            // Stories are counted by name because a duplicate would carry a new server id.
            created += "Story ITold_1".equals(e.getAsJsonObject().get("Name").getAsString()) ? 1 : 0;
        }
        // Exactly one story: the retry creates the story once and does not upload it again.
        assertEquals(1, created);
        assertTrue(drafts().isEmpty());
    }

    @Test
    public void aCreationAnsweredAfterTheScreenClosedIsKept() throws Exception {
        draftWhoseCreationFailed();
        ActivityController<MyStoryActivity> screen = tapTheFirstRowsProgress();
        AppTestSupport.idle();
        // The screen is torn down right after the tap, so the creation reply comes back with no
        // activity to show it.
        screen.pause().stop().destroy();
        AppTestSupport.waitFor("the creation", () -> drafts().isEmpty());
    }

    @Test
    public void aPausedUploadShowsAsPausedNotFailed() throws Exception {
        // 4000000 bytes keeps the upload running long enough to pause it partway through.
        draft("ITold_1", 4000000);
        TransferManager transfers = TransferManager.getInstance(app);
        assertTrue(transfers.resumeUpload("ITold_1"));
        runTransferService();
        // A current size above zero shows that bytes are moving before the pause is requested.
        AppTestSupport.waitFor("the recording under way", () -> drafts().get(0).getToldCurrentSize() > 0);
        transfers.pauseUpload("ITold_1");
        // Waits until no UploadStoryThread is running, so the status read below is the final one.
        AppTestSupport.waitFor("the upload to stop", () -> AppTestSupport.noThreadIn(UploadStoryThread.class.getName()));
        assertEquals(2, drafts().get(0).getToldStatus());
    }
}
