/*
 * Plays one audio file in the story editor's preview panel and forwards the panel's back,
 * re-record and save buttons to the PlayDeal. The player exists only while a file is playing or
 * paused: startStory builds and prepares it, pauseStory and contiuePlayStory flip mPaused, and
 * stopStory releases it and resets the seek bar and time, as happens on completion and on a new
 * data url. A handler runnable refreshes the seek bar and time while playing, and a user drag on
 * the seek bar is mapped back onto the player.
 */
package com.jh.mvp.record.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jh.mvp.R;

/**
 * Preview panel of the story editor: plays the recorded or chosen local audio with a seek bar,
 * and passes back, re-record (re-upload) and save to the PlayDeal.
 */
public class PlayStoryView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener {

    public enum DataSourseType {
        upload, record
    }

    public interface PlayDeal {
        void back();

        void reRecord();

        void save(int audioDuration);
    }

    private PlayDeal mPlayDeal;

    private String mDataUrl;

    private MediaPlayer mPlayer;

    /**
     * True only between pauseStory and the next contiuePlayStory or stopStory;
     * MediaPlayer.isPlaying alone does not tell paused from stopped.
     */
    private boolean mPaused;

    private ImageView mPlayButton;

    private SeekBar mSeeker;

    private TextView mPlayTime;

    private Button mReRecordButton;

    private final Handler mHandler = new Handler();

    private final Runnable mUpdateProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isPlaying()) {
                // Reposts only while playing, so the loop ends by itself after a pause or
                // completion; pause and stop also remove it, so two loops do not run at once.
                mHandler.postDelayed(this, 200);
            }
        }
    };

    public PlayStoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pretiffy_record, this, true);
        mPlayButton = (ImageView) findViewById(R.id.play_button);
        mSeeker = (SeekBar) findViewById(R.id.seeker);
        mPlayTime = (TextView) findViewById(R.id.play_time);
        mReRecordButton = (Button) findViewById(R.id.rerecording);
        mPlayButton.setOnClickListener(this);
        mSeeker.setOnSeekBarChangeListener(this);
        mReRecordButton.setOnClickListener(this);
        findViewById(R.id.back_record).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
    }

    public void setPlayDeal(PlayDeal playDeal) {
        mPlayDeal = playDeal;
    }

    /**
     * A chosen local file is offered again ("re-upload"), a recording is recorded again.
     */
    public void setDataSourseType(DataSourseType type) {
        mReRecordButton.setText(type == DataSourseType.upload ? R.string.reuploading : R.string.rerecording);
    }

    public void setDataUrl(String path) {
        // Stops any playback first, so the next press of the play button starts the new file from
        // the beginning.
        stopStory();
        mDataUrl = path;
    }

    public void hideReRecording() {
        mReRecordButton.setVisibility(View.GONE);
        findViewById(R.id.rerecording_split).setVisibility(View.GONE);
    }

    public boolean isPlaying() {
        return mPlayer != null && !mPaused && mPlayer.isPlaying();
    }

    public void pauseStory() {
        if (isPlaying()) {
            mPlayer.pause();
            mPaused = true;
            mHandler.removeCallbacks(mUpdateProgress);
            mPlayButton.setImageResource(R.drawable.recorder_play_pause);
        }
    }

    public void contiuePlayStory() {
        if (mPlayer != null && mPaused) {
            mPlayer.start();
            mPaused = false;
            mPlayButton.setImageResource(R.drawable.recorder_play_button);
            mHandler.post(mUpdateProgress);
        }
    }

    public void stopStory() {
        // Works with no player too: then it only resets the controls.
        mHandler.removeCallbacks(mUpdateProgress);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPaused = false;
        mPlayButton.setImageResource(R.drawable.recorder_play_pause);
        mSeeker.setProgress(0);
        mPlayTime.setText("");
    }

    private void startStory() {
        // Any earlier player is released before a new one is made.
        stopStory();
        if (mDataUrl == null) {
            return;
        }
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mDataUrl);
            mPlayer.setOnCompletionListener(this);
            // prepare is synchronous, so the file is read on the UI thread before playing starts.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            // A missing or unreadable file leaves the player stopped.
            e.printStackTrace();
            stopStory();
            return;
        }
        mPlayButton.setImageResource(R.drawable.recorder_play_button);
        mHandler.post(mUpdateProgress);
    }

    /**
     * Length of the audio in seconds, read from the file when nothing is playing.
     */
    private int getDurationSeconds() {
        if (mPlayer != null) {
            return mPlayer.getDuration() / 1000;
        }
        // With no player, a throwaway player is prepared only to read the length and is released
        // in finally; any failure gives 0.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mDataUrl);
            player.prepare();
            return player.getDuration() / 1000;
        } catch (Exception e) {
            return 0;
        } finally {
            player.release();
        }
    }

    private void updateProgress() {
        if (mPlayer == null) {
            return;
        }
        int duration = mPlayer.getDuration();
        int position = mPlayer.getCurrentPosition();
        if (duration > 0) {
            // Computed in long so position times max cannot overflow int; with a max of 100, 30
            // 000 ms of 120 000 gives 25.
            mSeeker.setProgress((int) ((long) position * mSeeker.getMax() / duration));
        }
        // The time text shows the position, e.g. 3 725 000 ms becomes 1, 2 and 5 for hours,
        // minutes and seconds.
        int seconds = position / 1000;
        mPlayTime.setText(String.format(getContext().getString(R.string.timer_format), seconds / 3600,
                seconds / 60 % 60, seconds % 60));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.play_button) {
            // One button, three states: pause a playing file, resume a paused one, or start from
            // the beginning.
            if (isPlaying()) {
                pauseStory();
            } else if (mPaused) {
                contiuePlayStory();
            } else {
                startStory();
            }
        } else if (v.getId() == R.id.back_record) {
            pauseStory();
            if (mPlayDeal != null) {
                mPlayDeal.back();
            }
        } else if (v.getId() == R.id.rerecording) {
            pauseStory();
            if (mPlayDeal != null) {
                mPlayDeal.reRecord();
            }
        } else if (v.getId() == R.id.commit) {
            int duration = getDurationSeconds();
            if (mPlayDeal != null) {
                mPlayDeal.save(duration);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releasing on completion means the next press of play starts over from the beginning.
        stopStory();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the progress that updateProgress sets calls back here with
        // fromUser false and is ignored.
        if (fromUser && mPlayer != null) {
            // Maps progress back to milliseconds, e.g. 50 of 100 on a 120 000 ms file seeks to 60
            // 000.
            mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / seekBar.getMax()));
            updateProgress();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
