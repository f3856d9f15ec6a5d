/*
 * Tests the store page of the main screen: the category grid with its carousel row, the
 * search-and-sort screen it opens, the cached grid when offline, and the newest tab with its
 * paging. Every test begins with startMain, which waits for the categories and, online, for the
 * carousel. Rows are read through the helpers that skip pull-to-refresh headers, and playing is
 * checked through the PlayController singleton and the tag of the main activity's current
 * fragment.
 */
package com.jh.mvp.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.category.activity.CategoryActivity;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.main.activity.BBStoryMainActivity.ComeFromEnum;
import com.jh.mvp.play.player.PlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The story store page of the main screen: categories, recommended carousel, newest tab. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends StoreScreens {

    @Test
    public void storeShowsCategoryGridAndCarouselAndACarouselTapPlays() {
        BBStoryMainActivity main = startMain();
        ListView grid = list(main, R.id.list_category);
        // Row 0 is the carousel; then two categories a row, "name(count)": five top categories make three rows.
        assertEquals(4, count(grid));
        // Row 1 holds the first pair of categories, left then right.
        assertEquals("Fairy tales(4)", text(row(grid, 1), R.id.category_title_left));
        assertEquals("Fables(2)", text(row(grid, 1), R.id.category_title_right));
        // With five categories the last row has only a left cell, so its right item is GONE.
        assertEquals(View.GONE, row(grid, 3).findViewById(R.id.category_item_right).getVisibility());

        // Takes the first tagged carousel picture in the laid-out window; its tag carries the
        // story it shows.
        View picture = carousel(main.getWindow().getDecorView(), new ArrayList<View>()).get(0);
        assertEquals("Goodnight, Little Bear", ((TurnCategoryStoryDTO) picture.getTag(R.id.tag_turn_oo)).getName());
        picture.performClick();
        assertEquals("Goodnight, Little Bear", PlayController.getInstance().getCurrentPlayStory().getName());
        assertEquals("tag0_story_player", main.getFragment().getTag());
        // The tap also records where the user came from in the main activity's intent, under
        // from_where.
        assertEquals(ComeFromEnum.StoryStoreFragment.value(), main.getIntent().getIntExtra("from_where", 0));
    }

    @Test
    public void theLeftHeaderButtonOpensSearchAndSortWhichEndsItsPullAndShowsNothingToLoad() {
        BBStoryMainActivity main = startMain();
        TextView button = (TextView) main.findViewById(R.id.store_search);
        assertEquals("Search and sort", button.getText().toString());
        button.performClick();
        CategoryActivity screen = next(main, CategoryActivity.class);
        RefreshableListView stories = (RefreshableListView) screen.findViewById(R.id.pull_refresh_list);
        // No wait follows the pull-down, so this screen must end its refresh within the release
        // call itself.
        stories.onPullReleased(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        assertFalse(stories.isRefreshing());
        TextView empty = (TextView) screen.findViewById(R.id.empty);
        assertEquals(screen.getString(R.string.search_result_empty), empty.getText().toString());
        // isShown together with a nonzero width proves the empty view was laid out in place, not
        // merely set visible.
        assertTrue("shown in the list's place", empty.isShown() && empty.getWidth() > 0);
    }

    @Test
    public void theNextStartShowsTheCachedGridWithoutNetworkAndPullDownReloadsIt() throws Exception {
        startMain();
        // The second startMain builds a new main activity with no network, so its wait needs only
        // the categories, which then come from what the first start stored.
        AppTestSupport.offline();
        BBStoryMainActivity again = startMain();
        assertEquals("Fairy tales(4)", text(row(list(again, R.id.list_category), 0), R.id.category_title_left));
        // Offline, Fairy tales is in row 0 instead of row 1, and the network-unavailable toast is
        // the latest one.
        assertEquals(again.getString(R.string.errcode_network_unavailable), ShadowToast.getTextOfLatestToast());

        AppTestSupport.wifi();
        // A third Fable added on the server raises its count from 2 to 3, which only a reload can
        // show.
        addStory("The Crow and the Pitcher");
        RefreshableListView grid = (RefreshableListView) again.findViewById(R.id.list_category);
        grid.onPullReleased(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        // The wait ends when the reloaded grid's row 1 right cell reads Fables(3); by then the
        // pull must have finished refreshing.
        AppTestSupport.waitFor("reload", () -> text(row(grid.getRefreshableView(), 1), R.id.category_title_right).equals("Fables(3)"));
        assertFalse(grid.isRefreshing());
    }

    @Test
    public void newestTabPlaysAndIsStillChosenWhenTheUserComesBack() {
        BBStoryMainActivity main = startMain();
        main.findViewById(R.id.store_newest).performClick();
        ListView newest = list(main, R.id.list_newest);
        AppTestSupport.waitFor("newest", () -> count(newest) > 0);
        assertEquals("Goodnight, Little Bear", text(row(newest, 0), R.id.title));

        // Away to the "My" tab and back by the bottom bar: the newest tab is still the one shown.
        main.findViewById(R.id.tag0_my_story).performClick();
        main.findViewById(R.id.tag0_story_store).performClick();
        AppTestSupport.idle();
        // The tab choice outlives the fragment switch: the newest list is visible and the category
        // grid is GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_newest).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.list_category).getVisibility());

        ListView shown = list(main, R.id.list_newest);
        // performItemClick takes outer-adapter positions, so the header count plus 1 is the second
        // newest story.
        shown.performItemClick(null, shown.getHeaderViewsCount() + 1, 0);
        assertEquals("The Moon Boat", PlayController.getInstance().getCurrentPlayStory().getName());
        assertEquals("tag0_story_player", main.getFragment().getTag());
        // Back from the player returns to the store fragment with the newest tab still chosen.
        main.onBackPressed();
        assertEquals("tag0_story_store", main.getFragment().getTag());
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_newest).getVisibility());
    }

    @Test
    public void newestPagesByTenWhileThereIsMore() {
        BBStoryMainActivity main = startMain();
        main.findViewById(R.id.store_newest).performClick();
        RefreshableListView newest = (RefreshableListView) main.findViewById(R.id.list_newest);
        // The tap asks for the first page twice (after the local load, and again for the empty list): both replies land first.
        AppTestSupport.waitFor("newest", () -> count(newest.getRefreshableView()) == 10
                && AppTestSupport.noThreadIn(BBStoryRestClient.class.getName()));
        // Drains the main looper so both first-page replies are applied before the pull.
        AppTestSupport.idle();
        newest.onPullReleased(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        // A pull-up after a full page of 10 loads the next page, taking the total to 12, with
        // Twinkle Little Star last.
        AppTestSupport.waitFor("more", () -> count(newest.getRefreshableView()) == 12);
        assertEquals("Twinkle Little Star", text(row(newest.getRefreshableView(), 11), R.id.title));
        newest.onPullReleased(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        // This third pull is checked without waiting: the no-more toast, no refresh in progress
        // and the count unchanged at 12.
        assertEquals(main.getString(R.string.toast_no_more), ShadowToast.getTextOfLatestToast());
        assertFalse(newest.isRefreshing());
        assertEquals(12, count(newest.getRefreshableView()));
    }
}
