/*
 * Sends one CommentDTO and turns the answer into an AddCommentResponse, whose comment is parsed
 * from the Data object. The request body is the whole DTO serialised by GsonUtil under arg, so any
 * replies or count set on it are sent as well. If Data is missing, parseResponse returns the base
 * class's response instead, and a caller that casts it to AddCommentResponse would fail.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.CommentDTO;
import com.jh.util.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a comment on a story; the reply's Data is the stored comment with its id and time.
 */
public class AddCommentAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.CommentSV.svc/AddComment";

    private CommentDTO mComment;

    public AddCommentAPI(CommentDTO comment) {
        super(RELATIVE_URL);
        mComment = comment;
    }

    @Override
    protected String getRequestParams() {
        return "{\"arg\":" + GsonUtil.format(mComment) + "}";
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            // getJSONObject throws JSONException when Data is absent or is not an object; that is
            // the case the fallback below handles.
            return new AddCommentResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    public static class AddCommentResponse extends BasicResponse {

        private CommentDTO mComment;

        /**
         * mComment is set only after the base class has read the envelope. A throw here means no
         * AddCommentResponse is made.
         */
        public AddCommentResponse(JSONObject json) throws JSONException {
            super(json);
            mComment = GsonUtil.parseMessage(json.getJSONObject("Data").toString(), CommentDTO.class);
        }

        public CommentDTO getComment() {
            return mComment;
        }
    }
}
