/*
 * Checks PlayController's rules on a three-story custom list built before each test. Each story
 * has an id ending in 1 to 3 and a seed .wav media path. The list is stored in the local database
 * under my-list and made current with setStoryPosition. Each test then drives the controller with
 * play, next, pause or stop and calls runService before reading MediaPlayerService's state, the
 * toasts or the last URI the player was given.
 */
package com.jh.mvp.play.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.my.db.MyCustomStorysDBService;
import com.jh.mvp.play.PlayTestSupport;
import com.jh.mvp.play.player.MediaPlayerService.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules playback rests on: moving on after errors, the headset, the play-count limit. */
@RunWith(RobolectricTestRunner.class)
public class PlayControllerTest {

    private final PlayTestSupport play = new PlayTestSupport();
    private PlayController controller;
    private final List<StoryExpandDTO> stories = new ArrayList<StoryExpandDTO>();

    @Before
    public void playList() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
        PlayTestSupport.media();
        for (int i = 1; i <= 3; i++) {
            StoryExpandDTO story = new StoryExpandDTO();
            // Ids and paths differ only in the final digit, so i must stay below 10.
            story.setId("b2000000-0000-4000-8000-00000000000" + i);
            story.setName("story " + i);
            story.setMediaUrl("seed/b2000000-0000-4000-8000-00000000000" + i + ".wav");
            stories.add(story);
        }
        // Stored as the user's custom list under the same key the controller is told to use next.
        new MyCustomStorysDBService(RuntimeEnvironment.getApplication())
                .insertMyCustomStorys(BBStoryApplication.getInst().getUserId_2(), "my-list", stories, true);
        controller = PlayController.getInstance();
        controller.setStoryPosition("my-list", "My list");
        // The controller's list is polled until it holds all three stories before any test runs.
        AppTestSupport.waitFor("the play list", () -> controller.getCurrentPlayList().size() == 3);
    }

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    private static String url(StoryExpandDTO story) {
        return UrlHelpers.getOriginalFileUrl(story.getMediaUrl(), UrlHelpers.FileServicerType.mvp);
    }

    @Test
    public void brokenLocalFileIsRetriedOnceThenPlaybackMovesOn() throws Exception {
        // A three-byte file is cached as the first story's local copy, and the media player shadow
        // is told to throw an IOException when it loads that file.
        File local = File.createTempFile("story", ".wav");
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        new FileDBService(RuntimeEnvironment.getApplication()).insertFileCache(
                BBStoryApplication.getInst().getUserId_2(), stories.get(0).getMediaUrl(), local.getPath());
        ShadowMediaPlayer.addException(DataSource.toDataSource(Uri.fromFile(local).toString()), new IOException("broken"));
        // Playing the first story hits the broken cache, shows the retry toast, fails again and
        // shows the error toast; playback then goes on to the second story from its remote URL.
        controller.play(stories.get(0));
        play.runService();
        assertEquals(url(stories.get(1)), play.lastUri);
        assertEquals(State.Playing, MediaPlayerService.getPlayState());
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.media_player_error_retry)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.media_player_error),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpluggingTheHeadsetPausesPlayback() {
        controller.play(stories.get(0));
        play.runService();
        // A state of 1 is a plug-in and leaves playback alone; a state of 0 is an unplug and
        // pauses it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        play.runService();
        assertEquals(State.Playing, MediaPlayerService.getPlayState());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        play.runService();
        assertEquals(State.Paused, MediaPlayerService.getPlayState());
    }

    @Test
    public void usedUpPlayCountPausesInsteadOfSkipping() {
        controller.play(stories.get(0));
        play.runService();
        // Setting a count of 2 while a story already plays leaves 1 for the stories to come, as
        // the control value shows.
        controller.setPlayCount(2);
        assertEquals(1, controller.getPlayControlValue(PlayController.PLAY_CTRL_TYPE.PLAY_COUNT));
        // next returns the list's own object for the second story, not a copy.
        assertSame(controller.getCurrentPlayList().get(1), controller.next());
        play.runService();
        // With the count used up, next returns the same second story again, pauses instead of
        // moving on, and resets the control type to PLAY_NULL.
        assertEquals(stories.get(1).getId(), controller.next().getId());
        play.runService();
        assertEquals(State.Paused, MediaPlayerService.getPlayState());
        assertEquals(PlayController.PLAY_CTRL_TYPE.PLAY_NULL, controller.getPlayControlType());
    }

    @Test
    public void listenersHearEveryStateAlsoWhenNoListeningIsBeingReported() {
        final List<State> states = new ArrayList<State>();
        // Only state changes are recorded; the other callbacks are left empty.
        controller.addPlayStateListener(new PlayController.OnPlayStateListener() {
            public void onPlayStateChanged(State state) {
                states.add(state);
            }
            public void onPlayStoryChanged(StoryExpandDTO story) {
            }
            public void onProgressChanged(long duration, long position, int bufferedPercent) {
            }
            public void onPlayCompleted(StoryExpandDTO story) {
            }
            public void onPlayError(StoryExpandDTO story) {
            }
        });
        controller.play(stories.get(0));
        play.runService();
        controller.pause();
        play.runService();
        controller.stop();
        play.runService();
        // Play, pause and stop each reach listeners in order, with Preparing before Playing.
        assertEquals(Arrays.asList(State.Preparing, State.Playing, State.Paused, State.Stopped), states);
    }
}
