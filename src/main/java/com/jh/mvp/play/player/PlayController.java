/*
 * Drives story playback as a process-wide singleton. It sends PLAY, PAUSE, STOP and SEEK intents
 * to MediaPlayerService and learns the results from local broadcasts handled by PlayStateReceiver.
 * The active source is either a list id or a category plus sort key. setStoryPosition saves that
 * source in SharedPreferences, and a background thread then rebuilds mPlayList from the matching
 * DB service and recreates mPlayOrder for the current Mode. next, previous and the automatic
 * advance on completion take a story from mPlayOrder and pass it to playInner, which resolves a
 * file or URL, saves the playing id and position, and notifies OnPlayStateListener instances.
 * PlayCount and PlayTimer end playback after a set number of play requests or minutes, and
 * unplugging a headset pauses it.
 */
package com.jh.mvp.play.player;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.category.db.CategoryStorysDBService;
import com.jh.mvp.category.db.NewestStorysDBService;
import com.jh.mvp.category.entity.CategoryStoryDTO;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.my.db.DownloadDBService;
import com.jh.mvp.my.db.MyCollectStorysDBService;
import com.jh.mvp.my.db.MyCustomStorysDBService;
import com.jh.mvp.my.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.play.player.MediaPlayerService.State;
import com.jh.mvp.play.player.order.LoopOrder;
import com.jh.mvp.play.player.order.Order;
import com.jh.mvp.play.player.order.RandomOrder;
import com.jh.mvp.play.player.order.RepeatOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayController {
	
	/**
	 * Keys in the SHARED_NAME preferences. KEY_PLAYING holds the playing story's id, KEY_POS and
	 * KEY_DUATION hold its last position and duration as reported by the PLAYING broadcast, and
	 * the list and category keys hold the last source so getSpCurStory can restore it.
	 */
	private static final String KEY_PLAYING = "playing_story";
	private static final String KEY_MODE = "player_mode";
	private static final String KEY_POS = "play_pos";
	private static final String KEY_DUATION = "play_duation";
	private static final String KEY_PLAYLISTNAME = "play_listName";
	private static final String KEY_PLAYLISTID = "play_listId";
	private static final String KEY_CATEGORYID = "play_categoryId";
	private static final String KEY_CATEGORYNAME = "play_categoryName";
	private static final String KEY_SORTBYID = "play_sortById";
	
	
	//recent play
	public static final String MY_RECENTPLAYLIST_ID = "MyRecentPlay_00000000-0000-0000-0000-000000000000";
	//collected
	public static final String MY_COLLECTED_ID = "MyCollect_00000000-0000-0000-0000-000000000000";
	//downloaded
	public static final String MY_DOWNLOADLIST_ID = "MyDownload_00000000-0000-0000-0000-000000000000";
	//record
	public static final String MY_RECORDLIST_ID = "MySpeak_00000000-0000-0000-0000-000000000000";
	//praised
	public static final String MY_PRAISE_ID = "MyPraised_00000000-0000-0000-0000-000000000000";
	
	//newest
	public static final String NEWEST_ID = "Newest_00000000-0000-0000-0000-000000000000";
	
	// singleton
	private static PlayController sInstance;
	
	private BBSDatabase mDatabase;
	/**
	 * reloadPlayListFromDB replaces this whole, often from a background thread; volatile lets
	 * other threads see the newest list.
	 */
	private volatile PlayList mPlayList;
	private SharedPreferences mSp;
	
	/**
	 * Notification loops iterate this ArrayList with for-each, so a listener must not add or
	 * remove listeners from inside a callback, or ConcurrentModificationException is thrown.
	 */
	private List<OnPlayStateListener> mListener;
	/**
	 * The constructor replaces this with the mode name stored under KEY_MODE.
	 */
	private Mode mMode=Mode.ListCycle;
	
	public static String[] DEF_PLAYLISTNAMES = {"我录制的","我收藏的","我下载的","最近播放的","最新"};;
	/**
	 * When false, a completed story is not followed by another one. Read only when PLAY_COMPLETED
	 * arrives.
	 */
	private boolean isAutoPlayNext = true;
	public static enum Mode {
		ListCycle,
		Repeat,
		Random
	}
	
	/**
	 * Cursor over mPlayList's stories that supplies next, back, auto and error choices; create()
	 * rebuilds it after each reload and mode change.
	 */
	private volatile Order<StoryExpandDTO> mPlayOrder;
	
	private PlayStateReceiver mPlayerReceiver;
	
	/**
	 * Registered in the constructor. Each change reloads on a new thread, and reloadPlayListFromDB
	 * is synchronized, so overlapping reloads run one after another.
	 */
	private BBSDatabase.DBObserver mPlayListChange = new BBSDatabase.DBObserver() {
		
		@Override
		public void onChange() {
			new Thread(){
				public void run() {
					reloadPlayListFromDB();
				}
				
			}.start();
			
		}
	};
	
	public boolean mIsPreparing=false;
	/**
	 * Set by getPathStory; PLAY_ERROR reads it to decide whether the failed story gets one retry.
	 */
	private boolean mIsLocalPath;
	/**
	 * True between a begin-listen statistic and its matching end statistic, so each begin is
	 * closed at most once.
	 */
	private boolean isBegin;
	/** The story whose begin of listening was reported last; its end is reported for it. */
	private StoryExpandDTO mBeginStory;
	/** The story whose broken local file was retried once already. */
	private String mRetriedStoryId;
	/**
	 * When this is non-null it selects the source; when it is null, mCategoryId and mSortById do.
	 * reloadPlayListFromDB checks them in that order.
	 */
	private String mPlaylistId = "00000000-0000-0000-0000-000000000000";
	
	private String mPlaylistName = DEF_PLAYLISTNAMES[3];
	
	private String mCategoryId = null;
	private String mCategoryName = null;
	private String mSortById;
	private StoryExpandDTO mCurrentStory;
	
	
	/**
	 * The listener is told by PlayTimerReceiver when the alarm fires and by PlayCount when the
	 * count reaches zero.
	 */
	public void setTimerChangeListener(TimerChangeListener changeListener){
		mChangeListener = changeListener;
	}
	/**
	 * Clears the category fields so the reload takes the list branch, and saves sortBy as -1. The
	 * reload runs on a new thread, so mPlayList and mPlayOrder change some time after this
	 * returns.
	 */
	public void setStoryPosition(String listId,String listName){
		this.mPlaylistId = listId;
		this.mPlaylistName = listName;
		mCategoryId = null;
		mCategoryName = null;
		mSortById = null;
		setPlayListSp(listId, listName, null, null, -1);
		
		new Thread(){
			public void run() {
				reloadPlayListFromDB();
			}
			
		}.start();
	}
	/**
	 * Nulls the list id so the reload takes the category branch. The sort key is kept as a string
	 * because the query takes one and the reload checks it with TextUtils.isEmpty.
	 */
	public void setStoryPosition(String categoryId,String categoryName,int sortById){
		mPlaylistId = null;
		mCategoryId = categoryId;
		mCategoryName = categoryName;
		mSortById = sortById+"";	
		setPlayListSp(null, null, categoryId, categoryName, sortById);
		new Thread(){
			public void run() {
				reloadPlayListFromDB();
			}
			
		}.start();
	}
	/**
	 * Writes all five keys, nulls included; on Android a null string removes its key, so saving a
	 * list source clears stale category keys and the reverse.
	 */
	private void setPlayListSp(String listId,String listName,String categoryId,String categoryName,int sortById){
		
		SharedPreferences.Editor editor = mSp.edit();
		editor.putString(KEY_PLAYLISTID, listId).commit();
		editor.putString(KEY_PLAYLISTNAME, listName).commit();
		editor.putString(KEY_CATEGORYID, categoryId).commit();
		editor.putString(KEY_CATEGORYNAME, categoryName).commit();
		editor.putInt(KEY_SORTBYID, sortById).commit();
	}
	public String getPlayListId(){
		return mPlaylistId;
	}
	public String getPlayListName(){
		return mPlaylistName;
	}
	public String getCategoryId(){
		return mCategoryId;
	}
	public String getCategoryName(){
		return mCategoryName;
	}
	
	private MyRecentPlayStorysDSBService db;
	private PlayTimer mPlayTimer;
	private PlayCount mPlayCount;
	private TimerChangeListener mChangeListener;
	private HeadsetPlugReceiver headsetPlugReceiver;
	/**
	 * Order matters: mSp must exist before the mode is read and before reloadPlayListFromDB reads
	 * KEY_PLAYING. Mode.valueOf throws if the stored name is not a Mode constant. The first load
	 * runs on the calling thread.
	 */
	private PlayController() {
		this.mSp = BBStoryApplication.getInst().getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		
		String modestr = mSp.getString(KEY_MODE, Mode.ListCycle.name());
		this.mMode = Mode.valueOf(Mode.class, modestr);
		
		this.mListener = new ArrayList<OnPlayStateListener>();
		
		this.mPlayList = new PlayList();
		reloadPlayListFromDB();

		BBSDatabase.registPlayListObserve(mPlayListChange);
		
		
		
		// Registered through LocalBroadcastManager, so only broadcasts from this process arrive;
		// release() unregisters it.
		mPlayerReceiver = new PlayStateReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.jh.bbstory.player.action.PLAY_COMPLETED");
	    filter.addAction("com.jh.bbstory.player.action.PLAY_ERROR");
	    filter.addAction("com.jh.bbstory.player.action.PLAY_STATECHANGED");
	    filter.addAction("com.jh.bbstory.player.action.PLAYING");
	    LocalBroadcastManager.getInstance(BBStoryApplication.getInst()).registerReceiver(mPlayerReceiver, filter);
		
	    MediaPlayerService.setContextTextId(R.string.app_name);
		MediaPlayerService.setStatusTextId(R.string.media_player_playing_status);
		MediaPlayerService.seticonDrawableId(R.drawable.ic_launcher);
		
		mPlayTimer = new PlayTimer(BBStoryApplication.getInst());
		mPlayCount=new PlayCount();
		// Registered on the application context for the alarm broadcast that PlayTimer.start
		// schedules.
		mPlayTimerReceiver = new PlayTimerReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(ACTION_PlAYTIMER);
		filter2.addCategory(Intent.CATEGORY_DEFAULT);
		BBStoryApplication.getInst().registerReceiver(mPlayTimerReceiver, filter2);
		registHeadSetPlugReceiver();
	}

	private void registHeadSetPlugReceiver() {
		headsetPlugReceiver=new HeadsetPlugReceiver();
		//监听耳机线插拔  
        IntentFilter filter_headset_plug = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        BBStoryApplication.getInst().registerReceiver(headsetPlugReceiver, filter_headset_plug); 
	}
	private static final String ACTION_PlAYTIMER="com.jh.bbstory.PLAYTIMER";
	public class HeadsetPlugReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Only unplugging is acted on: playback pauses, and the service tells the listeners.
    		if(intent.hasExtra("state")){
    			//0：耳机拔出  1：耳机插入
    			if(intent.getIntExtra("state", 0)==0){
					// pause() sends nothing unless the service reports Playing.
					pause();
    				
    			}else if(intent.getIntExtra("state", 0)==1){
    				
    			}
    		}
    	}
    }
	/**
	 * When the sleep alarm fires, pauses playback, then calls stop() so enabled() turns false and
	 * getPlayControlType stops reporting PLAY_TIMER, then tells the timer listener.
	 */
	public class PlayTimerReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		PlayController.this.pause();
    		mPlayTimer.stop();
    		if(mChangeListener!=null)
    			mChangeListener.timeOut();
    	}
    }
	private PlayTimerReceiver mPlayTimerReceiver;
	/**
	 * Synchronized on the controller. Fills a list from one DB service chosen by mPlaylistId or,
	 * when that is null, by category and sort key. Downloads come before pending downloads, and
	 * unuploaded recordings come before uploaded ones. With no list id and an empty category or
	 * sort key, the list ends up empty.
	 */
	private synchronized void reloadPlayListFromDB() {
		List<StoryExpandDTO> dtos = new ArrayList<StoryExpandDTO>();
		if(mPlaylistId!=null){
			if (mPlaylistId.equals(MY_DOWNLOADLIST_ID)) {//加载我下载的MyDowloadStoryDTO
				DownloadDBService dbService = new DownloadDBService(BBStoryApplication.getInst());
				List<MyDowloadStoryDTO> dowloadDtos=null;
				List<MyDowloadStoryDTO> unDowloadDtos=null;
				dowloadDtos=dbService.queryDownloadedStorys(BBStoryApplication.getInst().getUserId_2());
				unDowloadDtos=dbService.queryUnDownloadStorys(BBStoryApplication.getInst().getUserId_2());
				if(dowloadDtos!=null&&dowloadDtos.size()>0)
					dtos.addAll(dowloadDtos);
				if(unDowloadDtos!=null&&unDowloadDtos.size()>0)
					dtos.addAll(unDowloadDtos);
			}else if (mPlaylistId.equals(MY_RECORDLIST_ID)) {//我录制的
				MySpeakStorysDBService dbSpeak = new MySpeakStorysDBService(BBStoryApplication.getInst());
				List<MyUploadStoryDTO> unDtos = dbSpeak.queryUnUploadSpeakStorys(BBStoryApplication.getInst().getUserId_2());
				List<MyUploadStoryDTO> dTos = dbSpeak.queryUploadedSpeakStorys(BBStoryApplication.getInst().getUserId_2());
				if(unDtos!=null&&unDtos.size()>0)
					dtos.addAll(unDtos);
				if(dTos!=null&&dTos.size()>0)
					dtos.addAll(dTos);
			}else if (mPlaylistId.equals(MY_COLLECTED_ID)) {//收藏
				MyCollectStorysDBService dbService = new MyCollectStorysDBService(BBStoryApplication.getInst());
				List<StoryExpandDTO> collectDtos=dbService.queryMyCollectStorys(BBStoryApplication.getInst().getUserId_2());
				if(collectDtos!=null&&collectDtos.size()>0)
					dtos.addAll(collectDtos);
			}else if (mPlaylistId.equals(MY_RECENTPLAYLIST_ID)) {//加载MyRecentPlayStoryDTO 最近播放的
				MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(BBStoryApplication.getInst());
				List<StoryExpandDTO> recentPlayDtos = db.queryMyRecentPlayStorys(BBStoryApplication.getInst().getUserId_2());
				if(recentPlayDtos!=null&&recentPlayDtos.size()>0)
					dtos.addAll(recentPlayDtos);
			}else if (mPlaylistId.equals(NEWEST_ID)) {//最新
				NewestStorysDBService dbStory = new NewestStorysDBService(BBStoryApplication.getInst());
				List<CategoryStoryDTO> latestList =dbStory.queryNewestStorys(BBStoryApplication.getInst().getUserId_2());
				if(latestList!=null&&latestList.size()>0)
					dtos.addAll(latestList);
			}else{//自定义列表 加载MyCustomStoryDTO 我的自定义列表
				MyCustomStorysDBService dbService = new MyCustomStorysDBService(BBStoryApplication.getInst());
				List<StoryExpandDTO> customDtos=dbService.queryMyCustomStorys(BBStoryApplication.getInst().getUserId_2(),mPlaylistId);
				if(customDtos!=null&&customDtos.size()>0)
					dtos.addAll(customDtos);
			}
		}
		else if(!TextUtils.isEmpty(mCategoryId)&&!TextUtils.isEmpty(mSortById)){//加载CategoryStoryDTO //按分类编号查询的数据
			
			CategoryStorysDBService csDbservice = new CategoryStorysDBService(BBStoryApplication.getInst());
			List<CategoryStoryDTO> categoryStorys = csDbservice.queryCategoryStorys(
					BBStoryApplication.getInst().getUserId_2(), mCategoryId,mSortById);
			if(categoryStorys!=null&&categoryStorys.size()>0)
				dtos.addAll(categoryStorys);
		}
		
		// Reloads run one at a time, and the new list replaces the old one whole, so the UI
		// thread never steps through a half-filled list.
		PlayList playList = new PlayList();

		if(dtos!=null&&dtos.size()>0){
			for (StoryExpandDTO s : dtos) {
				playList.addStory(s);
			}
		}
		this.mPlayList = playList;
		getPlayStoryIndex();
		// Builds the order for the current mode, then puts its cursor on the story saved under
		// KEY_PLAYING, so next() moves on from the last-played story even though the list contents
		// changed.
		mPlayOrder=create();
		mPlayOrder.set(mPlayList.findStory(mSp.getString(KEY_PLAYING, "")));
	}

	/**
	 * The first call builds the controller, which loads the list and registers receivers on the
	 * calling thread.
	 */
	public static PlayController getInstance() {
		if (sInstance == null) {
			sInstance = new PlayController();
		}
		return sInstance;
	}
	
	/**
	 * @return story or null if no story in list
	 */
	public StoryExpandDTO next() {
		preparingToast();
		mPlayCount.count();
		if(mPlayCount.enabled()&&mPlayCount.isStop()){
				pause();
				mPlayCount.cancel();
				return mCurrentStory;
		}
		if (mPlayList.size() == 0) {
			return null;
		} else {
			StoryExpandDTO story = mPlayOrder.next();
			playInner(story);
			return story;
		}
	}
	
	/**
	 * @return story or null if no story in list
	 */
	public StoryExpandDTO previous() {
		preparingToast();
		mPlayCount.count();
		if(mPlayCount.enabled()&&mPlayCount.isStop()){
			pause();
			mPlayCount.cancel();
			return mCurrentStory;
		}
		if (mPlayList.size() == 0) {
			return null;
		} else {
			StoryExpandDTO story = mPlayOrder.back();
			playInner(story);
			return story;
		}
	}
	
	/**
	 * position indexes mPlayList; an empty list is ignored.
	 */
	public void play(int position) {
		if(mPlayList.size()!=0)
			play(mPlayList.getStory(position));
	}
	
	/**
	 * Moves the order cursor to this story once playInner has saved it as the playing story, so
	 * next() and previous() step from it even when a list reload started by setStoryPosition ends
	 * meanwhile. story must be non-null.
	 */
	public void play(StoryExpandDTO story) {
		preparingToast();
		mPlayCount.count();
		if(mPlayCount.enabled()&&mPlayCount.isStop()){
			pause();
			mPlayCount.cancel();
			// When the limit is used up, the requested story is not started.
			return;
		}
		playInner(story);
		mPlayOrder.set(mPlayList.findStory(story.getId()));
	}

	private String getPathStory(StoryExpandDTO story) {
		FileDBService db = new FileDBService(BBStoryApplication.getInst());
		String filePath=null;
		if (TextUtils.isEmpty(story.getMediaUrl())) {
			if (!TextUtils.isEmpty(story.getMediaFileName())) {
				filePath = story.getMediaFileName();
				mIsLocalPath = true;
			}
		}else {
			filePath = db.getLocalUrl(BBStoryApplication.getInst().getUserId_2(), story.getMediaUrl());
		}
		
		if(filePath!=null&&new File(filePath).exists()){
			filePath=Uri.fromFile(new File(filePath)).toString();
		}else{
			filePath=story.getMediaUrl();
		}
		if(filePath!=null&&filePath.startsWith("file://")){
			mIsLocalPath=true;
		}else{
			mIsLocalPath=false;
			filePath=UrlHelpers.getOriginalFileUrl(story.getMediaUrl(),UrlHelpers.FileServicerType.mvp);
		}
		LogUtils.getInst().logD("getPathStory", "file path === "+filePath);
		return filePath;
	}
	
	/**
	 * Two paths. For a different story: resolve its path, toast and return if empty (mCurrentStory
	 * is unchanged), else reset saved position to -1 and duration to 0, make it current, persist
	 * its id and notify onPlayStoryChanged. For the same id: only swap the object if it is already
	 * playing; otherwise resolve again and restart it.
	 */
	private void playInner(StoryExpandDTO story) {
		if (story == null)
			return;
		 String id;
		if(mCurrentStory==null)
			id="";
		else
			id=mCurrentStory.getId();
		
		String filePath = null;
		if (!story.getId().equals(id)) {
			mIsLocalPath = true;
			filePath = getPathStory(story);
			if(TextUtils.isEmpty(filePath)){
				Toast.makeText(BBStoryApplication.getInst(), R.string.play_url_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			saveStoryPos(-1);
			saveStoryDuartion(0);
			mCurrentStory = story;
			savePlayStory(mCurrentStory);
			for (OnPlayStateListener l : mListener) {
				l.onPlayStoryChanged(story);
			}
		} else {
			if (getPlayState() == State.Playing) {
				mCurrentStory = story;
				return;
			}
			mCurrentStory = story;
			filePath = getPathStory(story);
		}
		
		// The same-id path can also yield an empty path; then nothing is sent to the service.
		if(!TextUtils.isEmpty(filePath)){
			int seekpos = getStoryPos();
			String name = story.getName();
			Intent intent = new Intent(BBStoryApplication.getInst(), MediaPlayerService.class);
			intent.setAction("com.jh.bbstory.player.action.PLAY");
			intent.putExtra("uri" ,filePath);
			intent.putExtra("title" ,name);
			BBStoryApplication.getInst().startService(intent);
			// Sends the position saved under KEY_POS; for a new story that is -1, set above.
			seek(seekpos);
			// Stories played from the recent-play list or the recorded list are not inserted into
			// the recent-play table; all others are, through one lazily created service.
			if(mPlaylistId!=null&&mPlaylistId.equals(MY_RECENTPLAYLIST_ID)||mPlaylistId!=null&&mPlaylistId.equals(MY_RECORDLIST_ID)){
			}
			else {
				if(db==null)
					db=new MyRecentPlayStorysDSBService(BBStoryApplication.getInst());
				db.insertMyRecentPlayStory(BBStoryApplication.getInst().getUserId_2(), story);
			}
			
			// 0 or -1 means playback starts from the beginning, so listeners get a zeroed progress
			// bar.
			if (seekpos ==0||seekpos ==-1) {
				for (OnPlayStateListener l : mListener) {
					l.onProgressChanged(0, 0, 0);
				}
			}
		}
	}
	/**
	 * From Paused, sends PLAY without a uri so the service resumes. From Stopped, restarts
	 * mCurrentStory through playInner, which does nothing if it is null. Other states only get the
	 * preparing toast.
	 */
	public void play() {
		preparingToast();
	  // 如果是暂停状态,那么继续播放音乐
	  if (getPlayState() == State.Paused) {
		  Intent intent = new Intent(BBStoryApplication.getInst(), MediaPlayerService.class);
		  intent.setAction("com.jh.bbstory.player.action.PLAY");
		  BBStoryApplication.getInst().startService(intent);
	  }
	  else if(getPlayState()==State.Stopped){//如果已经停止，那么重新播放当前故事
		  playInner(mCurrentStory);
	  }
	}
	public void setAutoPlayNext(boolean isAutoPlayNext){
		this.isAutoPlayNext=isAutoPlayNext;
	}
	/**
	 * Runs on completion and spends a count unit even when auto-play is off. When the limit is
	 * used up, it only cancels it, since playback has already ended. Repeat replays mCurrentStory:
	 * the completion handler saved -1, so playInner's same-id path restarts from the beginning. A
	 * null from auto() stops playback.
	 */
	private void autoPlayNext(boolean isAutoPlayNext) {
		mPlayCount.count();
		if(!isAutoPlayNext)
			return;
		if(mPlayCount.enabled()&&mPlayCount.isStop()){
			mPlayCount.cancel();
			return;
		}
		StoryExpandDTO story=null;
		if (mMode==Mode.Repeat) 
			story = mCurrentStory;
		else
			story =mPlayOrder.auto();
		if (story == null)
			stop();
		else
			playInner(story);
	}

	/**
	 * Sends PAUSE only while Playing; other states are left as they are.
	 */
	public void pause() {
		preparingToast();
		if (getPlayState()==State.Playing) {
			Intent intent = new Intent(BBStoryApplication.getInst(), MediaPlayerService.class);
			intent.setAction("com.jh.bbstory.player.action.PAUSE");
			BBStoryApplication.getInst().startService(intent);
		}
	}
	
	public void stop() {
		preparingToast();
		if (getPlayState()!=State.Stopped) {
			Intent intent = new Intent(BBStoryApplication.getInst(), MediaPlayerService.class);
			intent.setAction("com.jh.bbstory.player.action.STOP");
			BBStoryApplication.getInst().startService(intent);
		}
	}
	
	/**
	 * Only warns; callers still go on with their action while the service is preparing.
	 */
	private void preparingToast(){
		if(getPlayState()==State.Preparing)
			 Toast.makeText(BBStoryApplication.getInst().getApplicationContext(), R.string.play_preparing, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sent in any state. The saved position lets a later playInner of the same story resume there
	 * through getStoryPos.
	 */
	public void seek(int position) {
		Intent intent = new Intent(BBStoryApplication.getInst(), MediaPlayerService.class);
		intent.setAction("com.jh.bbstory.player.action.SEEK");
		intent.putExtra("position", position);
		BBStoryApplication.getInst().startService(intent);
		saveStoryPos(position);
	}
	
	/**
	 * Falls back from mCurrentStory to the order's current story, then to the story restored from
	 * preferences, and caches the result. The last step can start a background reload.
	 */
	public StoryExpandDTO getCurrentPlayStory() {
		mCurrentStory=mCurrentStory==null?(mPlayOrder.current()==null?getSpCurStory():mPlayOrder.current()):mCurrentStory;
		return mCurrentStory;
	}
	/**
	 * Looks up the saved story id in the recent-play table. It returns that story only when a
	 * saved list id or category id exists, and reinstates that source through setStoryPosition,
	 * which rewrites these keys and reloads on a new thread. Example: with no list id, category
	 * "c" and saved sort -1, it calls setStoryPosition("c", name, -1).
	 */
	private StoryExpandDTO getSpCurStory(){
		String pListId = mSp.getString(KEY_PLAYLISTID, null);
		String pListMame  = mSp.getString(KEY_PLAYLISTNAME, null);
		
		String categoryId = mSp.getString(KEY_CATEGORYID, null);
		String categoryName  = mSp.getString(KEY_CATEGORYNAME, null);
		int pSortBy  = mSp.getInt(KEY_SORTBYID,-1);
		StoryExpandDTO storyDto =null;
		
		String storyId = mSp.getString(KEY_PLAYING, null);
		if(!TextUtils.isEmpty(storyId)){
			MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(BBStoryApplication.getInst());
			storyDto = db.queryMyRecentPlayStory(BBStoryApplication.getInst().getUserId_2(), storyId);
		}
		if(storyDto==null||TextUtils.isEmpty(pListId)&&TextUtils.isEmpty(categoryId)){
			storyDto=null;
		}else{
			if(!TextUtils.isEmpty(pListId)){
				setStoryPosition(pListId,pListMame);
			}else{
				setStoryPosition(categoryId, categoryName, pSortBy);
			}
		}
		return storyDto;
	}
	
	public int getCurrentPlayPos() {
		// Can be -1 right after a new story is chosen, before the first PLAYING broadcast saves a
		// position.
		return getCurrentPlayStory()==null?0:getStoryPos();
	}
	
	public State getPlayState() {
		// State is read from MediaPlayerService's static accessor, not tracked here.
		return MediaPlayerService.getPlayState();
	}
	
	/**
	 * Stops the service and unregisters the local player receiver.
	 */
	public void release() {
		Intent intent = new Intent(BBStoryApplication.getInst(), MediaPlayerService.class);
		BBStoryApplication.getInst().stopService(intent);
		
		LocalBroadcastManager.getInstance(BBStoryApplication.getInst()).unregisterReceiver(mPlayerReceiver);	    
	}
	
	/**
	 * Rebuilds the order around the saved playing index and saves the mode name, which the
	 * constructor reads back.
	 */
	public void setPlayMode(Mode mode) {
		this.mMode = mode;
		mPlayOrder = create();
		SharedPreferences.Editor editor = mSp.edit();
		editor.putString(KEY_MODE, mMode.name()).commit();
	}
	
	public Mode getPlayMode() {
		return mMode;
	}
	
	/**
	 * @return current play mode
	 */
	public Mode changeMode() {
		Mode[] modes = Mode.values();
		int i;
		Mode mode = mMode;
		for (i = 0; i < modes.length; i++) {
			if (mode == modes[i]) {
				if (i < modes.length - 1) {
					mode = modes[i + 1];
					break;
				} else {
					mode = modes[0];
					break;
				}
			}
		}
		setPlayMode(mode);
		
		return mode;
	}
	
	/**
	 * Null is ignored. Duplicates are kept and notified twice; remove() drops the first match.
	 */
	public void addPlayStateListener(OnPlayStateListener listener) {
		if (listener != null)
			this.mListener.add(listener);
	}

	public void removePlayStateListener(OnPlayStateListener listener) {
		this.mListener.remove(listener);
	}
	
	/**
	 * Each Order gets the list from mPlayList.getList() and the index of the story saved under
	 * KEY_PLAYING.
	 */
	public Order<StoryExpandDTO> create() {
		int play = getPlayStoryIndex();
		if (play == -1)
			play = -1;
		List<StoryExpandDTO> l = mPlayList.getList();
		Order<StoryExpandDTO> order=null;
		switch (mMode) {
		case Repeat:
			order= new RepeatOrder<StoryExpandDTO>(l, play);
			break;
		case ListCycle:
			order =new LoopOrder<StoryExpandDTO>(l, play);
			break;
		case Random:
			order=new RandomOrder<StoryExpandDTO>(l, play);
			break;
		}
		return order;
	}
	
	/**
	 * story must be non-null. Every list entry with the same id gets the new data. When the id is
	 * the current story's, the copy goes into mCurrentStory instead, which after a reload can be a
	 * different object from the list entry.
	 */
	public void updateStory(StoryExpandDTO story) {
		for (StoryExpandDTO s : this.mPlayList.getList()) {
			if (story.getId().equals(s.getId())) {
				if(mCurrentStory!=null&&mCurrentStory.getId().equals(story.getId())){
					updateInfos(story,mCurrentStory);
				}else{
					updateInfos(story,s);
				}
			}
		}
	}
	/**
	 * Copies the listed fields one by one. The id is not copied, so the target keeps its identity
	 * in lists and preferences.
	 */
	private void updateInfos(StoryExpandDTO story,StoryExpandDTO tarStory){
		tarStory.setCategoryId(story.getCategoryId());
		tarStory.setCategoryName(story.getCategoryName());
		tarStory.setCategoryPath(story.getCategoryPath());
		tarStory.setCollectCount(story.getCollectCount());
		tarStory.setCommentCount(story.getCommentCount());
		tarStory.setCoverUrl(story.getCoverUrl());
		tarStory.setCreatorId(story.getCreatorId());
		tarStory.setCreatorNickName(story.getCreatorNickName());
		tarStory.setDownloadCount(story.getDownloadCount());
		tarStory.setGiftCount(story.getGiftCount());
		tarStory.setGold(story.getGold());
		tarStory.setHasCollected(story.isHasCollected());
		tarStory.setHasPraised(story.isHasPraised());
		tarStory.setHtml(story.getHtml());
		tarStory.setIsRecommended(story.isIsRecommended());
		tarStory.setMediaFileName(story.getMediaFileName());
		tarStory.setMediaType(story.getMediaType());
		tarStory.setMediaUrl(story.getMediaUrl());
		tarStory.setName(story.getName());
		tarStory.setPictureUrlList(story.getPictureUrlList());
		tarStory.setPlayCount(story.getPlayCount());
		tarStory.setPlayingCount(story.getPlayingCount());
		tarStory.setPraiseCount(story.getPraiseCount());
		tarStory.setPublishTime(story.getPublishTime());
		tarStory.setReportCount(story.getReportCount());
		tarStory.setScriptUrl(story.getScriptUrl());
		tarStory.setSeconds(story.getSeconds());
		tarStory.setSeriesId(story.getSeriesId());
		tarStory.setSeriesName(story.getName());
		tarStory.setShareCount(story.getShareCount());
		tarStory.setStatus(story.getStatus());
		tarStory.setText(story.getText());
	}
	
	/**
	 * Reloads on the calling thread, unlike setStoryPosition, so the list is current when this
	 * returns.
	 */
	public void resetPlayList() {
		reloadPlayListFromDB();
	}

	/**
	 * If the removed story is playing, next() moves on when others remain; it is subject to the
	 * play count like a skip. Otherwise playback stops and the current story is cleared. Then the
	 * story leaves the list.
	 */
	public void removeStory(StoryExpandDTO story) {
		PlayController controller = PlayController.getInstance();
		if(controller.getPlayState()==State.Playing){
			if (controller.getCurrentPlayStory().getId().equals(story.getId())) {
				if (this.mPlayList.size() > 1) {
					PlayController.getInstance().next();
				} else {
					stop();
					mCurrentStory=null;
				}
			}
		}
		this.mPlayList.remove(story.getId());
		
		{ // 需要更新当前story index
			// After next(), playInner has already saved the new id, so the index points at the
			// story now playing.
			this.mPlayOrder = new Order<StoryExpandDTO>(this.mPlayList.getList(), getPlayStoryIndex());
		}
	}
	
	/**
	 * Stops playback and forgets the current story before emptying the order's list.
	 */
	public void clearStoryList() {
		stop();
		mCurrentStory=null;
		this.mPlayOrder.clearPlayList();
	}
	

	/**
	 * Values below 1 are ignored by PlayCount.set.
	 */
	public void setPlayCount(int count){
		mPlayCount.set(count);
	}
	public void cancelPlayCount(){
		mPlayCount.cancel();
	}
	public void setPlayTimer(int minute){
		mPlayTimer.start(minute);
	}
	public void cancelPlayTimer(){
		mPlayTimer.stop();
	}
	public enum PLAY_CTRL_TYPE{
		PLAY_COUNT,PLAY_TIMER,PLAY_NULL
	}
	/**
	 * The count check runs last, so PLAY_COUNT wins when both limits are active.
	 */
	public PLAY_CTRL_TYPE getPlayControlType(){
		PLAY_CTRL_TYPE type=PLAY_CTRL_TYPE.PLAY_NULL;
		if(mPlayTimer.enabled()){
			type=PLAY_CTRL_TYPE.PLAY_TIMER;
		}
		if(mPlayCount.enabled()){
			type=PLAY_CTRL_TYPE.PLAY_COUNT;
		}
		return type;
	}
	/**
	 * get is left time or left count
	 * @param type
	 * @return
	 */
	public int getPlayControlValue(PLAY_CTRL_TYPE type){
		int value=0;
		switch (type) {
		case PLAY_COUNT:
			value=mPlayCount.getLeftCount();
			break;
		case PLAY_TIMER:
			value=mPlayTimer.getMinutesLeft();
			break;

		default:
			value=0;
			break;
		}
		return value;
	}
	
	
	
	private static final String SHARED_NAME = "player_settings";// sp name

	/**
	 * Milliseconds per minute, used by getMinutesLeft.
	 */
	private static final int MINUTE_UNIT = 1000 * 60;
	
	/**
	 * duration and position hold the last PLAYING broadcast's values; end-listen statistics report
	 * position.
	 */
	class PlayStateReceiver extends BroadcastReceiver{

		private long duration;
		private long position;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Resets the saved position so this story starts fresh next time. Listeners receive
			// mPlayList's own current story, then the next story is chosen before the open
			// begin-listen statistic is closed.
			if(action.equals("com.jh.bbstory.player.action.PLAY_COMPLETED")) {
				saveStoryPos(-1);
				saveStoryDuartion(0);
				for (OnPlayStateListener l : mListener) {
					l.onPlayCompleted(mPlayList.getCurrentStory());
				}
				autoPlayNext(isAutoPlayNext);
				if(isBegin){
					StoryOperateUtils.statisticStoryPlay(mBeginStory, StoryOperateUtils.STATISTIC_ACTION_END_LISTEN, System.currentTimeMillis(), (int)position, (int)position);
					isBegin = false;
					Log.i("PlayStat","end...");
				}
			} else if(action.equals("com.jh.bbstory.player.action.PLAY_ERROR")) {
				// An error on a local file retries the current story once instead of skipping. A
				// non-local error, or a second one, notifies listeners and moves on through
				// mPlayOrder.error(); playback stops when that returns null.
				if(mIsLocalPath && !mCurrentStory.getId().equals(mRetriedStoryId)){
					// Remembering the id makes a second error on the same story take the skip
					// path. The retry goes through playInner's same-id path, which resolves the
					// file again.
					mRetriedStoryId = mCurrentStory.getId();
					playInner(mCurrentStory);
					Toast.makeText(context, R.string.media_player_error_retry, Toast.LENGTH_SHORT).show();
				}else {
					for (OnPlayStateListener l : mListener) {
						l.onPlayError(mPlayList.getCurrentStory());
					}
					
					StoryExpandDTO story = mPlayOrder.error();
					if (story == null) {
						stop();
					} else {
						playInner(story);
					}
					Toast.makeText(context, R.string.media_player_error, Toast.LENGTH_SHORT).show();
					if(isBegin){
						StoryOperateUtils.statisticStoryPlay(mBeginStory, StoryOperateUtils.STATISTIC_ACTION_END_LISTEN, System.currentTimeMillis(), (int)position, (int)position);
						isBegin = false;
						Log.i("PlayStat","end...");
					}
				}
				
			} else if(action.equals("com.jh.bbstory.player.action.PLAY_STATECHANGED")) {
				// Playing sends a begin statistic and records mBeginStory. Paused, Stopped or
				// Preparing closes an open one with the last reported position.
				State state = (State) intent.getSerializableExtra("state");
				if(mCurrentStory!=null){
					if(state==State.Playing){
						StoryOperateUtils.statisticStoryPlay(mCurrentStory, StoryOperateUtils.STATISTIC_ACTION_BEGIN_LISTEN, System.currentTimeMillis(), 0, 0);
						mBeginStory = mCurrentStory;
						isBegin = true;
						Log.i("PlayStat","begin...");
					}else if((state==State.Paused || state==State.Stopped || state==State.Preparing) && isBegin){
						StoryOperateUtils.statisticStoryPlay(mBeginStory, StoryOperateUtils.STATISTIC_ACTION_END_LISTEN, System.currentTimeMillis(), (int)position, (int)position);
						isBegin = false;
						Log.i("PlayStat","end...");
					}
						
				}
				// Cleared on every state change after the end statistic above, which reports the
				// position reached.
				position = 0;
				duration = 0;
				for (OnPlayStateListener l : mListener) {
					l.onPlayStateChanged(state);
				}
			} else if(action.equals("com.jh.bbstory.player.action.PLAYING")) {
				// Progress broadcast. Position and duration are saved on each one so resume and
				// getCurrentPlayPos stay current; both longs are cast to int.
				duration = intent.getLongExtra("duration", 0);
				position = intent.getLongExtra("position", 0);
				int percent = intent.getIntExtra("buffered", 0);
				saveStoryPos((int)position);
				saveStoryDuartion((int)duration);
				for (OnPlayStateListener l : mListener) {
					l.onProgressChanged(duration, position, percent);
				}
			}
		}
		
	}
	/**
	 * State, progress, completion and error callbacks come from PlayStateReceiver.
	 * onPlayStoryChanged comes from playInner on the thread that started playback.
	 */
	public static interface OnPlayStateListener {
		
		public void onPlayStateChanged(State state);
		public void onPlayStoryChanged(StoryExpandDTO story);
		public void onProgressChanged(long duration, long position, int bufferedPercent);
		public void onPlayCompleted(StoryExpandDTO story);
		public void onPlayError(StoryExpandDTO story);
		
		
	}
	public static interface TimerChangeListener{
		public void timeOut();
	}
	/**
	 * 播放次数[默认无限次] 在次数没用完之前，可以取消
	 */
	public class PlayCount{
		private int mCount=-1;
		public boolean isStop(){
			return mCount==0;
		}
		private boolean mEnable=false;
		/**
		 * Example: set(3), then three play requests take mCount from 3 to 2, 1 and 0. Only the
		 * third stops, so getLeftCount (mCount-1) reports the further plays allowed. count() on an
		 * unset or spent counter only clears mEnable.
		 */
		public void count(){
			if(mCount>0){
				mCount--;
				if(mCount==0){
					if(mChangeListener!=null)
						mChangeListener.timeOut();
				}
			}
			else 
				mEnable=false;
		}
		public void cancel(){
			mCount=-1;
			mEnable=false;
		}
		public void set(int count){
			if(count>0){
				mCount=count;
				mEnable=true;
			}
		}
		public int getLeftCount(){
			return mCount>1?(mCount-1):0;
		}
		public boolean enabled(){
			return mEnable;
		}
	}
	/**
	 * 时间止播(单位：分钟)
	 */
	public class PlayTimer {
		private Context mContext;
		private PendingIntent mIntent;
		private int mMinute;
		private long mAlarmSetTime;
		private boolean mEnable;
		public PlayTimer(Context c) {
			this.mContext = c;
			this.mMinute = -1;
			mEnable=false;
			mAlarmSetTime=0;
		}

		/**
		 * start play timer
		 * 
		 * @param m
		 *            minute
		 */
		public void start(int m) {
			stop();
			mEnable=true;
			this.mMinute = m;

			Intent intent = new Intent(ACTION_PlAYTIMER);
			mIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
			intent.setClassName("com.jh.bbstory.player",
					"PlayTimerReceiver");

			Calendar calendar = Calendar.getInstance();
			mAlarmSetTime = System.currentTimeMillis();
			calendar.setTimeInMillis(mAlarmSetTime);
			calendar.add(Calendar.MINUTE, m);
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mIntent);
			LogUtils.getInst().logV("PlayTimer start", "calendar.getTimeInMillis()= "+calendar.getTimeInMillis());
		}

		/**
		 * stop play timer
		 */
		public void stop() {
			if (mIntent != null) {
				AlarmManager am = (AlarmManager) mContext
						.getSystemService(Context.ALARM_SERVICE);
				am.cancel(mIntent);
			}
			mIntent = null;
			mMinute = -1;
			mEnable=false;
			mAlarmSetTime=0;
		}

		/**
		 * @return true if a positive minute count is set
		 */
		public boolean isStop() {
			return mMinute > 0 ? true : false;
		}
		public boolean enabled(){
			return mEnable;
		}
		/**
		 * Rounds up to whole minutes. Example: with mMinute 30 and 10.5 minutes gone, offset is
		 * 19.5 minutes, so 19+1 = 20. Just after start it returns 30, after expiry 0, and when
		 * stopped -1. mMinute*MINUTE_UNIT is int arithmetic, so m must stay under about 35791.
		 */
		public int getMinutesLeft() {
			if(mAlarmSetTime==0)
				return mMinute;
			long current=System.currentTimeMillis();
			long duartion=mMinute*MINUTE_UNIT;
			long offset=mAlarmSetTime+duartion-current;
			if(offset<0)
				return 0;
			if(offset>=duartion)
				return mMinute;
			int value=(int) (offset/MINUTE_UNIT);
			return value+1;
		}

	}
	
	/**
	 * The id is read back by getPlayStoryIndex, reloadPlayListFromDB and getSpCurStory.
	 */
	private void savePlayStory(StoryExpandDTO s) {
		SharedPreferences.Editor editor = mSp.edit();
		editor.putString(KEY_PLAYING, s.getId()).commit();
	}
	
	private int getPlayStoryIndex() {
		String id = mSp.getString(KEY_PLAYING, "");
		return mPlayList.findStoryPos(id);
	}
	
	/**
	 * -1 marks a story that should start from the beginning; PLAYING broadcasts overwrite it.
	 */
	private void saveStoryPos(int pos) {
		mSp.edit().putInt(KEY_POS, pos).commit();
	}
	private void saveStoryDuartion(int duartion) {
		mSp.edit().putInt(KEY_DUATION, duartion).commit();
	}
	private int getStoryPos() {
		return mSp.getInt(KEY_POS, 0);
	}
	private int getStoryDuration(){
		return mSp.getInt(KEY_DUATION,0);
	}
	public int getCurStoryDuration(){
		return getStoryDuration();
	}
	public List<StoryExpandDTO> getCurrentPlayList(){
		return mPlayList.getList();
	}
}
