/*
 * Carries one story id and a double Order for an append request; the values can be set but not
 * read back through this class.
 */
package com.jh.mvp.my.entity;

/**
 * 向服务端播放列表追加的故事
 */
public class AppendStoryEntriesToList {
    private String StoryId;
    private double Order;

    public AppendStoryEntriesToList() {
    }

    public void setStoryId(String storyId) {
        StoryId = storyId;
    }

    public void setOrder(double order) {
        Order = order;
    }
}
