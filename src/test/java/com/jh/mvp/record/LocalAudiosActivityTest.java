/*
 * Runs LocalAudiosActivity in upload mode against a fake media-store provider that lists two audio
 * rows, then follows its result intent into StoryRecordActivity and checks the draft that the
 * commit writes. The provider reads the static newest path each time it is queried, so the test
 * sets that path and writes a real 3000-byte file there before the activity loads its list. The
 * editor's result code is fed back by hand, because Robolectric does not deliver results between
 * activities. The draft is read back from MySpeakStorysDBService for the user from getUserId_2.
 */
package com.jh.mvp.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.record.activity.LocalAudiosActivity;
import com.jh.mvp.record.activity.StoryRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Choosing a local audio file in LocalAudiosActivity and saving it as a draft. */
@RunWith(RobolectricTestRunner.class)
public class LocalAudiosActivityTest {

    /** The device's media store, holding two audio files. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric.setupContentProvider creates the provider from its class, so
         * the test has no instance to pass the path to.
         */
        static String newest;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Values are added by position against whatever projection the activity asks for, and
            // MatrixCursor.addRow throws if the projection does not have exactly four columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The third value is 125000 and comes out as 125 seconds at both the intent check and
            // the draft check.
            cursor.addRow(new Object[] {newest, "Grandma's song", 125000L, 1700000000L});
            // No file is written at this path; the row only makes the list count 2.
            cursor.addRow(new Object[] {"/sdcard/Music/old.mp3", "Old song", 61000L, 1600000000L});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void reset() {
        // JUnit runs @After even when the test fails, so the next test starts from the state
        // resetApp leaves.
        AppTestSupport.resetApp();
    }

    /**
     * The same file path goes through the list row, the "localUrl" extra and the saved draft, and
     * the 125000 value becomes 125 seconds in both the extra and the draft.
     */
    @Test
    public void chosenAudioFileIsSavedAsDraft() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
        Files.write(song.toPath(), new byte[3000]);
        MediaStoreProvider.newest = song.getPath();
        // Registering under MediaStore.AUTHORITY routes every MediaStore query the activity makes
        // to MediaStoreProvider.query, so both rows appear whatever URI or selection it uses.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The my tab's "upload" choice.
        Activity myTab = Robolectric.buildActivity(Activity.class).setup().get();
        // The launch is recorded on myTab's shadow as a start for result, and the test builds the
        // real activity from that intent so it gets the same extras.
        LocalAudiosActivity.startLocalAudiosActivity(myTab, LocalAudiosActivity.MODE_UPLOAD, 98, null);
        LocalAudiosActivity audios = Robolectric.buildActivity(LocalAudiosActivity.class,
                shadowOf(myTab).getNextStartedActivityForResult().intent).setup().get();
        ListView list = audios.findViewById(R.id.localaudio_listview);
        assertEquals(2, list.getAdapter().getCount());
        audios.findViewById(R.id.localaudio_ok).performClick();
        // Pressing OK before any row is picked shows the selectaudio_first toast.
        assertEquals(audios.getString(R.string.selectaudio_first), ShadowToast.getTextOfLatestToast());
        // A null view is enough here: position 0 is the first row, whose path is newest.
        list.performItemClick(null, 0, 0);
        audios.findViewById(R.id.localaudio_ok).performClick();
        // OK with a selection starts the editor for result, with the chosen path and its length in
        // seconds as extras.
        ShadowActivity.IntentForResult upload = shadowOf(audios).getNextStartedActivityForResult();
        assertEquals(song.getPath(), upload.intent.getStringExtra("localUrl"));
        assertEquals(125, upload.intent.getLongExtra("seconds", 0));

        StoryRecordActivity editor = Robolectric.buildActivity(StoryRecordActivity.class, upload.intent).setup().get();
        editor.findViewById(R.id.commit).performClick();
        // The editor's result code, whatever commit set, is handed back on the original intent
        // with no data, and the chooser then finishes.
        shadowOf(audios).receiveResult(upload.intent, shadowOf(editor).getResultCode(), null);
        assertTrue(audios.isFinishing());
        List<MyUploadStoryDTO> drafts = new MySpeakStorysDBService(editor)
                .queryUnUploadSpeakStorys(BBStoryApplication.getInst().getUserId_2());
        assertEquals(song.getPath(), drafts.get(0).getToldLocalAdudioUrl());
        assertEquals(125, drafts.get(0).getSeconds());
        // No name is typed, so the draft gets a generated name that begins with "Record_".
        assertTrue(drafts.get(0).getName().startsWith("Record_"));
    }
}
