/*
 * Shows the app's about screen: a title bar with a back arrow, the app name, the installed
 * version, and rows that open related screens. onCreate fills the header, then initView wires the
 * rows. Most rows send their clicks to this activity's onClick, which picks a target by view id.
 * The check-update view handles its own clicks, and sharing only proceeds when a network is
 * available.
 */
package com.jh.mvp.more.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.about.activity.FunctionIntroduceDefaultActivity;
import com.jh.common.about.activity.QRCodeActivity;
import com.jh.common.about.activity.UserExperienceImprovePlanActivity;
import com.jh.common.about.activity.UserLicenseAgreementActivity;
import com.jh.common.about.view.CheckUpdateView;
import com.jh.common.about.view.GoToGradeView;
import com.jh.common.about.view.QRCodeView;
import com.jh.common.about.view.ShareToOthersView;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.NetworkUtils;

/**
 * mShareView is kept as a field so onClick can reuse its listener later; the other row views are
 * only configured once in initView.
 */
public class AboutActivity extends BaseCollectActivity implements View.OnClickListener {
	private CheckUpdateView mCheckUpdateView;
	private ShareToOthersView mShareView;
    private GoToGradeView mGradeView;
    private QRCodeView codeView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ImageView back = (ImageView) findViewById(R.id.title_left);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.more_about);
        TextView appName = (TextView) findViewById(R.id.app_name);
        appName.setText(getString(R.string.app_name));
        TextView appVersion = (TextView) findViewById(R.id.app_version);
        // The version name comes from the package manager's entry for this app. If the lookup
        // fails, the exception is only printed and the text view keeps whatever the layout gave
        // it.
        try {
            appVersion.setText("版本：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView(){
    	mShareView = (ShareToOthersView) findViewById(R.id.common_about_sharetoOther_view);

    	mCheckUpdateView = (CheckUpdateView) findViewById(R.id.common_about_checkupdate_view);
    	// The check-update view gets this activity as its tag and its own click listener, so its
    	// clicks do not pass through onClick here.
    	mCheckUpdateView.setTag(this);
        mCheckUpdateView.setOnClickListener(mCheckUpdateView.onClickListener);
        mCheckUpdateView.setDrawIds(R.drawable.icon_arrow_right);
        mCheckUpdateView.setTitles(getString(R.string.more_check_update));
        mCheckUpdateView.setTextColor(getResources().getColor(R.color.black));
        mCheckUpdateView.setTextSize(18);
        // setResourcesContent is called after the icon, title, colour and size setters; the QR
        // code row below uses the same order.
        mCheckUpdateView.setResourcesContent();
        codeView=(QRCodeView) findViewById(R.id.about_qrcodeview);
        codeView.setTitles("二维码");
        codeView.setTextSize(18);
        codeView.setDrawIds(R.drawable.icon_arrow_right);
        codeView.setTextColor(Color.BLACK);
        codeView.setResourcesContent();
        codeView.setTag(this);
        // Unlike the check-update row, the QR code row sends clicks to onClick, which opens
        // QRCodeActivity.
        codeView.setOnClickListener(this);
        findViewById(R.id.goto_share).setOnClickListener(this);
        findViewById(R.id.goto_intro_funtion).setOnClickListener(this);
        findViewById(R.id.goto_protect_privacy).setOnClickListener(this);
        findViewById(R.id.goto_nocharge).setOnClickListener(this);
        findViewById(R.id.goto_personal_experience).setOnClickListener(this);
        findViewById(R.id.goto_feed_back).setOnClickListener(this);
        findViewById(R.id.goto_check_update).setOnClickListener(this);
        findViewById(R.id.crop).setSelected(true);
    }

	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.goto_share){
			// With no network only a short toast appears. Otherwise the share view's
			// settings-screen listener runs, with null in place of a clicked view.
			if (!NetworkUtils.isNetworkAvaliable(this)) {
                Toast.makeText(this, R.string.errcode_network_unavailable, Toast.LENGTH_SHORT).show();
            }else{
                mShareView.onClickListenerComeFromSetting.onClick(null);
            }
        } else if( v.getId() == R.id.goto_intro_funtion){
        	startActivity(new Intent(this,FunctionIntroduceDefaultActivity.class));

        } else if( v.getId() == R.id.goto_protect_privacy){
        	startActivity(new Intent(this,UserLicenseAgreementActivity.class));

        }else if(v.getId() == R.id.goto_nocharge){
        	 startActivity(new Intent(this,DisclaimerActivity.class));

        }else if(v.getId() == R.id.goto_personal_experience){
        	 startActivity(new Intent(this,UserExperienceImprovePlanActivity.class));

        }else if (  v.getId() == R.id.goto_feed_back ){
	        startActivity(new Intent(this,FeedBackActivityNew.class));
        } else if(v.getId() == R.id.title_left){
        	finish();
        }
        else if(v.getId()==R.id.about_qrcodeview){
        	startActivity(new Intent(this,QRCodeActivity.class));
        }
	}
}
