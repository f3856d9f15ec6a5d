/*
 * Shows the current user's collected stories in a pull-to-refresh list backed by a local database
 * cache. getDataFromService fetches a page from the server and writes it into the database.
 * initCacheFavoriteStory then reloads the whole list from the database into mStoryList, which the
 * adapter shares. A tap plays the story and opens the player screen. A long press opens an
 * operations dialog whose delete path asks for confirmation, deletes on the server, then posts to
 * myHandler, which removes the story from the list, the database and the playlist.
 */
package com.jh.mvp.my.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.view.StoryMoveDialog;
import com.jh.mvp.common.view.StoryOperateDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.adapter.MyCollectStoryAdapter;
import com.jh.mvp.my.db.MyCollectStorysDBService;
import com.jh.mvp.my.net.DeleteMyCollectStoryAPI;
import com.jh.mvp.my.net.GetReviewedStoriesAPI;
import com.jh.mvp.play.player.PlayController;

import java.util.ArrayList;
import java.util.List;

/**
 * 我喜欢的Fragment
 */
public class MyFavoriteFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final String TAG = "MyFavoriteFragment";

	private List<StoryExpandDTO> mStoryList;
	private StoryOperateDialog mStoryDialog;
	private MyCollectStoryAdapter mAdapter;
	private ListView mListView;
	private TextView mEmtpyView;
	private RefreshableListView mListViewControl;
	private MyCollectStorysDBService db;
	/**
	 * Static, so every instance of this fragment shares it. true makes the next onResume reload
	 * from the database; initCacheFavoriteStory resets it to false.
	 */
	private static boolean reFreshing = true;

	private String mPlaylistId = null;
	private StoryMoveDialog moveDialog;
	// 当前操作的Story
	private StoryExpandDTO myOperateStory;

	// 使用handler更新界面
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 100 is the only code handled, posted by deleteStoryFromServer after the server
			// confirms. The no-argument Handler runs this on the thread that constructed the
			// fragment.
			if (msg.what == 100) {
				// 从UI去除这个故事
				StoryExpandDTO story = (StoryExpandDTO) msg.obj;
				mStoryList.remove(story);
				mAdapter.notifyDataSetChanged();
				{
					// 从db中删除
					String userId = BBStoryApplication.getInst().getUserId_2();
					db.deleteMyCollectStory(userId, story.getId());
				}
				{
					// 从播放列表删除
					story.setHasCollected(false);
					StoryOperateUtils.checkAndUpdatePlayList(story);
				}
				{
					if (getActivity() != null)
						Toast.makeText(getActivity(), R.string.delete_success,
								Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.getInst().logD(TAG, "onCreate");
		mStoryList = new ArrayList<StoryExpandDTO>();
		// Read from the host activity's intent and may be null; it is only forwarded to
		// PlayController and the player screen on tap.
		mPlaylistId = getActivity().getIntent().getStringExtra("playlistId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.getInst().logD(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.fragment_my_favorite, null);
		mListViewControl = (RefreshableListView) view
				.findViewById(R.id.pull_refresh_list);
		mListView = mListViewControl.getRefreshableView();
		mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);
		mAdapter = new MyCollectStoryAdapter(getActivity(), mStoryList);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
		mEmtpyView = (TextView) view.findViewById(R.id.empty);
		mListView.setEmptyView(mEmtpyView);
		// Cached rows show at once; only an empty cache triggers a server fetch, with type 0, a
		// full refresh.
		initCacheFavoriteStory();

		if (mStoryList.size() == 0)
			getDataFromService(0);
		return view;
	}

	/**
	 * Replaces mStoryList with the current user's database rows, but a null or empty query leaves
	 * the list as it was. It needs mAdapter from onCreateView, and it creates db, which the
	 * network callbacks and myHandler use later.
	 */
	private void initCacheFavoriteStory() {
		reFreshing = false;
		db = new MyCollectStorysDBService(getActivity());
		List<StoryExpandDTO> dtos = db.queryMyCollectStorys(BBStoryApplication
				.getInst().getUserId_2());
		if (dtos != null && dtos.size() > 0) {
			mStoryList.clear();
			mStoryList.addAll(dtos);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @param type
	 *            0-刷新 1-从第一条起加载 2-上拉加载更多
	 */
	private void getDataFromService(final int type) {
		// 判断网络是否可用
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
					Toast.LENGTH_SHORT).show();
			mListViewControl.onRefreshComplete();
		} else {
			mListViewControl.setRefreshing();
			// lastId is the paging cursor: type 1 sends the first item's id and type 2 the last.
			// Type 0, or an empty list, sends null. Example: with ids A to T loaded, a pull-up
			// sends T.
			String lastId = null;
			if (mStoryList != null && mStoryList.size() > 0) {
				if (type == 1) {
					lastId = mStoryList.get(0).getId();
				} else if (type == 2) {
					lastId = mStoryList.get(mStoryList.size() - 1).getId();
				}
			}

			final String userId = BBStoryApplication.getInst().getUserId_2();
			// Requests pages of 20 items for the current user, starting after lastId.
			GetReviewedStoriesAPI api = new GetReviewedStoriesAPI(AppSystem
					.getInstance().getAppId(), 20, BBStoryApplication.getInst()
					.getUserId_2(), 3, lastId);

			new BBStoryHttpResponseHandler(api,
					new BasicResponse.APIFinishCallback() {

						@Override
						public void onRemoteApiFinish(BasicResponse response,
								String displayErrMessage) {
							GetReviewedStoriesAPI.GetReviewedStoriesResponse res = (GetReviewedStoriesAPI.GetReviewedStoriesResponse) response;
							if (res != null && res.getStatus()) {
								List<StoryExpandDTO> dtos = res.getStoryList();
								if (dtos != null && dtos.size() > 0) {
									// Only a full refresh clears the user's cached rows first, so
									// stories gone from the server vanish; paging inserts on top.
									// An empty response skips this, so even a refresh then keeps
									// the old cache.
									if (type == 0) {
										db.deleteMyCollectStorys(userId);
									}
									db.insertMyCollectStorys(userId, dtos);
									initCacheFavoriteStory();
								}
							}
							// Runs on success and failure alike, so the refresh indicator always
							// stops.
							mListViewControl.onRefreshComplete();
						}

					});
			BBStoryRestClient.execute(api);
		}
	}

	@Override
	public void onPause() {
		// Marks the cache for reload, so changes made on other screens show when the user returns.
		reFreshing = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		if (reFreshing)
			initCacheFavoriteStory();
		super.onResume();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataFromService(0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataFromService(2);
	}

	@Override
	public String getNavigationTag() {
		return "tag0_my_story";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows come before data rows and are ignored. Example: with one header, position 3
		// maps to mStoryList index 2.
		if (position < mListView.getHeaderViewsCount()) {
			return;
		}
		final int myPosition = position - mListView.getHeaderViewsCount();
		final StoryExpandDTO s = mStoryList.get(myPosition);
		if (s != null) {
			// Starts playback and records the playlist position before opening the player. The
			// hosting activity is then finished, so going back does not return to this list.
			PlayController.getInstance().play(s);
			PlayController.getInstance().setStoryPosition(mPlaylistId,
					PlayController.DEF_PLAYLISTNAMES[1]);

			BBStoryMainActivity.startActivity(getActivity(),
					"tag0_story_player", // 从我的故事到播放页面
					"tab_my_favorite", mPlaylistId, // 转入时指定的playlistId
					getActivity().getIntent() == null ? "" : getActivity()
							.getIntent().getStringExtra("typeName"),
					BBStoryMainActivity.ComeFromEnum.MyStoryActivity, true);
			getActivity().finish();

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (position < mListView.getHeaderViewsCount()) {
			return false;
		}
		final int myPosition = position - mListView.getHeaderViewsCount();
		// Kept in a field because the dialog callbacks run later and the dialog is reused across
		// long presses.
		myOperateStory = mStoryList.get(myPosition);
		// The dialog and its callbacks are built once per fragment; share and edit do nothing
		// here.
		if (mStoryDialog == null) {
			mStoryDialog = new StoryOperateDialog(getActivity());
			// StoryOperateDialog提供回调接口
			mStoryDialog
					.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {
						@Override
						public void share() {
						}

						@Override
						public void edit() {
						}

						@Override
						public void delete() {
							showDeleteDialog();
							mStoryDialog.dismiss();
						}

						@Override
						public void cancle() {
							mStoryDialog.cancel();
						}

						@Override
						public void addTo() {
							AddToOtherPlayList();
							mStoryDialog.dismiss();
						}
					});
		}

		Window window = mStoryDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_bottom_enterandout);
		mStoryDialog.show();
		return true;

	}

	/**
	 * 
	 * @Description 添加至其他播放列表的方法
	 */
	private void AddToOtherPlayList() {
		if (moveDialog == null) {
			moveDialog = new StoryMoveDialog(getActivity());
		}
		// The story is set again on each use because moveDialog is reused, and it is refreshed
		// before showing.
		moveDialog.setStoryExpandDTO(myOperateStory);
		moveDialog.forseRefresh();
		moveDialog.show();

	}

	/**
	 * 
	 * @Description 显示删除弹窗
	 */
	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.delete_story);
		builder.setMessage(R.string.delete_story_msg);
		builder.setNegativeButton(R.string.string_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(R.string.string_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming only starts the server call; the list, database and playlist
						// change after the server reports success.
						deleteMyStory();
					}
				});
		builder.show();
	}

	/**
	 * @Description 删除我的故事
	 */
	private void deleteMyStory() {
		// 删除远程的story
		deleteStoryFromServer(myOperateStory);
	}

	/**
	 * @param story
	 * @Description 删除远程服务端的story
	 */
	private void deleteStoryFromServer(final StoryExpandDTO story) {
		DeleteMyCollectStoryAPI api = new DeleteMyCollectStoryAPI(story.getId());
		new BBStoryHttpResponseHandler(api,
				new BasicResponse.APIFinishCallback() {

					@Override
					public void onRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {
						// Success hands the story to myHandler for local removal. A failure shows
						// the server's message only while the fragment is still attached, since
						// getActivity can then be null.
						if (response != null && response.getStatus()) {
							{

								// 把该story从ui中移除
								Message msg = Message.obtain();
								msg.obj = story;
								msg.what = 100;
								myHandler.sendMessage(msg);
							}
						} else {
							Context context = getActivity();
							if (context != null)
								Toast.makeText(context, displayErrMessage,
										Toast.LENGTH_SHORT).show();
						}
					}
				});
		BBStoryRestClient.execute(api);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
