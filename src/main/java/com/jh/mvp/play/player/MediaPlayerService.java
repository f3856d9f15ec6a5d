/*
 * Keeps one MediaPlayer for the service's life, resets it between stories and releases it in
 * onDestroy. onStartCommand maps each start intent to start, resume, pause, stop or seek. Every
 * state change goes through setState, which updates the static state, starts or stops the progress
 * task, shows or cancels the notification and broadcasts the new state. Preparation is
 * asynchronous, so a seek that arrives while preparing is held in mPendingSeek and applied in
 * onPrepared. The notification's texts and icon come from static resource ids that must be set
 * before playback starts.
 */
package com.jh.mvp.play.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.mvp.R;

/**
 * Plays one story at a time on a MediaPlayer. It is driven by the PLAY, PAUSE, STOP and SEEK
 * intents PlayController starts it with, and reports back by local broadcasts: PLAY_STATECHANGED
 * (extra "state") on every state change, PLAYING (extras "duration", "position", "buffered")
 * every second while playing, PLAY_COMPLETED and PLAY_ERROR. A notification shows the story
 * while it plays or is paused.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener {

	public static final String ACTION_PLAY = "com.jh.bbstory.player.action.PLAY";
	public static final String ACTION_PAUSE = "com.jh.bbstory.player.action.PAUSE";
	public static final String ACTION_STOP = "com.jh.bbstory.player.action.STOP";
	public static final String ACTION_SEEK = "com.jh.bbstory.player.action.SEEK";
	public static final String ACTION_PLAY_COMPLETED = "com.jh.bbstory.player.action.PLAY_COMPLETED";
	public static final String ACTION_PLAY_ERROR = "com.jh.bbstory.player.action.PLAY_ERROR";
	public static final String ACTION_PLAY_STATECHANGED = "com.jh.bbstory.player.action.PLAY_STATECHANGED";
	public static final String ACTION_PLAYING = "com.jh.bbstory.player.action.PLAYING";

	public static enum State {
		Preparing,
		Playing,
		Paused,
		Stopped
	}

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "player";
	private static final long PROGRESS_INTERVAL = 1000;

	/**
	 * Static, so PlayController can read it while the service is not running.
	 */
	private static State sState = State.Stopped;

	/**
	 * Static so they can be set without a running service. Left at 0 they name no resource, and
	 * showNotification's getString calls would throw.
	 */
	private static int sContextTextId;
	private static int sStatusTextId;
	private static int sIconDrawableId;

	private MediaPlayer mPlayer;
	private String mTitle;
	private boolean mIsLocal;
	/**
	 * The last percent from onBufferingUpdate; sendProgress reports it only for streams and
	 * reports 100 for local files.
	 */
	private int mBufferedPercent;
	/**
	 * A seek that came while the story was still preparing; -1 for none.
	 */
	private int mPendingSeek = -1;

	/**
	 * Posts to the main looper, the thread onStartCommand also runs on, so progress reads of
	 * mPlayer and the intent handling do not overlap.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Reschedules itself every PROGRESS_INTERVAL ms. setState removes it on each change and posts
	 * it again only for Playing, so at most one copy is queued.
	 */
	private Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			sendProgress();
			mHandler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public static State getPlayState() {
		return sState;
	}

	/**
	 * @param stringRes the notification's header text (the app name)
	 */
	public static void setContextTextId(int stringRes) {
		sContextTextId = stringRes;
	}

	/**
	 * @param stringRes the notification's status text
	 */
	public static void setStatusTextId(int stringRes) {
		sStatusTextId = stringRes;
	}

	/**
	 * @param drawableRes the notification's small icon
	 */
	public static void seticonDrawableId(int drawableRes) {
		sIconDrawableId = drawableRes;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action does nothing.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_PLAY.equals(action)) {
			// PLAY with a uri starts that story from the beginning; PLAY without one resumes a
			// paused story.
			String uri = intent.getStringExtra("uri");
			if (uri != null) {
				start(uri, intent.getStringExtra("title"));
			} else {
				resume();
			}
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_SEEK.equals(action)) {
			// A missing position extra becomes -1, which seek ignores.
			seek(intent.getIntExtra("position", -1));
		}
		return START_NOT_STICKY;
	}

	/**
	 * uri is a file:// uri of a local copy or the http url of the file server.
	 */
	private void start(String uri, String title) {
		// Stops the reports for the previous story before the player is reset, since sendProgress
		// reads the player.
		mHandler.removeCallbacks(mProgressTask);
		mTitle = title;
		// Local files count as fully buffered in sendProgress. Streams report onBufferingUpdate's
		// percent, which starts again at 0 here.
		mIsLocal = uri.startsWith("file://");
		mBufferedPercent = 0;
		// A seek held for the previous story must not carry over to this one.
		mPendingSeek = -1;
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
		} else {
			// A reused player must be reset to the idle state before setDataSource will accept a
			// new source.
			mPlayer.reset();
		}
		try {
			mPlayer.setDataSource(uri);
			// The state becomes Preparing before prepareAsync, so a seek that arrives during
			// preparation is held instead of going to an unprepared player.
			setState(State.Preparing);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A bad uri or data source takes the same path as a player error: reset, Stopped and a
			// PLAY_ERROR broadcast.
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Only a positive position is applied; 0 is where playback starts anyway and -1 means
		// none. Example: PLAY followed by SEEK 30000 before preparation ends starts playback at 30
		// s.
		if (mPendingSeek > 0) {
			mp.seekTo(mPendingSeek);
		}
		mPendingSeek = -1;
		mp.start();
		setState(State.Playing);
	}

	private void resume() {
		// Guarded by the state, so a resume while preparing, playing or stopped does nothing.
		if (sState == State.Paused) {
			mPlayer.start();
			setState(State.Playing);
		}
	}

	private void pause() {
		// A pause during preparation is ignored, and playback still starts in onPrepared.
		if (sState == State.Playing) {
			mPlayer.pause();
			setState(State.Paused);
		}
	}

	private void stop() {
		mPendingSeek = -1;
		if (mPlayer != null) {
			// reset keeps the player object for the next start instead of releasing it.
			mPlayer.reset();
		}
		// Broadcasts only on a real change, so repeated STOPs send one state change.
		if (sState != State.Stopped) {
			setState(State.Stopped);
		}
	}

	/**
	 * A negative position means no saved position and is ignored.
	 */
	private void seek(int position) {
		if (position < 0) {
			return;
		}
		// A preparing player cannot seek yet, so the position waits for onPrepared, and a later
		// seek replaces an earlier one. In Stopped the seek is dropped.
		if (sState == State.Preparing) {
			mPendingSeek = position;
		} else if (sState == State.Playing || sState == State.Paused) {
			mPlayer.seekTo(position);
			// Reports at once so listeners show the new position without waiting for the next
			// tick.
			sendProgress();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The state is set to Stopped first, so a PLAY_COMPLETED receiver already reads Stopped
		// from getPlayState().
		setState(State.Stopped);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PLAY_COMPLETED));
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Clears any held seek and resets the player, so the next start can call setDataSource.
		mPendingSeek = -1;
		if (mp != null) {
			mp.reset();
		}
		setState(State.Stopped);
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_PLAY_ERROR));
		// Handled here, so the player does not report a completion as well.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		mBufferedPercent = percent;
	}

	@Override
	public void onDestroy() {
		if (mPlayer != null) {
			// mPlayer is cleared after release, so nothing in the service uses the freed player.
			mPlayer.release();
			mPlayer = null;
		}
		// Leaves the static state and the notification showing that nothing plays once the service
		// is gone.
		if (sState != State.Stopped) {
			setState(State.Stopped);
		}
		super.onDestroy();
	}

	/**
	 * The state is changed before the broadcast goes out, so receivers read the new state from
	 * getPlayState(). Progress reports run only while playing; the notification stays while
	 * playing or paused.
	 */
	private void setState(State state) {
		sState = state;
		// Removing before posting keeps a single progress task queued, even when Playing is set
		// twice in a row.
		mHandler.removeCallbacks(mProgressTask);
		if (state == State.Playing) {
			mHandler.post(mProgressTask);
		}
		// Preparing and Stopped cancel the notification; Playing and Paused rebuild it with the
		// current texts.
		if (state == State.Playing || state == State.Paused) {
			showNotification();
		} else {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		}
		Intent intent = new Intent(ACTION_PLAY_STATECHANGED);
		// State is an enum, so it goes into the extra as a Serializable.
		intent.putExtra("state", state);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendProgress() {
		Intent intent = new Intent(ACTION_PLAYING);
		// getDuration and getCurrentPosition return int milliseconds, sent here as long extras, so
		// receivers must read them with getLongExtra.
		intent.putExtra("duration", (long) mPlayer.getDuration());
		intent.putExtra("position", (long) mPlayer.getCurrentPosition());
		// An int percent from 0 to 100.
		intent.putExtra("buffered", mIsLocal ? 100 : mBufferedPercent);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void showNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a notification needs a channel. Creating one with an existing id does not
		// add a second, so calling this on every show keeps a single channel named by the header
		// text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(sContextTextId), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// Paused uses the library's own status string; the only other state that reaches here is
		// Playing, which uses the text from setStatusTextId. The notification is ongoing only
		// while playing, so a paused story's notification can be swiped away.
		builder.setSmallIcon(sIconDrawableId)
				.setContentTitle(mTitle)
				.setContentText(getString(sState == State.Paused ? R.string.media_player_paused_status : sStatusTextId))
				.setSubText(getString(sContextTextId))
				.setOngoing(sState == State.Playing);
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// Tapping opens the app's launch activity; a package without one gets a notification with
		// no tap action.
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(this, 0, launch,
					PendingIntent.FLAG_IMMUTABLE));
		}
		// The same id every time, so each call updates the one notification instead of adding
		// another.
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
