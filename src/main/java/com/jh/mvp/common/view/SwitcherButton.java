/*
 * A two-button on/off row that stores its state as a boolean in the default shared preferences,
 * under a key given by the caller. onFinishInflate builds the child views and wires the click
 * handler. init must then run before any click, because the handler writes under mKey and then
 * calls a method on it. Each click saves the new value and swaps which button shows. For the key
 * "switcher_push_msg" it also updates the message-center feedback setting.
 */
package com.jh.mvp.common.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.mvp.R;

public class SwitcherButton extends LinearLayout {
    private Button mButtonOff;
    private Button mButtonOn;
    private TextView mSwitcherTitle;
    private Context mContext;
    private String mKey;
    private SharedPreferences mSharePreferences;
    private RelativeLayout mMainLayout;
    private int mBgId;

    public SwitcherButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.switcher_layout, null);
        mMainLayout = (RelativeLayout) view.findViewById(R.id.player_layout);
        // The background is applied here only if setmBgId already ran with a positive id; setmBgId
        // covers the case where it is called after inflation.
        if (mMainLayout != null && mBgId > 0) {
            mMainLayout.setBackgroundResource(mBgId);
        }
        mButtonOff = (Button) view.findViewById(R.id.switcher_off);
        mButtonOn = (Button) view.findViewById(R.id.switcher_on);
        mSwitcherTitle = (TextView) view.findViewById(R.id.switcher_title);
        addView(view);
        mSharePreferences = PreferenceManager.getDefaultSharedPreferences(getContext()
                .getApplicationContext());
        mButtonOff.setOnClickListener(mListener);
        mButtonOn.setOnClickListener(mListener);
    }

    private OnClickListener mListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The visible button shows the current state, so tapping "off" turns the switch on
            // (stores true and shows "on"), and tapping "on" stores false and shows "off".
            if (v.getId() == R.id.switcher_off) {
                mSharePreferences.edit().putBoolean(mKey, true).commit();
                if (mKey.equals("switcher_push_msg")) {
                    MesReceiveControlPre.getInstance(mContext).setFeedbackMessageEnable(true);
                }
                updateViewByState(true);
            } else if (v.getId() == R.id.switcher_on) {
                mSharePreferences.edit().putBoolean(mKey, false).commit();
                if (mKey.equals("switcher_push_msg")) {
                    MesReceiveControlPre.getInstance(mContext).setFeedbackMessageEnable(false);
                }
                updateViewByState(false);
            }
        }

    };

    public void init(String key, int resTitle, boolean defaultState) {
        // The key must be non-null and start with "switcher", otherwise this throws. defaultState
        // below is used only until a value has been saved under that key.
        if (key == null || !key.startsWith("switcher")) {
            throw new RuntimeException();
        }
        mKey = key;
        mSwitcherTitle.setText(resTitle);
        boolean state = mSharePreferences.getBoolean(key, defaultState);
        updateViewByState(state);
    }

    private void updateViewByState(boolean stateOn) {
        if (stateOn) {
            // The hidden "off" button becomes INVISIBLE and keeps its space, while the hidden "on"
            // button becomes GONE and gives its space up.
            mButtonOff.setVisibility(View.INVISIBLE);
            mButtonOn.setVisibility(View.VISIBLE);
        } else {
            mButtonOff.setVisibility(View.VISIBLE);
            mButtonOn.setVisibility(View.GONE);
        }
    }

    public int getmBgId() {
        return mBgId;
    }

    public void setmBgId(int mBgId) {
        this.mBgId = mBgId;
        // If the view is not inflated yet, the id is only stored and onFinishInflate applies it.
        // Ids of zero or below are never applied.
        if (mMainLayout != null && mBgId > 0) {
            mMainLayout.setBackgroundResource(mBgId);
        }
    }

}
