/*
 * Shows the signed-in user's recorded stories, with local not-yet-uploaded ones first and
 * server-side ones after, and drives their upload, story creation, playback and deletion. The list
 * is rebuilt from the local database by initCacheData(); server pages are written into that
 * database first and then reloaded. Adapter callbacks, network callbacks, a database observer and
 * a sync broadcast all end up in MyHandler or initCacheData(), so list changes happen through the
 * handler and the shared mUploadList. Each story's integer status picks the action for a tap, and
 * onDestroyView() turns in-progress statuses into failed ones so they can be retried later.
 */
package com.jh.mvp.my.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.db.BBSDataSyncManager;
import com.jh.mvp.common.db.BBSDatabase;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.entity.StoryVersionsGetDTO;
import com.jh.mvp.common.filetransfer.TransferManager;
import com.jh.mvp.common.fragment.BaseFragment;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.view.StoryMoveDialog;
import com.jh.mvp.common.view.StoryOperateDialog;
import com.jh.mvp.common.view.refreshable.NetValidDialog;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.my.adapter.MySpeakStoryAdapter;
import com.jh.mvp.my.db.MyRecentPlayStorysDSBService;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.my.entity.StoryCreateDTO;
import com.jh.mvp.my.net.CreateStoryAPI;
import com.jh.mvp.my.net.DeleteMyRecordStoryAPI;
import com.jh.mvp.my.net.GetStoryListAPI;
import com.jh.mvp.play.player.PlayController;
import com.jh.mvp.record.activity.StoryRecordActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStoryFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
    private static final String TAG = "MyStoryFragment";
    private TextView mEmtpyView;
    private View mAddTotalButton;

    private TextView mTotalView;
    private ListView mListView;
    private boolean mLoading;
    private Handler mHandler;
    private MySpeakStoryAdapter mAdapter;
    private MySpeakStorysDBService dbSpeak;
    private ImageDBService dbImage;

    /**
     * Playlist id from the hosting activity's "playlistId" intent extra; it is handed to the play
     * controller and the main activity when an item is played.
     */
    private String mPlaylistId;
    /**
     * Number of create-story requests sent since the last reset; compared with REQUEST_COUNT in
     * the create callback to decide between retrying and showing the error.
     */
    private int mRequestCount = 0;
    private static final int REQUEST_COUNT = 1;

    // 正在刷新
    private static boolean reFreshing = true;

    //是否需要刷新
    private static boolean isNeedRefresh = false;
    // 记录上传的故事弹出dialog
    private StoryOperateDialog mStoryDialog;

    /**
     * Message codes handled by MyHandler; onDestroyView() removes most of them so no queued work
     * runs after the view is gone.
     */
    private final static int CREATE_STORY_VERSION_SUCESS = 2;
    // 上传故事异常
    private final static int CREATE_STORY_ERROR = 3;
    // 上传新版本故事异常
    private final static int CREATE_STORY_VERSION_ERROR = 4;
    private final static int DELETE_STORY_VERSION_SUCESS = 5;
    private final static int DELETE_STORY_SUCESS = 6;

    private final static int PLAYLISTUPDATE = 7;
    private final static int MSG_SYNC = 8;
    private final static int MSG_GET_NET = 9;
    private final static int MSG_SYNC_WAITING = 10;

    /**
     * Pull-to-refresh wrapper around mListView; its spinner is started by getDataFromService() and
     * by the sign-in wait in onResume(), and stopped when those finish.
     */
    private RefreshableListView mListViewControl;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private List<MyUploadStoryDTO> mUploadList;

    /**
     * Story id to DTO map also given to the adapter; entries are replaced on each reload but not
     * cleared.
     */
    private HashMap<String, MyUploadStoryDTO> mUploadHashMaps;
    private BroadcastReceiver mBroadcastReceiver;

    private Map<String, Boolean> mPlayList;

    private StoryMoveDialog moveDialog;

    /**
     * Story chosen by the most recent long press; the reused operation dialog, the delete
     * confirmation and the move dialog all read this field when their buttons are pressed, not
     * when they are created.
     */
    private MyUploadStoryDTO myOperateStory;

    // 数据库监听
    private BBSDatabase.DBObserver mPlaylistObserver = new BBSDatabase.DBObserver() {
        @Override
        public void onChange() {
            // The reload is posted as PLAYLISTUPDATE so initCacheData() runs on the handler's
            // looper rather than inside the database callback.
            mHandler.sendEmptyMessage(PLAYLISTUPDATE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbSpeak = new MySpeakStorysDBService(getActivity());
        dbImage = new ImageDBService(getActivity());
        // Created in onCreate, so it is bound to the looper of the thread running onCreate; all
        // list updates from network callbacks are funneled through it.
        mHandler = new MyHandler();
        mPlayList = new HashMap<String, Boolean>();
        mUploadList = new ArrayList<MyUploadStoryDTO>();
        mUploadHashMaps = new HashMap<String, MyUploadStoryDTO>();
        // Read once here; a null extra is passed on unchanged when a story is played.
        mPlaylistId = getActivity().getIntent().getStringExtra("playlistId");

        // Only sets the static refresh flag; the list is first loaded in onCreateView().
        forceRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_story, null);
        mListViewControl = (RefreshableListView) view.findViewById(R.id.pull_refresh_list);
        mListView = mListViewControl.getRefreshableView();
        // BOTH enables pull-down (reload first page) and pull-up (next page); see
        // onPullDownToRefresh and onPullUpToRefresh.
        mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false);
        mEmtpyView = (TextView) view.findViewById(R.id.empty);
        mEmtpyView.setText(R.string.talk_story_empty);
        mListView.setEmptyView(mEmtpyView);

        // The adapter shares mUploadList and mUploadHashMaps, so later changes to them only need
        // notifyDataSetChanged().
        mAdapter = new MySpeakStoryAdapter(getActivity(), mUploadList, mUploadHashMaps);
        mAdapter.setClickDeal(new MySpeakStoryAdapter.ClickDeal() {

            @Override
            public void progress(MyUploadStoryDTO myUpload, String tag) {
                // Acts on the tapped row's status: 0 resumes or sends the user to edit, 1 pauses,
                // 2 and 5 resume the transfer, 8 and 11 retry creating the story on the server;
                // other statuses do nothing.
                switch(myUpload.getStatus()) {
                    case 0:
                        // 未上传
                        if (TextUtils.isEmpty(myUpload.getName()) || myUpload.getName().startsWith("Record_")
                                || TextUtils.isEmpty(myUpload.getCategoryId())) {
                            // 为空
                            Toast.makeText(getActivity(), R.string.save_story_error_nameorcategory,
                                    Toast.LENGTH_SHORT).show();
                            // A story whose name is empty or still starts with "Record_", or that
                            // has no category, must be edited before its transfer may start.
                            StoryRecordActivity.startRecordActivityByEdit(getActivity(), myUpload);
                        } else {
                            // The UI status changes to 1 only if the transfer manager reports that
                            // the upload actually started.
                            boolean isStart = TransferManager.getInstance(getActivity())
                                    .resumeUpload(tag);
                            if (isStart) {
                                myUpload.setStatus(1);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 1:
                        // 正在上传
                        TransferManager.getInstance(getActivity()).pauseUpload(tag);
                        // Status is set locally to paused without waiting for the transfer
                        // manager, so the row flips at once.
                        myUpload.setStatus(2);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // 暂停
                        boolean isStart = TransferManager.getInstance(getActivity())
                                .resumeUpload(tag);
                        if (isStart) {
                            myUpload.setStatus(1);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    // Unlike case 2, the row keeps status 5 here; the displayed state changes only
                    // on a later reload.
                    case 5:
                        // 上传出错，重新上传
                        TransferManager.getInstance(getActivity())
                                .resumeUpload(tag);
                        break;
                    case 8:
                        // 创建故事出错，重新请求
                        Message msgStory = Message.obtain();
                        // Routed through the handler, which calls createStoryVersionToserver() for
                        // both CREATE_STORY_ERROR and CREATE_STORY_VERSION_ERROR.
                        msgStory.what = CREATE_STORY_ERROR;
                        msgStory.obj = myUpload;
                        mHandler.sendMessage(msgStory);
                        break;
                    // Only status 11 lands here; status 8 is handled above.
                    case 11:
                        // With no media URL the file has not reached the server, so the transfer
                        // is resumed instead of creating the story.
                        if(TextUtils.isEmpty(myUpload.getMediaUrl())) {
                            TransferManager.getInstance(getActivity()).resumeUpload(tag);
                        } else {
                            Message msgStoryVersion = Message.obtain();
                            msgStoryVersion.what = CREATE_STORY_VERSION_ERROR;
                            msgStoryVersion.obj = myUpload;
                            mHandler.sendMessage(msgStoryVersion);
                        }
                        break;
                }
            }

            @Override
            public void action_upload(MyUploadStoryDTO myUpload) {
                // 故事上传或创建故事新版本
                if (!ILoginService.getIntance().isUserLogin()) {
                    toLoginAcitity();
                } else {
                    // Status ranges pick the step: below 6 starts the upload dialog flow, 6 to 8
                    // and 9 to 11 retry story creation through the handler, and 12 or more does
                    // nothing.
                    if (myUpload.getStatus() < 6) {
                        uploadStory(myUpload);
                    } else if(myUpload.getStatus() >= 6 &&
                    		myUpload.getStatus() < 9){
                    	Message msgStory = Message.obtain();
                    	msgStory.what = CREATE_STORY_ERROR;
                    	msgStory.obj = myUpload;
                    	mHandler.sendMessage(msgStory);
                    	
                    }else if (myUpload.getStatus() >= 9 &&
                            myUpload.getStatus() < 12) {

                        Message msgStoryVersion = Message.obtain();
                        msgStoryVersion.what = CREATE_STORY_VERSION_ERROR;
                        msgStoryVersion.obj = myUpload;
                        mHandler.sendMessage(msgStoryVersion);
                    }
                }
            }

            @Override
            public void refresh() {
                // Called by the adapter to reload everything from the database into the shared
                // list.
                initCacheData();
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(this);
        initCacheData();
        // A network fetch runs only when the database holds nothing for this user; otherwise
        // cached rows are shown and pull-down refreshes them.
        if (mUploadList.size() == 0) {
            getDataFromService(
                    StoryVersionsGetDTO.SORT_BY_SUBMITTIME
                    , 20
                    , null
                    , null
                    , true
                    );
        }
        // Playlist changes reload the list through PLAYLISTUPDATE; both registrations are undone
        // in onDestroyView().
        BBSDatabase.registPlayListObserve(mPlaylistObserver);
        // The upload observer is registered with an empty onChange, so upload table changes do not
        // reload the list from here.
        BBSDatabase.registUploadObserve(new BBSDatabase.DBObserver(){
            @Override
            public void onChange() {
            }
        });
        // A sync notification only redraws the rows from the current list; it does not re-query
        // the database.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mAdapter != null) {
                	notifyDataSetChanged();
                }
            }
        };
        BBSDataSyncManager.getInst().registNotifyReceiver(mBroadcastReceiver, BBSDataSyncManager.ITOLD_FRAGMENT_ID);
        return view;
    }

    /**
     * Rebuilds mUploadList from the database for the stored user id: not-uploaded rows first, then
     * uploaded rows, then refreshes the id map and the adapter. It also clears the static
     * reFreshing flag, which onResume() checks.
     */
    private void initCacheData() {
        reFreshing = false;
        mUploadList.clear();
        // Read under the id every write uses, also while a new sign-in is not yet confirmed.
        String userId = BBStoryApplication.getInst().getUserId_2();
        List<MyUploadStoryDTO> unDtos = dbSpeak.queryUnUploadSpeakStorys(userId);
        List<MyUploadStoryDTO> dtos = dbSpeak.queryUploadedSpeakStorys(userId);
        // Null or empty query results are skipped, so an empty database leaves the list empty and
        // the adapter shows the empty view.
        if (unDtos != null && unDtos.size() > 0) {
        	mUploadList.addAll(unDtos);
        }
        if (dtos != null && dtos.size() > 0) {
        	mUploadList.addAll(dtos);
        }
        if (mUploadList.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            // The adapter is told the user is the publisher when the user id equals, ignoring
            // case, the orgId read from appId.xml in assets.
            mAdapter.setPublisher(userId.equalsIgnoreCase(AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId")));
            if (unDtos != null && unDtos.size() > 0) {
                // Cached image bytes are looked up only for not-uploaded rows.
                mAdapter.setLocalImageBytes(dbImage.getImageCache(unDtos));
            }
            for (MyUploadStoryDTO dto : mUploadList) {
                // The remove then put replaces the entry for that id with the freshly loaded DTO,
                // so the map always holds the newest object for each id.
                if (mUploadHashMaps.containsKey(dto.getId())) {
                    mUploadHashMaps.remove(dto.getId());
                }
                mUploadHashMaps.put(dto.getId(), dto);
            }
        }
        // mAdapter is set before the first call in onCreateView, so this null check matters only
        // if this method runs earlier.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取上传故事列表
     */
    private void getDataFromService(int sortBy, int count, String lastId, List<String> categoryIds, final boolean isNew) {
        // Lists stories created by the application's stored user, in sortBy order and pages of count
        // items. The callback stores them and rebuilds the list from the database.
        mListViewControl.setRefreshing();
        // Only one creator id is sent: the application's stored user, the same id the database
        // rows are written under.
        List<String> creatorIds = new ArrayList<String>();
        creatorIds.add(BBStoryApplication.getInst().getUserId_2());
        GetStoryListAPI api = new GetStoryListAPI(AppSystem.getInstance().getAppId(), sortBy, false, count, lastId, categoryIds,creatorIds);
        BasicResponse.APIFinishCallback callback = new BasicResponse.APIFinishCallback() {
            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                // A failed or null response leaves the database and the list as they were; only
                // the refresh state below is reset.
                if (response != null && response.getStatus()) {
                    String userId = BBStoryApplication.getInst().getUserId_2();
                    GetStoryListAPI.GetStoryListResponse resp = (GetStoryListAPI.GetStoryListResponse) response;
                    List<StoryExpandDTO> dtos = resp.getStoryList();
                    // A new (first-page) load replaces this user's uploaded rows; a paging load
                    // keeps them and adds the new page.
                    if(isNew) {
                        dbSpeak.deleteUploadedSpeakStorys(userId);
                    }
                    if (dtos != null && dtos.size() > 0) {
                        // 数据存入数据库，从数据库获取数据
                        dbSpeak.insertUploadedSpeakStorys(userId, dtos);
                    } else {
                        if (isNew) {
                            // Hidden only on a first-page load that returned nothing;
                            // initCacheData() makes it visible again if local unuploaded rows
                            // remain.
                            mListView.setVisibility(View.GONE);
                        }
                    }
                    // 更新UI
                    initCacheData();
                }
                // Runs for success and failure alike, so the pull-to-refresh spinner always stops.
                mLoading = false;
                isNeedRefresh = false;
                mListViewControl.onRefreshComplete();
            }
        };
        // The handler object ties the callback to the API before the request is executed.
        new BBStoryHttpResponseHandler(api, callback);
        BBStoryRestClient.execute(api);
    }

    @Override
    public String getNavigationTag() {
        return "tag0_my_story";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows are ignored; other positions are shifted by the header count to
        // index mUploadList.
        if (position >= mListView.getHeaderViewsCount()) {
            position = position - mListView.getHeaderViewsCount();
            StoryExpandDTO s = mUploadList.get(position);
            UserInfo user = BBStoryApplication.getInst().getUserInfo();
            if (s != null) {
                if (user != null) {
                    s.setCreatorNickName(user.getmNickName());
                }
                // Only server stories are recorded in the recent-play table; local recordings are
                // played without being recorded.
                if (!mUploadList.get(position).isLocal()) {
                    MyRecentPlayStorysDSBService db = new MyRecentPlayStorysDSBService(getActivity());
                    db.insertMyRecentPlayStory(BBStoryApplication.getInst().getUserId_2(), s);
                }
                // The controller is pointed at this playlist under the first default playlist name
                // before play() is called.
                BBStoryApplication.getInst().getPlayController().setStoryPosition(mPlaylistId, PlayController.DEF_PLAYLISTNAMES[0]);
                PlayController.getInstance().play(s);
                BBStoryMainActivity.startActivity(getActivity(), "tag0_story_player", "tab_my_story", mPlaylistId, getActivity().getIntent() == null ? "" : getActivity().getIntent().getStringExtra("typeName"), BBStoryMainActivity.ComeFromEnum.MyStoryActivity, true);
                // Finishing the host activity leaves the player screen started above as the
                // visible one.
                getActivity().finish();
            }
        }
    }
    
    @Override
    public void onResume() {
        // reFreshing is static and set by onPause(), so returning to this fragment reloads the
        // list from the database.
        if (reFreshing) {
            initCacheData();
            String userId = ILoginService.getIntance().getLoginUserId();
            // When the login service reports a user id that differs from the application's stored
            // one, the spinner is shown and MSG_SYNC_WAITING rechecks every 5000 ms until they
            // match.
            if (!TextUtils.isEmpty(userId) && !userId.equals(BBStoryApplication.getInst().getUserId_2())) {
                mListViewControl.setRefreshing();
                Message msg = new Message();
                msg.what = MyStoryFragment.MSG_SYNC_WAITING;
                mHandler.sendMessageDelayed(msg, 5000);
            }
        }
        // The reload happens before the superclass call, so the list is already refreshed when the
        // fragment resumes.
        super.onResume();
    }
    
    @Override
    public void onPause() {
        // Marks that the next onResume() must reload; shared by every instance because the flag is
        // static.
        reFreshing = true;
        super.onPause();
    }
    
    @Override
    public void onDestroyView() {
    	// Receivers and observers are removed first so no new reloads are queued while the view is
    	// torn down.
    	BBSDataSyncManager.getInst().unregistNotifyReceiver(mBroadcastReceiver);
        BBSDatabase.unregistPlayListObserve(mPlaylistObserver);
        BBSDatabase.unregistUploadObserve();
        // 正在同步的stype改为同步失败
        resetStoryStatus();
        // Pending messages that would reload the list or start network calls are dropped, so they
        // cannot touch views after destruction.
        mHandler.removeMessages(PLAYLISTUPDATE);
        mHandler.removeMessages(MSG_GET_NET);
        mHandler.removeMessages(MSG_SYNC);
        mHandler.removeMessages(DELETE_STORY_SUCESS);
        mHandler.removeMessages(DELETE_STORY_VERSION_SUCESS);
        mHandler.removeMessages(CREATE_STORY_VERSION_ERROR);
        mHandler.removeMessages(CREATE_STORY_ERROR);
        // Detaches the adapter's own listeners before the view hierarchy goes away.
        mAdapter.cancelListener();
        super.onDestroyView();
    }

    public void uploadStory(final StoryExpandDTO story) {
        // The upload starts only after the network check callback answers for the "upload_story"
        // tag with success.
        NetValidDialog.netValid(getActivity(), "upload_story", new NetValidDialog.NetValid() {
            @Override
            public void netValid(String transfer, boolean successed) {
                // Callbacks for other tags or failed checks do nothing; a signed-out user also
                // gets no feedback here.
                if ("upload_story".equals(transfer) && successed) {
                    if (ILoginService.getIntance().isUserLogin()) {
                        String nickName = null;
                        UserInfo user = BBStoryApplication.getInst().getUserInfo();
                        if (user != null) {
                            nickName = user.getmNickName();
                        }
                        if (TextUtils.isEmpty(nickName)) {
                            Toast.makeText(getActivity(), R.string.nick_name_check, Toast.LENGTH_SHORT).show();
                        } else {
                            // When the current nickname differs from the story's, both the creator
                            // nickname and the creator id are overwritten with the current user's
                            // before upload.
                            if (!nickName.equals(story.getCreatorNickName())) {
                                String userId = BBStoryApplication.getInst().getUserId_2();
                                story.setCreatorNickName(nickName);
                                story.setCreatorId(userId);
                            }
                            // Upload starts only with a nonempty nickname; otherwise the user sees
                            // the nick_name_check message.
                            StoryOperateUtils.uploadStory(getActivity(), story);
                        }
                    }
                }
            }

        });
    }

    /**
     * 跳转登陆界面
     */
    private void toLoginAcitity() {
        // Starts the shared login screen; the list is not reloaded here, but onResume() will
        // reload on return.
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
    }

    private void showCoin(String coin) {
        // The coin value fills the format placeholder of the encourage_coin string.
        Toast.makeText(getActivity(), String.format(getActivity().getString(R.string.encourage_coin), coin), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs every queued action on the handler's looper; messages arriving before onCreateView()
     * has set mAdapter are dropped.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mAdapter != null) {
                switch (msg.what) {
                    case CREATE_STORY_VERSION_SUCESS:
                        String coin = (String) msg.obj;
                        if (!TextUtils.isEmpty(coin)) {
                            showCoin(coin);
                        }
                        break;
                    case CREATE_STORY_ERROR:
                        // Both create cases call the same method; whether a story or a new version
                        // is created is decided by the DTO's own fields.
                        MyUploadStoryDTO storyError = (MyUploadStoryDTO)msg.obj;
                        createStoryVersionToserver(storyError);
                        break;
                    case CREATE_STORY_VERSION_ERROR:
                        MyUploadStoryDTO storyversionError = (MyUploadStoryDTO)msg.obj;
                        createStoryVersionToserver(storyversionError);
                        break;
                    case MSG_GET_NET:
                        initCacheData();
                        break;
                    case MSG_SYNC:
                        initCacheData();
                        break;
                    case PLAYLISTUPDATE:
                        initCacheData();
                        break;
                    case DELETE_STORY_VERSION_SUCESS:
                        // Sends the server delete; the list row is removed only when
                        // DELETE_STORY_SUCESS arrives.
                        StoryExpandDTO storyversion = (StoryExpandDTO)msg.obj;
                       deleteStoryFromServer(storyversion);
                        break;
                    case DELETE_STORY_SUCESS:
                        // 删除故事成功
                        MyUploadStoryDTO story = (MyUploadStoryDTO)msg.obj;
                        // The row is removed from memory first and then from the uploaded table,
                        // so a later reload does not bring it back.
                        mUploadList.remove(story);
                        notifyDataSetChanged();
                        dbSpeak.deleteUploadedSpeakStory(BBStoryApplication.getInst().getUserId_2(),story.getId());
                        Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_SYNC_WAITING:
                        String userId = ILoginService.getIntance().getLoginUserId();
                        // Polling stops when the login id is empty or matches the stored id, then
                        // the spinner stops and the list reloads; otherwise one new check is
                        // queued.
                        if (TextUtils.isEmpty(userId) || userId.equals(BBStoryApplication.getInst().getUserId_2())) {
                            mListViewControl.onRefreshComplete();
                            mHandler.removeMessages(MSG_SYNC_WAITING);
                            initCacheData();
                        } else {
                            // Pending checks are removed before one is queued, so at most one
                            // MSG_SYNC_WAITING is pending at a time.
                            mHandler.removeMessages(MSG_SYNC_WAITING);
                            Message msg1 = new Message();
                            msg1.what = MyStoryFragment.MSG_SYNC_WAITING;
                            mHandler.sendMessageDelayed(msg1, 5000);
                        }
                    default:
                        break;
                }
            }
        };
    }

    private void notifyDataSetChanged() {
        // Skips the redraw when the fragment is no longer attached to an activity.
        if (isAdded()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    	 // Pull-down always reloads the newest 20 stories and replaces the stored uploaded rows.
    	 getDataFromService(StoryVersionsGetDTO.SORT_BY_SUBMITTIME, 20, null, null, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        String lastId = null;
        // The next page starts after the last row's id; with an empty list lastId stays null and
        // the first page is fetched without clearing stored rows.
        if (mUploadList.size() > 0) {
            lastId = mUploadList.get(mUploadList.size() - 1).getId();
        }
        getDataFromService(StoryVersionsGetDTO.SORT_BY_SUBMITTIME, 20, lastId, null, false);
    }

    /**
     * 弹出删除故事确认对话框
     */
    private void showDeleteDialog() {
        // Confirmation for deleting myOperateStory; cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_story);
        builder.setMessage(R.string.delete_story_msg);
        builder.setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               deleteMyStory();
            }

        });
        builder.show();
    }
    
    private void deleteMyStory() {
    	String userId = BBStoryApplication.getInst().getUserId_2();
        // The story counts as not uploaded when a row with its id exists in the not-uploaded table
        // for the stored user.
        MyUploadStoryDTO dto = dbSpeak.queryUnUploadSpeakStory(userId, myOperateStory.getId());
        if(dto != null){//未上传
        	 mUploadList.remove(myOperateStory);
             notifyDataSetChanged();
             TransferManager.getInstance(getActivity()).cancelUpload(myOperateStory.getToldID());
             // The transfer is cancelled and the row is deleted by told id.
             dbSpeak.deleteUnUploadSpeakStory(BBStoryApplication.getInst().getUserId_2(), myOperateStory.getToldID());
             reSetPlayList(myOperateStory,true);
        }else{//已上传
           // Uploaded stories are deleted on the server only when they are still in the uploaded
           // table; list removal then waits for the server's success message.
           if(dbSpeak.queryUploadedSpeakStory(userId, myOperateStory.getId()) != null){//服务器上存在
        	   deleteStoryFromServer(myOperateStory);
           }else{//不存在
        	   // A story in neither table is only removed from the on-screen list.
        	   mUploadList.remove(myOperateStory);
               notifyDataSetChanged();
           }
           reSetPlayList(myOperateStory, false);
        }
        // Tells the playlist screen to reload its local data after any delete path.
        MyPlayListFragment.forceRefreshLocal();
    }
    
    private void reSetPlayList(MyUploadStoryDTO myOperateStory, boolean isNext) {
    	// Only when the deleted story is the one playing and isNext is true does playback move to
    	// the next story; the playlist is reloaded either way.
    	if(PlayController.getInstance().getCurrentPlayStory() != null && myOperateStory.getId()
                .equals(PlayController.getInstance().getCurrentPlayStory().getId())) {
        	if(isNext) {
        		PlayController.getInstance().next();
        	}
        }
        // 重新加载播放列表
        PlayController.getInstance().resetPlayList();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        // Returning false for header rows leaves the long press unhandled.
        if (position < mListView.getHeaderViewsCount()) {
            return false;
        }
        position = position - mListView.getHeaderViewsCount();
        myOperateStory = mUploadList.get(position);
        // Statuses 1 to 11 have an active or resumable transfer, which is paused while the
        // operation dialog is open.
        if (myOperateStory.getStatus() > 0 && myOperateStory.getStatus() < 12) {
            TransferManager.getInstance(getActivity()).pauseUpload(myOperateStory.getToldID());
        }
        // The dialog and its button callbacks are created once and reused; they act on whatever
        // myOperateStory holds when a button is pressed.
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
        Window window = mStoryDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        //添加动画
        window.setWindowAnimations(R.style.dialog_bottom_enterandout);
        // Local stories cannot be added to another playlist, so that button is hidden for them.
        if (myOperateStory.isLocal()) {
            mStoryDialog.controlAddToButtonShow(false);
        } else {
            mStoryDialog.controlAddToButtonShow(true);
        }
        mStoryDialog.show();
        // Returning true consumes the long press so the item click does not also start playback.
        return true;
    }

    private void AddToOtherPlayList() {
        // The move dialog is reused and only given the current story and refreshed before each
        // showing.
        if (moveDialog == null) {
            moveDialog = new StoryMoveDialog(getActivity());
        }
        moveDialog.setStoryExpandDTO(myOperateStory);
        moveDialog.forseRefresh();
        moveDialog.show();
    }

    private void updateStoryStatus(String storyId, int status) {
        // Writes the new status into the not-uploaded table row whose StoryId matches; the
        // in-memory DTO is not changed.
        ContentValues values = new ContentValues();
        values.put("Status", status);
        dbSpeak.updateUnUploadSpeakStory(values, "StoryId=?", new String[] {storyId});
    }

    /**
     * 创建新版故事
     * @param story
     */
    private void createStoryVersionToserver(final MyUploadStoryDTO story) {
        // Without a network only a toast is shown and the stored status stays as it was.
        if (!NetworkUtils.isNetworkAvaliable(getActivity())) {
            Toast.makeText(getActivity(), R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            // Status 10 marks the request in progress; if the view is destroyed before the reply,
            // resetStoryStatus() turns it into 11 so it can be retried.
            values.put("Status", 10);
            dbSpeak.updateUnUploadSpeakStory(values, "StoryId=?",
                    new String[] {story.getId()});
            // Counted before sending; with REQUEST_COUNT 1 the first failure finds the count at 1,
            // resets it to 0 and shows the error.
            mRequestCount++;
            StoryCreateDTO createDTO = new StoryCreateDTO();
            createDTO.setMediaUrl(story.getMediaUrl());
            createDTO.setSeconds(story.getSeconds());
            createDTO.setClientType(2);
            createDTO.setName(story.getName());
            createDTO.setCategoryId(story.getCategoryId());
            createDTO.setMediaType(0);
            createDTO.setAppId(AppSystem.getInstance().getAppId());
            createDTO.setStatus("1");
            createDTO.setMediaUrl(story.getMediaUrl());
            createDTO.setCreatorId(story.getCreatorId());
            createDTO.setHtml(story.getHtml());
            createDTO.setSeriesId(story.getSeriesId());
            CreateStoryAPI api = new CreateStoryAPI(createDTO);
            BasicResponse.APIFinishCallback callback = new BasicResponse.APIFinishCallback() {
                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    // On success the local row is marked uploaded under the server's new story id
                    // and the list is reloaded from the database.
                    if (response != null && response.getStatus()) {
                        Context context = getActivity();
                        if (context != null) {
                            // The encourage_coin resource is shown as is here, without a coin
                            // value formatted in as showCoin() does.
                            Toast.makeText(context, R.string.encourage_coin, Toast.LENGTH_SHORT).show();
                        }
                        CreateStoryAPI.CreateStoryResponse res = (CreateStoryAPI.CreateStoryResponse) response;
                        dbSpeak.uploadStorySucess(story.getId(), res.getStoryId());
                        initCacheData();
                    } else {
                        // Any failure stores status 11, so a later tap on the row goes through the
                        // case 11 retry path.
                        updateStoryStatus(story.getId(), 11);
                        // Retries are re-queued through the handler only while fewer than
                        // REQUEST_COUNT requests have been counted.
                        if (mRequestCount >= REQUEST_COUNT) {
                            mRequestCount = 0;
                            Context context = getActivity();
                            if (context != null) {
                                Toast.makeText(context, displayErrMessage, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.what = CREATE_STORY_VERSION_ERROR;
                            msg.obj = story;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            };
            new BBStoryHttpResponseHandler(api, callback);
            BBStoryRestClient.execute(api);
        }
    }

    private void resetStoryStatus() {
        // Runs from onDestroyView(): rows still marked in progress are rewritten in the database
        // so they show as failed on the next load.
        if (mUploadList != null) {
            for (int i = 0; i < mUploadList.size(); i++) {
                MyUploadStoryDTO upload = mUploadList.get(i);
                // Status 7 becomes 8 and status 10 becomes 11; the in-memory list is not changed
                // because the view is going away.
                if (upload.getStatus() == 7) {
                    ContentValues values = new ContentValues();
                    values.put("Status", 8);
                    dbSpeak.updateUnUploadSpeakStory(values, "StoryId=?",
                            new String[] {upload.getId()});
                } else if (upload.getStatus() == 10) {
                    // 正在更新
                    ContentValues values = new ContentValues();
                    values.put("Status", 11);
                    dbSpeak.updateUnUploadSpeakStory(values, "StoryId=?",
                            new String[] {upload.getId()});
                }
            }
        }
    }
    /**
     * 删除服务器上的storyDTO
     */
    private void deleteStoryFromServer(final StoryExpandDTO story) {
        // Deletes by the story's own id; the server's answer decides between the success message
        // and an error toast.
        DeleteMyRecordStoryAPI api = new DeleteMyRecordStoryAPI(story.getId());
        BasicResponse.APIFinishCallback callback = new BasicResponse.APIFinishCallback() {
            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                // Success is handed to the handler, which removes the row from the list and the
                // uploaded table.
                if (response != null && response.getStatus()) {
                    // 更新UI
                    Message msg = Message.obtain();
                    msg.obj = story;
                    msg.what = DELETE_STORY_SUCESS;
                    mHandler.sendMessage(msg);
                } else {
                    // On failure the server's message is shown only if the fragment still has an
                    // activity.
                    Context context = getActivity();
                    if (context != null) {
                        Toast.makeText(context, displayErrMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        new BBStoryHttpResponseHandler(api, callback);
        BBStoryRestClient.execute(api);
    }

    public static void forceRefresh() {
        // Static flag shared by all instances; set from onCreate() and from other screens, and
        // cleared when a server list request finishes.
        isNeedRefresh = true;
    }

}
