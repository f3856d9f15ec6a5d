/*
 * Sends one CommentReplyDTO and reads the server's copy of it from Data into an
 * AddCommentReplyResponse. The body is GsonUtil's serialisation of the whole reply under arg, so
 * every field set on it, CommentId included, is sent. When Data is absent or is not an object, the
 * plain base-class response is returned instead.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.CommentReplyDTO;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a reply to a comment; the reply's Data is the stored reply with its id and time.
 */
public class AddCommentReplyAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.CommentSV.svc/AddCommentReply";

    private CommentReplyDTO mReply;

    public AddCommentReplyAPI(CommentReplyDTO reply) {
        super(RELATIVE_URL);
        mReply = reply;
    }

    @Override
    protected String getRequestParams() {
        return "{\"arg\":" + GsonUtil.format(mReply) + "}";
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            return new AddCommentReplyResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    public static class AddCommentReplyResponse extends BasicResponse {

        private CommentReplyDTO mReply;

        /**
         * Throws before mReply is set when Data is missing, which is what makes parseResponse fall
         * back. A reply parsed here carries the ReplyId that CommentDBService uses to replace
         * cached rows.
         */
        public AddCommentReplyResponse(JSONObject json) throws JSONException {
            super(json);
            mReply = GsonUtil.parseMessage(json.getJSONObject("Data").toString(), CommentReplyDTO.class);
        }

        public CommentReplyDTO getReply() {
            return mReply;
        }
    }
}
