/*
 * Starts real downloads through StoryOperateUtils.downloadStory against a fresh server and polls
 * the download database until the global listener has written the outcome. download builds a
 * minimal story and returns the current user id, because rows are looked up by user and story id.
 * One test checks a finished row's status and sizes against the file on disk; the other checks the
 * status written when the media cannot be fetched.
 */
package com.jh.mvp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.my.db.DownloadDBService;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Download progress: the app's global download listener keeps the MyDownload rows in step with the downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadProgressTest {

    /**
     * Built per test instance, after Robolectric has set up the application that getInst returns.
     */
    final BBStoryApplication app = BBStoryApplication.getInst();
    final DownloadDBService downloads = new DownloadDBService(app);

    @Before public void online() throws Exception {
        // A device with 1 GB free on its external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
    }

    @After public void reset() { AppTestSupport.resetApp(); }

    private String download(String id, String mediaUrl) {
        StoryExpandDTO story = new StoryExpandDTO();
        story.setId(id);
        story.setName("The Little Red Hen");
        story.setMediaUrl(mediaUrl);
        StoryOperateUtils.downloadStory(app, story, null);
        // Rows are stored under getUserId_2, so every query must use this same id.
        return app.getUserId_2();
    }

    @Test public void aFinishedDownloadIsStoredWithItsBytes() {
        String user = download(SyncTest.HEN, "seed/" + SyncTest.HEN + ".wav");
        AppTestSupport.waitFor("the finished download", () -> downloads.queryDownloadedStory(user, SyncTest.HEN) != null);
        MyDowloadStoryDTO row = downloads.queryDownloadedStory(user, SyncTest.HEN);
        // Current and total sizes must both equal the bytes on disk, and the file must be
        // non-empty, so a zero-byte file cannot pass.
        File file = new File(row.getDownloadLocalURI());
        assertEquals(200, row.getDownloadStatus());
        assertTrue(file.length() > 0);
        assertEquals(file.length(), row.getDownloadCurrentSize());
        assertEquals(file.length(), row.getDownloadTotalSize());
    }

    @Test public void aFailedDownloadIsMarkedFailed() {
        String user = download("no-such-story", "seed/no-such-story.wav");
        // The unfinished row is read with queryUnDownloadStory, and the wait ends when its status
        // becomes 491.
        AppTestSupport.waitFor("the failed download", () -> downloads.queryUnDownloadStory(user, "no-such-story").getDownloadStatus() == 491);
    }
}
