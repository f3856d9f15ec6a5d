/*
 * Taps a story's cover in two lists and checks the full-screen screen it opens. The first path
 * goes from the main screen to search results for "moon", then to the photo and out again by a tap
 * beside it. The second goes from the main screen to a category's story list, then to a cover. In
 * both cases the rows arrive from the server in the background, so the test waits for them before
 * tapping.
 */
package com.jh.mvp.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.BigPhotoActivity;
import com.jh.mvp.category.activity.CategoryActivity;
import com.jh.mvp.category.activity.SearchActivity;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A story's cover, tapped in a list, opens full screen. */
@RunWith(RobolectricTestRunner.class)
public class BigPhotoTest extends StoreScreens {

    @Test
    public void aTappedCoverOpensFullScreenAndATapBesideItCloses() {
        BBStoryMainActivity main = startMain();
        main.findViewById(R.id.story_store_search).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        type(search, "moon");
        // Search results arrive on a background thread, so the test waits for exactly one row
        // before tapping.
        AppTestSupport.waitFor("results", () -> count(list(search, R.id.list_search_result2)) == 1);
        row(list(search, R.id.list_search_result2), 0).findViewById(R.id.picture).performClick();
        BigPhotoActivity photo = next(search, BigPhotoActivity.class);
        assertEquals("seed/b2000000-0000-4000-8000-000000000003.png", photo.getIntent().getStringExtra("key_url"));
        // The photo view's height is set to the display width in pixels.
        assertEquals(photo.getResources().getDisplayMetrics().widthPixels, photo.findViewById(R.id.photo).getLayoutParams().height);
        // A tap on other_area, outside the photo, finishes the activity.
        photo.findViewById(R.id.other_area).performClick();
        assertTrue(photo.isFinishing());

        // In a category's list too.
        row(list(main, R.id.list_category), 1).findViewById(R.id.category_item_right).performClick();
        CategoryActivity fables = next(main, CategoryActivity.class);
        AppTestSupport.waitFor("stories", () -> count(list(fables, R.id.pull_refresh_list)) == 2);
        // Its first story's cover is expected to carry a different picture path from the search
        // result above.
        row(list(fables, R.id.pull_refresh_list), 0).findViewById(R.id.picture).performClick();
        assertEquals("seed/b2000000-0000-4000-8000-000000000005.png",
                next(fables, BigPhotoActivity.class).getIntent().getStringExtra("key_url"));
    }
}
