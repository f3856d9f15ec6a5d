/*
 * Opens the player through PlayTestSupport, taps "Tell a story" and checks the speak page shows
 * the story text while leaving the playing story as it was. It then records from the fake
 * microphone of RecordStoryTest, applies each sound effect and measures the WAV files written to
 * external storage. samples reads a file's 16-bit data and crossings counts sign changes, which
 * gives the length ratio and a rough pitch ratio. Last, it commits without signing in and checks
 * the draft and the fragment shown next.
 */
package com.jh.mvp.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jh.mvp.AppTestSupport;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.filetransfer.UploadStoryTest;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.my.fragment.MyStoryFragment;
import com.jh.mvp.play.PlayTestSupport;
import com.jh.mvp.play.player.PlayController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Retelling the playing story on the speak-story page. */
@RunWith(RobolectricTestRunner.class)
public class SpeakStoryTest {

    @After
    public void reset() {
        ShadowAudioRecord.clearSource();
        AppTestSupport.resetApp();
    }

    @Test
    public void retellingThePlayingStoryIsCommittedAsDraft() throws Exception {
        BBStoryMainActivity main = new PlayTestSupport().openPlayer();
        StoryExpandDTO playing = PlayController.getInstance().getCurrentPlayStory();
        String name = playing.getName();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // 44100 * 2 = 88200 bytes, which is 44100 samples of the tone.
        RecordStoryTest.microphone(44100 * 2, 2700);
        main.findViewById(R.id.speak_story).performClick(); // the player page's "Tell a story"
        // The page shows the story's text; the player keeps its story as it was.
        WebView text = main.findViewById(R.id.webView);
        AppTestSupport.waitFor("the story text", () -> shadowOf(text).getLastLoadedUrl() != null);
        String script = new String(Files.readAllBytes(new File(shadowOf(text).getLastLoadedUrl().substring(7)).toPath()), "UTF-8");
        assertEquals(UploadStoryTest.serverStory(playing.getId()).get("Text").getAsString(), script);
        assertEquals(name, PlayController.getInstance().getCurrentPlayStory().getName());

        main.findViewById(R.id.start_record).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.ctrl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.record_view).getVisibility());
        // A real 300 ms wait, not clock(), so the recorder gets wall-clock time before stop.
        Thread.sleep(300);
        main.findViewById(R.id.recorder_stop).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.pretiffy_sound_effect).getVisibility());
        // Choosing an effect plays the recording with it.
        main.findViewById(R.id.sound_meow).performClick();
        AppTestSupport.waitFor("the preview", () -> ((TextView) main.findViewById(R.id.play_time)).getText().length() > 0);
        assertTrue(main.findViewById(R.id.sound_meow).isSelected());
        // Each effect changes the recording's length and pitch (crossings a sample) by its factors.
        short[] original = samples("new.wav");
        int[] effects = {R.id.sound_meow, R.id.sound_low, R.id.sound_quick, R.id.sound_echo};
        // Each pair is {length ratio, pitch ratio} for the effect at the same index: meow is
        // shorter and higher, low is longer and lower, quick is only shorter, and echo is only
        // longer.
        double[][] factors = {{2 / 3.0, 1.5}, {4 / 3.0, 0.75}, {2 / 3.0, 1}, {1.25, 1}};
        short[] changed = null;
        for (int i = 0; i < effects.length; i++) {
            main.findViewById(effects[i]).performClick();
            // Waits until the latest dialog is no longer showing, then reads outrecord.wav.
            AppTestSupport.waitFor("the effect", () -> !ShadowDialog.getLatestDialog().isShowing());
            changed = samples("outrecord.wav");
            assertEquals(factors[i][0], changed.length / (double) original.length, 0.02);
            // Pitch is crossings per sample, taken as a ratio to the original. For example, the
            // original has 1000 crossings over 44100 samples and meow has 1000 over 29400: 1000 *
            // 44100 / 1000 / 29400 = 1.5.
            assertEquals(factors[i][1], crossings(changed) * original.length / (double) crossings(original) / changed.length, 0.05);
        }
        // The echo's tail is the delayed copy at half the volume.
        assertEquals(1350, Math.abs(changed[changed.length - 1]));

        // Not signed in: "later" commits all the same.
        main.findViewById(R.id.commit).performClick();
        // The negative button is the "later" choice, which commits without signing in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MySpeakStorysDBService db = new MySpeakStorysDBService(main);
        String user = BBStoryApplication.getInst().getUserId_2();
        // The draft is written in the background, so the test polls until the query returns a row.
        AppTestSupport.waitFor("the draft", () -> !db.queryUnUploadSpeakStorys(user).isEmpty());
        MyUploadStoryDTO draft = db.queryUnUploadSpeakStorys(user).get(0);
        assertTrue(draft.getToldID().startsWith("ITold_"));
        assertEquals(playing.getCategoryId(), draft.getCategoryId());
        assertTrue(new File(draft.getToldLocalAdudioUrl()).length() > 1000);
        assertTrue(main.getFragment() instanceof MyStoryFragment);
    }

    private static short[] samples(String wav) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), wav).toPath());
        // This expects the plain 44-byte header: bytes 40 to 43, little-endian, hold the data
        // size, which must equal the file length minus 44.
        assertEquals(bytes.length - 44, ByteBuffer.wrap(bytes, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        // The data is read as little-endian 16-bit samples; an odd trailing byte would be dropped
        // by the division.
        short[] samples = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, samples.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    private static int crossings(short[] samples) {
        int n = 0;
        for (int i = 1; i < samples.length; i++) {
            // Zero counts as positive because only "< 0" is tested. With this square wave, one
            // crossing comes every 50 samples.
            n += (samples[i - 1] < 0) != (samples[i] < 0) ? 1 : 0;
        }
        return n;
    }
}
