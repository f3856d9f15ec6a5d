/*
 * Exercises StoryRecordActivity through its three ways in: a new recording, editing a saved draft
 * and editing a story. A fake microphone is installed through ShadowAudioRecord, and time is moved
 * on by advancing the paused main looper with clock. Camera and crop results are injected by hand
 * as the system would send them. Every test ends by pressing commit and reading the outcome from
 * MySpeakStorysDBService for the user from getUserId_2. SpeakStoryTest reuses microphone, so its
 * behaviour is shared between the two classes.
 */
package com.jh.mvp.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.entity.MyStory;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.record.activity.StoryRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** A new recording from the my tab, saved as a draft. */
@RunWith(RobolectricTestRunner.class)
public class RecordStoryTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshServer();
        AppTestSupport.wifi();
        // The arguments are block count, free blocks and available blocks, so any StatFs call on
        // external storage reports 100000 of each.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void reset() {
        // The source provider is set through a static method, so it is cleared here, or the next
        // test would read this test's tone.
        ShadowAudioRecord.clearSource();
        AppTestSupport.resetApp();
    }

    /** The microphone gives this many bytes of a steady 441 Hz tone at the given amplitude, then silence. */
    static void microphone(int bytes, final int amplitude) {
        // A one-element array lets the anonymous reader lower the remaining count, because a
        // captured local must be effectively final.
        final int[] left = {bytes};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The count is clamped to both the request and what is left, then rounded down to
                // an even number so no 16-bit sample is split across reads. For example, size 4097
                // with 10000 left gives 4096. Once left reaches 0, every read returns 0.
                int n = Math.min(size, left[0]) & ~1;
                // Bytes already delivered, so each call carries the waveform on from where the
                // last one stopped instead of starting it again.
                int done = bytes - left[0];
                left[0] -= n;
                for (int i = 0; i < n; i += 2) {
                    // The sign flips every 100 bytes, which is 50 samples, so one period is 100
                    // samples. At 44100 samples a second that is the 441 Hz named above. With
                    // bytes at 44100 * 2 * 2 = 176400, that is 88200 samples.
                    int sample = (done + i) / 100 % 2 == 0 ? amplitude : -amplitude;
                    // Little-endian 16-bit: low byte first, then the high byte through an
                    // arithmetic shift that keeps the sign. 2700 gives 0x8C, 0x0A and -2700 gives
                    // 0x74, 0xF5.
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                return n;
            }
        });
    }

    /** The editor in create mode, started the way the my tab starts it. */
    static StoryRecordActivity openNew() {
        // The editor is built from the very intent startRecordActivityByNew recorded on myTab, so
        // it sees the same action and extras as a real launch.
        Activity myTab = Robolectric.buildActivity(Activity.class).setup().get();
        StoryRecordActivity.startRecordActivityByNew(myTab);
        Intent intent = shadowOf(myTab).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(StoryRecordActivity.class, intent).setup().get();
    }

    /**
     * With a paused looper, delayed main-thread messages run only as this moves the clock on; wall
     * time plays no part.
     */
    static void clock(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void newRecordingIsSavedAsDraftInMyRecordings() throws Exception {
        microphone(44100 * 2 * 2, 2700);
        StoryRecordActivity editor = openNew();
        // The recorder starts paused: the first press records, the second pauses, the third goes on.
        editor.findViewById(R.id.recorder_pause).performClick();
        clock(3);
        editor.findViewById(R.id.recorder_pause).performClick();
        clock(5);
        editor.findViewById(R.id.recorder_pause).performClick();
        clock(2);
        // Five seconds is the 3 + 2 recorded seconds; the 5 paused seconds in between are not
        // counted.
        assertEquals("00:00:05", ((TextView) editor.findViewById(R.id.record_time)).getText().toString());
        editor.findViewById(R.id.recorder_stop).performClick();
        // After stop, the playback panel replaces the recording panel.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.story_create_play).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.story_create_record).getVisibility());

        ((EditText) editor.findViewById(R.id.story_name)).setText("The brave mouse");
        ((EditText) editor.findViewById(R.id.story_content)).setText("Once upon a time");
        // The category tree comes from the server; the first group opens on its two children.
        editor.findViewById(R.id.label_choose).performClick();
        // The tree arrives from the server after the click, so the test polls until a popup window
        // exists before reaching into it.
        AppTestSupport.waitFor("category tree", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ExpandableListView tree = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.exp_listview_lable);
        // In a flat ExpandableListView with the first group expanded, position 0 is that group,
        // and 1 and 2 are its two children, so 2 is the second child.
        tree.performItemClick(null, 2, 0);
        assertEquals("Category:New fairy tales", ((TextView) editor.findViewById(R.id.label_choose)).getText().toString());

        // A photo from the camera, cropped: each intent is answered as the system would.
        editor.findViewById(R.id.picture).performClick();
        // Item 0 of the picture chooser starts the camera, checked by the action on the next line.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An empty data intent is enough for the camera step; the activity answers it by starting
        // the crop intent.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop asks for 320 pixels wide, so the answer is a 320x320 bitmap under "data".
        assertEquals(320, crop.getIntExtra("outputX", 0));
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));

        editor.findViewById(R.id.commit).performClick();
        // After commit, the editor starts the next screen with typeId "tab_my_story" and finishes
        // itself.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals("tab_my_story", next.getStringExtra("typeId"));
        assertTrue(editor.isFinishing());
        List<MyUploadStoryDTO> drafts = new MySpeakStorysDBService(editor)
                .queryUnUploadSpeakStorys(BBStoryApplication.getInst().getUserId_2());
        assertEquals(1, drafts.size());
        MyUploadStoryDTO draft = drafts.get(0);
        assertEquals("The brave mouse", draft.getName());
        assertEquals("Once upon a time", draft.getHtml());
        // The id of the child picked at position 2, which comes from the category tree set up by
        // freshServer.
        assertEquals("a1000000-0000-4000-8000-000000000012", draft.getCategoryId());
        // The saved length is the same 5 seconds the timer showed, not the full 10 seconds of
        // clock time.
        assertEquals(5, draft.getSeconds());
        assertTrue(draft.getId().startsWith("ITold_"));
        // The cropped photo is cached under the draft's own id.
        assertNotNull(new ImageDBService(editor).getImageCache(draft.getId()));
        final File audio = new File(draft.getToldLocalAdudioUrl());
        // The MP3 is polled for, because the test does not read it until its size passes 1000
        // bytes.
        AppTestSupport.waitFor("the MP3", () -> audio.length() > 1000);
    }

    @Test
    public void aRecreatedEditorKeepsTheRecordingAndTheTexts() throws Exception {
        microphone(44100 * 2 * 2, 2700);
        Activity myTab = Robolectric.buildActivity(Activity.class).setup().get();
        StoryRecordActivity.startRecordActivityByNew(myTab);
        ActivityController<StoryRecordActivity> controller = Robolectric.buildActivity(StoryRecordActivity.class,
                shadowOf(myTab).getNextStartedActivityForResult().intent).setup();
        StoryRecordActivity editor = controller.get();
        editor.findViewById(R.id.recorder_pause).performClick();
        clock(2);
        editor.findViewById(R.id.recorder_stop).performClick();
        ((EditText) editor.findViewById(R.id.story_name)).setText("The brave mouse");
        ((EditText) editor.findViewById(R.id.story_content)).setText("Once upon a time");
        // The system recreates the editor, as after the camera app had the process stopped.
        editor = controller.recreate().get();
        assertEquals("The brave mouse", ((EditText) editor.findViewById(R.id.story_name)).getText().toString());
        assertEquals("Once upon a time", ((EditText) editor.findViewById(R.id.story_content)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.story_create_play).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.story_create_record).getVisibility());
    }

    /** Opens the user's first draft in the editor, as my recordings does. */
    private static StoryRecordActivity editFirstDraft(MySpeakStorysDBService db, String user) {
        // Edit mode is started with startActivity, not for result, so the intent is read with
        // getNextStartedActivity.
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        StoryRecordActivity.startRecordActivityByEdit(mine, db.queryUnUploadSpeakStorys(user).get(0));
        return Robolectric.buildActivity(StoryRecordActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
    }

    @Test
    public void editedDraftIsSavedUnderItsOwnId() throws Exception {
        String user = BBStoryApplication.getInst().getUserId_2();
        MyUploadStoryDTO draft = new MyUploadStoryDTO();
        draft.setId("ITold_7");
        draft.setToldID("ITold_7");
        // A generated "Record_" name like the one LocalAudiosActivityTest sees; the editor shows
        // it as empty.
        draft.setName("Record_2026-12-15_1");
        draft.setHtml("Once upon a time");
        draft.setCategoryId("a1000000-0000-4000-8000-000000000002");
        draft.setCategoryName("Fables");
        // The path is only stored; no file is written, and the test checks that the path survives
        // the save.
        draft.setToldLocalAdudioUrl("/sdcard/com.jh.mvp/record/ITOLD_1");
        draft.setMediaFileName("/sdcard/com.jh.mvp/record/ITOLD_1");
        MySpeakStorysDBService db = new MySpeakStorysDBService(RuntimeEnvironment.getApplication());
        db.insertUnUploadSpeakStory(user, draft);
        // My recordings opens a draft that still needs a name this way.
        StoryRecordActivity editor = editFirstDraft(db, user);
        EditText name = editor.findViewById(R.id.story_name);
        assertEquals("", name.getText().toString());
        assertEquals("Once upon a time", ((EditText) editor.findViewById(R.id.story_content)).getText().toString());
        assertEquals("Category:Fables", ((TextView) editor.findViewById(R.id.label_choose)).getText().toString());
        // The re-record control is hidden when a draft is opened for editing.
        assertEquals(View.GONE, editor.findViewById(R.id.rerecording).getVisibility());
        // Names and texts are cut at their limits.
        name.setText("A name far longer than twenty letters");
        // The 36-letter text is cut to 20 letters, which keeps "A name far longer th", and a toast
        // explains the limit.
        assertEquals(20, name.getText().length());
        assertEquals(editor.getString(R.string.max_lenght_propt), ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.commit).performClick();
        List<MyUploadStoryDTO> drafts = db.queryUnUploadSpeakStorys(user);
        assertEquals(1, drafts.size());
        // The edit replaces the row under the same id ITold_7, so there is still only one draft.
        assertEquals("ITold_7", drafts.get(0).getId());
        assertEquals("A name far longer th", drafts.get(0).getName());
        assertEquals("/sdcard/com.jh.mvp/record/ITOLD_1", drafts.get(0).getToldLocalAdudioUrl());
    }

    @Test
    public void aStoryOpenedThroughEditStoryIsShownAndKeepsItsAudio() throws Exception {
        String user = BBStoryApplication.getInst().getUserId_2();
        // The cache maps the story's media URL to a local file, and editStory resolves that
        // mapping into the draft's audio path.
        new FileDBService(RuntimeEnvironment.getApplication()).insertFileCache(user, "http://media/7.mp3",
                "/sdcard/com.jh.mvp/record/ITOLD_7");
        MyStory story = new MyStory();
        story.setId("ITold_7");
        story.setName("The brave mouse");
        story.setMediaUrl("http://media/7.mp3");
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        // Like edit mode, editStory uses startActivity, so the intent is taken with
        // getNextStartedActivity.
        StoryRecordActivity.editStory(mine, story);
        StoryRecordActivity editor = Robolectric.buildActivity(StoryRecordActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        assertEquals("The brave mouse", ((EditText) editor.findViewById(R.id.story_name)).getText().toString());
        editor.findViewById(R.id.commit).performClick();
        MyUploadStoryDTO draft = new MySpeakStorysDBService(editor).queryUnUploadSpeakStorys(user).get(0);
        assertEquals("/sdcard/com.jh.mvp/record/ITOLD_7", draft.getToldLocalAdudioUrl());
    }

    @Test
    public void aDeletedPhotoLeavesNoHeadPathInTheSavedDraft() throws Exception {
        String user = BBStoryApplication.getInst().getUserId_2();
        MyUploadStoryDTO draft = new MyUploadStoryDTO();
        draft.setId("ITold_7");
        draft.setToldID("ITold_7");
        draft.setName("The brave mouse");
        // The draft starts with a head photo path, so the test can show that path is dropped and
        // not kept.
        draft.setToldLocalHealUrl("/sdcard/DCIM/mouse.jpg");
        MySpeakStorysDBService db = new MySpeakStorysDBService(RuntimeEnvironment.getApplication());
        db.insertUnUploadSpeakStory(user, draft);
        StoryRecordActivity editor = editFirstDraft(db, user);
        // A new photo from the camera, then deleted from the long-press chooser.
        editor.findViewById(R.id.picture).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The same camera-then-crop answers as in the first test, taken one after the other from
        // the activity's started-for-result intents.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        editor.findViewById(R.id.picture).performLongClick();
        // Item 2 of the long-press chooser is the delete, which is then confirmed with the
        // positive button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is drained so the work queued by the dialog has run before commit reads
        // the photo state.
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.commit).performClick();
        // After the delete, the head path is null: neither the new photo nor the old one is kept.
        assertNull(db.queryUnUploadSpeakStorys(user).get(0).getToldLocalHealUrl());
    }
}
