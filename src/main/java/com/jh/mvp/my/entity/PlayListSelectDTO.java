/*
 * Mutable row model for the add-to-list dialog: a play-list flag, a selected flag, and the list's
 * id and name, each with a getter and setter.
 */
package com.jh.mvp.my.entity;

/**
 * 添加到播放列表对话框的一行；isPlayList为false时是"新建列表"行
 */
public class PlayListSelectDTO {
    /**
     * Starts false, so a new row is the new-list row until setPlayList(true) is called.
     */
    private boolean playList;
    /**
     * Whether this list is checked in the dialog; starts false.
     */
    private boolean selected;
    private String playlistId;
    private String playlistName;

    public boolean isPlayList() {
        return playList;
    }

    public void setPlayList(boolean playList) {
        this.playList = playList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }
}
