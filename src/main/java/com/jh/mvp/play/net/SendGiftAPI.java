package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a number of one gift from the user to a story's author; the server logs it for both.
 */
public class SendGiftAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.GiftSV.svc/SendGift";

    private JSONObject mArg = new JSONObject();

    public SendGiftAPI(String storyId, String authorId, String authorName, String userId, String userName,
            String giftId, int count) {
        super(RELATIVE_URL);
        try {
            mArg.put("StoryId", storyId);
            mArg.put("ToUserId", authorId);
            mArg.put("ToUserName", authorName);
            mArg.put("FromUserId", userId);
            mArg.put("FromUserName", userName);
            mArg.put("GiftId", giftId);
            mArg.put("Count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getRequestParams() {
        return "{\"arg\":" + mArg.toString() + "}";
    }
}
