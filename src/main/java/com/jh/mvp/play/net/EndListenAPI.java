/*
 * Builds an EndListen request with the listen's start time, length and stop point, along with the
 * app, user and story ids. No response parsing is added.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

/**
 * Tells the server that a user stopped listening to a story, and where.
 */
public class EndListenAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.StorySV.svc/EndListen";

    private String mAppId;
    /**
     * "/Date(ms+0800)/" text.
     */
    private String mBeginTime;
    private String mUserId;
    private int mSeconds;
    private int mStopPos;
    private String mStoryId;

    public EndListenAPI(String appId, String beginTime, String userId, int seconds, int stopPos,
            String storyId) {
        super(RELATIVE_URL);
        mAppId = appId;
        mBeginTime = beginTime;
        mUserId = userId;
        mSeconds = seconds;
        mStopPos = stopPos;
        mStoryId = storyId;
    }

    /**
     * {"arg":{"AppId","BeginTime","UserId","Seconds","StopPos","StoryId"}}; a null user id is left
     * out.
     */
    @Override
    protected String getRequestParams() {
        // The arguments alternate between key and value, so a new field needs a new pair. The two
        // int fields are passed as ints, not converted to text here.
        return getArgParams("AppId", mAppId, "BeginTime", mBeginTime, "UserId", mUserId,
                "Seconds", mSeconds, "StopPos", mStopPos, "StoryId", mStoryId);
    }
}
