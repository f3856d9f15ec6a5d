/*
 * Holds one story together with the state of its offline download. It extends StoryExpandDTO, so
 * the story fields live in the parent and this class adds only download fields: control and status
 * codes, an identifier, byte counts, remote and local addresses, and a set of text-valued request
 * and retry details. The copying constructor fills the parent side from another story and leaves
 * every download field at its Java default. Callers set those fields afterwards through the plain
 * accessors, and no method here checks or relates one field to another.
 */
package com.jh.mvp.my.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;

/**
 * 我的离线的实体
 *
 */

public class MyDowloadStoryDTO extends StoryExpandDTO {


    /**
     * Control and status are separate int codes, and nothing here gives them meanings. Both start
     * at 0 until set.
     */
    private int downloadControl; //下载的控制状态
    private int downloadStatus; //下载的状态

    /**
     * The accessors keep the spelling downalodID, so any code that reaches this value by name must
     * use that spelling.
     */
    private String downalodID;  //下载该故事的唯一标识
    /**
     * Both sizes are longs, so values beyond Integer.MAX_VALUE fit. The class does not keep the
     * current size at or below the total.
     */
    private long downloadCurrentSize;//当前下载的大小
    private long downloadTotalSize;//下载文件总大小

    private String downloadUri;   // uri 网址
    private String downloadLocalURI; // 文件的本地网址

    /**
     * Retry time and failure count are held as strings, so no parsing or arithmetic happens here
     * and any number format is up to whoever sets them.
     */
    private String downloadRetryAfter;  //重试时间
    private String downloadNumFailed;  //失败的次数

    /**
     * The remaining download details are plain strings with no defaults, and each stays null until
     * its setter is called.
     */
    private String downloadLastmod;
    private String downloadCookiedata;
    private String downloadUseragent;
    private String downloadReferer;
    private String downloadDeleted;
    private String downloadETag;

    /**
     * Leaves both the story fields and the download fields at their defaults, for code that fills
     * the object field by field.
     */
    public MyDowloadStoryDTO() {
    }

    /**
     * Copies the story fields one by one through the parent's getters and setters. The download
     * fields are not touched, even when story is itself a MyDowloadStoryDTO, so they stay 0 or
     * null. A null story throws NullPointerException at the first getter call.
     */
    public MyDowloadStoryDTO(StoryExpandDTO story) {
        this.setCategoryId(story.getCategoryId());
        this.setCategoryName(story.getCategoryName());
        this.setCategoryPath(story.getCategoryPath());
        this.setCollectCount(story.getCollectCount());
        this.setCommentCount(story.getCommentCount());
        this.setCoverUrl(story.getCoverUrl());
        this.setCreatorId(story.getCreatorId());
        this.setCreatorNickName(story.getCreatorNickName());
        this.setDownloadCount(story.getDownloadCount());
        this.setGiftCount(story.getGiftCount());
        this.setGold(story.getGold());
        // The boolean flags are read through the parent's is-prefixed getters, such as
        // isHasPraised and isIsRecommended.
        this.setHasCollected(story.isHasCollected());
        this.setHasPraised(story.isHasPraised());
        this.setHtml(story.getHtml());
        this.setId(story.getId());
        this.setIsRecommended(story.isIsRecommended());
        this.setMediaFileName(story.getMediaFileName());
        this.setMediaType(story.getMediaType());
        this.setMediaUrl(story.getMediaUrl());
        this.setName(story.getName());
        this.setPictureUrlList(story.getPictureUrlList());
        this.setPlayCount(story.getPlayCount());
        this.setPlayingCount(story.getPlayingCount());
        this.setPraiseCount(story.getPraiseCount());
        this.setPublishTime(story.getPublishTime());
        this.setReportCount(story.getReportCount());
        this.setScriptUrl(story.getScriptUrl());
        this.setSeconds(story.getSeconds());
        this.setSeriesId(story.getSeriesId());
        this.setSeriesName(story.getSeriesName());
        this.setShareCount(story.getShareCount());
        this.setStatus(story.getStatus());
        this.setText(story.getText());
    }


    public int getDownloadControl() {
        return downloadControl;
    }

    public void setDownloadControl(int downloadControl) {
        this.downloadControl = downloadControl;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }


    public String getDownalodID() {
        return downalodID;
    }

    public void setDownalodID(String downalodID) {
        this.downalodID = downalodID;
    }


    public long getDownloadCurrentSize() {
        return downloadCurrentSize;
    }

    public void setDownloadCurrentSize(long downloadCurrentSize) {
        this.downloadCurrentSize = downloadCurrentSize;
    }

    public long getDownloadTotalSize() {
        return downloadTotalSize;
    }

    public void setDownloadTotalSize(long downloadTotalSize) {
        this.downloadTotalSize = downloadTotalSize;
    }

    public String getDownloadUri() {
        return downloadUri;
    }

    public void setDownloadUri(String downloadUri) {
        this.downloadUri = downloadUri;
    }

    public String getDownloadLocalURI() {
        return downloadLocalURI;
    }

    public void setDownloadLocalURI(String downloadLocalURI) {
        this.downloadLocalURI = downloadLocalURI;
    }

    public String getDownloadRetryAfter() {
        return downloadRetryAfter;
    }

    public void setDownloadRetryAfter(String downloadRetryAfter) {
        this.downloadRetryAfter = downloadRetryAfter;
    }

    public String getDownloadNumFailed() {
        return downloadNumFailed;
    }

    public void setDownloadNumFailed(String downloadNumFailed) {
        this.downloadNumFailed = downloadNumFailed;
    }

    public String getDownloadLastmod() {
        return downloadLastmod;
    }

    public void setDownloadLastmod(String downloadLastmod) {
        this.downloadLastmod = downloadLastmod;
    }

    public String getDownloadCookiedata() {
        return downloadCookiedata;
    }

    public void setDownloadCookiedata(String downloadCookiedata) {
        this.downloadCookiedata = downloadCookiedata;
    }

    public String getDownloadUseragent() {
        return downloadUseragent;
    }

    public void setDownloadUseragent(String downloadUseragent) {
        this.downloadUseragent = downloadUseragent;
    }

    public String getDownloadReferer() {
        return downloadReferer;
    }

    public void setDownloadReferer(String downloadReferer) {
        this.downloadReferer = downloadReferer;
    }

    public String getDownloadDeleted() {
        return downloadDeleted;
    }

    public void setDownloadDeleted(String downloadDeleted) {
        this.downloadDeleted = downloadDeleted;
    }

    public String getDownloadETag() {
        return downloadETag;
    }

    public void setDownloadETag(String downloadETag) {
        this.downloadETag = downloadETag;
    }


}
