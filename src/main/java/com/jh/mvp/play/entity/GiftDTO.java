/*
 * Read-only gift entry built from the Data list of GetGiftsAPI. It has no setters, so its values
 * come only from parsing.
 */
package com.jh.mvp.play.entity;

/**
 * A gift of the gift server's list (Gson field names are the wire names). Price is in gold; 0 is
 * a free gift.
 */
public class GiftDTO {

    private String GiftId;

    private String Name;

    private String Picture;

    private int Price;

    public String getGiftId() {
        return GiftId;
    }

    public String getName() {
        return Name;
    }

    public String getPicture() {
        return Picture;
    }

    public int getPrice() {
        return Price;
    }
}
