/*
 * Tests the lists that My tab rows open in MyStoryActivity: favourites (row 1), downloads (row 2),
 * recent plays (row 3) and a custom list (row 4). Each test first puts data on the server: a
 * favourite through review with action 3, a custom list through CreateExtPlaylistAPI, or listen
 * history through AddListenHistoryAPI. It then opens the list with openList and waits for the
 * asynchronous load. Afterwards it checks the rows, what PlayController plays, and what the server
 * returns after a move or delete. Tapping a playable row starts BBStoryMainActivity and finishes
 * the list screen.
 */
package com.jh.mvp.my;

import static com.jh.mvp.my.MyTestSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.jh.common.login.ILoginService;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.AddListenHistoryAPI;
import com.jh.mvp.my.net.CreateExtPlaylistAPI.MyCreateExtPlaylistAPI;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.my.net.GetCustomPlayListAPI.GetCustomPlayListResponse;
import com.jh.mvp.my.net.GetCustomPlayListAPI;
import com.jh.mvp.my.net.GetReviewedStoriesAPI.GetReviewedStoriesResponse;
import com.jh.mvp.my.net.GetReviewedStoriesAPI;
import com.jh.mvp.play.player.PlayController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The lists the My tab opens in MyStoryActivity: what they show, play, delete and move. */
@RunWith(RobolectricTestRunner.class)
public class MyStoryListsTest {

    @After
    public void reset() throws InterruptedException {
        AppTestSupport.resetApp();
    }

    @Test
    public void aFavouriteOpensFromTheMyTabAndPlays() throws Exception {
        BBStoryMainActivity main = openMyTab();
        // The favourite is made before the list opens, so the list's first load already includes
        // it.
        review(FOX, 3);
        MyStoryActivity favourites = openList(main, 1);
        ListView stories = list(favourites, R.id.pull_refresh_list);
        AppTestSupport.waitFor("the favourites", () -> rows(stories, R.id.title).size() == 1);
        assertEquals(Arrays.asList("The Fox and the Grapes"), rows(stories, R.id.title));
        tapRow(stories, 0);
        // Tapping the row hands the story to PlayController at once; started() then shows the app
        // went back to the main screen.
        assertEquals(FOX, PlayController.getInstance().getCurrentPlayStory().getId());
        assertEquals(BBStoryMainActivity.class.getName(), started());
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void usersSignedInOneAfterTheOtherEachSeeTheirOwnFavourites() throws Exception {
        BBStoryMainActivity main = openMyTab();
        // Two users sign in one after the other, each favouriting a different story: rose takes
        // FOX, reader takes OWL.
        for (String[] user : new String[][] {{"rose", FOX}, {"reader", OWL}}) {
            ILoginService.getIntance().login(main, user[0]);
            // The favourite is only sent once the app's user id matches the login service's id, so
            // it is recorded for the user just signed in.
            AppTestSupport.waitFor(user[0], () -> userId().equals(ILoginService.getIntance().getLoginUserId()));
            review(user[1], 3);
        }
        ListView stories = list(openList(main, 1), R.id.pull_refresh_list);
        AppTestSupport.waitFor("the favourites", () -> !rows(stories, R.id.title).isEmpty());
        // Only OWL, the favourite of the second and current user, shows; rose's FOX must not.
        assertEquals(Arrays.asList("The Quiet Owl"), rows(stories, R.id.title));
    }

    @Test
    public void aFavouriteIsAddedToACustomListAndUnfavourited() throws Exception {
        BBStoryMainActivity main = openMyTab();
        // The custom list exists only on the server at first. The pull on the My tab below stores
        // it in the table, and the wait checks for that.
        String listId = ((MyCreateExtPlaylistAPI) call(new CreateExtPlaylistAPI(APP, "Bedtime", null, null))).getPlayId();
        review(FOX, 3);
        pull(lists(main));
        AppTestSupport.waitFor("the custom list", () -> new MyDbService(main).getCustomTypes(userId()).size() == 1);
        ListView stories = list(openList(main, 1), R.id.pull_refresh_list);
        AppTestSupport.waitFor("the favourites", () -> rows(stories, R.id.title).size() == 1);

        longPressRow(stories, 0);
        // For a favourite, the operation dialog hides the edit option and offers add and delete.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.story_operate_edit).getVisibility());
        click(R.id.story_operate_add);
        Dialog move = ShadowDialog.getLatestDialog();
        ListView choices = (ListView) move.findViewById(R.id.story_move_listview);
        // The move dialog offers the custom list "Bedtime" and a second row whose content text is
        // empty.
        assertEquals(Arrays.asList("Bedtime", ""), rows(choices, R.id.story_move_item_content));
        // Clicking the item's description view picks the list; OK then sends the move, and the
        // server's list ends up holding only FOX.
        row(choices, 0).findViewById(R.id.story_move_item_des).performClick();
        click(R.id.story_move_ok);
        AppTestSupport.waitFor("the story in the list", () -> customList(listId).equals(Arrays.asList(FOX)));

        longPressRow(stories, 0);
        click(R.id.story_operate_delete);
        confirm();
        AppTestSupport.waitFor("the favourite gone", () -> rows(stories, R.id.title).isEmpty());
        // Deleting a favourite unfavourites it on the server: the reviewed stories for action 3
        // come back empty.
        assertTrue(((GetReviewedStoriesResponse) call(new GetReviewedStoriesAPI(APP, 20, userId(), 3, null))).getStoryList().isEmpty());
    }

    @Test
    public void aCustomListLoadsItsStoriesFromTheServerAndRemovesOne() throws Exception {
        BBStoryMainActivity main = openMyTab();
        // The list is created with OWL and FOX already in it. The rows below show FOX numbered 1
        // and OWL numbered 2.
        String listId = ((MyCreateExtPlaylistAPI) call(new CreateExtPlaylistAPI(APP, "Bedtime", null,
                Arrays.asList(new UpdateStoryEntity(OWL, 0), new UpdateStoryEntity(FOX, 1))))).getPlayId();
        RefreshableListView pull = pull(lists(main));
        // The wait is on the refresh ending, not on a row count, because the custom list is what
        // this pull should store.
        AppTestSupport.waitFor("the custom list", () -> !pull.isRefreshing());
        // Row 4 is the first custom list. Its screen uses a different list view
        // (my_customlist_list) and row text (playlist_name).
        ListView stories = list(openList(main, 4), R.id.my_customlist_list);
        AppTestSupport.waitFor("the list's stories", () -> rows(stories, R.id.playlist_name).size() == 2);
        assertEquals(Arrays.asList("1. The Fox and the Grapes", "2. The Quiet Owl"), rows(stories, R.id.playlist_name));

        longPressRow(stories, 0);
        click(R.id.story_operate_delete);
        confirm();
        AppTestSupport.waitFor("the story gone", () -> rows(stories, R.id.playlist_name).size() == 1);
        // Deleting row 0 (FOX) leaves only OWL in the server's copy of the list.
        assertEquals(Arrays.asList(OWL), customList(listId));
    }

    @Test
    public void recentPlaysComeFromTheServerAndPlay() throws Exception {
        BBStoryMainActivity main = openMyTab();
        for (String story : Arrays.asList(OWL, FOX)) {
            // OWL is reported first and FOX second, both with the same time. The list still shows
            // FOX as row 1.
            call(new AddListenHistoryAPI(APP, "/Date(1700000000000)/", userId(), 2, 2, story));
        }
        ListView stories = list(openList(main, 3), R.id.pull_refresh_list);
        AppTestSupport.waitFor("the recent plays", () -> rows(stories, R.id.story_name).size() == 2);
        assertEquals(Arrays.asList("1. The Fox and the Grapes", "2. The Quiet Owl"), rows(stories, R.id.story_name));
        // Row 1 is OWL, so OWL becomes the current story.
        tapRow(stories, 1);
        assertEquals(OWL, PlayController.getInstance().getCurrentPlayStory().getId());
        assertEquals(BBStoryMainActivity.class.getName(), started());
    }

    @Test
    public void aPullOfflineEndsSoThatALaterPullLoads() throws Exception {
        BBStoryMainActivity main = openMyTab();
        ListView stories = list(openList(main, 1), R.id.pull_refresh_list);
        RefreshableListView refresh = (RefreshableListView) stories.getParent();
        // The first load must end before the network is turned off. Otherwise the offline pull
        // below would overlap a refresh still running.
        AppTestSupport.waitFor("the first load", () -> !refresh.isRefreshing());
        AppTestSupport.offline();
        pull(stories);
        // The offline pull shows the network error toast at once, with no wait needed.
        assertEquals(main.getString(R.string.errcode_network_unavailable), ShadowToast.getTextOfLatestToast());
        AppTestSupport.wifi();
        review(FOX, 3);
        // This pull only loads the new favourite if the offline pull left the refreshing state;
        // otherwise the wait below would time out.
        pull(stories);
        AppTestSupport.waitFor("the favourite", () -> rows(stories, R.id.title).size() == 1);
    }

    @Test
    public void backReturnsToTheMyTabAndThePlayerButtonNeedsAStory() throws Exception {
        MyStoryActivity downloads = openList(openMyTab(), 2);
        // On the downloads screen with nothing playing, the right top button only shows
        // player_no_story.
        downloads.findViewById(R.id.topnav_right_area).performClick();
        assertEquals(downloads.getString(R.string.player_no_story), ShadowToast.getTextOfLatestToast());
        // The left top button goes back to BBStoryMainActivity and finishes the list screen.
        downloads.findViewById(R.id.topnav_left_area).performClick();
        assertEquals(BBStoryMainActivity.class.getName(), started());
        assertTrue(downloads.isFinishing());
    }

    private static List<String> customList(String listId) {
        // Reads the list back from the server and maps it to story ids in the order the server
        // returns them.
        return ids(((GetCustomPlayListResponse) call(new GetCustomPlayListAPI(APP, listId))).getCustomPlayList());
    }
}
