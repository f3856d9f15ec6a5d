/*
 * Robolectric creates a fresh application for each test. The server starts once per class, and
 * resetApp in @After clears the app's statics so the next application starts as if in a new
 * process. startedBy reads and consumes the next activity a screen started, and laterStart stores
 * the first-use flag as false for a launch after the guide. The tests cover what process start
 * loads and starts, how drafts cut off by the last exit are recovered, the guide path on a fresh
 * install, the splash timing and cancelling the splash with back.
 */
package com.jh.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.jh.common.login.ILoginService;
import com.jh.mvp.ad.InitActivity;
import com.jh.mvp.common.push.PushService;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.start.activity.GuideActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Process start, the launcher and the first-use guide. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /** Up before each test's application starts, as the server is when the app's process starts. */
    @BeforeClass
    public static void server() throws Exception {
        AppTestSupport.freshServer();
    }

    @After
    public void reset() {
        AppTestSupport.resetApp();
    }

    /**
     * Returns null when nothing was started. The intent is consumed, so a second call returns the
     * start after it.
     */
    private static String startedBy(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Must run before InitActivity is built, because the launcher reads the flag when it starts.
     */
    private static void laterStart() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Constants.KEY_APP_FIRST_USE, false).commit();
    }

    @Test
    public void processStartLoadsTheUserAndStartsThePushService() {
        // Robolectric has already created the application before the test body runs, so the user
        // and services checked below come from its startup.
        BBStoryApplication app = BBStoryApplication.getInst();
        String userId = ILoginService.getIntance().getLastUserId();
        assertEquals(userId, app.getUserId_2());
        // The user row is written after a background request, so the test polls the database
        // instead of asserting at once.
        AppTestSupport.waitFor("the user from GetUserInfo",
                () -> new UserDBService(app).queryUserInfo(userId) != null);
        UserInfo user = app.getUserInfo();
        assertEquals(userId, user.getmID());
        assertTrue(user.getmAnonyUser());
        assertNotNull(app.getPlayController());
        List<String> services = new ArrayList<>();
        // Drains every queued service start; the loop ends when getNextStartedService returns
        // null.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            services.add(started.getComponent().getClassName());
        }
        assertTrue(services.contains(PushService.class.getName()));
    }

    @Test
    public void anUploadCutOffByTheLastExitShowsAsFailedAtTheNextStart() {
        BBStoryApplication app = BBStoryApplication.getInst();
        MySpeakStorysDBService drafts = new MySpeakStorysDBService(app);
        String userId = app.getUserId_2();
        // Two drafts with told statuses 3 and 0. Afterwards only the first changes, to 5, and the
        // assertions rely on the query returning them in insertion order.
        for (String[] row : new String[][] {{"ITold_1", "3"}, {"ITold_2", "0"}}) {
            MyUploadStoryDTO draft = new MyUploadStoryDTO();
            draft.setId(row[0]);
            draft.setToldID(row[0]);
            draft.setToldStatus(Integer.parseInt(row[1]));
            drafts.insertUnUploadSpeakStory(userId, draft);
        }
        // Calling onCreate again on the same application plays the next process start, which scans
        // the drafts already stored.
        app.onCreate();
        List<MyUploadStoryDTO> after = drafts.queryUnUploadSpeakStorys(userId);
        assertEquals(5, after.get(0).getStatus());
        assertEquals(0, after.get(1).getStatus());
    }

    @Test
    public void freshInstallGoesThroughTheGuideToTheMainScreen() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // On a fresh install no flag is stored, so the launcher starts the guide at once and
        // finishes.
        assertEquals(GuideActivity.class.getName(), startedBy(init));
        assertTrue(init.isFinishing());

        // The guide is built directly rather than from the launcher's intent; its click writes the
        // flag into this same application's preferences.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(guide.findViewById(R.id.guid_start).performClick());
        assertEquals(BBStoryMainActivity.class.getName(), startedBy(guide));
        assertTrue(guide.isFinishing());

        // With the flag now stored, a new launcher starts nothing at once and shows the splash
        // instead.
        assertNull(startedBy(Robolectric.buildActivity(InitActivity.class).setup().get()));
    }

    @Test
    public void laterStartShowsTheSplashForFiveSeconds() {
        laterStart();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertNotNull(init.findViewById(R.id.startpager_ll));
        assertTrue((init.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // After 4900 ms of looper time nothing has started yet; the next 100 ms reach 5000 ms, and
        // then the main screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(startedBy(init));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(BBStoryMainActivity.class.getName(), startedBy(init));
        assertTrue(init.isFinishing());
    }

    @Test
    public void backOnTheSplashKeepsTheMainScreenFromOpening() {
        laterStart();
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Back is pressed before the 5 s are up; a full 5 s of looper time later still nothing has
        // started.
        init.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(startedBy(init));
    }
}
