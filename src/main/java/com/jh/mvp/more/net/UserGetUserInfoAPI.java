/*
 * Fetches one user's profile from a relative service path. The constructor fixes the path and the
 * user id, and getRequestParams sends the id as a JSON body. parseResponse wraps the reply in
 * GetUserInfoResponse, which maps the reply's "Data" object through Gson to a UserReturnDTO and
 * converts that to a UserInfo. When a JSONException occurs, either method falls back to the
 * superclass result.
 */
package com.jh.mvp.more.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.more.entity.UserReturnDTO;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserGetUserInfoAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.UserSV.svc/GetUserInfo";

    private String userId;

    public UserGetUserInfoAPI(String userId) {
        super(RELATIVE_URL);
        this.userId = userId;
    }

    @Override
    protected String getRequestParams() {
        try {
            JSONObject jo = new JSONObject();
            // The body looks like {"userId":"abc"}. With org.json, a null id removes the key,
            // which leaves {}.
            jo.put("userId", userId);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            return new GetUserInfoResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    /**
     * A reply without a "Data" object throws from the constructor, and parseResponse catches that
     * and returns the base response. If Gson yields no DTO, getUserInfo returns null.
     */
    public static class GetUserInfoResponse extends BasicResponse {
        private UserInfo mUserInfo;

        public GetUserInfoResponse(JSONObject json) throws JSONException {
            super(json);
            // Data
            JSONObject jsonData = json.getJSONObject("Data");
            UserReturnDTO userDto = GsonUtil.parseMessage(jsonData.toString(), UserReturnDTO.class);
            if (userDto != null) {
                mUserInfo = userDto.toUserInfo();
            }

        }

        public UserInfo getUserInfo() {
            return mUserInfo;
        }

    }
}
