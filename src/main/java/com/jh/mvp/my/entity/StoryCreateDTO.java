/*
 * Carries the values for creating a story: type codes, name and HTML text, owner and grouping ids,
 * media and picture addresses, status and recommendation, and media file details. It is a plain
 * holder with one getter and one setter for each field and no declared constructor. Every String
 * and the array therefore start null, numbers start at 0 and the flag starts false. No method
 * checks or relates the values, so callers set whatever the request needs.
 */
package com.jh.mvp.my.entity;

/**
 * Field names are capitalized while the accessors use the usual forms. Code that reads fields
 * directly sees names such as Name and MediaUrl, while code that uses accessors sees getName and
 * getMediaUrl.
 */
public class StoryCreateDTO {
    /// <summary>
    /// 客户端类型
    /// </summary>
    private int ClientType;
    /// <summary>
    /// 媒体文件类型
    /// </summary>
    private int MediaType;
    /// <summary>
    /// 故事名称
    /// </summary>
    private String Name;
    /// <summary>
    /// 故事内容（html格式）
    /// </summary>
    private String Html;
    /// <summary>
    /// 创建者Id
    /// </summary>
    private String CreatorId;
    /// <summary>
    /// 所属分类
    /// </summary>
    private String CategoryId;
    /// <summary>
    /// 所属专辑
    /// </summary>
    private String SeriesId;
    /**
     * The audio length is an int, while the media file size below is a long.
     */
    private int Seconds;//音频长度
    /// <summary>
    /// 封面Url
    /// </summary>
    private String CoverUrl;
    /// <summary>
    /// 媒体文件Url
    /// </summary>
    private String MediaUrl;
    /// <summary>
    /// 图片Url
    /// </summary>
    private String[] PictureUrlList;
    /// <summary>
    /// 脚本Url
    /// </summary>
    private String ScriptUrl;
    /// <summary>
    /// 状态
    /// </summary>
    private String Status;
    /// <summary>
    /// 是否推荐
    /// </summary>
    private boolean IsRecommended;

    /**
     * AppId has no summary comment. It is set only through setAppId and starts null.
     */
    private String AppId;
    /// <summary>
    /// 媒体文件名称
    /// </summary>
    private String MediaFileName;
    /**
     * The file size is a long, so sizes beyond Integer.MAX_VALUE fit.
     */
    private long MediaFileSize;


    public String getMediaFileName() {
        return MediaFileName;
    }

    public void setMediaFileName(String mediaFileName) {
        MediaFileName = mediaFileName;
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

    public String getCreatorId() {
        return CreatorId;
    }

    public void setCreatorId(String creatorId) {
        CreatorId = creatorId;
    }

    public String getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(String categoryId) {
        CategoryId = categoryId;
    }

    public String getSeriesId() {
        return SeriesId;
    }

    public void setSeriesId(String seriesId) {
        SeriesId = seriesId;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        CoverUrl = coverUrl;
    }

    public String[] getPictureUrlList() {
        return PictureUrlList;
    }

    /**
     * Stores the array reference itself, so later changes to the caller's array show in this
     * object. getPictureUrlList hands back that same array.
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

    public int getMediaType() {
        return MediaType;
    }

    public void setMediaType(int mediaType) {
        MediaType = mediaType;
    }

    public int getClientType() {
        return ClientType;
    }

    public void setClientType(int clientType) {
        ClientType = clientType;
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

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    /**
     * The getter keeps the is-prefixed form isIsRecommended taken from the field name
     * IsRecommended, while the setter is setIsRecommended.
     */
    public boolean isIsRecommended() {
        return IsRecommended;
    }

    public void setIsRecommended(boolean isRecommended) {
        IsRecommended = isRecommended;
    }

    public String getAppId() {
        return AppId;
    }

    public void setAppId(String appId) {
        AppId = appId;
    }

    public long getMediaFileSize() {
        return MediaFileSize;
    }

    public void setMediaFileSize(long mediaFileSize) {
        MediaFileSize = mediaFileSize;
    }
}
