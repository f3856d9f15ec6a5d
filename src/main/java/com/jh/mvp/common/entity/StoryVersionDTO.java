/*
 * Describes a story version as a plain settable record: the parent story id, maker, duration,
 * teller and teller type, and media URL.
 */
package com.jh.mvp.common.entity;

public class StoryVersionDTO {
    /// <summary>
    /// 故事版本所属故事母本Id
    /// </summary>
    private String StoryId;
    /// <summary>
    /// 制作人
    /// </summary>
    private String CreatorId;
    /// <summary>
    /// 时长
    /// </summary>
    private int Seconds;
    /// <summary>
    /// 讲述者
    /// </summary>
    private String Teller;
    /// <summary>
    /// 讲述者类型
    /// </summary>
    private int TellerType;
    /// <summary>
    /// 媒体Url，默认为 MEDIA_URL_NULL
    /// </summary>
    private String MediaUrl =MEDIA_URL_NULL;


    /**
     * MediaUrl's initializer refers to this constant although it is declared later. That is legal
     * because a static final is set before any instance field initializer runs, so every new
     * version starts with this value instead of null until setMediaUrl replaces it.
     */
    public static final String MEDIA_URL_NULL = "00000000-0000-0000-0000-000000000000";

    public String getCreatorId() {
        return CreatorId;
    }

    public void setCreatorId(String creatorId) {
        CreatorId = creatorId;
    }

    public String getMediaUrl() {
        return MediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        MediaUrl = mediaUrl;
    }

    public int getSeconds() {
        return Seconds;
    }

    public void setSeconds(int seconds) {
        Seconds = seconds;
    }

    public String getStoryId() {
        return StoryId;
    }

    public void setStoryId(String storyId) {
        StoryId = storyId;
    }

    public String getTeller() {
        return Teller;
    }

    public void setTeller(String teller) {
        Teller = teller;
    }

    public int getTellerType() {
        return TellerType;
    }

    public void setTellerType(int tellerType) {
        TellerType = tellerType;
    }
}
