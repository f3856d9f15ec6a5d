/*
 * Builds the SendGift arguments once in the constructor and hands them to getArgParams as key and
 * value pairs on each request.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

/**
 * Sends a number of one gift from the user to a story's author; the server logs it for both.
 */
public class SendGiftAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.GiftSV.svc/SendGift";

    private Object[] mArgs;

    public SendGiftAPI(String storyId, String authorId, String authorName, String userId, String userName,
            String giftId, int count) {
        super(RELATIVE_URL);
        // The story's author is the receiver (the To keys) and the user is the sender (the From
        // keys), like the ToUserName and FromUserName of GiftLogDTO. count stays an int value.
        mArgs = new Object[] { "StoryId", storyId, "ToUserId", authorId, "ToUserName", authorName,
                "FromUserId", userId, "FromUserName", userName, "GiftId", giftId, "Count", count };
    }

    @Override
    protected String getRequestParams() {
        return getArgParams(mArgs);
    }
}
