/*
 * Plain bean of one play list: id, name, story count, an IsSystem kind code and an upload flag,
 * each with a getter and setter. Only IsUpload starts at a non-zero value; Id and Name start null
 * and the other ints at 0.
 */
package com.jh.mvp.my.entity;

/**
 * A play list, a row of the MyStoryType table and an item of the GetExtPlaylists reply.
 * Field names keep their upper-case first letter, so Gson maps the server's Id, Name and Count.
 */
public class ExtPlayList {
    private String Id;
    private String Name;
    /**
     * Number of stories in the list, as stored or as sent by the server.
     */
    private int Count;
    /**
     * 0 自定义列表, 1 系统列表, 2 "添加"行
     */
    private int IsSystem;
    /**
     * 0 not uploaded, 1 uploaded. Starts at 1 like the isUpload column default, so a list made on the
     * server and stored without setIsUpload counts as uploaded.
     */
    private int IsUpload = 1;

    public ExtPlayList() {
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

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public int getIsSystem() {
        return IsSystem;
    }

    public void setIsSystem(int isSystem) {
        IsSystem = isSystem;
    }

    public int getIsUpload() {
        return IsUpload;
    }

    public void setIsUpload(int isUpload) {
        IsUpload = isUpload;
    }
}
