/*
 * Drives the store's category screens through the shared StoreScreens helpers. open taps a grid
 * cell and waits for the opened screen's list to fill from the server, and sorts and sort work the
 * sort dialog behind the title bar. The tests cover a category's rows and playing one of them, and
 * stepping through a category with children and back from the player through them. They also cover
 * a chosen sort reloading the list, carrying over to a reopened category and ordering the
 * carousel's play list. The last test likes, favourites and downloads a story and checks the
 * counts the server then reports.
 */
package com.jh.mvp.category;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.BeforeCategoryActivity;
import com.jh.mvp.category.activity.CategoryActivity;
import com.jh.mvp.category.activity.SearchActivity;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.play.PlayTestSupport;
import com.jh.mvp.play.player.PlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A category's screens: its children (BeforeCategoryActivity) and its stories (CategoryActivity). */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest extends StoreScreens {

    /** Taps a store grid cell (row after the carousel; left or right) and waits for the list of the screen it opens. */
    private static <T extends Activity> T open(BBStoryMainActivity main, int row, int cell, Class<T> type, int listId) {
        // row + 1 skips the carousel at row 0; e.g. open(main, 1, left, …) taps the left cell of
        // list row 2.
        row(list(main, R.id.list_category), row + 1).findViewById(cell).performClick();
        T screen = next(main, type);
        // Waits only for a first row; tests that need the whole list wait for their own count.
        AppTestSupport.waitFor("list", () -> count(list(screen, listId)) > 0);
        return screen;
    }

    private static String title(Activity screen) {
        return text(screen.getWindow().getDecorView(), R.id.topnav_center_area_txt);
    }

    /** Opens the category's sort dialog (the same dialog each time) and gives its list. */
    private static ListView sorts(CategoryActivity category) {
        category.findViewById(R.id.topnav_center_area).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The last dialog shown is the one this click just opened; earlier ones stay in
        // ShadowDialog's list.
        return (ListView) shown.get(shown.size() - 1).findViewById(R.id.dialog_list);
    }

    private static void sort(CategoryActivity category, int index, String label) {
        ListView sorts = sorts(category);
        // Checks the label at that position before clicking, so a reordered menu fails here rather
        // than sorting by the wrong key.
        assertEquals(label, ((TextView) sorts.getAdapter().getView(index, null, sorts)).getText());
        // The view argument is null; both position and id take the index.
        sorts.performItemClick(null, index, index);
    }

    @Test
    public void aCategoryListsItsStoriesAndPlaysOne() {
        CategoryActivity fables = open(startMain(), 0, R.id.category_item_right, CategoryActivity.class, R.id.pull_refresh_list);
        assertEquals("Fables", title(fables));
        ListView stories = list(fables, R.id.pull_refresh_list);
        assertEquals(2, count(stories));
        View second = row(stories, 1);
        assertEquals("The Tortoise and the Hare", text(second, R.id.title));
        assertEquals("Grandma Rose", text(second, R.id.author));
        assertEquals("赞(52)", text(second, R.id.liked));

        second.findViewById(R.id.start_play).performClick();
        // Play sets the controller's current story and the category it came from, and the main
        // screen switches to the player fragment.
        assertEquals("The Tortoise and the Hare", PlayController.getInstance().getCurrentPlayStory().getName());
        assertEquals("a1000000-0000-4000-8000-000000000002", PlayController.getInstance().getCategoryId());
        assertEquals("tag0_story_player", toMain(fables).getFragment().getTag());
    }

    @Test
    public void aCategoryWithChildrenListsThemAndBackFromThePlayerReturnsThroughThem() {
        BBStoryMainActivity main = startMain();
        BeforeCategoryActivity fairyTales = open(main, 0, R.id.category_item_left, BeforeCategoryActivity.class, R.id.before_category_list);
        assertEquals("Fairy tales", title(fairyTales));
        ListView children = list(fairyTales, R.id.before_category_list);
        assertEquals(2, count(children));
        assertEquals("Classic fairy tales", text(row(children, 0), R.id.category_title));
        // The position is offset by the header count so it reaches the second child, which opens
        // "New fairy tales".
        children.performItemClick(null, children.getHeaderViewsCount() + 1, 0);
        CategoryActivity newTales = next(fairyTales, CategoryActivity.class);
        AppTestSupport.waitFor("stories", () -> count(list(newTales, R.id.pull_refresh_list)) == 2);
        assertEquals("New fairy tales", title(newTales));

        row(list(newTales, R.id.pull_refresh_list), 0).findViewById(R.id.start_play).performClick();
        assertEquals("tag0_story_player", toMain(newTales).getFragment().getTag());
        // Back on the main screen while the player shows starts the category the story came from
        // again, with its list loaded.
        main.onBackPressed();
        CategoryActivity back = next(main, CategoryActivity.class);
        assertEquals(2, count(list(back, R.id.pull_refresh_list)));
        back.findViewById(R.id.store_search).performClick();
        // The search tap is checked only by the intent it starts; the search screen is not built.
        assertEquals(SearchActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        // Back from that category leads to its parent list, not straight to the main screen.
        back.onBackPressed();
        assertEquals("Fairy tales", title(next(back, BeforeCategoryActivity.class)));
    }

    @Test
    public void theSortDialogReloadsInTheChosenOrderWhichTheCarouselPlaysIn() {
        BBStoryMainActivity main = startMain();
        CategoryActivity bedtime = open(main, 1, R.id.category_item_left, CategoryActivity.class, R.id.pull_refresh_list);
        ListView stories = list(bedtime, R.id.pull_refresh_list);
        assertEquals("The Quiet Owl", text(row(stories, 0), R.id.title));
        // Index 4 is labelled Newest and index 1 Most downloaded; each reload runs in the
        // background, so the test polls the first row.
        sort(bedtime, 4, "Newest");
        AppTestSupport.waitFor("newest first", () -> text(row(stories, 0), R.id.title).startsWith("Goodnight"));
        sort(bedtime, 1, "Most downloaded");
        AppTestSupport.waitFor("most downloaded first", () -> text(row(stories, 0), R.id.title).equals("The Quiet Owl"));
        bedtime.finish();

        // Reopened, the category keeps that sort; a carousel story of it plays within that list.
        CategoryActivity again = open(main, 1, R.id.category_item_left, CategoryActivity.class, R.id.pull_refresh_list);
        // The reopened category shows position 1 checked, the sort chosen last, so the choice
        // outlives finish().
        assertEquals(1, sorts(again).getCheckedItemPosition());
        // Taps the first carousel view found under the main screen; its story is from this
        // category.
        carousel(main.getWindow().getDecorView(), new ArrayList<View>()).get(0).performClick();
        assertEquals("Goodnight, Little Bear", PlayController.getInstance().getCurrentPlayStory().getName());
        // The play list arrives after the story starts, so its size is polled; its order follows
        // Most downloaded, with The Quiet Owl first.
        AppTestSupport.waitFor("play list", () -> PlayController.getInstance().getCurrentPlayList().size() == 2);
        assertEquals("The Quiet Owl", PlayController.getInstance().getCurrentPlayList().get(0).getName());
    }

    @Test
    public void likeFavouriteAndDownloadAStory() {
        CategoryActivity fables = open(startMain(), 0, R.id.category_item_right, CategoryActivity.class, R.id.pull_refresh_list);
        RefreshableListView stories = (RefreshableListView) fables.findViewById(R.id.pull_refresh_list);
        // A like on the first row shows the success toast; a favourite on the same row then leaves
        // the like count raised once.
        row(stories.getRefreshableView(), 0).findViewById(R.id.liked).performClick();
        assertEquals(fables.getString(R.string.like_success), ShadowToast.getTextOfLatestToast());
        row(stories.getRefreshableView(), 0).findViewById(R.id.favorite).performClick();
        assertEquals("赞(16)", text(row(stories.getRefreshableView(), 0), R.id.liked));
        // What the server now answers, once both requests have reached it: the counts went up there too.
        String id = "b2000000-0000-4000-8000-000000000005"; // The Fox and the Grapes
        // Both counts are polled on the server, since the requests go out in the background and
        // may land after the toasts.
        AppTestSupport.waitFor("the server's counts", () -> PlayTestSupport.serverCount(id, "PraiseCount") == 16
                && PlayTestSupport.serverCount(id, "CollectCount") == 19);
        // A simulated pull-down reloads the list. Waiting until refreshing ends means the reloaded
        // row shows the server's counts.
        stories.onPullReleased(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        AppTestSupport.waitFor("reload", () -> !stories.isRefreshing());
        View fox = row(stories.getRefreshableView(), 0);
        assertEquals("赞(16)", text(fox, R.id.liked));
        assertEquals("收藏(19)", text(fox, R.id.favorite));
        // A second like on the reloaded row is refused with the already-liked toast.
        fox.findViewById(R.id.liked).performClick();
        assertEquals(fables.getString(R.string.liked), ShadowToast.getTextOfLatestToast());

        // Downloading asks the network check first: refused on a mobile network (Wi-Fi only by default), queued on Wi-Fi.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        AppTestSupport.mobile();
        fox.findViewById(R.id.download).performClick();
        assertEquals(fables.getString(R.string.download_setting_toast), ShadowToast.getTextOfLatestToast());
        AppTestSupport.wifi();
        fox.findViewById(R.id.download).performClick();
        assertEquals(fables.getString(R.string.added_load_list), ShadowToast.getTextOfLatestToast());
        // The row's download count changes as soon as the story is queued.
        assertEquals("下载(41)", text(row(stories.getRefreshableView(), 0), R.id.download));
    }
}
