/*
 * Asks for up to mCount comments of one story and parses the Data array into CommentDTOs with
 * parseDataList. Paging is by comment id: passing the last comment of the previous page as
 * lastCommentId asks for the next, older page. Example: with count 20, a call with a null id
 * returns the newest 20. Passing the 20th comment's id returns the ones after it. The pages fit
 * CommentDBService.insertComments, whose first flag marks the page fetched without a
 * LastCommentId.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BBStoryServerAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.play.entity.CommentDTO;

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
        // A null LastCommentId goes to getArgParams like any other value; asking without it is how
        // the first page is requested.
        return getArgParams("StoryId", mStoryId, "LastCommentId", mLastCommentId, "Count", mCount);
    }

    @Override
    protected BasicResponse parseResponse(JSONObject json) {
        try {
            return new GetCommentsResponse(json);
        } catch (JSONException e) {
            // On a JSONException the error is printed and the base class's response is returned,
            // so getComments is reachable only after checking the type.
            e.printStackTrace();
        }
        return super.parseResponse(json);
    }

    public static class GetCommentsResponse extends BasicResponse {

        private List<CommentDTO> mComments;

        public GetCommentsResponse(JSONObject json) throws JSONException {
            super(json);
            mComments = parseDataList(json, CommentDTO.class);
        }

        public List<CommentDTO> getComments() {
            return mComments;
        }
    }
}
