/*
 * Shows the current user's recently played stories in a pull-to-refresh list, backed by a local
 * database cache that is filled from a server API. Data flows from the server response into the
 * database, then initCacheRecentPlayStory reads the database into mStoryList, which the adapter
 * renders. The static reFreshing flag makes onResume reread the cache after any pause. Player
 * events and the delete confirmation reach the list through MyHandler. A tap plays the story and
 * opens the player screen, and a long press opens a bottom dialog for adding the story to another
 * playlist.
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
import com.jh.mvp.common.view.StoryMoveDialog;
import com.jh.mvp.common.view.StoryOperateDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.adapter.MyRecentPlayStoryAdapter;
import com.jh.mvp.my.db.DownloadDBService;
import com.jh.mvp.my.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.my.entity.MyDowloadStoryDTO;
import com.jh.mvp.my.net.GetRecentListenedAPI;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的最近播放
 */
public class MyPlayListFragment extends BaseFragment  implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    private static final String TAG = "MyPlayListFragment";
    /**
     * These message codes also serve as the type argument of getDataFromService: LISTUPDATE (0)
     * fetches from the start and replaces the cached rows, MSG_SYNC fetches the page after the
     * last shown story, and MSG_UPDATE keys off the first story.
     */
    private static final int MSG_UPDATE = 0x01;
    private static final int MSG_ERROR = 0x03;
    private static final int MSG_SYNC = 0x02;
    private static final int DELETE_SUS = 0x04;
    private static final int LISTUPDATE = 0x00;
    /**
     * Read from the host activity's intent in onCreate and passed on when a tap opens the player.
     */
    private String mPlaylistId;
    private PlayController.OnPlayStateListener mOnPlayStateListener;
	private RefreshableListView mListViewControl;
	private ListView mListView;
    private boolean mLoading;

    /**
     * Static, so every instance shares it: onPause sets it, initCacheRecentPlayStory clears it,
     * and onResume rereads the database only while it is set.
     */
    private static boolean reFreshing = true;//刷新标志

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<StoryExpandDTO> mStoryList;
    private MyRecentPlayStoryAdapter mAdapter;
    /**
     * Assigned by initCacheRecentPlayStory and then used by the network callback and the delete
     * handler, which rely on that assignment having happened.
     */
    private MyRecentPlayStorysDSBService db;

    private StoryOperateDialog mStoryDialog;
    private StoryExpandDTO myOperateStory; // 长按弹出对话框的故事
    private TextView mEmtpyView;
    private static boolean isNeedRefreshLocal = false;
    private StoryMoveDialog moveDialog;
    /**
     * Created in onCreate, so it runs on the thread that runs the lifecycle callbacks; listeners
     * post here instead of touching the adapter themselves.
     */
    private Handler mHandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStoryList = new ArrayList<StoryExpandDTO>();
        mHandler = new MyHandler();
        mPlaylistId = getActivity().getIntent().getStringExtra("playlistId");


        forceRefresh();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_playlist, null);
        mListViewControl = (RefreshableListView) view.findViewById(R.id.pull_refresh_list);
        mListView = mListViewControl.getRefreshableView();
        // In BOTH mode, pulling down triggers a full reload (LISTUPDATE) and pulling up loads the
        // next page (MSG_SYNC).
        mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false);

        mEmtpyView = (TextView) view.findViewById(R.id.empty);
        // Tapping the empty placeholder rereads only the local cache and makes no server call.
        mEmtpyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                initCacheRecentPlayStory();
            }
        });

        mAdapter = new MyRecentPlayStoryAdapter(getActivity(),
                mStoryList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mOnPlayStateListener = new PlayListen();
        // Registered here and removed in onDestroyView, so the listener lives as long as the view
        // does.
        BBStoryApplication.getInst().getPlayController()
                .addPlayStateListener(mOnPlayStateListener);
        mListView.setEmptyView(mEmtpyView);

        // The order matters: reading the cache first shows stored rows at once and assigns db,
        // which the server callback later writes through.
        initCacheRecentPlayStory();
        getDataFromService(LISTUPDATE);
        return view;

	}

    @Override
    public void onResume() {
        if(reFreshing){
            initCacheRecentPlayStory();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        /** 暂停时设置标志，以便Onresume中刷新 <br/>
         */
        reFreshing = true;
        super.onPause();
    }

    private void initCacheRecentPlayStory() {
        /** 查询过数据库，标志设置为false<br/>
         * 不管结果是否为空
         */
        reFreshing = false;
        // A new database service is built on each call and stored in db.
        db = new MyRecentPlayStorysDSBService(getActivity());
        List<StoryExpandDTO> dtos = db.queryMyRecentPlayStorys(BBStoryApplication
                .getInst().getUserId_2());
        // A null or empty query leaves mStoryList untouched, so rows already on screen stay there.
        if (dtos != null && dtos.size() > 0) {
            mStoryList.clear();
            mStoryList.addAll(dtos);
            notifyDataChanged();
        }
    }

    private HashMap<String,String> getDowloadStorys(){
        HashMap<String,String> map = new HashMap<>();
        DownloadDBService dbService = new DownloadDBService(getActivity());
        List<MyDowloadStoryDTO> dtos = dbService.queryDownloadedStorys(BBStoryApplication
                .getInst().getUserId_2());
        if (dtos != null && dtos.size() > 0) {
           for(MyDowloadStoryDTO dto:dtos){
               map.put(dto.getId(), dto.getId());
           }
        }
        return map;
    }

    private void notifyDataChanged(){
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads one page of recently played stories from the server, stores it in the database and
     * rebuilds the list from there. The type argument picks the paging key.
     */
    private void getDataFromService(int type) {
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(),R.string.errcode_network_unavailable,Toast.LENGTH_SHORT).show();
            // Without network no callback will arrive, so the pull indicator is stopped here.
            mListViewControl.onRefreshComplete();
        }else {
        	mListViewControl.setRefreshing();
            // 刷新列表数据
            String lastId = null;
            // Example: with shown ids a, b, c, MSG_UPDATE sends a, MSG_SYNC sends c, and
            // LISTUPDATE leaves lastId null. An empty list always sends null.
            if (mStoryList != null && mStoryList.size() > 0) {
                if (type == MSG_UPDATE)
                    lastId = mStoryList.get(0).getId();
                else if (type == MSG_SYNC)
                    lastId = mStoryList.get(mStoryList.size() - 1).getId();
            }

            final String userId = BBStoryApplication.getInst().getUserId_2();
            GetRecentListenedAPI api = new GetRecentListenedAPI(AppSystem.getInstance()
                    .getAppId(), 20, lastId);
            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

                @Override
                public void onRemoteApiFinish(BasicResponse response,
                                              String displayErrMessage) {
                    // The indicator is stopped on every response. A failed or empty response
                    // changes nothing else, so the old rows remain.
                    if (mListViewControl != null) {
                        mListViewControl.onRefreshComplete();
                    }
                    if (response != null && response.getStatus() )
                    {
                    	GetRecentListenedAPI.GetRecentListenedResponse rep = (GetRecentListenedAPI.GetRecentListenedResponse)response;
                        List<StoryExpandDTO> dtos = rep.getRecentListenedList();
                        if (dtos != null && dtos.size() > 0) {
                        	// Only a full reload clears the user's cached rows first, while a
                        	// MSG_SYNC page is added to them. Either way the list is rebuilt by
                        	// rereading the database, not by merging the response into mStoryList.
                        	if(type == LISTUPDATE){
                        		db.deleteMyRecentPlayStorys(userId);
                        	}
                        	db.insertMyRecentPlayStorys(userId, dtos);
                            initCacheRecentPlayStory();
                        }

                    }
                }
            });
            BBStoryRestClient.execute(api);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDataFromService(LISTUPDATE);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        getDataFromService(MSG_SYNC);
    }

    @Override
    public String getNavigationTag() {
        return "tag0_my_story";
    }

    @Override
    public void onDestroyView() {
        // Drops any queued update, sync, reload and error messages.
        mHandler.removeMessages(MSG_SYNC);
        mHandler.removeMessages(LISTUPDATE);
        mHandler.removeMessages(MSG_UPDATE);
        mHandler.removeMessages(MSG_ERROR);
        // Unregistering stops the player from posting LISTUPDATE once this view and its adapter
        // are gone.
        BBStoryApplication.getInst().getPlayController()
                .removePlayStateListener(mOnPlayStateListener);
        super.onDestroyView();
    }

    // 长按条目的操作
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Positions count header views, and a press on a header is left unhandled by returning
        // false.
        if (position < mListView.getHeaderViewsCount()) {
            return false;
        }

        // Example: with one header, position 3 maps to index 2 in mStoryList.
        final int myPosition = position - mListView.getHeaderViewsCount();
        // The pressed story is kept in myOperateStory, which the dialog's add path and the delete
        // handler read later.
        myOperateStory = mStoryList.get(myPosition);

        // The dialog is built once and reused. Its buttons read myOperateStory when pressed, so
        // they act on the most recently pressed story.
        if (mStoryDialog == null) {
            mStoryDialog = new StoryOperateDialog(getActivity());
            mStoryDialog.controlDeleteButtonShow(false);

            mStoryDialog.setButtonClickDeal(new StoryOperateDialog.ButtonClickDeal() {

                @Override
                public void share() {

                }

                @Override
                public void edit() {
                }

                @Override
                public void delete() {
                }

                @Override
                public void cancle() {
                    mStoryDialog.dismiss();
                }

                @Override
                public void addTo() {
                    AddToOtherPlayList();
                    mStoryDialog.dismiss();
                }
            });
        }
        // Bottom placement and the slide animation are applied before every show.
        Window window = mStoryDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_bottom_enterandout);
        mStoryDialog.show();

        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

//    删除故事确认对话框
    private void showDeleteDialog() {
        // Asks for confirmation only. The database and list removal run in MyHandler on
        // DELETE_SUS.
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
                        // 先删除数据库，然后删除当前列表，刷新
                        Message msg = Message.obtain();
                        msg.obj = myOperateStory;
                        msg.what = DELETE_SUS;
                        mHandler.sendMessage(msg);
                    }
                });
        builder.show();
    }

    /**
     * Every list and adapter change coming from callbacks passes through here, on the thread whose
     * looper was current in onCreate.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive before onCreateView has built the adapter are dropped.
            if (mAdapter == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE:
                    LogUtils.getInst().logV(TAG, "MSG_UPDATE");
                    initCacheRecentPlayStory();
                    mListViewControl.onRefreshComplete();
                    break;
                case MSG_SYNC:
                    // Reloads from the start and replaces the cached rows.
                    getDataFromService(LISTUPDATE);
                    break;
                case LISTUPDATE:
                    // Redraws the existing rows without rereading any data.
                    notifyDataChanged();
                    break;
                case MSG_ERROR:
                    // getActivity() returns null once the fragment is detached, hence the check.
                    Context context = getActivity();
                    if (context != null) {
                        Toast.makeText(context,
                                context.getString(R.string.playlist_get_error_msg), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case DELETE_SUS:
                    // Deletes the current user's row by story id, then removes the same story from
                    // mStoryList. List.remove(Object) matches by equals.
                    db.deleteMyRecentPlayStory(BBStoryApplication.getInst().getUserId_2(),
                            myOperateStory.getId());
                    Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT)
                            .show();

                    mStoryList.remove(myOperateStory);
                    notifyDataChanged();
                default:
                    break;
            }

        }
    }

    // 列表项点击
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // 减去的是头部增加的view数量
        if (position < mListView.getHeaderViewsCount()) {
            return;
        }
        final int myPosition = position - mListView.getHeaderViewsCount();
        // The header offset has been subtracted, so this index refers to the story list.
        StoryExpandDTO s = mStoryList.get(myPosition);
        if (s != null) {
            // Playback starts before the screen switches to the player.
            PlayController.getInstance().play(s);
            BBStoryApplication.getInst().getPlayController()
                    .setStoryPosition("MyRecentPlay_00000000-0000-0000-0000-000000000000", PlayController.DEF_PLAYLISTNAMES[3]);
            // Opens the player tab and passes the playlist id. typeName falls back to an empty
            // string when the activity has no intent.
            BBStoryMainActivity.startActivity(getActivity(),
                    "tag0_story_player", "tab_my_play_list", mPlaylistId,
                    getActivity().getIntent() == null ? "" : getActivity().getIntent()
                            .getStringExtra("typeName"), BBStoryMainActivity.ComeFromEnum.MyStoryActivity, true);
            getActivity().finish();
        }
    }

    public static void forceRefresh() {
    }

    public static void forceRefreshLocal() {
        isNeedRefreshLocal = true;
    }

    /**
     * The move dialog is created lazily once. Each call points it at the current myOperateStory
     * and refreshes it before showing.
     */
    private void AddToOtherPlayList() {
        if (moveDialog == null) {
            moveDialog = new StoryMoveDialog(getActivity());
        }
        moveDialog.setStoryExpandDTO(myOperateStory);
        moveDialog.forseRefresh();
        moveDialog.show();
    }

    /**
     * State changes, story changes and completions all post LISTUPDATE rather than redrawing
     * directly, so the redraw runs on the handler's thread whatever thread the callback arrives
     * on. Errors and progress are ignored.
     */
    private class PlayListen implements PlayController.OnPlayStateListener {
        @Override
        public void onPlayStateChanged(MediaPlayerService.State state) {
            mHandler.sendEmptyMessage(LISTUPDATE);
        }

        @Override
        public void onPlayStoryChanged(StoryExpandDTO story) {
            mHandler.sendEmptyMessage(LISTUPDATE);
        }

        @Override
        public void onPlayCompleted(StoryExpandDTO story) {
            mHandler.sendEmptyMessage(LISTUPDATE);
        }

        @Override
        public void onPlayError(StoryExpandDTO story) {
        }

        @Override
        public void onProgressChanged(long totalDuration, long currentDuration,
                                      int bufferingPercent) {
        }

    }

}
