/*
 * Carries the values for updating an existing story: story and version ids, name, audio length,
 * description, cover, media and script addresses, and an age range. It is a plain holder with no
 * declared constructor, so unset strings are null and numbers are 0.
 */
package com.jh.mvp.my.entity;

public class StoryUpdateDTO {
    private String StoryId;    //故事Id
    private String StoryVersionId;
    private String Name;     //故事名称
    private int Second;       //音频长度
    private String Description;      //故事描述
    private String CoverUrl;         //封面Url
    private String MediaUrl;         //媒体文件Url
    private String ScriptUrl;        //脚本Url
    /**
     * The floor and ceiling ages are independent ints, and nothing here checks that the floor is
     * at most the ceiling.
     */
    private int FloorAge;
    private int CeilingAge;

    public void setStoryVersionId(String id) {
        this.StoryVersionId = id;
    }

    public String getStoryVersionId() {
        return StoryVersionId;
    }

    public void setFloorAge(int age) {
        this.FloorAge = age;
    }

    public void setCeilingAge(int age) {
        this.CeilingAge = age;
    }

    public int getFloorAge(int age) {
        return FloorAge;
    }

    public int getCeilingAge(int age) {
        return CeilingAge;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        CoverUrl = coverUrl;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getScriptUrl() {
        return ScriptUrl;
    }

    public void setScriptUrl(String scriptUrl) {
        ScriptUrl = scriptUrl;
    }

    public String getStoryId() {
        return StoryId;
    }

    public void setStoryId(String storyId) {
        StoryId = storyId;
    }

    public String getMediaUrl() {
        return MediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        MediaUrl = mediaUrl;
    }

    /**
     * The field is named Second while the accessors use Seconds. The getter returns the int
     * widened to long, so a value set as 90 reads back as 90L.
     */
    public void setSeconds(int second) {
        this.Second = second;
    }

    public long getSeconds() {
        return Second;
    }

}
