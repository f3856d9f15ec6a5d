/*
 * Runs the splash screen: on first use it hands off to the guide screen, otherwise it shows a
 * fullscreen page, starts loading the launch ad and opens the main activity after five seconds. Ad
 * results travel through AdsFisrtPageCallBackManager: the load callback, or a download when the
 * image is not cached, notifies that manager. The callback registered in onResume then stores the
 * ad and fills the view. The hasFinish flag, set on back press or destroy, stops the delayed
 * launch and the ad animation from acting on a page that is gone.
 */
package com.jh.mvp.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.jh.advertisement.animation.AdvertisetiseAnimationFactory;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsFisrtPageCallBackManager;
import com.jh.advertisement.manager.AdvertiseLoadManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.manager.IAdsFisrtPageCallBack;
import com.jh.advertisement.manager.IAdvertiseLoadResult;
import com.jh.advertisement.util.AdvertisementUtils;
import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.advertisement.view.AdvertisementView;
import com.jh.common.cache.FileCache;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.ad.controller.ADConstant;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.start.activity.GuideActivity;
import com.jh.net.NetStatus;
import com.jh.util.LogUtil;

import java.io.File;
import java.util.List;

public class InitActivity extends BaseCollectActivity {

	private RelativeLayout startpager_ll;

	private boolean hasFinish = false;

	/**
	 * Delay before the main activity opens, counted from onCreate: 5 * 1000 = 5000 ms.
	 */
	private static final int startMainDelay = 5 * 1000;

	private Animation animation;

	
	/**
	 * Length in milliseconds of the slide animation applied to startpager_ll.
	 */
	private int duration = 100;

	/**
	 * Assigned only in the onResume callback; the browse and click calls pass whatever ad that
	 * callback last stored.
	 */
	private AdvertiseResponseDTO advertisebean;

	private AdsViewForIndieApp advertiseView;
	
	private SharedPreferences sp;

	/**
	 * Handles no messages of its own; it only lets startMainActivity post a delayed Runnable on
	 * the thread that created the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		};

	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//判断是否是第一次启动
		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The key defaults to true, so on a fresh install with nothing stored the guide opens and
		// this activity finishes without setting a layout.
		if (canShowGuid()) {
			startActivity(new Intent(this,GuideActivity.class));
			finish();
		}else{
			setContentView(R.layout.activity_init);
			initWindowBackground();
			initView();
			// Scheduled after initView has started the ad load, so the ad has up to five seconds
			// to appear before the main screen replaces this one.
			startMainActivity();
		}
	}

	private void startMainActivity() {
		handler.postDelayed(new Runnable() {
			public void run() {
				// start next Activity
				if (!hasFinish) {
					// Skipped when the user has already left, which set hasFinish, so backing out
					// does not reopen the app into the main screen.
					BBStoryMainActivity.startActivity(InitActivity.this);
					finish();
				}
			}
		}, startMainDelay);
	}

	private void initWindowBackground() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawableResource(R.drawable.guidbackground);
	}

	private void setDefaultADBackground() {

		if (getDefaultADBackbmp() == null) {

		} else {

		}
	}

	private Bitmap getDefaultADBackbmp() {
		return null;
	}

	private void initView() {
		advertiseView = (AdsViewForIndieApp) findViewById(R.id.advertiseview);
		startpager_ll = (RelativeLayout) findViewById(R.id.startpager_ll);
		setDefaultADBackground();
		
		
    	
    	//加载第一页广告
    	AdvertiseLoadManager.loadAdvertiseInfos(this,ADConstant.LOAD_AD_INIT,1,new IAdvertiseLoadResult() {
			@Override
			public void success(List<AdvertiseResponseDTO> advertiseInfos) {
				// Only the first ad in the list is used; a null or empty list ends here without
				// notifying anyone.
				if(advertiseInfos == null || advertiseInfos.size() == 0)return;
				AdvertiseResponseDTO advertiseBean = advertiseInfos.get(0);
				String advertiseImgUrl = advertiseBean.getImageUrl();
				// The literal text null is treated the same as a missing or empty URL.
				if(advertiseImgUrl == null || advertiseImgUrl.length() <= 0 || advertiseImgUrl.equals("null"))return;
				
				FileCache fileCache = new FileCache();
				// Looks for a cached copy at the path FileCache gives this URL. A hit notifies
				// success at once, and a miss starts a download that notifies later.
				String saveLocation = fileCache.getLocalFileAbsoluteName(advertiseImgUrl, FileCache.FileEnum.IMAGE);
				boolean isCached = AdvertisementUtils.hasImageCache(saveLocation);
				if(isCached){
					//通知广告请求成功
					AdsFisrtPageCallBackManager.getInstance().notifyFirstPageLoadSuccess(advertiseBean, saveLocation);
				}else{
					loadAdvertiseImage(InitActivity.this,advertiseBean,advertiseImgUrl,saveLocation);
				}
			}

			@Override
			public void faild(String errMeg) {
			}
    	});

		advertiseView.setAdvertiseShow(new AdvertisementView.AdvertiseShow() {

			@Override
			public void advertiseShowing(AdvertisementView view, int position) {

				// Ignored once the page is closing; otherwise the start page container is shown
				// and animated using duration and the screen width. The ad is reported as browsed
				// only when that animation ends.
				if (!hasFinish) {
					// 计算屏幕宽度
					int screenWidth = AdvertisementUtils.getScreenWidth(InitActivity.this);
					startpager_ll.setVisibility(View.VISIBLE);

					animation = AdvertisetiseAnimationFactory
							.createTranslateAnimation(duration, 0,
									screenWidth, 0.0f, 0.0f, 0.0f);
					startpager_ll.startAnimation(animation);

					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation anim) {
						}

						@Override
						public void onAnimationRepeat(Animation anim) {
						}

						@Override
						public void onAnimationEnd(Animation anim) {

							// Checked again because the page may have been left while the
							// animation ran.
							if (!hasFinish) {
								// 展示广告
								AdvertiseOperateManager.getInstance()
										.browseAdvertise(InitActivity.this,
												advertisebean, ADConstant.LOAD_AD_INIT,null);
							}
						}
					});
				}
			}
		}, 0);

		advertiseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AdvertiseOperateManager
						.getInstance()
						.clickAdvertise(InitActivity.this, advertisebean,
								ADConstant.LOAD_AD_INIT);
			}
		});
	}
	
	/**
	 * 是否显示引导页
	 */
	private boolean canShowGuid(){
		return sp.getBoolean(Constants.KEY_APP_FIRST_USE,true);
	}
	

	@Override
	protected void onResume() {

		super.onResume();
	
		// Registered on every resume so a result that arrives after the activity comes back
		// reaches this instance. It keeps the ad for later browse and click calls and passes the
		// image path to the view.
		AdsFisrtPageCallBackManager.getInstance().setCurrentActivity(new IAdsFisrtPageCallBack() {

			@Override
			public void loadAdsSuccess(AdvertiseResponseDTO responseDTO,
					String filePath) {
				advertisebean = responseDTO;
				advertiseView.FillDataByFirstPage(responseDTO, filePath);
			}

			@Override
			public void loadAdsFailed(String errMsg) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		hasFinish = true;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Also covers finishing by other routes, such as after the delayed launch calls finish.
		hasFinish = true;
		super.onDestroy();
	}
	
	/**
	 * 加载广告图片
	 */
	private static void loadAdvertiseImage(Context context,final AdvertiseResponseDTO advertiseBean,String advertiseImgUrl,String saveLocation){
		boolean hasNet = NetStatus.hasNet(context);
		// Without a network the method returns silently, and neither success nor failure is
		// notified.
		if(!hasNet){
			LogUtil.println("没有网络，无法加载广告");
			return;
		}
		
		// Each call creates a new download queue, passing 5, and runs one task that saves the
		// image to saveLocation.
		DownloadService.newDownLoadQueue(5).executeDownloadTask(advertiseImgUrl, saveLocation, new DownloadListener() {
			
			@Override
			public void success(String srcUrl, String saveLocation) {
				File newImage = new File(saveLocation);
				// Counts as success only if the file exists and is non-empty; a zero-length file
				// is reported as a failure.
				if(newImage != null && newImage.exists() && newImage.length() > 0){
					//通知广告请求成功
					AdsFisrtPageCallBackManager.getInstance().notifyFirstPageLoadSuccess(advertiseBean, saveLocation);
				}else{
					AdsFisrtPageCallBackManager.getInstance().notifyFirstPageLoadFaild("广告图片下载失败");
				}
				
			}
			
			@Override
			public void setDownloadedSize(float downloadedSize) {
				
			}
			
			@Override
			public void setDownAllSize(float downLoadAllSize) {
				
			}
			
			@Override
			public void failed(String srcUrl, Exception e) {
				// Transfer errors reach the same failure notification as an empty file, with a
				// different message.
				AdsFisrtPageCallBackManager.getInstance().notifyFirstPageLoadFaild("广告图片下载过程中失败");
			}
		});
	}
}
