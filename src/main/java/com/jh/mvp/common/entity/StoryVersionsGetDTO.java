package com.jh.mvp.common.entity;

import java.util.List;

/**
 * Query parameters for fetching story versions. The lists and time strings start as null, and
 * nothing here checks Count, the order of FromTime and ToTime, or SortBy. The SORT_BY_* codes are
 * not in declaration order and skip 9, and the numbers themselves are what SortBy carries, so each
 * constant must keep its value.
 */
public class StoryVersionsGetDTO {
    /// <summary>
    /// 根据累计收藏排序
    /// </summary>
    public static final int SORT_BY_COLLECTEDCOUNT=3;
    /// <summary>
    /// 根据评论数量排序
    /// </summary>
    public static final int SORT_BY_COMMENTCOUNT=10;
    /// <summary>
    /// 根据累计下载排序
    /// </summary>
    public static final int SORT_BY_DOWNLOADEDCOUNT=8;
    /// <summary>
    /// 根据播放时间长短排序
    /// </summary>
    public static final int SORT_BY_LENGTH=7;
    /// <summary>
    /// 根据累计听过排序
    /// </summary>
    public static final int SORT_BY_LISTENEDCOUNT=1;
    /// <summary>
    /// 根据正在听排序
    /// </summary>
    public static final int SORT_BY_LISTENINGCOUNT=0;
    /// <summary>
    /// 根据故事名称排序
    /// </summary>
    public static final int SORT_BY_NAME=5;
    /// <summary>
    /// 根据综合权重排序
    /// </summary>
    public static final int SORT_BY_OVERALL=6;
    /// <summary>
    /// 根据累计点过赞排序
    /// </summary>
    public static final int SORT_BY_PRAISEDCOUNT=2;
    /// <summary>
    /// 根据分享数量排序
    /// </summary>
    public static final int SORT_BY_SHAREDCOUNT=11;
    /// <summary>
    /// 根据制作时间排序
    /// </summary>
    public static final int SORT_BY_SUBMITTIME=4;

    /// <summary>
    /// 类别Id列表
    /// </summary>
    private List<String> CategoryIds;
    /// <summary>
    /// 数量
    /// </summary>
    private int Count;
    /// <summary>
    /// 制作人列表
    /// </summary>
    private List<String> CreatorIds;
    /// <summary>
    /// 制作时间起始
    /// </summary>
    private String FromTime;
    /// <summary>
    /// 是否升序
    /// </summary>
    private boolean IsAsc;
    /// <summary>
    /// 上次最后一个Id
    /// </summary>
    private String LastId;
    /// <summary>
    /// 排序方式，取 SORT_BY_* 常量
    /// </summary>
    private int SortBy = StoryVersionsGetDTO.SORT_BY_SUBMITTIME;
    /// <summary>
    /// 制作时间结束
    /// </summary>
    private String ToTime;

    public List<String> getCategoryIds() {
        return CategoryIds;
    }

    public void setCategoryIds(List<String> categoryIds) {
        CategoryIds = categoryIds;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int Count) {
        this.Count=Count;
    }

    public List<String> getCreatorIds() {
        return CreatorIds;
    }

    public void setCreatorIds(List<String> creatorIds) {
        CreatorIds = creatorIds;
    }

    public String getFromTime() {
        return FromTime;
    }

    public void setFromTime(String mFromTime) {
        FromTime = mFromTime;
    }

    public boolean isIsAsc() {
        return IsAsc;
    }

    public void setIsAsc(boolean isAsc) {
        IsAsc = isAsc;
    }

    public String getLastId() {
        return LastId;
    }

    public void setLastId(String lastId) {
        LastId = lastId;
    }

    /**
     * Returns SORT_BY_SUBMITTIME (4) until setSortBy is called.
     */
    public int getSortBy() {
        return SortBy;
    }

    /**
     * Any int is accepted, but only the SORT_BY_* values have a meaning defined here.
     */
    public void setSortBy(int sortBy) {
        SortBy = sortBy;
    }

    public String getToTime() {
        return ToTime;
    }

    public void setToTime(String mToTime) {
        ToTime = mToTime;
    }
}
