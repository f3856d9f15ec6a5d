package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes a comment and its replies. The server refuses a comment that the user did not write.
 */
public class DeleteCommentAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.CommentSV.svc/DeleteComment";

    private String mCommentId;

    private String mUserId;

    public DeleteCommentAPI(String commentId, String userId) {
        super(RELATIVE_URL);
        mCommentId = commentId;
        mUserId = userId;
    }

    @Override
    protected String getRequestParams() {
        try {
            JSONObject arg = new JSONObject();
            arg.put("CommentId", mCommentId);
            arg.put("UserId", mUserId);
            return new JSONObject().put("arg", arg).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getRequestParams();
    }
}
