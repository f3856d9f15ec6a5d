/*
 * Static helpers that the "my" tests combine. openMyTab prepares the server, the network and the
 * first-use preference, then builds the main screen. The row helpers work on the ListView inside a
 * RefreshableListView and add the header count to every index. click and confirm act on the latest
 * dialog, and call and review turn the app's asynchronous requests into blocking calls through
 * waitFor. Each gesture ends with AppTestSupport.idle so the main-thread work it posted has run
 * before the caller asserts.
 */
package com.jh.mvp.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.Mode;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.activity.MyStoryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the "my" tests share: the My tab, the rows a list shows, dialogs, the next screen, the server's answers. */
final class MyTestSteps {

    /**
     * Ids of the stories the tests find on a fresh server; the assertions show their titles as
     * "The Fox and the Grapes" and "The Quiet Owl".
     */
    static final String FOX = "b2000000-0000-4000-8000-000000000005";
    static final String OWL = "b2000000-0000-4000-8000-000000000008";
    /**
     * Read once, when the class loads, and passed to every request built with the app's id.
     */
    static final String APP = AppSystem.getInstance().getAppId();

    private MyTestSteps() {
    }


    static String userId() {
        // The tests store drafts and lists under this id and compare it to the login service's id
        // to tell when a sign-in has finished.
        return BBStoryApplication.getInst().getUserId_2();
    }

    /** Starts the app on Wi-Fi against a fresh server and opens the My tab of the main screen. */
    static BBStoryMainActivity openMyTab() throws Exception {
        return openMyTab(Robolectric.buildActivity(BBStoryMainActivity.class));
    }

    static BBStoryMainActivity openMyTab(ActivityController<BBStoryMainActivity> screen) throws Exception {
        // The server and network are set before setup(), so the screen's first requests go to the
        // fresh server over Wi-Fi.
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
        // commit() writes the preference synchronously, so the first-use flag is already false
        // when setup() builds the screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Constants.KEY_APP_FIRST_USE, false).commit();
        BBStoryMainActivity main = screen.setup().get();
        main.findViewById(R.id.tag0_my_story).performClick();
        // Waits for at least five rows, the count of the tab's fixed entries in these tests, so
        // later row indices are valid.
        AppTestSupport.waitFor("the play lists", () -> rows(lists(main), R.id.tab_my_item_name).size() >= 5);
        return main;
    }

    static ListView lists(Activity main) {
        return list(main, R.id.tab_my_listview);
    }

    static ListView list(Activity screen, int refreshableId) {
        // The id belongs to the RefreshableListView wrapper; getRefreshableView returns the
        // ListView that holds the rows.
        return ((RefreshableListView) screen.findViewById(refreshableId)).getRefreshableView();
    }

    /** Pulls the list down, as the user's gesture ends; returns the pulled view. */
    static RefreshableListView pull(ListView list) {
        RefreshableListView pull = (RefreshableListView) list.getParent();
        // The release handler is called directly with the pull-down mode instead of faking
        // touches. There is no idle here, so callers wait on rows or on isRefreshing.
        pull.onPullReleased(Mode.PULL_DOWN_TO_REFRESH);
        return pull;
    }

    /** The text of the given view in each row the list shows. */
    static List<String> rows(ListView list, int textId) {
        List<String> names = new ArrayList<String>();
        // Adapter positions exclude headers and footers. For example, with 1 header, 3 adapter
        // items and 0 footers, i runs over 1 and 2, giving rows 0 and 1.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) row(list, i - list.getHeaderViewsCount()).findViewById(textId)).getText().toString());
        }
        return names;
    }

    static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row view, not reuse one on screen;
        // clicks on it go to that new view's listeners.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static void tapRow(ListView list, int i) {
        // The item click gets no view and id 0, with the position shifted past the headers.
        list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
        AppTestSupport.idle();
    }

    /** Long-presses a row; as the list does, a press not handled ends as a tap. */
    static void longPressRow(ListView list, int i) {
        // The long-click listener is called directly, so the list must have one. If it returns
        // false, the press ends as a tap, as on a device.
        if (!list.getOnItemLongClickListener().onItemLongClick(list, null, i + list.getHeaderViewsCount(), 0)) {
            list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
        }
        AppTestSupport.idle();
    }

    /** Clicks a view of the dialog on top. */
    static void click(int id) {
        // Only the most recent dialog is searched; an id that is not in that dialog is not found.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppTestSupport.idle();
    }

    /** Answers the confirmation on top with OK. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
    }

    /** Reports a review action (3 collect) to the server as the player does, and waits for the reply. */
    static void review(String storyId, int action) {
        // One-element arrays let the lambdas set values the waitFor condition reads; the flag is
        // set on any reply, whatever its result.
        boolean[] done = {false};
        StoryOperateUtils.oprateStory(storyId, action, (response, message) -> done[0] = true);
        AppTestSupport.waitFor("the server's reply", () -> done[0]);
    }

    /** Sends the app's own request to the server and returns its reply. */
    @SuppressWarnings("unchecked")
    static <T> T call(BBStoryServerAPI api) {
        // A separate flag in reply[1] tells an arrived reply from a pending one, since the
        // response itself may be null.
        Object[] reply = {null, false};
        // The handler is created before execute and not kept in a variable; its callback is the
        // only way the reply gets back to this method.
        new BBStoryHttpResponseHandler(api, (response, message) -> {
            reply[0] = response;
            reply[1] = true;
        });
        BBStoryRestClient.execute(api);
        AppTestSupport.waitFor("the server's reply", () -> (Boolean) reply[1]);
        // The cast is unchecked, so a wrong type T only fails where the caller uses the result.
        return (T) reply[0];
    }

    static List<String> ids(List<? extends StoryExpandDTO> stories) {
        List<String> ids = new ArrayList<String>();
        for (StoryExpandDTO story : stories) {
            ids.add(story.getId());
        }
        return ids;
    }

    /** Opens the list in row i of the My tab, as the app starts MyStoryActivity. */
    static MyStoryActivity openList(Activity main, int i) {
        tapRow(lists(main), i);
        // tapRow has already idled, so the intent for MyStoryActivity is queued when nextStarted
        // reads it.
        return Robolectric.buildActivity(MyStoryActivity.class, nextStarted()).setup().get();
    }

    /** The screen the app started last, or null. */
    static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next
        // started screen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String started() {
        // Needs some screen to have been started; it consumes that intent just as nextStarted
        // does.
        return nextStarted().getComponent().getClassName();
    }
}
