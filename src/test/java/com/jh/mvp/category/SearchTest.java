package com.jh.mvp.category;

import static com.jh.mvp.category.StoreScreens.call;
import static com.jh.mvp.category.StoreScreens.count;
import static com.jh.mvp.category.StoreScreens.list;
import static com.jh.mvp.category.StoreScreens.next;
import static com.jh.mvp.category.StoreScreens.row;
import static com.jh.mvp.category.StoreScreens.startMain;
import static com.jh.mvp.category.StoreScreens.toMain;
import static com.jh.mvp.category.StoreScreens.type;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The search page: hot keywords, searching, results and their actions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void server() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
    }

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    private static TextView view(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    private static SearchActivity openSearch(BBStoryMainActivity main) {
        main.findViewById(R.id.story_store_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        AppTestSupport.waitFor("hot keys", () -> ((ListView) search.findViewById(R.id.list_hot_key2)).getCount() > 0);
        return search;
    }

    @Test
    public void aTappedHotKeyFindsMarkedStoriesThatPlayAndComeBackFromThePlayer() {
        BBStoryMainActivity main = startMain();
        SearchActivity search = openSearch(main);
        ListView keys = (ListView) search.findViewById(R.id.list_hot_key2);
        View fox = keys.getAdapter().getView(0, null, keys).findViewById(R.id.first);
        assertEquals("Fox", ((TextView) fox).getText().toString());
        fox.performClick();
        ListView results = list(search, R.id.list_search_result2);
        AppTestSupport.waitFor("results", () -> count(results) == 1);
        assertEquals(View.GONE, search.findViewById(R.id.hot_key2).getVisibility());
        Spanned title = (Spanned) view(row(results, 0), R.id.title).getText();
        assertEquals("The Fox and the Grapes", title.toString());
        ForegroundColorSpan mark = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, mark.getForegroundColor());
        assertEquals("Fox", title.subSequence(title.getSpanStart(mark), title.getSpanEnd(mark)).toString());

        row(results, 0).findViewById(R.id.start_play).performClick();
        assertEquals("The Fox and the Grapes", PlayController.getInstance().getCurrentPlayStory().getName());
        assertEquals("tag0_story_player", toMain(search).getFragment().getTag());
        main.onBackPressed();
        SearchActivity back = next(main, SearchActivity.class);
        ListView restored = list(back, R.id.list_search_result2);
        assertEquals(1, count(restored));
        assertEquals("Fox", ((TextView) ((SearchFragmentView) back.findViewById(R.id.search2)).getChildAt(1)).getText().toString());
        assertEquals("Grandma Rose", view(row(restored, 0), R.id.author).getText().toString());
        assertEquals(View.VISIBLE, view(row(restored, 0), R.id.author).getVisibility());
    }

    @Test
    public void typedSearchesPageTheResultsAndClearingTheBoxForgetsThem() throws Exception {
        for (int i = 0; i < 21; i++) {
            call("StorySV.svc/CreateStory", "{\"Name\":\"Lamb " + i + "\",\"MediaUrl\":\"l.wav\","
                    + "\"CategoryId\":\"a1000000-0000-4000-8000-000000000002\"}");
        }
        SearchActivity search = openSearch(startMain());
        type(search, "   ");
        assertEquals(search.getString(R.string.empty_key), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.hot_key2).getVisibility());

        type(search, "lamb");
        RefreshableListView results = (RefreshableListView) search.findViewById(R.id.list_search_result2);
        AppTestSupport.waitFor("results", () -> count(results.getRefreshableView()) == 20);
        results.onPullReleased(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        AppTestSupport.waitFor("more", () -> count(results.getRefreshableView()) == 21);
        results.onPullReleased(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        AppTestSupport.waitFor("no more", () -> !results.isRefreshing());
        assertEquals(search.getString(R.string.toast_no_more), ShadowToast.getTextOfLatestToast());

        // The delete mark empties the box: hot keys again, and nothing to restore on a Back arrival.
        ((SearchFragmentView) search.findViewById(R.id.search2)).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.hot_key2).getVisibility());
        assertEquals(0, count(results.getRefreshableView()));
        SearchActivity.startActivity(search, null, null, BBStoryMainActivity.ComeFromEnum.Back);
        SearchActivity back = next(search, SearchActivity.class);
        assertEquals(View.VISIBLE, back.findViewById(R.id.hot_key2).getVisibility());
        type(back, "fox");
        AppTestSupport.waitFor("a search after coming back", () -> count(list(back, R.id.list_search_result2)) == 1);
    }

    @Test
    public void theRefreshButtonPagesTheHotKeys() throws Exception {
        for (int i = 0; i < 15; i++) {
            call("StorySV.svc/QueryStories", "{\"KeyWords\":[\"word" + i + "\"]}");
        }
        SearchActivity search = openSearch(startMain());
        ListView keys = (ListView) search.findViewById(R.id.list_hot_key2);
        assertEquals(10, keys.getCount());
        search.findViewById(R.id.refresh2).performClick();
        AppTestSupport.waitFor("second page", () -> keys.getCount() == 1);
        search.findViewById(R.id.refresh2).performClick();
        AppTestSupport.waitFor("first page again", () -> keys.getCount() == 10);
    }

    @Test
    public void aResultCanBeLikedAndDownloaded() {
        SearchActivity search = openSearch(startMain());
        type(search, "moon");
        ListView results = list(search, R.id.list_search_result2);
        AppTestSupport.waitFor("results", () -> count(results) == 1);
        row(results, 0).findViewById(R.id.liked).performClick();
        assertEquals(search.getString(R.string.like_success), ShadowToast.getTextOfLatestToast());
        assertEquals("赞(11)", view(row(results, 0), R.id.liked).getText().toString());
        row(results, 0).findViewById(R.id.favorite).performClick();
        assertEquals("收藏(26)", view(row(results, 0), R.id.favorite).getText().toString());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        row(results, 0).findViewById(R.id.download).performClick();
        assertEquals(search.getString(R.string.added_load_list), ShadowToast.getTextOfLatestToast());
    }
}
