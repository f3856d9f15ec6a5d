/*
 * Sends a comment id and the acting user's id under arg, with no response parsing of its own. The
 * locally cached copy is not touched here; CommentDBService.deleteComment removes that.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;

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
        return getArgParams("CommentId", mCommentId, "UserId", mUserId);
    }
}
