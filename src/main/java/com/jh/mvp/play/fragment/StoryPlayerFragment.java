/*
 * Drives the story playback screen: it shows the current story's title, author, counters and
 * action icons, the play and mode buttons, a seek bar and a sleep timer, all tied to the shared
 * PlayController singleton. Playback events reach the screen through PlayController listener
 * callbacks and through a local broadcast that is turned into a handler message, and both paths
 * end in updateView. A ViewPager shows a cover page, an optional description or text-ad page and
 * an optional image-ad page, rebuilt by updateViewPagerData whenever the story changes and paged
 * automatically by a scheduled executor until the user touches it. Sharing waits on two separate
 * background results, the cover image and the short link, and opens the share dialog only after
 * both have arrived.
 */
package com.jh.mvp.play.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.manager.IAdvertiseLoadResult;
import com.jh.advertisement.view.AdsCommonView;
import com.jh.advertisement.view.AdsCommonView.IAdsExistCallBack;
import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.advertisement.view.AdvertisementView;
import com.jh.advertisement.view.AdvertisementView.AdvertiseClick;
import com.jh.advertisement.view.AdvertisementView.AdvertiseShow;
import com.jh.app.util.BaseToast;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.cache.FileCache;
import com.jh.common.cache.FileCache.FileEnum;
import com.jh.common.collect.BaseCollectFragment;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.share.ShareView.shareResult;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.category.activity.CategoryActivity;
import com.jh.mvp.common.db.BBSDataSyncManager;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.StoryOperateUtils.StoryActionCallback;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.utils.UrlHelpers.FileServicerType;
import com.jh.mvp.common.view.ShareDialog;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.common.view.refreshable.NetValidDialog.NetValid;
import com.jh.mvp.common.view.wheel.ArrayWheelAdapter;
import com.jh.mvp.common.view.wheel.WheelView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.main.activity.BBStoryMainActivity.ComeFromEnum;
import com.jh.mvp.more.activity.ProfileActivity;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.db.DownloadDataObserver;
import com.jh.mvp.play.activity.CommentActivity;
import com.jh.mvp.play.activity.SelectGiftActivity;
import com.jh.mvp.play.entity.CollectShareInfoTask;
import com.jh.mvp.play.entity.ShareInfoDTO;
import com.jh.mvp.play.net.GetShareShortUrlTask;
import com.jh.mvp.play.net.GetShareShortUrlTask.GetShareUrlResult;
import com.jh.mvp.play.player.MediaPlayerService.State;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.play.player.PlayController.Mode;
import com.jh.mvp.play.player.PlayController.OnPlayStateListener;
import com.jh.mvp.play.player.PlayController.TimerChangeListener;
import com.jh.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 播放界面的fragment
 * 1、展示故事当前的状态信息
 * 2、播放界面有一些逻辑关系
 * 
 */
public class StoryPlayerFragment extends BaseCollectFragment implements OnClickListener,
		OnSeekBarChangeListener, OnPlayStateListener, StoryActionCallback {
	/**
	 * Set to the selected position on every page change of the ViewPager.
	 */
	protected int currentIndex;
	
	/**
	 * Root view inflated in onCreateView; the handler and the share-count callback refresh it
	 * directly instead of calling getView().
	 */
	private View view;

    /**
     * SharedPreferences key holding whether a sleep timer is currently set; read and written only
     * through getTimerSp and setTimerSp.
     */
    public static final String HAS_TIMER = "has_timer";
	/**
	 * Size requested for the cover thumbnail; onCreate replaces both defaults with the screen
	 * width and height before any page is built.
	 */
	private int WIDTH_SIZE = 700; // 将要下载的图片大小，默认为700
	private int HIGHT_SIZE = 980;// 将要下载的图片大小，默认为980
	/**
	 * True while the user drags the seek bar, so that progress callbacks do not move the thumb
	 * under the finger.
	 */
	private boolean isTracking;
	private TextView tv_title;
	private ImageView imageShared;
	private ImageView imageComment;
	private ImageView imageCollect;
	private ImageView imagePraise;
	private ImageView imagPicture;
	private ImageView timer;
	private ImageView mModeView, mCtrlPrevious, mCtrlNext, mCtrlPausePlay;
	private SeekBar mSeekBar;
	private StoryExpandDTO mStory;
	private PlayController mPlayController;
	private TextView mDownloadView;
	private TextView mCollectView;
	private TextView mPraiseView;
	private TextView mShareTextView;
	private TextView mGiftView;
	private TextView mCommentView;
	/**
	 * Last story duration reported by onProgressChanged; it stays 0 until the first callback, so a
	 * seek made before then resolves to position 0.
	 */
	private long duration;
	private BroadcastReceiver mBroadcastReceiver;
	private TextView mErrorText;
	private DownloadDataObserver downLoadData;
	private ImageDBService dbService;
	private StoryDBService sDBService;
	private ImageView imagDownload;
	/**
	 * Whether download, collect, praise, share and comment clicks are acted on; set by
	 * initStoryOperateStatus from the story id prefix.
	 */
	private boolean canUsed;
	private PlayController.TimerChangeListener timerChangeListener;
	private SharedPreferences timerPreferences;
    private Dialog mTimerPicker;
    private WheelView mValue;
    private WheelView mType;
    private ProgressDialog progressDialog;
    private ShareDialog shareDialog;
    /**
     * The seek bar works in thousandths of the story length, so progress 500 always means the
     * midpoint whatever the duration.
     */
    private static final int MAX_SEEKBAR_LENGTH = 1000;
    /**
     * Entries of the unit wheel in the timer picker; index 0 matches TYPE_COUNT and index 1
     * matches TYPE_MINUTE.
     */
    private static String[] TYPES = new String[] {
        "个", "分钟"
    };
    /**
     * Wheel indices passed to setTimer as the type argument.
     */
    private static final int TYPE_COUNT = 0;
    private static final int TYPE_MINUTE = 1;
    /**
     * Highest value on the value wheel; the wheel holds MAX_MINUTE + 1 entries because index 0
     * stands for no limit.
     */
    private static final int MAX_MINUTE = 60;
    /**
     * ViewPager视图相关
     */
    private ViewPager viewPager;// 分页的viewPager控件
    /**
     * Whether the image-ad page has already been shown for the current page set, so showAdvertise
     * runs only on the first visit.
     */
    private boolean hasViewAD;
    /**
     * Views backing the ViewPager in page order: picture first, then the description or text-ad
     * page, then the image-ad page when ads exist.
     */
    private ArrayList<View> pagerList;
	private LinearLayout mPointGroup ,btnPlayArea;
	/**
	 * Fixed array of three indicator dots; only as many as there are pages, capped at three, are
	 * made visible.
	 */
	private ImageView[] imagePoints;
	private LayoutInflater pagerInflater;
	private LinearLayout.LayoutParams pointParam;
	private ViewPagerAdapter adapter;
	private WebView webLyric;
	private GestureDetector detector;
	/**
	 * Cover bitmap decoded from the local image cache; recycled and cleared each time
	 * getStoryCover runs.
	 */
	private Bitmap storyCover;
	private DownloadListener picDownloadListener;
	/**
	 * Share readiness flags: each is set to 1 by its own background result, and showShareDialog
	 * resets both to 0 once the dialog opens.
	 */
	private int loadImgStatus = 0;
	private int loadShortUrlStatus = 0;
	//第三页的广告
	private AdsCommonView adsViewInPage;
	//第二页的广告
	private AdsViewForIndieApp adsViewInDes;

	
	/**
	 * Created once and reused for every text-ad load, so its success handler always writes into
	 * the current adsViewInDes field.
	 */
	private IAdvertiseLoadResult advertiseLoadResult;
	private List<AdvertiseResponseDTO> advertiseInfos; 
	private AdvertiseShow advertiseShow;
	private AdvertiseClick advertiseClick;
	/**
	 * True once a text-ad list arrives for the current page set; browse reporting on page 1
	 * depends on it.
	 */
	private boolean loadWordADSuccess;
	
	private IAdsExistCallBack adsExistCallBack;
	/**
	 * True once the image-ad page has been appended; the adapter then leaves the last page without
	 * the toggle click listener.
	 */
	protected boolean isLoadADSuccess; 
	private boolean hasViewWordAD;  //第二页是否展示了广告
	/**
	 * Whether the description page is already in pagerList, so the text-ad callback does not
	 * insert it a second time.
	 */
	private boolean isAddStoryDes;
	private ShareInfoDTO shareInfoDTO;
	private CollectShareInfoTask.IUpdateStoryShareCallBack updateStoryShareCallBack;
	/**
	 * Handle to the auto-paging task; null means no task is scheduled, which setViewpagerAutoPlay
	 * uses as its only guard.
	 */
	private ScheduledFuture<?> scheduleAtFixedRate;
	private ScheduledExecutorService autoPlayExecutor;
	
	/**
	 * Built once on the first share and reused; it reads mStory when the result arrives, not when
	 * the request was made.
	 */
	private GetShareUrlResult shareUrlResultDeal; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The controller and screen size are fetched here, before onCreateView, because initView
		// and the adapter rely on both.
		super.onCreate(savedInstanceState);

		mPlayController = PlayController.getInstance();
		HIGHT_SIZE = (new HardwareInfo(getActivity())).getScreenHeight();
		WIDTH_SIZE = (new HardwareInfo(getActivity())).getScreenWidth();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registering before reading the current story means a story change that happens during
		// view setup is still delivered to this fragment.
		mPlayController.addPlayStateListener(this);
		mStory =mPlayController.getCurrentPlayStory();
		// The download observer is needed by initView to pick the download icon, so it must exist
		// before the layout is initialised.
		if(downLoadData == null){
			downLoadData = DownloadDataObserver.getInst(getActivity());
		}
		view = inflater.inflate(R.layout.fragment_story_player, null);
		initView(view);
		updateView(view);
		
		//viewPager默认第一页运行
		setViewPagerFirstPage();
		setViewpagerAutoPlay(5);
		
		// The receiver does not touch views itself; it posts message 1 so that updateView runs on
		// the main thread through mHandler.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				LogUtils.getInst().logI("PlayStateChange","我已经收到广播了");
				mHandler.sendEmptyMessage(1);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jh.bbstory.player.action.PLAY_STATECHANGED");
		// Registered on the application context's local broadcast manager and unregistered in
		// onDestroyView, so it lives exactly as long as this view.
		LocalBroadcastManager.getInstance(
				BBStoryApplication.getInst().getApplicationContext())
				.registerReceiver(mBroadcastReceiver, filter);
		
		return view;
	}
	//viewpager播放处于第一页运行
	private void setViewPagerFirstPage() {
		// Delayed by 100 ms so the jump to page 0 happens after the adapter has laid out the
		// freshly built pages.
		viewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				viewPager.setCurrentItem(0);
			}
		}, 100);
	}
	
	//自动播放viewPager
	private void setViewpagerAutoPlay(int seconds) {
		// Only one auto-paging task may exist; calling again while one is scheduled does nothing,
		// and the executor is reused once created.
		if(scheduleAtFixedRate == null){
			if(autoPlayExecutor == null){
				autoPlayExecutor = Executors.newSingleThreadScheduledExecutor();
			}
			// Runs every `seconds` seconds on the executor thread but only posts to the ViewPager,
			// so the page change itself happens on the main thread. With three pages the index
			// goes 0, 1, 2, 0, because the next index is taken modulo the page count.
			scheduleAtFixedRate = autoPlayExecutor.scheduleAtFixedRate(new Runnable() {
				
				@Override
				public void run() {
					viewPager.postDelayed(new Runnable() {
						@Override
						public void run() {
							viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pagerList.size(), true);
						}
					}, 100);
				}
			}, seconds, seconds, TimeUnit.SECONDS);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Counters and icon states may have changed on other screens, such as comments or gifts,
		// so they are reloaded on every resume.
		updateNumView(view);
		updateReviewRegion(getView());
		// The control area can be hidden by tapping a page; resuming always brings it back.
		btnPlayArea.setVisibility(View.VISIBLE);
		if (mStory != null) {
			int progress = mPlayController.getCurrentPlayPos();
			int duration =mPlayController.getCurStoryDuration();
			if (duration != 0) {
				// Converts playback position into seek bar units: position 30000 of a 120000
				// duration gives 30000 * 1000 / 120000 = 250. A zero duration is skipped to avoid
				// dividing by zero.
				mSeekBar.setProgress(progress * MAX_SEEKBAR_LENGTH / duration);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Teardown mirrors onCreateView: listener removed, auto-paging cancelled and its executor
		// stopped, then the broadcast receiver unregistered, so nothing calls back into views that
		// are being destroyed.
		mPlayController.removePlayStateListener(this);
		if(scheduleAtFixedRate != null){
			scheduleAtFixedRate.cancel(true);
			scheduleAtFixedRate = null;
		}
		if(autoPlayExecutor != null){
			autoPlayExecutor.shutdownNow();
			autoPlayExecutor = null;
		}
		LogUtils.getInst().logI("PlayStateChange","广播已经注销了");
		LocalBroadcastManager.getInstance(
				BBStoryApplication.getInst().getApplicationContext())
				.unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}

	/**
	 * Binds the widgets, sets the initial state of the action icons and seek bar, builds the pages
	 * and installs the page, touch and click listeners. It reads mStory, downLoadData and the
	 * timer preference, so it must run after those are set in onCreateView.
	 */
	private void initView(View view) {
		
		view.findViewById(R.id.topnav_left_area).setOnClickListener(this);
		view.findViewById(R.id.topnav_right_area).setOnClickListener(this);
		view.findViewById(R.id.author).setOnClickListener(this);
		view.findViewById(R.id.speak_story).setOnClickListener(this);
		((TextView) view.findViewById(R.id.topnav_right_area_txt)).setText(R.string.label_play_list);
		tv_title = (TextView) view.findViewById(R.id.topnav_center_area_txt);
		ImageView imagePlayType = (ImageView) view.findViewById(R.id.topnav_right_area_txtimag);
		imagePlayType.setImageResource(R.drawable.icon_playlist_control);
		view.findViewById(R.id.topnav_right_separator).setVisibility(View.INVISIBLE);
		// Inflated on its own, not from the layout; updateViewPagerData places it inside the
		// description WebView and WebClient shows it on a load error.
		mErrorText = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.error_text, null);
		//播放控制
		mModeView = (ImageView) view.findViewById(R.id.play_mode);
		mCtrlPrevious = (ImageView) view.findViewById(R.id.ctrl_previous);
		mCtrlPausePlay = (ImageView) view.findViewById(R.id.ctrl_pause_play);
		mCtrlNext = (ImageView) view.findViewById(R.id.ctrl_next);
		timer = (ImageView) view.findViewById(R.id.timer);
		
		// 图标
		imagDownload = (ImageView) view.findViewById(R.id.iv_download);
		imageCollect = (ImageView) view.findViewById(R.id.iv_collect);
		imagePraise = (ImageView) view.findViewById(R.id.iv_praise);
		imageShared = (ImageView) view.findViewById(R.id.iv_share);
		imageComment = (ImageView) view.findViewById(R.id.iv_comment);

		mDownloadView = (TextView) view.findViewById(R.id.tv_download);
		mCollectView = (TextView) view.findViewById(R.id.tv_collect);
		mPraiseView = (TextView) view.findViewById(R.id.tv_praise);
		mShareTextView = (TextView) view.findViewById(R.id.tv_share);
		mGiftView = (TextView) view.findViewById(R.id.tv_gift);
		mCommentView = (TextView) view.findViewById(R.id.tv_comment);
		view.findViewById(R.id.ll_download).setOnClickListener(this);
		view.findViewById(R.id.ll_collect).setOnClickListener(this);
		view.findViewById(R.id.ll_praise).setOnClickListener(this);
		view.findViewById(R.id.ll_share).setOnClickListener(this);
		view.findViewById(R.id.ll_gift).setOnClickListener(this);
		view.findViewById(R.id.ll_comment).setOnClickListener(this);
		//根据是否是生成的故事判断是否可以操作
		if(mStory == null || mStory.getId().startsWith("ITold_")){
			initStoryOperateStatus(false);
		} else {
			initStoryOperateStatus(true);
			if(downLoadData.isDownLoad(mStory.getId())){
				imagDownload.setImageResource(R.drawable.download_selected);
			} else {
				imagDownload.setImageResource(R.drawable.download_normal);
			}
			if(mStory.isHasCollected()){
				imageCollect.setImageResource(R.drawable.collect_selected);
			} else {
				imageCollect.setImageResource(R.drawable.collect_normal);
			}
			if(mStory.isHasPraised()){
				imagePraise.setImageResource(R.drawable.praise_selected);
			} else {
				imagePraise.setImageResource(R.drawable.praise_normal);
			}
		}
		//播放进度条
		mSeekBar = (SeekBar) view.findViewById(R.id.seeker);
		// A fixed maximum of 1000 lets progress be computed the same way for any story length.
		mSeekBar.setMax(MAX_SEEKBAR_LENGTH);
		mSeekBar.setProgress(0);
		mSeekBar.setOnSeekBarChangeListener(this);
        // The timer icon shows the pressed state when a timer flag is stored; updateView later
        // sets its own icon for the same case.
        if(getTimerSp()){
            timer.setImageResource(R.drawable.timing_normal_pressed);
        }else{
            timer.setImageResource(R.drawable.time_selector);
        }
        timer.setOnClickListener(this);
		mCtrlPrevious.setOnClickListener(this);
		mCtrlNext.setOnClickListener(this);
		mCtrlPausePlay.setOnClickListener(this);
		mModeView.setOnClickListener(this);
		//播放btn的layout
		btnPlayArea = (LinearLayout) view.findViewById(R.id.btn_play_area);
		//播放控件
		viewPager = (ViewPager) view.findViewById(R.id.content_viewpager);
		//指示界面
		mPointGroup = (LinearLayout) view.findViewById(R.id.point_group);
		pagerList = new ArrayList<View>();
		pagerInflater = LayoutInflater.from(getActivity());
		//更新
		updateViewPagerData(true);
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				currentIndex = position;
				View view = pagerList.get(position);
				//首次切到广告页时展示广告
				if(view instanceof AdsCommonView && !hasViewAD){
					hasViewAD = true;
					((AdsCommonView)view).showAdvertise();;
				}
				//第二页时统计文字广告的浏览
				if(loadWordADSuccess && position == 1 && !hasViewWordAD){
					hasViewWordAD = true;
					AdvertiseOperateManager.getInstance().browseAdvertise(getActivity(), advertiseInfos, 16);
				}
				// Only the first three dots exist, so the loop is capped at three even if the list
				// grows; the dot matching the position is marked selected.
				int number = 3;
				if(pagerList.size() <=3){
					number = pagerList.size();
				}
				for (int i = 0; i < number; i++) {
					if (i == position) {
						imagePoints[i]
								.setBackgroundResource(R.drawable.point_selected);
					} else {
						imagePoints[i]
								.setBackgroundResource(R.drawable.point_normal);
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		//只要有点击行为，则取消viewPager的自动pager
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the pager stops auto paging for good until setViewpagerAutoPlay
				// runs again on the next story change. Returning false lets the pager still handle
				// the swipe.
				if(scheduleAtFixedRate != null){
					scheduleAtFixedRate.cancel(true);
					scheduleAtFixedRate = null;
				}
				return false;
			}
		});
		updateReviewRegion(view);
	}

	/**
	 * Rebuilds pagerList for mStory from new inflated views: the picture page always, the
	 * description page when the story has HTML, and, when isLoadAD is true, fresh ad views whose
	 * callbacks may add pages later. Flags for ad success are cleared first so stale results from
	 * the previous story do not count.
	 */
	private void updateViewPagerData(boolean isLoadAD) {
		loadWordADSuccess = false;
		isLoadADSuccess = false;
		pagerList.clear();
		View pictureView = pagerInflater.inflate(R.layout.player_viewpager_picture, null);
		pagerList.add(pictureView);
		View lyricView = pagerInflater.inflate(R.layout.player_viewpager_lyric, null);
		// With no HTML the description page is left out here; the text-ad show callback can still
		// insert it later with the WebView hidden.
		if(mStory != null && !TextUtils.isEmpty(mStory.getHtml())){
			pagerList.add(1,lyricView); //第二页为故事描述
			isAddStoryDes = true;
			// The previous WebView still holds mErrorText as a child; removing its children first
			// lets the same error view be added to the new WebView.
			if(webLyric != null){
				webLyric.removeAllViews();
			}
			webLyric = (WebView) lyricView
					.findViewById(R.id.web_player_lyric);
			webLyric.getSettings().setDefaultTextEncodingName("utf-8");
			webLyric.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			webLyric.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webLyric.setBackgroundColor(0);
			webLyric.setWebViewClient(new WebClient());
			// The error text is placed over the WebView and only made visible by WebClient when
			// loading fails.
			webLyric.addView(mErrorText, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The story HTML is wrapped in a div and loaded with no base URL; instantiateItem
			// loads it again when page 1 is created.
			StringBuffer buffer = new StringBuffer();
			buffer.append("<div style=\"wordbreak:breakall\">");
			buffer.append(mStory.getHtml());
			buffer.append("</div>");
			webLyric.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
			addViewPagerListener();
			
		} else {
			isAddStoryDes = false;
		}
		
		//设置广告
		if(isLoadAD){
			// Callbacks on the old ad views are detached before new ones are made, so late results
			// from the previous story's ads no longer reach this fragment.
			clearCallback();
			hasViewAD = false;  //第三页的广告展示
			hasViewWordAD = false; //第二页的文字广告
			//创建描述页UI--文字推荐
			adsViewInDes = (AdsViewForIndieApp) lyricView.findViewById(R.id.player_ad);
			// adsViewInDes must be assigned before loading, because the load result writes into
			// it.
			loadWordAD();
			//设置广告视图--图片推荐
			adsViewInPage = new AdsCommonView(getActivity());
			adsViewInPage.setAdsProType(9);
			//广告展示回调
			if(adsExistCallBack == null){
				// The existence callback is created once and reused; it appends the ad page only
				// while fewer than three pages exist, which blocks a second ad page when the
				// callback fires again.
				adsExistCallBack = new IAdsExistCallBack() {
					@Override
					public void notifyAdsExist(int size) {
						//避免重复添加广告页
						if(pagerList.size() < 3){
							isLoadADSuccess = true;
							pagerList.add(adsViewInPage);
							initDot();
							adapter.notifyDataSetChanged();
						}
					}
				};
			}
			adsViewInPage.setAdsExistCallBack(adsExistCallBack);
		} 
		
		if(isLoadAD){
			// When a text ad becomes visible, its view is stretched to full width, and if the
			// description page is missing it is inserted at index 1 with the WebView hidden, so
			// the ad has a page to live on.
			advertiseShow = new AdvertiseShow() {
				@Override
				public void advertiseShowing(AdvertisementView ads,int size) {
					adsViewInDes.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					if(!isAddStoryDes){
						lyricView.findViewById(R.id.web_player_lyric).setVisibility(View.GONE);
						pagerList.add(1,lyricView);
						isAddStoryDes = true;
						initDot();
						adapter.notifyDataSetChanged();
					}
				}
			};
			adsViewInDes.setAdvertiseShow(advertiseShow);
		}
		// Created once; it reads the adsViewInDes field at click time, so clicks are reported
		// through whichever description view is current.
		if(advertiseClick == null){
			advertiseClick = new AdvertiseClick() {
				@Override
				public void advertiseOnClick(AdvertiseResponseDTO res,int position) {
					adsViewInDes.clickAdvertise(res, 16);
				}
			};
		}
		adsViewInDes.setAdvertiseClick(advertiseClick);
		// Called for every rebuild, including the one with isLoadAD false, so this line expects
		// adsViewInPage to have been created earlier.
		adsViewInPage.setAdsTitleVisibility(View.INVISIBLE);
		// Dots are redrawn for the pages present now; the ad callbacks call initDot again when
		// they add a page.
		initDot();
	}

	/**
	 * Detaches the show and exists callbacks and drops both ad view references; the click callback
	 * is left in place.
	 */
	private void clearCallback() {
		if(adsViewInDes != null){
			adsViewInDes.setAdvertiseShow(null);
			adsViewInDes = null;
		}
		if(adsViewInPage != null){
			adsViewInPage.setAdsExistCallBack(null);
			adsViewInPage = null;
		}
	}

	/**
	 * Requests the text ads; a non-null list marks loadWordADSuccess and refills the description
	 * page's ad view, while a null list leaves the flag false without logging.
	 */
	private void loadWordAD() {
		if(advertiseLoadResult == null){
			advertiseLoadResult = new IAdvertiseLoadResult() {
				
				@Override
				public void success(List<AdvertiseResponseDTO> list) {
					advertiseInfos = list;
					if(list != null){
						loadWordADSuccess = true;
						adsViewInDes.clearOldAdvertiseView();
						adsViewInDes.FillDataByContentPage(list,16);
					}
				}
				
				@Override
				public void faild(String errMeg) {
					loadWordADSuccess = false;
					LogUtils.getInst().logE("ad_load", "广告加载失败");
				}
			};
		}
		// Uses slot 16, the same number passed to browse and click reporting for these ads.
		AdvertiseLoadManager.loadAdvertiseInfos(getActivity(), 16, 1,
				advertiseLoadResult);
	}

	/**
	 * 小圆点的提示符页
	 */
	private void initDot() {
		// The three dot views are created once; they are recreated only if the dot container has
		// been emptied, for example when the layout was inflated again.
		if (imagePoints == null) {
			initDotView();
		} else {
			if (mPointGroup.getChildCount() == 0) {
				if (imagePoints.length > 0) {
					for (int i = 0; i < imagePoints.length; i++) {
						imagePoints[i] = null;
					}
				}
				imagePoints = null;
				initDotView();
			}
		}
		// Shows min(page count, 3) dots with the first one selected, then hides the rest; with two
		// pages dots 0 and 1 are visible and dot 2 is gone.
		int number = 3;
		if(pagerList.size() <= 3){
			number = pagerList.size();
		}
		int i = 0;
		for (i = 0; i < number; i++) {
			if (i == 0) {
				imagePoints[i].setBackgroundResource(R.drawable.point_selected);
			} else {
				imagePoints[i].setBackgroundResource(R.drawable.point_normal);
			}
			imagePoints[i].setVisibility(View.VISIBLE);
		}
		//隐藏其他
		for (i = pagerList.size(); i < 3; i++) {
			imagePoints[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Builds three 30 by 30 pixel dots with 5 pixel side margins and adds them to the container in
	 * order; all three share one layout params object.
	 */
	private void initDotView() {
		imagePoints = new ImageView[3];
		pointParam = new LinearLayout.LayoutParams(30, 30);
		pointParam.setMargins(5, 0, 5, 0);
		for (int i = 0; i < 3; i++) {
			ImageView imagePoint = new ImageView(getActivity());
			imagePoint.setLayoutParams(pointParam);
			imagePoints[i] = imagePoint;
			mPointGroup.addView(imagePoints[i]);
		}
	}

	//故事描述页的手势事件
	private void addViewPagerListener() {
		// One detector is kept for the fragment and attached to every new description WebView.
		if(detector == null){
			detector = new GestureDetector(getActivity(), new OnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// A single tap on the description toggles the play control area, the same as
					// tapping other pages through the adapter's click listener.
					if(btnPlayArea.isShown()){
						btnPlayArea.setVisibility(View.GONE);
					} else {
						btnPlayArea.setVisibility(View.VISIBLE);
					}
					return false;
				}
				@Override
				public void onShowPress(MotionEvent e) {
				}
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
				    LogUtils.getInst().logI("MVPScroll", "distanceY:" + distanceY);
				    // Only vertical movement of more than one pixel counts, so reading the
				    // description by scrolling stops auto paging while small jitter does not.
				    if((distanceY > 1 || distanceY < -1) && scheduleAtFixedRate != null){
				    	scheduleAtFixedRate.cancel(true);
				    	scheduleAtFixedRate = null;
				    }
					return false;
				}
				@Override
				public void onLongPress(MotionEvent e) {
				}
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}
				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});
		}
		webLyric.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns the detector's result, which is false for every gesture handled here, so
				// the WebView still receives the touch and keeps scrolling.
				return detector.onTouchEvent(event);
			}
		});
	}

	/**
	 * Redraws the timer icon from the stored flag, then, when a story and view are present, the
	 * counters, title, author, mode icon, play button and action icons from mStory and the
	 * controller. It is the common target of the handler, onPlayStoryChanged and onCreateView.
	 */
	private void updateView(View view) {
        if(getTimerSp()){
            timer.setImageResource(R.drawable.timing_selected);
        }else{
            timer.setImageResource(R.drawable.time_selector);
        }
		if (mStory != null && view != null) {
			updateNumView(view);
			tv_title.setText(mStory.getName());
			((TextView) view.findViewById(R.id.author)).setText(mStory.getCreatorNickName());
			// 设置播放模式
			setupMode(mPlayController.getPlayMode(), false);
			// 播放按钮
			setupPlayBtn(mPlayController.getPlayState());
			updateReviewRegion(view);
		}
	}

	/**
	 * Fills storyCover from the local image database only for ITold_ stories; for other stories,
	 * or when no cached bytes exist, it stays null and the adapter loads the cover from the
	 * network. The previous bitmap is recycled first.
	 */
	private void getStoryCover(StoryExpandDTO story) {
		if(storyCover != null){
			storyCover.recycle();
			storyCover = null;
		}
		if(story != null && story.getId() != null){
			if(story.getId().startsWith("ITold_")){
				if(dbService == null){
					dbService = new ImageDBService(getActivity());
				}
				byte[] resultImage = dbService.getImageCache(story.getId());
				if(resultImage != null){
					storyCover = BitmapFactory.decodeByteArray(resultImage, 0, resultImage.length);
				}
			}
		}
	}

	/**
	 * Each counter label becomes the name followed by the formatted count in brackets, using
	 * getNumberDes.
	 */
	private void updateNumView(View view) {
		if (mStory != null && view != null) {
			String name = "下载";
			mDownloadView.setText(getNumberDes(name, mStory.getDownloadCount()));
			name = "收藏";
			mCollectView.setText(getNumberDes(name, mStory.getCollectCount()));
			name = "赞";
			mPraiseView.setText(getNumberDes(name, mStory.getPraiseCount()));
			name = "评论";
			mCommentView.setText(getNumberDes(name, mStory.getCommentCount()));
			name = "分享";
			mShareTextView.setText(getNumberDes(name, mStory.getShareCount()));
			name = "礼物";
			mGiftView.setText(getNumberDes(name, mStory.getGiftCount()));
		}
	}
	/**
	 * For des "赞" and a count of 12 the result is the name, "(", Helpers.getFormatedNumber(12) and
	 * ")" joined.
	 */
	private String getNumberDes(String des,int number) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(des);
		buffer.append("(");
		buffer.append(Helpers.getFormatedNumber(number));
		buffer.append(")");
		return buffer.toString();
	}

	/**
	 * Same icon rules as in initView, reapplied after actions and on resume so the icons follow
	 * the flags in mStory and the download records.
	 */
	private void updateReviewRegion(View view) {
		if (mStory != null && view != null) {
			//根据是否是生成的故事判断是否可以操作
			if(mStory == null || mStory.getId().startsWith("ITold_")){
				initStoryOperateStatus(false);
			} else {
				initStoryOperateStatus(true);
				if(downLoadData.isDownLoad(mStory.getId())){
					imagDownload.setImageResource(R.drawable.download_selected);
				} else {
					imagDownload.setImageResource(R.drawable.download_normal);
				}
				if(mStory.isHasCollected()){
					imageCollect.setImageResource(R.drawable.collect_selected);
				} else {
					imageCollect.setImageResource(R.drawable.collect_normal);
				}
				if(mStory.isHasPraised()){
					imagePraise.setImageResource(R.drawable.praise_selected);
				} else {
					imagePraise.setImageResource(R.drawable.praise_normal);
				}
			}
		}
	}
	/**
	 * Stores the gate used by onClick and sets every action icon at once; the disabled case uses
	 * the selected or alternate drawables.
	 */
	private void initStoryOperateStatus(boolean canUsed) {
		this.canUsed = canUsed;
		imagDownload.setImageResource(canUsed ? R.drawable.download_normal:R.drawable.download_selected);
		imageCollect.setImageResource(canUsed ? R.drawable.collect_normal:R.drawable.collect_selected);
		imagePraise.setImageResource(canUsed ? R.drawable.praise_normal:R.drawable.praise_selected);
		imageShared.setImageResource(canUsed ? R.drawable.share:R.drawable.share_select);
		imageComment.setImageResource(canUsed ? R.drawable.comment:R.drawable.comment_select);
	}

	/**
	 * Any state other than Playing shows the play icon, so Paused, stopped and error states all
	 * look the same here.
	 */
	private void setupPlayBtn(State state) {
		if (state == State.Playing) {
			mCtrlPausePlay.setImageResource(R.drawable.pause_play_selector);
		} else {
			mCtrlPausePlay.setImageResource(R.drawable.play_song_selector);
		}
	}

	/**
	 * Maps each play mode to its icon and, when toast is true, announces it; updateView passes
	 * false so only user changes produce a toast.
	 */
	private void setupMode(Mode mode, boolean toast) {
		int strId = 0;
		if (mode == Mode.ListCycle) {
			strId = R.string.play_mode_list;
			mModeView.setImageResource(R.drawable.loop);
		} else if (mode == Mode.Random) {
			strId = R.string.play_mode_random;
			mModeView.setImageResource(R.drawable.shuffle);
		} else if (mode == Mode.Repeat) {
			strId = R.string.play_mode_repeat;
			mModeView.setImageResource(R.drawable.single_cycle);
		}

		if (toast) {
			Toast.makeText(getActivity(), strId, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click bound in initView and in the layout by view id; the action icons
		// act only when canUsed is true.
		if (v.getId() == R.id.topnav_left_area) {
			getActivity().onBackPressed();
		} else if (v.getId() == R.id.topnav_right_area) {
			// The list button leads back to the source of the current queue: a playlist, the
			// newest-stories page, or the category the queue came from.
			String listId =PlayController.getInstance().getPlayListId();
			String cId =PlayController.getInstance().getCategoryId();
			String cName =PlayController.getInstance().getCategoryName();
			if(listId != null){
				if(!listId.equals("Newest_00000000-0000-0000-0000-000000000000")){
					String listName = PlayController.getInstance().getPlayListName();
					// When the list has no stored name, or its name equals its id, built-in lists
					// get a name from DEF_PLAYLISTNAMES chosen by their fixed id.
					if(listId.equals(listName) || TextUtils.isEmpty(listName)){
						if(listId.equals("MyDownload_00000000-0000-0000-0000-000000000000")){
							listName = PlayController.DEF_PLAYLISTNAMES[2];
						}else if(listId.equals("MySpeak_00000000-0000-0000-0000-000000000000")){
							listName = PlayController.DEF_PLAYLISTNAMES[0];
						}else if(listId.equals("MyRecentPlay_00000000-0000-0000-0000-000000000000")){
							listName = PlayController.DEF_PLAYLISTNAMES[3];
						}else if(listId.equals("MyCollect_00000000-0000-0000-0000-000000000000")){
							listName = PlayController.DEF_PLAYLISTNAMES[1];
						}
					}
					toMyStoryList(listId, listName);
				}else{
					// The newest list is shown inside the main activity by switching content, with
					// the origin stored on the activity intent.
					getActivity().getIntent().putExtra("from_where", ComeFromEnum.NewStoryPage.value());
					BBStoryMainActivity.switchContent(this, "tag0_story_store");
				}
			}else if(!TextUtils.isEmpty(cId)){
				CategoryActivity.startActivity(getActivity(), cId, cName,ComeFromEnum.StoryPlayerFragment);
			}
		} else if (v.getId() == R.id.author) {
			ProfileActivity.startProfileActivity(getActivity(), mStory.getCreatorId(), mStory.getCreatorNickName());
		} else if (v.getId() == R.id.ctrl_pause_play) {
			if (mPlayController.getPlayState() == State.Playing) {
				mPlayController.pause();
				setupPlayBtn(State.Paused);
			} else {
				mPlayController.play();
				setupPlayBtn(State.Playing);
			}
		} else if (v.getId() == R.id.ctrl_previous) {
			StoryExpandDTO pre =mPlayController.previous();
			// The screen is refreshed only when previous or next returns a different story; at the
			// edge of a list or in a one-story list nothing changes.
			if (pre != null && !pre.getId().equals(mStory.getId())) {
				mStory = pre;
				mHandler.sendEmptyMessage(1);
			}
		} else if (v.getId() == R.id.ctrl_next) {
			StoryExpandDTO next =mPlayController.next();
			if (next != null && !next.getId().equals(mStory.getId())) {
				mStory = next;
				mHandler.sendEmptyMessage(1);
			}
		} else if (v.getId() == R.id.play_mode) {
			// changeMode returns the mode now in force, which is shown with a toast.
			Mode mode =mPlayController.changeMode();
			setupMode(mode, true);
		} else if (v.getId() == R.id.ll_praise) {
			if(canUsed){
				if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
					Toast.makeText(getActivity(),
							getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
				} else if (mStory != null) {
					StoryOperateUtils.likedStory(getActivity(),
							mStory, this);
					// Praise is also pushed to the data sync manager under this fragment's id, so
					// other screens holding the same story can update.
					BBSDataSyncManager.getInst().sync(BBSDataSyncManager.STORY_PLAY_FRAGMENT_ID, mStory);
					// The icons are refreshed right away from the local flags; counters are
					// refreshed later in actionFinish when the request succeeds.
					updateReviewRegion(getView());
				}
			}
		} else if (v.getId() == R.id.ll_collect) {
			if(canUsed){
				if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
					Toast.makeText(getActivity(),
							getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
				} else if (mStory != null) {
					StoryOperateUtils.favoriteStory(getActivity(),
							mStory, this);
					updateReviewRegion(getView());
				}
			}
		} else if (v.getId() == R.id.ll_download) {
			if(canUsed){
				// Download starts only when the network check dialog answers with the same tag and
				// isShow true.
				NetValidDialog.netValid(getActivity(), "download_story",new NetValid() {
					@Override
					public void netValid(String data, boolean isShow) {
						if("download_story".equals(data) && isShow){
							StoryOperateUtils.downloadStory(getActivity(), mStory, StoryPlayerFragment.this);
						}
					}
				});
			}
		} else if (v.getId() == R.id.ll_share) {
			if(canUsed){
				if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
					Toast.makeText(getActivity(),
							getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
				} else {
					shareStory();
				}
			}
		} else if (v.getId() == R.id.ll_gift) {
			// Gifts are not gated by canUsed, so this path runs for every story.
			Intent gift = new Intent(getActivity(), SelectGiftActivity.class);
			gift.putExtra("storyId", mStory.getId());
			gift.putExtra("storyAuthor", mStory.getCreatorNickName());
			gift.putExtra("storyAuthorId", mStory.getCreatorId());
			startActivity(gift);
		} else if (v.getId() == R.id.ll_comment) {
			if(canUsed){
				
				Intent comment = new Intent(getActivity(), CommentActivity.class);
				comment.putExtra("storyId", mStory.getId());
				startActivity(comment);
			}
		}else if(v.getId() == R.id.timer){
			showPickerDialog();
		}else if(v.getId() == R.id.speak_story){
			BBStoryMainActivity.switchContent(this, Constants.TAG0_SPEAK_STORY);
		}
	}

	/**
	 * Maps the playlist id to the tab opened in MyStoryActivity; any id that is not one of the
	 * four fixed lists opens the custom list tab.
	 */
	private void toMyStoryList(String playListId,String playListName) {
		String type = "";
		if(playListId.equals("MyDownload_00000000-0000-0000-0000-000000000000")){
			type = "tab_download";
		}else if(playListId.equals("MySpeak_00000000-0000-0000-0000-000000000000")){
			type = "tab_my_story";
		}else if(playListId.equals("MyCollect_00000000-0000-0000-0000-000000000000")){
			type = "tab_my_favorite";
		}else if(playListId.equals("MyRecentPlay_00000000-0000-0000-0000-000000000000")){
			type = "tab_my_play_list";
		}else{
			type = "tab_my_custom_list";
		}
		MyStoryActivity.startActivity(getActivity(), type,playListId,playListName,BBStoryMainActivity.ComeFromEnum.StoryPlayerFragment);
	}

	/**
	 * Starts two background jobs: making sure the cover thumbnail is in the local file cache and
	 * fetching a short link. Each marks its flag and calls showShareDialog, and the share dialog
	 * opens only after both have finished while the progress dialog is still up.
	 */
	private void shareStory() {
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
			return;
		} else {
			// The share dialog is created once and kept for later shares.
			if (shareDialog == null) {
				shareDialog = new ShareDialog(getActivity());
			}
			if (!shareDialog.checkSupportShare()) {
				BaseToast.getInstance(getActivity(), getString(R.string.share_local_not_support)).show();
				return;
			}
			if (mStory == null) {
				LogUtil.newInstance(getActivity()).info(getString(R.string.share_error));
				return;
			}
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage(getString(R.string.share_info_get));
			}
			progressDialog.show();
			String shareImageUrl = null;
			if (mStory.getCoverUrl() != null) {
				shareImageUrl = UrlHelpers.getThumbImageUrl(mStory.getCoverUrl(), FileServicerType.mvp);
			}
			// Only http cover URLs are cached first; with no cover or another scheme the image
			// step counts as done at once.
			if (!TextUtils.isEmpty(shareImageUrl) && shareImageUrl.startsWith("http://")) {
				String saveLocation = FileCache.getInstance(getActivity()).getLocalFileAbsoluteName(shareImageUrl, FileEnum.IMAGE);
				File imagefile = new File(saveLocation);
				// An existing non-empty cache file counts as already downloaded, so no new
				// download is started.
				if (imagefile != null && imagefile.exists() && imagefile.length() > 0) {
					loadImgStatus = 1;
					showShareDialog(progressDialog, shareDialog);
				} else {
					if (picDownloadListener == null) {
						picDownloadListener = new DownloadListener() {
							@Override
							public void success(String url, String files) {
								loadImgStatus = 1;
								showShareDialog(progressDialog, shareDialog);
							}
							@Override
							public void setDownloadedSize(float downSize) {
							}
							@Override
							public void setDownAllSize(float allSize) {
							}
							@Override
							public void failed(String url, Exception e) {
								// A failed download is treated as a success, so a missing image
								// never blocks the share dialog.
								success(url, null);
							}
						};
					}
					// 启动本地下载线程池
					DownloadService.getInstance().executeDownloadTask(shareImageUrl, saveLocation, picDownloadListener);
				}
			} else {
				loadImgStatus = 1;
				showShareDialog(progressDialog, shareDialog);
			}
			if (shareUrlResultDeal == null) {
				shareUrlResultDeal = new GetShareUrlResult() {
					@Override
					public void success(String shortUrl,String storyId) {
						// Results for a story other than the one now playing are ignored, which
						// also means the progress dialog stays up if the story changed during the
						// request.
						if(mStory.getId().equals(storyId)){
							String sUrl = shortUrl;
							// A missing short link becomes an empty string, so the share text
							// still ends cleanly.
							if (sUrl == null) {
								sUrl = "";
							}
							final String shareWebPageUrl = sUrl;
							String shareTitle = mStory.getName();
							String shareImageUrl = UrlHelpers.getThumbImageUrl(mStory.getCoverUrl(),
									FileServicerType.mvp);
							String shareAppname = getResources().getString(R.string.app_name);
							StringBuffer buffer = new StringBuffer();
							buffer.append("我正在用#");
							buffer.append(shareAppname);
							buffer.append("#播放《");
							buffer.append(shareTitle);
							buffer.append("》,你也试试吧。");
							buffer.append(shareWebPageUrl);
							shareDialog.setShareContent(shareWebPageUrl, shareTitle, buffer.toString(), shareImageUrl, null,
									shareAppname, new shareResult() {
										@Override
										public void success(String AppName) {
											// After a share reports success it is recorded through
											// collectShareInfo, which updates the share counter.
											collectShareInfo(AppName, shareWebPageUrl);
											dissmissShareDialog(shareDialog);
										}
										@Override
										public void faild() {
											dissmissShareDialog(shareDialog);
										}
										@Override
										public void cancle() {
										}
									});
							loadShortUrlStatus = 1;
							showShareDialog(progressDialog, shareDialog);
						}
					}
					@Override
					public void fail(String err, String storyId) {
						LogUtil.newInstance(getActivity()).info(err);
						// A failed short link request falls back to sharing without a link.
						success(null, storyId);
					}
				};
			}
			GetShareShortUrlTask getShareUrlTask = new GetShareShortUrlTask(shareUrlResultDeal, mStory.getId());
			// The task runs through the shared executor only if an equal task is not already
			// queued.
			ConcurrenceExcutor.getInstance().executeTaskIfNotExist(getShareUrlTask);
		}
	}

	/**
	 * Null and already-hidden dialogs are ignored, so both share result paths can call this
	 * freely.
	 */
	private void dissmissShareDialog(ShareDialog _shareDialog) {
		if (_shareDialog != null && _shareDialog.isShowing()) {
			_shareDialog.dismiss();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isTracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Maps the thumb back to milliseconds: progress 250 with a 120000 duration gives 120000 *
		// 250 / 1000 = 30000.
		int progress = seekBar.getProgress();
		int position = (int) (duration * (1.0f * progress / MAX_SEEKBAR_LENGTH));
		mPlayController.seek(position);
		// Cleared after the seek so later progress callbacks move the thumb again.
		isTracking = false;
	}

	@Override
	public void onPlayCompleted(StoryExpandDTO story) {
		if (mSeekBar != null) {
			try {
				// Pins the bar to its maximum when the story ends.
				mSeekBar.setProgress(MAX_SEEKBAR_LENGTH);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPlayError(StoryExpandDTO story) {
	}

	@Override
	public void onPlayStateChanged(State state) {
		setupPlayBtn(state);
	}

	/**
	 * Stores the duration for seeking and moves the thumb unless the user is dragging it; a zero
	 * duration puts the thumb at 0.
	 */
	@Override
	public void onProgressChanged(long duration, long position, int percent) {
		this.duration = duration;
		if (!isTracking) {
			if (duration != 0) {
				mSeekBar.setProgress((int)(position * MAX_SEEKBAR_LENGTH / duration));
			} else {
				mSeekBar.setProgress(0);
			}
		}
	}

	@Override
	public void onPlayStoryChanged(StoryExpandDTO story) {
		if (story != null) {
			mStory = story;
			// A new story rebuilds all pages and ads, redraws the screen, returns to page 0 and
			// restarts auto paging if it had been stopped by a touch.
			updateViewPagerData(true);
			adapter.notifyDataSetChanged();
			updateView(getView());
			//viewPager默认第一页运行
			setViewPagerFirstPage();
			setViewpagerAutoPlay(5);
		}
	}

	@Override
	public void actionFinish(boolean isSucc) {
		// Only a successful action refreshes counters and icons; on failure the previous values
		// stay on screen.
		if (isSucc) {
			updateNumView(getView());
			updateReviewRegion(getView());
		}
	}
	/**
	 * Serves the views held in pagerList directly instead of creating new ones; each view is
	 * detached from its old parent before being added, since the same instance can be requested
	 * again.
	 */
	class ViewPagerAdapter extends PagerAdapter{
		//点击事件
		private OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnPlayArea.isShown()) {
					btnPlayArea.setVisibility(View.GONE);
				} else {
					btnPlayArea.setVisibility(View.VISIBLE);
					
				}
			}
		};
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page view may still be attached to the pager from an earlier build, and adding a
			// view that already has a parent would fail, so it is removed first.
			View view = pagerList.get(position);
			if(view.getParent() != null){
				((ViewPager)(view.getParent())).removeView(view);
			}
			//已加载的广告页不设置点击事件
			if(position == pagerList.size()-1 && isLoadADSuccess){
			} else {
				view.setOnClickListener(onClickListener);
			}
			switch (position) {
			case 0:
				// The cover is decoded each time page 0 is created; without a cached bitmap a
				// placeholder is shown while PhotoManager loads a thumbnail sized to the screen,
				// with an empty URL when there is no story or cover.
				getStoryCover(mStory);
				imagPicture = (ImageView) view.findViewById(R.id.iv_player_picture);
				if(storyCover != null){
					imagPicture.setImageBitmap(storyCover);
				} else {
					imagPicture.setImageResource(R.drawable.default_picture_big);
					PhotoManager
					.getInstance()
					.loadRectPhoto(
							imagPicture,
							UrlHelpers.getThumbImageUrl(mStory == null || mStory.getCoverUrl() == null ? ""
									: mStory.getCoverUrl(),WIDTH_SIZE, HIGHT_SIZE,
									FileServicerType.mvp));
				}
				break;
			case 1:
				// Page 1 reloads the story HTML into the current WebView; when page 1 is an
				// ad-only page without HTML nothing is loaded.
				if(mStory != null && !TextUtils.isEmpty(mStory.getHtml())){
					String html="<div style=\"word-break:break-all\">" + mStory.getHtml() +"</div>";
					webLyric.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				}
				break;
			default:
				break;
			}
			// Inserted at index 0 of the container and returned as the key object, which
			// isViewFromObject compares by identity.
			container.addView(pagerList.get(position),0);
			return pagerList.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getCount() {
			return pagerList.size();
		}
		/**
		 * Reporting POSITION_NONE for every item makes notifyDataSetChanged recreate all pages,
		 * since ad and description pages can be inserted at varying positions.
		 */
		@Override
		public int getItemPosition(Object object) {
			/**判断广告的位置不确定*/
			return POSITION_NONE;
		}
	}
	
	/**
	 * On a load error the WebView is emptied and the shared error text is made visible with the
	 * load failure message.
	 */
	class WebClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.loadData("", "text/html", "utf-8");
			mErrorText.setVisibility(View.VISIBLE);
			mErrorText.setText(R.string.load_failed);
		}
	}
	/**
	 * Created on the thread that builds the fragment, the main thread, so message 1 from the
	 * broadcast receiver and the previous and next buttons runs updateView there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				updateView(view);
			}
		};
	};

    /**
     * Builds the timer dialog on first use, then sets the wheels from the controller before
     * showing it. With a stored timer the unit wheel shows count or minutes and the value wheel
     * the current value; without one both wheels go to index 0.
     */
    private void showPickerDialog() {
        if (mTimerPicker == null) {
            View view =LayoutInflater.from(getActivity()).inflate(R.layout.timer_selector, null);
            mValue = (WheelView) view.findViewById(R.id.value);
            // Value wheel with entries 0 to 60; entry 0 is a label meaning no limit and every
            // other index equals the number it shows.
            String values[] =new String[MAX_MINUTE + 1];
            values[0] = "不限";
            for (int i = 1; i < values.length; i++) {
                values[i] = String.valueOf(i);
            }
            mValue.setAdapter(new ArrayWheelAdapter<String>(values));
            mType = (WheelView) view.findViewById(R.id.type);
            mType.setAdapter(new ArrayWheelAdapter<String>(TYPES));
            view.findViewById(R.id.chooselables_cancel).setOnClickListener(
                    new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mTimerPicker.isShowing()) {
                        mTimerPicker.dismiss();
                    }                    
                }
            });
            view.findViewById(R.id.chooselables_ok)
            .setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The timer is applied only when the dialog was still showing at the time of
                    // the click.
                    if (mTimerPicker.isShowing()) {
                        mTimerPicker.dismiss();
                    setTimer(mValue.getCurrentItem(), mType.getCurrentItem());
                    }
                }
            });
            mTimerPicker = new Dialog(getActivity(),
                    R.style.ChooseLablesDialog);
            mTimerPicker.setContentView(view, new ViewGroup.LayoutParams(getResources()
                    .getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int type =TYPE_COUNT;
        PlayController.PLAY_CTRL_TYPE playControlType = mPlayController.getPlayControlType();
        int playControlValue = mPlayController.getPlayControlValue(playControlType);
        // A count-based control and no control both map to the count unit; timed control maps to
        // minutes.
        switch (playControlType) {
            case PLAY_COUNT:
                type =TYPE_COUNT;
                break;
            case PLAY_TIMER:
                type =TYPE_MINUTE;
                break;
            case PLAY_NULL:
                type =TYPE_COUNT;
                break;
            default:
                break;
        }
        if(getTimerSp()){
        	mType.setCurrentItem(type);
            mValue.setCurrentItem(playControlValue);
        }else{
        	mType.setCurrentItem(TYPE_COUNT);
            mValue.setCurrentItem(0);
        }
        mTimerPicker.show();
    }

    /**
     * Resets the timer icon and announces that the timer was cleared; the stored flag is changed
     * by the callers.
     */
    private void clearTimer() {
        timer.setImageResource(R.drawable.timing_normal);
        Toast.makeText(BBStoryApplication.getInst(),
                R.string.play_timer_clear, Toast.LENGTH_SHORT).show();
    }
    /**
     * Value 0 cancels only the control of the chosen unit and clears the flag. A value from 1 to
     * 60 first cancels both kinds of control, stores the flag, then sets the new one and registers
     * the timeout listener.
     */
    private void setTimer(int value, int type) {
        if (value == 0) {
            if (type == TYPE_COUNT) {
                mPlayController.cancelPlayCount();
            } else if (type == TYPE_MINUTE) {
                mPlayController.cancelPlayTimer();
            }
            clearTimer();
            setTimerSp(false);
        } else if (value > 0 && value < MAX_MINUTE+1) {
            mPlayController.cancelPlayCount();
            mPlayController.cancelPlayTimer();
            setTimerSp(true);
            timer.setImageResource(R.drawable.timing_selected);
            if (type == TYPE_COUNT) {
                // The controller receives one more than the chosen count, so choosing 3 passes 4
                // while the toast still shows 3.
                mPlayController.setPlayCount(value + 1);
                Toast.makeText(BBStoryApplication.getInst(),
                        String.format(getString(R.string.play_timer_setup_count),
                                value), Toast.LENGTH_SHORT).show();
            } else if (type == TYPE_MINUTE) {
                mPlayController.setPlayTimer(value);
                Toast.makeText(BBStoryApplication.getInst(),
                        String.format(getString(R.string.play_timer_setup_minute),
                                value), Toast.LENGTH_SHORT).show();
            }
            setTimerListener();
        }
    }

	/**
	 * The timeout listener is created once and registered again each time a timer is set; on
	 * timeout it clears the icon and flag and shows the play icon.
	 */
	private void setTimerListener() {
		if(timerChangeListener == null){
			timerChangeListener = new TimerChangeListener(){
				@Override
				public void timeOut() {
					clearTimer();
					setTimerSp(false);
					mCtrlPausePlay.setImageResource(R.drawable.play_song_selector);
				}
			};
		}
		mPlayController.setTimerChangeListener(timerChangeListener);
	}

    /**
     * The flag is written with commit, so it is on disk before the method returns.
     */
    private void setTimerSp(boolean has){
        if(timerPreferences == null){
            timerPreferences =BBStoryApplication.getInst().getSharedPre();
        }
        Editor edit =timerPreferences.edit();
        edit.putBoolean(HAS_TIMER, has);
        edit.commit();
    }
    private boolean getTimerSp(){
        if(timerPreferences == null){
            timerPreferences =BBStoryApplication.getInst().getSharedPre();
        }
        return timerPreferences.getBoolean(HAS_TIMER, false);
    }
    /**
     * Builds the share record for the current story and sends it in the background; the callback
     * writes shareCount + 1 to the story database and updates the screen.
     */
    private void collectShareInfo(String AppName,String shareWebPageUrl) {
		shareInfoDTO = new ShareInfoDTO();
		shareInfoDTO.setDescription(AppName);
		shareInfoDTO.setLink(shareWebPageUrl);
		shareInfoDTO.setStoryId(mStory.getId());
		shareInfoDTO.setWay(1);
		shareInfoDTO.setAppId(AppSystem.getInstance().getAppId());
		CollectShareInfoTask collectShareInfoTask = new CollectShareInfoTask(
				shareInfoDTO, getActivity(),mStory.getShareCount());
		if(updateStoryShareCallBack == null){
			updateStoryShareCallBack = new CollectShareInfoTask.IUpdateStoryShareCallBack() {                 
				@Override
				public void notifyShareCount(String storyId, int shareCount) {
					if(sDBService == null){
						sDBService = new StoryDBService(getActivity());
					}
					sDBService.updateStoryShareCount(storyId, shareCount+1);
					// When the shared story is still current, its in-memory counter is raised and
					// the labels redrawn; otherwise the controller's play list is reset so it is
					// reloaded with the new count.
					if(mStory.getId().equals(storyId)){
						mStory.setShareCount(mStory.getShareCount()+1);
						updateNumView(view);
					} else {
						mPlayController.resetPlayList();
					}
				}
			};
		}
		collectShareInfoTask.setCallback(updateStoryShareCallBack);
		ConcurrenceExcutor.getInstance().executeTaskIfNotExist(collectShareInfoTask);
	}
    private void showShareDialog(ProgressDialog progressDialog,Dialog shareDialog) {
    	// The dialog opens only when both the image and short-link steps are done and the progress
    	// dialog is still showing; both flags then return to 0 ready for the next share.
    	if(loadImgStatus == 1 && loadShortUrlStatus == 1 && progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			loadImgStatus = 0;
			loadShortUrlStatus = 0;
			shareDialog.show();
		}
	}
}
