/*
 * Tests another user's profile screen, opened through ProfileActivity.startProfileActivity from
 * the main screen, against a server seeded with one teller's stories. The helpers read the
 * pull-to-refresh list. rows counts the wrapped adapter so header and footer views are left out,
 * and row binds a fresh view on each call so it reflects current data. The server helper posts
 * JSON straight to the story service, either to read the expected values or to create stories,
 * apart from the app's own requests. The tests cover the header, playing, liking and keeping a
 * story, paging 20 at a time, and refusing an empty user id.
 */
package com.jh.mvp.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.activity.ProfileActivity;
import com.jh.mvp.play.player.PlayController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Another user's profile, opened as the player's author name opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /** The teller of the server's seed stories. */
    private static final String ROSE = "7d3e0c52-4a1f-4b8e-9c61-2f0a5b7e1d01";

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    private static ProfileActivity open(BBStoryMainActivity main, String userId, String nick) {
        ProfileActivity.startProfileActivity(main, userId, nick);
        // Under Robolectric, startProfileActivity only records the intent. Building the activity
        // from that intent runs it with the extras the launcher set.
        return Robolectric.buildActivity(ProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static RefreshableListView list(ProfileActivity profile) {
        return profile.findViewById(R.id.pull_refresh_list);
    }

    private static int rows(ProfileActivity profile) {
        // The list wraps its adapter to add header and footer views, so the wrapped adapter's
        // count is the number of stories alone.
        return ((HeaderViewListAdapter) list(profile).getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** Row i of the story list, bound afresh. */
    private static View row(ProfileActivity profile, int i) {
        ListView lv = list(profile).getRefreshableView();
        // The header count is added so that i is the story index. Passing null as the convertView
        // makes the adapter bind a new view with current data.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    private static String text(ProfileActivity profile, int id) {
        // Searches the whole window, since the header fields are not inside the list.
        return text(profile.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Calls a method of the story server stand-in and returns its Data. */
    private static JsonObject server(String method, String arg) throws Exception {
        // The address is read from the app's address config under MVPAddress, so the test calls
        // the same server the app uses. method names the service and its operation.
        HttpURLConnection c = (HttpURLConnection) new URL(AddressConfig.getInstance().getAddress("MVPAddress")
                + "/Jinher.AMP.MVP.SV." + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The argument JSON is wrapped in an arg field; callers read the result from the
            // reply's Data member.
            out.write(("{\"arg\":" + arg + "}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static JsonObject firstOfRose() throws Exception {
        // Asks for one of ROSE's stories, with sort value 4 and a count of 1. The test expects the
        // screen's row 0 to be that same story.
        return server("StorySV.svc/GetStoryList", "{\"SortBy\":4,\"Count\":1,\"CreatorIds\":[\"" + ROSE + "\"]}")
                .getAsJsonArray("Data").get(0).getAsJsonObject();
    }

    @Test
    public void showsTheTellerAndTheirStoriesToPlayLikeAndKeep() throws Exception {
        BBStoryMainActivity main = MoreFragmentTest.mainScreen(null);
        ProfileActivity profile = open(main, ROSE, "Grandma Rose");
        // Both conditions are awaited together because the header and the list fill in
        // asynchronously.
        AppTestSupport.waitFor("the header and the stories", () -> text(profile, R.id.city).equals("Hangzhou") && rows(profile) == 12);
        assertEquals("Grandma Rose", text(profile, R.id.nick));
        assertEquals(profile.getString(R.string.female), text(profile, R.id.sex));
        assertEquals("12 stories", text(profile, R.id.story_count));
        assertEquals("Stories by Grandma Rose", text(profile, R.id.own_story_hint));

        JsonObject first = firstOfRose();
        View row = row(profile, 0);
        assertEquals(first.get("Name").getAsString(), text(row, R.id.title));
        row.findViewById(R.id.start_play).performClick();
        AppTestSupport.idle();
        // Playing from a row must make that story the player's current one.
        assertEquals(first.get("Id").getAsString(), PlayController.getInstance().getCurrentPlayStory().getId());

        row.findViewById(R.id.liked).performClick();
        row.findViewById(R.id.favorite).performClick();
        int likes = first.get("PraiseCount").getAsInt();
        int kept = first.get("CollectCount").getAsInt();
        // The counts rise by one on screen straight after the taps, before the server confirms, so
        // a freshly bound row already shows them.
        assertEquals(String.valueOf(likes + 1), text(row(profile, 0), R.id.liked));
        assertEquals(String.valueOf(kept + 1), text(row(profile, 0), R.id.favorite));
        // Polls the server until both counts have risen by exactly one. Checked exceptions from
        // the request are rethrown as AssertionError because the wait's lambda cannot throw them.
        AppTestSupport.waitFor("the server to count both", () -> {
            try {
                JsonObject now = firstOfRose();
                return now.get("PraiseCount").getAsInt() == likes + 1 && now.get("CollectCount").getAsInt() == kept + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void listsOnlyThatUsersStoriesPageByPage() throws Exception {
        BBStoryMainActivity main = MoreFragmentTest.mainScreen(null);
        // A teller with no seeded stories, so the profile shows only the 25 created here.
        String teller = "5a6b7c8d-0000-4000-8000-00000000abcd";
        for (int i = 0; i < 25; i++) {
            // Each story gets its own name and media file so the rows can be told apart, all in
            // one fixed category.
            server("StorySV.svc/CreateStory", "{\"Name\":\"Tale " + i + "\",\"MediaUrl\":\"m" + i + ".mp3\",\"CreatorId\":\""
                    + teller + "\",\"CategoryId\":\"a1000000-0000-4000-8000-000000000002\"}");
        }
        // No nickname is passed, so the screen falls back to the nick string resource.
        ProfileActivity profile = open(main, teller, null);
        // 25 stories page as 20 and then 5. The first load shows 20 rows while the count header
        // already reports all 25.
        AppTestSupport.waitFor("the first page", () -> rows(profile) == 20 && text(profile, R.id.story_count).equals("25 stories"));
        assertEquals(profile.getString(R.string.nick), text(profile, R.id.nick));
        // Releasing a pull-up loads the next page and appends the remaining 5. A pull-down then
        // reloads from the start, which brings the list back to 20.
        list(profile).onPullReleased(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        AppTestSupport.waitFor("the next page", () -> rows(profile) == 25 && !list(profile).isRefreshing());
        list(profile).onPullReleased(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        AppTestSupport.waitFor("the first page again", () -> rows(profile) == 20 && !list(profile).isRefreshing());

        // An empty user id is refused before any screen starts: a toast is shown and no intent is
        // recorded.
        ProfileActivity.startProfileActivity(main, "", "nobody");
        assertEquals(main.getString(R.string.error_user_id), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
