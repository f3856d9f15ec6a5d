/*
 * Holds one story version with its counters, praise flag, teller, media, play and script URLs, age
 * range, creator ids and category, and turns it into a Story through toStory. Most fields have
 * getter and setter pairs. FloorAge and CeilingAge have only setters, so toStory is the sole way
 * those values leave the object. The StoryCreatorId field uses the accessor names setStoryCreateId
 * and getStoryCreateId rather than the field's own name.
 */
package com.jh.mvp.common.entity;

import com.jh.mvp.common.utils.TimeUtils;

public class StoryVersionReturnDTO {
    private String CategoryId;
    private int CollectedCount;
    private String CoverUrl;
    private String CreateTime;
    private String CreatorId;
    private int DownloadedCount;
    private boolean HasPraised;
    private String Id;
    private int ListenedCount;
    private int ListeningCount;
    private int PraisedCount;
    private int Seconds;
    private String StoryId;
    private String StoryName;
    private String Teller;
    private String MediaUrl;
    private String PlayUrl;
    private String ScriptUrl;
    private int FloorAge;
    private int CeilingAge;
    private String StoryCreatorId;


    public int getCollectedCount() {
        return CollectedCount;
    }

    public void setCollectedCount(int collectedCount) {
        CollectedCount = collectedCount;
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

    public String getCreatorId() {
        return CreatorId;
    }

    public void setCreatorId(String creatorId) {
        CreatorId = creatorId;
    }

    public int getDownloadedCount() {
        return DownloadedCount;
    }

    public void setDownloadedCount(int downloadedCount) {
        DownloadedCount = downloadedCount;
    }

    public boolean isHasPraised() {
        return HasPraised;
    }

    public void setHasPraised(boolean hasPraised) {
        HasPraised = hasPraised;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public int getListenedCount() {
        return ListenedCount;
    }

    public void setListenedCount(int listenedCount) {
        ListenedCount = listenedCount;
    }

    public int getListeningCount() {
        return ListeningCount;
    }

    public void setListeningCount(int listeningCount) {
        ListeningCount = listeningCount;
    }

    public int getPraisedCount() {
        return PraisedCount;
    }

    public void setPraisedCount(int praisedCount) {
        PraisedCount = praisedCount;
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

    public String getStoryName() {
        return StoryName;
    }

    public void setStoryName(String storyName) {
        StoryName = storyName;
    }

    public String getTeller() {
        return Teller;
    }

    public void setTeller(String teller) {
        Teller = teller;
    }

    public String getMediaUrl() {
        return MediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        MediaUrl = mediaUrl;
    }

    public String getPlayUrl() {
        return PlayUrl;
    }

    public void setPlayUrl(String playUrl) {
        PlayUrl = playUrl;
    }

    public String getScriptUrl() {
        return ScriptUrl;
    }

    public void setScriptUrl(String scriptUrl) {
        ScriptUrl = scriptUrl;
    }

    /**
     * Any int is accepted, so nothing here keeps the floor at or below the ceiling.
     */
    public void setFloorAge(int age){
        FloorAge=age;
    }

    public void setCeilingAge(int age){
        CeilingAge=age;
    }

    /**
     * Sets StoryCreatorId, which toStory passes on through setmStoryCreateId.
     */
    public void setStoryCreateId(String storyCreatorId){
        StoryCreatorId=storyCreatorId;
    }
    /**
     * Returns StoryCreatorId, which is kept apart from CreatorId: toStory sends CreatorId to
     * setmAuthorId and this one to setmStoryCreateId.
     */
    public String getStoryCreateId(){
        return StoryCreatorId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId=categoryId;
    }
    public String getCategoryId(){
        return CategoryId;
    }

    /**
     * Builds a new Story on each call, copying values under the model's names. StoryId becomes the
     * parent id and Id the Story's own id, Teller becomes the author while CreatorId becomes the
     * author id, and CollectedCount becomes the favorite count and PraisedCount the likes count.
     */
    public Story toStory(){
        Story s=new Story();
        s.setmParentId(StoryId);
        s.setmID(Id);
        s.setmAuthorId(CreatorId);
        // CreateTime is the only field transformed, going through TimeUtils.parseTime. Seconds and
        // the counters pass across unchanged, so a version with Seconds 180 and CollectedCount 12
        // yields a Story with duration 180 and favorite count 12.
        s.setmCreateDate(TimeUtils.parseTime(CreateTime));
        s.setmDuration(Seconds);
        s.setmFavoriteCount(CollectedCount);
        s.setmLikesCount(PraisedCount);
        s.setmListenedCount(ListenedCount);
        s.setmListeningCount(ListeningCount);
        s.setmTitle(StoryName);
        s.setmAuthor(Teller);
        // HasPraised is copied as is through setmHasFraised, so an instance whose flag was never
        // set yields a Story marked as not praised.
        s.setmHasFraised(HasPraised);
        s.setmCoverUri(CoverUrl);
        s.setmDownloadedCount(DownloadedCount);
        s.setmMediaUrl(MediaUrl);
        s.setmScriptUri(ScriptUrl);
        s.setmPlayUrl(PlayUrl);
        s.setmCoverUri(CoverUrl);
        s.setmFloorAge(FloorAge);
        s.setmCeilingAge(CeilingAge);
        s.setmStoryCreateId(StoryCreatorId);
        s.setmCategoryId(CategoryId);
        return s;
    }
}
