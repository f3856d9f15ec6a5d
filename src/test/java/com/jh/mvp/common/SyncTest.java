/*
 * Checks offline sync: actions go into SynData's queue or the cache.db request queue while the
 * device is offline. The tests then flip the network with a connectivity broadcast and run any
 * TransferService the app asked for. A CacheManager observer counts finished replay passes in
 * replays, which runTransferService uses to know when every pass it started has ended. Server
 * counts are read back through GetStoryList, and a last test checks that a story change reported
 * by the player reaches the category list's adapter.
 */
package com.jh.mvp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.CategoryActivity;
import com.jh.mvp.common.cache.BBStoryCache;
import com.jh.mvp.common.cache.CacheManager;
import com.jh.mvp.common.db.BBSDataSyncManager;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.filetransfer.TransferService;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.SynData;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.server.StoryServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sync: what was done offline (SynData's action queue, and the requests queued in cache.db) goes
 * to the server at start and when the device reconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The story id that the other tests in this package share; PushTest expects its name to be The
     * Little Red Hen.
     */
    static final String HEN = "b2000000-0000-4000-8000-000000000001";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the observer, which counts each onUploadEnd, and by runTransferService, which
     * waits on it.
     */
    final AtomicInteger replays = new AtomicInteger();

    @Before public void server() throws Exception {
        AppTestSupport.freshServer();
        // Registered before each test, so every replay pass in that test is counted.
        CacheManager.getInstance().registerObserver(new CacheManager.CacheUploadObserver() {
            @Override public void onUploadStart() { }
            @Override public void onUploadEnd() { replays.incrementAndGet(); }
        });
    }

    @After public void reset() { AppTestSupport.resetApp(); }

    /** The server's story, read through its story list. */
    static JSONObject story(String id) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Constants.HTTP_BASE
                    + "/Jinher.AMP.MVP.SV.StorySV.svc/GetStoryList").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // Count 1000 asks for the list in one page; a story outside that page ends in the
                // no-story failure below.
                out.write("{\"arg\":{\"SortBy\":4,\"Count\":1000}}".getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                JSONArray list = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("Data");
                for (int i = 0; i < list.length(); i++) {
                    // Returns the first item with a matching Id, and any I/O or JSON failure
                    // becomes an AssertionError that fails the test.
                    if (id.equals(list.getJSONObject(i).getString("Id"))) return list.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no story " + id);
    }

    /** The device's network comes or goes, and the system says so. */
    void network(boolean up) {
        if (up) AppTestSupport.wifi(); else AppTestSupport.offline();
        // The shadow network is changed first, so the app's receivers see the new state; idle runs
        // them, and then any service they started is run.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTestSupport.idle();
        runTransferService();
    }

    /** Runs the transfer service for each start the app asked for, and waits for its replay passes. */
    void runTransferService() {
        // Baseline taken first, so only the passes started in this call are awaited.
        int passes = replays.get();
        Intent i;
        // Drains every started service intent; intents for other services are popped and dropped.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(TransferService.class.getName())) {
                // Runs the service as a single start with startId 1.
                Robolectric.buildService(TransferService.class, i).create().startCommand(0, 1);
                passes++;
            }
        }
        // A final copy for the lambda; >= lets extra passes count too.
        int expected = passes;
        AppTestSupport.waitFor("the cache queue's replay", () -> replays.get() >= expected);
    }

    int queued() {
        // Number of requests waiting in the cache.db queue.
        return new BBStoryCache(app).get().size();
    }

    void listen() {
        StoryExpandDTO story = new StoryExpandDTO();
        story.setId(HEN);
        // A begin-listen statistic for HEN; offline it lands in the cache queue, which the tests
        // count with queued().
        StoryOperateUtils.statisticStoryPlay(story, StoryOperateUtils.STATISTIC_ACTION_BEGIN_LISTEN, 0, 0, 0);
    }

    @Test public void reconnectSendsWhatWasDoneOffline() {
        JSONObject before = story(HEN);
        // Runs any transfer service the app asked for at start, so that pass is spent before the
        // offline steps.
        runTransferService();
        network(false);
        // The download goes through SynData and the listen through the cache queue, two paths that
        // the reconnect must both replay.
        SynData.getInstance().addDownloadAction(HEN);
        listen();
        AppTestSupport.waitFor("the listen to be queued", () -> queued() == 1);
        runTransferService();
        network(true);
        // Each count must rise by exactly one, once per queued action, and the cache queue must
        // end empty.
        AppTestSupport.waitFor("the offline actions to reach the server", () ->
                story(HEN).optInt("DownloadCount") == before.optInt("DownloadCount") + 1
                        && story(HEN).optInt("PlayCount") == before.optInt("PlayCount") + 1);
        assertEquals(0, queued());
    }

    @Test public void failedSendsKeepTheirQueues() throws Exception {
        // A refused review batch keeps SynData's queue for the next sync.
        SynData.getInstance().addDownloadAction("no-such-story");
        network(true);
        // There is no reply event to wait on, so the main looper is idled for 1.5 seconds while
        // the refused batch comes back.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            AppTestSupport.idle();
        }
        assertTrue(app.getSharedPreferences(SynData.FILE_NAME, Context.MODE_PRIVATE).getAll().toString().contains("no-such-story"));
        // BasicResponse reports a Code of "0" as not successful.
        assertFalse(new BasicResponse(new JSONObject("{\"Code\":\"0\"}")).getStatus());

        // A queued request that can't reach the server stays queued.
        StoryServer.stop();
        listen();
        AppTestSupport.waitFor("the listen to be queued", () -> queued() == 1);
        runTransferService();
        // With the server stopped, the replay pass ends but the request stays in the queue.
        assertEquals(1, queued());
    }

    @Test public void aStoryThePlayerChangedIsRedrawnOnTheCategoryScreen() {
        AppTestSupport.wifi();
        CategoryActivity fables = Robolectric.buildActivity(CategoryActivity.class, new Intent(app, CategoryActivity.class)
                .putExtra("categoryId", "a1000000-0000-4000-8000-000000000002").putExtra("categoryName", "Fables")).setup().get();
        ListAdapter stories = ((HeaderViewListAdapter) ((RefreshableListView) fables.findViewById(R.id.pull_refresh_list))
                .getRefreshableView().getAdapter()).getWrappedAdapter();
        AppTestSupport.waitFor("the fables", () -> stories.getCount() == 2);
        AtomicInteger redraws = new AtomicInteger();
        // Registered after the first load, so only notifications caused by the sync below are
        // counted.
        stories.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { redraws.incrementAndGet(); }
        });
        // What the player reports when its story, The Tortoise and the Hare, is liked.
        StoryExpandDTO liked = new StoryExpandDTO();
        liked.setId("b2000000-0000-4000-8000-000000000006");
        // Reports the change as coming from the player's fragment; the wait requires the category
        // list's adapter to be notified at least once.
        BBSDataSyncManager.getInst().sync(BBSDataSyncManager.STORY_PLAY_FRAGMENT_ID, liked);
        AppTestSupport.waitFor("the category list's redraw", () -> redraws.get() > 0);
    }
}
