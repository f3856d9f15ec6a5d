/*
 * Sends a comment from a freshly built CommentActivity, waits until the server counts it, then
 * builds a second screen for the same story and checks that the comment comes back in its list.
 * Both screens get the story id through the storyId extra.
 */
package com.jh.mvp.play.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.play.PlayTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comment screen the player opens: a comment sent goes to the server and is listed by the next visit. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    private static final String STORY = "b2000000-0000-4000-8000-000000000003";

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    /**
     * Builds the screen through its create, start and resume steps with the story id as an extra;
     * each call gives a new instance.
     */
    private static CommentActivity open() {
        return Robolectric.buildActivity(CommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("storyId", STORY)).setup().get();
    }

    private static ListView list(CommentActivity screen) {
        // RefreshableListView wraps the ListView that holds the adapter, and getRefreshableView
        // returns that inner list.
        return ((RefreshableListView) screen.findViewById(R.id.comment_refresh_listview)).getRefreshableView();
    }

    @Test
    public void sentCommentIsStoredAndListed() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
        CommentActivity screen = open();
        ((EditText) screen.findViewById(R.id.comment_send_content)).setText("Lovely story");
        screen.findViewById(R.id.comment_send_send).performClick();
        AppTestSupport.waitFor("the server's count", () -> PlayTestSupport.serverCount(STORY, "CommentCount") == 1);

        CommentActivity again = open();
        ListView comments = list(again);
        // The adapter's count includes header and footer views, so exactly one comment means
        // headers plus one plus footers.
        AppTestSupport.waitFor("the comment listed", () -> comments.getAdapter().getCount() == comments.getHeaderViewsCount() + 1
                + comments.getFooterViewsCount());
        // The first comment sits right after the headers, at the index equal to the header count.
        TextView content = (TextView) comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments)
                .findViewById(R.id.comment_item_content);
        assertEquals("Lovely story", content.getText().toString());
    }
}
