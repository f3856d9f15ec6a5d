/*
 * Builds the UpdateUserInfo request from a UserInfo. The constructor only keeps the object, and
 * getRequestParams reads its fields when the body is built, so edits made in between are what gets
 * sent.
 */
package com.jh.mvp.more.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.utils.TimeUtils;
import com.jh.mvp.more.entity.UserInfo;

/**
 * Saves the user's personal information on the server, where GetUserInfo reads it back.
 */
public class UserUpdateUserInfoAPI extends BBStoryServerAPI {

    /**
     * The request body is {"arg":{"UserId","NickName","Gender","Birthday","City","HeadPicUrl"}} sent
     * to this path; Birthday is a "/Date(ms+0800)/" text.
     */
    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.UserSV.svc/UpdateUserInfo";

    private UserInfo mUser;

    public UserUpdateUserInfoAPI(UserInfo user) {
        super(RELATIVE_URL);
        mUser = user;
    }

    @Override
    protected String getRequestParams() {
        // Keys and values alternate. The birthday in milliseconds goes through
        // TimeUtils.formatTime, the counterpart of the parseTime call in UserReturnDTO. Name, age,
        // coin and story count are not sent.
        return getArgParams("UserId", mUser.getmID(), "NickName", mUser.getmNickName(),
                "Gender", mUser.getmGender(), "Birthday", TimeUtils.formatTime(mUser.getmBrithday()),
                "City", mUser.getmCity(), "HeadPicUrl", mUser.getmHeadPicUrl());
    }
}
