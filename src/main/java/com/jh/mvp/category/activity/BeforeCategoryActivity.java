/*
 * Shows the sub-categories of one parent category in a pull-to-refresh list, with a rotating
 * banner of turn ads drawn by the same adapter. onCreate builds the views and listeners, then
 * initData reads the category from the intent and fills mDataList from the local database. If the
 * key "categoryId_userId" is already in BBStoryMainActivity.refreshIds, only the ads are loaded;
 * otherwise loadCategory fetches categories, replaces the list and cache, and then loads the ads.
 * mhandler only stops or starts the refresh indicator, while handler switches banner pages and
 * redraws the list after the ads change. A tapped row opens CategoryActivity with this category
 * kept as the original one.
 */
package com.jh.mvp.category.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.advertisement.bean.AdsSubmitRequestDTO;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsSubmitResultCallBackManager;
import com.jh.advertisement.manager.IAdsSubmitCallBack;
import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.ad.controller.ADManager;
import com.jh.mvp.ad.controller.ADSpUtil;
import com.jh.mvp.ad.controller.ADsArrangementManager;
import com.jh.mvp.ad.controller.ITurnADsLoad;
import com.jh.mvp.ad.controller.SwitchTurnADsTimerTask;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.ad.net.LoadADsTask;
import com.jh.mvp.ad.view.TurnViewPager;
import com.jh.mvp.category.adapter.BeforeCategoryAdapter;
import com.jh.mvp.category.db.CategoryDBService;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.category.net.GetCategoriesAPI;
import com.jh.mvp.category.net.GetCategoriesAPI.GetCategoriesResponse;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.net.BasicResponse.APIFinishCallback;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.Mode;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase.OnRefreshListener2;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.main.activity.BBStoryMainActivity.ComeFromEnum;
import com.jh.mvp.play.player.PlayController;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 入口：从分类商店列表直接过来（参数从外部传入） 出口：点击分类内的推广成品时，调用startActivity(categoryId,
 * categoryName,orginalCategoryId, orginalCategoryName);
 * 注意：分类内的父分类名称：categoryName与子分类名称：orginalCategoryName-->标题栏
 * 分类内的父分类ID：categoryId与子分类ID：orginalCategoryId-->加载列表数据
 * 
 */
public class BeforeCategoryActivity extends BaseCollectActivity implements
		OnRefreshListener2<ListView> {

	/**
	 * Sent by getADs once mTurns has been refilled; handler then redraws the list and restarts the
	 * banner timer.
	 */
	private final int MSGCODE_ADAPTERUPDATE = 1;

	private BeforeCategoryAdapter mAdapter;

	/**
	 * The adapter is built over this exact list instance, so it is only changed in place (clear,
	 * add, addAll) and never reassigned.
	 */
	private ArrayList<MediaCategoryDTO> mDataList = new ArrayList<MediaCategoryDTO>();
	/**
	 * Shared with the adapter like mDataList; getADs replaces its contents with clear and addAll.
	 */
	private List<TurnCategoryStoryDTO> mTurns;
	// 标题布局的控件
	private LinearLayout topBack;
	private TextView topText;
	private ImageView rightIcon;
	private LinearLayout rightLayout;
	private LinearLayout mSearchLayout;

	private String categoryId = null;
	private String categoryName = null;

	private RefreshableListView mPullDownView;
	private ListView mListView;
	private TextView mEmptyView;
	private ComeFromEnum fromWhere;

	private CategoryDBService dbService;

	private static final int FLAG_REFRESH_REFRESHING = 100;
	private static final int FLAG_REFRESH_COMPLETE = 101;

	/**
	 * Moves refresh-indicator changes onto the main thread; loadCategory sends
	 * FLAG_REFRESH_COMPLETE both when offline and from its network callback.
	 */
	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_REFRESH_REFRESHING:
				mPullDownView.setRefreshing();
				break;
			case FLAG_REFRESH_COMPLETE:
				mPullDownView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_before_category);
		// Must exist before initData, which reads cached categories through loadCategoryFromLocal.
		dbService = new CategoryDBService(this);
		// initView must run before setListenner and initData, because both use the views it looks
		// up.
		initView();
		setListenner();
		initData();
		initADMap();
	}

	private void initADMap() {
		// Registers a callback for ad-submit results; on loadAdsSuccessOO it marks "adId_userId"
		// as true in the shared advertiseMap, the same key format resetADMap later removes.
		AdsSubmitResultCallBackManager.getInstance().setCurrentActivity(
				new IAdsSubmitCallBack() {
					@Override
					public void loadAdsSuccess(String adsId) {
					}

					@Override
					public void loadAdsFailed(String advertiseId) {

					}

					@Override
					public void loadAdsSuccessOO(AdsSubmitRequestDTO dto) {
						if (dto != null && BBStoryMainActivity.advertiseMap != null) {
							String userId = BBStoryApplication.getInst()
									.getUserId_2();
							BBStoryMainActivity.advertiseMap.put(dto.getADId()
									+ "_" + userId, true);
						}
					}
				});
	}

	/**
	 * Creates the banner timer once, bound to mAdapter; on later calls it cancels the running
	 * timer first, so repeated ad updates restart it instead of stacking timers. The timer posts
	 * its page switches to handler.
	 */
	private void notifyTurnTimer() {
		if (turnTimerTask == null) {
			turnTimerTask = new SwitchTurnADsTimerTask<MediaCategoryDTO>(
					mAdapter);
		} else {
			turnTimerTask.cancelTimer();
		}
		turnTimerTask.setHandler(handler);
		turnTimerTask.resumeTimer();

	}

	private SwitchTurnADsTimerTask<MediaCategoryDTO> turnTimerTask;

	private void initView() {
		topBack = (LinearLayout) findViewById(R.id.topnav_left_area);
		topText = (TextView) findViewById(R.id.topnav_center_area_txt);
		rightIcon = (ImageView) findViewById(R.id.topnav_right_area_txtimag);
		rightIcon.setImageResource(R.drawable.icon_story_player_normal);
		rightLayout = (LinearLayout) findViewById(R.id.topnav_right_area);
		mSearchLayout = (LinearLayout) findViewById(R.id.store_search);

		mPullDownView = (RefreshableListView) findViewById(R.id.before_category_list);

		mEmptyView = (TextView) findViewById(R.id.empty);
		mPullDownView.setMode(Mode.PULL_DOWN_TO_REFRESH);
		mPullDownView.setOnRefreshListener(this);
		mListView = mPullDownView.getRefreshableView();
	}

	/***
	 * 初始化数据 类型值设置，内容页跳转
	 */
	private void initData() {
		// A missing extra reads as 0 and is mapped through ComeFromEnum.getEnumByVaule;
		// onBackPressed relies on this value.
		fromWhere = ComeFromEnum.getEnumByVaule(getIntent().getIntExtra(
				"from_where", 0));

		categoryId = getIntent().getStringExtra("categoryId");
		categoryName = getIntent().getStringExtra("categoryName");
		mTurns = new ArrayList<TurnCategoryStoryDTO>();
		mAdapter = new BeforeCategoryAdapter(mTurns, BeforeCategoryActivity.this,
				mDataList);
		mListView.setAdapter(mAdapter);

		// Without a categoryId, no cache is read and no empty view is attached; the network load
		// at the end still runs.
		if (!TextUtils.isEmpty(categoryId)) {

			if (!TextUtils.isEmpty(categoryName)) {
				topText.setText(categoryName);
			}

			loadCategoryFromLocal();
			mPullDownView.setEmptyView(mEmptyView);
		}

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// When the adapter shows the banner it takes one extra row, so the
						// position is shifted down by one before the range check.
						if(mAdapter != null && mAdapter.showTurnADs()){
							position--;
						}
						// Valid rows are 1 to mDataList.size() and map to index position - 1; with
						// the banner shown and 3 categories, a tap on row 4 becomes 3 and opens
						// mDataList.get(2).
						if (position > 0
								&& position <= mDataList.size()) {

							// 目前点击跳转到指定的分类 而不是跳转到子分类的列表中
							MediaCategoryDTO category = mDataList.get(position - 1);
							// 生成的category代表是下一个页面的父分类为本父分类
							// 子分类的Id和Name用上一页面的父分类信息结合使用（orignal）
							CategoryActivity.startActivity(
									BeforeCategoryActivity.this,
									category.getId(),
									category.getName(),
									categoryId,
									categoryName,
									ComeFromEnum.BeforeCategoryActivity);
						}
					}
				});

		// Fetches from the network whenever the cache gave no rows.
		if (mDataList.size() <= 0) {
			loadCategory();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadCategoryFromLocal() {
		// 获取数据库数据
		List<MediaCategoryDTO> cateList = dbService.getCategorys(
				BBStoryApplication.getInst().getUserId_2(), categoryId, false);
		if (cateList != null) {
			mDataList.addAll(cateList);
		}

		// 判断是否网络请求
		if (BBStoryMainActivity.refreshIds != null
				&& BBStoryMainActivity.refreshIds.contains(categoryId + "_"
						+ BBStoryApplication.getInst().getUserId_2())) {
			getADs();
		} else {
			loadCategory();
		}
	}

	/**
	 * For MSG_SWITCH_TURN, arg1 is the banner page to show, passed with the adapter's current
	 * pager.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == SwitchTurnADsTimerTask.MSG_SWITCH_TURN){
				int index = msg.arg1;
				if(mAdapter != null && getApplicationContext() != null){
					TurnViewPager viewpager = mAdapter.getPager();
					mAdapter.switchTurnPhoto(index, viewpager, getApplicationContext());
				}
			}else if(msg.what == MSGCODE_ADAPTERUPDATE){
				mAdapter.notifyDataSetChanged();
				notifyTurnTimer();
			}
		};
	};

	/**
	 * For each freshly loaded ad, removes its "adId_userId" entry from advertiseMap, clearing
	 * marks set by loadAdsSuccessOO for the same ad and user.
	 */
	private void resetADMap(List<AdvertiseResponseDTO> adlist) {
		if (adlist != null && BBStoryMainActivity.advertiseMap != null) {
			String userId = BBStoryApplication.getInst().getUserId_2();
			for (AdvertiseResponseDTO advertiseResponseDTO : adlist) {
				String adid = advertiseResponseDTO.getADId();
				String key = adid + "_" + userId;
				if (BBStoryMainActivity.advertiseMap.containsKey(key)) {
					BBStoryMainActivity.advertiseMap.remove(key);
				}
			}
		}
	}

	/**
	 * Every path rebuilds turnlist with rearrangeADsList, copies it into mTurns in place and posts
	 * MSGCODE_ADAPTERUPDATE. Ad JSON cached under categoryId is used first; if it parses to null,
	 * the manager's current turn ads are used instead. With no cached JSON, a LoadADsTask is run.
	 */
	private void getADs(){
		final List<TurnCategoryStoryDTO> turnlist = new ArrayList<TurnCategoryStoryDTO>();
		String json = ADSpUtil.getInstance(this).getADDataWithStoryId(
				categoryId);
		if (!TextUtils.isEmpty(json)) {
			List<AdvertiseResponseDTO> adlist = GsonUtil.parseList(json,
					AdvertiseResponseDTO.class);
			if(adlist == null){
				adlist = ADsArrangementManager.getInstance().getTurnADs();
			}
			ADsArrangementManager.getInstance().rearrangeADsList(adlist,
					turnlist);
			mTurns.clear();
			mTurns.addAll(turnlist);
			handler.sendEmptyMessage(MSGCODE_ADAPTERUPDATE);
		} else {
			LoadADsTask task = new LoadADsTask();
			task.setTurnADsLoad(new ITurnADsLoad() {

				@Override
				public void LoadADsSuccess(final String resJson) {
					// Moves to the UI thread before changing mTurns, which the adapter reads while
					// drawing.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Stores the response under categoryId so the next getADs takes the
							// cached path; the banner list itself is taken from getTurnADs, not
							// parsed from resJson.
							ADSpUtil.getInstance(BeforeCategoryActivity.this)
							.commitADData(categoryId,
									resJson);
							List<AdvertiseResponseDTO> adlist = ADsArrangementManager.getInstance().getTurnADs();
							resetADMap(adlist);
							ADsArrangementManager.getInstance().rearrangeADsList(adlist,
									turnlist);
							mTurns.clear();
							mTurns.addAll(turnlist);
							handler.sendEmptyMessage(MSGCODE_ADAPTERUPDATE);						
						}
					});
				}

				@Override
				public void LoadADsFailed() {
					// On failure nothing is cached, so the next getADs for this category tries the
					// network again.
					List<AdvertiseResponseDTO> adlist = ADsArrangementManager.getInstance().getTurnADs();
					ADsArrangementManager.getInstance().rearrangeADsList(adlist,
							turnlist);
					mTurns.clear();
					mTurns.addAll(turnlist);
					handler.sendEmptyMessage(MSGCODE_ADAPTERUPDATE);	
				}
			});
			ADManager.getInstance(this).execLoadADsTask(task);
		}
	}

	/***
	 * 加载子分类内的数据
	 * 
	 */
	private void loadCategory() {
		// When offline, it only shows a toast and stops the indicator; the list and the ad cache
		// stay as they are.
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			showToast(R.string.errcode_network_unavailable);
			mhandler.sendEmptyMessage(FLAG_REFRESH_COMPLETE);
			return;
		}
		// Drops this category's cached ad JSON, so the getADs that follows a successful response
		// loads the ads again.
		ADSpUtil.getInstance(this).clearADDataWithId(categoryId);
		GetCategoriesAPI api = new GetCategoriesAPI(AppSystem.getInstance()
				.getAppId(), categoryId);
		new BBStoryHttpResponseHandler(api,
				new APIFinishCallback() {

					@Override
					public void onRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {
						// On success the list is replaced before the ads are loaded; on failure
						// only a non-empty error message is shown. The indicator is stopped in
						// both cases.
						if (null != response && response.getStatus()) {
							rearrangeList(response);
							getADs();
						} else {
							if (!TextUtils.isEmpty(displayErrMessage)) {
								showToast(displayErrMessage);
							}
						}
						mhandler.sendEmptyMessage(FLAG_REFRESH_COMPLETE);
					}
				});
		BBStoryRestClient.execute(api);
	}

	/*
	 * 设置监听
	 */
	private void setListenner() {
		topBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BeforeCategoryActivity.this.onBackPressed();
			}
		});
		mSearchLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchActivity.startActivity(BeforeCategoryActivity.this,
						categoryId, categoryName,
						ComeFromEnum.BeforeCategoryActivity);
			}
		});
		rightLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The player shortcut needs a current story; without one it shows a toast and
				// stays on this screen.
				if (PlayController.getInstance().getCurrentPlayStory() == null) {
					showToast(R.string.player_no_story);
				} else {

					BBStoryMainActivity.startActivity(
							BeforeCategoryActivity.this,
							"tag0_story_player",
							ComeFromEnum.BeforeCategoryActivity, categoryId,
							categoryName, true);
					finish();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Unless opened from StoryStoreFragment, it reopens the main activity on the story store
		// tab before closing, so Back lands there.
		if (!fromWhere.equals(ComeFromEnum.StoryStoreFragment)) {
			BBStoryMainActivity.startActivity(this,
					"tag0_story_store", ComeFromEnum.Back);

		}
		finish();
		super.onBackPressed();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadCategory();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * 用返回的分类（故事数大于0）替换列表数据，并更新数据库
	 * 
	 * @param response
	 */
	private void rearrangeList(final BasicResponse response) {
		// Relies on the response coming from GetCategoriesAPI. An empty or missing list returns
		// early, so old rows and cache stay and refreshIds is not updated.
		GetCategoriesResponse resp = (GetCategoriesResponse) response;
		List<MediaCategoryDTO> list = resp.getCategoryList();
		if (list == null || list.size() <= 0 || mDataList == null
				|| mAdapter == null) {
			return;
		}
		mDataList.clear();
		if (BBStoryMainActivity.refreshIds != null) {
			// Recording "categoryId_userId" makes later openings for this user take the cache and
			// ads-only path in loadCategoryFromLocal.
			BBStoryMainActivity.refreshIds.add(categoryId
					+ "_"
					+ BBStoryApplication.getInst().getUserId_2());
		}
		for (int i = 0; i < list.size(); i++) {
			MediaCategoryDTO category = list.get(i);
			// Keeps only categories with stories; counts 3, 0, 5 give two rows.
			if (category.getStoryCount() > 0) {
				mDataList.add(category);
			}
		}
		mAdapter.notifyDataSetChanged();
		// Delete then insert, so the cached rows for this user and category mirror the filtered
		// list.
		dbService.deleteCategory(categoryId, BBStoryApplication.getInst()
				.getUserId_2());
		dbService.insertCategorys(mDataList, BBStoryApplication.getInst()
				.getUserId_2(), categoryId);
	}

	@Override
	protected void onDestroy() {
		// Stops the banner timer so it no longer posts page switches to handler after the activity
		// is gone.
		if(turnTimerTask != null){
			turnTimerTask.cancelTimer();
		}
		super.onDestroy();
	}

	public static void startActivity(Context context, String categoryId,
			String categoryName, ComeFromEnum from) {
		Intent intent = new Intent(context, BeforeCategoryActivity.class);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("categoryName", categoryName);
		intent.putExtra("from_where", from.value());
		// FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task; from.value() is read
		// back in initData as "from_where".
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

}
