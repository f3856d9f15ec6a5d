/*
 * Drives the player end to end through Robolectric. Each test opens the player with
 * PlayTestSupport.openPlayer, then clicks its views and advances simulated playback time with
 * advance. After each command it calls runService before reading MediaPlayerService's state, the
 * views, the notifications and the counts the server reports through serverCount. PlayController
 * is a process-wide singleton that every test reads from, so reset clears the app after each one.
 * Where the outcome depends on a request to the server, the check goes through
 * AppTestSupport.waitFor rather than a plain assert.
 */
package com.jh.mvp.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.Constants;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.receiver.AlarmClock;
import com.jh.mvp.common.view.ShareDialog;
import com.jh.mvp.common.view.wheel.WheelView;
import com.jh.mvp.more.activity.ProfileActivity;
import com.jh.mvp.play.activity.CommentActivity;
import com.jh.mvp.play.activity.SelectGiftActivity;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.MediaPlayerService.State;
import com.jh.mvp.play.player.PlayController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;

/** The player's jobs, each from where the user starts: a story tapped in the store, then the player page. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /**
     * One helper per test instance; its lastUri is compared against the story's full media file
     * URL.
     */
    private final PlayTestSupport play = new PlayTestSupport();

    @After
    public void reset() {
        // PlayController's instance and MediaPlayerService's state are static, so without this
        // reset the next test would start from this test's story, mode and timers.
        AppTestSupport.resetApp();
    }

    /**
     * Reads a TextView's current text by id; a ClassCastException follows if the id names another
     * kind of view.
     */
    private static String text(BBStoryMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void storyTappedInTheStorePlaysAndIsReported() throws Exception {
        BBStoryMainActivity main = play.openPlayer();
        StoryExpandDTO story = PlayController.getInstance().getCurrentPlayStory();
        assertEquals(story.getName(), text(main, R.id.topnav_center_area_txt));
        // The player must be handed the full file URL built by UrlHelpers, not the story's stored
        // media path.
        assertEquals(UrlHelpers.getOriginalFileUrl(story.getMediaUrl(), UrlHelpers.FileServicerType.mvp), play.lastUri);
        assertEquals(State.Playing, MediaPlayerService.getPlayState());
        play.advance(1000);
        int progress = ((SeekBar) main.findViewById(R.id.seeker)).getProgress();
        // The seek bar counts thousandths of the story: 1000 ms of a 3000 ms story gives about
        // 333, and the bounds 300 to 400 leave room for timing slack.
        assertTrue("a third of 3 s played: " + progress, progress > 300 && progress < 400);
        // Starting playback also records the story as the newest entry, index 0, of this user's
        // recent plays in the local database.
        assertEquals(story.getId(), new MyRecentPlayStorysDSBService(main)
                .queryMyRecentPlayStorys(BBStoryApplication.getInst().getUserId_2()).get(0).getId());
        // The same button toggles play and pause; runService must follow before the state is read.
        main.findViewById(R.id.ctrl_pause_play).performClick();
        play.runService();
        assertEquals(State.Paused, MediaPlayerService.getPlayState());
        // The first posted notification is taken to be the player's, and its text must have
        // switched to the paused status.
        Notification shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.media_player_paused_status), shown.extras.getString(Notification.EXTRA_TEXT));
        // Pausing ends the listening on the server: the story's PlayingCount drops to 0 and
        // StopPos records the position, 1000 ms give or take 100.
        AppTestSupport.waitFor("the end of listening", () -> PlayTestSupport.serverCount(story.getId(), "PlayingCount") == 0);
        assertEquals("stopped at 1 s", 1000, PlayTestSupport.serverCount(story.getId(), "StopPos"), 100);
    }

    @Test
    public void playerPageButtonsSteerPlayback() throws Exception {
        BBStoryMainActivity main = play.openPlayer();
        PlayController controller = PlayController.getInstance();
        List<StoryExpandDTO> list = controller.getCurrentPlayList();
        StoryExpandDTO first = controller.getCurrentPlayStory();
        // Finds the current story's index; the current story must be in the list and not be its
        // last entry, or get throws.
        int at = 0;
        while (!list.get(at).getId().equals(first.getId())) {
            at++;
        }
        StoryExpandDTO second = list.get(at + 1);
        main.findViewById(R.id.ctrl_next).performClick();
        play.runService();
        assertEquals(second.getName(), text(main, R.id.topnav_center_area_txt));
        assertEquals(State.Playing, MediaPlayerService.getPlayState());
        // the end of listening goes for the story left, not for the one begun
        AppTestSupport.waitFor("listening moved on", () -> PlayTestSupport.serverCount(first.getId(), "PlayingCount") == 0
                && PlayTestSupport.serverCount(second.getId(), "PlayingCount") == 1);
        // Previous from the second story returns to the first.
        main.findViewById(R.id.ctrl_previous).performClick();
        play.runService();
        assertEquals(first.getName(), text(main, R.id.topnav_center_area_txt));

        play.advance(1000);
        SeekBar seeker = (SeekBar) main.findViewById(R.id.seeker);
        // Seeks to 500 of 1000, that is 1500 ms of the 3 s story; the seek is issued from
        // onStopTrackingTouch, which setProgress alone does not invoke, so the listener is called
        // directly.
        seeker.setProgress(500);
        shadowOf(seeker).getOnSeekBarChangeListener().onStopTrackingTouch(seeker);
        play.runService();
        play.advance(1000);
        // 1500 ms plus another 1000 ms is 2500 of 3000, about 833, checked within 5.
        assertEquals(833, seeker.getProgress(), 5);

        // Each click cycles the mode and toasts its name: from list to repeat, then random, then
        // back to list.
        main.findViewById(R.id.play_mode).performClick();
        assertEquals(main.getString(R.string.play_mode_repeat), ShadowToast.getTextOfLatestToast());
        // In repeat mode, running past the 3 s end replays the same story instead of moving on.
        play.advance(3000);
        assertEquals(first.getName(), text(main, R.id.topnav_center_area_txt));
        assertEquals(State.Playing, MediaPlayerService.getPlayState());
        main.findViewById(R.id.play_mode).performClick();
        assertEquals(main.getString(R.string.play_mode_random), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.play_mode).performClick();
        assertEquals(main.getString(R.string.play_mode_list), ShadowToast.getTextOfLatestToast());
        // Back in list mode, the completion moves to the next story in the list.
        play.advance(3000);
        assertEquals(second.getName(), text(main, R.id.topnav_center_area_txt));
        assertEquals(State.Playing, MediaPlayerService.getPlayState());
    }

    @Test
    public void playerPageActionsReachTheServerAndOpenTheirScreens() throws Exception {
        BBStoryMainActivity main = play.openPlayer();
        StoryExpandDTO story = PlayController.getInstance().getCurrentPlayStory();
        // The server's counts are read before clicking, so the checks are relative and hold
        // whatever earlier counts the story had.
        int praised = PlayTestSupport.serverCount(story.getId(), "PraiseCount");
        int collected = PlayTestSupport.serverCount(story.getId(), "CollectCount");
        main.findViewById(R.id.ll_praise).performClick();
        main.findViewById(R.id.ll_collect).performClick();
        // The praise and collect labels rise by one at once, before the server confirms; the gift
        // label is expected to read 3, untouched by these clicks.
        assertEquals("赞(" + (praised + 1) + ")", text(main, R.id.tv_praise));
        assertEquals("收藏(" + (collected + 1) + ")", text(main, R.id.tv_collect));
        assertEquals("礼物(3)", text(main, R.id.tv_gift));
        AppTestSupport.waitFor("the server's counts", () -> PlayTestSupport.serverCount(story.getId(), "PraiseCount") == praised + 1
                && PlayTestSupport.serverCount(story.getId(), "CollectCount") == collected + 1);
        // The download label is waited on rather than asserted right after the click.
        int downloads = story.getDownloadCount();
        main.findViewById(R.id.ll_download).performClick();
        AppTestSupport.waitFor("the download", () -> text(main, R.id.tv_download).equals("下载(" + (downloads + 1) + ")"));

        // Each action opens its screen with the extra that screen needs: the author's id for
        // gifts, the story id for comments, and the author's id as user_id for the profile.
        assertEquals(story.getCreatorId(), opened(main, R.id.ll_gift, SelectGiftActivity.class).getStringExtra("storyAuthorId"));
        assertEquals(story.getId(), opened(main, R.id.ll_comment, CommentActivity.class).getStringExtra("storyId"));
        assertEquals(story.getCreatorNickName(), text(main, R.id.author));
        assertEquals(story.getCreatorId(), opened(main, R.id.author, ProfileActivity.class).getStringExtra("user_id"));
    }

    /**
     * Clicks a view and returns the next started activity, whose class must match; if nothing was
     * started the intent is null and getComponent throws.
     */
    private static Intent opened(BBStoryMainActivity main, int view, Class<?> screen) {
        main.findViewById(view).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void shareSendsTheShortLinkAndIsCounted() throws Exception {
        BBStoryMainActivity main = play.openPlayer();
        StoryExpandDTO story = PlayController.getInstance().getCurrentPlayStory();
        // Registers a plain-text ACTION_SEND handler labelled Chat, so the share dialog lists a
        // target the test can find by that label.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "org.example.chat";
        chat.activityInfo.name = "org.example.chat.Send";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        int shared = story.getShareCount();
        main.findViewById(R.id.ll_share).performClick();
        // The latest dialog is polled until it is a ShareDialog that is showing.
        AppTestSupport.waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Button target = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Chat");
        target.performClick();
        // The share intent is read from the application's shadow, not the activity's, because that
        // is where it is found started.
        Intent sent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String message = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The message must hold the story name in 《》 brackets and end with HTTP_BASE, then /s/,
        // then a code of word characters.
        assertTrue(message, message.matches(".*《" + story.getName() + "》.*" + Constants.HTTP_BASE + "/s/\\w+"));
        // The short link opens the story's page.
        String page = new String(new URL(message.substring(message.indexOf(Constants.HTTP_BASE))).openStream().readAllBytes(), "UTF-8");
        // Because the regex ends at the link, the substring from HTTP_BASE to the end is the link
        // alone, and its page must carry the story name as an h1 heading.
        assertTrue(page, page.contains("<h1>" + story.getName() + "</h1>"));
        // The share count must rise by one both on the device label and on the server.
        AppTestSupport.waitFor("the share count", () -> text(main, R.id.tv_share).equals("分享(" + (shared + 1) + ")"));
        assertEquals(shared + 1, PlayTestSupport.serverCount(story.getId(), "ShareCount"));
    }

    /**
     * Searches the view tree depth first for a Button whose text equals the label, returning the
     * first match or null when there is none.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        // The instanceof check in the loop condition ends the loop at once for plain views, which
        // have no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the timer picker, sets both wheels and confirms. Value and type are wheel indexes; the
     * tests use type 0 for a count of stories and type 1 for minutes, and value 0 with minutes
     * clears the timer.
     */
    private void chooseTimer(BBStoryMainActivity main, int value, int type) {
        main.findViewById(R.id.timer).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.value)).setCurrentItem(value);
        ((WheelView) picker.findViewById(R.id.type)).setCurrentItem(type);
        picker.findViewById(R.id.chooselables_ok).performClick();
    }

    @Test
    public void sleepTimerStopsAfterItsStoriesOrMinutes() throws Exception {
        BBStoryMainActivity main = play.openPlayer();
        chooseTimer(main, 1, 0);
        assertEquals(String.format(main.getString(R.string.play_timer_setup_count), 1), ShadowToast.getTextOfLatestToast());
        // With a one-story timer, playback is still on after 3 s, when the first 3 s story ends,
        // and has stopped after 6 s, with a toast that the timer was cleared.
        play.advance(3000);
        assertEquals(State.Playing, MediaPlayerService.getPlayState());
        play.advance(3000);
        assertEquals(State.Stopped, MediaPlayerService.getPlayState());
        assertEquals(main.getString(R.string.play_timer_clear), ShadowToast.getTextOfLatestToast());

        // Playback is resumed before the minute timer is set, so the alarm has something to pause.
        main.findViewById(R.id.ctrl_pause_play).performClick();
        play.runService();
        chooseTimer(main, 1, 1);
        assertEquals(String.format(main.getString(R.string.play_timer_setup_minute), 1), ShadowToast.getTextOfLatestToast());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // One minute is 60000 ms from now, allowed 2 s of slack.
        assertEquals(60000, alarm.triggerAtTime - System.currentTimeMillis(), 2000);
        // The alarm is fired by sending its PendingIntent directly, and playback must then pause.
        alarm.operation.send();
        play.runService();
        assertEquals(State.Paused, MediaPlayerService.getPlayState());
        // Choosing 0 minutes cancels the scheduled alarm.
        chooseTimer(main, 0, 1);
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void playListButtonOpensTheListAndThePlayerRemembersItAll() throws Exception {
        BBStoryMainActivity main = play.openPlayer();
        StoryExpandDTO story = PlayController.getInstance().getCurrentPlayStory();
        // One mode change from the default gives repeat, which must survive the restart below.
        PlayController.getInstance().changeMode();
        play.advance(1000);
        main.findViewById(R.id.topnav_right_area).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag0_story_store").isVisible());

        // Stopped at 1 s; the rebuilt controller below must pick up this story, list, mode and
        // position.
        PlayController.getInstance().stop();
        play.runService();
        Field instance = PlayController.class.getDeclaredField("sInstance"); // a new process
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a fresh controller, which must restore
        // its state from storage, not from memory.
        instance.set(null, null);
        PlayController controller = PlayController.getInstance();
        assertEquals(story.getId(), controller.getCurrentPlayStory().getId());
        assertEquals(PlayController.NEWEST_ID, controller.getPlayListId());
        assertEquals(PlayController.Mode.Repeat, controller.getPlayMode());
        controller.play();
        play.runService();
        assertEquals(State.Playing, MediaPlayerService.getPlayState());
        play.advance(1000);
        // Resumed at 1000 ms plus 1000 ms advanced gives 2000 ms, checked within 100.
        assertEquals("played on from 1 s", 2000, controller.getCurrentPlayPos(), 100);
    }

    @Test
    public void alarmClockPausesPlaybackAndResumesIt() throws Exception {
        BBStoryMainActivity main = play.openPlayer();
        // An alarm clock's alert broadcast pauses playback and its done broadcast resumes it;
        // runService follows each before the state is read.
        main.sendBroadcast(new Intent(AlarmClock.ALARM_ALERT_ACTION));
        play.runService();
        assertEquals(State.Paused, MediaPlayerService.getPlayState());
        main.sendBroadcast(new Intent(AlarmClock.ALARM_DONE_ACTION));
        play.runService();
        assertEquals(State.Playing, MediaPlayerService.getPlayState());
    }
}
