/*
 * Holds a story's author, age range, cover, creation time, id, name and version count, and
 * converts them into a Story through toStory.
 */
package com.jh.mvp.common.entity;

import com.jh.mvp.common.utils.TimeUtils;

public class StoryReturnDTO {
    private String Author;
    private int CeilingAge;
    private String CoverUrl;
    private String CreateTime;
    private int FloorAge;
    private String Id;
    private String Name;
    private int VersionCount;

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public int getCeilingAge() {
        return CeilingAge;
    }

    public void setCeilingAge(int ceilingAge) {
        CeilingAge = ceilingAge;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        CoverUrl = coverUrl;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public int getFloorAge() {
        return FloorAge;
    }

    public void setFloorAge(int floorAge) {
        FloorAge = floorAge;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getVersionCount() {
        return VersionCount;
    }

    public void setVersionCount(int versionCount) {
        VersionCount = versionCount;
    }

    /**
     * Builds a new Story on each call and copies each field under the model's name, for example
     * Name into setmTitle and CoverUrl into setmCoverUri. CreateTime is the only value
     * transformed: it passes through TimeUtils.parseTime before setmCreateDate. Story fields with
     * no counterpart here stay as a new Story leaves them.
     */
    public Story toStory() {
        Story s = new Story();
        s.setmAuthor(Author);
        s.setmCeilingAge(CeilingAge);
        s.setmCoverUri(CoverUrl);
        s.setmCreateDate(TimeUtils.parseTime(CreateTime));
        s.setmFloorAge(FloorAge);
        s.setmID(Id);
        s.setmTitle(Name);
        s.setmVersionCount(VersionCount);
        return s;
    }
}
