/*
 * Drives the search page end to end: each test opens it from the main screen through openSearch,
 * acts on the hot-key list, the search box or the result rows, and waits on replies with
 * AppTestSupport.waitFor before asserting. The StoreScreens helpers count and bind rows through
 * each list's wrapped adapter, so pull-to-refresh headers never shift the indices used here. Any
 * extra server data a test needs is added before openSearch, because the page asks for its hot
 * keys as soon as it opens.
 */
package com.jh.mvp.category;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.search.view.SearchFragmentView;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.SearchActivity;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.play.player.PlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The search page: hot keywords, searching, results and their actions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StoreScreens {

    /**
     * Clicks the main screen's search button and builds the activity that click started. It then
     * blocks until the hot-key list has rows, so callers can read or tap a key right away.
     */
    private SearchActivity openSearch() {
        BBStoryMainActivity main = startMain();
        main.findViewById(R.id.story_store_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        AppTestSupport.waitFor("hot keys", () -> ((ListView) search.findViewById(R.id.list_hot_key2)).getCount() > 0);
        return search;
    }

    /**
     * Children of the search view by index: 1 is the EditText that type() fills, and 2 is the
     * delete mark the second test taps to empty the box.
     */
    private static View searchBox(SearchActivity search, int child) {
        return ((SearchFragmentView) search.findViewById(R.id.search2)).getChildAt(child);
    }

    @Test
    public void aTappedHotKeyFindsMarkedStoriesThatPlayAndComeBackFromThePlayer() {
        SearchActivity search = openSearch();
        ListView keys = (ListView) search.findViewById(R.id.list_hot_key2);
        // Row 0 is bound afresh, off screen, so the text checked is what the adapter produces for
        // the first hot key.
        View fox = keys.getAdapter().getView(0, null, keys).findViewById(R.id.first);
        assertEquals("Fox", ((TextView) fox).getText().toString());
        fox.performClick();
        ListView results = list(search, R.id.list_search_result2);
        // Exactly one story matches Fox, and once results are in, the hot-key panel is hidden.
        AppTestSupport.waitFor("results", () -> count(results) == 1);
        assertEquals(View.GONE, search.findViewById(R.id.hot_key2).getVisibility());
        Spanned title = (Spanned) ((TextView) row(results, 0).findViewById(R.id.title)).getText();
        assertEquals("The Fox and the Grapes", title.toString());
        // The keyword is marked with a red ForegroundColorSpan whose start and end must cover
        // exactly the word Fox within the title.
        ForegroundColorSpan mark = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, mark.getForegroundColor());
        assertEquals("Fox", title.subSequence(title.getSpanStart(mark), title.getSpanEnd(mark)).toString());

        // Playing a result hands the story to PlayController and starts the main screen; toMain
        // delivers that intent to the running main activity, whose fragment must then be the
        // player.
        row(results, 0).findViewById(R.id.start_play).performClick();
        assertEquals("The Fox and the Grapes", PlayController.getInstance().getCurrentPlayStory().getName());
        BBStoryMainActivity main = toMain(search);
        assertEquals("tag0_story_player", main.getFragment().getTag());
        // Back from the player restarts search, which must restore the keyword in the box and the
        // single result with its author shown.
        main.onBackPressed();
        SearchActivity back = next(main, SearchActivity.class);
        ListView restored = list(back, R.id.list_search_result2);
        assertEquals(1, count(restored));
        assertEquals("Fox", ((TextView) searchBox(back, 1)).getText().toString());
        assertEquals("Grandma Rose", text(row(restored, 0), R.id.author));
        assertEquals(View.VISIBLE, row(restored, 0).findViewById(R.id.author).getVisibility());
    }

    @Test
    public void typedSearchesPageTheResultsAndClearingTheBoxForgetsThem() throws Exception {
        // 21 matching stories are one more than a first page of 20, so the second pull adds
        // exactly one row and the third finds nothing.
        for (int i = 0; i < 21; i++) {
            addStory("Lamb " + i);
        }
        SearchActivity search = openSearch();
        // Blank input only raises the empty-key toast and leaves the hot keys in view.
        type(search, "   ");
        assertEquals(search.getString(R.string.empty_key), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.hot_key2).getVisibility());

        type(search, "lamb");
        RefreshableListView results = (RefreshableListView) search.findViewById(R.id.list_search_result2);
        AppTestSupport.waitFor("results", () -> count(results.getRefreshableView()) == 20);
        // Releasing a pull-up asks for the next page; the waits compare wrapped-adapter counts, 20
        // and then 21.
        results.onPullReleased(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        AppTestSupport.waitFor("more", () -> count(results.getRefreshableView()) == 21);
        // This request brings no rows: the wait ends when refreshing stops, and the no-more toast
        // must be the latest one.
        results.onPullReleased(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        AppTestSupport.waitFor("no more", () -> !results.isRefreshing());
        assertEquals(search.getString(R.string.toast_no_more), ShadowToast.getTextOfLatestToast());

        // The delete mark empties the box: hot keys again, nothing to restore on a Back arrival, which still searches.
        searchBox(search, 2).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.hot_key2).getVisibility());
        assertEquals(0, count(results.getRefreshableView()));
        SearchActivity.startActivity(search, null, null, BBStoryMainActivity.ComeFromEnum.Back);
        SearchActivity back = next(search, SearchActivity.class);
        assertEquals(View.VISIBLE, back.findViewById(R.id.hot_key2).getVisibility());
        // A fresh search from the page opened this way must still work and find the single Fox
        // story.
        type(back, "fox");
        AppTestSupport.waitFor("a search after coming back", () -> count(list(back, R.id.list_search_result2)) == 1);
    }

    @Test
    public void theRefreshButtonPagesTheHotKeys() throws Exception {
        // Keyword queries are posted to the server before the page opens, so the hot-key list it
        // loads already includes them.
        for (int i = 0; i < 15; i++) {
            call("StorySV.svc/QueryStories", "{\"KeyWords\":[\"word" + i + "\"]}");
        }
        SearchActivity search = openSearch();
        ListView keys = (ListView) search.findViewById(R.id.list_hot_key2);
        // The first page holds 10 keys, the refresh button moves to a second page of 1, and
        // pressing it on that last page wraps back to the first.
        assertEquals(10, keys.getCount());
        search.findViewById(R.id.refresh2).performClick();
        AppTestSupport.waitFor("second page", () -> keys.getCount() == 1);
        search.findViewById(R.id.refresh2).performClick();
        AppTestSupport.waitFor("first page again", () -> keys.getCount() == 10);
    }

    @Test
    public void aResultCanBeLikedAndDownloaded() {
        SearchActivity search = openSearch();
        type(search, "moon");
        ListView results = list(search, R.id.list_search_result2);
        AppTestSupport.waitFor("results", () -> count(results) == 1);
        // After the like tap the row is bound afresh, so the label is read from the adapter's
        // updated data.
        row(results, 0).findViewById(R.id.liked).performClick();
        assertEquals("赞(11)", text(row(results, 0), R.id.liked));
        // Registers free blocks on external storage before the download tap, so the download is
        // taken and the added-to-list toast appears.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        row(results, 0).findViewById(R.id.download).performClick();
        assertEquals(search.getString(R.string.added_load_list), ShadowToast.getTextOfLatestToast());
    }
}
