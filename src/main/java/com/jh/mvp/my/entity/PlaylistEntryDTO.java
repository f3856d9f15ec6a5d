/*
 * Immutable pair of a story id and its double sort value, set once by the constructor.
 */
package com.jh.mvp.my.entity;

/**
 * 播放列表中的一项：故事ID和排序值
 */
public class PlaylistEntryDTO {
    private String StoryId;
    private double Order;

    public PlaylistEntryDTO(String storyId, double order) {
        StoryId = storyId;
        Order = order;
    }
}
