/*
 * Tests the downloads list in the My tab. Two unfinished download rows are written straight into
 * the download table and the list is then opened. Each row's progress bar both shows progress and
 * works as its pause and resume button. The download helper builds rows that point at real media
 * on the download server, so resuming fetches the file and moves the row to the finished table.
 */
package com.jh.mvp.my;

import static com.jh.mvp.my.MyTestSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.entity.StoryVersionsGetDTO;
import com.jh.mvp.common.filetransfer.Constants;
import com.jh.mvp.common.filetransfer.TransferManager;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.db.DownloadDBService;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.my.net.GetStoryListAPI.GetStoryListResponse;
import com.jh.mvp.my.net.GetStoryListAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The downloads list: unfinished downloads with their progress, paused and resumed from the row's button. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListTest {

    @After
    public void reset() throws InterruptedException {
        AppTestSupport.resetApp();
    }

    @Test
    public void showsProgressPausesAndResumesDownloads() throws Exception {
        BBStoryMainActivity main = openMyTab();
        // Real stories from the server, so that the rows point at media the server can serve.
        List<StoryExpandDTO> stories = ((GetStoryListResponse) call(new GetStoryListAPI(APP, StoryVersionsGetDTO.SORT_BY_SUBMITTIME, false, 20, null, null, null))).getStoryList();
        DownloadDBService db = new DownloadDBService(main);
        // 193 is the status a pause leaves and 192 the one a resume sets, as the checks below bear
        // out. The first row starts paused with no sizes, and the second starts running with 512
        // of 2048 bytes done.
        db.insertUnDownloadStory(userId(), download(stories.get(0), 193, 0, 0));
        db.insertUnDownloadStory(userId(), download(stories.get(1), 192, 2048, 512));

        MyStoryActivity downloads = openList(main, 2);
        ListView list = (ListView) downloads.findViewById(R.id.story_list);
        assertEquals(Arrays.asList(stories.get(0).getName(), stories.get(1).getName()), rows(list, R.id.title));
        assertEquals(0, bar(list, 0).getProgress());
        // 512 of 2048 bytes is a quarter, shown as 25 on the bar.
        assertEquals(25, bar(list, 1).getProgress());

        // Tapping a running row pauses it: its stored status becomes 193 and the bar shows 0.
        bar(list, 1).performClick();
        assertEquals(193, db.queryUnDownloadStory(userId(), stories.get(1).getId()).getDownloadStatus());
        assertEquals(0, bar(list, 1).getProgress());

        // Tapping the paused row resumes it. The bar hides once the file is complete, and the
        // story then appears in the downloaded table.
        bar(list, 0).performClick();
        AppTestSupport.waitFor("the download done", () -> bar(list, 0).getVisibility() == View.GONE);
        AppTestSupport.waitFor("the download stored", () -> db.queryDownloadedStorys(userId()).size() == 1);
        assertEquals(stories.get(0).getId(), db.queryDownloadedStorys(userId()).get(0).getId());
    }

    /** A download row as TransferManager leaves it in the table. */
    private static MyDowloadStoryDTO download(StoryExpandDTO story, int status, long total, long done) {
        MyDowloadStoryDTO dto = new MyDowloadStoryDTO(story);
        // The remote URI is the download server prefix plus the media path, and the local path
        // comes from TransferManager, as a real transfer sets them.
        dto.setDownloadUri(Constants.MVP_DOWNLOAD_SERVER_PREFIX + story.getMediaUrl());
        dto.setDownloadLocalURI(TransferManager.getDownloadPath(story.getMediaUrl(), UrlHelpers.FileServicerType.mvp));
        dto.setDownloadStatus(status);
        dto.setDownloadTotalSize(total);
        dto.setDownloadCurrentSize(done);
        return dto;
    }

    private static ProgressBar bar(ListView list, int i) {
        return (ProgressBar) row(list, i).findViewById(R.id.progress);
    }
}
