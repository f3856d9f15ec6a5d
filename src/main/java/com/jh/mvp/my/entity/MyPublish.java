/*
 * Extends StoryExpandDTO with read-only state for a published item: whether it came from the
 * network, whether it has been uploaded, and the path of its local file.
 */
package com.jh.mvp.my.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;

/**
 * 我的发布列表的一项：故事信息加上本地文件和上传状态
 */
public class MyPublish extends StoryExpandDTO {
    private boolean fromNet;
    private boolean hasUpload;
    private String localPath;

    public boolean isFromNet() {
        return fromNet;
    }

    public boolean isHasUpload() {
        return hasUpload;
    }

    public String getLocalPath() {
        return localPath;
    }
}
