/*
 * Shows the stories of one custom playlist, named by the playlistId and typeName extras of the
 * hosting activity's intent. Rows are always read from the local MyCustomStorysDBService cache.
 * The server is contacted on pull down, or when that cache is empty. If the playlist is already
 * uploaded, its stories are fetched and cached; if not, the playlist is first created on the
 * server and the local rows are moved to the id the server returns. Network callbacks and
 * play-state events only post messages to MyHandler, which reloads the cache, stops the refresh
 * indicator or redraws rows.
 */
package com.jh.mvp.my.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.MyStoryListEditDialog;
import com.jh.mvp.common.view.StoryMoveDialog;
import com.jh.mvp.common.view.StoryOperateDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.adapter.MyCustomPlayStoryAdapter;
import com.jh.mvp.my.db.MyCustomStorysDBService;
import com.jh.mvp.my.db.MyDbService;
import com.jh.mvp.my.entity.UpdateStoryEntity;
import com.jh.mvp.my.net.CreateExtPlaylistAPI;
import com.jh.mvp.my.net.DeleteMyCustomListStoryAPI;
import com.jh.mvp.my.net.GetCustomPlayListAPI;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;

import java.util.ArrayList;
import java.util.List;

public class MyCustomPlayListFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private Handler mHandler;
	private ListView mListView;
	private RefreshableListView mListViewControl;
	private StoryOperateDialog mStoryDialog;
	private TextView mEmtpyView;
	private List<StoryExpandDTO> mStoryList;
	private StoryExpandDTO myOperateStory;
	private MyCustomPlayStoryAdapter mAdapter;
	private Context mContext;
	private String mPlaylistId;
	private String mPlaylistName;
	/**
	 * Plays two roles: as a handler message it only redraws rows, and as the messageType of
	 * getCustomStoryListFromService it means a full refresh that drops cached uploaded stories
	 * before inserting. MSG_SYNC takes the second role for pull up.
	 */
	private static final int LISTUPDATE = 0;
	private MyCustomStorysDBService db;
	private static final int MSG_UPDATE = 1;
	private static final int MSG_SYNC = 2;
	private static final int MSG_ERROR = 3;
	private static final int DELETE_SUS = 4;
	private StoryMoveDialog moveDialog;
	/**
	 * Static, so it is shared by every instance; onPause sets it and initCacheCustomStoryList
	 * clears it.
	 */
	private static boolean reFreshing = true;
	/**
	 * Kept in a field so onDestroyView can remove the same instance that onCreateView registered.
	 */
	private PlayController.OnPlayStateListener mOnPlayStateListener;
	private MyStoryListEditDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mStoryList = new ArrayList<StoryExpandDTO>();
		mHandler = new MyHandler();
		db = new MyCustomStorysDBService(mContext);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The extras are read again each time the view is built. finish() does not return early,
		// so the view is still built and the cache is still queried with the empty id.
		mPlaylistId = getActivity().getIntent().getStringExtra("playlistId");
		mPlaylistName = getActivity().getIntent().getStringExtra("typeName");
		if(TextUtils.isEmpty(mPlaylistId)){
			getActivity().finish();
		}
		View view = inflater.inflate(R.layout.fragment_my_customlist, null);
		mListViewControl = (RefreshableListView) view
				.findViewById(R.id.my_customlist_list);
		mListView = mListViewControl.getRefreshableView();
		mListViewControl.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListViewControl.setOnRefreshListener(this);
		mListViewControl.setShowIndicator(false);
		mListView = mListViewControl.getRefreshableView();
		mEmtpyView = (TextView) view.findViewById(R.id.empty);
		if (mStoryList == null) {
			mStoryList = new ArrayList<StoryExpandDTO>();
		}
		mAdapter = new MyCustomPlayStoryAdapter(mContext, mStoryList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// Registered per view; onDestroyView removes it, so each view creation adds exactly one
		// listener.
		mOnPlayStateListener = new PlayListen();
		BBStoryApplication.getInst().getPlayController()
				.addPlayStateListener(mOnPlayStateListener);
		mListView.setEmptyView(mEmtpyView);
		// The cached list is shown first. The server is only queried when the cache is empty, as a
		// full refresh.
		initCacheCustomStoryList();
		if (mStoryList.size() == 0) {
			getCustomStoryListFromService(LISTUPDATE);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		if (reFreshing) {
			initCacheCustomStoryList();
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		reFreshing = true;
		super.onPause();
	}

	public static void forceRefresh() {
	}
	
	public static void forceRefreshLocal() {
	}

	/**
	 * Refills mStoryList in place, since the adapter holds this list. The query uses the current
	 * mPlaylistId, which can change after an upload. A null or empty result leaves the list empty,
	 * so the empty view shows.
	 */
	private void initCacheCustomStoryList() {
		reFreshing = false;
		List<StoryExpandDTO> tmpList = db.queryMyCustomStorys(BBStoryApplication.getInst().getUserId_2(),
				mPlaylistId);
		mStoryList.clear();
		if (tmpList != null && tmpList.size() > 0) {
			mStoryList.addAll(tmpList);
		}
		mAdapter.notifyDataSetChanged(); // 通知界面刷新ListView
	}
	
	/**
	 * Every path below stops the indicator started here, either directly through onRefreshComplete
	 * when offline or through MSG_UPDATE. MSG_UPDATE is always sent, even on a failed response, so
	 * the cached list is shown again.
	 */
	private void getCustomStoryListFromService(
			final int messageType) {
		mListViewControl.setRefreshing();
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
					Toast.LENGTH_SHORT).show();
			mListViewControl.onRefreshComplete();
		} else {
			if (mPlaylistId == null || mPlaylistId.length() == 0) {
				mHandler.sendEmptyMessage(MSG_UPDATE);
				return;
			}
			final String userid = BBStoryApplication.getInst().getUserId_2();
			final MyDbService dbService = new MyDbService(mContext);
			// The id is looked up again from the playlist name, so a new id written by an earlier
			// upload is picked up before the server is asked.
			mPlaylistId = dbService.getTypeIdByTypeName(userid, mPlaylistName);
			boolean isUpload = dbService.checkPlayListIsUpload(userid, mPlaylistId);
			if(isUpload){
			GetCustomPlayListAPI api = new GetCustomPlayListAPI(
					AppSystem.getInstance().getAppId(), mPlaylistId);
			new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback(){
				@Override
				public void onRemoteApiFinish(BasicResponse response,String displayErrMessage) {
					if (response != null && response.getStatus()) {
					// a full refresh replaces the cached uploaded stories
					if(messageType == LISTUPDATE){
						db.deleteUploadCustomStorys(userid, mPlaylistId);
					}
					GetCustomPlayListAPI.GetCustomPlayListResponse resp = (GetCustomPlayListAPI.GetCustomPlayListResponse) response;
					List<StoryExpandDTO> list = resp.getCustomPlayList();
					// Trace: with LISTUPDATE and an empty server list, the uploaded rows are
					// deleted and nothing is inserted, so only stories not yet uploaded remain.
					// With MSG_SYNC nothing is deleted and the fetched stories are inserted next
					// to the cached ones.
					if (list != null && list.size() > 0) {
						db.insertMyCustomStorys(userid, mPlaylistId, list, true);
					}
				}
				mHandler.sendEmptyMessage(MSG_UPDATE);
				}});
			BBStoryRestClient.execute(api);
			}else{
				// A playlist not yet uploaded is created on the server from its name, old id and
				// its locally stored stories; messageType plays no part on this path.
				List<UpdateStoryEntity> entities = dbService.getUpdateStoryEntities(BBStoryApplication.getInst().getUserId_2(), mPlaylistId);
				final CreateExtPlaylistAPI api = new CreateExtPlaylistAPI(AppSystem.getInstance().getAppId(), mPlaylistName,mPlaylistId,entities);
				new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
					
					@Override
					public void onRemoteApiFinish(BasicResponse response,
							String displayErrMessage) {
						if (response != null && response.getStatus()) {
							CreateExtPlaylistAPI.MyCreateExtPlaylistAPI resp = (CreateExtPlaylistAPI.MyCreateExtPlaylistAPI) response;
							// On success the playlist type record and each story row move from the
							// old id to the server's id, and mPlaylistId follows, so later
							// queries, deletes and the move dialog use the new id.
							dbService.updateMyStoryType(BBStoryApplication.getInst().getUserId_2(), api.getOldPlayListId(), resp.getPlayId(), 1);
							MyCustomStorysDBService db = new MyCustomStorysDBService(mContext);
							db.updateStoryPlayListId(BBStoryApplication.getInst().getUserId_2() , api.getOldPlayListId(), resp.getPlayId());
							mPlaylistId = resp.getPlayId();
						}
						mHandler.sendEmptyMessage(MSG_UPDATE);
						
					}
				});
				BBStoryRestClient.execute(api);
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getCustomStoryListFromService(LISTUPDATE);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getCustomStoryListFromService(MSG_SYNC);
	}

	@Override
	public String getNavigationTag() {
		return "tag0_my_story";
	}
	
	/**
	 * Queued messages are dropped so the handler does not reload into a destroyed view, and the
	 * play listener is removed so PlayController stops holding this fragment.
	 */
	@Override
	public void onDestroyView() {
		mHandler.removeMessages(MSG_SYNC);
		mHandler.removeMessages(LISTUPDATE);
		mHandler.removeMessages(MyCustomPlayListFragment.MSG_UPDATE);
		mHandler.removeMessages(MyCustomPlayListFragment.MSG_ERROR);
		BBStoryApplication.getInst().getPlayController()
				.removePlayStateListener(mOnPlayStateListener);
		super.onDestroyView();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Header rows are skipped, and an index past the end of mStoryList also leaves the long
		// click unhandled.
		if (position < mListView.getHeaderViewsCount()) {
			return false;
		}
		int pos = position - mListView.getHeaderViewsCount();
		if (pos >= mStoryList.size()) {
			return false;
		}
		myOperateStory = mStoryList.get(pos);
		// The dialog and its listener are built only once; the callbacks read the myOperateStory
		// field, so they always act on the most recently long-clicked story.
		if (mStoryDialog == null) {
			mStoryDialog = new StoryOperateDialog(getActivity());
			mStoryDialog.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {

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
		Window win = mStoryDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_bottom_enterandout);
		mStoryDialog.show();
		return true;
	}

	private void AddToOtherPlayList() {
		if (moveDialog == null) {
			moveDialog = new StoryMoveDialog(getActivity());
		}
		moveDialog.setStoryExpandDTO(myOperateStory);
		// Passing the current playlist id tells the move dialog which playlist the story is
		// already in.
		moveDialog.setCurPlayListId(mPlaylistId);
		moveDialog.forseRefresh();
		moveDialog.show();
	}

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
						deleteStoryFromServer();
					}
				});
		builder.show();
	}

	/**
	 * A story that was never uploaded exists only in the local cache, so it is deleted there and
	 * the list reloaded with no network call. Otherwise a delete request for this single story id
	 * goes to the server. A successful response is passed to the handler as DELETE_SUS, and a
	 * failed one shows the server's message if the fragment still has an activity.
	 */
	private void deleteStoryFromServer() {
		String playlist_story_id = myOperateStory.getId();
		String userId = BBStoryApplication.getInst().getUserId_2();
		StoryExpandDTO dto = db.queryUnUploadCustomStory( userId, mPlaylistId,myOperateStory.getId());
		if(dto != null){
			db.deleteUnUploadCustomStory(userId, mPlaylistId, myOperateStory.getId());
			initCacheCustomStoryList();
			Toast.makeText(getActivity(), R.string.delete_success,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
			Toast.makeText(getActivity(), R.string.errcode_network_unavailable,
					Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<String> array = new ArrayList<String>();
				array.add(playlist_story_id);
				DeleteMyCustomListStoryAPI api = new DeleteMyCustomListStoryAPI(mPlaylistId,array);
				new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

					@Override
					public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
						if (response != null && response.getStatus()) {
							// The story travels in msg.obj so the handler can remove its cached
							// row on the thread that owns the handler.
							Message msg = Message.obtain();
							msg.obj = myOperateStory;
							msg.what = DELETE_SUS;
							mHandler.sendMessage(msg);
						} else {
							Context context = getActivity();
							if (context != null) {
								Toast.makeText(context, displayErrMessage, Toast.LENGTH_SHORT).show();
							}
						}
					}

				});
				BBStoryRestClient.execute(api);
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position < mListView.getHeaderViewsCount()){
			return;
		}
		// Turns the list position into an index of mStoryList by subtracting the header rows.
		position -= mListView.getHeaderViewsCount();
		StoryExpandDTO s = mStoryList.get(position);
		if(s == null){
			return;
		}
		PlayController.getInstance().play(s);
		String playlistname = getActivity().getIntent() == null ? "" : getActivity().getIntent().getStringExtra("typeName");
		// The play position uses the current mPlaylistId and the type name from the intent, or an
		// empty name when the activity has no intent.
		PlayController.getInstance().setStoryPosition(mPlaylistId,playlistname);
		BBStoryMainActivity.startActivity(getActivity(),
				"tag0_story_player",
				"tab_my_custom_list",
				mPlaylistId,
				playlistname,
				BBStoryMainActivity.ComeFromEnum.MyStoryActivity, true);
		getActivity().finish();
	}

	/**
	 * Each completion, state change or story change only redraws the rows, so the adapter can show
	 * the current play state; errors and progress are ignored.
	 */
	private class PlayListen implements PlayController.OnPlayStateListener{
		@Override
		public void onPlayCompleted(StoryExpandDTO story) {
		    mHandler.sendEmptyMessage(LISTUPDATE);
		}

		@Override
		public void onPlayError(StoryExpandDTO story) {
		}

		@Override
		public void onPlayStateChanged(MediaPlayerService.State state) {
		    mHandler.sendEmptyMessage(LISTUPDATE);
		}

		@Override
		public void onProgressChanged(long duration, long totalSize, int percent) {
		}


		@Override
		public void onPlayStoryChanged(StoryExpandDTO story) {
		    mHandler.sendEmptyMessage(LISTUPDATE);
		}
	}

	/**
	 * Created in onCreate, so messages run on that thread's looper. It does nothing until
	 * onCreateView has made the adapter.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mAdapter == null){
				return;
			}
			switch (msg.what) {
			case LISTUPDATE:
				mAdapter.notifyDataSetChanged();
				break;
			case MSG_UPDATE:
				initCacheCustomStoryList();
				mListViewControl.onRefreshComplete();
				break;
			case MSG_SYNC:
				getCustomStoryListFromService(LISTUPDATE);
				break;
			case MSG_ERROR:
				Context context = getActivity();
				if (context != null) {
					Toast.makeText(context,
							context.getString(R.string.playlist_get_error_msg),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case DELETE_SUS:
				// Removes the uploaded row for the deleted story from the cache, then reloads the
				// list from the cache.
				StoryExpandDTO dto = (StoryExpandDTO) msg.obj;
				db.deleteUploadCustomStory(BBStoryApplication.getInst().getUserId_2(), mPlaylistId, dto.getId());
				initCacheCustomStoryList();
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.delete_success,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}
	}
}
