/*
 * Adds a comment's text, time, reply count and replies to the shared fields. CommentDBService
 * stores the replies in their own table, and queryComments adds them back through getReplies.
 */
package com.jh.mvp.play.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment on a story as the comment server sends it (Gson field names are the wire names),
 * with its replies, oldest first. CommentTime is "/Date(<ms>+0800)/".
 */
public class CommentDTO extends BaseCommentDTO {

    private String CommentContent;

    private String CommentTime;

    /**
     * Not worked out from Replies: it is stored and read back as given, and
     * CommentDBService.insertReply raises the cached value by one for each reply it stores.
     */
    private int ReplyCount;

    private List<CommentReplyDTO> Replies;

    public String getCommentContent() {
        return CommentContent;
    }

    public void setCommentContent(String commentContent) {
        CommentContent = commentContent;
    }

    public String getCommentTime() {
        return CommentTime;
    }

    public void setCommentTime(String commentTime) {
        CommentTime = commentTime;
    }

    public int getReplyCount() {
        return ReplyCount;
    }

    public void setReplyCount(int replyCount) {
        ReplyCount = replyCount;
    }

    /**
     * Never null: a reply added to a comment parsed without "Replies" starts a new list.
     */
    public List<CommentReplyDTO> getReplies() {
        // Created on first access so that callers can add into it straight away, as queryComments
        // does with addAll.
        if (Replies == null) {
            Replies = new ArrayList<CommentReplyDTO>();
        }
        return Replies;
    }
}
