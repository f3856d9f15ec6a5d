/*
 * Records one story into a timestamped file under the external storage record folder and reports
 * start, pause and stop to the RecordDeal. initRecoder makes the Recorder and the file;
 * startRecoder takes audio focus and starts the recorder and the CallTimer; each pause toggle
 * either stops the timer or resumes it minus the paused time. Each tick shows the elapsed seconds
 * and ends the recording at the ten-minute limit; finishRecord stops it and hands the file path
 * on, while stopRecoder alone ends it with no callback.
 */
package com.jh.mvp.record.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.bbstory.recorder.media.Recorder;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.CallTimer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Recorder panel of the story editor: records into a new file under
 * <ext>/com.jh.mvp/record, pauses and resumes on the pause button (a toggle), shows the recorded
 * time and volume, and hands the file to the RecordDeal when the stop button ends the recording.
 */
public class RecordStoryView extends LinearLayout implements View.OnClickListener, CallTimer.OnTickListener {

    public interface RecordDeal {
        void stop(String recordedFileUrl);

        void start();

        void pause();
    }

    /**
     * Resolved once, when the class loads; initRecoder creates the folder if it is missing.
     */
    private static final File RECORD_DIR = new File(Environment.getExternalStorageDirectory() + "/com.jh.mvp/record");

    /**
     * Recording stops by itself after ten minutes.
     */
    private static final long RECORD_MAX_SECONDS = 10 * 60;

    private Recorder mRecorder;

    /**
     * Kept after stopRecoder, so finishRecord can still report its path.
     */
    private File mRecordFile;

    private RecordDeal mRecordDeal;

    private ImageView mPauseButton;

    private ImageView mVolume;

    private TextView mRecordTime;

    private AudioManager mAudioManager;

    private final CallTimer mCallTimer = new CallTimer(this);

    /**
     * Last elapsed time from the timer, in seconds, as returned by getmRecordSeconds.
     */
    private long mRecordSeconds;

    /**
     * Uptime of the last pause, whose length is taken off the timer on resuming.
     */
    private long mPauseTime;

    public RecordStoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.record_story, this, true);
        mPauseButton = (ImageView) findViewById(R.id.recorder_pause);
        mVolume = (ImageView) findViewById(R.id.volume);
        mRecordTime = (TextView) findViewById(R.id.record_time);
        mPauseButton.setOnClickListener(this);
        findViewById(R.id.recorder_stop).setOnClickListener(this);
    }

    public void setRecordDeal(RecordDeal recordDeal) {
        mRecordDeal = recordDeal;
    }

    /**
     * Prepares a new recorder and file; a recording still running is dropped first.
     */
    public void initRecoder() {
        // Stopping first also cancels the timer and gives back the audio focus held for the old
        // recorder.
        stopRecoder();
        mRecorder = new Recorder(getContext());
        mRecorder.setVolumeChange(new Recorder.VolumeChange() {
            @Override
            public void update(float volume) {
                RecordView.updateVolume(mVolume, volume);
            }
        });
        RECORD_DIR.mkdirs();
        // The name is the literal prefix plus the current time to the second, with no extension.
        mRecordFile = new File(RECORD_DIR, new SimpleDateFormat("'ITOLD'_yyyyMMdd_HHmmss").format(new Date()));
        // Shows a zero time and resets mRecordSeconds before the first tick.
        onTickForCallTimeElapsed(0);
    }

    public void startRecoder() {
        if (mRecorder == null) {
            initRecoder();
        }
        // Focus is taken with no listener, so focus changes from other apps are not reported here;
        // stopRecoder gives it back.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mRecorder.startRecord(mRecordFile);
        // init comes before startSegment, which starts the periodic ticks.
        mCallTimer.init();
        startSegment();
    }

    /**
     * Pauses a running recording or resumes a paused one.
     */
    public void pauseRecoder() {
        if (mRecorder == null) {
            return;
        }
        // The recorder toggles between paused and running, so the branch below follows the state
        // it is in after the call.
        mRecorder.pauseRecorder();
        if (mRecorder.isRecordPause()) {
            mCallTimer.cancelTimer();
            mPauseTime = SystemClock.uptimeMillis();
            mPauseButton.setImageResource(R.drawable.recorder_play_pause);
            if (mRecordDeal != null) {
                mRecordDeal.pause();
            }
        } else {
            // E.g. a pause from uptime 50 000 to 58 000 passes 8 000.
            mCallTimer.resetStartCallTime(SystemClock.uptimeMillis() - mPauseTime);
            startSegment();
        }
    }

    /**
     * Stops and closes the recording without handing it on.
     */
    public void stopRecoder() {
        mCallTimer.cancelTimer();
        if (mRecorder != null) {
            mRecorder.stopRecord();
            // With the recorder cleared, later pause and finish calls do nothing until initRecoder
            // or startRecoder runs again.
            mRecorder = null;
            mAudioManager.abandonAudioFocus(null);
        }
    }

    public boolean isRecording() {
        return mRecorder != null && !mRecorder.isRecordPause();
    }

    public long getmRecordSeconds() {
        return mRecordSeconds;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recorder_pause) {
            pauseRecoder();
        } else if (v.getId() == R.id.recorder_stop) {
            finishRecord();
        }
    }

    private void finishRecord() {
        if (mRecorder == null) {
            // Returns when nothing is recording, so the stop button and the time limit report a
            // file at most once.
            return;
        }
        stopRecoder();
        if (mRecordDeal != null) {
            mRecordDeal.stop(mRecordFile.getAbsolutePath());
        }
    }

    private void startSegment() {
        mCallTimer.periodicUpdateTimer();
        mPauseButton.setImageResource(R.drawable.recorder_play_button);
        if (mRecordDeal != null) {
            mRecordDeal.start();
        }
    }

    @Override
    public void onTickForCallTimeElapsed(long timeElapsed) {
        mRecordSeconds = timeElapsed;
        mRecordTime.setText(String.format(getContext().getString(R.string.timer_format), timeElapsed / 3600,
                timeElapsed / 60 % 60, timeElapsed % 60));
        // With a limit of 600 seconds, the tick that reports 600 shows the toast and finishes the
        // recording, and the stopRecoder inside it cancels further ticks.
        if (timeElapsed >= RECORD_MAX_SECONDS) {
            Toast.makeText(getContext(), R.string.record_max, Toast.LENGTH_SHORT).show();
            finishRecord();
        }
    }
}
