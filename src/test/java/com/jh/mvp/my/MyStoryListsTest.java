package com.jh.mvp.my;

import static com.jh.mvp.my.MyTestSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.Mode;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.my.net.GetCustomPlayListAPI;
import com.jh.mvp.my.net.GetReviewedStoriesAPI;
import com.jh.mvp.play.player.PlayController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The lists the My tab opens in MyStoryActivity: what they show, play, delete and move. */
@RunWith(RobolectricTestRunner.class)
public class MyStoryListsTest {

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    @Test
    public void aFavouriteOpensFromTheMyTabAndPlays() throws Exception {
        BBStoryMainActivity main = openMyTab();
        review(FOX, 3);
        MyStoryActivity favourites = openList(main, 1);
        ListView stories = storyList(favourites);
        AppTestSupport.waitFor("the favourites", () -> rows(stories, R.id.title).size() == 1);
        assertEquals(Arrays.asList("The Fox and the Grapes"), rows(stories, R.id.title));

        tapRow(stories, 0);
        assertEquals(FOX, PlayController.getInstance().getCurrentPlayStory().getId());
        Intent player = nextStarted();
        assertEquals(BBStoryMainActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void aFavouriteIsAddedToACustomListAndUnfavourited() throws Exception {
        BBStoryMainActivity main = openMyTab();
        String listId = ((CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) call(new CreateExtPlaylistAPI(APP, "Bedtime", null, null))).getPlayId();
        review(FOX, 3);
        MyStoryActivity favourites = openList(main, 1);
        ListView stories = storyList(favourites);
        AppTestSupport.waitFor("the favourites", () -> rows(stories, R.id.title).size() == 1);
        ((RefreshableListView) main.findViewById(R.id.tab_my_listview)).onPullReleased(Mode.PULL_DOWN_TO_REFRESH);
        AppTestSupport.waitFor("the custom list", () -> new MyDbService(main).getCustomTypes(userId()).size() == 1);

        longPressRow(stories, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.story_operate_add).performClick();
        Dialog move = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) move.findViewById(R.id.story_move_listview);
        assertEquals(Arrays.asList("Bedtime", ""), rows(choices, R.id.story_move_item_content));
        choices.getAdapter().getView(0, null, choices).findViewById(R.id.story_move_item_des).performClick();
        move.findViewById(R.id.story_move_ok).performClick();
        AppTestSupport.waitFor("the story in the list", () -> ids(((GetCustomPlayListAPI.GetCustomPlayListResponse)
                call(new GetCustomPlayListAPI(APP, listId))).getCustomPlayList()).equals(Arrays.asList(FOX)));

        longPressRow(stories, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.story_operate_delete).performClick();
        confirm();
        AppTestSupport.waitFor("the favourite gone", () -> rows(stories, R.id.title).isEmpty());
        assertTrue(((GetReviewedStoriesAPI.GetReviewedStoriesResponse) call(new GetReviewedStoriesAPI(APP, 20, userId(), 3, null))).getStoryList().isEmpty());
    }

    @Test
    public void aCustomListLoadsItsStoriesFromTheServerAndRemovesOne() throws Exception {
        BBStoryMainActivity main = openMyTab();
        String listId = ((CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) call(new CreateExtPlaylistAPI(APP, "Bedtime", null,
                Arrays.asList(new UpdateStoryEntity(OWL, 0), new UpdateStoryEntity(FOX, 1))))).getPlayId();
        RefreshableListView pull = (RefreshableListView) main.findViewById(R.id.tab_my_listview);
        pull.onPullReleased(Mode.PULL_DOWN_TO_REFRESH);
        AppTestSupport.waitFor("the custom list", () -> !pull.isRefreshing());
        MyStoryActivity list = openList(main, 4);
        ListView stories = ((RefreshableListView) list.findViewById(R.id.my_customlist_list)).getRefreshableView();
        AppTestSupport.waitFor("the list's stories", () -> rows(stories, R.id.playlist_name).size() == 2);
        assertEquals(Arrays.asList("1. The Fox and the Grapes", "2. The Quiet Owl"), rows(stories, R.id.playlist_name));

        longPressRow(stories, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.story_operate_delete).performClick();
        confirm();
        AppTestSupport.waitFor("the story gone", () -> rows(stories, R.id.playlist_name).size() == 1);
        assertEquals(Arrays.asList(OWL), ids(((GetCustomPlayListAPI.GetCustomPlayListResponse) call(new GetCustomPlayListAPI(APP, listId))).getCustomPlayList()));
    }

    @Test
    public void backReturnsToTheMyTabAndThePlayerButtonNeedsAStory() throws Exception {
        BBStoryMainActivity main = openMyTab();
        MyStoryActivity downloads = openList(main, 2);
        downloads.findViewById(R.id.topnav_right_area).performClick();
        assertEquals(downloads.getString(R.string.player_no_story), ShadowToast.getTextOfLatestToast());
        downloads.findViewById(R.id.topnav_left_area).performClick();
        Intent back = nextStarted();
        assertEquals(BBStoryMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(downloads.isFinishing());
    }

    private static final String APP = AppSystem.getInstance().getAppId();

    private static ListView storyList(MyStoryActivity screen) {
        return ((RefreshableListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static void confirm() {
        AppTestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }
}
