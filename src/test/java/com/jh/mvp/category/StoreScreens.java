/*
 * Base class shared by the store, category and search tests: every test gets a fresh server and a
 * wifi connection before it and a reset app after it. startMain keeps the controller of the main
 * activity it builds, and toMain reuses it, so startMain must run first. The static helpers read
 * pull-to-refresh lists through their HeaderViewListAdapter, so counts and row indices refer to
 * the wrapped adapter's rows only. call and addStory post JSON straight to the server to change
 * its data apart from the app.
 */
package com.jh.mvp.category;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.search.view.SearchFragmentView;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.ad.adapter.BaseWithTurnAdAdapter;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/** What the store, category and search tests share. */
abstract class StoreScreens {

    /**
     * Controller of the latest main activity; each startMain replaces it, and toMain hands it new
     * intents.
     */
    private ActivityController<BBStoryMainActivity> mMain;

    @Before
    public void server() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
    }

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    /**
     * Starts the main screen as an installed app (guide seen) and waits for the store's categories
     * and, online, for the carousel above them (the two come in separate replies, in either order).
     */
    BBStoryMainActivity startMain() {
        // Written synchronously with commit before the activity is built, so the launch already
        // sees first use as done.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Constants.KEY_APP_FIRST_USE, false).commit();
        mMain = Robolectric.buildActivity(BBStoryMainActivity.class).setup();
        // Connectivity is read once here: offline, the wait accepts the categories alone, since no
        // carousel is expected.
        boolean online = NetworkUtils.isNetworkAvaliable(mMain.get());
        AppTestSupport.waitFor("categories", () -> {
            ListView grid = list(mMain.get(), R.id.list_category);
            // The carousel items live on the wrapped grid adapter; while they are null or empty,
            // their reply has not been applied yet.
            List<?> turns = ((BaseWithTurnAdAdapter<?>) ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter()).getmTurns();
            return count(grid) > 0 && (!online || turns != null && !turns.isEmpty());
        });
        return mMain.get();
    }

    static ListView list(Activity activity, int id) {
        return ((RefreshableListView) activity.findViewById(id)).getRefreshableView();
    }

    /** The rows of a list's own adapter, without the pull-to-refresh header and footer. */
    static int count(ListView list) {
        // Assumes the list's adapter is a HeaderViewListAdapter; any other adapter throws
        // ClassCastException.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Row i of a list's own adapter, bound afresh. */
    static View row(ListView list, int i) {
        // Row i of the wrapped adapter sits at i plus the header count in the outer adapter, and a
        // null convertView forces a new view.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last, built and shown as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the next started intent, so each started activity can be taken only once; none, or
        // a different class, fails with the intent in the message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", but " + intent);
        }
        // setup takes the activity through create, start and resume with that intent before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands what the activity started last (the main screen) to the running one: it is a single task. */
    BBStoryMainActivity toMain(Activity from) {
        // The intent goes to the activity already held by mMain rather than to a new instance;
        // mMain is null until startMain has run.
        return mMain.newIntent(shadowOf(from).getNextStartedActivity()).get();
    }

    /** Types into a search page's box and presses the keyboard's search key. */
    static void type(Activity search, String text) {
        EditText box = (EditText) ((SearchFragmentView) search.findViewById(R.id.search2)).getChildAt(1);
        // The text is set first, because the search reads the box when the IME search action
        // fires.
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The carousel's story pictures in a laid-out view. */
    static List<View> carousel(View root, List<View> found) {
        // A picture counts only when it is tagged with its carousel item; untagged views with the
        // same id are skipped.
        if (root.getId() == R.id.turn_view_iv && root.getTag(R.id.tag_turn_oo) != null) {
            found.add(root);
        }
        // Walks all descendants depth-first and appends matches in layout order, so index 0 is the
        // first tagged picture met.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            carousel(((ViewGroup) root).getChildAt(i), found);
        }
        return found;
    }

    /** Calls the server stand-in directly, as another user of the store would. */
    static void call(String method, String argJson) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.HTTP_BASE + "/Jinher.AMP.MVP.SV." + method).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Wraps the argument as {"arg": ...} by plain concatenation, so argJson must already
            // be valid JSON.
            out.write(("{\"arg\":" + argJson + "}").getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // Reading the whole body with the \A delimiter makes the request finish before
            // returning; next throws if the body is empty.
            in.useDelimiter("\\A").next();
        }
    }

    /** Adds a story to Fables. */
    static void addStory(String name) throws Exception {
        // The name is inserted without escaping, so a quote in it would break the JSON.
        call("StorySV.svc/CreateStory", "{\"Name\":\"" + name + "\",\"MediaUrl\":\"a.wav\",\"CategoryId\":\"a1000000-0000-4000-8000-000000000002\"}");
    }
}
