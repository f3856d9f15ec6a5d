/*
 * Adds a reply's id, text and time to the shared fields. CommentDBService replaces a cached reply
 * by its ReplyId, and CommentId names the comment the reply answers.
 */
package com.jh.mvp.play.entity;

/**
 * A reply to a comment as the comment server sends it (Gson field names are the wire names).
 * ReplyTime is "/Date(<ms>+0800)/".
 */
public class CommentReplyDTO extends BaseCommentDTO {

    private String ReplyId;

    private String ReplyContent;

    private String ReplyTime;

    public String getReplyId() {
        return ReplyId;
    }

    public void setReplyId(String replyId) {
        ReplyId = replyId;
    }

    public String getReplyContent() {
        return ReplyContent;
    }

    public void setReplyContent(String replyContent) {
        ReplyContent = replyContent;
    }

    public String getReplyTime() {
        return ReplyTime;
    }

    public void setReplyTime(String replyTime) {
        ReplyTime = replyTime;
    }
}
