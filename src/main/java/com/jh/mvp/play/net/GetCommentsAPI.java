package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.CommentDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a story's comments, newest first, each with its replies. Without LastCommentId the
 * first page comes back; with it, the comments older than that one.
 */
public class GetCommentsAPI extends BBStoryServerAPI {

    private static final String RELATIVE_URL = "/Jinher.AMP.MVP.SV.CommentSV.svc/GetComments";

    private String mStoryId;

    private String mLastCommentId;

    private int mCount;

    public GetCommentsAPI(String storyId, String lastCommentId, int count) {
        super(RELATIVE_URL);
        mStoryId = storyId;
        mLastCommentId = lastCommentId;
        mCount = count;
    }

    @Override
    protected String getRequestParams() {
        try {
            JSONObject arg = new JSONObject();
            arg.put("StoryId", mStoryId);
            if (mLastCommentId != null) {
                arg.put("LastCommentId", mLastCommentId);
            }
            arg.put("Count", mCount);
            return new JSONObject().put("arg", arg).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getRequestParams();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            return new GetCommentsResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    public static class GetCommentsResponse extends BasicResponse {

        private List<CommentDTO> mComments;

        public GetCommentsResponse(JSONObject json) throws JSONException {
            super(json);
            mComments = GsonUtil.parseList(json.getJSONArray("Data").toString(), CommentDTO.class);
            if (mComments == null) {
                mComments = new ArrayList<CommentDTO>();
            }
        }

        public List<CommentDTO> getComments() {
            return mComments;
        }
    }
}
