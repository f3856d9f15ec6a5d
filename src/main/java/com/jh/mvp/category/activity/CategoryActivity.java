/*
 * Lists the stories of one category, page by page, under a rotating ad banner. On create it shows
 * the list cached in the local database for the user, category and sort code, then asks the server
 * through GetStoryListAPI and merges the reply in rearrangeList. Each reply is handed to the sync
 * manager and followed by getADs, which fills the banner from a per-category cache or a
 * LoadADsTask and restarts the banner timer. The chosen sort position is kept in shared
 * preferences. The parent category is saved there too when leaving for search or the player, so
 * onBackPressed can reopen it later.
 */
package com.jh.mvp.category.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.bean.AdsSubmitRequestDTO;
import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsSubmitResultCallBackManager;
import com.jh.advertisement.manager.IAdsSubmitCallBack;
import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.ad.adapter.BaseWithTurnAdAdapter;
import com.jh.mvp.ad.controller.ADManager;
import com.jh.mvp.ad.controller.ADSpUtil;
import com.jh.mvp.ad.controller.ADsArrangementManager;
import com.jh.mvp.ad.controller.ITurnADsLoad;
import com.jh.mvp.ad.controller.SwitchTurnADsTimerTask;
import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.ad.net.LoadADsTask;
import com.jh.mvp.ad.view.TurnViewPager;
import com.jh.mvp.category.db.CategoryStorysDBService;
import com.jh.mvp.category.entity.CategoryStoryDTO;
import com.jh.mvp.common.db.BBSDataSyncManager;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.PreferenceUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.db.DownloadDataObserver;
import com.jh.mvp.my.net.GetStoryListAPI;
import com.jh.mvp.play.player.PlayController;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A screen that shares two lists with its adapter: mStoryList and mTurns are handed over once, so
 * every later change must clear and refill those same instances, never replace them.
 */
public class CategoryActivity extends BaseCollectActivity implements  
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
    /**
     * Page size sent with every story request, for full reloads and load-more pages alike.
     */
    private static final int DEFAULT_COUNT = 20;

    /**
     * Ids passed to showDialog and switched on in onCreateDialog.
     */
    private static final int DIALOG_SORT = 0;
    private static final int DIALOG_PROGRESS = 1;

    /**
     * Width and height asked of UrlHelpers for each row's cover thumbnail.
     */
    private static final int ICON_SIZE = 160;

    /**
     * Preference key holding the position picked in the sort dialog; it is read in onCreate and
     * written when a sort item is clicked.
     */
    public static final String SORT_METHOD = "sortMethod";
    /**
     * Sort code sent to the server, indexed by the sort dialog's position, so position 0 sends 6
     * and position 3 sends 1. The same code, as a string, is part of the database cache key and is
     * also given to the play controller.
     */
    public static final int[] SORT_BYS = { 6, 8, 2, 1, 4, 5, 3 };

    /**
     * Ascending flag indexed like SORT_BYS; only index 5 is true, so only the sixth sort item
     * (code 5) asks for ascending order.
     */
    private static final boolean[] IS_ASC = { false, false, false, false, false,
            true, false, false, false };

    /**
     * Category shown by this screen, read from the intent. An empty id means no cache lookup and
     * no server request.
     */
    private String categoryId = null;
    private String categoryName = null;

    private SharedPreferences mSp;

    private RefreshableListView mListViewControl;
    private ListView mListView;
    private View mCategoryEmptyView; // 设置empty界面

    /**
     * Labels for the sort dialog rows, taken from R.array.sort_list; row i stands for SORT_BYS[i].
     */
    private String[] mListSort;

    private LinearLayout mStoreSearch;

    private LinearLayout mCategoryStory;
    private ImageView mSortView;

    /**
     * Position into SORT_BYS and IS_ASC. loadData(boolean) falls back to position 0 when this is
     * out of range.
     */
    private int mCurrentIndex;

    /**
     * The very list the adapter draws from; rearrangeList and loadDataFromLocal only clear and add
     * to it.
     */
    private List<CategoryStoryDTO> mStoryList;

    private StoryAdapter mAdapter;

    private DownloadDataObserver downLoadData; // 监听下载状态

    private LinearLayout topBack;

    /**
     * How the screen was opened. It decides whether parent extras are read in onCreate, whether
     * the parent is saved before leaving, and whether back navigation reopens an earlier screen.
     */
    private BBStoryMainActivity.ComeFromEnum fromWhere;
    private CategoryStorysDBService csDbservice;
    /**
     * Redraws the rows whenever the sync manager reports a change for CATEGORY_STORY_FRAGMENT_ID.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Banner ads for the top row. This is the same list instance the adapter holds, refilled in
     * notifyCategoryAdapter.
     */
    private List<TurnCategoryStoryDTO> mTurns;
    /**
     * Created on the first banner refresh and reused afterwards.
     */
    private SwitchTurnADsTimerTask turnTimerTask;

    /**
     * Filled only when opened from BeforeCategoryActivity. It is copied into preferences before
     * opening search or the player, so a later back press can return to that parent.
     */
    private String parentCategoryId = null;
    private String parentCategoryName = null;

    /**
     * Keys for the saved return path. onClick and StoryAdapter.onClick write them; onBackPressed
     * reads them and then resets them.
     */
    private final String CACHE_CATEGORY_LAST_FROMWHERE = "cache_category_last_fromwhere";
    private final String CACHE_CATEGORY_CATEGORYID = "cache_category_categoryId";
    private final String CACHE_CATEGORY_CATEGORYNAME = "cache_category_categoryName";
    
    private final boolean isSearchPage = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent extras must be read before anything else, because fromWhere decides whether
        // the parent extras are read. Both lists must exist before StoryAdapter is built, since
        // the adapter keeps these exact instances.
        super.onCreate(savedInstanceState);
        mSp = BBStoryApplication.getInst().getSharedPre();
        categoryId = getIntent().getStringExtra("categoryId");
        categoryName = getIntent().getStringExtra("categoryName");

        // A missing extra reads as 0, which getEnumByVaule maps to a ComeFromEnum value.
        fromWhere = BBStoryMainActivity.ComeFromEnum.getEnumByVaule(getIntent()
                .getIntExtra("from_where", 0));
        if (fromWhere.equals(BBStoryMainActivity.ComeFromEnum.BeforeCategoryActivity)) {
            parentCategoryId = getIntent().getStringExtra("parentCategoryId");
            parentCategoryName = getIntent().getStringExtra("parentCategoryName");
        }

        if (downLoadData == null) {
            downLoadData = DownloadDataObserver.getInst(CategoryActivity.this); // 添加监听器
        }
        csDbservice = new CategoryStorysDBService(this);
        // Restores the last sort choice, so the cache lookup and the first request use the same
        // sort code.
        mCurrentIndex = mSp.getInt(SORT_METHOD, 0);
        mStoryList = new ArrayList<CategoryStoryDTO>();
        mListSort = getResources().getStringArray(R.array.sort_list);
        setContentView(R.layout.activity_category);
        mStoreSearch = (LinearLayout) findViewById(R.id.store_search);
        mCategoryStory = (LinearLayout) findViewById(R.id.category_story);
        mSortView = (ImageView) findViewById(R.id.topnav_center_area_img);
        mSortView.setImageResource(R.drawable.sort);
        mSortView.setOnClickListener(this);

        topBack = (LinearLayout) findViewById(R.id.topnav_left_area);
        topBack.setOnClickListener(this);

        findViewById(R.id.topnav_right_area).setOnClickListener(this);
        findViewById(R.id.topnav_center_area).setOnClickListener(this);
        mSortView.setOnClickListener(this);
        mStoreSearch.setOnClickListener(this);

        mListViewControl = (RefreshableListView) findViewById(R.id.pull_refresh_list);
        mCategoryEmptyView = findViewById(R.id.empty);

        mCategoryStory.setVisibility(View.VISIBLE);
        mSortView.setVisibility(View.VISIBLE);
        // the sort picture stands with its word in the title bar
        ((View) mSortView.getParent()).setVisibility(View.VISIBLE);

        mListView = mListViewControl.getRefreshableView();
        mListView.setEmptyView(mCategoryEmptyView);
        // BOTH mode lets a pull-down run onPullDownToRefresh (a full reload) and a pull-up run
        // onPullUpToRefresh (the next page).
        mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
        mListViewControl.setOnRefreshListener(this);
        // 不显示下拉刷新的指示器
        mListViewControl.setShowIndicator(false);

        mTurns = new ArrayList<TurnCategoryStoryDTO>();
        mAdapter = new StoryAdapter(this, mTurns, mStoryList);

        mListView.setAdapter(mAdapter);

        if (!TextUtils.isEmpty(categoryName)) {
            TextView tv = (TextView) findViewById(R.id.topnav_center_area_txt);
            tv.setText(categoryName);
        }

        // Fills mStoryList from the database cache when it has rows, then either fetches only ads
        // or starts a server request. If no cached rows arrive, the branch below starts a full
        // reload as well.
        loadDataFromLocal();
        if (mStoryList.size() <= 0) {
            loadData(false);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mAdapter.notifyDataSetChanged();
            }
        };
        // Registered under the same id that syncStorys uses, so changes to the listed stories come
        // back here; onDestroy unregisters it.
        BBSDataSyncManager.getInst().registNotifyReceiver(mBroadcastReceiver, BBSDataSyncManager.CATEGORY_STORY_FRAGMENT_ID);

        
        initADMap();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initADMap(){
        // Whenever an ad submit succeeds, the ad is recorded in the shared advertiseMap under
        // "adId_userId" = true. The other two callbacks do nothing here. resetADMap removes those
        // keys again when fresh ads are downloaded.
        AdsSubmitResultCallBackManager.getInstance().setCurrentActivity(new IAdsSubmitCallBack() {
            
            @Override
            public void loadAdsSuccess(String storyId) {
            }
            
            @Override
            public void loadAdsFailed(String storyId) {
            } 
            
            @Override
            public void loadAdsSuccessOO(AdsSubmitRequestDTO adsSubmitRequestDTO) {
                if(adsSubmitRequestDTO != null && BBStoryMainActivity.advertiseMap != null){
                    String userId = BBStoryApplication.getInst().getUserId_2();
                    BBStoryMainActivity.advertiseMap.put(adsSubmitRequestDTO.getADId() + "_" + userId, true);
                }
            }
        });
    }
    
    /**
     * Created on the main thread with no looper argument, so its messages run there and may touch
     * the adapter's views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                break;
            case SwitchTurnADsTimerTask.MSG_SWITCH_TURN:
                // 切换轮播广告图片
                int index = msg.arg1;
                // msg.arg1 carries the banner page the timer wants shown; it is skipped when no
                // adapter exists yet.
                if (mAdapter != null && getApplicationContext() != null) {

                    TurnViewPager viewpager = mAdapter.getPager();
                    mAdapter.switchTurnPhoto(index, viewpager,
                            getApplicationContext());
                }
                break;
            }
        }
    };

    private void notifyTurnTimer() {
        // The first call binds a new timer task to the adapter. Later calls cancel the existing
        // task's timer before resuming it, so each ad refresh restarts the same task.
        if (turnTimerTask == null) {
            turnTimerTask = new SwitchTurnADsTimerTask(
                    mAdapter);
        } else {
            turnTimerTask.cancelTimer();
        }
        turnTimerTask.setHandler(handler);
        turnTimerTask.resumeTimer();
    }

    /**
     * Hands the listed stories to the sync manager, so a change another screen reports for one of
     * them (the player's like, for example) reaches the receiver registered in onCreate.
     */
    private void syncStorys() {
        // The ArrayList constructor copies the references, so later clears of mStoryList do not
        // change the list handed over.
        BBSDataSyncManager.getInst().sync(BBSDataSyncManager.CATEGORY_STORY_FRAGMENT_ID,
                new ArrayList<StoryExpandDTO>(mStoryList));
    }

    private void loadDataFromLocal() {
        // Opened from the store's button without a category, there is no cached list to show.
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        // Cache rows are keyed by user id, category id and sort code as a string; for example,
        // sort position 0 looks up "6".
        List<CategoryStoryDTO> categoryStorys = csDbservice
                .queryCategoryStorys(
                        BBStoryApplication.getInst().getUserId_2(),
                        categoryId, "" + SORT_BYS[mCurrentIndex]);
        // An empty or null result leaves the current list untouched.
        if (categoryStorys != null && categoryStorys.size() > 0) {
            mStoryList.clear();
            mStoryList.addAll(categoryStorys);
            syncStorys();
        }
        // refreshIds gets "categoryId_userId" added in rearrangeList after a full reload. For a
        // category and user already reloaded, only the ads are fetched; otherwise a full server
        // request starts.
        if(BBStoryMainActivity.refreshIds != null && BBStoryMainActivity.refreshIds.contains(categoryId + "_" + BBStoryApplication.getInst().getUserId_2())){
            getADs();
        }else{
            loadData(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onDestroy() {
        // Stops the sync notifications and the banner timer before the activity goes away.
        BBSDataSyncManager.getInst().unregistNotifyReceiver(mBroadcastReceiver);
        if (turnTimerTask != null) {
            turnTimerTask.cancelTimer();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadData(boolean isloadMore) {
        // Keeps a stale stored position from indexing past the arrays; for example, a stored 9
        // falls back to code 6, descending.
        if (mCurrentIndex >= 0 && mCurrentIndex < SORT_BYS.length) {
            loadData(isloadMore, SORT_BYS[mCurrentIndex], IS_ASC[mCurrentIndex]);
        } else {
            loadData(isloadMore, SORT_BYS[0], IS_ASC[0]);
        }
    }

    private void loadData(final boolean isLoadMore, final int sortBy,
            final boolean isAsc) {
        // When offline, the pull indicator is ended, so a pull-down or pull-up does not stay
        // spinning.
        if (!NetworkUtils.isNetworkAvaliable(CategoryActivity.this)) {
            Toast.makeText(CategoryActivity.this,
                    R.string.errcode_network_unavailable, Toast.LENGTH_SHORT)
                    .show();
            if (mListViewControl != null) {
                mListViewControl.onRefreshComplete();
            }
            return;
        }
        // Without a category id no request is made: the pull indicator is ended and the empty
        // view says there is nothing to show.
        if (TextUtils.isEmpty(categoryId)) {
            mListViewControl.onRefreshComplete();
            ((TextView) mCategoryEmptyView).setText(R.string.search_result_empty);
            return;
        }
        // Only full reloads switch the list to its refreshing state here; load-more requests
        // arrive from a pull-up.
        if (!isLoadMore && mListViewControl != null) {
            mListViewControl.setRefreshing();
        }
        // Paging cursor: empty for a full reload, otherwise the id of the last listed story. For
        // example, with 20 stories listed, the 20th story's id is sent.
        String lastId = "";
        if (isLoadMore && mStoryList.size() > 0) {
            lastId = mStoryList.get(mStoryList.size() - 1).getId();
        }
        List<String> strs = new ArrayList<String>();
        strs.add(categoryId);
        // Drops the cached ad JSON for this category, so the getADs call after the reply finds
        // nothing cached and downloads ads again.
        ADSpUtil.getInstance(this).clearADDataWithId(categoryId);
        GetStoryListAPI api = new GetStoryListAPI(AppSystem.getInstance()
                .getAppId(), sortBy, isAsc, DEFAULT_COUNT, lastId, strs, null);

        // The reply is ignored once the activity is finishing. Otherwise the list is merged first
        // and the ads are fetched after it, so the banner row is laid out against the updated
        // stories.
        new BBStoryHttpResponseHandler(
                api, new BasicResponse.APIFinishCallback() {
                    @Override
                    public void onRemoteApiFinish(BasicResponse response,
                            String displayErrMessage) {
                        if(!isFinishing()){
                            rearrangeList(isLoadMore, sortBy, isAsc, response, displayErrMessage);
                            getADs();
                        }
                    }
                });
        BBStoryRestClient.execute(api);
    }

    // 重置广告位中是否点赞的标识
    private void resetADMap(List<AdvertiseResponseDTO> adlist) {
        // A null list, or no shared map, changes nothing.
        if (adlist != null && BBStoryMainActivity.advertiseMap != null) {
            String userId = BBStoryApplication.getInst().getUserId_2();
            for (AdvertiseResponseDTO advertiseResponseDTO : adlist) {
                String adid = advertiseResponseDTO.getADId();
                String key = adid + "_" + userId;
                // Each key is "adId_userId", matching the keys written in initADMap, so fresh ads
                // start without a stored flag for this user.
                if (BBStoryMainActivity.advertiseMap.containsKey(key)) {
                    BBStoryMainActivity.advertiseMap.remove(key);
                }
            }
        }
    }
    
    // 获取广告，缓存按categoryId保存
    private void getADs() {
        // A new list for each call, filled by rearrangeADsList and then copied into mTurns.
        final List<TurnCategoryStoryDTO> turnlist = new ArrayList<TurnCategoryStoryDTO>();
        // 优先使用缓存的广告数据
        String json = ADSpUtil.getInstance(this).getADDataWithStoryId(categoryId);
        // Ad JSON cached for this category is used without a network call. loadData clears it
        // before each story request.
        if (!TextUtils.isEmpty(json)) {
            List<AdvertiseResponseDTO> adlist = GsonUtil.parseList(json, AdvertiseResponseDTO.class);
            notifyCategoryAdapter(adlist, turnlist);
        } else {
            LoadADsTask task = new LoadADsTask();
            task.setTurnADsLoad(new ITurnADsLoad() {
                @Override
                public void LoadADsSuccess(final String resJson) {
                    // Both callbacks go through runOnUiThread, so mTurns and the adapter are
                    // changed on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Saves the raw reply under categoryId for the next getADs. Passing
                            // null below makes notifyCategoryAdapter take the manager's current
                            // turn ads.
                            ADSpUtil.getInstance(CategoryActivity.this)
                                    .commitADData(categoryId, resJson);
                            resetADMap(ADsArrangementManager.getInstance().getTurnADs());
                            notifyCategoryAdapter(null, turnlist);
                        }
                    });
                }

                @Override
                public void LoadADsFailed() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the banner is still rebuilt from the manager's current
                            // turn ads, and the timer is restarted.
                            notifyCategoryAdapter(null, turnlist);
                        }
                    });
                }
            });
            ADManager.getInstance(this).execLoadADsTask(task);
        }
    }
    
    private void notifyCategoryAdapter(List<AdvertiseResponseDTO> adlist, List<TurnCategoryStoryDTO> turnlist) {
        // A null adlist means the manager's own turn-ad list is used instead of parsed cache data.
        List<AdvertiseResponseDTO> list = adlist == null ? ADsArrangementManager.getInstance()
                                                                    .getTurnADs() : adlist;
        ADsArrangementManager.getInstance().rearrangeADsList(list, turnlist);
        // Clears and refills mTurns rather than replacing it, because the adapter holds this
        // instance.
        mTurns.clear();
        mTurns.addAll(turnlist);

        mAdapter.notifyDataSetChanged();
        // Restarts the banner switching now that the banner may have a different number of pages.
        notifyTurnTimer();
    }
    

    @Override
    public void onClick(View v) {
        getIntent();
        if (v.getId() == R.id.topnav_left_area) {
            onBackPressed();
        } else if (v.getId() == R.id.topnav_center_area
                || v.getId() == R.id.topnav_center_area_img) {
            // Both the title text area and the sort icon open the same cached sort dialog.
            showDialog(DIALOG_SORT);
        } else if (v.getId() == R.id.store_search) {
            SearchActivity.startActivity(this, categoryId, categoryName, BBStoryMainActivity.ComeFromEnum.CategoryActivity);
            // The parent category is saved only for a BeforeCategoryActivity origin, so a back
            // press from the new screen can reopen that parent.
            if (fromWhere.equals(BBStoryMainActivity.ComeFromEnum.BeforeCategoryActivity)) {
                PreferenceUtils.putInt(mSp, CACHE_CATEGORY_LAST_FROMWHERE, fromWhere.value());
                PreferenceUtils.putString(mSp, CACHE_CATEGORY_CATEGORYID, parentCategoryId);
                PreferenceUtils.putString(mSp, CACHE_CATEGORY_CATEGORYNAME, parentCategoryName);
            }
        } else if (v.getId() == R.id.topnav_right_area) { 
            // Opening the player needs a story already playing; otherwise only a toast is shown.
            if (PlayController.getInstance().getCurrentPlayStory() == null) {
                Toast.makeText(this, R.string.player_no_story, Toast.LENGTH_SHORT).show();
            } else {
                BBStoryMainActivity.startActivity(this, "tag0_story_player",
                        BBStoryMainActivity.ComeFromEnum.CategoryActivity, categoryId, categoryName, true);
              if (fromWhere.equals(BBStoryMainActivity.ComeFromEnum.BeforeCategoryActivity)) {
                    PreferenceUtils.putInt(mSp, CACHE_CATEGORY_LAST_FROMWHERE, fromWhere.value());
                    PreferenceUtils.putString(mSp, CACHE_CATEGORY_CATEGORYID, parentCategoryId);
                    PreferenceUtils.putString(mSp, CACHE_CATEGORY_CATEGORYNAME, parentCategoryName);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a screen opened with the Back origin reopens an earlier screen; any other origin
        // just finishes.
        if (fromWhere.equals(BBStoryMainActivity.ComeFromEnum.Back)) {
            int lastFromwhere = PreferenceUtils.getInt(mSp, CACHE_CATEGORY_LAST_FROMWHERE);
            // A saved BeforeCategoryActivity origin reopens that parent with the stored id and
            // name. The keys are then reset to 0 and null, so the saved path is used only once.
            if (lastFromwhere == BBStoryMainActivity.ComeFromEnum.BeforeCategoryActivity.value()) {
                String pcId = PreferenceUtils.getString(mSp, CACHE_CATEGORY_CATEGORYID);
                String pcName = PreferenceUtils.getString(mSp, CACHE_CATEGORY_CATEGORYNAME);
                BeforeCategoryActivity.startActivity(this, pcId, pcName, BBStoryMainActivity.ComeFromEnum.Back);
                PreferenceUtils.putInt(mSp, CACHE_CATEGORY_LAST_FROMWHERE, 0);
                PreferenceUtils.putString(mSp, CACHE_CATEGORY_CATEGORYID, null);
                PreferenceUtils.putString(mSp, CACHE_CATEGORY_CATEGORYNAME, null);
            } else if (lastFromwhere == BBStoryMainActivity.ComeFromEnum.StoryPlayerFragment.value()){
                BBStoryMainActivity.startActivity(this, "tag0_story_player", BBStoryMainActivity.ComeFromEnum.Back);
            } else {
                BBStoryMainActivity.startActivity(this, "tag0_story_store", BBStoryMainActivity.ComeFromEnum.Back);
            }
        }

        finish();
        super.onBackPressed();
    }

    /** Robolectric's showDialog asks this one-argument form only; the dialogs are made below. */
    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id) {
        // Delegates to the two-argument form with no arguments, so both entry points build the
        // same dialogs.
        return onCreateDialog(id, null);
    }

    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_SORT:
            // Activity.showDialog keeps a dialog after it is first built, so this branch runs once
            // per activity. The row checked here is the sort position at that moment.
            dialog = new Dialog(this, R.style.dialog_style);
            dialog.setContentView(R.layout.sort_layout);
            ListView listView = (ListView) dialog.findViewById(R.id.dialog_list);
            listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_sort,
                    mListSort));
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(mCurrentIndex, true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // A pick is committed to preferences right away, then triggers a full reload
                    // with the new sort code. The reply then replaces the database cache for that
                    // code.
                    mCurrentIndex = position;
                    SharedPreferences.Editor edit = mSp.edit();
                    edit.putInt(SORT_METHOD, mCurrentIndex);
                    edit.commit();
                    loadData(false);
                    dismissDialog(DIALOG_SORT);
                }
            });
            break;
        case DIALOG_PROGRESS:
            // Built here, but nothing in this class opens DIALOG_PROGRESS.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading));
            dialog = progressDialog;
            break;
        default:
            break;
        }
        return dialog;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    private CategoryStoryDTO convertStoryDto(final StoryExpandDTO dto) {
        // Copies the server story field by field into the list's row type. It then prepares the
        // row texts, so getStoryView only sets strings.
        CategoryStoryDTO cDto = new CategoryStoryDTO();
        cDto.setCategoryId(dto.getCategoryId());
        cDto.setCategoryName(dto.getCategoryName());
        cDto.setCategoryPath(dto.getCategoryPath());
        cDto.setCollectCount(dto.getCollectCount());
        cDto.setCommentCount(dto.getCommentCount());
        cDto.setCoverUrl(dto.getCoverUrl());

        cDto.setCreatorId(dto.getCreatorId());
        cDto.setCreatorNickName(dto.getCreatorNickName());
        cDto.setDownloadCount(dto.getDownloadCount());

        cDto.setGiftCount(dto.getGiftCount());
        cDto.setGold(dto.getGold());
        cDto.setHasCollected(dto.isHasCollected());
        cDto.setHasPraised(dto.isHasPraised());
        cDto.setHtml(dto.getHtml());
        cDto.setId(dto.getId());
        cDto.setIsRecommended(dto.isIsRecommended());
        cDto.setMediaFileName(dto.getMediaFileName());
        cDto.setMediaType(dto.getMediaType());
        cDto.setMediaUrl(dto.getMediaUrl());
        cDto.setName(dto.getName());
        cDto.setStoryNamePy(dto.getStoryNamePy());
        cDto.setPictureUrlList(dto.getPictureUrlList());
        cDto.setPlayCount(dto.getPlayCount());
        cDto.setPlayingCount(dto.getPlayingCount());
        cDto.setPlayCount(dto.getPlayCount());
        cDto.setPublishTime(dto.getPublishTime());
        cDto.setPraiseCount(dto.getPraiseCount());
        cDto.setSeconds(dto.getSeconds());
        cDto.setSeriesId(dto.getSeriesId());
        cDto.setSeriesName(dto.getSeriesName());
        cDto.setShareCount(dto.getShareCount());
        cDto.setStatus(dto.getStatus());
        cDto.setText(dto.getText());
        StringBuffer buffer = new StringBuffer();
        // The like, collect and download labels share one form: a fixed word, then the formatted
        // count in parentheses.
        buffer.append("赞(");
        buffer.append(Helpers.getFormatedNumber(dto.getPraiseCount()));
        buffer.append(")");
        cDto.setLikeStr(buffer.toString());

        StringBuffer buffer4 = new StringBuffer();
        buffer4.append("收藏(");
        buffer4.append(Helpers.getFormatedNumber(dto.getCollectCount()));
        buffer4.append(")");
        cDto.setCollectStr(buffer4.toString());

        StringBuffer buffer8 = new StringBuffer();
        buffer8.append("下载(");
        buffer8.append(Helpers.getFormatedNumber(dto.getDownloadCount()));
        buffer8.append(")");
        cDto.setDowloadStr(buffer8.toString());

        StringBuffer buffer12 = new StringBuffer();
        // Listening text is the formatted playing count, a slash, then the formatted play count.
        buffer12.append(Helpers.getFormatedNumber(dto.getPlayingCount()));
        buffer12.append("/");
        buffer12.append(Helpers.getFormatedNumber(dto.getPlayCount()));
        cDto.setListenStr(buffer12.toString());
        return cDto;
    }

    private void rearrangeList(boolean isLoadMore, int sortBy, boolean isAsc,
            BasicResponse response, String displayErrMessage) {
        // The pull indicator is ended before any early return, so a failed or empty reply also
        // stops it.
        if (mListViewControl != null) {
            mListViewControl.onRefreshComplete();
        }
        // A null response means the request failed; its message is shown and the current list is
        // kept.
        if (response == null) {
            Toast.makeText(CategoryActivity.this, displayErrMessage,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        GetStoryListAPI.GetStoryListResponse resp = (GetStoryListAPI.GetStoryListResponse) response;
        List<StoryExpandDTO> list = resp.getStoryList();

        // A full reload empties the list and marks "categoryId_userId" as reloaded, so later cache
        // loads for the same category and user fetch only ads.
        if (isLoadMore == false) {
            mStoryList.clear();
            if (BBStoryMainActivity.refreshIds != null) {
                BBStoryMainActivity.refreshIds.add(categoryId + "_"
                        + BBStoryApplication.getInst().getUserId_2());
            }
        }

        // On an empty page, a load-more shows "no more"; a full reload leaves an empty list, and
        // notifying the adapter brings up the empty view.
        if (list == null || list.size() == 0) {
            if (isLoadMore) {
                showToast(R.string.toast_no_more);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        // Maps story id to its row for everything already listed, so duplicates across pages can
        // be found by id.
        HashMap<String, CategoryStoryDTO> hashMap = new HashMap<String, CategoryStoryDTO>();
        for (CategoryStoryDTO iterable_element : mStoryList) {
            if (!hashMap.containsKey(iterable_element)) {
                hashMap.put(iterable_element.getId(), iterable_element);
            }
        }
        for (int i = 0; i < list.size(); i++) {
            StoryExpandDTO dto = list.get(i);
            CategoryStoryDTO cDto = this.convertStoryDto(dto);

            // A full reload appends in server order. A load-more removes an already listed copy
            // and appends the new one. For example, listed [a, b] plus page [b, c] gives [a, b',
            // c].
            if (isLoadMore == false) {
                mStoryList.add(cDto);
            } else {
                if (hashMap.containsKey(dto.getId())) {
                    mStoryList.remove(hashMap.get(dto.getId()));
                }
                hashMap.put(dto.getId(), cDto);
                mStoryList.add(cDto);
            }
        }
        // The updated list is handed to the sync manager before the rows are redrawn.
        syncStorys();

        mAdapter.notifyDataSetChanged();
        // Only full reloads rewrite the database cache, with the raw first page under this sort
        // code; load-more pages are never cached.
        if (isLoadMore == false) {
            csDbservice.deleteCategoryStorys(
                    BBStoryApplication.getInst().getUserId_2(), categoryId, "" + sortBy);
            csDbservice.insertCategoryStorys(
                    BBStoryApplication.getInst().getUserId_2(), categoryId, "" + sortBy, list);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance in the task before
     * this screen is shown.
     */
    public static void startActivity(Context context, String cId,
            String cName, BBStoryMainActivity.ComeFromEnum from_where) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("categoryId", cId);
        intent.putExtra("categoryName", cName);
        intent.putExtra("from_where", from_where.value());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    /**
     * Also carries the parent category. onCreate reads these extras only when from_where is
     * BeforeCategoryActivity.
     */
    public static void startActivity(Context context, String cId,
            String cName, String parentId, String parentName, BBStoryMainActivity.ComeFromEnum from_where) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("categoryId", cId);
        intent.putExtra("categoryName", cName);
        intent.putExtra("parentCategoryId", parentId);
        intent.putExtra("parentCategoryName", parentName);
        intent.putExtra("from_where", from_where.value());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    /**
     * Holds one inflated row's child views, so each lookup by id happens once per row.
     */
    private static class ViewHolder {
        private View startPlayView;
        private ImageView pictureView;
        private ImageView audioIconView;
        private TextView titleView;
        private TextView authorView;
        private TextView ageRegionView;
        private TextView likedView;
        private TextView favoriteView;
        private TextView downloadView;
        private TextView listeningView;

        public static ViewHolder findAndCacheViews(View view) {
            ViewHolder holder = new ViewHolder();
            holder.startPlayView = view.findViewById(R.id.start_play);
            holder.pictureView = (ImageView) view.findViewById(R.id.picture);
            holder.audioIconView = (ImageView) view
                    .findViewById(R.id.audio_icon);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.authorView = (TextView) view.findViewById(R.id.author);
            holder.ageRegionView = (TextView) view.findViewById(R.id.age_region);
            holder.likedView = (TextView) view.findViewById(R.id.liked);
            holder.favoriteView = (TextView) view.findViewById(R.id.favorite);
            holder.downloadView = (TextView) view.findViewById(R.id.download);
            holder.listeningView = (TextView) view.findViewById(R.id.listening);
            return holder;
        }
    }

    /**
     * Builds the story rows below the banner row that BaseWithTurnAdAdapter supplies. It reacts to
     * taps on the row and its buttons, and redraws after a like, favorite or download finishes.
     */
    class StoryAdapter extends BaseWithTurnAdAdapter<CategoryStoryDTO>
            implements View.OnClickListener, StoryOperateUtils.StoryActionCallback {

        private View currentView;
        /**
         * Same instances as the activity's lists, kept so showTurnADs and the row code can read
         * them.
         */
        private List<CategoryStoryDTO> mStoryList;
        private List<TurnCategoryStoryDTO> mTurns;

        public StoryAdapter(Context context,
                List<TurnCategoryStoryDTO> turnAds,List<CategoryStoryDTO> storyList) {
            super(turnAds,storyList,context);
            mStoryList=storyList;
            mTurns=turnAds;
        }

        @Override
        protected boolean showTurnADs() {
        	// The banner row exists only when both stories and ads are non-empty; with no stories,
        	// no banner is shown.
        	return mStoryList != null && mStoryList.size() > 0
        			&& mTurns != null && mTurns.size() >  0 ;
        }
        

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public <T> void doTask(List<T> list, int position) {
        	super.doTask(list, position);
        }


        @Override
        protected View getStoryView(int position, View convertView) {
            // A recycled view is reused only when it carries a ViewHolder tag; any other view is
            // replaced by a fresh inflation.
            currentView = convertView;
            ViewHolder holder;
            if (currentView == null) {
                currentView = LayoutInflater.from(
                        CategoryActivity.this).inflate(
                        R.layout.listitem_category_activity, null);
                holder = ViewHolder.findAndCacheViews(currentView);
                currentView.setTag(holder);
            } else {
                holder = (ViewHolder) currentView.getTag();
            }

            if (holder == null) {
                currentView = LayoutInflater.from(
                        CategoryActivity.this).inflate(
                        R.layout.listitem_category_activity, null);
                holder = ViewHolder.findAndCacheViews(currentView);
                currentView.setTag(holder);
            }
            
            // With the banner shown, row 0 is the banner, so list position 1 maps to story index
            // 0.
            int currentPosition = position;
            if (showTurnADs()) {
            	currentPosition--;
            } 

            CategoryStoryDTO story = mStoryList.get(currentPosition);
            holder.titleView.setText(story.getName());
            if (TextUtils.isEmpty(story.getCreatorNickName())) {
                holder.authorView.setVisibility(View.INVISIBLE);
            } else {
                holder.authorView.setVisibility(View.VISIBLE);
                holder.authorView.setText(story.getCreatorNickName());
            }

            if (story.isHasPraised()) {
                holder.likedView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_liked_disable, 0, 0, 0);
            } else {
                holder.likedView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_like, 0, 0, 0);
            }
            holder.likedView.setText(story.getLikeStr());
            if (story.isHasCollected()) {
                holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_favorite_disable, 0, 0, 0);
            } else {
                holder.favoriteView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_favorite_enable, 0, 0, 0);
            }

            // Every clickable child is tagged with the story index, not the list position, and
            // StoryAdapter.onClick reads it back.
            holder.downloadView.setTag(R.id.tag_position,
                    currentPosition);
            holder.downloadView.setOnClickListener(this);

            holder.favoriteView.setText(story.getCollectStr());
            
            // 有MEDIA_URL才是音频或者视频
            if (story != null && !TextUtils.isEmpty(story.getMediaUrl())) {

                // 正在下载时按钮不可用
                boolean isDownLoading = downLoadData.isDownLoad(story
                        .getId());
                // Download state is refreshed only for stories with a media URL. While a download
                // runs, the button shows the disabled icon and cannot be clicked.
                if (isDownLoading) {
                    holder.downloadView
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.icon_download_disable,
                                    0, 0, 0);
                    holder.downloadView.setClickable(false);
                } else {
                    holder.downloadView
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.icon_download_enable, 0,
                                    0, 0);
                    holder.downloadView.setClickable(true);
                }
            }
            holder.downloadView.setText(story.getDowloadStr());

            holder.listeningView.setText(story.getListenStr());

            holder.pictureView.setTag(R.id.tag_position, currentPosition);
            holder.pictureView.setOnClickListener(this);

            String url = story.getCoverUrl();
            // Asks for an ICON_SIZE by ICON_SIZE thumbnail of the cover.
            PhotoManager
                    .getInstance()
                    .loadPhoto(
                            holder.pictureView,
                            UrlHelpers.getThumbImageUrl(url, ICON_SIZE,
                                    ICON_SIZE,
                                    UrlHelpers.FileServicerType.mvp));
            holder.startPlayView.setTag(R.id.tag_position,
                    currentPosition);
            holder.titleView.setTag(R.id.tag_position, currentPosition);
            holder.likedView.setTag(R.id.tag_position, currentPosition);
            holder.favoriteView.setTag(R.id.tag_position,
                    currentPosition);
            holder.likedView.setOnClickListener(this);
            holder.favoriteView.setOnClickListener(this);
            holder.startPlayView.setOnClickListener(this);
            if (story.getMediaUrl() == null
                    || story.getMediaUrl().equals(
                            "00000000-0000-0000-0000-000000000000")) {
                holder.audioIconView.setVisibility(View.GONE);
            } else {
                holder.audioIconView.setVisibility(View.VISIBLE);
            }
            // The row itself is tagged and listened to like its children, but onClick acts only on
            // the child ids it checks.
            currentView.setTag(R.id.tag_position, currentPosition);
            currentView.setOnClickListener(this);
            return currentView;
        }
        

        @Override
        public void onClick(View view) {

            // The tag already holds the banner-adjusted story index, so it indexes mStoryList
            // directly.
            int position = (Integer) view.getTag(R.id.tag_position);
            StoryExpandDTO story = mStoryList.get(position);
            if (view.getId() == R.id.start_play) {
                BBStoryApplication
                        .getInst()
                        .getPlayController()
                        .play(story);
                // Gives the controller the category, name and current sort code along with the
                // started story.
                BBStoryApplication
                        .getInst()
                        .getPlayController()
                        .setStoryPosition(
                                categoryId,
                                categoryName,
                                SORT_BYS[mCurrentIndex]);
                BBStoryMainActivity
                        .startActivity(
                                CategoryActivity.this,
                                "tag0_story_player",
                                BBStoryMainActivity.ComeFromEnum.CategoryActivity,
                                categoryId, categoryName, true);
               // Saves the parent category, as the top-bar buttons do, so a later back press can
               // reopen it.
               if (fromWhere.equals(BBStoryMainActivity.ComeFromEnum.BeforeCategoryActivity)) {
                    PreferenceUtils.putInt(mSp, CACHE_CATEGORY_LAST_FROMWHERE, fromWhere.value());
                    PreferenceUtils.putString(mSp, CACHE_CATEGORY_CATEGORYID, parentCategoryId);
                    PreferenceUtils.putString(mSp, CACHE_CATEGORY_CATEGORYNAME, parentCategoryName);
                }
            } else if (view.getId() == R.id.liked) {
             // 判断网络是否连通
                if (!NetworkUtils.isNetworkAvaliable(CategoryActivity.this)) {
                    Toast.makeText(CategoryActivity.this,
                            getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result comes back through actionFinish, which redraws the row on success.
                StoryOperateUtils.likedStory(
                        CategoryActivity.this, story,
                        this);
            } else if (view.getId() == R.id.favorite) {
             // 判断网络是否连通
                if (!NetworkUtils.isNetworkAvaliable(CategoryActivity.this)) {
                    Toast.makeText(CategoryActivity.this,
                            getString(R.string.errcode_network_unavailable), Toast.LENGTH_SHORT).show();
                    return;
                }
                StoryOperateUtils.favoriteStory(
                        CategoryActivity.this, story,
                        this);
            } else if (view.getId() == R.id.download) {
                // The download starts only when the callback reports the same "download_story"
                // transfer and success.
                NetValidDialog.netValid(CategoryActivity.this, "download_story",
                        new NetValidDialog.NetValid() {

                            @Override
                            public void netValid(String transfer, boolean successed) {
                                if ("download_story".equals(transfer) && successed) {
                                    StoryOperateUtils.downloadStory(
                                            CategoryActivity.this, story,
                                            StoryAdapter.this);
                                }
                            }
                        });
            } else if (view.getId() == R.id.picture) {
                BigPhotoActivity.startBigPhotoActivity(CategoryActivity.this, story.getCoverUrl());
            }
        }

        @Override
        public void actionFinish(boolean successed) {
            // A failed action leaves the rows as they are.
            if (successed) {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

}
