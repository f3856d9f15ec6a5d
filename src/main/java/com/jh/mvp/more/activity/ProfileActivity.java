/*
 * Shows another user's public profile: header details fetched by a user-info request, and a
 * pull-to-refresh list of the stories that user created, paged DEFAULT_COUNT at a time. onCreate
 * reads the user id and nickname from the launching intent, fills the header with the nickname,
 * then starts both network requests. Their callbacks touch the views only while the activity is
 * not finishing. mStoryList is the single list shared by the load callback and StoryAdapter: a
 * pull down replaces it, and a pull up appends the page after its last story id.
 * startProfileActivity builds the intent with the extras onCreate expects.
 */
package com.jh.mvp.more.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.app.application.AppSystem;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.entity.StoryVersionsGetDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.NetworkUtils;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.StoryOperateUtils;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.common.view.refreshable.PullToRefreshBase;
import com.jh.mvp.common.view.refreshable.RefreshableListView;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.more.net.UserGetUserInfoAPI;
import com.jh.mvp.my.net.GetStoryListAPI;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends BaseCollectActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private ImageView mPhotoView;
    private TextView mNickView;
    private TextView mSexView;
    private TextView mAgeView;
    private TextView mCityView;
    private TextView mStroyCountView;
    private TextView mTitleView;
    private TextView mOwnStoryHintView;

    private ListView mListView;
    private RefreshableListView mListViewControl;

    private String mUserId;
    private String mNickName;
    private StoryAdapter mAdapter;
    /**
     * Owned by the activity and backing StoryAdapter. It is replaced on a fresh load and appended
     * to when paging, and the adapter is told to redraw after each change.
     */
    private List<StoryExpandDTO> mStoryList;

    /**
     * Intent extra keys shared by startProfileActivity and onCreate.
     */
    private static final String KEY_NICK = "nick_name";
    private static final String KEY_ID = "user_id";
    private static final int DEFAULT_COUNT = 20;
    /**
     * Width and height requested for both the avatar thumbnail and each story cover thumbnail.
     */
    private static final int ICON_SIZE = 160;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        
        mPhotoView = (ImageView) findViewById(R.id.photo);
        mNickView = (TextView) findViewById(R.id.nick);
        mSexView = (TextView) findViewById(R.id.sex);
        mAgeView = (TextView) findViewById(R.id.age);
        mCityView = (TextView) findViewById(R.id.city);
        mStroyCountView = (TextView) findViewById(R.id.story_count);
        mOwnStoryHintView = (TextView) findViewById(R.id.own_story_hint);        
        mTitleView = (TextView) findViewById(R.id.title_text);
        mTitleView.setText(R.string.more_information);
        TextView back = (TextView) findViewById(R.id.title_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back.setText(R.string.back);
        back.setVisibility(View.VISIBLE);
        findViewById(R.id.separator_left).setVisibility(View.VISIBLE);

        // Created before the adapter is attached, because getCount reads its size as soon as the
        // list view asks.
        mStoryList = new ArrayList<StoryExpandDTO>();

        mListViewControl = (RefreshableListView) findViewById(R.id.pull_refresh_list);
        mListView = mListViewControl.getRefreshableView();
        // BOTH enables pulling down to reload and pulling up for the next page, which arrive as
        // onPullDownToRefresh and onPullUpToRefresh.
        mListViewControl.setMode(PullToRefreshBase.Mode.BOTH);
        mListViewControl.setOnRefreshListener(this);
        mListViewControl.setShowIndicator(false);
        mAdapter = new StoryAdapter();
        mListView.setAdapter(mAdapter);

        Intent intent = getIntent();
        mUserId = intent.getStringExtra(KEY_ID);
        mNickName = intent.getStringExtra(KEY_NICK);
        // A missing or empty user id ends start-up with an exception. startProfileActivity refuses
        // to launch with an empty id, so that entry point avoids this.
        if ( TextUtils.isEmpty(mUserId)){
            throw new RuntimeException();
        }
        // A missing nickname falls back to the generic nick string for both the header and the
        // hint line.
        if( TextUtils.isEmpty(mNickName)){
            mNickName = getString(R.string.nick);
        }
        mNickView.setText(mNickName);
        mNickView.setSelected(true);
        mOwnStoryHintView.setText(String.format(getString(R.string.profile_format),mNickName ));
        mOwnStoryHintView.setSelected(true);
        // The header request and the first story page run independently; loadData(false, false) is
        // a first load, so its result replaces the list contents.
        getUserInfo();
        loadData(false,false);
    }
    /**
     * Does nothing for a null user. The nickname view always shows the intent's nickname, while
     * the hint line uses the server's nickname when it is present.
     */
    private void updateView(UserInfo user){
        if ( user != null ){
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            // When no birthday is set, gender and age come from locally stored settings instead of
            // the server values.
            if(!TimeUtils.isTimeSet(user.getmBrithday())){
            int sex = sp.getInt("sex_type", 0);
            int age = sp.getInt("age_level", 1);
            // Turns the stored age level into an age: level 1 (the default) gives 2, level 2 gives
            // 5, level 3 gives 8, and level 4 would give 11, which is capped to 10.
            age = (age - 1) * 3 + 2;
            if (age > 10) {
                age = 10;
            }
            user.setmGender(sex);
            user.setmAge(age);
            }
            mNickView.setText(mNickName);
            // Gender 0 shows as male; any other value shows as female.
            if (user.getmGender() == 0) {
                mSexView.setText(R.string.male);
            } else {
                mSexView.setText(R.string.female);
            }
            PhotoManager.getInstance()
		    .loadPhoto( mPhotoView, UrlHelpers.getThumbImageUrl(user.getmHeadPicUrl(), ICON_SIZE, ICON_SIZE, UrlHelpers.FileServicerType.pub),
		    		PhotoManager.DEFAULT_PHOTO);
            mAgeView.setText(String.format(getString(R.string.age_format),user.getmAge()));
            mCityView.setText(user.getmCity());
            if ( TextUtils.isEmpty(user.getmNickName())){
                mOwnStoryHintView.setText(String.format(getString(R.string.profile_format),getString(R.string.nick) ));             
            }else{
                mOwnStoryHintView.setText(String.format(getString(R.string.profile_format),user.getmNickName() ));             
            }
            mStroyCountView.setText(String.format(getString(R.string.story_count_format),user.getmStoryCount()));
            mNickView.setSelected(true);
            mStroyCountView.setSelected(true);
        }
    }
    private void getUserInfo(){
    	// With no network the header request is skipped silently, leaving the header built from
    	// the intent.
    	if(!NetworkUtils.isNetworkAvaliable(this))
    		return;
    	if(mUserId.compareTo("00000000-0000-0000-0000-000000000000") == 0)
    		return;
        UserGetUserInfoAPI api = new UserGetUserInfoAPI(mUserId);
        new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
            
            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                // Responses can arrive after the user has left, and the finishing check keeps them
                // off a closing screen. A null response means failure, and only its display
                // message is toasted.
                if (!isFinishing()) {
                    if (response != null){
                        UserGetUserInfoAPI.GetUserInfoResponse res =  (UserGetUserInfoAPI.GetUserInfoResponse)response;
                        updateView(res.getUserInfo());
                    }else{
                        Toast.makeText(ProfileActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
                    }    
                }
                
            }
        });
        BBStoryRestClient.execute(api);        
    }
    private void loadData(final boolean refresh,final boolean loadMore){
        // With no network the pending pull is completed at once, so the refresh indicator does not
        // keep spinning.
        if(!NetworkUtils.isNetworkAvaliable(this)){
            Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            if(null!=mListViewControl) mListViewControl.onRefreshComplete();
        }else{
            StoryVersionsGetDTO dto = new StoryVersionsGetDTO();
            List<String> ids = new ArrayList<String>();
            ids.add(mUserId);
            dto.setCreatorIds(ids);
            dto.setCount(DEFAULT_COUNT);
            if ( loadMore && mStoryList.size() >0 ){
                dto.setLastId(mStoryList.get(mStoryList.size() -1).getId());
            }   
            // Only page past the last loaded story when loading more
            String lastId = null;
            if( loadMore && null != mStoryList && mStoryList.size() >0)
                lastId = mStoryList.get(mStoryList.size() -1).getId();
            // Requests up to DEFAULT_COUNT stories by this single creator, sorted by submit time.
            // lastId is null on a first load or a pull down.
            GetStoryListAPI api = new GetStoryListAPI(AppSystem.getInstance().getAppId(),StoryVersionsGetDTO.SORT_BY_SUBMITTIME,false, 
            		DEFAULT_COUNT,lastId, null, ids );
            new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
                
                @Override
                public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    if (!isFinishing()) {
                    	// The refresh indicator is completed on both success and failure.
                    	if(null!=mListViewControl) mListViewControl.onRefreshComplete();
                        if (response != null){
                            GetStoryListAPI.GetStoryListResponse resp = (GetStoryListAPI.GetStoryListResponse)response;
                            List<StoryExpandDTO> list = resp.getStoryList();
                            // A first load or pull down replaces the list, while a pull up
                            // appends. For example, with 20 stories loaded, a pull up asks for
                            // stories after the 20th story's id and adds them as items 21 onward.
                            if(!loadMore){
                                mStoryList.clear();
                            }
                            mStoryList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(ProfileActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                    
                }
            });
            BBStoryRestClient.execute(api);
        }
        
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true,false); 
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false,true);
    }

    /**
     * Caches a row's subviews in the row's tag so that recycled rows skip repeated lookups.
     */
    private static class ViewHolder{
        private ImageView pictureView;
        private View playView;
        private TextView titleView;
        private TextView likedView;
        private TextView favoriteView;
        private TextView listeningView;

        public static ViewHolder findAndCacheViews(View view){
            ViewHolder holder = new ViewHolder();
            holder.pictureView = (ImageView) view.findViewById(R.id.picture);
            holder.playView =  view.findViewById(R.id.start_play);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.likedView = (TextView) view.findViewById(R.id.liked);
            holder.favoriteView = (TextView) view.findViewById(R.id.favorite);
            holder.listeningView=(TextView) view.findViewById(R.id.listening);
            return holder;
        }
    }
    
    class StoryAdapter extends BaseAdapter implements View.OnClickListener, StoryOperateUtils.StoryActionCallback{
        
        @Override
        public int getCount() {
            return mStoryList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View currentView = convertView;
            ViewHolder holder;
            // A row is inflated only when no recycled row is offered; a recycled row already
            // carries its holder in its tag.
            if (currentView == null) {
                currentView = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.listitem_profile_story, null);
                holder = ViewHolder.findAndCacheViews(currentView);
                currentView.setTag(holder);
            } else {
                holder = (ViewHolder) currentView.getTag();
            }  
            
            StoryExpandDTO story = mStoryList.get(position);
            PhotoManager.getInstance()
		    .loadPhoto(holder.pictureView, UrlHelpers.getThumbImageUrl(story.getCoverUrl(), ICON_SIZE, ICON_SIZE ,UrlHelpers.FileServicerType.mvp));
            holder.titleView.setText(story.getName());
            holder.likedView.setText(story.getPraiseCount()+"");
            holder.favoriteView.setText(story.getCollectCount()+"");
            holder.listeningView.setText(story.getPlayingCount()+"");
            // Each subview records its row position under tag_position because recycled views are
            // rebound to different rows. onClick reads the tag back to find the story.
            holder.likedView.setTag(R.id.tag_position,position);
            holder.favoriteView.setTag(R.id.tag_position,position);
            holder.playView.setTag(R.id.tag_position,position);
            holder.pictureView.setTag(R.id.tag_position,position);
            holder.likedView.setOnClickListener(this);
            holder.favoriteView.setOnClickListener(this);
            holder.playView.setOnClickListener(this);
            return currentView;
        }

        @Override
        public void onClick(View v) {
            // The position tag is read before the id check, so every view routed here must carry
            // it.
            StoryExpandDTO story = mStoryList.get((Integer) v.getTag(R.id.tag_position));
            if ( v.getId() == R.id.start_play ){
                BBStoryApplication.getInst().getPlayController().play(story);            
            }else if(v.getId() == R.id.picture){
                // Taps on the picture do nothing
            } else if(v.getId() == R.id.liked ){
                // The like and favorite actions report back through actionFinish on this adapter.
                StoryOperateUtils.likedStory(ProfileActivity.this, story, this);
            } else if(v.getId() == R.id.favorite ){
                StoryOperateUtils.favoriteStory(ProfileActivity.this, story, this);
            }
        }

		/**
		 * Only a successful action redraws the rows from the current stories; a failure leaves the
		 * list as it was.
		 */
		@Override
		public void actionFinish(boolean successed) {
			if(successed)
				notifyDataSetChanged();
		};
    }
    /**
     * Shows a toast and launches nothing if the id is empty. Otherwise it starts this screen with
     * the id and the nickname, which may be null.
     */
    public static void startProfileActivity(Context context,String id, String nickName){
    	if(TextUtils.isEmpty(id)){
    		Toast.makeText(context, R.string.error_user_id, Toast.LENGTH_SHORT).show();
    		return;
    	}
        Intent i = new Intent(context, ProfileActivity.class);
        i.putExtra(KEY_ID, id);
        i.putExtra(KEY_NICK, nickName);
        context.startActivity(i);
    }
}
