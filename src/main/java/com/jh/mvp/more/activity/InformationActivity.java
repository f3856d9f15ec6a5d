package com.jh.mvp.more.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.more.entity.UserInfo;

import java.util.Calendar;

/**
 * The signed-in user's personal information: photo, nickname, gender, birthday and city, saved
 * to the local User row.
 */
public class InformationActivity extends BaseCollectActivity implements View.OnClickListener {

    private static final int ICON_SIZE = 160;

    private UserInfo mUserInfo;

    private EditText mNickView;

    private RadioGroup mSexGroup;

    private TextView mBirthdayView;

    private EditText mCityView;

    private long mBirthday;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_information);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.more_personal_information);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
        mNickView = (EditText) findViewById(R.id.nick);
        mSexGroup = (RadioGroup) findViewById(R.id.sex_group);
        mBirthdayView = (TextView) findViewById(R.id.birthday);
        mBirthdayView.setOnClickListener(this);
        mCityView = (EditText) findViewById(R.id.city);

        mUserInfo = BBStoryApplication.getInst().getUserInfo();
        if (mUserInfo == null) {
            Toast.makeText(this, R.string.get_userinfo_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        PhotoManager.getInstance().loadPhoto((ImageView) findViewById(R.id.photo),
                UrlHelpers.getThumbImageUrl(mUserInfo.getmHeadPicUrl(), ICON_SIZE, ICON_SIZE,
                        UrlHelpers.FileServicerType.pub), PhotoManager.DEFAULT_PHOTO);
        mNickView.setText(mUserInfo.getmNickName());
        // 0 is male, any other value female.
        mSexGroup.check(mUserInfo.getmGender() == 0 ? R.id.sex_male : R.id.sex_female);
        mCityView.setText(mUserInfo.getmCity());
        setBirthday(mUserInfo.getmBrithday());
    }

    private void setBirthday(long birthday) {
        mBirthday = birthday;
        mBirthdayView.setText(TimeUtils.isTimeSet(birthday) ? TimeUtils.timeToDateString(birthday) : "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left) {
            finish();
        } else if (v.getId() == R.id.birthday) {
            Calendar calendar = Calendar.getInstance();
            if (TimeUtils.isTimeSet(mBirthday)) {
                calendar.setTimeInMillis(mBirthday);
            }
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar date = Calendar.getInstance();
                    date.clear();
                    date.set(year, monthOfYear, dayOfMonth);
                    setBirthday(date.getTimeInMillis());
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v.getId() == R.id.commit) {
            save();
        }
    }

    private void save() {
        String nick = mNickView.getText().toString().trim();
        if (TextUtils.isEmpty(nick)) {
            Toast.makeText(this, R.string.nick_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        mUserInfo.setmNickName(nick);
        mUserInfo.setmGender(mSexGroup.getCheckedRadioButtonId() == R.id.sex_male ? 0 : 1);
        mUserInfo.setmBrithday(mBirthday);
        mUserInfo.setmCity(mCityView.getText().toString().trim());
        new UserDBService(this).insertUserInfo(mUserInfo);
        Toast.makeText(this, R.string.more_information_update_successed, Toast.LENGTH_SHORT).show();
        finish();
    }
}
