/*
 * Installs CustomExceptionHandler over a do-nothing default handler, lets a thread die of an
 * exception, and checks the log entry and the process kill that follow. The previous default
 * handler is put back in finally, so later tests keep it even if the crash path throws.
 */
package com.jh.mvp.common;

import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.CustomExceptionHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The crash handler: an uncaught exception is logged, frame by frame, and ends the process. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @After public void reset() { AppTestSupport.resetApp(); }

    @Test public void anUncaughtExceptionIsLoggedAndEndsTheProcess() throws Exception {
        Thread.UncaughtExceptionHandler platform = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // On a device the platform's handler is in place when the application starts.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
            CustomExceptionHandler.getInst().init(BBStoryApplication.getInst());
            Thread crashing = new Thread(CrashTest::fail);
            crashing.start();
            // join returns only once the thread has died, after its uncaught exception was
            // handled, so the checks below see everything the handler did.
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(platform);
        }
        // At least one log line under this tag must name the throwing frame, CrashTest.fail.
        assertTrue(ShadowLog.getLogsForTag("zhu:UnhandleException").stream().anyMatch(log -> log.msg.contains("CrashTest.fail")));
        // ShadowProcess records the kill of this process id instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static void fail() {
        throw new IllegalStateException("crash");
    }
}
