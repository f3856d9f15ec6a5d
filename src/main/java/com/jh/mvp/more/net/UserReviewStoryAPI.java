/*
 * Sends a list of story actions to the ReviewStory path. The list is serialised only when the
 * request body is asked for, so the caller's list is held by reference until then.
 */
package com.jh.mvp.more.net;

import com.jh.mvp.common.entity.StoryReviewDTO;
import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * Reports the user's actions on stories in one request. Type codes: 0 like, 1 report, 3 collect,
 * 4 uncollect, 5 download.
 */
public class UserReviewStoryAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.UserSV.svc/ReviewStory";

    private List<StoryReviewDTO> mReviewStories;

    public UserReviewStoryAPI(List<StoryReviewDTO> reviewStories) {
        super(RELATIVE_URL);
        mReviewStories = reviewStories;
    }

    /**
     * {"arg":[{"AppId":"a1","StoryId":"s1","Type":0}, ...]}
     */
    @Override
    protected String getRequestParams() {
        // GsonUtil.format gives the JSON array text, which is spliced in as the value of arg.
        return "{\"arg\":" + GsonUtil.format(mReviewStories) + "}";
    }
}
