/*
 * Pauses story playback when the system clock alarm starts ringing and resumes it when the alarm
 * is done, only if playback was running at alert time. Running state comes from a static listener
 * that setListener adds to PlayController once. All state is static, so it is shared by every
 * receiver instance.
 */
package com.jh.mvp.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;

public class AlarmClock extends BroadcastReceiver {

    public static final String ALARM_ALERT_ACTION = "com.android.deskclock.ALARM_ALERT";
    public static final String ALARM_DISMISS_ACTION = "com.android.deskclock.ALARM_DISMISS";
    public static final String ALARM_DONE_ACTION = "com.android.deskclock.ALARM_DONE";
    public static final String ALARM_SNOOZE_ACTION = "com.android.deskclock.ALARM_SNOOZE";
	/**
	 * Set at alert time when playback was running; cleared on playback error or completion.
	 */
	private static boolean mBackup = false;
	/**
	 * True while the player is Playing or Preparing, as reported by the listener.
	 */
	private static boolean mRunning = false;
	
	private static boolean isReg = false;
	
	private static PlayController.OnPlayStateListener mOnPlayListener = new PlayController.OnPlayStateListener() {
			@Override
			public void onProgressChanged(long duration, long progress, int buffer) {}

			@Override
			public void onPlayStoryChanged(StoryExpandDTO story) {}

			@Override
			public void onPlayStateChanged(MediaPlayerService.State playMode) {
				mRunning = (playMode == MediaPlayerService.State.Playing || playMode == MediaPlayerService.State.Preparing);
			}

			@Override
			public void onPlayError(StoryExpandDTO story) {
				mBackup = false;
				mRunning = false;
			}

			@Override
			public void onPlayCompleted(StoryExpandDTO story) {
				mBackup = false;
				mRunning = false;
			}
		};
	
	public static void setListener() {
		// isReg keeps repeated calls from adding the same listener to PlayController more than
		// once.
		if (!isReg) {
			PlayController.getInstance().addPlayStateListener(mOnPlayListener);
		}
		isReg = true;
	}
	
	/**
	 * 闹铃
	 * com.android.deskclock.ALARM_ALERT
	 * com.android.deskclock.ALARM_DONE
	 * com.android.deskclock.ALARM_SNOOZE
	 * com.android.deskclock.ALARM_DISMISS
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (ALARM_ALERT_ACTION.equals(intent.getAction())) {
			// Records whether playback was running at the alert; for example, paused playback
			// gives false, so nothing is paused now or resumed later.
			mBackup = mRunning;
			if (mBackup) {
				PlayController.getInstance().pause();
			}
		} else if (ALARM_DONE_ACTION.equals(intent.getAction())) {
			if (mBackup) {
				PlayController.getInstance().play();
			}
		} else if (ALARM_SNOOZE_ACTION.equals(intent.getAction())) {
			// ignore
		} else if (ALARM_DISMISS_ACTION.equals(intent.getAction())) {
			
		}
	}
}
