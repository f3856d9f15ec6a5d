package com.jh.mvp.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.activity.MyStoryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The steps the "my" tests share: the main screen's My tab, the rows a list shows, the next screen started. */
final class MyTestSteps {

    private MyTestSteps() {
    }

    static String userId() {
        return BBStoryApplication.getInst().getUserId_2();
    }

    /** Starts the app on Wi-Fi against a fresh server and opens the My tab of the main screen. */
    static BBStoryMainActivity openMyTab() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Constants.KEY_APP_FIRST_USE, false).commit();
        BBStoryMainActivity main = Robolectric.buildActivity(BBStoryMainActivity.class).setup().get();
        main.findViewById(R.id.tag0_my_story).performClick();
        ListView lists = lists(main);
        AppTestSupport.waitFor("the play lists", () -> rows(lists, R.id.tab_my_item_name).size() >= 5);
        return main;
    }

    static ListView lists(Activity main) {
        return ((RefreshableListView) main.findViewById(R.id.tab_my_listview)).getRefreshableView();
    }

    /** The text of the given view in each row the list shows (header rows left out). */
    static List<String> rows(ListView list, int textId) {
        List<String> names = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(textId);
            names.add(text.getText().toString());
        }
        return names;
    }

    /** Taps (or long-presses) the row at index i of the rows shown. */
    static void tapRow(ListView list, int i) {
        list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
        AppTestSupport.idle();
    }

    static void longPressRow(ListView list, int i) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, i + list.getHeaderViewsCount(), 0);
        AppTestSupport.idle();
    }

    static final String FOX = "b2000000-0000-4000-8000-000000000005";
    static final String OWL = "b2000000-0000-4000-8000-000000000008";

    /** Reports a review action (3 collect, 5 download) to the server as the player does, and waits for the reply. */
    static void review(String storyId, int action) {
        boolean[] done = {false};
        StoryOperateUtils.oprateStory(storyId, action, (response, message) -> done[0] = true);
        AppTestSupport.waitFor("the server's reply", () -> done[0]);
    }

    /** Sends the app's own request to the server and returns its reply. */
    static <T extends BasicResponse> T call(BBStoryServerAPI api) {
        Object[] reply = {null, false};
        new BBStoryHttpResponseHandler(api, (response, message) -> {
            reply[0] = response;
            reply[1] = true;
        });
        BBStoryRestClient.execute(api);
        AppTestSupport.waitFor("the server's reply", () -> (Boolean) reply[1]);
        return (T) reply[0];
    }

    /** The ids of the stories a server list holds. */
    static List<String> ids(List<StoryExpandDTO> stories) {
        List<String> ids = new ArrayList<String>();
        for (StoryExpandDTO story : stories) {
            ids.add(story.getId());
        }
        return ids;
    }

    /** Opens the list in row i of the My tab, as the app starts MyStoryActivity. */
    static MyStoryActivity openList(Activity main, int i) {
        tapRow(lists(main), i);
        return start(MyStoryActivity.class, nextStarted());
    }

    /** The screen the app started last, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the activity the intent names, as the system would. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
