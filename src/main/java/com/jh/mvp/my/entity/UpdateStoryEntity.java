/*
 * Immutable pair of a story id and a double sort value, set by the constructor and read through
 * getters; CreateExtPlaylistAPI sends a list of them as Entries.
 */
package com.jh.mvp.my.entity;

/**
 * 未上传的播放列表故事（创建服务端播放列表时一起提交）
 */
public class UpdateStoryEntity {
    private String StoryId;
    private double Order;

    public UpdateStoryEntity(String storyId, double order) {
        StoryId = storyId;
        Order = order;
    }

    public String getStoryId() {
        return StoryId;
    }

    public double getOrder() {
        return Order;
    }
}
