/*
 * Static helpers that the Robolectric tests call in a set order: freshServer in @BeforeClass,
 * nativeGraphics and a network method before building activities, idle or waitFor while the app's
 * background threads work, and resetApp in @After. The network helpers replace the
 * ConnectivityManager shadow's network info. resetApp first drains replies that are still pending
 * on the main thread. It then writes each STATICS entry back through reflection, empties two
 * shared collections and puts the player state back to Stopped. idle and waitFor both drive the
 * main looper, which Robolectric runs only when told to.
 */
package com.jh.mvp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.jh.mvp.server.StoryServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.BooleanSupplier;

/** What the job tests share: the server stand-in, the device's network, and waiting for the app's background work. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the server stand-in afresh from its seed data. */
    public static void freshServer() throws Exception {
        // Stopping first replaces a server left running by an earlier test class, so each class
        // starts from the seed data rather than from what earlier tests changed.
        StoryServer.stop();
        StoryServer.start();
    }

    /**
     * Under native graphics, the native runtime sets up its JNI class table on its first file decode;
     * when the picture loader's threads make that decode at once, the process aborts ("JniConstants:
     * Class not found: java/nio/..."). So this thread decodes a picture first.
     */
    public static void nativeGraphics() throws Exception {
        // A 1x1 PNG is written to a temp file and decoded on the calling thread; the temp file is
        // left in place after the decode.
        File png = File.createTempFile("first", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The decoded bitmap is dropped; only the side effect of this first native decode matters.
        BitmapFactory.decodeFile(png.getPath());
    }

    /** Connects the device to Wi-Fi (Robolectric starts on a mobile network). */
    public static void wifi() {
        network(ConnectivityManager.TYPE_WIFI, true);
    }

    /** Connects the device to a mobile network only. */
    public static void mobile() {
        network(ConnectivityManager.TYPE_MOBILE, true);
    }

    /** Takes the device off the network. */
    public static void offline() {
        network(ConnectivityManager.TYPE_MOBILE, false);
    }

    /**
     * One NetworkInfo is set both as the active network and as the entry for its type, so code
     * that asks either way sees the same state. offline reports a disconnected mobile network
     * rather than no network at all.
     */
    private static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(type, info);
    }

    /** Static fields that outlive a test: "Class#field" and the value a fresh process starts with. */
    private static final Object[][] STATICS = {
            {"com.jh.mvp.BBStoryApplication#instance", null},
            {"com.jh.mvp.CustomExceptionHandler#instance", null},
            {"com.jh.mvp.common.db.BBSDatabase#bbsDatabase", null},
            {"com.jh.mvp.common.db.BBSDatabase#mOpenHelper", null},
            {"com.jh.mvp.common.db.BBSDatabase#mSystemFacade", null},
            {"com.jh.mvp.common.db.BBSDatabase#context", null},
            {"com.jh.mvp.common.db.BBSDataSyncManager#mManager", null},
            {"com.jh.mvp.common.cache.BBStoryCache#mOpenHelper", null},
            {"com.jh.mvp.common.cache.CacheManager#mCacheManagerInst", null},
            {"com.jh.mvp.common.utils.SynData#mInstance", null},
            {"com.jh.mvp.common.utils.NetworkHelper#mInst", null},
            {"com.jh.mvp.common.utils.ContentDownloadManager#mInstance", null},
            {"com.jh.mvp.common.utils.PhotoManager#mPhotoManager", null},
            {"com.jh.mvp.common.utils.PlaylistGet#mPlaylistId", null},
            {"com.jh.mvp.common.filetransfer.TransferManager#mTransferManager", null},
            {"com.jh.mvp.common.filetransfer.UploadStoryThread#listener", null},
            {"com.jh.mvp.common.receiver.AlarmClock#isReg", false},
            {"com.jh.mvp.common.receiver.AlarmClock#mBackup", false},
            {"com.jh.mvp.common.receiver.AlarmClock#mRunning", false},
            {"com.jh.mvp.my.db.DownloadDataObserver#mInst", null},
            {"com.jh.mvp.ad.controller.ADManager#instance", null},
            {"com.jh.mvp.ad.controller.ADSpUtil#instance", null},
            {"com.jh.mvp.ad.controller.ADSpUtil#context", null},
            {"com.jh.mvp.play.player.PlayController#sInstance", null},
            {"android.support.v4.content.LocalBroadcastManager#mInstance", null},
            {"com.jh.mvp.main.activity.BBStoryMainActivity#advertiseMap", null},
            {"com.jh.mvp.main.activity.BBStoryMainActivity#refreshIds", null},
            {"com.jh.common.application.PublicApplication#appContext", null},
            {"com.jh.common.login.ILoginService#instance", null},
            {"com.jh.common.app.application.AppSystem#instance", null},
            {"com.jh.common.app.application.AddressConfig#instance", null},
            {"com.jh.common.download.DownloadService#instance", null},
            {"com.jh.common.about.service.GetGoldTask#goldBalance", 0},
    };

    /**
     * Puts the app's singletons back as a new process has them, so the next test's application
     * starts afresh (Robolectric keeps static fields from one test to the next). Call it from @After.
     */
    public static void resetApp() {
        // Replies still on their way land first, while this test's app lives; a late one would
        // otherwise reach the next test's app.
        for (int i = 0; i < 25; i++) {
            // 25 rounds of idle plus a 20 ms sleep give background replies about 500 ms to post
            // their callbacks; each idle runs whatever has been posted so far.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of leaving the loop early while replies are
                // still pending.
                throw new AssertionError(e);
            }
        }
        try {
            for (Object[] entry : STATICS) {
                // Each key splits at '#' into class and field, e.g.
                // "com.jh.mvp.common.receiver.AlarmClock#isReg" gives AlarmClock and isReg. A
                // renamed or removed field makes getDeclaredField throw, and the reset fails as an
                // AssertionError.
                String[] name = ((String) entry[0]).split("#");
                Field field = Class.forName(name[0]).getDeclaredField(name[1]);
                field.setAccessible(true);
                // The null receiver targets the static field. Boolean and Integer values from the
                // table are unboxed by Field.set for primitive fields.
                field.set(null, entry[1]);
            }
            // These are emptied in place, keeping the collection object, so listeners registered
            // during this test are not called in the next one.
            clearStaticCollection("com.jh.common.download.DownloadService", "globalListeners");
            clearStaticCollection("com.jh.mvp.common.db.BBSDatabase", "mPlayListbserver");
            Class<?> service = Class.forName("com.jh.mvp.play.player.MediaPlayerService");
            Field state = service.getDeclaredField("sState");
            state.setAccessible(true);
            // The constant is looked up by name through a raw Class cast. A missing "Stopped"
            // constant throws IllegalArgumentException, which the catch below does not cover.
            state.set(null, Enum.valueOf((Class) Class.forName("com.jh.mvp.play.player.MediaPlayerService$State"), "Stopped"));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The field must hold a non-null, modifiable Collection; a null field makes clear() throw
     * NullPointerException.
     */
    private static void clearStaticCollection(String className, String fieldName) throws ReflectiveOperationException {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        ((Collection<?>) field.get(null)).clear();
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        // Robolectric's paused main looper runs posted messages only when idled. This runs the
        // ones due at the current looper time and does not advance the clock to later ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether no thread is running code of the classes whose names start so. */
    public static boolean noThreadIn(String classNamePrefix) {
        // Snapshots every live thread's stack and checks that no frame's class name starts with
        // the prefix. A thread that enters such code just after the snapshot is not seen.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith(classNamePrefix));
    }

    /** Runs the main thread until the condition holds, while background threads (network, files) go on; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 20 s deadline is wall-clock time, not looper time. The condition is checked after
        // each idle, so it sees the effect of the callbacks run in that pass.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The sleep lets background threads progress between passes; a result that needs 1
                // s of network work is seen after about 50 rounds.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
