/*
 * Covers what a change of signed-in user does to local data. The first test signs in through
 * ILoginService, expects the guest's draft to move to the new user and the guest's download to
 * stop counting, then sends the login broadcast with content 4 and waits for the same guest id to
 * return. The second signs out on the account screen and expects the player to be emptied and the
 * user id to change. Both poll or idle, because the switch is finished off the test's call.
 */
package com.jh.mvp.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.accountmanager.AccountManagerActivity;
import com.jh.common.login.ILoginService;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.MoreFragmentTest;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.my.db.DownloadDBService;
import com.jh.mvp.my.db.DownloadDataObserver;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.play.player.PlayController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-in changes reach the app through the sign-in service's broadcast "com.jh.login.broadcast". */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After public void reset() { AppTestSupport.resetApp(); }

    @Test public void signInTakesOverTheGuestsDraftsAndReAnonymousLoginGoesBackToTheGuest() throws Exception {
        AppTestSupport.freshServer();
        BBStoryApplication app = BBStoryApplication.getInst();
        UserDBService users = new UserDBService(app);
        MySpeakStorysDBService drafts = new MySpeakStorysDBService(app);
        // Taken before sign-in, so the end can check the app returns to this same guest.
        String guest = app.getUserId_2();
        // Waits for the guest's user row before any data is added under the guest.
        AppTestSupport.waitFor("the guest's user", () -> users.queryuserInfo(true) != null);
        MyUploadStoryDTO draft = new MyUploadStoryDTO();
        draft.setId("ITold_1");
        draft.setName("My red hen");
        drafts.insertUnUploadSpeakStory(guest, draft);
        StoryExpandDTO story = new StoryExpandDTO();
        story.setId(SyncTest.HEN);
        DownloadDBService downloads = new DownloadDBService(app);
        downloads.insertUnDownloadStory(guest, new MyDowloadStoryDTO(story));
        // Marked finished so that HEN counts as downloaded for the guest, the state that sign-in
        // must change.
        downloads.success(guest, SyncTest.HEN, "/sdcard/hen");
        assertTrue(DownloadDataObserver.getInst(app).hasDownLoaded(SyncTest.HEN));

        ILoginService.getIntance().login(app, "rose");
        String user = ILoginService.getIntance().getLoginUserId();
        // All three must hold together: the id switched, the new user's row exists, and exactly
        // one unuploaded draft sits under the new id.
        AppTestSupport.waitFor("the signed-in user, with the guest's draft", () -> user.equals(app.getUserId_2())
                && users.queryUserInfo(user) != null && drafts.queryUnUploadSpeakStorys(user).size() == 1);
        // The download belongs to the guest, so after sign-in the observer no longer reports it.
        assertFalse(DownloadDataObserver.getInst(app).hasDownLoaded(SyncTest.HEN));

        // login_content 4 must bring back the guest id captured at the start.
        send(4);
        AppTestSupport.waitFor("the guest again", () -> guest.equals(app.getUserId_2()));
    }

    @Test public void signingOutOnTheAccountScreenClearsThePlayListAndGoesBackToTheGuest() throws Exception {
        BBStoryMainActivity main = MoreFragmentTest.openMoreTab("reader");
        String reader = BBStoryApplication.getInst().getUserId_2();
        StoryExpandDTO story = new StoryExpandDTO();
        story.setId(SyncTest.HEN);
        story.setMediaUrl("seed/" + SyncTest.HEN + ".wav");
        PlayController.getInstance().play(story);
        assertNotNull(PlayController.getInstance().getCurrentPlayStory());
        // Builds the account screen from the intent that the More tab's account button started.
        AccountManagerActivity account = Robolectric.buildActivity(AccountManagerActivity.class,
                MoreFragmentTest.click(main, R.id.goto_account)).setup().get();
        account.findViewById(R.id.logout).performClick();
        // Runs the posted logout work, so finishing and the cleared player can be checked straight
        // after.
        AppTestSupport.idle();
        assertTrue(account.isFinishing());
        assertNull(PlayController.getInstance().getCurrentPlayStory());
        assertFalse(ILoginService.getIntance().isUserLogin());
        // Only a change away from the reader's id is required here.
        AppTestSupport.waitFor("the guest again", () -> !reader.equals(BBStoryApplication.getInst().getUserId_2()));
    }

    private static void send(int loginContent) {
        LocalBroadcastManager.getInstance(BBStoryApplication.getInst()).sendBroadcast(
                new Intent("com.jh.login.broadcast").putExtra("login_content", loginContent));
        // LocalBroadcastManager delivers on the main looper, so idling runs the receivers before
        // the caller goes on.
        AppTestSupport.idle();
    }
}
