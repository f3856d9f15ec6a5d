/*
 * Mutable holder of one story's download state: a status code, bytes done and total bytes as
 * floats, and a counter of callbacks. The count field lets a caller decide when enough updates
 * have piled up to write them; all values start at zero.
 */
package com.jh.mvp.my.entity;

/**
 * 下载进度的内存缓存项，用来减少写库次数
 */
public class DownloadUpdateDTO {
    private String storyId;
    private int status;
    private int count;          // 距上次写库的回调次数
    private float downloadBytes;
    private float totalBytes;

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getDownloadBytes() {
        return downloadBytes;
    }

    public void setDownloadBytes(float downloadBytes) {
        this.downloadBytes = downloadBytes;
    }

    public float getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(float totalBytes) {
        this.totalBytes = totalBytes;
    }
}
