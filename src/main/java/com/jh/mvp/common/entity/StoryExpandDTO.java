/*
 * Extends the story record with flags for whether it has been praised or collected, and with
 * counters for praises, reports, comments, collections, downloads, shares, plays, current plays,
 * gifts and gold, plus a pinyin form of the name. Like its parent, it only stores and returns what
 * the setters receive, with no checks or derived values.
 */
package com.jh.mvp.common.entity;

/**
 * Being a StoryDTO, an instance can be passed wherever the base record is expected, carrying the
 * inherited story fields alongside these extra counters.
 */
public class StoryExpandDTO extends StoryDTO {
    /// <summary>
    /// 是否点赞
    /// </summary>
    private boolean HasPraised;
    /// <summary>
    /// 是否收藏
    /// </summary>
    private boolean HasCollected;
    /// <summary>
    /// 点赞数量
    /// </summary>
    private int PraiseCount;
    /// <summary>
    /// 举报数量
    /// </summary>
    private int ReportCount;

    /// <summary>
    /// 评论数量
    /// </summary>
    private int CommentCount;

    /// <summary>
    /// 收藏数量
    /// </summary>
    private int CollectCount;
    /// <summary>
    /// 下载数量
    /// </summary>
    private int DownloadCount;
    /// <summary>
    /// 分享数量
    /// </summary>
    private int ShareCount;
    /// <summary>
    /// 播放数量
    /// </summary>
    private int PlayCount;
    /// <summary>
    /// 正在播放数量
    /// </summary>
    private int PlayingCount;
    /// <summary>
    /// 送小金币数量
    /// </summary>
    private int GiftCount;
    /// <summary>
    /// 获得小金币数量
    /// </summary>
    private int Gold;
    /// <summary>
    /// 故事名称拼音
    /// </summary>
    private String StoryNamePy;

    /**
     * Both flags start false, so an instance filled only from story data reads as neither praised
     * nor collected.
     */
    public boolean isHasPraised() {
        return HasPraised;
    }

    public void setHasPraised(boolean hasPraised) {
        HasPraised = hasPraised;
    }

    public boolean isHasCollected() {
        return HasCollected;
    }

    public void setHasCollected(boolean hasCollected) {
        HasCollected = hasCollected;
    }

    /**
     * Every counter is an int starting at 0. Setters take negative or very large values as they
     * are, and nothing here increments them, so each count is only as current as the last set
     * call.
     */
    public int getPraiseCount() {
        return PraiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        PraiseCount = praiseCount;
    }

    public int getReportCount() {
        return ReportCount;
    }

    public void setReportCount(int reportCount) {
        ReportCount = reportCount;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }

    public int getCollectCount() {
        return CollectCount;
    }

    public void setCollectCount(int collectCount) {
        CollectCount = collectCount;
    }

    public int getDownloadCount() {
        return DownloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        DownloadCount = downloadCount;
    }

    public int getShareCount() {
        return ShareCount;
    }

    public void setShareCount(int shareCount) {
        ShareCount = shareCount;
    }

    public int getPlayCount() {
        return PlayCount;
    }

    public void setPlayCount(int playCount) {
        PlayCount = playCount;
    }

    public int getPlayingCount() {
        return PlayingCount;
    }

    public void setPlayingCount(int playingCount) {
        PlayingCount = playingCount;
    }

    public int getGiftCount() {
        return GiftCount;
    }

    public void setGiftCount(int giftCount) {
        GiftCount = giftCount;
    }

    public int getGold() {
        return Gold;
    }

    public void setGold(int gold) {
        Gold = gold;
    }

    /**
     * The pinyin name is stored independently of Name and is not computed from it here; it stays
     * null unless set.
     */
    public String getStoryNamePy() {
        return StoryNamePy;
    }

    public void setStoryNamePy(String storyNamePy) {
        StoryNamePy = storyNamePy;
    }
}
