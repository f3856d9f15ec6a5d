/*
 * Carries one share's details inside a ShareInfoRequestDTO. Only StoryId can be read back. The
 * other fields are write-only, and their values leave the object only when the wrapper is
 * serialised.
 */
package com.jh.mvp.play.entity;

/**
 * One share of a story, reported by CollectShareInfoTask. The capitalised field names are the JSON
 * keys.
 */
public class ShareInfoDTO {

    private String StoryId;
    /**
     * The short link that was shared.
     */
    private String Link;
    /**
     * Name of the app the story was shared to.
     */
    private String Description;
    private int Way;
    private String AppId;

    public String getStoryId() {
        return StoryId;
    }

    public void setStoryId(String storyId) {
        StoryId = storyId;
    }

    public void setLink(String link) {
        Link = link;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setWay(int way) {
        Way = way;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }
}
