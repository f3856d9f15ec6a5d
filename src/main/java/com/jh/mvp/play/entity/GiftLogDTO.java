/*
 * Read-only entry of the Sent and Received lists of GetGiftLogAPI. Both lists use this one type,
 * and both FromUserName and ToUserName are kept on each entry.
 */
package com.jh.mvp.play.entity;

/**
 * One sent or received gift of the user's gift log (Gson field names are the wire names). Time is
 * "/Date(<ms>+0800)/".
 */
public class GiftLogDTO {

    private String GiftName;

    private String Picture;

    private int Count;

    private String StoryName;

    private String FromUserName;

    private String ToUserName;

    /**
     * Kept as the server's text; nothing here parses it.
     */
    private String Time;

    public String getGiftName() {
        return GiftName;
    }

    public String getPicture() {
        return Picture;
    }

    public int getCount() {
        return Count;
    }

    public String getStoryName() {
        return StoryName;
    }

    public String getFromUserName() {
        return FromUserName;
    }

    public String getToUserName() {
        return ToUserName;
    }

    public String getTime() {
        return Time;
    }
}
