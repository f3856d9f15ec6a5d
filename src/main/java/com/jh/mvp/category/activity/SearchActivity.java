/*
 * Runs the story search screen, which shows either a hot-keyword list or a pull-to-refresh result
 * list; updatePage switches between the two. A typed keyword or a tapped hot key goes to
 * startSearchByHotKey. That method sends a QueryStoriesAPI request, and its callback turns each
 * story into a SearchResultStoryDTO with highlighted name spans. The callback also saves the
 * keyword in SharedPreferences and the results through SearchDBService. On entry with the Back
 * come-from value, initData restores that saved keyword and result list; any other entry clears
 * them and loads hot keywords. mSearching blocks overlapping requests, mCurrentKey drops replies
 * for an outdated keyword, and CACHE_LAST_FROMWHERE tells onBackPressed where to return.
 */
package com.jh.mvp.category.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.search.view.SearchEditTextView;
import com.jh.common.search.view.SearchFragmentView;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.category.adapter.HotKeyAdapter;
import com.jh.mvp.category.adapter.SearchResultAdapter;
import com.jh.mvp.category.db.SearchDBService;
import com.jh.mvp.category.entity.QueryConditionDTO;
import com.jh.mvp.category.entity.SearchResultStoryDTO;
import com.jh.mvp.category.net.GetHotKeywordsAPI;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.Helpers;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.PreferenceUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.main.activity.BBStoryMainActivity.ComeFromEnum;
import com.jh.mvp.my.net.QueryStoriesAPI;
import com.jh.mvp.play.player.PlayController;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseCollectActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private static final int DEFAULT_COUNT = 20;
	private static final int RESULT_COUNT = 20;
	public static final String SORT_METHOD = "sortMethod";
	/**
	 * Sort codes indexed by mCurrentIndex; that field is not assigned in this class, so it stays 0
	 * and playback always passes 6.
	 */
	public static final int[] SORT_BYS = { 6,8,2,1,4,5,3};
	/**
	 * Hot-keyword page index, kept in 0..4 and used as offset pageCount*DEFAULT_COUNT; set to -1
	 * after a short page so the next increment restarts at 0.
	 */
	private int pageCount;
	private int mCurrentIndex;
	private ListView mHotKeyListView;

	private Button mRefreshButton;
	private HotKeyAdapter mHotKeyAdapter;
	private View mEmptyView;

	private SearchResultAdapter mResultAdapter;

	private List<String> mSearchKeys;
	private List<SearchResultStoryDTO> mResultStory;

	private TextView errorTextView;
	private ImageView errorImageView;

	SearchFragmentView mSearchView;
	private RefreshableListView mSearchReusltView;
	private View mHotKeyView;

	private SharedPreferences mSp;
	/**
	 * True while a search request is in flight; startSearchByHotKey ignores new calls until the
	 * callback clears it.
	 */
	private boolean mSearching;
	/**
	 * Keyword of the latest search; replies for any other keyword are ignored, and result names
	 * are highlighted with it.
	 */
	private String mCurrentKey;

	/**
	 * Preference key holding the last successful keyword; a non-empty value lets a Back entry
	 * restore results from the database.
	 */
	private final String CODE_HOTKEY = "code_hotkey";
	private final String CODE_SEARCH_RESULT = "code_searc_result";
	/**
	 * Preference key holding the come-from value recorded before opening the player, so a later
	 * Back entry can route back to the same screen.
	 */
	private final String CACHE_LAST_FROMWHERE = "cache_last_fromwhere";

	private BBStoryMainActivity.ComeFromEnum fromWhere;
	// 搜索页面需要获取从外界获取上一个的详细页面id保存分类信息，以方便返回保持上一个页面的信息
	private String categoryName, categoryId;// 分类名称，分类id
	// 保存于直接本地存储库搜索相关数据
	private SearchDBService dbService;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Keeps the soft keyboard closed when the screen opens, even though it contains a search
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initView must run first, because initData uses mSearchView, mResultStory and
		// mResultAdapter, which it creates.
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.topnav_left_area).setOnClickListener(this);
		findViewById(R.id.topnav_right_area).setOnClickListener(this);
		findViewById(R.id.topnav_center_area).setOnClickListener(this);
		TextView tv=(TextView)findViewById(R.id.topnav_center_area_txt);
		tv.setText(R.string.story_search);
		mSearchKeys = new ArrayList<String>();

		mHotKeyView = findViewById(R.id.hot_key2);

		mHotKeyListView = (ListView) findViewById(R.id.list_hot_key2);
		mHotKeyAdapter = new HotKeyAdapter(this, mSearchKeys);
		mHotKeyAdapter.setDealClick(new HotKeyAdapter.DealClick() {
			@Override
			public void onClick(final String hotKeyValue) {
				mCurrentKey = hotKeyValue;
				mSearchView.setText(mCurrentKey);
				// Clears the guard before updatePage so the refresh indicator is ended and the new
				// search is not blocked by an older pending one; that older reply is then dropped
				// by the mCurrentKey check.
				mSearching = false;
				updatePage(false);
				startSearchByHotKey(hotKeyValue, false);
				hideInputMethod();
			}
		});
		mHotKeyListView.setAdapter(mHotKeyAdapter);

		mSearchView = (SearchFragmentView) findViewById(R.id.search2);
		mSearchView.setSearchListener(new SearchEditTextView.treatResultCallBack() {
			@Override
			public void treatResult(String keyWord) {
				// Blank or whitespace-only input only shows a toast and starts no search.
				if (TextUtils.isEmpty(keyWord) || TextUtils.isEmpty(keyWord.trim())) {
					Toast.makeText(SearchActivity.this, R.string.empty_key,Toast.LENGTH_SHORT).show();
				} else {
					mCurrentKey = keyWord;
					mSearching = false;
					updatePage(false);
					startSearchByHotKey(keyWord, false);
					hideInputMethod();
				}
			}
		});
		mSearchView.setDeleteTextListener(new SearchFragmentView.DeleteTextListener() {
			@Override
			public void deleteContent() {
				// Clearing the saved keyword and cached results means a later Back entry shows hot
				// keywords instead of stale results.
				PreferenceUtils.putString(mSp,CODE_HOTKEY,null);
				dbService.clearSearchResultStorys();// 清空本地存储的搜索记录
				mResultStory.clear();
				mResultAdapter.notifyDataSetChanged();
				updatePage(true);
			}
		});
		mSearchView.setSoundSearchImage(R.drawable.icon_voice_search);

		mResultStory = new ArrayList<SearchResultStoryDTO>();

		mSearchReusltView = (RefreshableListView)findViewById(R.id.list_search_result2);
		ListView listview =mSearchReusltView.getRefreshableView();
		mSearchReusltView.setMode(PullToRefreshBase.Mode.BOTH);
		mSearchReusltView.setOnRefreshListener(this);
		mSearchReusltView.setShowIndicator(false);

		mResultAdapter =new SearchResultAdapter(this,mResultStory);
		mResultAdapter.setClickDeal(new SearchResultAdapter.ClickDeal(){
			@Override
			public void startPlay(StoryExpandDTO storyDTO) {
				PlayController playController = BBStoryApplication.getInst().getPlayController();
				playController.play(storyDTO);
				// Stores the story's category and sort code in the player so it can continue
				// within that category.
				playController.setStoryPosition(storyDTO.getCategoryId(),storyDTO.getCategoryName(),SORT_BYS[mCurrentIndex]);
				BBStoryMainActivity.startActivity(SearchActivity.this, "tag0_story_player",
						BBStoryMainActivity.ComeFromEnum.SearchActivity,
						getIntent().getStringExtra("categoryId"), getIntent().getStringExtra("categoryName"),
						true);
				// The origin is recorded only on a non-Back entry, so the first real origin
				// survives repeated trips to the player and back.
				if(!fromWhere.equals(ComeFromEnum.Back))
					PreferenceUtils.putInt(mSp,CACHE_LAST_FROMWHERE,fromWhere.value());
			}
		
			@Override
			public void picture(StoryExpandDTO dto) {
				BigPhotoActivity.startBigPhotoActivity(SearchActivity.this, dto.getCoverUrl());
			}
			
			@Override
			public void liked(StoryExpandDTO dto) {
				StoryOperateUtils.likedStory(SearchActivity.this, dto, mResultAdapter);
			}
			
			@Override
			public void favorite(StoryExpandDTO dto) {
				StoryOperateUtils.favoriteStory(SearchActivity.this, dto, mResultAdapter);
			}
			
			@Override
			public void download(final StoryExpandDTO dto) {
				// The download runs only when the callback reports a valid network for the same
				// "download_story" tag.
				NetValidDialog.netValid(SearchActivity.this,"download_story", new NetValidDialog.NetValid() {
					@Override
					public void netValid(String transfer, boolean isValid) {
						if("download_story".equals(transfer)&& isValid){
							StoryOperateUtils.downloadStory(SearchActivity.this, dto, mResultAdapter);
						}
					}
				});
			}
		});
		listview.setAdapter(mResultAdapter);
		
		mRefreshButton = (Button)findViewById(R.id.refresh2);
		mRefreshButton.setOnClickListener(this);
		// Inflated once without a parent; showEmptyView attaches it to the result list when
		// needed.
		mEmptyView = LayoutInflater.from(this).inflate(R.layout.search_noresult,null);
	}
	private void initData() {
		hideInputMethod();
		dbService = new SearchDBService(this);
		mSp = BBStoryApplication.getInst().getSharedPre();
		// A missing extra reads as 0 and is mapped through getEnumByVaule.
		fromWhere = ComeFromEnum.getEnumByVaule(getIntent().getIntExtra("from_where", 0));
		categoryId = getIntent().getStringExtra("categoryId");
		categoryName = getIntent().getStringExtra("categoryName");
		

		mSearching = false;
		// Back entry: show the result page and restore the saved search if there is one.
		if(fromWhere.equals(ComeFromEnum.Back)){//通过按返回键过来
			updatePage(false);
			//再次判断当前key是否已经保存
			String keyWord = PreferenceUtils.getString(mSp, CODE_HOTKEY);
			if(!TextUtils.isEmpty(keyWord)){//已保存，将保存的数据恢复
				mSearchView.setText(keyWord);
				mCurrentKey = keyWord;
				mResultStory.clear();
				List<SearchResultStoryDTO> dtos=dbService.getSearchResultStorys(keyWord);
				if (dtos != null && dtos.size() > 0) 
					mResultStory.addAll(dtos);
				mResultAdapter.notifyDataSetChanged();
				// A saved keyword whose cached list is empty shows the no-result message rather
				// than a blank list.
				if(mResultStory.size() == 0)
					showEmptyView(getString(R.string.search_result_empty));
			}else{//未保存关键词，显示热词页面并请求热词
				updatePage(true);
				getHotKeysFromService(false);
			}
		}else{//通过正常途径进入，清空保存的搜索数据并请求热词
			// Normal entry: forget any earlier search so a later Back entry cannot restore it,
			// then load the first hot-keyword page.
			updatePage(true);
			PreferenceUtils.putString(mSp,CODE_HOTKEY,null);
			dbService.clearSearchResultStorys();
			getHotKeysFromService(false);
		}
	}
	private void getHotKeysFromService(boolean isChanging) {
		if(!NetworkUtils.isNetworkAvaliable(this)) {
			showToast(R.string.errcode_network_unavailable);
		} else {
			updateButton(true);
			// The refresh button passes true and moves to the next page; other callers restart at
			// page 0. Example: from page 4 the increment gives 5, which wraps to 0; page 2
			// requests offset 40.
			pageCount = isChanging ? ++pageCount : 0;
			if (pageCount >= 5)
				pageCount = 0;
	        GetHotKeywordsAPI api = new GetHotKeywordsAPI(pageCount*DEFAULT_COUNT,
	        		DEFAULT_COUNT, AppSystem.getInstance().getAppId());
	        new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
	            @Override
	            public void onRemoteApiFinish(BasicResponse response,String displayErrMessage) {
	            	// Re-enables the refresh button whether the request succeeded or failed.
	            	updateButton(false);
	            	if(response != null ){
	            		List<String> stringList =((GetHotKeywordsAPI.GetHotKeywordsResponse)response).getHotKeywords();
	            		// An empty page keeps the current keyword list on screen and only shows a
	            		// toast.
	            		if (stringList.size() == 0) {
	            			if (isChanging)
		            			showToast(R.string.toast_no_more);
	            			else
	            				showToast(R.string.toast_no_hotkeys);
						}else{
							// Fewer than 20 keywords marks the last page, so -1 makes the next
							// refresh fetch page 0.
							if (stringList.size() < DEFAULT_COUNT)
								pageCount = -1;
		            		mSearchKeys.clear();
			            	mSearchKeys.addAll(stringList);
			            	if(mHotKeyAdapter != null)
			            		mHotKeyAdapter.notifyDataSetChanged();
						}
	            	}else {
						// The error text is shown unless it is empty or the literal string "null".
						if (!TextUtils.isEmpty(displayErrMessage) && !displayErrMessage.equals("null"))
							showToast(displayErrMessage);
						else
							showToast(R.string.toast_no_more);
					}
	            }
	        });
	       BBStoryRestClient.execute(api);
		}
	}
	/**
	 * Runs a keyword search; isLoadmore false replaces the list, true appends the next page after
	 * the last shown story.
	 */
	private void startSearchByHotKey(final String keyWord, boolean isLoadmore) {
		if(!NetworkUtils.isNetworkAvaliable(this)) {
			Toast.makeText(this, R.string.errcode_network_unavailable,Toast.LENGTH_SHORT).show();
			// Ends the pull indicator, because pull gestures also call this method.
			mSearchReusltView.onRefreshComplete();
		}else if (!mSearching) {
			mSearching = true;
			if (!isLoadmore){
				mCurrentKey = keyWord;
				// A fresh search shows the refresh indicator and, through the empty message,
				// removes the no-result view.
				mSearchReusltView.setRefreshing();
				showEmptyView("");
			}
			QueryConditionDTO dto = new QueryConditionDTO();
			List<String> keys = new ArrayList<String>();
			keys.add(keyWord);
			dto.setKeyWords(keys);
			dto.setAppId(AppSystem.getInstance().getAppId());
			dto.setCount(RESULT_COUNT);
			dto.setSortBy("4");
			// Load-more sends the last shown story id as a cursor; with an empty list it acts as a
			// first-page request.
			if (isLoadmore && mResultStory.size() > 0)
				dto.setLastId(mResultStory.get(mResultStory.size() - 1).getId());
	        QueryStoriesAPI api = new QueryStoriesAPI(dto);
	        new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
	            @Override
	            public void onRemoteApiFinish(BasicResponse response,
	                    String displayErrMessage) {
	            	mSearchReusltView.onRefreshComplete();
	            	// A finishing activity only releases the guard, leaving its views and caches
	            	// untouched.
	            	if (SearchActivity.this == null || SearchActivity.this.isFinishing()){
	            		mSearching =false;
	            		return;
	            	}
	            	// A reply for a keyword other than the current one is discarded, though the
	            	// guard is still released below.
	            	if(mCurrentKey.equals(keyWord)){
		            	if (response != null && response.getStatus()==true) {
		            		//成功获取结果，保存和截断原来的保存 
		            		PreferenceUtils.putString(mSp,CODE_HOTKEY,keyWord);
		            		// The cache is cleared and then rewritten with the whole merged list,
		            		// so it always mirrors what is on screen.
		            		dbService.clearSearchResultStorys();

		            		// Only a fresh search clears the list; load-more appends to it.
		            		if (!isLoadmore)
								mResultStory.clear();
		            		QueryStoriesAPI.QueryStoryResponse resp = (QueryStoriesAPI.QueryStoryResponse)response;
		        			List<StoryExpandDTO> list = resp.getQueryStoriesList();
		        			if(list!=null&&list.size()>0){
			        			for(StoryExpandDTO iDTO: list)
			        				mResultStory.add(convertStoryDto(iDTO));
			        			dbService.insertSearchResultStorys(BBStoryApplication.getInst().getUserId_2(),keyWord,mResultStory);
		        			}else if (mResultStory.size() == 0) {
		        				showEmptyView(getString(R.string.search_result_empty));
							}else if (mResultStory.size() != 0) {
								dbService.insertSearchResultStorys(BBStoryApplication.getInst().getUserId_2(),keyWord,mResultStory);
								showToast(R.string.toast_no_more);
							}
		        			mResultAdapter.notifyDataSetChanged();
		            	} else {
		            		// On failure the server message replaces the default text, and it is
		            		// shown both in the empty view and as a toast.
		            		String err = getString(R.string.search_result_empty);
							if (!TextUtils.isEmpty(displayErrMessage))
								err = displayErrMessage;
							showEmptyView(err);
							Toast.makeText(SearchActivity.this, err, Toast.LENGTH_SHORT).show();
		            	}
	            	}
					// Released on every path except the finishing case above, which releases it
					// itself.
					mSearching = false;
	            }
	        });
	       BBStoryRestClient.execute(api);
		}
	}
	/**
	 * Copies the story fields into a search DTO and builds the display labels. Example: praise
	 * count 12 gives "赞(" + the Helpers-formatted 12 + ")". The listen label is playing count "/"
	 * play count. The highlight spans use mCurrentKey as it is at conversion time.
	 */
	private SearchResultStoryDTO convertStoryDto(StoryExpandDTO storyExpandDTO) {
		SearchResultStoryDTO dto = new SearchResultStoryDTO();
		dto.setCategoryId(storyExpandDTO.getCategoryId());
		dto.setCategoryName(storyExpandDTO.getCategoryName());
		dto.setCategoryPath(storyExpandDTO.getCategoryPath());
		dto.setCollectCount(storyExpandDTO.getCollectCount());
		dto.setCommentCount(storyExpandDTO.getCommentCount());
		dto.setCoverUrl(storyExpandDTO.getCoverUrl());
		dto.setCreatorId(storyExpandDTO.getCreatorId());
		dto.setCreatorNickName(storyExpandDTO.getCreatorNickName());
		dto.setDownloadCount(storyExpandDTO.getDownloadCount());
		dto.setGiftCount(storyExpandDTO.getGiftCount());
		dto.setGold(storyExpandDTO.getGold());
		dto.setHasCollected(storyExpandDTO.isHasCollected());
		dto.setHasPraised(storyExpandDTO.isHasPraised());
		dto.setHtml(storyExpandDTO.getHtml());
		dto.setId(storyExpandDTO.getId());
		dto.setIsRecommended(storyExpandDTO.isIsRecommended());
		dto.setMediaFileName(storyExpandDTO.getMediaFileName());
		dto.setMediaType(storyExpandDTO.getMediaType());
		dto.setMediaUrl(storyExpandDTO.getMediaUrl());
		dto.setName(storyExpandDTO.getName());
		dto.setStoryNamePy(storyExpandDTO.getStoryNamePy());
		dto.setPictureUrlList(storyExpandDTO.getPictureUrlList());
		dto.setPlayCount(storyExpandDTO.getPlayCount());
		dto.setPlayingCount(storyExpandDTO.getPlayingCount());
		dto.setPlayCount(storyExpandDTO.getPlayCount());
		dto.setPublishTime(storyExpandDTO.getPublishTime());
		dto.setPraiseCount(storyExpandDTO.getPraiseCount());
		dto.setSeconds(storyExpandDTO.getSeconds());
		dto.setSeriesId(storyExpandDTO.getSeriesId());
		dto.setSeriesName(storyExpandDTO.getSeriesName());
		dto.setShareCount(storyExpandDTO.getShareCount());
		dto.setStatus(storyExpandDTO.getStatus());
		dto.setText(storyExpandDTO.getText());
		
		StringBuffer likeBuffer =new StringBuffer();
		likeBuffer.append("赞(");
		likeBuffer.append(Helpers.getFormatedNumber(storyExpandDTO.getPraiseCount()));
		likeBuffer.append(")");
		dto.setLikeStr(likeBuffer.toString());
		StringBuffer collectBuffer = new StringBuffer();
		collectBuffer.append("收藏(");
		collectBuffer.append(Helpers.getFormatedNumber(storyExpandDTO.getCollectCount()));
		collectBuffer.append(")");
		dto.setCollectStr(collectBuffer.toString());
		StringBuffer downBuffer =new StringBuffer();
		downBuffer.append("下载(");
		downBuffer.append(Helpers.getFormatedNumber(storyExpandDTO.getDownloadCount()));
		downBuffer.append(")");
		dto.setDowloadStr(downBuffer.toString());
		StringBuffer listenBuffer = new StringBuffer();
		listenBuffer.append(Helpers.getFormatedNumber(storyExpandDTO.getPlayingCount()));
		listenBuffer.append("/");
		listenBuffer.append(Helpers.getFormatedNumber(storyExpandDTO.getPlayCount()));
		dto.setListenStr(listenBuffer.toString());
		
		// Null when the name or the keyword is empty.
		dto.setStoryNameSpan(analysisHotKey(storyExpandDTO.getName(),mCurrentKey));
		dto.setCreatorNameSpan(analysisHotKey(storyExpandDTO.getCreatorNickName(),mCurrentKey));
		
		return dto;
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// The superclass call runs first; the routing below applies only when this screen was
		// itself entered with Back.
		super.onBackPressed();
		if(fromWhere.equals(ComeFromEnum.Back)){
			// Reads the origin recorded before going to the player and reopens that screen; any
			// other value goes to the story store tab.
			int fromWhere  = PreferenceUtils.getInt(mSp,CACHE_LAST_FROMWHERE);
			if(fromWhere==ComeFromEnum.BeforeCategoryActivity.value()){
				BeforeCategoryActivity.startActivity(SearchActivity.this,categoryId,categoryName,ComeFromEnum.Back);
			}else if(fromWhere==ComeFromEnum.CategoryActivity.value())
				CategoryActivity.startActivity(SearchActivity.this,categoryId,categoryName,ComeFromEnum.Back);
			else
				BBStoryMainActivity.startActivity(SearchActivity.this,"tag0_story_store",
						BBStoryMainActivity.ComeFromEnum.Back);
		}
		// Resets the stored origin so a later entry does not reuse it.
		PreferenceUtils.putInt(mSp,CACHE_LAST_FROMWHERE,0);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.topnav_left_area){//返回
			onBackPressed();
		}else if(v.getId() == R.id.refresh2){
			// The refresh button advances to the next hot-keyword page.
			getHotKeysFromService(true);
		}else if(v.getId() == R.id.topnav_right_area){//播放器
			// The player opens only if a story is currently loaded; otherwise a toast is shown.
			if(PlayController.getInstance().getCurrentPlayStory() == null){
				Toast.makeText(SearchActivity.this,R.string.player_no_story,Toast.LENGTH_SHORT).show();
			}else{
				BBStoryMainActivity.startActivity(SearchActivity.this,"tag0_story_player",
						BBStoryMainActivity.ComeFromEnum.SearchActivity,categoryId,categoryName,true);
				if(!fromWhere.equals(ComeFromEnum.Back))
					PreferenceUtils.putInt(mSp,CACHE_LAST_FROMWHERE,fromWhere.value());
			}
		}
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down repeats the current keyword from the first page; pull-up loads the next page.
		startSearchByHotKey(mCurrentKey, false);
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		startSearchByHotKey(mCurrentKey, true);
	}
	/**
	 * true shows the hot-keyword view and clears the search text; false shows the result list.
	 */
	private void updatePage(boolean isHotKeyShow) {
		if (isHotKeyShow) {
			mSearchReusltView.setVisibility(View.GONE);
			mSearchReusltView.onRefreshComplete();
			mSearchView.setText("");
			mHotKeyView.setVisibility(View.VISIBLE);
		} else{
			mSearchReusltView.setVisibility(View.VISIBLE);
			// Keeps the refresh indicator running while a search is in flight.
			if(!mSearching)
				mSearchReusltView.onRefreshComplete();
			mHotKeyView.setVisibility(View.GONE);
		}
	}
	/**
	 * An empty message or a non-empty list removes the empty view. Otherwise the view is attached,
	 * with its text and image hidden while a refresh runs so only blank space shows.
	 */
	private void showEmptyView(String message) {
		if (TextUtils.isEmpty(message) || mResultStory.size() > 0)
			mSearchReusltView.setEmptyView(null);
		else {
			if (errorTextView == null)
				errorTextView = (TextView) mEmptyView.findViewById(R.id.error_text);
			if (errorImageView == null)
				errorImageView = (ImageView) mEmptyView.findViewById(R.id.error_image);
			if (mSearchReusltView.isRefreshing()){
				errorTextView.setVisibility(View.INVISIBLE);
				errorImageView.setVisibility(View.INVISIBLE);
			}else{
				errorTextView.setVisibility(View.VISIBLE);
				errorImageView.setVisibility(View.VISIBLE);
			}
			mSearchReusltView.setEmptyView(mEmptyView);
		}
	}
	/**
	 * Marks every case-insensitive, non-overlapping occurrence of the keyword in red, scanning
	 * left to right, and returns null if either string is empty. Example: "Abcab" with "ab" checks
	 * positions 0..3 (5-2). It colors 0..2, jumps to 2, skips 'c', then colors 3..5.
	 */
	private SpannableStringBuilder analysisHotKey(String srcString, String hotKeyString) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (TextUtils.isEmpty(srcString) || TextUtils.isEmpty(hotKeyString))
			builder = null;
		else {
			builder.append(srcString);
			char[] array_src = srcString.toLowerCase().toCharArray();
			char[] array_key = hotKeyString.toLowerCase().toCharArray();

			// When the keyword is longer than the source, the bound is negative and nothing is
			// highlighted.
			for (int i=0; i<=array_src.length-array_key.length; i++) {
				boolean isAccord = false;
				if (array_key[0] == array_src[i]) {
					isAccord = true;
					for (int j=1; j<array_key.length; j++)
						if (array_key[j] != array_src[i+j]) {
							isAccord = false;
							break;
						}
				}

				if (isAccord) {
					builder.setSpan(new ForegroundColorSpan(Color.RED), i, i+array_key.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Skips past the match before the loop increment, so "aaa" with key "aa" gets
					// only one span, 0..2.
					i += (array_key.length - 1);
				}
			}

		}
		return builder;
	}
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS does not close a keyboard the user opened explicitly.
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * Disables the button while hot keywords load so repeated taps cannot send duplicate page
	 * requests.
	 */
	private void updateButton(boolean isLoading) {
		if (isLoading) {
			mRefreshButton.setEnabled(false);
			mRefreshButton.setText(R.string.load_hot_key);
		} else {
			mRefreshButton.setEnabled(true);
			mRefreshButton.setText(R.string.refresh_hot_key);
		}
	}
	/**
	 * Opens the search screen with category and origin extras, which initData reads.
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in the task and removes the activities
	 * above it.
	 */
	public static void startActivity(Context ctx,String categoryId,String categoryName, ComeFromEnum fromEnum) {
		Intent i = new Intent(ctx,SearchActivity.class);
		i.putExtra("categoryId", categoryId);
		i.putExtra("categoryName", categoryName);
		i.putExtra("from_where", fromEnum.value());
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i);
	}
}
