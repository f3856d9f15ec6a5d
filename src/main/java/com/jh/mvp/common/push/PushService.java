/*
 * Turns story push messages into one notification per completed batch. On creation it registers a
 * handler with the message center. Each packet's "SD" messages become story ids, which are passed
 * to mHandler. For each id, mHandler raises the pending count and starts a fetch of that story's
 * dynamic. Each reply, or a null for a failure or no network, comes back to mHandler as
 * MESSAGE_GET_DYNMICSTORY. Fetched dynamics build up in mPushDynamicStory until they cover the
 * pending count; then one notification is posted and the list is cleared. The count and the list
 * are only changed inside mHandler's message handling.
 */
package com.jh.mvp.common.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessageClient;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.DynamicReturnDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.net.GetDynamicByStoryVersionIdAPI;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.mvp.common.utils.NetworkHelper;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.main.activity.BBStoryMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台推送消息服务
 * 在消息中心注册处理器，接收以"SD"为前缀的故事推送消息并发送通知
 */
public class PushService extends Service {
	private final static String TAG = "PushService";
	private static final int MESSAGE_PUSH = 0; // 接收到推送消息
	private static final int MESSAGE_GET_DYNMICSTORY = 1;  //根据storyVersionId获取推送的故事消息
	/**
	 * Prefix that marks a message as a story push; the text after it is taken as the story version
	 * id.
	 */
	private String messageType = "SD";
	/**
	 * Non-null only while a handler is registered; unRegisterMessageCenter sets it back to null.
	 */
	DefaultMessageHandler mMessageHandler;
	/**
	 * Count of story ids still awaiting a notification. Each push batch raises it by its size, each
	 * notified batch lowers it by the number of stories sent, and each story not fetched by one.
	 */
	private int mPushMsgCount;  //标记释放全部消息已经接收

	/**
	 * Dynamics fetched but not yet notified; emptied after each notification is sent.
	 */
	private List<DynamicReturnDTO> mPushDynamicStory = new ArrayList<DynamicReturnDTO>(); 
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service can only be used by starting it.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Registering here, and not in onStart, gives one registration per service instance,
		// however many times it is started.
		registerMessageCenter();		
		LogUtils.getInst().logD(TAG, "onCreate");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogUtils.getInst().logD(TAG, "onStart");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the handler so the message center stops calling into a destroyed service.
		unRegisterMessageCenter();
	}
	
	private void registerMessageCenter() {
		PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// A handler left from an earlier registration is removed first, which lets the null check
		// below create a fresh one, so only one stays registered.
		if (mMessageHandler != null) {
			unRegisterMessageCenter();
		}
		if (mMessageHandler == null) {
			mMessageHandler = new DefaultMessageHandler() {

				@Override
				public void handleMessage(MessagePacket message) {
					super.handleMessage(message);
					LogUtils.getInst().logD(TAG, "onRecive push msg"); //接收到消息
					List<JHMessage> messages = message.getMessages();  //消息内容是string类型，根据前缀区分
					List<String> storyVersionIds =new ArrayList<String>();
					for (int i = 0; i < messages.size(); i++) {
						String messageContent = messages.get(i).getContent();
						// For example "SD123" yields the id "123"; content without the prefix is
						// ignored.
						if(messageContent.startsWith(messageType)){
							int index = messageType.length();  //去除前缀“SD”
							String storyVersionId = messageContent.substring(index); 
							//防止消息中心重复接收唯一消息
							if(!storyVersionIds.contains(storyVersionId)){
								storyVersionIds.add(storyVersionId);
							}
						}
					}
					// The list is sent even when empty; the count then rises by zero and nothing
					// is fetched.
					Message msg = Message.obtain();
					msg.what = MESSAGE_PUSH;
					msg.obj = storyVersionIds;
					mHandler.sendMessage(msg);
				}

				@Override
				public void setReceive(MessagePacket message) {
					super.setReceive(message);
				}

				@Override
				public void destoryPacket(long packId) {
					super.destoryPacket(packId);
				}
			};
			MessageClient.getInstance().regeditHandler(this, mMessageHandler);
			LogUtils.getInst().logD(TAG, "regeditHandler--sucess");

		}
	}

	private void unRegisterMessageCenter() {
		if (mMessageHandler != null) {
			MessageClient.getInstance()
					.unregeditHandler(this, mMessageHandler);
			mMessageHandler = null;
		}

	}

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that constructs
	 * the service.
	 */
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_PUSH:
                	
                	List<String> storyVersionIds = (ArrayList<String>)msg.obj;
                	LogUtils.getInst().logD(TAG, "mPushMsgCount before:" +mPushMsgCount);
                	// The count is raised for the whole batch before any fetch starts, so the
                	// replies those fetches queue are measured against the full total.
                	mPushMsgCount +=storyVersionIds.size();
                	for(int i =0;i< storyVersionIds.size();i++){
                		String storyVerionId = storyVersionIds.get(i);
                		getDynamicByStoryVersionId(storyVerionId);
                	}
                	LogUtils.getInst().logD(TAG, "mPushMsgCount after:"+mPushMsgCount);
                	break;
                	
                case MESSAGE_GET_DYNMICSTORY:
                	DynamicReturnDTO dynamic =  (DynamicReturnDTO)msg.obj;
                	if (dynamic == null) {  // 获取失败的故事不再等待
                		mPushMsgCount--;
                	} else {
                		saveDynamicStory(dynamic);
                		mPushDynamicStory.add(dynamic);
                	}
                	//全部消息接收完毕后统一发送通知
                	if(!mPushDynamicStory.isEmpty() && mPushDynamicStory.size()>= mPushMsgCount){
                		LogUtils.getInst().logD(TAG, "MESSAGE_GET_DYNMICSTORY before:" + mPushDynamicStory.size() + " " + mPushMsgCount);
                		sendNotifyMsg(mPushDynamicStory);
                		// Subtracting the number sent, not zeroing, keeps ids from a later batch
                		// still pending.
                		mPushMsgCount -=mPushDynamicStory.size();
                		LogUtils.getInst().logD(TAG, "MESSAGE_GET_DYNMICSTORY after:" + mPushDynamicStory.size() + " " + mPushMsgCount);
                		mPushDynamicStory.clear();
                	}
                	
                	break;
            }

        }

    };
    
    /**
     * 发送消息通知
     * @param dynamics
     */
    private void sendNotifyMsg(List<DynamicReturnDTO> dynamics){
    	// When pushing is not allowed nothing is shown, yet the caller still lowers the count and
    	// clears the list, so those stories are dropped.
    	if(NetworkHelper.getInst().isMsgCanPush()){  //判断是否允许推送消息
        		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        		Notification notification = new Notification();
        		notification.icon = R.drawable.ic_launcher;
        		notification.defaults = Notification.DEFAULT_SOUND;
        		notification.flags |= Notification.FLAG_AUTO_CANCEL;
        		Intent intent = new Intent(this, BBStoryMainActivity.class);
        		// Tapping opens BBStoryMainActivity; FLAG_AUTO_CANCEL removes the notification on
        		// tap.
        		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        		// One story: ticker is its name, title its teller, text pull_msg filled with the
        		// name. Several: ticker and title come from push_story_count with the count, and
        		// the text joins names with "/", e.g. "A/B/".
        		if(dynamics.size() ==1 ){  //单个的动态消息通知
        			DynamicReturnDTO dynamic = dynamics.get(0);
        			notification.tickerText = dynamic.getStoryName();
    				String prop = String.format(getString(R.string.pull_msg), dynamic.getStoryName());
    				notification.setLatestEventInfo(this, dynamic.getTeller(), prop, pendingIntent);
        		}else{
        		    //批量动态通知
        			String tickerText=String.format(getString(R.string.push_story_count), dynamics.size());
        			String notifactionContent ="";
        			for(DynamicReturnDTO dynamic : dynamics){
        				notifactionContent +=dynamic.getStoryName()+"/";
        			}
        			notification.tickerText =tickerText;
        			notification.setLatestEventInfo(this, tickerText, notifactionContent, pendingIntent);
        		}
        		// A fixed id of 1 makes each new notification replace the previous one.
        		nm.notify(1, notification);
    	}
    }

    /**
     * 保存动态故事
     * @param dynamic
     */
	private void saveDynamicStory(DynamicReturnDTO dynamic) {
		ContentValues values = new ContentValues();
		String distance;
		// Same city wins over same age; any other dynamic is labelled same school.
		if (dynamic.isIsSameCity()) {
			distance = getString(R.string.dynamic_same_city);
		} else if (dynamic.isIsSameAge()) {
			distance = getString(R.string.dynamic_same_age);
		} else {
			distance = getString(R.string.dynamic_same_school);
		}
	}

	private void getDynamicByStoryVersionId(final String storyVersionId) {
		// When offline, a toast is shown and this id is neither fetched nor waited for.
		if (!NetworkUtils.isNetworkAvaliable(this)) {  //网络不可用
			Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
			// Sent as a message, not a direct decrement, so the handler's null branch lowers the
			// count and the completion check still runs.
			mHandler.sendEmptyMessage(MESSAGE_GET_DYNMICSTORY);
			return;
		}
		
		LogUtils.getInst().logD(TAG, "storyVersionId###"+storyVersionId);
		// The request is keyed by the story version id and the application's current user id.
		GetDynamicByStoryVersionIdAPI api = new GetDynamicByStoryVersionIdAPI(storyVersionId,
				BBStoryApplication.getInst().getUserId_2());
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				// A story that could not be had arrives as null.
				Message msg = Message.obtain();
				msg.what = MESSAGE_GET_DYNMICSTORY;
				// Only a GetDynamicResponse with a true status fills obj; any other response
				// leaves it null.
				if (response instanceof GetDynamicByStoryVersionIdAPI.GetDynamicResponse && response.getStatus()) {
					msg.obj = ((GetDynamicByStoryVersionIdAPI.GetDynamicResponse) response).getDynamic();
				}
				mHandler.sendMessage(msg);
			}
		});
		BBStoryRestClient.execute(api);
	}
}
