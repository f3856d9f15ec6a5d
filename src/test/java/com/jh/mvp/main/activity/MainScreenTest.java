/*
 * Checks the main activity's page switching, its bottom bar (the view R.id.ctrl) and what Back
 * does on each page, using live activity controllers, a seeded server and Robolectric's toast,
 * dialog and media-player shadows. Tests open the activity with open, act through click or
 * onBackPressed, and read the shown page with getFragment. playFromNewest is the shared path into
 * the player page: it plays a real story from the store's newest list, and several tests need that
 * state before they can test Back or a new intent.
 */
package com.jh.mvp.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.CategoryActivity;
import com.jh.mvp.category.fragment.StoryStoreFragment;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.more.fragment.MoreFragment;
import com.jh.mvp.my.fragment.MyFragment;
import com.jh.mvp.play.fragment.StoryPlayerFragment;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.record.fragment.SpeakStoryFragment;
import com.jinher.gold.GoldMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen: its pages, its bottom bar and Back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept between steps so tests can deliver new intents to the running activity or recreate it.
     */
    private ActivityController<BBStoryMainActivity> controller;
    private BBStoryMainActivity main;

    @Before
    public void start() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
    }

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    private void open(Intent intent) {
        // setup runs the activity through create, start and resume, so the first page is already
        // shown.
        controller = Robolectric.buildActivity(BBStoryMainActivity.class, intent).setup();
        main = controller.get();
    }

    private Intent launch() {
        return new Intent(RuntimeEnvironment.getApplication(), BBStoryMainActivity.class);
    }

    private void click(int id) {
        // performClick returns true only when the view has a click listener, so a button without
        // one fails here.
        assertTrue(main.findViewById(id).performClick());
        // Idling runs what the click posted, such as the page switch, before any assertion.
        AppTestSupport.idle();
    }

    /** The user taps the first story of the store's newest list; the player service plays it. */
    private void playFromNewest() {
        click(R.id.store_newest);
        ListView list = ((RefreshableListView) main.findViewById(R.id.list_newest)).getRefreshableView();
        // Stories load asynchronously; the adapter's count has to pass the header count plus one
        // before the first story row is tapped.
        AppTestSupport.waitFor("the newest list", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        // Every media source reports a 60000 ms duration and no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Position getHeaderViewsCount is the first story, after the list's header rows.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // One service instance receives every start intent for MediaPlayerService that the tap
        // queued, because Robolectric does not run started services by itself.
        ServiceController<MediaPlayerService> player = Robolectric.buildService(MediaPlayerService.class).create();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(MediaPlayerService.class.getName())) {
                player.withIntent(started).startCommand(0, 1);
            }
        }
        AppTestSupport.waitFor("playing", () -> MediaPlayerService.getPlayState() == MediaPlayerService.State.Playing);
    }

    @Test
    public void tabsShowTheirPages() {
        open(launch());
        assertTrue(main.getFragment() instanceof StoryStoreFragment);
        assertTrue(main.findViewById(R.id.tag0_story_store).isSelected());

        click(R.id.tag0_story_player);
        // With nothing played yet, the player tab only shows a toast and the store stays in place.
        assertEquals(main.getString(R.string.player_no_story), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getFragment() instanceof StoryStoreFragment);

        click(R.id.tag0_my_story);
        assertTrue(main.getFragment() instanceof MyFragment);
        assertTrue(main.findViewById(R.id.tag0_my_story).isSelected());

        click(R.id.tag0_more);
        assertTrue(main.getFragment() instanceof MoreFragment);
        assertTrue(main.findViewById(R.id.tag0_more).isSelected());

        click(R.id.tag0_gold_convert);
        // The gold tab starts its own activity and does not swap the page, so the bar stays
        // visible.
        assertEquals(GoldMainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ctrl).getVisibility());
    }

    @Test
    public void playerHidesTheBarAndBackReturnsToTheStore() {
        open(launch());
        playFromNewest();
        assertTrue(main.getFragment() instanceof StoryPlayerFragment);
        assertEquals(View.GONE, main.findViewById(R.id.ctrl).getVisibility());

        // Back from the player goes to the store and brings the bar back.
        main.onBackPressed();
        assertTrue(main.getFragment() instanceof StoryStoreFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ctrl).getVisibility());
    }

    @Test
    public void backOnThePlayerReopensTheCategoryItCameFrom() {
        open(launch());
        playFromNewest();
        main.onBackPressed();
        // Simulates a launch from the category screen carrying category c1; the intent is handed
        // to the running activity through newIntent.
        BBStoryMainActivity.startActivity(main, "tag0_story_player", BBStoryMainActivity.ComeFromEnum.CategoryActivity,
                "c1", "Fables", true);
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        assertTrue(main.getFragment() instanceof StoryPlayerFragment);

        main.onBackPressed();
        // Since the player was reached from a category, Back starts CategoryActivity with the
        // category id it was given.
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("c1", back.getStringExtra("categoryId"));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        open(launch());
        // The first Back only shows a confirmation toast.
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After 2000 ms the confirmation window has run out, so the next Back only shows the toast
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // The third Back comes straight after the second, within the window, and finishes the
        // activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void targetTagOpensThatPage() {
        open(launch());
        playFromNewest();
        // A new intent naming a page by its tag replaces the player, and the bar reappears.
        controller.newIntent(launch().putExtra(BBStoryMainActivity.KEY_TARGET_TAG, "tag0_speak_story"));
        assertTrue(main.getFragment() instanceof SpeakStoryFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ctrl).getVisibility());
    }

    @Test
    public void thePlayerAskedForAtLaunchWithNoStoryShowsTheStore() {
        open(launch().putExtra(BBStoryMainActivity.KEY_TARGET_TAG, "tag0_story_player"));
        // Asking for the player at launch with no story played falls back to the store, the same
        // as tapping the player tab.
        assertEquals(main.getString(R.string.player_no_story), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getFragment() instanceof StoryStoreFragment);
        assertTrue(main.findViewById(R.id.tag0_story_store).isSelected());
    }

    @Test
    public void backWhilePlayingAsksWhetherToKeepPlaying() {
        open(launch());
        playFromNewest();
        // The first Back leaves the player for the store, the second shows the exit toast, and the
        // third raises the dialog because a story is playing.
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.remind_listening_mode), shadowOf(dialog).getMessage().toString());
        ((CheckBox) shadowOf(dialog).getView()).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(main.isFinishing());
        // Confirming finishes the activity while the service keeps playing.
        assertEquals(MediaPlayerService.State.Playing, MediaPlayerService.getPlayState());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
        assertTrue(sp.getBoolean("switcher_continue_listen_story", false));

        // told not to remind: the next exit keeps playing without asking
        open(launch());
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // No new dialog was made: the latest one is still the dialog from before, so the stored
        // choice took effect.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MediaPlayerService.State.Playing, MediaPlayerService.getPlayState());
    }

    @Test
    public void pageSurvivesRecreation() {
        open(launch());
        click(R.id.tag0_more);
        // recreate makes a new activity instance, so main has to be fetched again before it is
        // checked.
        controller.recreate();
        main = controller.get();
        assertTrue(main.getFragment() instanceof MoreFragment);
        assertTrue(main.findViewById(R.id.tag0_more).isSelected());
    }
}
