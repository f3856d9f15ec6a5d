/*
 * Holds one story together with the state of its upload from this device. Story fields come from
 * the parent StoryExpandDTO, and this class adds upload codes, sizes, local file paths, a display
 * time string and a locality flag. A new object starts marked local with uploadStatus 0. All other
 * upload fields change only through the plain accessors.
 */
package com.jh.mvp.my.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;

/**
 * 我的上传故事
 */
public class MyUploadStoryDTO extends StoryExpandDTO {


    /**
     * toldStatus and uploadStatus are two separate int codes, and setting one does not change the
     * other.
     */
    private int toldStatus; //故事的上传状态 : 上传中等
    private int toldControl; //控制状态：开始和暂停
    private String toldID;  // 上传的唯一标识
    private int toldEdit;   //是否允许编辑
    /**
     * The sizes are longs, and nothing here keeps the current size within the total.
     */
    private long toldCurrentSize;    //当前上传的大小
    private long toldTotalSize; //上传本地资源的总大小
    private String toldLocalAdudioUrl; //本地资源地址
    private String toldLocalHealUrl;

    /**
     * The field is named isLocal, but its accessors are isLocal() and setLocal().
     */
    private boolean isLocal;

    private String publishTimeStr;  //上传时间

    private int uploadStatus;


    /**
     * Marks the story as local by default. uploadStatus is set to 0 explicitly, which is also its
     * Java default.
     */
    public MyUploadStoryDTO() {
        isLocal = true;
        uploadStatus = 0;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }


    public int getToldControl() {
        return toldControl;
    }

    public void setToldControl(int toldControl) {
        this.toldControl = toldControl;
    }

    public int getToldStatus() {
        return toldStatus;
    }

    public void setToldStatus(int toldStatus) {
        this.toldStatus = toldStatus;
    }

    public String getToldID() {
        return toldID;
    }

    public void setToldID(String toldID) {
        this.toldID = toldID;
    }

    public int getToldEdit() {
        return toldEdit;
    }

    public void setToldEdit(int toldEdit) {
        this.toldEdit = toldEdit;
    }

    public long getToldCurrentSize() {
        return toldCurrentSize;
    }

    public void setToldCurrentSize(long toldCurrentSize) {
        this.toldCurrentSize = toldCurrentSize;
    }

    public long getToldTotalSize() {
        return toldTotalSize;
    }

    public void setToldTotalSize(long toldTotalSize) {
        this.toldTotalSize = toldTotalSize;
    }

    public String getToldLocalAdudioUrl() {
        return toldLocalAdudioUrl;
    }

    public void setToldLocalAdudioUrl(String toldLocalAdudioUrl) {
        this.toldLocalAdudioUrl = toldLocalAdudioUrl;
    }

    public String getToldLocalHealUrl() {
        return toldLocalHealUrl;
    }

    public void setToldLocalHealUrl(String toldLocalHealUrl) {
        this.toldLocalHealUrl = toldLocalHealUrl;
    }

    public String getPublishTimeStr() {
        return publishTimeStr;
    }

    public void setPublishTimeStr(String publishTimeStr) {
        this.publishTimeStr = publishTimeStr;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }


}
