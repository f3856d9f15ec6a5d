/*
 * Shows a story store with two tabs, a category list topped by an image carousel and a paged list
 * of newest stories, only one of which is visible at a time. Each tab first fills its list from a
 * per-user local database and then goes to the network only while a SharedPreferences flag says no
 * network load has yet been saved. Network results are written back to the database and, for the
 * newest tab, re-read from it. Carousel entries get ads merged in through ADsArrangementManager,
 * and a timer task then posts switch messages to a handler that turns the pager.
 */
package com.jh.mvp.category.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.bean.AdsSubmitRequestDTO;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsSubmitResultCallBackManager;
import com.jh.advertisement.manager.IAdsSubmitCallBack;
import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectFragment;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.ad.adapter.TurnViewPagerAdapter;
import com.jh.mvp.ad.controller.ADManager;
import com.jh.mvp.ad.controller.ADSpUtil;
import com.jh.mvp.ad.controller.ADsArrangementManager;
import com.jh.mvp.ad.controller.ITurnADsLoad;
import com.jh.mvp.ad.controller.RecommendedDBService;
import com.jh.mvp.ad.controller.SwitchTurnADsTimerTask;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.ad.net.LoadADsTask;
import com.jh.mvp.ad.view.TurnViewPager;
import com.jh.mvp.category.activity.CategoryActivity;
import com.jh.mvp.category.activity.SearchActivity;
import com.jh.mvp.category.adapter.CategoryAdapter;
import com.jh.mvp.category.adapter.NewestStoresAdapter;
import com.jh.mvp.category.db.CategoryDBService;
import com.jh.mvp.category.db.NewestStorysDBService;
import com.jh.mvp.category.entity.CategoryDTONew;
import com.jh.mvp.category.entity.CategoryStoryDTO;
import com.jh.mvp.category.entity.MediaCategoryDTO;
import com.jh.mvp.category.net.GetCategoriesAPINew;
import com.jh.mvp.common.db.BBSDataSyncManager;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.net.GetStoryListAPI;
import com.jh.mvp.play.player.PlayController;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能：分类+最新Fragment
 * 
 */
public class StoryStoreFragment extends BaseCollectFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{

    private RefreshableListView mCategoryListView;
    private RefreshableListView mNewestListView;
    private TextView mEmptyView;
    private View mNoDataEmptyView;
    
    private CategoryAdapter mCategoryAdapter;
    private NewestStoresAdapter mNewestAdapter;
    private List<MediaCategoryDTO> mCategory;
    private List<CategoryStoryDTO> mStory;
    /**
     * Page size for the newest-stories request; a page shorter than this means the server has no
     * more stories.
     */
    private static final int DEFAULT_NEWSTORY_COUNT = 10;

    private static final int TAB_CATEGORY = 1;

    private static final int TAB_NEWEST = 2;

    private static final int TAB_TOP = 3;
    
    /**
     * Remembers the selected tab across onPause/onResume; onResume resets it from the activity
     * intent's from_where extra.
     */
    private int mCurrentTab = TAB_CATEGORY;
    /**
     * Both loading flags stay true while a request is in flight, so onResume can show the refresh
     * spinner again for a request that started before the pause.
     */
    private boolean mIsCategoryLoading = false;
    
    private boolean mIsNewestLoading = false;
    /**
     * Set after each newest-stories response that has data; when false, a pull-up only shows a "no
     * more" toast and sends no request.
     */
    protected boolean hasMoreNewest = true;
    
    private BroadcastReceiver mBroadcastReceiver;
    
    private SharedPreferences sp;
    private CategoryDBService dbCategory;
    private NewestStorysDBService dbStory;
    private RecommendedDBService dbRecommend;
    /**
     * This exact list object is handed to CategoryAdapter in onCreateView, so it is refilled with
     * clear/addAll and never reassigned.
     */
    private List<TurnCategoryStoryDTO> mTurns; //原始轮播图
    /**
     * getLocalTurnList refills and returns this same object, so assigning its result back to this
     * field keeps the reference unchanged.
     */
    private List<TurnCategoryStoryDTO> localTurnList; //原始轮播图
	private SwitchTurnADsTimerTask<MediaCategoryDTO> turnTimerTask; //轮播图task
	
	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * the fragment; the carousel timer posts to it to move the pager.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SwitchTurnADsTimerTask.MSG_SWITCH_TURN){
				// arg1 carries the page index to show.
				int index = msg.arg1;
				// The timer can still fire after the fragment loses its activity, so the switch is
				// skipped when there is no activity or context.
				if(mCategoryAdapter!=null && getActivity()!=null && getActivity().getApplicationContext()!=null){
					TurnViewPager viewpager = mCategoryAdapter.getPager();
					mCategoryAdapter.switchTurnPhoto(index,viewpager,getActivity().getApplicationContext());
				}
			}
		};
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The lists are built here, before onCreateView, because the adapters created there take
        // these same list objects.
        mCategory = new ArrayList<MediaCategoryDTO>();
        mStory = new ArrayList<CategoryStoryDTO>();
        mTurns = new ArrayList<TurnCategoryStoryDTO>();
        localTurnList = new ArrayList<TurnCategoryStoryDTO>();
    }
    
    private void loadLatestStorysFromLocal() {
    	//本地加载数据
		dbStory = new NewestStorysDBService(getActivity());
		// Keyed by the current user id, so each user sees only their own cached newest stories.
		List<CategoryStoryDTO> latestList = dbStory.queryNewestStorys(BBStoryApplication.getInst().getUserId_2());
		// A null result keeps whatever mStory already held; the adapter is still refreshed and the
		// network check still runs.
		if (latestList != null) {
			mStory.clear();
			mStory.addAll(latestList);
		}
    	mNewestAdapter.notifyDataSetChanged();
    	// May start a network load, which on success calls back into this method to show the newly
    	// stored rows.
    	loadNetDataNewestAfterLocal();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//是否动态配置了请求首页列表
		if (BBStoryApplication.getInst().isDynamicRequest()) {
			mCurrentTab = TAB_CATEGORY;
		}
        View view = inflater.inflate(R.layout.fragment_story_store, null);
        
        mEmptyView = (TextView) view.findViewById(R.id.empty);
        mNoDataEmptyView = view.findViewById(R.id.empty_data);
        
        mCategoryListView = (RefreshableListView) view.findViewById(R.id.list_category);
        // The category list only refreshes by pulling down; the newest list below also allows
        // pulling up to load the next page.
        mCategoryListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        mCategoryListView.setOnRefreshListener(this);
        
        ListView category = mCategoryListView.getRefreshableView();
        mCategoryAdapter = new CategoryAdapter(getActivity(), mCategory, true,mTurns);
        category.setAdapter(mCategoryAdapter);
        
        mNewestListView = (RefreshableListView) view.findViewById(R.id.list_newest);
        mNewestListView.setMode(PullToRefreshBase.Mode.BOTH);
        mNewestListView.setOnRefreshListener(this);
        mNewestListView.setShowIndicator(false);
        mNewestListView.setEmptyView(mEmptyView);
        
        ListView newest = mNewestListView.getRefreshableView();
        mNewestAdapter = new NewestStoresAdapter(getActivity(), mStory);
        newest.setAdapter(mNewestAdapter);
        newest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so they are subtracted to index mStory;
                // with one header, position 3 maps to mStory index 2.
                int myPosition = position - mNewestListView.getRefreshableView().getHeaderViewsCount();
                
                StoryExpandDTO story = mStory.get(myPosition);
                if (story != null) {
                    
                	// 设置播放列表
					PlayController.getInstance().setStoryPosition(
							"Newest_00000000-0000-0000-0000-000000000000",
							PlayController.DEF_PLAYLISTNAMES[4]);
                    // The playlist source is set before play so the player knows which list the
                    // story came from.
                    PlayController.getInstance().play(story);
                    
                    // 跳转
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                    	// Tags the main activity with the newest page as the origin before
                    	// switching to the player fragment.
                    	if(activity instanceof BBStoryMainActivity){
                    		BBStoryMainActivity mainActivity = (BBStoryMainActivity)activity;
                    		mainActivity.setFromWhere(BBStoryMainActivity.ComeFromEnum.NewStoryPage, true);
                    	}
                    	BBStoryMainActivity.switchContent(StoryStoreFragment.this,"tag0_story_player");
                    }
                }
            }
        });
        
        view.findViewById(R.id.store_category).setOnClickListener(this);
        view.findViewById(R.id.store_newest).setOnClickListener(this);
        view.findViewById(R.id.store_search).setOnClickListener(this);
        view.findViewById(R.id.story_store_search).setOnClickListener(this);
        // A missing from_where extra reads as 0; in that case a simulated click on the category
        // tab loads the category data.
        int fromWhere = getActivity().getIntent().getIntExtra("from_where", 0);
        if (fromWhere == 0) {
        	view.findViewById(R.id.store_category).performClick();
        }
        
        //首次加载，把服务器端已获取到的广告列表到缓存即内存 以记录下广告是否已经成功提交
		initADMap();
        
        return view;
    }
    
    @Override
    public void onPause() {
    	// onResume starts a new timer only when turnTimerTask is null, which this ensures.
    	cancelTimer();//停止轮播
    	super.onPause();
    }
    
    private void initADMap(){
		// Registers a callback that records each ad whose submit succeeds, so the ad is known as
		// already submitted for this user.
		AdsSubmitResultCallBackManager.getInstance().setCurrentActivity(new IAdsSubmitCallBack(){
			@Override
			public void loadAdsSuccess(String code) {}

			@Override
			public void loadAdsFailed(String msg) {}

			@Override
			public void loadAdsSuccessOO(AdsSubmitRequestDTO dto) {
				//广告提交成功，把相对应调用方和用户的广告id在map中设置为true
				if(dto!=null &&
						BBStoryMainActivity.advertiseMap!=null){
						String userId = BBStoryApplication.getInst().getUserId_2();
						// Keys combine ad id and user id; ad "A1" for user "U" is stored as
						// "A1_U".
						BBStoryMainActivity.advertiseMap.put(dto.getADId() + "_" + userId, true);
				}
			}
		});
    }

   
	private List<TurnCategoryStoryDTO> getLocalTurnList() {
		if(dbRecommend == null){
   		 dbRecommend = new RecommendedDBService(getActivity());
    	}
    	// The list is used without a null check, so the query is expected to return a list even
    	// when it is empty.
    	List<TurnCategoryStoryDTO> list = dbRecommend.queryRecommendedStorys(BBStoryApplication.getInst().getUserId_2());
    	localTurnList.clear();
    	localTurnList.addAll(list);
    	return localTurnList;
    }
    
    private void rearrangeTurn(List<TurnCategoryStoryDTO> list){
    	if(dbRecommend == null){
    		 dbRecommend = new RecommendedDBService(getActivity());
     	}
    	// Replaces the user's stored recommendations: old rows are deleted before the new list is
    	// inserted.
    	dbRecommend.delRecommendedStorys(BBStoryApplication.getInst().getUserId_2());
    	dbRecommend.insertRecommendedStorys(BBStoryApplication.getInst().getUserId_2(),list);
	}

	@Override
    public void onResume() {
    	
    	// Both adapters are refreshed so rows changed while the fragment was paused are redrawn.
    	if(mNewestAdapter!=null){
			mNewestAdapter.notifyDataSetChanged();
		}
    	if(mCategoryAdapter!=null){
    		mCategoryAdapter.notifyDataSetChanged();
    		if(turnTimerTask == null){
				startTimer();
			}
    	}
    	
    	// The from_where extra written by onClick decides which tab is restored, so the last
    	// chosen tab comes back after returning to this screen.
    	if (getActivity().getIntent() != null) {
    		int fromWhere = getActivity().getIntent().getIntExtra("from_where", 0);
    		BBStoryMainActivity.ComeFromEnum enumByVaule = BBStoryMainActivity.ComeFromEnum.getEnumByVaule(fromWhere);
			if (enumByVaule.equals(BBStoryMainActivity.ComeFromEnum.NewStoryPage)) {
				mCurrentTab = TAB_NEWEST;
				switchTab();
				loadLatestStorysFromLocal();
				// The local load can already start a request when the saved flag is unset; this
				// one covers an empty cache.
				if (mStory.size() <= 0) { // 此处判断本地没有数据时请求网络数据
					loadLatestStorys(false);
				}
			} else {
				mCurrentTab = TAB_CATEGORY;
				switchTab();
				loadCategoryFromLocal();
				if (mCategory.size() <= 0) { // 此处判断本地没有数据时请求网络数据
					loadCategory();
				}
			}
		}
    	
    	// Restores the spinner to match whether a request for the visible tab is still running.
    	switch (mCurrentTab) {
    	case TAB_CATEGORY:
    		if(mIsCategoryLoading){
    			mCategoryListView.setRefreshing();
    		} else {
                mCategoryListView.onRefreshComplete();
            }
    		break;
    		
    	case TAB_NEWEST:
    		if (mIsNewestLoading) {
                mNewestListView.setRefreshing();
            } else {
                mNewestListView.onRefreshComplete();
            }
            mNewestListView.setEmptyView(mEmptyView);
    		break;
    	}
    	
    	View view = getView();
    	if(mCurrentTab == TAB_NEWEST){
    		// The radio button is checked by hand because the tab may have been chosen from the
    		// intent rather than by a click.
    		RadioButton rb = (RadioButton) view.findViewById(R.id.store_newest);
        	rb.setChecked(true);
        	
    	}else if(mCurrentTab == TAB_CATEGORY){
    		RadioButton rb = (RadioButton) view.findViewById(R.id.store_category);
    		rb.setChecked(true);
    	}else if(mCurrentTab == TAB_TOP){
    	}
    	
        super.onResume();
    }
    
    @Override
    public void onDestroyView() {
        BBSDataSyncManager.getInst().unregistNotifyReceiver(mBroadcastReceiver);
		// Clears cached ad JSON, so the next category load fetches ads again.
		ADSpUtil.getInstance(getActivity()).clearADDatas();
		if(turnTimerTask!=null){
			turnTimerTask.cancelTimer();
		}
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.store_search) {
            Intent intent = new Intent(getActivity(), CategoryActivity.class);
            intent.putExtra("fromStore", true);
            // Starts CategoryActivity with fromStore set to true, using request code 0.
            startActivityForResult(intent, 0);
        	
        } else if (v.getId() == R.id.store_category) {
            mCurrentTab = TAB_CATEGORY;
            switchTab();
            loadCategoryFromLocal();
            if(mCategory.size() <= 0) {
            	loadCategory();
            } else {
            	mCategoryAdapter.notifyDataSetChanged();
            }
            // Records the chosen tab in the activity intent so onResume restores it.
            getActivity().getIntent().putExtra("from_where", BBStoryMainActivity.ComeFromEnum.StoryStoreFragment.value());
            
        } else if (v.getId() == R.id.store_newest) {
        	// The newest branch writes the intent extra first; onResume reads it to keep this tab.
        	getActivity().getIntent().putExtra("from_where", BBStoryMainActivity.ComeFromEnum.NewStoryPage.value());
            mCurrentTab = TAB_NEWEST;
            switchTab();
            loadLatestStorysFromLocal();
            if(mStory.size() <= 0) {
            	loadLatestStorys(false);
            } else {
            	mNewestAdapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.story_store_search) {
			SearchActivity.startActivity(getActivity(), null, null,
					BBStoryMainActivity.ComeFromEnum.StoryStoreFragment);

		}
    }

	private void loadCategoryFromLocal() {
		//本地加载数据
		dbCategory = new CategoryDBService(getActivity());
		// On a non-null result the list is replaced and the carousel path runs; a null result
		// leaves mCategory and the carousel untouched.
		List<MediaCategoryDTO> cateList = dbCategory.getCategorys(BBStoryApplication.getInst().getUserId_2(), null, false);
		if(cateList!=null){
			mCategory.clear();
			mCategory.addAll(cateList);
			localTurnList = getLocalTurnList();
			// Either starts a network category load or, once a network load has been saved, only
			// builds the carousel from the stored recommendations and ads.
			loadNetDataStoryAfterLocal(localTurnList);//此处 cateList数据不为null  加载本地推荐文章
		}
		
	}
 
	private void resetADMap(List<AdvertiseResponseDTO> adlist) {
		// Removes the submitted marks for freshly loaded ads, so each new ad counts as not yet
		// submitted for this user.
		if(adlist!=null && BBStoryMainActivity.advertiseMap!=null){
			String userId = BBStoryApplication.getInst().getUserId_2();
			for(AdvertiseResponseDTO advertiseResponseDTO : adlist){
				String adid = advertiseResponseDTO.getADId();
				String key = adid+"_"+userId;
				//如果map中有该广告，则删除
				if(BBStoryMainActivity.advertiseMap.containsKey(key)){
					BBStoryMainActivity.advertiseMap.remove(key);
				}
			}
		}
	}
	
	//获取广告数据
	private void getADs(final List<TurnCategoryStoryDTO> turnlist){
		//根据 userId  获取对应的广告json
		String json = ADSpUtil.getInstance(getActivity()).getADDataWithStoryId(BBStoryApplication.getInst().getUserId_2());
		// Cached ad JSON for this user means no ad request is needed; it is parsed and merged at
		// once.
		if(!TextUtils.isEmpty(json)){
			List<AdvertiseResponseDTO> adlist = GsonUtil.parseList(json, AdvertiseResponseDTO.class);
			notifyCategoryAdapter(adlist,turnlist);//调用方法加载广告	
		}else{
			//加载广告
			LoadADsTask task = new LoadADsTask();
			task.setTurnADsLoad(new ITurnADsLoad() {
				
				@Override
				public void LoadADsSuccess(final String json) {
					// The load callback posts its work with runOnUiThread, because it touches
					// adapters and the view pager; it does nothing once the fragment has no
					// activity.
					if(getActivity()!=null){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Saves the raw JSON per user, so later calls read it from the
								// cache instead of sending another request.
								ADSpUtil.getInstance(getActivity()).commitADData(BBStoryApplication.getInst().getUserId_2(), json);
								//设置map
								resetADMap(ADsArrangementManager.getInstance().getTurnADs());
								notifyCategoryAdapter(null,turnlist);//调用方法加载广告	
							}
						});
					}
				}
				
				@Override
				public void LoadADsFailed() {
					if(StoryStoreFragment.this!=null && getActivity()!=null){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// When ads fail to load, the carousel is still rebuilt from the
								// recommendations alone.
								notifyCategoryAdapter(null,turnlist);	
							}
						});
					}
				}
			});
			ADManager.getInstance(getActivity()).execLoadADsTask(task);
		}
		
		
	}
	
	private void loadNetDataStoryAfterLocal(List<TurnCategoryStoryDTO> turnList) {
		// False until rearrangerStoryList has saved a network result, so the first visit always
		// goes to the network.
		boolean loadNet = sp.getBoolean("load_net_catestory", false);
		if (!loadNet) {
			loadCategory();
		}else{
			getADs(turnList);
		}
	}
	
	private void loadNetDataNewestAfterLocal() {
		// Set true only after a full (not load-more) newest request returns data.
		boolean loadNet = sp.getBoolean("load_net_newest", false);
		if (!loadNet) {
			loadLatestStorys(false);
		} 
	}

    private void loadCategory() {
        // Without a network a toast is shown and both the spinner and the loading flag are reset,
        // so the list does not stay stuck refreshing.
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            if (mCategoryListView != null) {
                mCategoryListView.onRefreshComplete();
            }
            mIsCategoryLoading = false;
            return;
        }
        mCategoryListView.setRefreshing();
        mIsCategoryLoading = true;
        //在请求新数据之前 把旧数据给清空
        ADSpUtil.getInstance(getActivity()).clearADDataWithId(BBStoryApplication.getInst().getUserId_2());
        GetCategoriesAPINew api = new GetCategoriesAPINew(AppSystem.getInstance().getAppId());
        @SuppressWarnings("unused")
		BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
        	private List<TurnCategoryStoryDTO> turnlist;
            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                // Runs on every response, success or failure, so the spinner and loading flag are
                // always cleared.
                if (mCategoryListView != null) {
                    mCategoryListView.onRefreshComplete();
                }
                mIsCategoryLoading = false;
                if (response != null && response.getStatus()) {
                    GetCategoriesAPINew.GetCategoriesResponse resp = (GetCategoriesAPINew.GetCategoriesResponse) response;
                    CategoryDTONew dto = resp.getDto();
                    if (dto != null) {
                    	//网络请求到新的数据，保存或刷新
                    	List<MediaCategoryDTO> list = dto.getCategoryList();
                    	turnlist = dto.getRecommendedStoryList();
                        // Recommendations are stored before the category list is checked, so they
                        // are saved even when no categories come back.
                        rearrangeTurn(turnlist);
                        if (list != null && list.size() > 0) {
                        	if (mCategory != null
									&& mCategoryAdapter != null) {
								rearrangerStoryList(list);
								// The carousel is rebuilt only when categories came back;
								// otherwise the no-data view is shown instead.
								getADs(turnlist);//此处 cateList数据不为null  加载网络推荐文章
							}
                        } else {
                        	mCategoryListView.setEmptyView(mNoDataEmptyView);
                        }
                    }
                } else {
                    Context ctx = getActivity();
                    if (ctx != null && !TextUtils.isEmpty(displayErrMessage)) {
                        Toast.makeText(ctx, displayErrMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        BBStoryRestClient.execute(api);
    }
    
    private void notifyCategoryAdapter(List<AdvertiseResponseDTO> adlist,List<TurnCategoryStoryDTO> turnlist) {
		// A null adlist means the ads were just loaded over the network, so the list held by
		// ADsArrangementManager is used instead of parsed cache JSON.
		List<AdvertiseResponseDTO> list = adlist == null ? ADsArrangementManager.getInstance()
				.getTurnADs() : adlist;
		// ADsArrangementManager merges the ads with turnlist, and turnlist is then copied into
		// mTurns so the category adapter sees the result.
		ADsArrangementManager.getInstance().rearrangeADsList(list,turnlist);
		mTurns.clear();
		mTurns.addAll(turnlist);
		mCategoryAdapter.notifyDataSetChanged();
		//设置适配器
		TurnViewPager viewpager = mCategoryAdapter.getPager();
		// The pager exists only after the adapter has created it; when it does, it is reset to
		// page 0 before its adapter is notified.
		if(viewpager!=null){
			((TurnViewPagerAdapter)viewpager.getAdapter()).resetData(viewpager,0);
			((TurnViewPagerAdapter)viewpager.getAdapter()).notifyDataSetChanged();
		}
		//开启定时轮播任务
		startTimer();
	}
    
    private void startTimer(){
		// An existing task is cancelled before resumeTimer is called again, so repeated calls
		// reuse one task object.
		if(null == turnTimerTask){
			turnTimerTask = new SwitchTurnADsTimerTask<MediaCategoryDTO>(mCategoryAdapter);
		}else{
			turnTimerTask.cancelTimer();
		}
		turnTimerTask.setHandler(handler);
		turnTimerTask.resumeTimer();
	}
    
    private void cancelTimer(){
    	if(null != turnTimerTask){
    		turnTimerTask.cancelTimer();
    		// Nulled so that onResume can tell the timer is stopped and start it again.
    		turnTimerTask = null;
    	}
    }
    

    private void loadLatestStorys(final boolean isLoadMore) {
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            if (mNewestListView != null) {
                mNewestListView.onRefreshComplete();
            }
            mIsNewestLoading = false;
            return;
        }
        
        mIsNewestLoading = true;
        if (mNewestListView != null) {
            mNewestListView.setRefreshing();
        }
        GetStoryListAPI api = null;
        if (isLoadMore) {
        	String lastId = "";
            // Load-more sends the id of the last shown story as the paging cursor; an empty list
            // sends an empty id, just as a full reload does.
            if (mStory != null && mStory.size() > 0) {
            	lastId = mStory.get(mStory.size() - 1).getId();
            }
            api = new GetStoryListAPI(AppSystem.getInstance().getAppId(), 4, false, DEFAULT_NEWSTORY_COUNT, lastId, null, null);
        } else {
            api = new GetStoryListAPI(AppSystem.getInstance().getAppId(), 4, false, DEFAULT_NEWSTORY_COUNT, "", null, null);
        }
        @SuppressWarnings("unused")
		BBStoryHttpResponseHandler handler = new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
            
            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                if (mNewestListView != null) {
                    mNewestListView.onRefreshComplete();
                }
                mIsNewestLoading = false;
                if (response != null && response.getStatus()) {
                    GetStoryListAPI.GetStoryListResponse resp = (GetStoryListAPI.GetStoryListResponse) response;
                    List<StoryExpandDTO> list = resp.getStoryList();
                    if (list != null && list.size() > 0) {
                    	if (mStory != null
								&& mNewestAdapter != null) {
							// Only a full reload deletes the stored newest stories; load-more
							// appends to them.
							if (!isLoadMore) {
							    // 重新加载
							    dbStory.deleteNewestStorys(BBStoryApplication.getInst().getUserId_2());
							    // The flag is saved before loadLatestStorysFromLocal runs, so that
							    // re-read does not start another network request.
							    sp.edit().putBoolean("load_net_newest", true).commit();
							}
							// Relies on dbStory having been created by an earlier
							// loadLatestStorysFromLocal call.
							dbStory.insertNewestStorys(BBStoryApplication.getInst().getUserId_2(), list);
							// With page size 10, a response of 7 stories sets hasMoreNewest false,
							// and the next pull-up only shows a toast.
							if (list.size() < DEFAULT_NEWSTORY_COUNT) {
								hasMoreNewest = false;
							} else {
								hasMoreNewest = true;
							}
							// The list is shown by re-reading the database, so what appears always
							// matches what was stored.
							loadLatestStorysFromLocal();
						}
                    } else {
                    	mNewestListView.setEmptyView(mNoDataEmptyView);
                    }
                } else {
                    Context ctx = getActivity();
                    if (ctx != null && !TextUtils.isEmpty(displayErrMessage)) {
                        Toast.makeText(ctx, displayErrMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        BBStoryRestClient.execute(api);
    }
    
    private void switchTab() {
        switch (mCurrentTab) {
        case TAB_CATEGORY:
            // The hidden list gives up the shared empty view; the visible one takes it.
            mNewestListView.setVisibility(View.GONE);
            mCategoryListView.setVisibility(View.VISIBLE);
            mCategoryListView.setEmptyView(mEmptyView);
            break;
            
        case TAB_NEWEST:
            mCategoryListView.setVisibility(View.GONE);
            mNewestListView.setVisibility(View.VISIBLE);
            mNewestListView.setEmptyView(mEmptyView);
            break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The listener is shared by both lists, so the view that was pulled decides which tab
        // reloads.
        if (refreshView == mCategoryListView) {
            loadCategory();
        } else if (refreshView == mNewestListView) {
            loadLatestStorys(false);
        }
    }
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only the newest list can be pulled up; the category list is set to pull-down only.
        if (refreshView == mNewestListView) {
            if (hasMoreNewest) {
                loadLatestStorys(true);
            } else {
                mNewestListView.onRefreshComplete();
                Toast.makeText(getActivity(), R.string.toast_no_more, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    
    private void rearrangerStoryList(List<MediaCategoryDTO> list) {
    	mCategory.clear();
    	// Categories with no stories are hidden: out of 5 categories, 2 with a story count of 0
    	// leave 3 rows on screen.
    	for (int i = 0; i < list.size(); i++) {
    		MediaCategoryDTO c = list.get(i);
    		if (c.getStoryCount() > 0) {
    			mCategory.add(c);
    		}
    	}
    	if (mCategory.size() == 0) {
    		mCategoryListView.setEmptyView(mNoDataEmptyView);
    	}
    	mCategoryAdapter.notifyDataSetChanged();
    	
    	// The full list, including empty categories, is stored, and this relies on dbCategory
    	// having been created by loadCategoryFromLocal.
    	dbCategory.deleteCategorys(BBStoryApplication.getInst().getUserId_2());
        dbCategory.insertCategorys(list, BBStoryApplication.getInst().getUserId_2(), null);
        // After this, loads from the local cache skip the network category request and go straight
        // to building the carousel.
        sp.edit().putBoolean("load_net_catestory", true).commit();
    }
    

}
