/*
 * Drives a two-stage story workflow inside one FrameLayout: a recording panel that records through
 * Recorder with a running timer and volume meter, then a playback panel where the take can be
 * replayed with one of five sound effects and committed. initPretiffySoundView must run first,
 * because it binds every child view, the click and seek listeners and the timer format that later
 * calls use. The stop button hands control from recording to playback. Effect processing and MP3
 * encoding run on worker threads and report back through mHandler, which replays the processed WAV
 * or saves the story draft through the hosting SpeakStoryFragment. The mPlayState,
 * mSoundEffectType and mAudioTime fields are shared by recording, playback and commit, and every
 * start or resume first asks AudioManager for focus.
 */
package com.jh.mvp.record.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.bbstory.recorder.encode.EnCode;
import com.jh.bbstory.recorder.encode.SoundTouch;
import com.jh.bbstory.recorder.media.Recorder;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.Story;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.utils.CallTimer;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.record.fragment.SpeakStoryFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * custom view for recording a story and playing it back with sound effects
 */
public class RecordView extends FrameLayout implements View.OnClickListener, CallTimer.OnTickListener
,SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener,AudioManager.OnAudioFocusChangeListener{
    private final static String TAG = "RecordView";
    private Recorder mRecorder;
    private View mRecorderView;
    private ImageView mRecordPauseRecorder;
    private ImageView mRecordVolume;
    private ImageView mStopRecorder;
    private TextView mRecordTime;
    private View mPretiffySoundView;
    private View mPlayLayout;
    private ImageView mPlayButton;
    private Button mBackButton;
    private Button mReRecordButton;
    private Button mCommitButton;
    private SeekBar mPlayProgess;
    private TextView mPlayTime;
    private Context mContext;
    private String mTimerFormat;
    private CallTimer mCallTimer;
    private long mRecordMinute;

    /**
     * Directory under external storage that receives the recorder's output and encoded MP3s; it is
     * created lazily with mkdirs before each write.
     */
    private static final File RECORD_MP3_FILE = new File(Environment.getExternalStorageDirectory()+ "/com.jh.mvp/record");
    private EnCode mEnCode;
    private String mRecordName;
    /**
     * Holds the uptimeMillis value at a recording pause, then is turned into the pause length on
     * resume.
     */
    private long mDelay;
    private boolean bPlayerPause;
    private boolean bRecod;
    private View[] mViews;

    private ProgressDialog mProgressDialog;
    private SoundTouch mSoundTouch;
    private BaseFragment mFrament;
    private StoryExpandDTO mCommitStory;
    /**
     * One state field covers both recording and playback; onAudioFocusChange uses it to decide
     * whether to pause the recorder or the player.
     */
    private static final int STATE_PLAYING = 0;
    private static final int STATE_PLAY_PAUSE = 1;
    private static final int STATE_PLAY_STOP = 2;
    private static final int STATE_RECORDING = 3;
    private static final int STATE_RECORD_STOP = 4;
    
    private int mPlayState = STATE_PLAY_STOP;
    
    private static final int MESSAGE_UPDATE_STORY = 0;
    private static final int MESSAGE_UPDATE_STORY_FAIL = 1;
    private static final int MESSAGE_PROGRESS_VOICE = 2;
    /**
     * Limit in minutes that onTickForCallTimeElapsed compares against the minute part of the
     * elapsed time.
     */
    private static final  int RECORD_MAX_LENGTH = 10;
    /**
     * 100 MiB of free space is required before recording may start; 10 MiB below is required
     * before encoding an effect track.
     */
    private long RECORD_AVALIABLE_BYTES = (long)100 * 1024 * 1024;
    private long MP3_AVALIABLE_BYTES = (long)10 * 1024 * 1024;
    /**
     * True only while the user drags the seek bar, so onProgressChanged shows the dragged time
     * instead of the timer's value.
     */
    private boolean mIsTracking;
    /**
     * Length of the loaded track in whole seconds, kept at least 1 so the seek-bar math never
     * divides by zero.
     */
    private int mAudioTime;
    private int mSoundEffectType = 0; //0:原声  1:喵喵   2:低音  3:快速  4:回声
    /**
     * The Handler is created on the thread that builds the view, so worker threads post their
     * results here and the UI work below runs on that thread.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // process incoming messages here
            switch (msg.what) {
                case MESSAGE_UPDATE_STORY:
                    hideProgessDialog();
                    Story story = (Story) msg.obj;
                    saveStory(story);
                    break;
                // Effect processing finished: type 0 replays the unprocessed new.wav, any other
                // type plays outrecord.wav, which SoundTouchThread writes.
                case MESSAGE_PROGRESS_VOICE:
                	hideProgessDialog();
                		if(mSoundEffectType == 0){
                			playStory(Environment.getExternalStorageDirectory() + "/new.wav");
                		}else{
                			playStory(Environment.getExternalStorageDirectory() + "/outrecord.wav");
                		}
                	break;
                case MESSAGE_UPDATE_STORY_FAIL:
                	hideProgessDialog();
                	showCovertMp3Fail();
                	break;
            }
        }
    };
    /**
     * Created in the constructor so the play-button check finds a player before any track is
     * loaded; later loads replace it.
     */
    private MediaPlayer mPlayer;
	/**
	 * Wall-clock start of playback, shifted forward by pauses and reset on seeks; getProgress
	 * measures elapsed seconds from it.
	 */
	private long mSampleStart = 0;
	/**
	 * Holds the uptimeMillis value at a playback pause, then the pause length on resume.
	 */
	private long mPlayDelay;
	private AudioManager mAudioManager;
	/**
	 * Either -1 or AUDIOFOCUS_GAIN; lets tryToGainAudioFocus skip a request when focus is already
	 * held.
	 */
	private int mAudioFocusState = -1; //-1: no focus
    
	public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mPlayer = new MediaPlayer();
        mSoundTouch=new SoundTouch();
    }
	
    /**
     * 初始化Recorder
     */
	public void initRecoder(){
		// Resets the per-take state: minute counter, effect type back to the original sound, and
		// the state set to recording.
		mCallTimer = new CallTimer(this);
		 mRecordMinute = 0;
		 mSoundEffectType = 0;
		 mPlayState = STATE_RECORDING;
    	// A fresh Recorder per take; its volume callback drives the meter icon through
    	// updateVolume.
    	mRecorder = new Recorder(mContext);
    	mRecorder.setVolumeChange(new Recorder.VolumeChange() {
    		
    		@Override
    		public void update(float volume) {
    			updateVolume(volume);
    		}
		});
    	mRecorderView.setVisibility(View.VISIBLE);
		mPretiffySoundView.setVisibility(View.GONE);
    	mCallTimer.init();
    	mCallTimer.periodicUpdateTimer();	
    	// mViews is filled by initPretiffySoundMenu, so the effect menu is reset to the original
    	// sound only after the views are bound.
    	if(mViews != null){
    		changeSelect(R.id.sound_orig);
    	}
	}
	
	/**
	 * Marks the view with the given id as selected and clears selection on every other effect
	 * view, so at most one effect shows as chosen.
	 */
	private void changeSelect(int id){
		for(int i=0;i<mViews.length;i++){
			View view = mViews[i];
			if(view.getId() == id){
				view.setSelected(true);
			}else{
				if(view.isSelected()){
				view.setSelected(false);
				}
			}
		}
	}
	/**
	 * 开始语音录制
	 */
	public void startRecoder(){
		// Recording needs at least RECORD_AVALIABLE_BYTES free on external storage; otherwise a
		// toast is shown and any playback is stopped.
		File root = Environment.getExternalStorageDirectory();
        if (Helpers.getAvailableBytes(root) < RECORD_AVALIABLE_BYTES){
        	Toast.makeText(mContext, R.string.record_check, Toast.LENGTH_SHORT).show();
    		recordBack();
        }else if(tryToGainAudioFocus()){
        	initRecoder();
    	mRecordName = getRecordFileName();
    	RECORD_MP3_FILE.mkdirs();
    	File mp3_file = new File(RECORD_MP3_FILE, mRecordName);
        mRecorder.startRecord(mp3_file);
        }
	}
	
	/**
	 * 停止录音
	 */
	public void stopRecoder(){
		// All teardown is skipped when abandoning focus is not granted. On success the recorder is
		// released and nulled, which makes later pauseRecoder calls return early.
		if(giveUpAudioFocus()){
    	if(mRecorder!=null){
    		mRecorder.stopRecord();
    		mRecorder=null;
    	}
    	if(mCallTimer != null){
    		mCallTimer.cancelTimer();
    	}
    	mPlayState = STATE_RECORD_STOP;
    	if(mRecordPauseRecorder!=null)
    		mRecordPauseRecorder.setImageResource(R.drawable.recorder_play_button);
		}
    }
	
	/**
	 * 暂停录音
	 */
	public void pauseRecoder(){
		// pauseRecorder toggles; isRecordPause afterwards tells which way it went, so one button
		// both pauses and resumes.
		if(mRecorder == null){
			return;
		}
		mRecorder.pauseRecorder();
    	// Pausing releases focus, stops the timer and stores the pause moment in mDelay.
    	if(mRecorder.isRecordPause()){
    		if(giveUpAudioFocus()){
    		mCallTimer.cancelTimer();
    		//记录暂停时的时间
    		mDelay = SystemClock.uptimeMillis();
    		mRecordPauseRecorder.setImageResource(R.drawable.recorder_play_pause);
    		mPlayState = STATE_RECORD_STOP;
    		}
    	}
    	else{
    		// Resuming converts mDelay into the pause length so the timer leaves the paused span
    		// out of the elapsed time.
    		if(tryToGainAudioFocus()){
    		mDelay =  SystemClock.uptimeMillis() - mDelay;
    		//从暂停时继续录制，开始的时间包括暂停的时间mDelay
    		mCallTimer.resetStartCallTime(mDelay);
    		mCallTimer.periodicUpdateTimer();
    		mRecordPauseRecorder.setImageResource(R.drawable.recorder_play_button);
    		mPlayState = STATE_RECORDING;
    		}
    	}
	}

	/**
	 * 
	 * <p>初始化听录视图</p>
	 *
	 * @param fragment
	 */
	public void initPretiffySoundView(BaseFragment fragment){
		// Binds every child view and listener; the recording, playback and effect methods all
		// depend on these fields being set first.
		mFrament = fragment;
        mRecorderView = findViewById(R.id.record_story);
    	mRecordPauseRecorder = (ImageView) findViewById(R.id.recorder_pause);
    	mStopRecorder = (ImageView) findViewById(R.id.recorder_stop);
    	mRecordTime = (TextView) findViewById(R.id.record_time);
    	mRecordVolume = (ImageView) findViewById(R.id.volume);
    	mRecordPauseRecorder.setOnClickListener(this);
        mStopRecorder.setOnClickListener(this);
        mPretiffySoundView = findViewById(R.id.pretiffy_sound_effect);
        mPlayLayout = findViewById(R.id.play_layout);
        mPlayButton = (ImageView) findViewById(R.id.play_button);
        mBackButton = (Button) findViewById(R.id.back_record);
        mReRecordButton = (Button)findViewById(R.id.rerecording);
        mPlayProgess = (SeekBar)findViewById(R.id.seeker);
        mPlayTime = (TextView)findViewById(R.id.play_time);
        mCommitButton = (Button)findViewById(R.id.commit);
        mPlayProgess.setOnSeekBarChangeListener(this);
        mBackButton.setOnClickListener(this);
        mReRecordButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mCommitButton.setOnClickListener(this);
        // Format string used with three numbers (hours, minutes, seconds) by every time display in
        // this view.
        mTimerFormat = mContext.getResources().getString(R.string.timer_format);
        initPretiffySoundMenu();
	}
	
	public void onClick(View v) {
        // The play button has three roles: pause when playing, resume when paused, otherwise
        // process and play from the start.
        if(v.getId() == R.id.play_button){
        	if(mPlayer !=null && mPlayer.isPlaying()){
        		mPlayState = STATE_PLAY_PAUSE;
        		pauseStory();
        	}else if(bPlayerPause){
        		mPlayState = STATE_PLAYING;
        		contiuePlayStory();
        	}else{
        		startPlayStory();
        	}
        }else if(v.getId() == R.id.recorder_pause){
        	pauseRecoder();
        }else if(v.getId() == R.id.recorder_stop){
        	stopRecoder();
        	 //准备原声播放
            initOrigPlay();
            //切换当前View
          mRecorderView.setVisibility(View.GONE);
          mPretiffySoundView.setVisibility(View.VISIBLE);
        }else if(v.getId() == R.id.back_record){
        	createStorySaveProp().show();
        	resetPlayProgress();
        }else if(v.getId() == R.id.rerecording){
        	resetPlayProgress();
			reRecord();
        }else if(v.getId() == R.id.commit){
        	commitStory();
        }else{
        	// one of the effect buttons
        	changeSelect(v.getId());
        	playEffectSound(v.getId());
        }
	}
	
	/**
	 * Null checks let this run before the playback views are bound.
	 */
	private void resetPlayProgress(){
		if(mPlayProgess != null){
		mPlayProgess.setProgress(0);
		}
		if(mPlayTime != null){
			mPlayTime.setText("");
		}
	}
	/**
	 * Confirmation dialog for leaving the playback panel; cancel only dismisses it.
	 */
	private AlertDialog createStorySaveProp() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.record_back_prop_title);
		builder.setMessage(mContext.getString(R.string.record_back_prop_msg));
		builder.setNegativeButton(mContext.getString(R.string.string_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(mContext.getString(R.string.string_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						recordBack();
					}
				});

		AlertDialog dialog = builder.create();
		return dialog;
	}
	
	/**
	 * Playback starts through doSoundTouch only when hosted by SpeakStoryFragment; the state is
	 * set to playing before the worker thread has started the player.
	 */
	private void startPlayStory() {
		if(mFrament instanceof SpeakStoryFragment){
			doSoundTouch();
		}
		mPlayState = STATE_PLAYING;
		resetPlayProgress();
	}
	
	/**
	 * Resume needs focus again because pauseStory gave it up.
	 */
	private void contiuePlayStory(){
		if(tryToGainAudioFocus()){
		if(mPlayer != null){
			mPlayer.start();
			bPlayerPause = false;
			// Example: paused at uptime 10000, resumed at 13000, so mPlayDelay becomes 3000 and
			// mSampleStart moves 3000 ms later, keeping the 3 paused seconds out of getProgress.
			mPlayDelay = SystemClock.uptimeMillis() - mPlayDelay;
			//当前显示时间
			setPauseTime(mPlayDelay);
			updatePlayTimerView(false);	
			updatePlayButton();
		}
		}
	}
	
	/**
	 * 初始化原声音
	 */
	private void initOrigPlay(){
		 // Any earlier player is stopped and released before a new one is built for the original
		 // recording in new.wav.
		 if(mPlayer!=null){
	        mPlayer.stop();
	        mPlayer.release();
			mPlayer=null;
		 }
			 mPlayer=new MediaPlayer();
			try {
				mPlayer.setDataSource(Environment.getExternalStorageDirectory() + "/new.wav");
				mPlayer.setOnCompletionListener(this);
			    mPlayer.prepare();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			 }
		    // Duration is in milliseconds; integer division truncates and the floor of 1 keeps the
		    // value usable as a divisor, e.g. 800 ms gives 1 and 125400 ms gives 125.
		    mAudioTime = Math.max(1, mPlayer.getDuration() / 1000);
	}
	
	
	
	/**
	 * 播放音效
	 * @param lPath 音效路径
	 */
	private void playStory(String lPath){
		// Nothing is replaced unless focus is granted; mSampleStart is set first so getProgress
		// starts counting from this call.
		if(tryToGainAudioFocus()){
		mSampleStart = System.currentTimeMillis();
		if(mPlayer!=null){
	        mPlayer.stop();
	        mPlayer.release();
			mPlayer=null;
		 }
			 mPlayer=new MediaPlayer();
			try {
				mPlayer.setDataSource(lPath);
				mPlayer.setOnCompletionListener(this);
			    mPlayer.prepare();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
				// On a failed prepare the method returns without starting or updating the progress
				// display.
				return;
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			 }
		        mPlayer.start();
		    mPlayState = STATE_PLAYING;
		    // The duration is read again because the effect file can differ in length from the
		    // original.
		    mAudioTime = Math.max(1, mPlayer.getDuration() / 1000);
		    updatePlayTimerView(false);
		    updatePlayButton();
		}
	}
	
   /**
    * Needs focus to be released, then fully releases the player; the state reset, timer removal
    * and progress reset run only when playback was not already stopped.
    */
   public void stopStory() {
	   if(giveUpAudioFocus()){
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			if (mPlayState != STATE_PLAY_STOP) {
		          if (bPlayerPause){
		            bPlayerPause = false;
		            mPlayDelay = 0;
		          }
		          mHandler.removeCallbacks(mUpdateTimer);
				mPlayState = STATE_PLAY_STOP;
				updatePlayButton();
				resetPlayProgress();
			}
		}
	   }
	}
   
	/**
	 * Pausing records the uptime so contiuePlayStory can measure the pause, and stops the 200 ms
	 * progress updates.
	 */
	public void pauseStory() {
		if(giveUpAudioFocus()){
			if(mPlayer != null){
				mPlayer.pause();
			    bPlayerPause = true;
			    mPlayDelay = SystemClock.uptimeMillis();
			    mHandler.removeCallbacks(mUpdateTimer);
			    updatePlayButton();
			}
		}
	}
	
    /**
     * Offers to log in before committing: the negative button commits anyway without login, the
     * positive one opens LoginActivity without committing.
     */
    private AlertDialog createLoginProptDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.login_propt_title);
        builder.setMessage(mContext.getString(R.string.login_propt_msg));
        builder.setNegativeButton(mContext.getString(R.string.after_regester), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				commitStory(getStory());
				dialog.dismiss();
			}
		});
        builder.setPositiveButton(mContext.getString(R.string.now_regester), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}
		});
        AlertDialog dialog = builder.create();
    	return dialog;
    }
    
    /**
     * Returns null unless the host is a SpeakStoryFragment.
     */
    private StoryExpandDTO getStory(){
    	StoryExpandDTO story = null;
    	if(mFrament instanceof SpeakStoryFragment){
    		story = ((SpeakStoryFragment)mFrament).getStory();
    	}
    	return story;
    }
	/**
	 * Playback is stopped before committing; a logged-in user commits at once, others get the
	 * login prompt.
	 */
	private void commitStory( ) {
		stopStory();
		StoryExpandDTO story = getStory();
		if(!ILoginService.getIntance().isUserLogin()){
			createLoginProptDialog().show();
		}else{
		commitStory(story);
		}		
	}
    
	/**
	 * Keeps the expanded story so saveStory can build the draft from it once the audio is ready.
	 */
	private void commitStory(StoryExpandDTO story){
		mCommitStory = story;
		commitStoryIncludeAudio(new Story(story));
	}
	
	public void recordBack() {
		stopStory();
	}
	/**
	 * 重录
	 */
	private void reRecord(){
		// bRecod stays true until resetRecord; the host fragment restarts recording.
		stopStory();
		bRecod = true;
		if(mFrament instanceof SpeakStoryFragment){
			((SpeakStoryFragment)mFrament).startRecord();
		}
	}
	/**
	 * Maps the pressed effect view to a type from 0 to 4 and passes it to SoundTouch before
	 * processing; an unknown id keeps the previous type.
	 */
	private void playEffectSound(int id1){
		mPlayButton.setImageResource(R.drawable.recorder_play_button);
		if(id1 == R.id.sound_orig){
			 mSoundEffectType = 0;
			}else if(id1 == R.id.sound_meow){
				mSoundEffectType = 1;
			}else if(id1 == R.id.sound_low){
		        mSoundEffectType = 2;
			}else if(id1 == R.id.sound_quick){
				mSoundEffectType = 3;
			}else if(id1 == R.id.sound_echo){
				mSoundEffectType = 4;
			}
		  
		mSoundTouch.setEffect(mSoundEffectType);
		doSoundTouch();
	 }
	/**
	 * The five effect views share this view's click listener; onClick's final branch treats any
	 * unmatched id as one of them.
	 */
	private void initPretiffySoundMenu() {
		mViews = new View[] {findViewById(R.id.sound_orig), findViewById(R.id.sound_meow), findViewById(R.id.sound_low),
				findViewById(R.id.sound_quick), findViewById(R.id.sound_echo)};
		for (View view : mViews) {
			view.setOnClickListener(this);
		}
	}
	
	/**
	 * 更新播放按钮
	 * 在onclick、start播放、pause播放、stop播放时更新
	 * mPlayState：STATE_PLAYING 播放状态，STATE_PLAY_PAUSE 暂停状态
	 */
	public void updatePlayButton(){
        // Both the paused state and every other non-playing state show recorder_play_pause; only
        // STATE_PLAYING shows recorder_play_button.
        if (mPlayButton != null){
          if (mPlayState == STATE_PLAYING){
            mPlayButton.setImageResource(R.drawable.recorder_play_button);
          }else if (mPlayState == STATE_PLAY_PAUSE){
        	  mPlayButton.setImageResource(R.drawable.recorder_play_pause);
          }else{
        	  mPlayButton.setImageResource(R.drawable.recorder_play_pause);
          }
	  }
	}
	
	/**
	 * Null-safe and idempotent, so every handler branch can call it whether or not a dialog was
	 * shown.
	 */
	public void hideProgessDialog(){
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	public void showSoundTouchDialog(){
  	  mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.progressing));
    }
	
	public void showSaveStoryDialog(){
		LogUtils.getInst().logD(TAG,"showSaveStoryDialog");
	  	  mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.save_story_processing));
	}
	public void hidePretiffyMenu() {
    	if(mCommitButton != null){
    	mCommitButton.setText(R.string.commiting);
    	}
    }
	public void updateVolume(float volume){
		updateVolume(mRecordVolume, volume);
	}

	/**
	 * Picks the meter icon from the recorder's volume value: strictly between 2500 and 3000 shows
	 * sound1, strictly between 3000 and 3500 shows sound2, and values below 2500 or at or above
	 * 3500 show sound3.
	 */
	static void updateVolume(ImageView volumeView, float volume){
		if(volume > 2500 && volume < 3000){
			volumeView.setImageResource(R.drawable.sound1);
		}else if(volume > 3000 && volume < 3500){
			volumeView.setImageResource(R.drawable.sound2);
		}else{
			volumeView.setImageResource(R.drawable.sound3);
		}
	}
	
    /**
     * Splits the elapsed seconds into hours, minutes and seconds, e.g. 3725 gives 1, 2, 5. Only
     * the minute part within the hour is stored, and reaching 10 minutes (600 seconds gives 10)
     * shows a toast and stops recording.
     */
    @Override
    public void onTickForCallTimeElapsed(long timeElapsed) {
      int itimeElapsed = (int)timeElapsed;
      long tempMis = itimeElapsed;
      long tempMinute = 0, tempHour = 0;
      if (tempMis > 59){
        tempMinute = tempMis / 60;
        tempMis %= 60;
      }

      if (tempMinute > 59){
        tempHour = tempMinute / 60;
        tempMinute %= 60;
      }
      String formatTime = String.format(mTimerFormat, tempHour, tempMinute,
          tempMis);
      mRecordTime.setText(formatTime);
      mRecordMinute = tempMinute;
      if(mRecordMinute >= RECORD_MAX_LENGTH){
    	 Toast.makeText(mContext, R.string.record_max, Toast.LENGTH_SHORT).show(); 
    	 stopRecoder();
      }
    }
    
    /**
     * <p>更新播放进度</p>
     */
    public void updatePlayTimerView(boolean end){
        // Elapsed seconds come from wall-clock time since mSampleStart, not from the player's
        // position.
        int iElapsed = 0;
        iElapsed = getProgress();
      long tempMis=iElapsed;
      if(end || mAudioTime == 1){
    	  iElapsed = mAudioTime;
      }
      long tempMinute=0,tempHour=0;
      if(tempMis>59){
       tempMinute=tempMis/60;
       tempMis%=60;
      }
    
      if(tempMinute>59){
    	tempHour=tempMinute/60;
    	tempMinute%=60;
    	}
      String formatTime =String.format(mTimerFormat, tempHour,tempMinute,tempMis);
        mPlayTime.setText(formatTime);
        int max = mPlayProgess.getMax();
        // Scales the elapsed time to the seek bar range, e.g. max 100, 30 s elapsed of 120 s gives
        // 25; mAudioTime is at least 1 after any load.
        int seekPos = max * iElapsed / (mAudioTime);
        mPlayProgess.setProgress(seekPos);
        // Unless this is the final update, it reposts itself every 200 ms; pause, stop, completion
        // and the start of a drag remove the callback.
        if(!end){
        	mHandler.postDelayed(mUpdateTimer, 200);
        }
    }

    /**
     * Posted through mHandler so each refresh reschedules the next one.
     */
    Runnable mUpdateTimer = new Runnable() {
        public void run() {
        	updatePlayTimerView(false);
        }
      };
    
    /**
     * Formats a time in seconds the same way as the timers, used while dragging the seek bar.
     */
    private void updateCurTime(int curTime){
        long tempMis=curTime;
        long tempMinute=0,tempHour=0;
        if(tempMis>59){
         tempMinute=tempMis/60;
         tempMis%=60;
        }
      
        if(tempMinute>59){
      	tempHour=tempMinute/60;
      	tempMinute%=60;
       }
        String formatTime =String.format(mTimerFormat, tempHour,tempMinute,tempMis);
        mPlayTime.setText(formatTime);
    }

	/**
	 * Only drags update the label; programmatic setProgress calls from the timer are ignored here.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(mIsTracking){
			int curTime = mAudioTime * progress /( mPlayProgess.getMax());
					updateCurTime(curTime);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mIsTracking = true;
		mHandler.removeCallbacks(mUpdateTimer) ;
	}

	/**
	 * Dragging also starts playback when stopped or paused; the position is then applied both to
	 * the player and to the elapsed-time clock.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mIsTracking = false;
		if(mPlayer != null){
			int progress = seekBar.getProgress();
			// Milliseconds from the bar fraction, e.g. 120 s, progress 50 of 100 gives 60000; the
			// long factor keeps the product from overflowing int.
			int position = (int)(mAudioTime * 1000L * progress / seekBar.getMax());
				
				if(mPlayState == STATE_PLAY_STOP ||  mPlayState == STATE_PLAY_PAUSE){
					mPlayer.start();
					mPlayState = STATE_PLAYING;
					updatePlayButton();
				}
				
					// resetmSampleStart backdates mSampleStart by the seek position so getProgress
					// continues from the new point.
					mPlayer.seekTo(position);
					resetmSampleStart(position);
		}
	}

	/**
	 * Natural end of playback: the state goes to stopped and the periodic progress updates end.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mPlayState = STATE_PLAY_STOP;
		mHandler.removeCallbacks(mUpdateTimer) ;
		updatePlayButton();
	}
	/**
	 * Saves the committed story as a draft with the recording's file and length; the page then
	 * opens my recordings and uploads it.
	 */
	private void saveStory(Story story){
		// The draft takes its told ID from its own id, and its seconds, file name and local audio
		// path from the processed Story; the cast needs a SpeakStoryFragment host.
		MyUploadStoryDTO draft = new MySpeakStorysDBService(mContext).ExpandDTOToUploadDTO(mCommitStory);
		draft.setToldID(draft.getId());
		draft.setSeconds(story.getmDuration());
		draft.setMediaFileName(story.getmMediaLocalPath());
		draft.setToldLocalAdudioUrl(story.getmMediaLocalPath());
		((SpeakStoryFragment) mFrament).saveStory(draft);
	}
	public void uploadStory(Story story){
	}

	public void saveStoryFail(){
		Toast.makeText(mContext, "save story fail!!!", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Switches to the effect panel and marks the commit button as committing; null checks allow
	 * calling before binding.
	 */
	public void setPretiffyLayout() {
      if(mRecorderView != null){
	    mRecorderView.setVisibility(View.GONE);
     }
	    
      if(mPretiffySoundView != null){
     	mPretiffySoundView.setVisibility(View.VISIBLE);
      }
	    hidePretiffyMenu();
	}
	
	/**
	 * Runs off the UI thread: type 0 only logs, type 4 applies the echo, other types apply
	 * SoundTouch processing, each writing outrecord.wav from new.wav. It always posts
	 * MESSAGE_PROGRESS_VOICE at the end so the handler plays the result.
	 */
	class SoundTouchThread implements Runnable{

		@Override
		public void run() {
			if(mSoundEffectType == 0){
				LogUtils.getInst().logD(TAG,"soundtype = 0");
			}else{
				if(mSoundEffectType == 4){
					mSoundTouch.doSoundEcho(Environment.getExternalStorageDirectory() + "/new.wav", Environment.getExternalStorageDirectory() + "/outrecord.wav");
				}else{
		          mSoundTouch.doSoundTouch(Environment.getExternalStorageDirectory() + "/new.wav",Environment.getExternalStorageDirectory() + "/outrecord.wav");
				}
			}
			mHandler.sendEmptyMessage(MESSAGE_PROGRESS_VOICE);
		}
		
	}
	
	/**
	 * Encodes on a worker thread and reports through mHandler: a null Uri becomes the failure
	 * message, otherwise the story is sent on for saving.
	 */
	class Wav2Mp3Thread implements Runnable{
		private Story mStory;
    		public Wav2Mp3Thread(Story audio){
    			mStory = audio;
    		}
		@Override
		public void run() {
			Uri recordUri = encode(mStory);
		    if(recordUri == null){
		    	mHandler.sendEmptyMessage(MESSAGE_UPDATE_STORY_FAIL);
		    }else{
		    	Message msg = Message.obtain();
				msg.what = MESSAGE_UPDATE_STORY;
				msg.obj = mStory;
				mHandler.sendMessage(msg);
		    }
		}
		
	}
	/**
	 * The progress dialog is shown first and closed by the handler. With no effect the story keeps
	 * the recorder's file name and duration and is saved at once; with an effect, 10 MiB of free
	 * space is needed before Wav2Mp3Thread encodes the processed track.
	 */
	public void commitStoryIncludeAudio(Story story){
	   	showSaveStoryDialog();
	   	if(mSoundEffectType == 0){
	   	  if(mRecordName != null){
	   	   story.setmMediaName(mRecordName);
	   	   if(mAudioTime > 0){
	   	    story.setmDuration(mAudioTime);
	   	   }
	   	  }
	   	Message msg = Message.obtain();
		msg.what = MESSAGE_UPDATE_STORY;
		msg.obj = story;
		mHandler.sendMessage(msg);
	   	}else{
	   		File root = Environment.getExternalStorageDirectory();
	        if (Helpers.getAvailableBytes(root) < MP3_AVALIABLE_BYTES){
	        	Toast.makeText(mContext, R.string.mp3_check, Toast.LENGTH_SHORT).show();
	        	hideProgessDialog();
	        }else{
	        Wav2Mp3Thread mThread =new Wav2Mp3Thread(story);
		    new Thread(mThread).start();
	        }
	   	}
	}

    /**
     * Builds a name from a literal ITOLD prefix, the date and the 24-hour time to the second, with
     * no extension; two calls within the same second give the same name.
     */
    private String getRecordFileName() {
		Date date = new Date(System.currentTimeMillis());

		SimpleDateFormat dateFormat = new SimpleDateFormat("'ITOLD'_yyyyMMdd_HHmmss");

		return dateFormat.format(date);
	}

	/**
	 * Gives the story a fresh timestamp name and, when known, its duration, then encodes the WAV
	 * that matches the effect type into that file.
	 */
	public Uri encode(Story story) {
		    String mTaskName = getRecordFileName();
	    	story.setmMediaName(mTaskName);
    	if(mAudioTime > 0){
    	  story.setmDuration(mAudioTime);
    	}
    		RECORD_MP3_FILE.mkdirs();
    		  File mp3_file = new File(RECORD_MP3_FILE, mTaskName);
		if(mSoundEffectType == 0){
			   mEnCode=new EnCode(new File(Environment.getExternalStorageDirectory() + "/new.wav"),mp3_file);
			}else{
			  mEnCode=new EnCode(new File(Environment.getExternalStorageDirectory() + "/outrecord.wav"),mp3_file);
			}
		// Encoding runs only if initialize succeeds; otherwise the returned Uri stays null and the
		// caller reports failure.
		boolean ret = mEnCode.initialize();
		Uri uri = null;
		if(ret){
		  mEnCode.encode();
	      mEnCode.cleanUp();
	      uri = Uri.fromFile(mp3_file);
		}
	      return uri;
	}
 
	/**
	 * Effects are refused when the minute counter is above 3, without starting the worker. The
	 * original sound skips both that limit and the dialog, but still goes through the thread so
	 * playback starts from the handler.
	 */
	private void doSoundTouch() {
		if(mSoundEffectType != 0){
			
		if(mRecordMinute > 3){
			Toast.makeText(mContext, R.string.pretiffy_max_record, Toast.LENGTH_SHORT).show();
			return;
		}
		showSoundTouchDialog();
		}
		SoundTouchThread mSoundTouchThread =  new SoundTouchThread();
		Thread mThread = new Thread(mSoundTouchThread);
		mThread.start();
	}
	
	  /**
	   * Moves the playback start time later by the paused span, so elapsed time counts only
	   * playing time.
	   */
	  private void setPauseTime(long pauseTime){
	        mSampleStart+=pauseTime;
	      }

	/**
	 * Whole seconds since mSampleStart, truncated, e.g. 2999 ms gives 2.
	 */
	public int getProgress(){
		long t = System.currentTimeMillis();
		return (int) ((t - mSampleStart) / 1000);
	}
	
	/**
	 * Sets the start time so getProgress reports the given position, then refreshes and
	 * reschedules the display.
	 */
	private void resetmSampleStart(long progress){
		mSampleStart =  System.currentTimeMillis() - progress;
		updatePlayTimerView(false);
	}
	
	private void showCovertMp3Fail(){
		Toast.makeText(mContext, R.string.save_story_error, Toast.LENGTH_SHORT).show();
	}
	
	public void resetRecord(){
		bRecod = false;
	}
	
	/**
	 * 获得音频控制权
	 */
	private boolean tryToGainAudioFocus(){
		// When focus is already recorded as held, no request is made and true is returned;
		// otherwise the full music-stream focus is requested and true means granted.
		int isSuccess = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	    	if(mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN){
	    		isSuccess = mAudioManager.requestAudioFocus(RecordView.this,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
	    		mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
	    	}
   		return isSuccess != AudioManager.AUDIOFOCUS_REQUEST_GRANTED? false:true;
	}
	
	/**
	 * 放弃并打开音频控制权
	 */
	private boolean giveUpAudioFocus(){
		// The recorded focus state is cleared whichever result abandonAudioFocus gives; the return
		// value tells callers whether to continue.
		int isSuccess = -1;
		isSuccess = mAudioManager.abandonAudioFocus(RecordView.this);
		if(isSuccess == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
		   mAudioFocusState = -1;
		}else{
		   mAudioFocusState = -1;
		}
   		return isSuccess != AudioManager.AUDIOFOCUS_REQUEST_GRANTED? false:true;
	}
	
	/**
	 * Pauses whichever activity is running; pauseRecoder toggles, so it is called only in the
	 * recording state.
	 */
	private void audioChange(){
		if(mPlayState == STATE_RECORDING){
			pauseRecoder();
		}else if(mPlayState == STATE_PLAYING){
			pauseStory();
		}
	}

	/**
	 * Permanent and transient focus loss both pause through audioChange; ducking and regaining
	 * focus only log.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		LogUtils.getInst().logD(TAG, "onAudioFousChange" + focusChange + "mPlayState" + mPlayState);
		if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
		audioChange();
	    }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS){
	        audioChange();
	    }else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK){
	    	LogUtils.getInst().logD(TAG, "focusChange = -3");
		}else if(focusChange == AudioManager.AUDIOFOCUS_GAIN){
			LogUtils.getInst().logD(TAG, "focusChange = 1");
		}
		
	}
	
	/**
	 * 设置播放layout可见性
	 * @param visibility
	 */
	public void setPlayoutVisible(int visibility){
		// Null-safe so it can be called before initPretiffySoundView binds the play layout.
		if(mPlayLayout != null){
			mPlayLayout.setVisibility(visibility);
		}
	}
}
