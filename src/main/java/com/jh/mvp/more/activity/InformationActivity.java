/*
 * Edits the signed-in user's profile, held in the application's UserInfo. onCreate fills the form
 * from it, or closes at once if there is none. onClick opens the date picker or the image picker,
 * and onActivityResult turns the picked image into a PNG thumbnail kept in mPhoto. save() checks
 * the nickname and copies the form into mUserInfo; when a photo is waiting, a task uploads it
 * first and then calls send(). send() posts the profile and stores it with UserDBService only when
 * the server accepts it.
 */
package com.jh.mvp.more.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseExcutor;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.common.filetransfer.Constants;
import com.jh.mvp.common.filetransfer.UploadStoryThread;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.more.db.UserDBService;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.more.net.UserUpdateUserInfoAPI;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

/**
 * The signed-in user's personal information: photo, nickname, gender, birthday and city, sent to
 * the server (a picked photo uploaded first, as a story cover is) and then kept in the local User
 * row.
 */
public class InformationActivity extends BaseCollectActivity implements View.OnClickListener {

    /**
     * Thumbnail edge in pixels, used both for the loaded head picture and for the picked photo.
     */
    private static final int ICON_SIZE = 160;

    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQ_CODE_PHOTO_PICKED = 3;

    private UserInfo mUserInfo;

    private EditText mNickView;

    private RadioGroup mSexGroup;

    private TextView mBirthdayView;

    private EditText mCityView;

    /**
     * Birthday in milliseconds, as loaded or picked. TimeUtils.isTimeSet decides whether it counts
     * as set.
     */
    private long mBirthday;

    /** The picked photo as PNG, uploaded when the information is submitted. */
    private byte[] mPhoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_information);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.more_personal_information);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
        findViewById(R.id.information_upload_photo).setOnClickListener(this);
        mNickView = (EditText) findViewById(R.id.nick);
        mSexGroup = (RadioGroup) findViewById(R.id.sex_group);
        mBirthdayView = (TextView) findViewById(R.id.birthday);
        mBirthdayView.setOnClickListener(this);
        mCityView = (EditText) findViewById(R.id.city);

        mUserInfo = BBStoryApplication.getInst().getUserInfo();
        if (mUserInfo == null) {
            Toast.makeText(this, R.string.get_userinfo_fail, Toast.LENGTH_SHORT).show();
            // The return is needed because finish() does not stop onCreate, and the lines below
            // would use the null user.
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
        // An unset birthday shows an empty field instead of a date.
        mBirthdayView.setText(TimeUtils.isTimeSet(birthday) ? TimeUtils.timeToDateString(birthday) : "");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left) {
            finish();
        } else if (v.getId() == R.id.birthday) {
            Calendar calendar = Calendar.getInstance();
            // The picker opens on the stored birthday, or on today when none is set.
            if (TimeUtils.isTimeSet(mBirthday)) {
                calendar.setTimeInMillis(mBirthday);
            }
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar date = Calendar.getInstance();
                    // clear() drops the time of day, so the stored value is midnight of the picked
                    // date in the default time zone.
                    date.clear();
                    date.set(year, monthOfYear, dayOfMonth);
                    setBirthday(date.getTimeInMillis());
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v.getId() == R.id.information_upload_photo) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_CODE_PHOTO_PICKED);
        } else if (v.getId() == R.id.commit) {
            save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_PHOTO_PICKED && resultCode == RESULT_OK && data != null) {
            try {
                // Decodes the picked image and crops it to a centred 160x160 thumbnail. A failure
                // anywhere in opening, decoding or compressing ends in the catch below.
                Bitmap photo = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(
                        getContentResolver().openInputStream(data.getData())), ICON_SIZE, ICON_SIZE);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG ignores the quality value. The bytes are kept until submit rather than
                // uploaded now.
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                mPhoto = out.toByteArray();
                ((ImageView) findViewById(R.id.photo)).setImageBitmap(photo);
            } catch (Exception e) {
                // An unreadable or missing picture keeps the photo there was.
                Toast.makeText(this, R.string.error_photo_url, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void save() {
        String nick = mNickView.getText().toString().trim();
        // A blank nickname stops the submit before anything in mUserInfo changes.
        if (TextUtils.isEmpty(nick)) {
            Toast.makeText(this, R.string.nick_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        mUserInfo.setmNickName(nick);
        // Gender is written back as 0 for male and 1 for any other choice, matching the check in
        // onCreate.
        mUserInfo.setmGender(mSexGroup.getCheckedRadioButtonId() == R.id.sex_male ? 0 : 1);
        mUserInfo.setmBrithday(mBirthday);
        mUserInfo.setmCity(mCityView.getText().toString().trim());
        // Without a new photo, the profile goes straight to the server with the existing head
        // picture URL.
        if (mPhoto == null) {
            send();
            return;
        }
        new BaseExcutor(new BaseActivityTask(this, getString(R.string.more_information_updateing)) {
            @Override
            public void doTask() throws JHException {
                // The whole byte array is passed in one call, with a file name built from the user
                // id.
                String url = UploadStoryThread.uploadFilePiece(Constants.MVP_UPLOAD_SERVER_URL, 0, mPhoto, mPhoto.length,
                        "Head_" + mUserInfo.getmID() + ".PNG");
                // An empty URL is treated as a failed upload and thrown as a JHException.
                if (TextUtils.isEmpty(url)) {
                    throw new JHException(getString(R.string.errcode_upload_photo_failed));
                }
                mUserInfo.setmHeadPicUrl(url);
                // Cleared once the URL is stored, so a retry after a failed send() does not upload
                // the photo again.
                mPhoto = null;
            }

            @Override
            public void success() {
                // send() runs only after a successful upload, with the new URL already in
                // mUserInfo.
                send();
            }

            // mPhoto is still set after a failed upload, so the next submit tries the upload
            // again.
            @Override
            public void fail(String errorMessage) {
                Toast.makeText(InformationActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /** Sends the information to the server, and keeps it in the local User row once the server has it. */
    private void send() {
        // An indeterminate dialog that cannot be cancelled; it stays up until the callback.
        final ProgressDialog dialog = ProgressDialog.show(this, null, getString(R.string.more_information_updateing), true, false);
        UserUpdateUserInfoAPI api = new UserUpdateUserInfoAPI(mUserInfo);
        new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {

            @Override
            public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                dialog.dismiss();
                // Only a response with a true status is stored locally and closes the screen.
                // Otherwise the handler's message is shown and the user stays on the screen to
                // retry.
                if (response != null && response.getStatus()) {
                    // insertUserInfo replaces any row with this user id.
                    new UserDBService(InformationActivity.this).insertUserInfo(mUserInfo);
                    Toast.makeText(InformationActivity.this, R.string.more_information_update_successed, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(InformationActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
        BBStoryRestClient.execute(api);
    }
}
