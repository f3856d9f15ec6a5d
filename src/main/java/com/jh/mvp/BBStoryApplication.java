/*
 * The Application sets up process-wide state at startup: a global download listener that mirrors
 * progress into the download database, the user and download database services, the play
 * controller, connectivity-driven data sync, the push service and a local login broadcast
 * receiver. The current user id and UserInfo live in synchronized fields, reloaded from the local
 * user table with a fallback server request. Server results and login changes are funnelled
 * through mHandler, where MESSAGE_GET_USERINFOR can lead to UPDATE_OR_INSERT_USER_INFO and then
 * SYNC_USER_INFO, which moves anonymous data onto a logged-in account.
 */
package com.jh.mvp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.download.DownloadService;
import com.jh.common.download.GlobalDownLoadListener;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.share.webservice.ShareAppIdServiceFromServer;
import com.jh.mvp.common.cache.CacheManager;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.push.PushService;
import com.jh.mvp.common.receiver.AlarmClock;
import com.jh.mvp.common.receiver.ConnectivityListener;
import com.jh.mvp.common.receiver.ConnectivityReceiver;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.SynData;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.more.net.UserGetUserInfoAPI;
import com.jh.mvp.my.db.DownloadDBService;
import com.jh.mvp.my.db.DownloadDataObserver;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.DownloadUpdateDTO;
import com.jh.mvp.my.fragment.MyPlayListFragment;
import com.jh.mvp.my.fragment.MyStoryFragment;
import com.jh.mvp.play.player.PlayController;

import java.util.HashMap;

public class BBStoryApplication extends PublicApplication {

private static final String TAG = "BBStoryApplication";

/**
 * Set in onCreate, so getInst returns null before the application has been created.
 */
private static BBStoryApplication instance;

private String mUserId;

private UserInfo mUser;

/**
 * One-shot flag: isDynamicRequest returns it and resets it to false, so only the first reader
 * after setDynamicRequest(true) sees true.
 */
private boolean mDynamicRequest;

private SharedPreferences mSp;
private DownloadDBService downloadDBService;
private UserDBService userDBService;

private PlayController mPlayController;

/**
 * Per-download bookkeeping keyed by URL or guid, holding the last reported byte counts, a callback
 * counter used to throttle database writes and a status (192 downloading, 200 finished). Cleared
 * on login, logout and anonymous login.
 */
private HashMap<String, DownloadUpdateDTO> updateDowloadDBInfos;

private GlobalDownLoadListener globalListener;
private LoginReceiver mLoginReceiver;

private ConnectivityReceiver mConnectivityReceiver;

private ConnectivityListener mConnectivityListener;

public void onCreate() {
    super.onCreate();
    // 异常处理
    CustomExceptionHandler.getInst().init(this);
    instance = this;
    
    globalListener = new GlobalDownLoadListener() {
	
	public void setDownloadAllSize(String url, float allSize) {
	}
	
	public void setDownloadedSize(String url, float downloadedSize) {
	}
	
	public void setDownAllSize(float downLoadAllSize) {
	}
	
	public void setDownloadedSize(float downloadedSize) {
	}
	
	public void success(String srcUrl, String saveLocation) {
		
	    // A known entry that is not yet 200 first gets its last recorded byte counts written, then
	    // is marked successful. A repeated success for the same key finds status 200 and writes
	    // nothing.
	    if (updateDowloadDBInfos.containsKey(srcUrl)) {
		// 200：下载完成状态
		if (updateDowloadDBInfos.get(srcUrl).getStatus() != 200) {
		    downloadDBService.updateProgress(getInst().getUserId_2(),
		            srcUrl, (long) updateDowloadDBInfos.get(srcUrl).getTotalBytes(), (long) updateDowloadDBInfos.get(srcUrl).getDownloadBytes());
		
		    downloadDBService.success(getInst().getUserId_2(), srcUrl, saveLocation);
			updateDowloadDBInfos.get(srcUrl).setCount(0);
			updateDowloadDBInfos.get(srcUrl).setStatus(200);
		}
	    } else {
		// No progress was ever seen for this key, so success is written directly and a status-200
		// entry with zero bytes is added, making later success calls for it no-ops.
		downloadDBService.success(getInst().getUserId_2(), srcUrl, saveLocation);
		DownloadUpdateDTO info = new DownloadUpdateDTO();
		info.setCount(0);
		info.setDownloadBytes(0);
		info.setTotalBytes(0);
		info.setStoryId(srcUrl);
		info.setStatus(200);
		updateDowloadDBInfos.put(srcUrl, info);
	    }
	}
	
	public void setDownloadedSize(String url_or_Guid,
		float downloadedSize, float allSize) {
	    // Throttle trace: a new entry starts at count 1 without a write; each call below 11
	    // increments the count, and the call that finds 11 writes progress and resets to 0. After
	    // a reset, eleven calls raise it to 11 and the twelfth writes.
	    if (updateDowloadDBInfos.containsKey(url_or_Guid)) {
		/* **************************************************************************** */
		// 控制一下写库的频繁度：每隔10次回调才更新一次进度；192：下载中状态
		if (updateDowloadDBInfos.get(url_or_Guid).getCount() > 10) {
		    downloadDBService.updateProgress(getInst().getUserId_2(),
			    url_or_Guid, (long) allSize, (long) downloadedSize);
		    updateDowloadDBInfos.get(url_or_Guid).setCount(0);
		    updateDowloadDBInfos.get(url_or_Guid)
			    .setStatus(192);
		} else {
		    updateDowloadDBInfos.get(url_or_Guid)
			    .setCount(
				    updateDowloadDBInfos.get(url_or_Guid)
					    .getCount() + 1);
		    updateDowloadDBInfos.get(url_or_Guid)
			    .setStatus(192);
		}
		// Byte counts are kept on every callback, even when the database write is skipped, so
		// success and failed can flush the latest values.
		updateDowloadDBInfos.get(url_or_Guid).setDownloadBytes(
			downloadedSize);
		updateDowloadDBInfos.get(url_or_Guid).setTotalBytes(allSize);
		
		/* **************************************************************************** */
	    } else {
		
		DownloadUpdateDTO info = new DownloadUpdateDTO();
		info.setCount(1);
		info.setDownloadBytes(downloadedSize);
		info.setTotalBytes(allSize);
		info.setStoryId(url_or_Guid);
		info.setStatus(192);
		updateDowloadDBInfos.put(url_or_Guid, info);
	    }
	}
	
	// Marks the download failed, flushes the last known progress, then removes the entry, so a
	// restarted download begins counting again from 1.
	public void failed(String srcUrl, Exception e) {
	    
		LogUtils.getInst().logE("downNoNet", "网络ich了");
		downloadDBService.failed(getInst().getUserId_2(), srcUrl);
		if (updateDowloadDBInfos.containsKey(srcUrl)) {
		    downloadDBService.updateProgress(getInst().getUserId_2(),
		            srcUrl, (long) updateDowloadDBInfos.get(srcUrl).getTotalBytes(), (long) updateDowloadDBInfos.get(srcUrl).getDownloadBytes());
		    updateDowloadDBInfos.remove(srcUrl);
		}
		
	}
};
// Registers with the DownloadService singleton so these callbacks fire for every download in the
// process.
DownloadService.getInstance().addGlobalListener(globalListener);	


    mSp = PreferenceManager
            .getDefaultSharedPreferences(getApplicationContext());

    updateDowloadDBInfos = new HashMap<String, DownloadUpdateDTO>();

    userDBService = new UserDBService(getApplicationContext());
    downloadDBService = new DownloadDBService(getApplicationContext());

    initUserInfoFromLocal();

    LogUtils.getInst().logD(TAG, "mUserId" + getUserId_2());
	
    mPlayController=PlayController.getInstance();

    mConnectivityReceiver = new ConnectivityReceiver();

    mConnectivityReceiver.register(getApplicationContext());

    // Every time the connectivity receiver reports a connection, pending data is synced again;
    // disconnect and airplane-mode changes are ignored.
    mConnectivityListener = new ConnectivityListener() {

	@Override
	public void onConnected(Context ctx, int type, NetworkInfo info) {
	    SynData.getInstance().synDatas();
	}

	@Override
	public void onDisconnected(Context ctx) {

	}

	@Override
	public void onAirplaneModeChanged(Context ctx, boolean isAirplaneModeOn) {

	}
    };
    
    mConnectivityReceiver.registerListener(mConnectivityListener);
    
    // One sync at startup, without waiting for a connectivity event.
    SynData.getInstance().synDatas();
    // The requests that could not be sent (cache.db) go out again now; CacheManager does the same
    // by itself on every later reconnect.
    CacheManager.getInstance().start();
    
    AlarmClock.setListener();

    // 启动推送服务
    startPushService();
    
   registeLoginReceiver();

   // Calls updateStatusToFailed for the last user id known to the login service, at every process
   // start.
   MySpeakStorysDBService dbSpeak  = new MySpeakStorysDBService(this);
   dbSpeak.updateStatusToFailed(getInst().getLastUserId());
   ShareAppIdServiceFromServer.getShareAppId(this);
}

/**
 * Dropping the entry means the next progress callback recreates it with count 1 and status 192,
 * and a later success is written to the database again.
 */
public void removeDowloadInfo(String storyId) {
    if (updateDowloadDBInfos != null
            && updateDowloadDBInfos.containsKey(storyId)) {
        updateDowloadDBInfos.remove(storyId);
    }
}

/*
 * registe login/register broadcast
 */
private void registeLoginReceiver() {
   mLoginReceiver = new LoginReceiver();
   IntentFilter filter = new IntentFilter();
   filter.addAction("com.jh.login.broadcast");
   // Registered with LocalBroadcastManager, so only broadcasts sent inside this process through
   // the same manager reach LoginReceiver.
   LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, filter);
}


/**
 * Undoes the registrations made in onCreate: the connectivity listener, the connectivity receiver
 * and the local login receiver.
 */
@Override
public void onTerminate() {
	super.onTerminate();
	LogUtils.getInst().logD(TAG, "onTerminate");
	mConnectivityReceiver.unregisterListener(mConnectivityListener);
	unregisterReceiver(mConnectivityReceiver);
	LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
}

public void reSetDownloadList() {
	DownloadDataObserver.getInst(instance).loadDBdata();
}

public void clearPlayList() {
	PlayController.getInstance().clearStoryList();
}

/**
 * 获取联通性检测广播接收者
 */
public ConnectivityReceiver getConnectivityReceiver() {
    return mConnectivityReceiver;
}

public static BBStoryApplication getInst() {
    return instance;
}

public PlayController getPlayController() {
	return mPlayController;
}
/**
 * 获取是否需要动态请求标记
 */
public boolean isDynamicRequest() {
    boolean ret = mDynamicRequest;
    mDynamicRequest = false;/* 取出时设置为false */
    return ret;
}
/**
 * 设置是否需要动态请求标记
 */
public void setDynamicRequest(boolean dynamicRequest) {
    mDynamicRequest = dynamicRequest;
}

public SharedPreferences getSharedPre() {
    return mSp;
}

private static final int MESSAGE_GET_USERINFOR = 0;

private static final int UPDATE_OR_INSERT_USER_INFO = 1;

private static final int SYNC_USER_INFO = 2;

/**
 * Created with no Looper argument while the Application is constructed on the main thread, so
 * every message, including those posted from network callbacks, is handled there one at a time.
 */
private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
	switch (msg.what) {
	// With no logged-in user id the cached user is cleared to null. Either way the download list
	// is reloaded for whichever user is now current.
	case MESSAGE_GET_USERINFOR:
	    String userId = ILoginService.getIntance().getLoginUserId();
	    LogUtils.getInst().logI("AccountAnony", "登录后获取用户Id：" + userId);
	    if (!TextUtils.isEmpty(userId)) {
		getUserInfoFromServer(userId);
	    } else {

	    	setUserInfor(null,
			    null);
	    }
	    reSetDownloadList();
	    break;
	case UPDATE_OR_INSERT_USER_INFO:
	    // A null payload ends the chain here, so SYNC_USER_INFO is not sent.
	    UserInfo ui = (UserInfo) msg.obj;
	    if (ui != null) {
		saveUserInfo(ui);
		// The download list reloaded at MESSAGE_GET_USERINFOR still belonged to the previous user
		// when this one had no local row yet.
		reSetDownloadList();
		mHandler.sendEmptyMessage(SYNC_USER_INFO);
	    }
	    break;
	case SYNC_USER_INFO:
	    LogUtils.getInst().logI("AccountAnony", "开始同步数据");
	    // Logged-in users get clearCacheData(newUserId, false) and, when the stored old user has a
	    // non-empty id, their database rows and story data moved from that id to the new one;
	    // others get clearCacheData(newUserId, true).
	    UserInfo oldUser = userDBService.queryuserInfo(true);
	    String newUserId = ILoginService.getIntance().getLoginUserId();
	    // 说明是登录用户
	    boolean isLoginUser = ILoginService.getIntance().isUserLogin();
	    if (isLoginUser) {
		LogUtils.getInst().logI("AccountAnony", "我是注册用户");
		userDBService.clearCacheData(newUserId, false);
		if (oldUser != null && !TextUtils.isEmpty(oldUser.getmID())) {
		    userDBService.synAnonymityUserToLoginUser(oldUser.getmID(),
			    newUserId);
		    StoryOperateUtils.portInfo2NewUser(oldUser.getmID(), newUserId);// 匿名数据同步
		}
		Intent intent = new Intent();
		intent.setAction("Login_save_userinfo");
		// Sent with Context.sendBroadcast, not the local manager, so it is a system-wide broadcast
		// unlike the login broadcast this class listens for.
		sendBroadcast(intent);
	    } else {
		LogUtils.getInst().logI("AccountAnony", "我不是注册用户");
		userDBService.clearCacheData(newUserId, true);
	    }
	    break;
	default:
	    break;
	}
	super.handleMessage(msg);
    }
};

/*
 * 从服务器获取用户个人信息
 */
private void getUserInfoFromServer(final String userId) {
    // Look up
    if (userId != null) {
	// A local row, if present, is installed at once; the network request below still runs, so a
	// fresh server copy later replaces it through UPDATE_OR_INSERT_USER_INFO.
	if (userDBService == null) {
	    userDBService = new UserDBService(getApplicationContext());
	}
	UserInfo ui = userDBService.queryUserInfo(userId);
	if (ui != null) {
	    LogUtils.getInst().logI("AccountAnony",
		    "本地数据库已经有了该账号userId:" + userId);

	    setUserInfor(userId, ui);
	} else {
	    LogUtils.getInst().logI("AccountAnony",
		    "本地数据库还没有了该账号userId:" + userId);
	}
    }

    // 网络请求
    if (NetworkUtils.isNetworkAvaliable(this) && userId != null) {
	UserGetUserInfoAPI api = new UserGetUserInfoAPI(userId);
	new BBStoryHttpResponseHandler(
		api, new BasicResponse.APIFinishCallback() {

		    @Override
		    public void onRemoteApiFinish(BasicResponse response,
			    String displayErrMessage) {

			if ((response != null) && (response.getStatus())) {

			    LogUtils.getInst().logI("AccountAnony",
				    "用户信息获取成功userId:" + userId);
			    // 获取信息成功
			    UserGetUserInfoAPI.GetUserInfoResponse res = (UserGetUserInfoAPI.GetUserInfoResponse) response;
			    UserInfo user = res.getUserInfo();

			    // Marking the user anonymous makes saveUserInfo also copy gender and age level
			    // into shared preferences.
			    if (!ILoginService.getIntance().isUserLogin()) {
				user.setmAnonyUser(true);
			    }

			    Message msg = Message.obtain();
			    msg.what = UPDATE_OR_INSERT_USER_INFO;
			    msg.obj = user;
			    mHandler.sendMessage(msg);
			} else {
		
			    // On failure only anonymous sessions get a placeholder UserInfo holding just the
			    // id and the anonymous flag; a logged-in user keeps whatever is cached.
			    if (!ILoginService.getIntance().isUserLogin()) {
				
				UserInfo user = new UserInfo();
				user.setmID(userId);
				user.setmAnonyUser(true);
				Message msg = Message.obtain();
				msg.what = UPDATE_OR_INSERT_USER_INFO;
				msg.obj = user;
				mHandler.sendMessage(msg);
			    }
			}
			LogUtils.getInst().logI("AccountAnony",
				"displayErrMessage:" + displayErrMessage);
		    }
		});
	BBStoryRestClient.execute(api);
    }
}

/**
 * Lazily reloads from the local store whenever the id is null or empty; synchronized with
 * setUserInfor so the id and the user object are updated together.
 */
public synchronized String getUserId_2() {
    if (TextUtils.isEmpty(mUserId)) {
	initUserInfoFromLocal();
    }
    return mUserId;
}

/**
 * The id comes from the login service's last user id. With an id but no local row, a server fetch
 * starts and mUser is set to null for now; the result arrives later through mHandler. With no id,
 * both fields become null.
 */
private void initUserInfoFromLocal() {
    UserInfo userInfo = null;
    String userID = ILoginService.getIntance().getLastUserId();
    if (!TextUtils.isEmpty(userID)) {
	UserDBService db = new UserDBService(getApplicationContext());
	userInfo = db.queryUserInfo(userID);
    }
    if (userInfo == null && !TextUtils.isEmpty(userID)) {
	// 本地数据不存在这个新用户
	getUserInfoFromServer(userID);
    }
    setUserInfor(userID, userInfo);
}

public synchronized void setUserInfor(String userID, UserInfo userInfo) {

    mUserId = userID;
    mUser = userInfo;
}

/**
 * Reloads on every call, so each call for a user without a local row also starts another server
 * request.
 */
public synchronized UserInfo getUserInfo() {
    if (mUser == null) {
    }
    // 每次都从本地重新加载，保证拿到最新的用户信息
    initUserInfoFromLocal();
    return mUser;
}

/**
 * The callback gets the id from ContextDTO plus the cached name and thumbnail URL, and is skipped
 * silently if the id is empty or no user is found. Without a login, LoginActivity is opened;
 * NEW_TASK is required when starting an activity from the application context.
 */
public void getUserInfo(IUserInfo iUserInfo) {
    if (ILoginService.getIntance().isUserLogin()) {
	UserInfo user = getUserInfo();
	String currentUserId = ContextDTO.getUserId();
	if (!TextUtils.isEmpty(currentUserId) && iUserInfo != null
		&& user != null) {
	    iUserInfo.userInfo(currentUserId, user.getmName(),
		    UrlHelpers.getThumbImageUrl(user.getmHeadPicUrl(), UrlHelpers.FileServicerType.pub));
	}
    } else {
	Intent intent = new Intent(this, LoginActivity.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	startActivity(intent);
    }
}

public void saveUserInfo(UserInfo ui) {

    // Users with a null or empty id are ignored entirely; otherwise the cache is updated before
    // the row is inserted.
    if (ui != null && !TextUtils.isEmpty(ui.getmID())) {
	setUserInfor(ui.getmID(), ui);
	userDBService.insertUserInfo(ui);
	if (ui.getmAnonyUser()) {
	    // For anonymous users the gender and age level derived from their age are stored under the
	    // keys sex_type and age_level in the default preferences; commit writes synchronously.
	    SharedPreferences.Editor edit = mSp.edit();
	    edit.putInt("sex_type",
		    ui.getmGender());
	    edit.putInt("age_level",
		    TimeUtils.getAgeLevByAge(ui.getmAge()));
	    edit.commit();
	}
    }
}

/*
 * 启动接收推送服务
 */
public void startPushService() {

    Intent intent = new Intent(this, PushService.class);
    startService(intent);
}

/*
 * 结束接收推送服务
 */
public void stopPushService() {

    Intent intent = new Intent(this, PushService.class);
    stopService(intent);
}


/**
 * Uses the PlayController singleton directly rather than the field cached in onCreate.
 */
public void stopMediaPlayer(){
	PlayController playController=PlayController.getInstance();
	if(playController!=null){
		playController.stop();
	}
}

 /**
 * Broadcast receiver that receives the login state changes.
 */
class LoginReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
	if (intent.getAction().equals("com.jh.login.broadcast")) {
	    int flag = intent.getIntExtra("login_content", 1);
	    LogUtils.getInst().logD(TAG, "onReceive LoginActivity.LOGIN_BROADCAST"+flag);
	    switch (flag) {
	    case 1://正式用户登录
		startPushService();			
		LogUtils.getInst().logI("AccountAnony", "我正式登陆成功了");
		if(updateDowloadDBInfos!=null){
		    updateDowloadDBInfos.clear();			    
		}
		mHandler.sendEmptyMessage(MESSAGE_GET_USERINFOR);
		break;
	    case 2://退出登录
		if(updateDowloadDBInfos!=null){
		    updateDowloadDBInfos.clear();			    
		}
		LogUtils.getInst().logI("AccountAnony", "我注销成功了");
		clearPlayList();
		mHandler.sendEmptyMessage(MESSAGE_GET_USERINFOR);
		break;
	    case 3://匿名登陆
		if(updateDowloadDBInfos!=null){
		    
		    updateDowloadDBInfos.clear();
		}
		LogUtils.getInst().logI("AccountAnony", "我匿名登陆成功了");
		mHandler.sendEmptyMessage(MESSAGE_GET_USERINFOR);
		break;
	    case 4:
		stopPushService();
		ILoginService.getIntance().reAnonymousLogin(context);
		break;
	    default:
		break;
	    }
	    // Runs for every flag, including unknown ones, so both fragments refresh after any login
	    // broadcast.
	    MyStoryFragment.forceRefresh();//刷新
	    MyPlayListFragment.forceRefresh();
	}
    }
}
}
