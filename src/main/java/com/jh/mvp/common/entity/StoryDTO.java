/*
 * Holds one story record as plain mutable fields: identity, text in HTML and plain form, creator,
 * category, series, cover and picture URLs, script and media details, status and a recommendation
 * flag. Nothing is validated or derived. Each setter stores its argument as given and each getter
 * hands it back, so a fresh instance holds null for every String and array, 0 for every int and
 * false for the flag until set. StoryExpandDTO extends it with extra flags and counters.
 */
package com.jh.mvp.common.entity;

/**
 * No constructor is declared, so Java supplies the no-argument one and objects start empty, to be
 * filled through the setters one field at a time.
 */
public class StoryDTO {
    /// <summary>
    /// 故事Id
    /// </summary>
    private String Id;
    /// <summary>
    /// 故事名称
    /// </summary>
    private String Name;
    /// <summary>
    /// HTML格式的文本
    /// </summary>
    private String Html;
    /// <summary>
    /// 文本
    /// </summary>
    private String Text;
    /// <summary>
    /// 发布时间
    /// </summary>
    private String PublishTime;
    /// <summary>
    /// 创建人id
    /// </summary>
    private String CreatorId;
    /// <summary>
    /// 创建人名称
    /// </summary>
    private String CreatorNickName;
    /// <summary>
    /// 类别id
    /// </summary>
    private String CategoryId;
    /// <summary>
    /// 类别名称
    /// </summary>
    private String CategoryName;
    /// <summary>
    /// 系列Id
    /// </summary>
    private String SeriesId;
    /// <summary>
    /// 系列名称
    /// </summary>
    private String SeriesName;
    /// <summary>
    /// 封面Url 
    /// </summary>
    private String CoverUrl;
    /// <summary>
    /// 图片Url列表
    /// </summary>
    private String[] PictureUrlList;
    /// <summary>
    /// 脚本Url 
    /// </summary>
    private String ScriptUrl;
    /// <summary>
    /// 媒体类型
    /// </summary>
    private int MediaType;
    /// <summary>
    /// 多媒体时长
    /// </summary>
    private int Seconds;
    /// <summary>
    /// 多媒体文件Url 
    /// </summary>
    private String MediaUrl;
    /// <summary>
    /// 故事状态
    /// </summary>
    private int Status;
    /// <summary>
    /// 是否推荐 
    /// </summary>
    private boolean IsRecommended;
    /// <summary>
    /// 分类路径
    /// </summary>
    private String CategoryPath;

    /// <summary>
    /// 媒体文件名称
    /// </summary>
    private String MediaFileName;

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

    public String getHtml() {
        return Html;
    }

    public void setHtml(String html) {
        Html = html;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    /**
     * The publish time stays a String here. Unlike the toStory methods of the return DTOs, this
     * class does no TimeUtils parsing, so its format is whatever the setter was given.
     */
    public String getPublishTime() {
        return PublishTime;
    }

    public void setPublishTime(String publishTime) {
        PublishTime = publishTime;
    }

    public String getCreatorId() {
        return CreatorId;
    }

    public void setCreatorId(String creatorId) {
        CreatorId = creatorId;
    }

    public String getCreatorNickName() {
        return CreatorNickName;
    }

    public void setCreatorNickName(String creatorNickName) {
        CreatorNickName = creatorNickName;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public String getSeriesId() {
        return SeriesId;
    }

    public void setSeriesId(String seriesId) {
        SeriesId = seriesId;
    }

    public String getSeriesName() {
        return SeriesName;
    }

    public void setSeriesName(String seriesName) {
        SeriesName = seriesName;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        CoverUrl = coverUrl;
    }

    /**
     * Returns the stored array reference itself, so writing into the returned array changes this
     * object's list too; null comes back when none was set.
     */
    public String[] getPictureUrlList() {
        return PictureUrlList;
    }

    /**
     * Keeps the caller's array without copying it, so later changes the caller makes to that array
     * show through getPictureUrlList.
     */
    public void setPictureUrlList(String[] pictureUrlList) {
        PictureUrlList = pictureUrlList;
    }

    public String getScriptUrl() {
        return ScriptUrl;
    }

    public void setScriptUrl(String scriptUrl) {
        ScriptUrl = scriptUrl;
    }

    /**
     * MediaType, Status and Seconds are bare ints with no range check, so any value, negative
     * included, is stored and returned unchanged.
     */
    public int getMediaType() {
        return MediaType;
    }

    public void setMediaType(int mediaType) {
        MediaType = mediaType;
    }

    public int getSeconds() {
        return Seconds;
    }

    public void setSeconds(int seconds) {
        Seconds = seconds;
    }

    public String getMediaUrl() {
        return MediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        MediaUrl = mediaUrl;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public boolean isIsRecommended() {
        return IsRecommended;
    }

    /**
     * Plain boolean, so a story that never had this set reads as not recommended.
     */
    public void setIsRecommended(boolean isRecommended) {
        IsRecommended = isRecommended;
    }

    public String getCategoryPath() {
        return CategoryPath;
    }

    public void setCategoryPath(String categoryPath) {
        CategoryPath = categoryPath;
    }

    /**
     * The media file name is held apart from MediaUrl, and neither is derived from the other.
     */
    public String getMediaFileName() {
        return MediaFileName;
    }

    public void setMediaFileName(String mediaFileName) {
        MediaFileName = mediaFileName;
    }
}
