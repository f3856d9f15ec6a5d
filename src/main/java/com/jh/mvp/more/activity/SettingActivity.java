/*
 * Shows four on/off switches for app settings, each backed by a key in the default shared
 * preferences and defaulting to on. onCreate gives each switch a background by its place in the
 * list (top, two middle, bottom), then initSwitcher binds it to its key and label by view id. Only
 * the push-message switch also passes its stored value to the message-center control.
 */
package com.jh.mvp.more.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.mvp.R;
import com.jh.mvp.common.view.SwitcherButton;

public class SettingActivity extends BaseCollectActivity {
    private SwitcherButton mPushMsg;
    private SwitcherButton mDownload;
    private SwitcherButton mUpload;
    private SwitcherButton mContinueListen;
    private SharedPreferences mSharePreferences;
    private boolean defValue;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);
        ImageView back = (ImageView) findViewById(R.id.title_left);
        // Must be assigned before the initSwitcher calls, which read the push-message value from
        // it.
        mSharePreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.more_setting);
        mPushMsg = (SwitcherButton) findViewById(R.id.switcher_push_msg);
        mPushMsg.setmBgId(R.drawable.selector_top);
        mDownload = (SwitcherButton) findViewById(R.id.switcher_download_wifi);
        mDownload.setmBgId(R.drawable.selector_middle);
        mUpload = (SwitcherButton) findViewById(R.id.switcher_upload_wifi);
        mUpload.setmBgId(R.drawable.selector_middle);
        mContinueListen = (SwitcherButton) findViewById(R.id.switcher_continue_listen_story);
        mContinueListen.setmBgId(R.drawable.selector_bottom);
        initSwitcher(mPushMsg);
        initSwitcher(mDownload);
        initSwitcher(mUpload);
        initSwitcher(mContinueListen);
    }
    /**
     * Chooses the preference key and label by the switch's view id; a switch with any other id is
     * left without init.
     */
    private void initSwitcher(SwitcherButton switcher) {
        if (switcher.getId() == R.id.switcher_push_msg) {
            switcher.init("switcher_push_msg", R.string.switcher_push_msg, true);
            // Push messages: the value stored under the same name is passed to the message-center
            // control each time this screen opens, with the switch's own default.
            boolean state = mSharePreferences.getBoolean("switcher_push_msg", true);
            MesReceiveControlPre.getInstance(this).setFeedbackMessageEnable(state);
        } else if (switcher.getId() == R.id.switcher_download_wifi) {
            // This key differs from the view id's name, so code reading this setting must use the
            // key string passed here; the same holds for the upload switch below.
            switcher.init("switcher_download_pic_wifi", R.string.switcher_download_wifi, true);
        } else if (switcher.getId() == R.id.switcher_upload_wifi) {
            switcher.init("switcher_upload_pic_wifi", R.string.switcher_upload_wifi, true);
        } else if (switcher.getId() == R.id.switcher_continue_listen_story) {
            switcher.init("switcher_continue_listen_story", R.string.switcher_continue_listen_story, true);
        }
    }
}
