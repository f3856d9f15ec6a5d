/*
 * Bundles a count, a from and to time kept as strings, and a version flag, filled once through the
 * constructor and changeable afterwards through the setters.
 */
package com.jh.mvp.common.entity;

public class StoryGetDTO {

    /**
     * Because this constructor is declared, Java adds no no-argument one, so every instance must
     * be built with all four values.
     */
    public StoryGetDTO(int count, String fromTime, String toTime, boolean hasVersion) {
        Count = count;
        FromTime = fromTime;
        ToTime = toTime;
        HasVersion = hasVersion;
    }

    private int Count;
    private String FromTime;
    private String ToTime;
    private boolean HasVersion;

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    public String getFromTime() {
        return FromTime;
    }

    public void setFromTime(String fromTime) {
        FromTime = fromTime;
    }

    public String getToTime() {
        return ToTime;
    }

    public void setToTime(String toTime) {
        ToTime = toTime;
    }

    public boolean isHasVersion() {
        return HasVersion;
    }

    public void setHasVersion(boolean hasVersion) {
        HasVersion = hasVersion;
    }
}
