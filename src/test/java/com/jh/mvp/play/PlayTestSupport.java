/*
 * Sets up playback for the player tests. openPlayer resets the server and the network, makes every
 * medium a prepared 3 s clip, and registers free storage. It then taps the first of the store's
 * newest stories and passes the player service the intents the app started. runService must follow
 * every step that may start MediaPlayerService, as advance does after moving the main looper's
 * clock forward. serverCount reads one story's counter straight from the server's GetStoryList
 * reply.
 */
package com.jh.mvp.play;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.mvp.AppTestSupport;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.ad.InitActivity;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** What the player tests share: a story played from the store, the player service, the server's counts. */
public class PlayTestSupport {

    /**
     * Built from the first MediaPlayerService intent and reused afterwards, so every command
     * reaches the same service instance; each PlayTestSupport keeps its own.
     */
    private ServiceController<MediaPlayerService> mService;
    /** The "uri" of the last PLAY intent the service got. */
    public String lastUri;

    /** Every medium lasts 3 s and is prepared at once. */
    public static void media() {
        // The 3000 is the duration in milliseconds and the 0 is the preparation delay, so media
        // are prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Starts the app, opens the store's newest stories and taps the first one: the player page shows. */
    public BBStoryMainActivity openPlayer() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
        media();
        // Every block of external storage is reported as free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Constants.KEY_APP_FIRST_USE, false).commit();
        Robolectric.buildActivity(InitActivity.class).setup();
        BBStoryMainActivity main = Robolectric.buildActivity(BBStoryMainActivity.class).setup().get();
        main.findViewById(R.id.store_newest).performClick();
        ListView list = ((RefreshableListView) main.findViewById(R.id.list_newest)).getRefreshableView();
        // The list must hold more than two rows past its headers before the first row is tapped.
        AppTestSupport.waitFor("the newest stories", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 2);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // Waiting for a play list longer than two stories shows the tap has handed the whole list
        // to PlayController.
        AppTestSupport.waitFor("the play list", () -> PlayController.getInstance().getCurrentPlayList().size() > 2);
        runService();
        String id = PlayController.getInstance().getCurrentPlayStory().getId();
        // runService must come first, so the service actually starts playing; the wait then ends
        // once the server's PlayingCount for the story is 1.
        AppTestSupport.waitFor("the begin of listening", () -> serverCount(id, "PlayingCount") == 1);
        return main;
    }

    /** Hands the player service the intents the app started it with (Robolectric only records them). */
    public void runService() {
        AppTestSupport.idle();
        Intent intent;
        // Drains the queue of started services, skipping other services; each pass takes one
        // intent off the queue.
        for (int handed = 1; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(MediaPlayerService.class.getName())) {
                // handed starts at 1 and is checked before it is incremented. So 30 player intents
                // are passed on and the 31st throws, and each startCommand gets the incremented
                // value as its start id.
                if (handed++ > 30) {
                    throw new AssertionError("the player service is started without end");
                }
                if (mService == null) {
                    mService = Robolectric.buildService(MediaPlayerService.class, intent).create();
                }
                // An intent without a "uri" extra keeps the previous value.
                lastUri = intent.hasExtra("uri") ? intent.getStringExtra("uri") : lastUri;
                mService.withIntent(intent).startCommand(0, handed);
            }
        }
        AppTestSupport.idle();
    }

    /** Lets ms of playing time pass. */
    public void advance(long ms) {
        // idleFor moves the clock forward and runs the tasks that fall due. runService then
        // handles any service intents those tasks queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        runService();
    }

    /** A count of the story as the server stand-in has it now. */
    public static int serverCount(String id, String key) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Constants.HTTP_BASE
                    + "/Jinher.AMP.MVP.SV.StorySV.svc/GetStoryList").openConnection();
            // setDoOutput with a written body makes the request a POST; the JSON arg carries the
            // fixed SortBy and Count values shown.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write("{\"arg\":{\"SortBy\":4,\"Count\":0}}".getBytes(StandardCharsets.UTF_8));
            }
            String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Scans the reply's Data array for the matching Id. A missing counter counts as 0, no
            // match throws, and an IO failure is rethrown as an AssertionError.
            for (JsonElement e : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("Data")) {
                JsonObject story = e.getAsJsonObject();
                if (id.equals(story.get("Id").getAsString())) {
                    return story.has(key) ? story.get(key).getAsInt() : 0;
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no story " + id + " on the server");
    }
}
