package com.jh.mvp.record.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Recorder panel of the story editor: records into a new file under
 * <ext>/com.jh.mvp/record, pauses and resumes on the pause button (a toggle), shows the recorded
 * time and volume, and hands the file to the RecordDeal when the stop button ends the recording.
 */
public class RecordStoryView extends LinearLayout implements View.OnClickListener {

    public interface RecordDeal {
        void stop(String recordedFileUrl);

        void start();

        void pause();
    }

    private static final File RECORD_DIR = new File(Environment.getExternalStorageDirectory() + "/com.jh.mvp/record");

    /**
     * Recording stops by itself after ten minutes.
     */
    private static final long RECORD_MAX_MILLIS = 10 * 60 * 1000;

    private Recorder mRecorder;

    private File mRecordFile;

    private RecordDeal mRecordDeal;

    private ImageView mPauseButton;

    private ImageView mVolume;

    private TextView mRecordTime;

    private AudioManager mAudioManager;

    /**
     * Recorded time of the finished segments, and the uptime the running segment began (0 while
     * paused or stopped).
     */
    private long mRecordedMillis;

    private long mSegmentStart;

    private final Handler mHandler = new Handler();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            updateTime();
            if (getRecordMillis() >= RECORD_MAX_MILLIS) {
                Toast.makeText(getContext(), R.string.record_max, Toast.LENGTH_SHORT).show();
                finishRecord();
            } else if (mSegmentStart > 0) {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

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
        stopRecoder();
        mRecordedMillis = 0;
        mSegmentStart = 0;
        mRecorder = new Recorder(getContext());
        mRecorder.setVolumeChange(new Recorder.VolumeChange() {
            @Override
            public void update(float volume) {
                updateVolume(volume);
            }
        });
        RECORD_DIR.mkdirs();
        mRecordFile = new File(RECORD_DIR, new SimpleDateFormat("'ITOLD'_yyyyMMdd_HHmmss").format(new Date()));
        updateTime();
    }

    public void startRecoder() {
        if (mRecorder == null) {
            initRecoder();
        }
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mRecorder.startRecord(mRecordFile);
        startSegment();
    }

    /**
     * Pauses a running recording or resumes a paused one.
     */
    public void pauseRecoder() {
        if (mRecorder == null) {
            return;
        }
        mRecorder.pauseRecorder();
        if (mRecorder.isRecordPause()) {
            mRecordedMillis = getRecordMillis();
            mSegmentStart = 0;
            mHandler.removeCallbacks(mTick);
            mPauseButton.setImageResource(R.drawable.recorder_play_pause);
            if (mRecordDeal != null) {
                mRecordDeal.pause();
            }
        } else {
            startSegment();
        }
    }

    /**
     * Stops and closes the recording without handing it on.
     */
    public void stopRecoder() {
        mHandler.removeCallbacks(mTick);
        if (mRecorder != null) {
            mRecordedMillis = getRecordMillis();
            mSegmentStart = 0;
            mRecorder.stopRecord();
            mRecorder = null;
            mAudioManager.abandonAudioFocus(null);
        }
    }

    public boolean isRecording() {
        return mRecorder != null && mSegmentStart > 0;
    }

    public long getmRecordSeconds() {
        return getRecordMillis() / 1000;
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
            return;
        }
        stopRecoder();
        if (mRecordDeal != null) {
            mRecordDeal.stop(mRecordFile.getAbsolutePath());
        }
    }

    private void startSegment() {
        mSegmentStart = SystemClock.uptimeMillis();
        mPauseButton.setImageResource(R.drawable.recorder_play_button);
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, 1000);
        if (mRecordDeal != null) {
            mRecordDeal.start();
        }
    }

    private long getRecordMillis() {
        if (mSegmentStart > 0) {
            return mRecordedMillis + SystemClock.uptimeMillis() - mSegmentStart;
        }
        return mRecordedMillis;
    }

    private void updateTime() {
        long seconds = getmRecordSeconds();
        mRecordTime.setText(String.format(getContext().getString(R.string.timer_format), seconds / 3600,
                seconds / 60 % 60, seconds % 60));
    }

    private void updateVolume(float volume) {
        // The same volume steps as the speak-story recorder.
        if (volume > 2500 && volume < 3000) {
            mVolume.setImageResource(R.drawable.sound1);
        } else if (volume > 3000 && volume < 3500) {
            mVolume.setImageResource(R.drawable.sound2);
        } else {
            mVolume.setImageResource(R.drawable.sound3);
        }
    }
}
