/*
 * Shows one content fragment, chosen by a type id, under a top bar titled with the type name.
 * startActivity packs the type id, playlist id, type name and the caller's origin as intent
 * extras. onCreate reads them and finishes at once if there is no type id; otherwise it finds that
 * id in Constants.TAGS and adds or reattaches the fragment at the same index of Constants.CLASSES.
 * The left bar button and Back go to the main activity's "my" tab, except when the origin is the
 * story player. The right button opens the player with the same extras, but only while a story is
 * playing.
 */
package com.jh.mvp.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.fragment.JHFragmentActivity;
import com.jh.mvp.Constants;
import com.jh.mvp.R;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.main.activity.BBStoryMainActivity.ComeFromEnum;
import com.jh.mvp.play.player.PlayController;

public class MyStoryActivity extends JHFragmentActivity implements View.OnClickListener{
	private LinearLayout topnav_left_area,topnav_right_area;
	private TextView topnav_center_area_txt;
	private String typeName,typeId,playlistId;
	private ComeFromEnum fromWhere;
	
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.mystorylayout);
		if(getIntent()!=null){
			typeName=getIntent().getStringExtra("typeName");
			typeId=getIntent().getStringExtra("typeId");
			playlistId=getIntent().getStringExtra("playlistId");
			// A missing extra reads as 0, which getEnumByVaule then maps.
			fromWhere=ComeFromEnum.getEnumByVaule(getIntent().getIntExtra("from_where", 0));
		}
		topnav_left_area=(LinearLayout)findViewById(R.id.topnav_left_area);
		topnav_right_area=(LinearLayout)findViewById(R.id.topnav_right_area);
		topnav_center_area_txt=(TextView)findViewById(R.id.topnav_center_area_txt);
		
		topnav_left_area.setOnClickListener(this);
		topnav_right_area.setOnClickListener(this);
		
		if(!TextUtils.isEmpty(typeName)) topnav_center_area_txt.setText(typeName);
		if(!TextUtils.isEmpty(typeId)){
			switchContent(typeId);
		}else{
			finish();
		}
	}
	
	
	/**
	 * The index found in TAGS is also used to pick from CLASSES, so the two arrays must stay in
	 * the same order. A fragment that already exists under this tag is reattached, not created
	 * again.
	 */
	private void switchContent(String tag) {
		int pos = -1;
		for (int i = 0; i < Constants.TAGS.length; i++) {
			if (Constants.TAGS[i].equals(tag)) {
				pos = i;
				break;
			}
		}

		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
		    Constants.TAGS[pos]);
		FragmentTransaction ft = getSupportFragmentManager()
		    .beginTransaction();
		if (fragment == null) {
			fragment = Fragment.instantiate(this, Constants.CLASSES[pos].getName());
			ft.add(R.id.mystory_content, fragment, Constants.TAGS[pos]);
		} else {
			ft.attach(fragment);
		}
		// Commits even after the state has been saved, and executePendingTransactions runs the
		// transaction at once, so the fragment is in place when this method returns.
		ft.commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Lets a hosted fragment switch the content. The call does nothing if the fragment is
	 * detached, if its activity is finishing, or if its activity is of another type.
	 */
	public static void switchContent(Fragment fragment, String tag) {
		Activity activity = fragment.getActivity();
		if (activity == null || activity.isFinishing() || !(activity instanceof MyStoryActivity)) return;
		((MyStoryActivity) activity).switchContent(tag);
	}
	
	
	@Override
	public void onClick(View v){
		if(v.getId()==R.id.topnav_left_area){
			backDeal();
		}else if(v.getId()==R.id.topnav_right_area){
			if(PlayController.getInstance().getCurrentPlayStory()==null){
				Toast.makeText(this, R.string.player_no_story,Toast.LENGTH_SHORT).show();
				return;
			}
			// Opens the player tab with this screen's type, playlist and title, then closes this
			// screen.
			BBStoryMainActivity.startActivity(this,"tag0_story_player",typeId,playlistId,typeName,ComeFromEnum.MyStoryActivity,true);
			this.finish();
		}
	}
	
	@Override
	public void onBackPressed(){
		backDeal();
	}
	
	private void backDeal(){
		// When the origin is the story player, this activity only finishes. Any other origin
		// reopens the main activity on its "my" tab first.
		if(!fromWhere.equals(ComeFromEnum.StoryPlayerFragment)){
			BBStoryMainActivity.startActivity(this, "tag0_my",ComeFromEnum.Back);
		}
		this.finish();
	}
	
	
	public static void startActivity(Activity context, String typeId,String playlistId,String typeName,ComeFromEnum fromEnum) {
		Intent intent = new Intent();
		intent.setClass(context,MyStoryActivity.class);
		intent.putExtra("typeId", typeId);
		intent.putExtra("playlistId", playlistId);
		intent.putExtra("typeName", typeName);
		intent.putExtra("from_where", fromEnum.value());
		// CLEAR_TOP removes any activities above an existing instance of this screen in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

}
