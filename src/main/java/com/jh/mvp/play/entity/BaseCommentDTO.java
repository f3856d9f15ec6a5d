/*
 * Holds the fields a comment and a reply share. CommentDBService reads and writes them through
 * readBase and getBaseValues, so both tables store them the same way.
 */
package com.jh.mvp.play.entity;

/**
 * What a comment and a reply share as the comment server sends them (Gson field names are the
 * wire names): the comment, its story and its author.
 */
public abstract class BaseCommentDTO {

    /**
     * For a reply this is the comment it answers; CommentDBService.insertComment overwrites it
     * with the parent's id before it stores the reply.
     */
    private String CommentId;

    private String StoryId;

    private String AuthorId;

    private String AuthorName;

    private String UserPhoto;

    public String getCommentId() {
        return CommentId;
    }

    public void setCommentId(String commentId) {
        CommentId = commentId;
    }

    public String getStoryId() {
        return StoryId;
    }

    public void setStoryId(String storyId) {
        StoryId = storyId;
    }

    public String getAuthorId() {
        return AuthorId;
    }

    public void setAuthorId(String authorId) {
        AuthorId = authorId;
    }

    public String getAuthorName() {
        return AuthorName;
    }

    public void setAuthorName(String authorName) {
        AuthorName = authorName;
    }

    public String getUserPhoto() {
        return UserPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        UserPhoto = userPhoto;
    }
}
