/*
 * Builds a BeginListen request from an app id, a story id and a user id through getArgParams, the
 * base class's builder. It adds no response parsing, so the answer is whatever the base class
 * makes of it.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

/**
 * Tells the server that a user began listening to a story.
 */
public class BeginListenAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.StorySV.svc/BeginListen";

    private String mAppId;
    private String mStoryId;
    private String mUserId;

    public BeginListenAPI(String appId, String storyId, String userId) {
        super(RELATIVE_URL);
        mAppId = appId;
        mStoryId = storyId;
        mUserId = userId;
    }

    /**
     * {"arg":{"AppId":"a1","StoryId":"s1","UserId":"u1"}}; a null user id is left out.
     */
    @Override
    protected String getRequestParams() {
        return getArgParams("AppId", mAppId, "StoryId", mStoryId, "UserId", mUserId);
    }
}
